/*
 * Describes one private-data event tied to a channel, user, stream and frame, with every field set
 * by the constructor marked @CalledByNative.
 */
package com.rz.paas.stats;

import com.rz.paas.annotation.CalledByNative;

public class PrivateDataEvent {

    public String channelName;

    public String userId;

    public String streamName;

    /**
     * frameIndex, timestamp and streamType carry no unit or range here, and they are stored
     * exactly as passed.
     */
    public int frameIndex;

    public long timestamp;

    public int streamType;

    @CalledByNative
    public PrivateDataEvent(String channelName, String userId, String streamName, int frameIndex, long timestamp, int streamType) {
        this.channelName = channelName;
        this.userId = userId;
        this.streamName = streamName;
        this.frameIndex = frameIndex;
        this.timestamp = timestamp;
        this.streamType = streamType;
    }

    @Override
    public String toString() {
        // Quotes the three strings and prints the numbers bare, so a null string shows as 'null'
        // inside quotes.
        return "PrivateDataEvent{" +
                "channelName='" + channelName + '\'' +
                ", userId='" + userId + '\'' +
                ", streamName='" + streamName + '\'' +
                ", frameIndex=" + frameIndex +
                ", timestamp=" + timestamp +
                ", streamType=" + streamType +
                '}';
    }
}
