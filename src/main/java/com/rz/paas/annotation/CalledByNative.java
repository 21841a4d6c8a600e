/*
 * Member-less marker for methods and constructors that native code calls.
 */
package com.rz.paas.annotation;

public @interface CalledByNative {
}
