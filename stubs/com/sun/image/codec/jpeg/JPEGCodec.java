// Stand-in for Sun's old JPEG codec, which JDKs since 7 no longer ship: only what jwm.image calls.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
