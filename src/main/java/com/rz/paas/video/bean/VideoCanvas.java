/*
 * Bundles a render surface with its display settings: the constructor sets the view, render mode
 * and mirror mode, while userId and streamName stay null until assigned through their public
 * fields. Every getter is marked as called from native code, which reads the settings through them
 * rather than through the fields.
 */
package com.rz.paas.video.bean;

import android.view.SurfaceView;

import com.rz.paas.annotation.CalledByNative;

/**
 * 本地渲染视图
 */
public class VideoCanvas {

    /**
     * 渲染控件
     */
    public SurfaceView view;

    /**
     * 显示模式，参考{@link AspectRatio}
     */
    public int renderMode;

    /**
     * 远端视频用户的用户 ID
     */
    public String userId;


    /**
     * Not set by the constructor, so it stays null unless assigned directly.
     */
    public String streamName;


    /**
     * 镜像模式
     */
    public int mirrorMode;

    /**
     *
     * @param view 渲染窗口
     * @param renderMode 渲染模式，参考{@link AspectRatio}
     * @param mirrorMode 镜像模式
     */
    public VideoCanvas(SurfaceView view, int renderMode, int mirrorMode) {
        this.view = view;
        // Stored as given, with no check against the AspectRatio constants.
        this.renderMode = renderMode;
        this.mirrorMode = mirrorMode;
    }

    @CalledByNative
    public String getUserId(){
        return userId;
    }

    @CalledByNative
    public SurfaceView getView() {
        return view;
    }

    @CalledByNative
    public int getRenderMode() {
        return renderMode;
    }

    @CalledByNative
    public String getStreamName() {
        return streamName;
    }

    @CalledByNative
    public int getMirrorMode() {
        return mirrorMode;
    }

    @Override
    public String toString() {
        return "VideoCanvas{" +
                "view=" + view +
                ", renderMode=" + renderMode +
                ", userId='" + userId + '\'' +
                ", streamName='" + streamName + '\'' +
                ", mirrorMode=" + mirrorMode +
                '}';
    }
}
