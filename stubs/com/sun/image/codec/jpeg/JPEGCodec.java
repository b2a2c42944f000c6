// Stand-in for the JPEG codec that older JDKs shipped and Java 17 no longer has; only what the servlet calls.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
