// Stand-in for Sun's old JPEG codec, which JDKs since 7 no longer ship: only what jwm.image calls.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
    float quality = 0.75f;

    /**
     * Quality from 0 to 1. The JDK's writer, which does the encoding, always writes baseline
     * JPEG, so forceBaseline needs nothing more.
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
