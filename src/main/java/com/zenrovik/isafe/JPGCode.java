/*
 * Finds a JPEG's pixel size by fully decoding the file with the Sun JPEG codec; on any failure it
 * closes the stream, shows an error message and returns null.
 */
package com.zenrovik.isafe;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

class JPGCode {
static Dimension getDim(File file) {
  FileInputStream in = null;
  BufferedImage img = null;
  try {
    in = new FileInputStream(file);
    JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);
    img = decoder.decodeAsBufferedImage();
    in.close();
  }
  catch (Exception e) {
    ESUtils.close(in);
    new ESZap("Unable to read the JPEG file from disk.");
    return null;
  }
  return new Dimension(img.getWidth(), img.getHeight());
}

}
