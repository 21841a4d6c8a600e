/*
 * Declares how a camera backend lists its device names, tells which way each device faces, lists
 * its capture formats and builds a capturer for one device.
 */
package com.rz.paas.capture;

import java.util.List;

/**
 * CameraEnumerator，用于枚举device名称、判断设备朝向、创建视频采集器
 */
public interface CameraEnumerator {
  String[] getDeviceNames();
  boolean isFrontFacing(String deviceName);
  boolean isBackFacing(String deviceName);
  List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);
  CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
