package com.rz.paas.video.bean;

import java.io.Serializable;

/**
 * 视频显示比例
 */
public enum AspectRatio implements Serializable {
    /**
     * 16:9比例显示
     */
    AspectRatio_16_9,

    /**
     * 4:3比例显示
     */
    AspectRatio_4_3,

    /**
     * 默认比例显示 or 自适应
     */
    AspectRatio_MATCH_PARENT,

    /**
     * 填充整个View, 可能导致画面被拉伸。
     */
    AspectRatio_FILL_PARENT,


    /**
     * 全屏视频，居中显示
     */
    AspectRatio_FIT_PARENT,

    /**
     * 视频原始大小显示，不会自动充满整个View
     */
    AspectRatio_ORIGIN,

    /**
     * 水平充满父控件，高度不足时保持比例居中显示
     */
    AspectRatio_FILL_WIDTH,

    /**
     * 垂直充满父控件，宽度不足时保持比例居中显示
     */
    AspectRatio_FILL_HEIGHT,


}
