/*
 * Checks the settings that outlive a run: closing the main window writes them, and the next start,
 * run by UI.restart in the same folder, reads them back. The props file holds the folders and the
 * window place, while Prefs.PREFS holds the option values as Java properties. One test shows that
 * a props file of another version is thrown away, one that Prefs writes its defaults when it has
 * no file, and one the order in which the props file is read back. All the tests share the single
 * program started for the class.
 */
package com.zenrovik.isafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Settings kept between runs: the main window's close, the next start, and the files behind them.
 */
public class SettingsTest {
  static File dir;

  @BeforeClass
  public static void start() throws Exception {
    dir = UI.start();
  }

  /**
   * Reads Prefs.PREFS as Java properties, to compare what is on disk rather than in memory.
   */
  static Properties prefsFile() throws Exception {
    Properties p = new Properties();
    FileInputStream in = new FileInputStream(Prefs.PREFS);
    p.load(in);
    in.close();
    return p;
  }

  @Test
  public void closingKeepsTheSettingsForTheNextStart() throws Exception {
    final File pics = new File(dir, "pics"), art = new File(dir, "art"), out = new File(dir, "out");
    File keys = new File(dir, "keys"), logo = new File(art, "logo.gif");
    pics.mkdir();
    art.mkdir();
    out.mkdir();
    // An 8 × 8 GIF to use as the overlay image.
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED), "gif", logo);
    // The image folder, opened in the browser.
    final FileFinder ff = UI.first(Bar.handle, FileFinder.class);
    SwingUtilities.invokeAndWait(() -> {
      // Selecting the folder in the list is enough for currdir to follow it.
      ff.gohome.doClick();
      FileFinder.list.setSelectedValue(pics, false);
    });
    assertEquals(pics, FileFinder.currdir);
    // The overlay image and the destination folder, picked in their choosers.
    SwingUtilities.invokeLater(() -> EditPrefs.overlay.doClick());
    UI.choose(logo);
    SwingUtilities.invokeLater(() -> UI.find(UI.first(Bar.handle, DestDir.class), "Change").doClick());
    UI.choose(out);
    UI.idle();
    assertEquals(out, DestDir.dir);
    // Set directly, so the next start is shown to bring it back from the file.
    EditPrefs.PWORDS = keys;
    SwingUtilities.invokeAndWait(() -> {
      EditPrefs.author.setText("Kim Lee");
      EditPrefs.expired.setText("Too late");
      EditPrefs.denied.setText("Not here");
      EditPrefs.version.setText("Newer Java needed");
      TextOption.fname.setSelectedIndex(2);
      TextOption.fsize.set(24);
      TextOption.top.setSelected(true);
      TextOption.animate.setYes(false);
      Bar.handle.setLocation(123, 45);
    });
    // A leftover temp file, to show that closing the window empties TMP_DIR.
    assertTrue(new File(SysProps.TMP_DIR, "part.tmp").createNewFile());

    // The close goes through WINDOW_CLOSING, as the title bar would send it; UI.exits catches the
    // System.exit that follows.
    assertTrue(UI.exits(() -> Bar.handle.dispatchEvent(
        new WindowEvent(Bar.handle, WindowEvent.WINDOW_CLOSING))));
    assertEquals(0, SysProps.TMP_DIR.list().length);
    Properties p = prefsFile();
    assertEquals("Kim Lee", p.get("author"));
    // The overlay is stored as the flag "T" and only the file's name.
    assertEquals("T", p.get("overlay"));
    assertEquals("logo.gif", p.get("overlay_name"));
    // The window's place, read back as the next start reads it. (After a start, the shown place
    // is not compared: under Xvfb without a window manager a late configure event from pack() can
    // reset the frame's location to 0,0.)
    assertTrue(SysProps.exists());
    SysProps.setProps();
    assertEquals(new Point(123, 45), SysProps.getBarLoc());

    UI.restart();
    assertEquals("Kim Lee", EditPrefs.author.getText());
    assertEquals("Too late", EditPrefs.expired.getText());
    assertEquals("Not here", EditPrefs.denied.getText());
    assertEquals("Newer Java needed", EditPrefs.version.getText());
    assertEquals(2, TextOption.fname.getSelectedIndex());
    assertEquals(24, TextOption.fsize.getCurr());
    assertTrue(TextOption.top.isSelected());
    assertFalse(TextOption.animate.isYes());
    assertTrue(EditPrefs.overlay.isSelected());
    assertEquals("logo.gif", EditPrefs.olpath.getText());
    assertNotNull(EditPrefs.il.img);
    assertEquals(pics, FileFinder.currdir);
    // The overlay folder comes back as the chooser's folder, even though UI.restart set ODIR to
    // null.
    assertEquals(art, EditPrefs.ODIR);
    assertEquals(out, DestDir.dir);
    assertEquals(keys, EditPrefs.PWORDS);
  }

  @Test
  public void aPropsFileOfAnotherVersionIsDeletedAndTheDefaultsUsed() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      EditPrefs.author.setText("Kim");
      DestDir.dir = SysProps.CURR_DIR;
      EditPrefs.writeValues();
      Prefs.writePrefs();
      SysProps.writeProps();
    });
    // "rw" overwrites only the first four bytes, the version number, with VERSION + 1; the next
    // start must delete the file and use the defaults.
    RandomAccessFile raf = new RandomAccessFile(SysProps.PROPS_FILE, "rw");
    raf.writeInt(SysProps.VERSION + 1);
    raf.close();
    UI.restart();
    assertFalse(SysProps.PROPS_FILE.exists());
    assertEquals("Unspecified", EditPrefs.author.getText());
    assertEquals(SysProps.APPLET_DIR, DestDir.dir);
  }

  @Test
  public void prefsWritesItsDefaultsOnFirstUseAndRefusesAMissingKey() throws Exception {
    // With no file and no list in memory, the first get has to build the defaults and write them.
    Prefs.PREFS.delete();
    Prefs.mainlist = null;
    assertEquals("Unspecified", Prefs.get("author"));
    Properties p = prefsFile();
    assertEquals(Prefs.mainlist, p);
    assertEquals("1", p.get("html"));
    assertEquals(String.valueOf(PositionBox.CENTER), p.get("opos"));
    assertEquals("35", p.get("delay"));
    assertEquals("1", p.get("step"));
    assertEquals("Access denied", p.get("access_denied"));

    // A missing key opens a modal fatal message, so get runs on a thread of its own while this one
    // reads the label and presses OK; it must then return null within 20 s.
    FutureTask<String> get = new FutureTask<>(() -> Prefs.get("no_such_key"));
    new Thread(get).start();
    String msg = UI.await(ESLabel.class).getText();
    UI.press("OK");
    assertNull(get.get(20, TimeUnit.SECONDS));
    assertTrue(msg, msg.startsWith("Fatal error: Can't find property no_such_key"));
  }

  @Test
  public void propsFileIsReadBackInItsFieldOrder() throws Exception {
    // These folders are never created; only their paths go through the file.
    File b = new File(dir, "b"), c = new File(dir, "c"), d = new File(dir, "d");
    FileFinder.currdir = dir;
    EditPrefs.ODIR = b;
    DestDir.dir = c;
    EditPrefs.PWORDS = d;
    SwingUtilities.invokeAndWait(() -> Bar.handle.setLocation(31, 42));
    SysProps.writeProps();
    // Every field is cleared, HOME_DIR included, so each value compared below can only come from
    // the file.
    FileFinder.currdir = FileFinder.HOME_DIR = EditPrefs.ODIR = DestDir.dir = EditPrefs.PWORDS = null;
    assertTrue(SysProps.exists());
    SysProps.setProps();
    assertEquals(new Point(31, 42), SysProps.getBarLoc());
    assertEquals(dir, FileFinder.currdir);
    // HOME_DIR comes back equal to the stored current folder.
    assertEquals(dir, FileFinder.HOME_DIR);
    assertEquals(b, EditPrefs.ODIR);
    assertEquals(c, DestDir.dir);
    assertEquals(d, EditPrefs.PWORDS);
    // With no overlay folder chosen, the image folder is stored in its place.
    EditPrefs.ODIR = null;
    SysProps.writeProps();
    assertTrue(SysProps.exists());
    SysProps.setProps();
    // getBarLoc is called even though its point is not checked, as in the read above, before ODIR
    // is compared.
    SysProps.getBarLoc();
    assertEquals(dir, EditPrefs.ODIR);
  }
}
