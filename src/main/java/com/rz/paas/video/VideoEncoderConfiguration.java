/*
 * Holds the encoder settings for a stream as public int fields, with matching getters that native
 * code calls to read them. Both constructors set the size and fill the same defaults; frame rate
 * and orientation are passed either as enums or left at 15 fps and adaptive. Enum choices are
 * flattened to ints before storage: FRAME_RATE by its numeric value, ORIENTATION_MODE by its
 * ordinal. The low-stream and bitrate-mode fields are set by neither constructor and must be
 * assigned directly.
 */
package com.rz.paas.video;

import com.rz.paas.annotation.CalledByNative;

public class VideoEncoderConfiguration {
    /**
     * Each preset comes from the two-argument constructor, so for example VD_640x360 has width
     * 640, height 360, frameRate 15, minFrameRate 1, bitrate 0, minBitrate 0, mirrorMode 0 and
     * orientationMode 0.
     */
    public static final VideoEncoderConfiguration VD_120x120 = new VideoEncoderConfiguration(120, 120);
    public static final VideoEncoderConfiguration VD_160x120 = new VideoEncoderConfiguration(160, 120);
    public static final VideoEncoderConfiguration VD_180x180 = new VideoEncoderConfiguration(180, 180);
    public static final VideoEncoderConfiguration VD_240x180 = new VideoEncoderConfiguration(240, 180);
    public static final VideoEncoderConfiguration VD_320x180 = new VideoEncoderConfiguration(320, 180);
    public static final VideoEncoderConfiguration VD_240x240 = new VideoEncoderConfiguration(240, 240);
    public static final VideoEncoderConfiguration VD_320x240 = new VideoEncoderConfiguration(320, 240);
    public static final VideoEncoderConfiguration VD_424x240 = new VideoEncoderConfiguration(424, 240);
    public static final VideoEncoderConfiguration VD_360x360 = new VideoEncoderConfiguration(360, 360);
    public static final VideoEncoderConfiguration VD_480x360 = new VideoEncoderConfiguration(480, 360);
    public static final VideoEncoderConfiguration VD_640x360 = new VideoEncoderConfiguration(640, 360);
    public static final VideoEncoderConfiguration VD_480x480 = new VideoEncoderConfiguration(480, 480);
    public static final VideoEncoderConfiguration VD_640x480 = new VideoEncoderConfiguration(640, 480);
    public static final VideoEncoderConfiguration VD_840x480 = new VideoEncoderConfiguration(840, 480);
    public static final VideoEncoderConfiguration VD_960x720 = new VideoEncoderConfiguration(960, 720);
    public static final VideoEncoderConfiguration VD_1280x720 = new VideoEncoderConfiguration(1280, 720);

    /**
     * These initializers are always overwritten by the constructors.
     */
    public int width = 0;
    public int height = 0;
    public int frameRate;
    public int minFrameRate;
    public int bitrate;
    public int minBitrate;
    /**
     * Neither constructor touches the low-stream fields, so they stay 0 unless a caller assigns
     * them.
     */
    public int lowWidth = 0;
    public int lowHeight = 0;
    public int lowBitrate;
    public int lowFrameRate;
    public int mirrorMode;
    /**
     * Stores an ORIENTATION_MODE ordinal from 0 to 2, not the enum itself.
     */
    public int orientationMode;
    /**
     * Stays 0 unless assigned directly, since no constructor sets it.
     */
    public int bitRateMode = 0;

    public VideoEncoderConfiguration(int w, int h) {
        width = w;
        height = h;
        // Stores the enum's value 15, not its ordinal 3.
        frameRate = FRAME_RATE.FRAME_RATE_FPS_15.getValue();
        minFrameRate = 1;
        minBitrate = 0;
        bitrate = 0;
        mirrorMode = 0;
        // Stored as an ordinal, so adaptive becomes 0.
        orientationMode = ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE.ordinal();
    }
    /**
     * Same defaults as the two-argument form, but frame rate and orientation come from the
     * arguments; for example FRAME_RATE_FPS_24 with ORIENTATION_MODE_FIXED_PORTRAIT gives
     * frameRate 24 and orientationMode 2. A null enum argument throws NullPointerException when
     * its value or ordinal is read.
     */
    public VideoEncoderConfiguration(int w, int h, FRAME_RATE frameRate, ORIENTATION_MODE mode) {
        width = w;
        height = h;
        this.frameRate = frameRate.getValue();
        this.orientationMode = mode.ordinal();
        minFrameRate = 1;
        minBitrate = 0;
        bitrate = 0;
        mirrorMode = 0;
    }

    /**
     * Native code reads the configuration through these getters; each returns its public field
     * unchanged.
     */
    @CalledByNative
    public  int getWidth(){
        return width;
    }
    @CalledByNative
    public int getHeight() {
        return height;
    }

    @CalledByNative
    public int getFrameRate() {
        return frameRate;
    }
    @CalledByNative
    public int getMinFrameRate() {
        return minFrameRate;
    }
    @CalledByNative
    public int getBitrate() {
        return bitrate;
    }
    @CalledByNative
    public int getMinBitrate() {
        return minBitrate;
    }
    @CalledByNative
    public int getMirrorMode() {
        return mirrorMode;
    }
    @CalledByNative
    public int getOrientationMode() {
        return orientationMode;
    }
    @CalledByNative
    public int getBitRateMode() {
        return bitRateMode;
    }
    /**
     * These return 0 unless the low-stream fields were assigned after construction.
     */
    @CalledByNative
    public int getLowWidth() {
        return lowWidth;
    }
    @CalledByNative
    public int getLowHeight() {
        return lowHeight;
    }
    @CalledByNative
    public int getLowBitrate() {
        return lowBitrate;
    }
    @CalledByNative
    public int getLowFrameRate() {
        return lowFrameRate;
    }

    /**
     * Constant order matters because the ordinal is what gets stored, so reordering would change
     * the values native code reads.
     */
    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE,
        ORIENTATION_MODE_FIXED_LANDSCAPE,
        ORIENTATION_MODE_FIXED_PORTRAIT;
    }

    /**
     * Each constant carries its frames-per-second value, which differs from its ordinal;
     * FRAME_RATE_FPS_15 has ordinal 3 but value 15.
     */
    public enum FRAME_RATE {
        FRAME_RATE_FPS_1(1),
        FRAME_RATE_FPS_7(7),
        FRAME_RATE_FPS_10(10),
        FRAME_RATE_FPS_15(15),
        FRAME_RATE_FPS_24(24),
        FRAME_RATE_FPS_30(30);

        /**
         * Set once by the enum constructor and read through getValue.
         */
        private int value;
        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Lists all thirteen instance fields by name and value, including the low-stream and
     * bitrate-mode fields that the constructors leave at 0.
     */
    @Override
    public String toString() {
        return "VideoEncoderConfiguration{" +
                "width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                ", minFrameRate=" + minFrameRate +
                ", bitrate=" + bitrate +
                ", minBitrate=" + minBitrate +
                ", lowWidth=" + lowWidth +
                ", lowHeight=" + lowHeight +
                ", lowBitrate=" + lowBitrate +
                ", lowFrameRate=" + lowFrameRate +
                ", mirrorMode=" + mirrorMode +
                ", orientationMode=" + orientationMode +
                ", bitRateMode=" + bitRateMode +
                '}';
    }
}
