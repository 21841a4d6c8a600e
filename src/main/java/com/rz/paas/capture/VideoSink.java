/*
 * Single callback through which a consumer receives video frames.
 */
package com.rz.paas.capture;

public interface VideoSink {

  void onFrame(VideoFrame videoFrame);
}
