/*
 * Sets options on the settings tabs through UI, creates an applet or a password file, and reads
 * the output back. It checks the sorted entries of each jar, the fields of its .t data file read
 * in order with DataInputStream, the image bytes after UI.unswap, and the generated HTML. Each
 * test gets fresh image and output folders under the shared home, with DestDir.dir pointed at the
 * output, and reset clicks the off choice of each option the tests change. Dialog texts collected
 * by the UI helpers are checked with says.
 */
package com.zenrovik.isafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each kind of applet and page, set up on the settings tabs and made by "Create applet", read
 * back in the order its applet reads it.
 */
public class CreateTest {
  /**
   * home is shared by all tests; imgs and dest are created anew for each test.
   */
  static File home;
  File imgs, dest;

  @BeforeClass
  public static void start() throws Exception {
    home = UI.start();
  }

  @Before
  public void folders() throws Exception {
    imgs = Files.createTempDirectory(home.toPath(), "img").toFile();
    dest = Files.createTempDirectory(home.toPath(), "out").toFile();
    // Pointing DestDir.dir at this test's own folder keeps each test's output apart from the
    // others.
    DestDir.dir = dest;
  }

  /** Turns off what a test may have turned on. */
  @After
  public void reset() throws Exception {
    // Clicking each button, rather than setting state directly, runs the same listeners a user's
    // click would run.
    AbstractButton[] offs = {EditPrefs.ohandle.nolay, TextOption.usetext.no,
        EditPrefs.phandle.nopass, EditPrefs.origin.nocheck, EditPrefs.url.link.no, EditPrefs.dp.no,
        EditPrefs.relative.no, EditPrefs.skeleton.no, EditPrefs.suffix.no,
        EditPrefs.clipboard.no, EditPrefs.pagecol.no, EditPrefs.html.jrb[1]};
    for (AbstractButton b : offs)
      UI.clickOn(b);
  }

  @Test
  public void plainApplet() throws Exception {
    File img = UI.makeImage(imgs, "plain.gif", 60, 40);
    EditPrefs.expired.setText("Too late");
    EditPrefs.denied.setText("No entry");
    EditPrefs.author.setText("Ann");
    UI.clickOn(EditPrefs.dp.yes);
    UI.clickOn(EditPrefs.checkid);
    EditPrefs.id.setText("http://example.com/pics/");
    UI.clickOn(EditPrefs.url.link.yes);
    EditPrefs.url.url.setText("http://example.com/");
    UI.onEdt(() -> EditPrefs.url.target.setSelectedItem("_top"));
    UI.browse(imgs, "plain.gif");
    // The first stored long is expected to lie about 72 hours after creation, bounded by the clock
    // before and after creating.
    long before = System.currentTimeMillis(), hours72 = 72 * 3600000L;
    // Exactly one dialog appears, the registration reminder, answered with OK.
    says(UI.createApplets("OK"), FileFinder.regMsg);
    // A plain image yields only the manifest, classes.class and a data file named after the image.
    assertEquals("[META-INF/MANIFEST.MF, classes.class, plain.t]", entries("plain"));
    // The fields are read in the order the applet reads them, so any change to the writer's order
    // must be matched here.
    DataInputStream in = UI.entry(new File(dest, "plain.jar"), "plain.t");
    assertEquals("Too late", in.readUTF());
    assertEquals("No entry", in.readUTF());
    long day = in.readLong();
    assertTrue(day >= before + hours72 && day <= System.currentTimeMillis() + hours72);
    assertEquals(EditPrefs.dp.getDate(), in.readLong());
    assertEquals("Ann", in.readUTF());
    assertTrue(in.readBoolean());
    assertEquals("example.com/pics/", in.readUTF());
    assertEquals("_top", in.readUTF());
    assertEquals("http://example.com/", in.readUTF());
    assertFalse(in.readBoolean()); // no overlay
    // The image comes last in the data file, in its swapped form; unswap must give back the
    // original file's bytes.
    assertImage(img, in);
    String page = page("plain.html");
    // The page must contain this exact markup, newlines included, with the author, message and
    // data parameters and the image's size.
    assertTrue(page, page.contains("<title>plain.gif</title>\n</head>\n<body>\n<center>\n"
        + "<applet code=\"classes.class\" archive=\"plain.jar\" width=60 height=40>\n"
        + "<param name=\"author\" value=\"Ann\">\n"
        + "<param name=\"version_message\" value=\"Java 1.1 needed\">\n"
        + "<param name=\"data\" value=\"plain\">\n</applet>\n</center>\n</body>\n</html>"));
  }

  @Test
  public void staticImageOverlayAtACustomPosition() throws Exception {
    File img = UI.makeImage(imgs, "main.gif", 60, 40);
    File logo = chooseOverlay();
    // The custom position 25, 7 is set through its dialog; the label text, spacing included, is
    // checked next.
    UI.clickOn(EditPrefs.pb.cu, new int[] {25, 7}, "Set");
    assertEquals(" X: 25  Y: 7", EditPrefs.pb.custom.getText());
    UI.browse(imgs, "main.gif");
    // Preview opens a dialog that is answered with Continue.
    UI.clickOn(EditPrefs.pb.preview, "Continue");
    UI.createApplets("OK");
    // An overlay image adds logo.gif to the jar beside the data file.
    assertEquals("[META-INF/MANIFEST.MF, classes.class, logo.gif, main.t]", entries("main"));
    DataInputStream in = UI.afterHead(dest, "main");
    assertTrue(in.readBoolean());
    assertEquals(25, in.readInt());
    assertEquals(7, in.readInt());
    assertEquals("logo.gif", in.readUTF());
    assertImage(img, in);
    // The overlay file is stored in the same swapped form as the main image.
    assertImage(logo, UI.entry(new File(dest, "main.jar"), "logo.gif"));
    assertTag("main", "classes.class");
  }

  @Test
  public void movingImageOverlay() throws Exception {
    File img = UI.makeImage(imgs, "wave.jpg", 60, 40);
    chooseOverlay();
    // Chooses the down direction, clicks pb.dup and sets the timing to 80 and 4 through its
    // dialog.
    UI.clickOn(EditPrefs.pb.dn);
    UI.clickOn(EditPrefs.pb.dup);
    UI.clickOn(EditPrefs.pb.time, new int[] {80, 4}, "Set");
    UI.browse(imgs, "wave.jpg");
    UI.createApplets("OK");
    assertEquals("[META-INF/MANIFEST.MF, classes2.class, logo.gif, wave.t]", entries("wave"));
    DataInputStream in = UI.afterHead(dest, "wave");
    assertTrue(in.readBoolean());
    assertEquals(25, in.readInt()); // centred across
    assertEquals(0, in.readInt()); // a double image starts at the top
    assertEquals(PositionBox.DOWN, in.readInt());
    assertTrue(in.readBoolean());
    assertEquals(80, in.readLong());
    assertEquals(4, in.readInt());
    assertEquals("logo.gif", in.readUTF());
    assertImage(img, in);
    assertTag("wave", "classes2.class");
  }

  @Test
  public void textOverlay() throws Exception {
    File img = UI.makeImage(imgs, "note.gif", 60, 40);
    UI.clickOn(TextOption.usetext.yes);
    TextOption.text.setText("Hi");
    UI.onEdt(() -> {
      TextOption.fname.setSelectedItem("Courier");
      TextOption.fstyle.setSelectedItem("Bold");
    });
    // Courier Bold 12 at the bottom, raised by 3 pixels, timed at 200 and 5, in the colour
    // 0x336699.
    UI.setBox(TextOption.fsize, 12);
    UI.clickOn(TextOption.bottom);
    UI.setBox(TextOption.custom, 3);
    UI.clickOn(TextOption.timing, new int[] {200, 5}, "Set");
    UI.clickOn(TextOption.textcol.yes, new Color(0x336699), "OK");
    UI.browse(imgs, "note.gif");
    UI.clickOn(TextOption.preview, "Continue");
    UI.createApplets("OK");
    assertEquals("[META-INF/MANIFEST.MF, classes3.class, note.t]", entries("note"));
    DataInputStream in = UI.afterHead(dest, "note");
    Font f = new Font(in.readUTF(), in.readInt(), in.readInt());
    assertEquals(new Font("Courier", Font.BOLD, 12), f);
    // Metrics come from the same font, so the expected baseline is 40 minus the descent minus 1,
    // then 3 up for the custom offset.
    FontMetrics fm = Bar.handle.getFontMetrics(f);
    assertEquals(40 - fm.getDescent() - 1 - 3, in.readInt()); // bottom, 3 pixels up
    String text = in.readUTF(); // "Hi" and two spaces, repeated across the image
    // A length divisible by 4 and an empty remainder after removing every unit together allow
    // nothing but whole copies of the unit.
    assertTrue(text, text.length() % 4 == 0 && text.replace("Hi  ", "").isEmpty());
    // The repeated text must be wider than the 60-pixel image.
    assertTrue(fm.stringWidth(text) > 60);
    assertEquals(200, in.readLong());
    assertEquals(5, in.readInt());
    assertTrue(in.readBoolean()); // moving
    assertEquals(new Color(0x336699).getRGB(), in.readInt());
    assertImage(img, in);
    assertTag("note", "classes3.class");
  }

  @Test
  public void passwordAppletAndPasswordFile() throws Exception {
    File img = UI.makeImage(imgs, "safe.gif", 60, 40);
    UI.clickOn(EditPrefs.usepass);
    UI.clickOn(EditPrefs.pdp.yes);
    // Asking for a password file before any password is set shows this message instead of writing
    // the file.
    says(UI.clickOn(EditPrefs.phandle.lb, "OK"), "Specify a password first");
    EditPrefs.pw.setText("secret");
    File pwords = EditPrefs.PWORDS;
    UI.clickOn(EditPrefs.phandle.lb, new File(pwords, "pass"));
    CRC32 crc = new CRC32();
    crc.update("secret".getBytes());
    // The check class name comes from the password's CRC32 through LayoutFile.getISNum, and the
    // CRC itself is stored in both the password jar and the applet's data.
    String n = LayoutFile.getISNum(crc.getValue()), c = "com/zenrovik/check/";
    File pass = new File(pwords, "pass.jar");
    assertEquals("[META-INF/MANIFEST.MF, " + c + "$$.t, " + c + "IS" + n + ".class, " + c
        + "SC.class]", entries(pass));
    DataInputStream in = UI.entry(pass, c + "$$.t");
    // The password data file starts with the expiry date, followed by the CRC.
    assertEquals(EditPrefs.pdp.getDate(), in.readLong());
    assertEquals(crc.getValue(), in.readLong());
    UI.browse(imgs, "safe.gif");
    UI.createApplets("OK");
    assertEquals("[META-INF/MANIFEST.MF, classes1.class, safe.t]", entries("safe"));
    in = UI.afterHead(dest, "safe");
    assertEquals(crc.getValue(), in.readLong());
    assertEquals(n, in.readUTF());
    assertImage(img, in);
    assertTag("safe", "classes1.class");
  }

  /** props/temp and the system's temporary folder are on another volume than /dev/shm. */
  @Test
  public void jarAndPasswordFileReachAFolderOnAnotherVolume() throws Exception {
    // Skipped unless /dev/shm can be written.
    Assume.assumeTrue(new File("/dev/shm").canWrite());
    File shm = Files.createTempDirectory(new File("/dev/shm").toPath(), "out").toFile();
    try {
      DestDir.dir = shm;
      UI.makeImage(imgs, "far.gif", 30, 20);
      UI.browse(imgs, "far.gif");
      UI.createApplets("OK");
      // Only the page and the jar end up in the folder.
      assertEquals("[far.html, far.jar]", entries(shm));
      UI.clickOn(EditPrefs.usepass);
      EditPrefs.pw.setText("secret");
      UI.clickOn(EditPrefs.phandle.lb, new File(shm, "pass"));
      assertTrue(new File(shm, "pass.jar").exists());
    } finally {
      // The folder lies outside home, so it is emptied and removed here.
      for (File f : shm.listFiles())
        f.delete();
      shm.delete();
    }
  }

  @Test
  public void pagePerImageFollowsTheHtmlAndOriginTabs() throws Exception {
    UI.makeImage(imgs, "pic.gif", 60, 40);
    // With the suffix option on, the page is expected to be named pic.htm.
    UI.clickOn(EditPrefs.suffix.yes);
    UI.clickOn(EditPrefs.pagecol.yes, new Color(0x102030), "OK");
    UI.clickOn(EditPrefs.relative.yes);
    // Entered with backslashes on both sides; after creating, the field reads jars and the jar
    // lands in dest/jars.
    EditPrefs.reldir.setText("\\jars\\");
    UI.browse(imgs, "pic.gif");
    UI.createApplets("OK");
    assertEquals("jars", EditPrefs.reldir.getText());
    File jar = new File(dest, "jars/pic.jar");
    assertTrue(jar.exists());
    String page = page("pic.htm");
    assertTrue(page, page.contains("<body bgcolor=\"#102030\">"));
    assertTrue(page, page.contains("<applet code=\"classes.class\" archive=\"jars/pic.jar\""));

    // With the jar deleted but the page kept, creating again asks to overwrite pic. Cancel leaves
    // no jar, and Overwrite writes it.
    assertTrue(jar.delete());
    UI.browse(imgs, "pic.gif");
    says(UI.createApplets("OK", "Cancel"), FileFinder.regMsg, "Overwrite the existing file pic");
    assertFalse(jar.exists());
    UI.browse(imgs, "pic.gif");
    UI.createApplets("OK", "Overwrite");
    assertTrue(jar.exists());
  }

  @Test
  public void skeletonPageWrapsTheAppletAndOneWithoutTheTagIsRefused() throws Exception {
    // A skeleton without the <imagesafe> tag is refused, and the option stays off.
    File bare = write("bare.html", "<html><body></body></html>");
    File skel = write("skel.html", "<html><body>\n<imagesafe>\n</body></html>");
    says(UI.clickOn(EditPrefs.skeleton.yes, bare, "OK"), "Unable to find the '<imagesafe>' tag");
    assertFalse(EditPrefs.skeleton.isYes());
    UI.clickOn(EditPrefs.skeleton.yes, skel);
    assertEquals(skel.getAbsolutePath(), EditPrefs.skelpath.getText());
    UI.makeImage(imgs, "framed.gif", 60, 40);
    UI.browse(imgs, "framed.gif");
    UI.createApplets("OK");
    String page = page("framed.html");
    // The applet markup replaces the tag in place, and the text around the tag is kept.
    assertTrue(page, page.startsWith("<html><body>\n<center>\n<applet code=\"classes.class\""));
    assertTrue(page, page.endsWith("</applet>\n</center>\n\n</body></html>"));
  }

  @Test
  public void batchPageClipboardNoPagesAndProgressCancel() throws Exception {
    for (String n : new String[] {"a.gif", "b.gif", "c.jpg"})
      UI.makeImage(imgs, n, 30, 20);
    FileFinder ff = UI.finder();
    // One page for all images, also copied to the clipboard; the answer =album supplies the page
    // name album.
    UI.clickOn(EditPrefs.html.jrb[EditPrefs.ONE_FILE]);
    UI.clickOn(EditPrefs.clipboard.yes);
    UI.browse(imgs);
    UI.clickOn(ff.all);
    UI.createApplets("OK", "=album", "Apply");
    String page = page("album.html");
    int ia = page.indexOf("archive=\"a.jar\""), ib = page.indexOf("archive=\"b.jar\"");
    // The applets appear in the page in the order a, b, c.
    assertTrue(page, ia > 0 && ib > ia && page.indexOf("archive=\"c.jar\"") > ib);
    assertTrue(page.endsWith("</applet>\n</body>\n</html>"));
    Object clip = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    // The clipboard holds the applet tags, from the first <applet up to just before </body>.
    assertEquals(page.substring(page.indexOf("<applet"), page.lastIndexOf("</body>")), clip);
    assertEquals("[a.jar, album.html, b.jar, c.jar]", entries(dest));

    for (String n : new String[] {"a.jar", "b.jar", "c.jar"})
      assertTrue(new File(dest, n).delete());
    // With no page mode only jars are written; album.html remains from before.
    UI.clickOn(EditPrefs.html.jrb[EditPrefs.NO_FILE]);
    UI.clickOn(ff.all);
    UI.createApplets("OK");
    assertEquals("[a.jar, album.html, b.jar, c.jar]", entries(dest));

    // Cancel in the progress dialog while the first page is asked about: only it is made.
    UI.clickOn(EditPrefs.html.jrb[EditPrefs.MANY_FILES]);
    // An existing empty a.html makes the first page raise an overwrite question.
    Files.write(new File(dest, "a.html").toPath(), new byte[0]);
    UI.clickOn(ff.all);
    UI.Answers a = new UI.Answers("OK");
    UI.clickOn(ff.create);
    // The creating thread is kept so the test can wait for it to end.
    Thread run = ff.r;
    // Waits for the ESQ window to show, then presses Cancel in the progress dialog while that
    // question is still open.
    UI.await(ESQ.class);
    UI.clickOn(UI.find(UI.await(FileFinder.RunProgress.class), "Cancel"));
    // Overwrite is queued as the answer to the pending question, and the run then gets up to 30
    // seconds to finish.
    UI.Answers q = new UI.Answers("Overwrite");
    run.join(30000);
    a.end();
    q.end();
    says(q.said, "Overwrite the existing 'a' file ?");
    // Only a.html is written; b and c get no page after the cancel.
    assertTrue(page("a.html").contains("archive=\"a.jar\""));
    assertEquals("[a.html, a.jar, album.html, b.jar, c.jar]", entries(dest));
  }

  @Test
  public void theThreeOptionsExcludeEachOther() throws Exception {
    chooseOverlay();
    // With an image overlay chosen, turning on text or a password is refused with this message,
    // and both stay off.
    says(UI.clickOn(TextOption.usetext.yes, "OK"), "first switch off the image overlay");
    says(UI.clickOn(EditPrefs.usepass, "OK"), "first switch off the image overlay");
    assertFalse(TextOption.usetext.isYes() || TextOption.usetext.yes.isSelected());
    assertTrue(EditPrefs.phandle.nopass.isSelected());
    UI.clickOn(EditPrefs.ohandle.nolay);
    UI.clickOn(TextOption.usetext.yes);
    // In the same way, with the text overlay on, the image overlay is refused.
    says(UI.clickOn(EditPrefs.overlay, "OK"), "first switch off the text overlay");
    assertTrue(EditPrefs.ohandle.nolay.isSelected());
  }

  /** Picks a 10 x 8 overlay image through the Image overlay tab's "Use image". */
  File chooseOverlay() throws Exception {
    // The overlay lies in home, so it is not among the images listed in imgs.
    File logo = UI.makeImage(home, "logo.gif", 10, 8);
    UI.clickOn(EditPrefs.overlay, logo);
    // The path field shows only the file name.
    assertEquals("logo.gif", EditPrefs.olpath.getText());
    return logo;
  }

  /** Each dialog said the text given for it. */
  static void says(List<String> said, String... texts) {
    // The count must match before each text is checked as a substring of its dialog; on failure
    // the message shows everything that was said.
    assertEquals(said.toString(), texts.length, said.size());
    for (int i = 0; i < texts.length; i++)
      assertTrue(said.get(i), said.get(i).contains(texts[i]));
  }

  static void assertImage(File img, DataInputStream in) throws Exception {
    // unswap is expected to undo the stored layout and return the original file's bytes.
    assertArrayEquals(Files.readAllBytes(img.toPath()), UI.unswap(in));
  }

  void assertTag(String name, String code) throws Exception {
    String page = page(name + ".html");
    assertTrue(page, page.contains("<applet code=\"" + code + "\" archive=\"" + name + ".jar\""));
  }

  File write(String name, String text) throws Exception {
    File f = new File(home, name);
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  String page(String name) throws Exception {
    // Decoded with the platform charset, the same charset write uses when it stores text.
    return new String(Files.readAllBytes(new File(dest, name).toPath()));
  }

  /** The names in the jar written for the image called name, sorted. */
  String entries(String name) throws Exception {
    return entries(new File(dest, name + ".jar"));
  }

  /** The names in the folder or jar f, sorted. */
  static String entries(File f) throws Exception {
    // A folder's names are sorted by TreeSet and a jar's by the stream, so both compare as sorted
    // lists.
    if (f.isDirectory())
      return new TreeSet<String>(Arrays.asList(f.list())).toString();
    try (ZipFile z = new ZipFile(f)) {
      return z.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList()).toString();
    }
  }
}
