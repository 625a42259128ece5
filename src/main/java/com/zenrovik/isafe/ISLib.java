/*
 * Helpers for the editor: temp-file cleanup, an author fallback, a trial expiry time, and loading
 * an image file into an AppSpec with its pixel size. getNewImage reads the file's bytes, then
 * takes the size from JPGCode for .jpg files when the Sun codec class is present, and from getDim
 * through the AWT toolkit otherwise.
 */
package com.zenrovik.isafe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class ISLib {
public static final String EMPTY = "";
static final String EMPTY_WORD = "Empty";
public static final String D = ":";

static Color XCOLOR = new Color(200, 50, 100);
static Font
  MSG_FONT = new Font("SansSerif", Font.BOLD, 12),
  BIG_FONT = new Font("SansSerif", Font.BOLD, 14);

static ByteArrayOutputStream byteArray;
static byte[] buffer;
static boolean loaded, hasjpg;

/**
 * Deletes each entry in the temp directory; File.delete fails on non-empty subdirectories, so
 * those are left in place.
 */
static void clearTempFiles() {
  String[] listOfTmp = SysProps.TMP_DIR.list();
  for (int i = 0, n = listOfTmp.length; i < n; i++) {
    File f = new File(SysProps.TMP_DIR, listOfTmp[i]);
    f.delete();
  }
}

static String getAuthor() {
  String str = EditPrefs.author.getText();
  return (str.equals(EMPTY) ? "Unspecified" : str);
}

/**
 * Registered copies get 0; otherwise the result is the current time plus three days in
 * milliseconds, 3*24*60*60*1000 = 259,200,000, which fits in an int.
 */
static long getDayCheck() {
  if (FileManager.registered)
    return 0;
  Date d = new Date();
  return d.getTime() + 3 * 24 * 60 * 60 * 1000;
}

static Dimension getDim(byte[] imgarr) {
  Image img = Toolkit.getDefaultToolkit().createImage(imgarr);
  // Waits on the Bar media tracker until the image has loaded so its width and height are known;
  // an interrupt returns null.
  Bar.mt.addImage(img, 0);
  try { Bar.mt.waitForAll(); }
  catch (InterruptedException e) { return null; }

  Dimension d = new Dimension(img.getWidth(null), img.getHeight(null));
  img.flush();
  img = null;
  System.gc();
  return d;
}

static AppSpec getNewImage(File file) {
  // The buffers and the codec check are set up once, on the first call, and the probe result
  // decides the JPEG path for every later file.
  if (!loaded) {
    ISLib.buffer = new byte[512];
    ISLib.byteArray = new ByteArrayOutputStream(1024);
    hasjpg = true;
    try { Class.forName("com.sun.image.codec.jpeg.JPEGImageDecoder"); }
    catch (ClassNotFoundException e) {
      System.out.println("jpg codec not found - using default");
      hasjpg = false;
    }
    loaded = true;
  }
  // The byte stream is reused, so it is cleared before each read.
  ISLib.byteArray.reset();

  FileInputStream in = null;
  try {
    in = new FileInputStream(file);
    int count;
    while ((count = in.read(ISLib.buffer, 0, 512)) > -1)
      ISLib.byteArray.write(ISLib.buffer, 0, count);
    in.close();
  }
  catch (Exception e) {
    ESUtils.close(in);
    new ESZap("Error reading image file");
    return null;
  }
  byte[] imgarr = ISLib.byteArray.toByteArray();
  AppSpec as = new AppSpec(file);
  as.imgarr = imgarr;

  // .jpg files go through the Sun JPEG decoder when it is available
  String fname = file.getName();
  if ((!fname.endsWith(".jpg") && !fname.endsWith(".JPG")) || !hasjpg)
    as.dim = getDim(imgarr);
  else
    as.dim = JPGCode.getDim(file);
  // A null size, from an interrupt or a failed JPEG decode, makes the whole load return null.
  if (as.dim == null)
    return null;
  else
    return as;
}

}
