package com.sun.image.codec.jpeg;

import java.io.InputStream;

/**
 * Stand-in for the old JDK JPEG codec, which current Java no longer ships: it hands out a decoder
 * that reads through javax.imageio.
 */
public class JPEGCodec {
  public static JPEGImageDecoder createJPEGDecoder(InputStream in) {
    return new JPEGImageDecoder(in);
  }
}
