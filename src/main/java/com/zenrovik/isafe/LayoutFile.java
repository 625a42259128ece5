/*
 * Builds JAR archives for protected image applets. doSave writes a manifest, a parameter entry
 * built from the editor settings and followed by the image bytes, one of several bundled main
 * classes and, if chosen, an overlay image into a temporary zip. It then makes an HTML page and
 * moves the zip to its destination. createPWF builds a smaller archive holding an expiry date, a
 * password checksum and two check classes. The entry writers all share the static zos stream and
 * buf buffer, so zos must be opened before addManifest, addZipFile or addZipSystemFile run, and
 * only one archive can be built at a time.
 */
package com.zenrovik.isafe;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class LayoutFile {
  final public static String PARAM_FILE = "$.t";
  final public static String CODE_FILE = "$$.t";
  final static String SUFFIX = ".jar";

  static Date today;
  /**
   * The archive being written; each add method writes to it, so it must be assigned first.
   */
  static ZipOutputStream zos;
  static FileOutputStream cfos;
  static ZipFile ozf;
  /**
   * Copy buffer shared by every loop that streams data into zos, including the overlay read in
   * doSave.
   */
  static byte[] buf = new byte[512];

  /**
   * Writes a minimal manifest entry to zos; on failure it shows a message and returns false so the
   * caller can close the archive.
   */
  static boolean addManifest() {
    try {
      zos.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
      byte[] b = "Manifest-Version: 1.0\r\n".getBytes();
      zos.write(b, 0, b.length);
    }
    catch (IOException ioe) {
      new ESZap("Error writing JAR manifest.");
      return false;
    }
    return true;
  }

  /**
   * Streams file f into zos as a new entry named ename, or named after the file itself when ename
   * is null. Returns false, after a message, if the file is missing or any read or write fails;
   * the entry may then be partly written.
   */
  static boolean addZipFile(File f, String ename) {
    if (!f.exists()) {
      new ESZap("Can't find file " + f.getAbsolutePath() + " for loading");

      return false;
    }
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(f);
      ZipEntry ze = new ZipEntry((ename == null) ? f.getName() : ename);

      zos.putNextEntry(ze);
      int len;

      while ((len = fis.read(buf)) != -1)
        zos.write(buf, 0, len);

      fis.close();
      return true;
    }
    catch (IOException ioe) {
      ESUtils.close(fis);
      new ESZap("Error writing archive entry " + f.getName());
    }
    return false;
  }

  /**
   * Copies a resource bundled under applets/ into zos under the same relative name. For a missing
   * resource getResourceAsStream returns null, and the exception that follows is caught with the
   * rest, so the method shows a message and returns false.
   */
  static boolean addZipSystemFile(String name) {
    InputStream is = null;
    try {
      is = ESUtils.cls.getResourceAsStream("applets/" + name);
      ZipEntry ze = new ZipEntry(name);

      zos.putNextEntry(ze);
      int len;

      while ((len = is.read(buf)) != -1)
        zos.write(buf, 0, len);

      is.close();
      return true;
    }
    catch (Exception e) {
      ESUtils.close(is);
      new ESZap("Error writing archive entry " + name);
    }
    return false;
  }

  /**
   * Builds a password archive at out. The CRC32 of word picks the check class through getISNum and
   * is stored beside the expiry date, so only the checksum of the password text is written.
   */
  static void createPWF(File out, String word) {
    CRC32 crc32 = new CRC32();

    crc32.update(word.getBytes());
    long pval = crc32.getValue();
    String isnum = getISNum(pval);
    File tmp = null;

    if (out.exists()) // try to delete original file
      out.delete();

    if (out.exists()) { // but if we can't delete it
      new ESZap("Unable to delete original file '" + out.getName() + "' - access denied");
      return;
    }

    try {
      // Create temporary file to write on.
      tmp = File.createTempFile("ISF#", "tmp");
      tmp.deleteOnExit();
      zos = new ZipOutputStream(new FileOutputStream(tmp));
      // Create a suitable manifest file.
      ZipEntry ze = new ZipEntry("META-INF/MANIFEST.MF");

      zos.putNextEntry(ze);
      // The manifest names the chosen IS class and SC, the two classes copied in below.
      byte[] b = new StringBuffer("Manifest-Version: 1.0\n")
          .append("\n")
          .append("Name: IS").append(isnum).append(".class\n")
          .append("Name: SC.class").toString().getBytes();

      zos.write(b, 0, b.length);
      // Create a temporary file holding the parameters.
      File op = File.createTempFile("ISF#", "tmp");

      op.deleteOnExit();
      DataOutputStream pw = new DataOutputStream(new FileOutputStream(op));

      // The first parameter in any password access file should be the expiry date.
      pw.writeLong(EditPrefs.pdp.getDate());
      // The next is the CRC32 checksum of the password.
      pw.writeLong(pval);
      pw.close();
      // Start by writing the parameter file.
      ze = new ZipEntry("com/zenrovik/check/" + CODE_FILE);
      zos.putNextEntry(ze);
      FileInputStream op1 = new FileInputStream(op);
      int len;

      while ((len = op1.read(buf)) != -1)
        zos.write(buf, 0, len);

      op1.close();
      // Now add the choosen password check and the underlying class.
      ze = new ZipEntry("com/zenrovik/check/IS" + isnum + ".class");
      zos.putNextEntry(ze);
      // getISNum has already checked that this resource exists, falling back to the IS0 class.
      InputStream is = ESUtils.cls.getResourceAsStream("applets/com/zenrovik/check/IS" + isnum + ".class");

      while ((len = is.read(buf)) != -1)
        zos.write(buf, 0, len);

      is.close();
      ze = new ZipEntry("com/zenrovik/check/SC.class");
      zos.putNextEntry(ze);
      is = ESUtils.cls.getResourceAsStream("applets/com/zenrovik/check/SC.class");

      while ((len = is.read(buf)) != -1)
        zos.write(buf, 0, len);

      is.close();
      // Closing writes the zip directory; the temporary file is only complete after this.
      zos.close();
    }
    catch (IOException ioe) {
      // On failure out, already deleted above, is not recreated.
      ESUtils.close(zos);
      new ESZap("Error " + ioe.getMessage());
      return;
    }
    // Rename the result file into the desired name; from another volume it is copied.
    if (!tmp.renameTo(out))
      ESUtils.copyFile(tmp, out);
    return;

  }

  /**
   * Builds the applet JAR for as and puts it in the output folder. The layout of the parameter
   * stream depends on which option is active (password, scrolling text, overlay or none), and the
   * main class stored in the archive and in as.mainclass changes with it: classes1 for a password,
   * classes3 for text, classes2 for a moving overlay, otherwise classes. Returns false after any
   * failure, closing zos first while the archive is open.
   */
  static boolean doSave(AppSpec as) {
    int i;
    boolean withOverlay = false;
    String classname = "classes.class";
    File f = null;
    File nf;
    FileOutputStream fos;
    DataOutputStream pw = null;

    today = new Date();
    try {
      // The zip is built in a temporary file and moved to its final name only after it is closed
      // and the HTML step succeeds.
      nf = File.createTempFile("ISF#", "tmp", SysProps.TMP_DIR);

      nf.deleteOnExit();
      fos = new FileOutputStream(nf);
      zos = new ZipOutputStream(fos);
      if (!addManifest()) {
        ESUtils.close(zos);
        return false;
      }

      f = File.createTempFile("ISF#", "tmp", SysProps.TMP_DIR);
      f.deleteOnExit();
      pw = new DataOutputStream(new FileOutputStream(f));

      // Fixed header of the parameter stream: two message texts, a day check, a date and the
      // author, in this order.
      pw.writeUTF(EditPrefs.expired.getText());
      pw.writeUTF(EditPrefs.denied.getText());
      pw.writeLong(ISLib.getDayCheck());
      pw.writeLong(EditPrefs.dp.getDate());
      pw.writeUTF(ISLib.getAuthor());
      // An id is written only when the option is on and the field is not empty, behind a boolean
      // that tells whether a string follows.
      if (EditPrefs.checkid.isSelected() && !EditPrefs.id.getText().equals("")) {
        pw.writeBoolean(true);
        String id = EditPrefs.id.getText();
        String scheme = id.regionMatches(true, 0, "https://", 0, 8) ? "https://" : "http://";

        if (id.regionMatches(true, 0, scheme, 0, scheme.length()) && id.length() > scheme.length()) {
          id = id.substring(scheme.length());
          EditPrefs.id.setText(id);
        }
        pw.writeUTF(id);
      }
      else
        pw.writeBoolean(false);
      String url = EditPrefs.url.getURL();

      pw.writeUTF(EditPrefs.url.getTarget());
      pw.writeUTF(url);
      // Only one of password, text or overlay is encoded; the checks run in this order, so a set
      // password wins over the other two.
      if (EditPrefs.usepass.isSelected() && !EditPrefs.pw.getText().equals("")) {
        classname = "classes1.class";
        CRC32 crc32 = new CRC32();

        crc32.update(EditPrefs.pw.getText().getBytes());
        long crc = crc32.getValue();

        pw.writeLong(crc);
        // Besides the checksum, the two-digit class suffix from getISNum is stored.
        pw.writeUTF(getISNum(crc));
      }
      else if (TextOption.usetext.isYes() && !(TextOption.text.getText().equals(""))) {
        Font font = TextOption.getTextFont();
        FontMetrics fm = Bar.handle.getFontMetrics(font);

        pw.writeUTF(font.getName());
        pw.writeInt(font.getStyle());
        pw.writeInt(font.getSize());
        int tpos = TextOption.getValue();
        int y = 0;

        // Baseline y for the text: with height 100 and a custom offset of 0, CENTER gives 50; TOP
        // puts the ascent just inside the top edge and BOTTOM keeps the descent one pixel above
        // the bottom, each moved inwards by the offset.
        if (tpos == TextOption.CENTER)
          y = as.dim.height / 2 + TextOption.custom.getCurr();
        else if (tpos == TextOption.TOP)
          y = fm.getAscent() + TextOption.custom.getCurr();
        else if (tpos == TextOption.BOTTOM)
          y = as.dim.height - fm.getDescent() - 1 - TextOption.custom.getCurr();
        pw.writeInt(y);
        // The text plus pad spaces forms one unit, repeated until its pixel width covers the area.
        // With an area 300 wide and a unit 80 pixels wide, the loop appends at 80, 160 and 240,
        // giving four units and 320 pixels.
        StringBuffer txts = new StringBuffer(TextOption.text.getText());
        int pad = TextOption.spaces.getCurr();

        for (int co = 0; co < pad; co++)
          txts.append(" ");
        String t = txts.toString();
        int length = fm.stringWidth(t);

        for (int co = length; co <= as.dim.width; co += length)
          txts.append(t);
        pw.writeUTF(txts.toString());
        classname = "classes3.class";
        pw.writeLong(Prefs.getInt("txtdelay"));
        pw.writeInt(Prefs.getInt("txtstep"));
        pw.writeBoolean(TextOption.animate.isYes());
        i = TextOption.textcol.getRGB();
        if (i == 0) // no colour set, fall back to light grey
          pw.writeInt(Color.lightGray.getRGB());
        else
          pw.writeInt(i); // else write what we need
      }
      else if (EditPrefs.overlay.isSelected()) {
        withOverlay = true;
        // Unlike the password and text branches, the overlay and plain cases begin with a boolean
        // that tells them apart.
        pw.writeBoolean(true);
        int xpos = 0, ypos = 0;
        int h = EditPrefs.il.img.getHeight(null), w = EditPrefs.il.img.getWidth(null);
        int opos = EditPrefs.pb.opos;

        // Start position of the overlay: right/bottom, centred, or the user's coordinates; any
        // other setting leaves it at 0,0. A 100x50 image centred in a 400x300 area starts at
        // 150,125.
        if (opos == PositionBox.BRIGHT) { //right/bot
          xpos = as.dim.width - w;
          ypos = as.dim.height - h;
        }
        else if (opos == PositionBox.CENTER) { //centre
          xpos = (as.dim.width - w) / 2;
          ypos = (as.dim.height - h) / 2;
        }
        else if (opos == PositionBox.CUSTOM) { //allow user defined koords
          xpos = EditPrefs.pb.xpos;
          ypos = EditPrefs.pb.ypos;
        }
        int motype = EditPrefs.pb.getMovement();
        boolean dup = EditPrefs.pb.dup.isSelected();

        if (motype != PositionBox.NONE && dup) { // deal with semi pos
          if (motype == PositionBox.DOWN) // vert
            ypos = 0;
          else if (motype == PositionBox.ACROSS) // horz
            xpos = 0;
          else if (motype == PositionBox.DIAGONAL) { // both
            xpos = 0;
            ypos = 0;
          }
        }
        // This also covers an image larger than the area, where right/bottom or centre gives a
        // negative offset.
        if (xpos < 0) // deal with user setting x/y pos off screen
          xpos = 0;
        if (ypos < 0)
          ypos = 0;
        pw.writeInt(xpos);
        pw.writeInt(ypos);
        // Movement settings follow only when the overlay moves, and then select classes2; a still
        // overlay keeps the default class.
        if (motype != PositionBox.NONE) {
          classname = "classes2.class";
          pw.writeInt(motype);
          pw.writeBoolean(dup);
          pw.writeLong(Prefs.getInt("delay"));
          pw.writeInt(Prefs.getInt("step"));
        }
        pw.writeUTF(EditPrefs.olpath.getText());
      }
      else
        pw.writeBoolean(false);
      // The image bytes follow all settings, transformed by format.
      format(as.imgarr, pw);
      pw.close();
    }
    catch (IOException ioe) {
      ESUtils.close(pw);
      ESUtils.close(zos);
      new ESZap("Error '" + ioe.getMessage() + "' writing parameter file.");
      return false;
    }
    // The parameter entry is named after as.paramfile with .t added.
    if (!addZipFile(f, as.paramfile + ".t")) {
      ESUtils.close(zos);
      new ESZap("Unable to add parameter file.");
      return false;
    }
    if (!addZipSystemFile(classname)) {
      ESUtils.close(zos);
      new ESZap("Unable to save " + classname + " in JAR file.");
      return false;
    }
    as.mainclass = classname;
    // The overlay file is read from the images folder whole into memory, so that format can
    // transform it in one pass, and it is stored under its bare name.
    if (withOverlay) { // write the overlay image
      File sf = new File(SysProps.IMAGES, EditPrefs.olpath.getText());

      if (!sf.exists()) {
        ESUtils.close(zos);
        new ESZap("Unable to find image file " + sf.getName());
        return false;
      }
      try {
        FileInputStream fis = new FileInputStream(sf);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        int len;

        while ((len = fis.read(buf, 0, 512)) > -1)
          baos.write(buf, 0, len);
        fis.close();
        ZipEntry ze = new ZipEntry(sf.getName());

        zos.putNextEntry(ze);
        format(baos.toByteArray(), zos);
      }
      catch (IOException ioex) {
        ESUtils.close(zos);
        new ESZap("Error writing image file " + sf.getName());
        return false;
      }
    }
    try {
      zos.close();
    }
    catch (IOException ioex) {
      new ESZap("Error closing JAR file.");
      return false;
    }

    // If the HTML page fails, the JAR is not moved into place.
    if (!HTMLCreator.createHTML(as))
      return false;
    f = null;

    File out = null;

    // Each '/'-separated part of the relative folder is created in turn below DestDir.dir, so
    // "a/b" makes a and then a/b; otherwise the JAR goes beside as.file.
    if (EditPrefs.relative.isYes()) {
      String sub = EditPrefs.reldir.getText();
      File outd = DestDir.dir;
      int start = 0;
      int pos = 0;

      while (true) {
        pos = sub.indexOf('/', start);
        if (pos < 0)
          outd = new File(outd, sub.substring(start));
        else
          outd = new File(outd, sub.substring(start, pos));
        if (!outd.exists())
          outd.mkdir();
        if (pos < 0)
          break;
        start = pos + 1;
      }
      out = new File(outd, as.name + SUFFIX);
    }
    else {
      out = new File(as.file.getParent(), as.name + SUFFIX);
    }
    if (out.exists()) // try to delete original file
      out.delete();
    // A rename fails across volumes, so the file is copied instead; the result is false only if
    // both fail.
    if (!nf.renameTo(out) && !ESUtils.copyFile(nf, out)) // from another volume it is copied
      return false;
    out = null;
    System.gc();
    return true;
  }

  /**
   * Writes buf to pw with each pair of bytes swapped and every byte raised by 1, keeping only the
   * low 8 bits, so 0xFF becomes 0. Bytes 10, 20, 30 are written as 21, 11, 31: the loop handles
   * the pairs, and a last odd byte is written unswapped. An empty buf writes nothing.
   */
  static void format(byte[] buf, OutputStream pw) throws IOException {
    int a;
    int len = buf.length - 1;

    for (a = 0; a < len; a += 2) {
      int val = buf[a + 1];

      pw.write(val + 1);
      pw.write(buf[a] + 1);
    }
    if (a == len) // deal with last byte if any
      pw.write(buf[len] + 1);
  }

  /**
   * Picks the two-digit suffix of the check class from a checksum: the hundreds and tens digits of
   * its decimal form, so 123456 gives "45". Values under 100, and suffixes whose IS class is not
   * bundled, give "0".
   */
  static String getISNum(long val) {
    String s = String.valueOf(val);
    int len = s.length();

    if (len < 3)
      s = "0"; // default to zero
    else
      s = s.substring(len - 3, len - 1);
    if (ESUtils.cls.getResource("applets/com/zenrovik/check/IS" + s + ".class") == null)
      s = "0";
    return s;
  }

}
