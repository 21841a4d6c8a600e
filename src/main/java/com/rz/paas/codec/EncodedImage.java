package com.rz.paas.codec;

/**
 * One encoded video image, as handed to EnCodecCallback.onCodecFrame.
 */
public class EncodedImage {
}
