/*
 * Gathers static helpers. Resources are looked up relative to this class through cls, copy errors
 * are reported in an ESZap dialog, and the stream helper closes its input after reading while
 * callers close the output.
 */
package com.zenrovik.isafe;

import java.awt.Font;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Static helpers shared by the program: its bundled resources, which lie beside this class, and
 * small file jobs.
 */
class ESUtils {
  static Class cls = ESUtils.class;
  static Font MSG_FONT = ISLib.MSG_FONT;
  static String PRODUCT = "ImageSafe";

  /**
   * Compares the version as text, the way the applets compare "1.1".
   */
  static boolean checkVersion() {
    // This is a text comparison: "1.8.0" comes after "1.2" because '8' follows '2', and "17" comes
    // after it because '7' follows '.'.
    if (System.getProperty("java.version").compareTo("1.2") < 0) {
      new ESZap(PRODUCT + " needs Java 1.2 or later");
      return false;
    }
    return true;
  }

  static URL getESURL(String name) {
    // Class.getResource resolves a relative name against this class's package and gives null when
    // the resource is absent.
    return cls.getResource(name);
  }

  /**
   * ImageIcon waits until the image is loaded.
   */
  static Image getSystemImage(String name) {
    return new ImageIcon(getESURL(name)).getImage();
  }

  static void deleteAll(File dir) {
    File[] files = dir.listFiles();
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++)
      if (files[i].isFile())
        files[i].delete();
  }

  static boolean copyFile(File from, File to) {
    InputStream in = null;
    OutputStream out = null;
    // copy closes the input itself, so on success only the output is closed here; on failure both
    // are closed, whichever of them were opened.
    try {
      in = new FileInputStream(from);
      out = new FileOutputStream(to);
      copy(in, out);
      out.close();
      return true;
    }
    catch (IOException e) {
      close(in);
      close(out);
      new ESZap("Unable to copy " + from.getName() + " to " + to.getName());
      return false;
    }
  }

  /**
   * Closes a stream left open by a failed read or write; a second error is dropped.
   */
  static void close(Closeable c) {
    try {
      if (c != null)
        c.close();
    }
    catch (IOException e) {
    }
  }

  static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[512];
    int len;
    // Loops until read reports the end of the stream with -1, writing each chunk of up to 512
    // bytes.
    while ((len = in.read(buf)) > -1)
      out.write(buf, 0, len);
    in.close();
  }

  static File checkExtension(File file, String ext) {
    return new File(file.getParentFile(), checkTextExtension(file.getName(), ext));
  }

  static String checkTextExtension(String name, String ext) {
    // Case is ignored, so photo.JPG with ext jpg is kept as it is, while photo becomes photo.jpg.
    if (name.toLowerCase().endsWith("." + ext.toLowerCase()))
      return name;
    return name + "." + ext;
  }

  static String getFileAsString(File file) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream(512);
      copy(new FileInputStream(file), out);
      // The bytes are decoded with the platform's default charset, and any read error gives null.
      return out.toString();
    }
    catch (IOException e) {
      return null;
    }
  }

  static boolean saveStringAsFile(String str, File file) {
    try {
      OutputStream out = new FileOutputStream(file);
      // getBytes also uses the default charset, which matches getFileAsString.
      out.write(str.getBytes());
      out.close();
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }
}
