/*
 * Takes bitrate and frame-rate targets plus encoded frame sizes, and reports adjusted values.
 */
package com.rz.paas.codec;

public interface BitrateAdjuster {
  void setTargets(int targetBitrateBps, int targetFps);
  void reportEncodedFrame(int size);
  int getAdjustedBitrateBps();
  int getCodecConfigFramerate();
}
