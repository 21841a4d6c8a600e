/*
 * Receives each encoded image and is told when encoding fails.
 */
package com.rz.paas.codec;

public interface EnCodecCallback {
    void onCodecFrame(EncodedImage encodedImage);
    void onEncodeError();
}
