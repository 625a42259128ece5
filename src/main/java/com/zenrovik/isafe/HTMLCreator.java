/*
 * Builds the HTML that embeds an image applet, either as a whole page written to the spec's file
 * or as a bare applet tag, and can also add the tag to the system clipboard. The methods share the
 * static buffer sb: addStart resets it and writes the page head, appendAppletString adds the tag,
 * and addEnd closes the page. setSkeleton must run before addStart or addEnd so that useskeleton,
 * half1 and half2 match the current preferences.
 */
package com.zenrovik.isafe;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HTMLCreator {
static String
  APPLET_START = "<applet code=\"",
  SEARCH_BEGIN = APPLET_START + "APApplet",
  APPLET_END = "</applet>",
  NAME_BEGIN = "\" archive=\"",
  EDITED_BEGIN = "<!-- Created ",
  EDITED_END = " -->",
  BODY = "</body>";

/**
 * Shared output buffer; in MANY_FILES mode it holds one page, while in ONE_FILE mode tags are
 * appended to whatever it already holds, since only addStart clears it.
 */
static StringBuffer sb = new StringBuffer(512);
static StringBuffer clipboardBuffer;
/**
 * Text before and after the marker in the skeleton file, filled by setSkeleton.
 */
static String half1, half2;
static boolean useskeleton;

/**
 * In skeleton mode the closing text is everything after the marker in the template.
 */
static void addEnd() {
  if (useskeleton)
    sb.append(half2);
  else
    sb.append(BODY).append("\n</html>");
}

static void addStart(AppSpec as) {
  sb.setLength(0);
  if (useskeleton) {
    sb.append(half1);
    return;
  }

  appendEditedBy();
  sb.append("\n<html>\n<head>");
  if (as != null)
    sb.append("\n<title>").append(as.origname).append("</title>");
  sb.append("\n</head>\n<body");
  // The page colour is stored as packed RGB, and each channel becomes two hex digits, so
  // RGB(255,0,16) gives bgcolor="#ff0010".
  if (EditPrefs.pagecol.isYes()) {
    Color c = new Color(EditPrefs.pagecol.getRGB());
    sb.append(" bgcolor=\"#");
    sb.append(getHex(c.getRed()));
    sb.append(getHex(c.getGreen()));
    sb.append(getHex(c.getBlue()));
    sb.append("\"");
  }
  sb.append(">\n");
}

static void appendAppletString(AppSpec as, StringBuffer sb) {
  sb.append(APPLET_START);
  sb.append(as.mainclass);
  sb.append(NAME_BEGIN);
  // With a relative directory of jars and a spec name of pic, the archive attribute reads
  // jars/pic.jar.
  if (EditPrefs.relative.isYes())
    sb.append(EditPrefs.reldir.getText()).append('/');
  sb.append(as.name).append(".jar").append("\" width=");
  sb.append(as.dim.width).append(" height=");
  sb.append(as.dim.height);
  sb.append(">\n<param name=\"author\" value=\"").append(ISLib.getAuthor());
  sb.append("\">\n<param name=\"version_message\" value=\"").
   append(EditPrefs.version.getText());
  sb.append("\">\n<param name=\"data\" value=\"").append(as.paramfile);
  sb.append("\">\n").append(APPLET_END);
}

static void appendEditedBy() {
  // Stamps the page with the current date in month-day-year form inside an HTML comment.
  DateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy");
  sb.append(EDITED_BEGIN).append(dateFormatter.format(new Date())).
   append(EDITED_END);
}

static boolean createHTML(AppSpec as) {
  // MANY_FILES writes a full page to as.file; ONE_FILE only appends the applet tag to sb and
  // writes no file. The clipboard step runs for every option.
  if (EditPrefs.html.getOption() == EditPrefs.MANY_FILES) {
    addStart(as);
    if (EditPrefs.center.isYes())
      sb.append("<center>\n");
    appendAppletString(as, sb);
    if (EditPrefs.center.isYes())
      sb.append("\n</center>\n");
    addEnd();

    // A failed save stops here, so the clipboard step is skipped and false is returned.
    if (!ESUtils.saveStringAsFile(sb.toString(), as.file))
      return false;
  }
  else if (EditPrefs.html.getOption() == EditPrefs.ONE_FILE) {
    appendAppletString(as, sb);
    sb.append("\n");
  }
  if (EditPrefs.clipboard.isYes()) {
    if (clipboardBuffer == null)
      clipboardBuffer = new StringBuffer(256);
    clipboardBuffer.setLength(0);

    Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // Existing clipboard text is kept and the tag is appended to it; if the clipboard holds no
    // string or cannot be read, the exception is ignored and only the tag is placed.
    try {
      Transferable clip = sysClipboard.getContents(Bar.handle);
      String str = (String)(clip.getTransferData(DataFlavor.stringFlavor));
      clipboardBuffer.append(str);
    }
    catch (Exception e) { }
    appendAppletString(as, clipboardBuffer);
    clipboardBuffer.append("\n");

    StringSelection sel = new StringSelection(clipboardBuffer.toString());
    sysClipboard.setContents(sel, Bar.handle);
  }
  return true;
}

/**
 * Pads to two digits, so 10 gives "a" and then "0a"; callers pass colour channels in 0..255, so
 * the result is never longer than two digits.
 */
static String getHex(int num) {
  String str = Integer.toHexString(num);
  if (str.length() == 1)
    str = "0" + str;
  return str;
}

static void setSkeleton() {
  // Skeleton use stays off unless every check below passes, and each failed check also switches
  // the preference off.
  useskeleton = false;
  if (!EditPrefs.skeleton.isYes())
    return;

  String path = EditPrefs.skelpath.getText();
  if (path.equals(SysProps.EMPTY))
    { EditPrefs.skeletonOff(); return; }
  File file = new File(path);
  if (!file.exists())
    { EditPrefs.skeletonOff(); return; }
  String str = ESUtils.getFileAsString(file);
  if (str == null)
    { EditPrefs.skeletonOff(); return; }
  // The marker is searched for in lowercase, then uppercase only, so mixed case is not found.
  int pos = str.indexOf("<imagesafe>");
  if (pos < 0) {
    pos = str.indexOf("<IMAGESAFE>");
    if (pos < 0)
      { EditPrefs.skeletonOff(); return; }
  }
  // 11 is the marker's length; a marker at the very start or end would leave an empty half and is
  // rejected. For "ab<imagesafe>cd", pos is 2, half1 is "ab" and half2 is "cd".
  if (pos == 0 || pos + 11 == str.length())
    { EditPrefs.skeletonOff(); return; }
  half1 = str.substring(0, pos);
  half2 = str.substring(pos + 11);
  useskeleton = true;
}

}
