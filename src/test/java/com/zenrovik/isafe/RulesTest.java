/*
 * Checks the rules behind Create applet against the running program: where an overlay is written
 * into the generated jar, how the server prefix loses its scheme, how the relative folder is
 * cleaned, how a skeleton page is split, how batch pages are named, the check number, and the rule
 * that allows only one of three options at a time. Each test writes into its own new output
 * folder, and the options a test can switch on are switched off after it. Swing work goes through
 * UI.onEdt or clickOn, which wait on the event thread and through any modal dialog. UI.Answers
 * answers those dialogs from another thread.
 */
package com.zenrovik.isafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that Create applet rests on.
 */
public class RulesTest {
  /**
   * Folder from UI.start; images and the output folders for each test are made inside it.
   */
  static File home;
  File dest;

  @BeforeClass
  public static void start() throws Exception {
    home = UI.start();
  }

  @Before
  public void folder() throws Exception {
    // A new folder for each test, so checks on the files that exist never see another test's
    // output.
    dest = Files.createTempDirectory(home.toPath(), "out").toFile();
    DestDir.dir = dest;
  }

  @After
  public void reset() throws Exception {
    // Clicking these switches the overlay, origin check, relative folder and suffix off and
    // selects the second html button, so every test starts from the same options.
    AbstractButton[] offs = {EditPrefs.ohandle.nolay, EditPrefs.origin.nocheck,
        EditPrefs.relative.no, EditPrefs.suffix.no, EditPrefs.html.jrb[1]};
    for (AbstractButton b : offs)
      UI.clickOn(b);
  }

  /** Where a 10 x 8 overlay is saved, and previewed when static, for each position and movement. */
  @Test
  public void overlayPositions() throws Exception {
    // A 60 × 40 main image, a 6 × 4 image smaller than the overlay, and a 10 × 8 overlay.
    File main = UI.makeImage(home, "main.gif", 60, 40);
    File small = UI.makeImage(home, "small.gif", 6, 4);
    UI.clickOn(EditPrefs.overlay, UI.makeImage(home, "logo.gif", 10, 8));
    UI.browse(home, "main.gif");
    PositionBox pb = EditPrefs.pb;
    // The custom position (70, 50) lies outside the 60 × 40 image.
    pb.xpos = 70;
    pb.ypos = 50;
    // Worked numbers: centre is ((60−10)/2, (40−8)/2) = (25, 16) and bottom right is (60−10, 40−8)
    // = (50, 32); on the 6 × 4 image, 6−10 would be −4, so it becomes 0; with doubling on, the
    // axis the overlay moves along is 0 (down gives y 0, across x 0, diagonal both).
    Object[][] rows = { // position (null: custom), movement, double, image, x, y, movement code
        {pb.tl, pb.st, false, main, 0, 0, 0},
        {pb.ce, pb.st, false, main, 25, 16, 0},
        {pb.br, pb.st, false, main, 50, 32, 0},
        {null, pb.st, false, main, 70, 50, 0}, // kept off the image
        {pb.br, pb.st, false, small, 0, 0, 0}, // not above or left of it
        {pb.br, pb.dn, false, main, 50, 32, 1},
        {pb.br, pb.dn, true, main, 50, 0, 1},
        {pb.br, pb.ac, true, main, 0, 32, 2},
        {pb.br, pb.di, true, main, 0, 0, 3}};
    for (int i = 0; i < rows.length; i++) {
      Object[] r = rows[i];
      // A custom position has no button, so the field is set directly.
      if (r[0] == null)
        pb.opos = PositionBox.CUSTOM;
      else
        UI.clickOn((AbstractButton) r[0]);
      UI.clickOn((AbstractButton) r[1]);
      UI.clickOn((Boolean) r[2] ? pb.dup : pb.nodup);
      String row = "row " + i;
      int[] want = {(Integer) r[4], (Integer) r[5], (Integer) r[6]};
      assertArrayEquals(row, want, saved((File) r[3]));
      // The preview is checked only for the main image and a static overlay; its x and y must
      // equal the saved ones.
      if (r[3] == main && r[1] == pb.st) {
        // invokeLater because the preview is modal; clicking Continue through UI.clickOn closes
        // it.
        SwingUtilities.invokeLater(pb.preview::doClick);
        Preview p = UI.await(Preview.class);
        int x = p.x, y = p.y;
        UI.clickOn(UI.find(p, "Continue"));
        assertArrayEquals(row, new int[] {want[0], want[1]}, new int[] {x, y});
      }
    }
  }

  /** doSave's overlay x, y and movement code for the image. */
  int[] saved(File img) throws Exception {
    // Builds the spec from the image, saves its page into dest, then reads past the applet head:
    // an overlay flag that must be true, x and y, and a movement code that is present only when
    // the main class is "classes2.class" and is otherwise taken as 0.
    AppSpec as = ISLib.getNewImage(img);
    as.file = new File(dest, as.name + ".html");
    // doSave runs on the event thread because it may open dialogs.
    assertTrue(onEdt(() -> LayoutFile.doSave(as)));
    DataInputStream in = UI.afterHead(dest, as.name);
    assertTrue(in.readBoolean());
    int x = in.readInt(), y = in.readInt();
    return new int[] {x, y, as.mainclass.equals("classes2.class") ? in.readInt() : 0};
  }

  /** The plain applet's test sees "http://" or "https://" taken off; nothing else is. */
  @Test
  public void serverPrefixLosesOnlyItsScheme() throws Exception {
    // The server check is switched on so the prefix is written at all.
    UI.clickOn(EditPrefs.checkid);
    AppSpec as = ISLib.getNewImage(UI.makeImage(home, "main.gif", 60, 40));
    as.file = new File(dest, "main.html");
    String[][] cases = {{"httpd.example.com/a/", "httpd.example.com/a/"},
        {"HTTPS://example.com/a/", "example.com/a/"}};
    for (String[] c : cases) {
      EditPrefs.id.setText(c[0]);
      assertTrue(onEdt(() -> LayoutFile.doSave(as)));
      // The same order as afterHead: two messages, 16 bytes for two long dates, the author, then
      // the flag and the prefix.
      DataInputStream in = UI.entry(new File(dest, "main.jar"), "main.t");
      in.readUTF(); // expired
      in.readUTF(); // denied
      in.skipBytes(16); // dates
      in.readUTF(); // author
      assertTrue(in.readBoolean());
      assertEquals(c[1], in.readUTF());
    }
  }

  @Test
  public void relativeFolderIsNormalisedBeforeARun() throws Exception {
    // "\a\b\" becomes "a/b": backslashes turn into slashes and the outer separators are removed;
    // "/" and "" leave nothing, and the relative option must then be off.
    String[][] cases = {{"\\a\\b\\", "a/b"}, {"/", null}, {"", null}};
    UI.onEdt(() -> FileFinder.list.clearSelection());
    for (String[] c : cases) {
      UI.clickOn(EditPrefs.relative.yes);
      EditPrefs.reldir.setText(c[0]);
      // One OK must be pressed for each case; end fails if no dialog with OK showed.
      UI.Answers a = new UI.Answers("OK");
      UI.onEdt(UI.finder()); // runs as the Create thread would; with nothing selected it stops
      a.end();
      assertEquals(c[0], c[1] != null, EditPrefs.relative.isYes());
      if (c[1] != null)
        assertEquals(c[1], EditPrefs.reldir.getText());
    }
  }

  @Test
  public void skeletonSplitsAtItsFirstTag() throws Exception {
    // One-element rows must be refused: the tag at the start or the end, a mixed-case tag, or no
    // file (null); the split is at the first tag, and an upper-case tag is accepted too.
    String[][] cases = {{"A<imagesafe>B<imagesafe>C", "A", "B<imagesafe>C"},
        {"A<IMAGESAFE>B", "A", "B"}, {"<imagesafe>B"}, {"A<imagesafe>"}, {"A<ImageSafe>B"},
        {null}};
    for (String[] c : cases) {
      File f = new File(home, "skeleton.html");
      // Deleted first so that the null case finds no file.
      f.delete();
      if (c[0] != null)
        Files.write(f.toPath(), c[0].getBytes());
      EditPrefs.skeleton.setYes(true);
      EditPrefs.skelpath.setText(f.getAbsolutePath());
      HTMLCreator.setSkeleton();
      // A refused skeleton turns off both the creator's flag and the option itself.
      assertEquals(c[0], c.length > 1, HTMLCreator.useskeleton);
      assertEquals(c[0], c.length > 1, EditPrefs.skeleton.isYes());
      if (c.length > 1) {
        assertEquals(c[1], HTMLCreator.half1);
        assertEquals(c[2], HTMLCreator.half2);
      }
    }
    // Switched off so that later tests don't build pages from the skeleton.
    EditPrefs.skeletonOff();
  }

  @Test
  public void batchPageName() throws Exception {
    File imgs = Files.createTempDirectory(home.toPath(), "img").toFile();
    // "x.y.gif" must give the page "x.html", so the name is cut at the first dot.
    UI.makeImage(imgs, "x.y.gif", 30, 20);
    UI.makeImage(imgs, "z.gif", 30, 20);
    UI.clickOn(EditPrefs.html.jrb[EditPrefs.ONE_FILE]);
    UI.browse(imgs, "x.y.gif");
    UI.createApplets("OK");
    assertTrue(new File(dest, "x.html").exists());
    UI.clickOn(EditPrefs.suffix.yes);
    UI.browse(imgs, "x.y.gif", "z.gif");
    // With the suffix on and two images, the steps are answered in order: OK, the typed name
    // "mine", then Apply, which gives "mine.htm".
    UI.createApplets("OK", "=mine", "Apply");
    assertTrue(new File(dest, "mine.htm").exists());
    // A new empty folder, so the Cancel run can be shown to write nothing.
    DestDir.dir = Files.createTempDirectory(home.toPath(), "out").toFile();
    UI.browse(imgs, "x.y.gif", "z.gif");
    UI.createApplets("OK", "Cancel");
    assertEquals(0, DestDir.dir.list().length);
  }

  @Test
  public void checkNumberIsTheTensAndHundredsDigitsOr0() {
    // For 1234 the hundreds digit is 2 and the tens digit is 3, giving "23".
    assertEquals("23", LayoutFile.getISNum(1234));
    assertEquals("0", LayoutFile.getISNum(99)); // too short
    assertEquals("0", LayoutFile.getISNum(12345)); // there is no IS34
  }

  @Test
  public void canUseAnOptionOnlyWhileTheOtherTwoAreOff() throws Exception {
    String[] says = {"image overlay", "text overlay", "password option"};
    // on = −1 means none of the options is on, so each one can be used.
    for (int on = -1; on < 3; on++) {
      setOn(on, true);
      for (int o = 0; o < 3; o++)
        if (o == on || on < 0)
          assertTrue(canUse(o));
        else {
          // A refused option shows a message, answered with OK; its text must name the option that
          // is on.
          UI.Answers a = new UI.Answers("OK");
          assertFalse(canUse(o));
          a.end();
          assertTrue(a.said.get(0), a.said.get(0).contains("first switch off the " + says[on]));
        }
      // Switched off again so that the next round starts with no option on.
      setOn(on, false);
    }
  }

  static boolean canUse(int option) throws Exception {
    return onEdt(() -> FileManager.canUse(option));
  }

  /** f's answer, got on the event thread. */
  static boolean onEdt(BooleanSupplier f) throws Exception {
    // The one-element array carries the answer out of the lambda; UI.onEdt has waited for it
    // before it is read.
    boolean[] b = new boolean[1];
    UI.onEdt(() -> b[0] = f.getAsBoolean());
    return b[0];
  }

  static void setOn(int option, boolean on) {
    // setSelected, not a click, so no action listeners run while the options are set up.
    if (option == FileManager.IMAGE)
      (on ? EditPrefs.overlay : EditPrefs.ohandle.nolay).setSelected(true);
    else if (option == FileManager.TEXT)
      TextOption.usetext.setYes(on);
    else if (option == FileManager.PASSWORD)
      (on ? EditPrefs.usepass : EditPrefs.phandle.nopass).setSelected(true);
  }
}
