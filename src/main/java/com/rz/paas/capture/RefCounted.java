/*
 * Declares retain and release for objects shared by reference count.
 */
package com.rz.paas.capture;

public interface RefCounted {

  void retain();
  void release();
}
