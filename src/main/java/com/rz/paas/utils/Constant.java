/*
 * Shared integer constants: negative error and warning codes grouped by numeric range, render
 * modes numbered 1 to 3 and mirror modes numbered 0 to 2, which VideoPlayer uses for its defaults
 * and fallbacks.
 */
package com.rz.paas.utils;

public interface Constant {
    int ERR_INVALID_ARGUMENT = -2;
    int ERR_NOT_INITIALIZED = -4;

    int ERR_VDM_CAMERA_NO_PERMISSION = -1502;
    int ERR_VDM_CAPTURE_FAILED = -1504;
    int ERR_ADM_RECORD_UNKNOWN_ERROR = -1011;
    int ERR_ADM_NO_PERMISSION = -1012;
    int ERR_ADM_INIT_RECORDING = -1014;

    int ERR_ADM_PLAYBACK_UNKNOWN_ERROR = -1051;
    int ERR_ADM_START_PLAYBACK = -1053;

    int WARN_VCM_ENCODER_HW_FAILED = -1805;
    int WARN_VCM_DECODER_HW_FAILED = -1855;
    int RENDER_MODE_HIDDEN = 1;
    int RENDER_MODE_FIT = 2;
    int RENDER_MODE_FILL = 3;
    int VIDEO_MIRROR_MODE_AUTO = 0;
    int VIDEO_MIRROR_MODE_ENABLED = 1;
    int VIDEO_MIRROR_MODE_DISABLED = 2;
}
