package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the old JDK JPEG decoder: decodes the stream through javax.imageio.
 */
public class JPEGImageDecoder {
  InputStream in;

  JPEGImageDecoder(InputStream in) {
    this.in = in;
  }

  public BufferedImage decodeAsBufferedImage() throws IOException {
    BufferedImage img = ImageIO.read(in);
    if (img == null)
      throw new IOException("Not a JPEG image");
    return img;
  }
}
