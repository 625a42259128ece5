/*
 * Drives the program's UI to set options and create applet pages and jars, then loads each written
 * page through AppletHost, reached by reflection, and checks the resulting Applet by painting it
 * into an image or reading its private message field. The UI is started once and its folder is
 * kept in dir. Each test toggles settings, calls create and runs the page. After every test, reset
 * switches the settings back off and closes the host's classes windows, so the next test starts
 * from the defaults. The password test also runs pages under a separate class loader that holds
 * only the host and the chosen jars.
 */
package com.zenrovik.isafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the pages and jars the program writes in examples/AppletHost.java, and checks what each
 * applet shows.
 */
public class AppletsTest {
  /**
   * Colours as 0xRRGGBB with the alpha byte left out, so they compare directly with what rgb
   * returns.
   */
  static final int BLUE = 0x0000ff, RED = 0xff0000, GREEN = 0x00ff00;
  /**
   * Milliseconds in one day, used to set expiry dates two days in the past.
   */
  static final long DAY = 86400000L;
  /**
   * Folder returned by UI.start; images are written here and create browses it.
   */
  static File dir;

  @BeforeClass
  public static void startProgram() throws Exception {
    // Started once for the whole class, so every test shares this program state; that is why reset
    // undoes settings after each test.
    dir = UI.start();
  }

  @After
  public void reset() throws Exception {
    // Each doClick selects the off choice of an option that a test may have turned on, so settings
    // do not carry into later tests; it runs on the event dispatch thread as Swing expects.
    UI.onEdt(() -> {
      EditPrefs.ohandle.nolay.doClick();
      TextOption.usetext.no.doClick();
      EditPrefs.phandle.nopass.doClick();
      EditPrefs.url.link.no.doClick();
      EditPrefs.dp.no.doClick();
      EditPrefs.origin.nocheck.doClick();
      // Closes showing windows whose title starts with classes, taken to be the frames the host
      // opened for applets, by sending the same WINDOW_CLOSING event a user's close would send
      // rather than disposing them.
      for (Window w : Window.getWindows())
        if (w instanceof Frame && ((Frame) w).getTitle().startsWith("classes") && w.isShowing())
          w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    });
  }

  @Test
  public void plainAppletShowsItsImageAndOverlay() throws Exception {
    // Clicks the overlay button and supplies the 10x10 red dot image as the answer.
    UI.clickOn(EditPrefs.overlay, image("dot.gif", 10, 10, RED));
    // A still overlay is expected to give a page that uses classes.class.
    Applet a = show(create(image("plain.gif", 60, 40, BLUE)), "classes.class");
    BufferedImage bi = paint(a);
    assertEquals(BLUE, rgb(bi, 2, 2));
    assertEquals(RED, rgb(bi, 30, 20)); // centred: 25..34 x 15..24
    // x 36 is past the overlay's right edge at 34, so the image colour shows again.
    assertEquals(BLUE, rgb(bi, 36, 20));
  }

  @Test
  public void movingOverlayMoves() throws Exception {
    UI.clickOn(EditPrefs.overlay, image("dot.gif", 10, 10, RED));
    UI.clickOn(EditPrefs.pb.ac); // moves right
    // A moving overlay is expected to switch the page to classes2.class.
    Applet a = show(create(image("moving.gif", 60, 40, BLUE)), "classes2.class");
    // Row 20 lies inside the overlay's vertical band, so firstRed finds its left edge; -1 would
    // mean the row shows no overlay.
    int x1 = firstRed(paint(a), 20);
    // Gives the applet's animation time to advance before the second paint.
    Thread.sleep(400);
    int x2 = firstRed(paint(a), 20);
    // Both paints must show the overlay before their positions are compared.
    assertTrue(x1 >= 0 && x2 >= 0);
    assertNotEquals(x1, x2);
  }

  @Test
  public void textAppletShowsItsText() throws Exception {
    // Turns on the text overlay; with the text Hello the page is expected to use classes3.class.
    UI.clickOn(TextOption.usetext.yes);
    UI.onEdt(() -> TextOption.text.setText("Hello"));
    BufferedImage bi = paint(show(create(image("text.gif", 120, 40, BLUE)), "classes3.class"));
    assertEquals(BLUE, rgb(bi, 0, 0));
    int grey = 0; // the text colour when none is chosen
    // Counts light grey pixels over the whole 120x40 image; more than 10 shows that text was
    // drawn, without depending on font metrics or on where the text sits.
    for (int x = 0; x < 120; x++)
      for (int y = 0; y < 40; y++)
        if (rgb(bi, x, y) == (Color.lightGray.getRGB() & 0xffffff))
          grey++;
    assertTrue(grey > 10);
  }

  @Test
  public void passwordAppletShowsItsImageOnlyWithItsPasswordFile() throws Exception {
    // Password protection is expected to switch the page to classes1.class, as the next lines
    // check.
    UI.clickOn(EditPrefs.usepass);
    UI.onEdt(() -> EditPrefs.pw.setText("swordfish"));
    File page = create(image("secret.jpg", 40, 30, GREEN));
    assertTrue(Files.readString(page.toPath()).contains("code=\"classes1.class\""));
    // Three password jars: good is written for the page's password, while other and old are
    // written after the password is changed, old also with an expiry date two days past.
    File good = new File(dir, "good.jar"), other = new File(dir, "other.jar");
    File old = new File(dir, "old.jar");
    UI.clickOn(EditPrefs.phandle.lb, good);
    UI.onEdt(() -> EditPrefs.pw.setText("opensesame")); // the same check class, IS11
    UI.clickOn(EditPrefs.phandle.lb, other);
    // Turns on the password file's expiry date and moves it two days back before old is written.
    UI.clickOn(EditPrefs.pdp.yes);
    UI.onEdt(() -> EditPrefs.pdp.day.setValue(new Date(System.currentTimeMillis() - 2 * DAY)));
    UI.clickOn(EditPrefs.phandle.lb, old);

    // runWith loads the host through a class loader that holds only the host and the given jars,
    // so the applet sees exactly these password files.
    Applet a = runWith(page, good).get(0);
    assertNull(field(a, "message"));
    int c = rgb(paint(a), 20, 15);
    // JPEG compression makes the green inexact, so the check requires red and blue under 16 and
    // green over 240 instead of equality; the hex string shows the colour on failure.
    assertTrue(Integer.toHexString(c), (c >> 16) < 16 && (c >> 8 & 255) > 240 && (c & 255) < 16);
    // With no jar, with a jar from another password, or with one that is also expired, the applet
    // is expected to refuse and set its message to Access denied.
    assertEquals("Access denied", field(runWith(page).get(0), "message"));
    assertEquals("Access denied", field(runWith(page, other).get(0), "message"));
    assertEquals("Access denied", field(runWith(page, old).get(0), "message"));
  }

  @Test
  public void clickFollowsTheLinkInItsTarget() throws Exception {
    // Turns on the link with the relative URL next.html and the target _top.
    UI.clickOn(EditPrefs.url.link.yes);
    UI.onEdt(() -> {
      EditPrefs.url.url.setText("next.html");
      EditPrefs.url.target.setSelectedItem("_top");
    });
    File page = create(image("link.gif", 30, 20, BLUE));
    Applet a = show(page, "classes.class");
    // A press at (5,5) with a click count of 1, inside the 30x20 applet.
    MouseEvent press = new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false);
    // System.out is swapped for a buffer while the press is dispatched, because the test expects
    // the host to print showDocument calls; the finally block restores it even if the dispatch
    // throws.
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      UI.onEdt(() -> a.dispatchEvent(press));
    } finally {
      System.setOut(out);
    }
    // The relative next.html is expected to resolve against the page's folder, so the expected URL
    // is that file's file: URL.
    URL next = new File(page.getParentFile(), "next.html").toURI().toURL();
    assertTrue(buf.toString(), buf.toString().contains("showDocument " + next + " _top"));
  }

  @Test
  public void expiredOrForeignPageShowsItsMessage() throws Exception {
    // Turns on an expiry date two days in the past; the applet should then report Expired.
    UI.clickOn(EditPrefs.dp.yes);
    UI.onEdt(() -> EditPrefs.dp.day.setValue(new Date(System.currentTimeMillis() - 2 * DAY)));
    assertEquals("Expired", field(run(create(image("late.gif", 30, 20, BLUE))).get(0), "message"));

    // Expiry is turned off again. The next page is written with the default author Unspecified and
    // then edited so that its author parameter no longer matches the author the applet was built
    // with.
    UI.clickOn(EditPrefs.dp.no);
    File page = create(image("theirs.gif", 30, 20, BLUE));
    String html = Files.readString(page.toPath());
    assertTrue(html.contains("name=\"author\" value=\"Unspecified\""));
    Files.writeString(page.toPath(), html.replace("value=\"Unspecified\"", "value=\"Someone\""));
    assertEquals("Access denied", field(run(page).get(0), "message"));
  }

  @Test
  public void serverPrefixIsChecked() throws Exception {
    UI.clickOn(EditPrefs.checkid);
    UI.onEdt(() -> EditPrefs.id.setText("http://127.0.0.1/site/"));
    File page = create(image("served.gif", 30, 20, BLUE));
    assertEquals("Access denied", field(run(page).get(0), "message"));

    // Binds an HTTP server to a free loopback port, chosen by passing 0, so the same page can be
    // loaded from URLs inside and outside the allowed prefix.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> { // /anything/file is served from the pages' folder
      // Drops the first path segment, so /site/served.html and /other/served.html both map to
      // served.html in the pages' folder.
      String path = x.getRequestURI().getPath().replaceFirst("/[^/]*/", "");
      File f = new File(page.getParentFile(), path);
      byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
      // A missing file gets 404 with length -1, which HttpExchange takes as no body; a found file
      // gets 200 and its exact length.
      x.sendResponseHeaders(f.isFile() ? 200 : 404, b.length == 0 ? -1 : b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      // The test expects this page, served on a port that the prefix does not name, to pass the
      // check and show the image.
      Applet a = run(base + "/site/served.html").get(0);
      assertNull(field(a, "message"));
      assertEquals(BLUE, rgb(paint(a), 5, 5));
      // The same file under /other/ is outside the prefix and must be refused.
      assertEquals("Access denied", field(run(base + "/other/served.html").get(0), "message"));
    } finally {
      // stop(0) shuts the server down without waiting; it sits in finally so a failed assertion
      // does not leave the port bound.
      server.stop(0);
    }
  }

  @Test
  public void imagesAreStoredInSwappedPairsRaisedByOne() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Worked example: 00 7f ff 10 20 becomes 80 01 11 00 21. Each byte is raised by 1 with
    // wraparound (7f to 80, ff to 00), each full pair is swapped, and the odd last byte 20 becomes
    // 21 without a partner to swap with.
    LayoutFile.format(new byte[] {0, 0x7f, (byte) 0xff, 0x10, 0x20}, out);
    assertArrayEquals(new byte[] {(byte) 0x80, 1, 0x11, 0, 0x21}, out.toByteArray());
  }

  // ---- helpers

  /** A w x h image of one colour, a GIF or a JPEG as the name says. */
  static File image(String name, int w, int h, int rgb) throws Exception {
    // TYPE_INT_RGB has no alpha, so the image can be written as a JPEG as well as a GIF.
    BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = bi.createGraphics();
    g.setColor(new Color(rgb));
    g.fillRect(0, 0, w, h);
    File f = new File(dir, name);
    // The text after the first dot, such as gif or jpg, is passed as ImageIO's format name, so a
    // name with a second dot would yield a wrong format.
    ImageIO.write(bi, name.substring(name.indexOf('.') + 1), f);
    return f;
  }

  /** Selects the image in the browser, presses Create applet and returns the page written. */
  static File create(File image) throws Exception {
    UI.browse(dir, image.getName());
    UI.createApplets("OK"); // the unregistered reminder
    String n = image.getName();
    // The page is expected in DestDir.dir, named after the image without its extension: plain.gif
    // gives plain.html.
    return new File(DestDir.dir, n.substring(0, n.indexOf('.')) + ".html");
  }

  static Applet show(File page, String code) throws Exception {
    // Checks that the page names the expected applet class before running it, then that the applet
    // set no message, meaning it passed its checks.
    assertTrue(Files.readString(page.toPath()).contains("code=\"" + code + "\""));
    Applet a = run(page).get(0);
    assertNull(field(a, "message"));
    return a;
  }

  static List<Applet> run(File page) throws Exception {
    return run(page.getPath());
  }

  static List<Applet> run(String page) throws Exception {
    // Uses the test's own class loader, which already reaches the host class.
    return run(AppletsTest.class.getClassLoader(), page);
  }

  /**
   * Runs the page in a host whose class path is only the host and the given password jars, as a
   * viewer with those installed.
   */
  static List<Applet> runWith(File page, File... jars) throws Exception {
    URL[] urls = new URL[jars.length + 1];
    // The first URL is the location AppletHost was loaded from, so the new loader can load the
    // host itself.
    urls[0] = Class.forName("AppletHost").getProtectionDomain().getCodeSource().getLocation();
    for (int i = 0; i < jars.length; i++)
      urls[i + 1] = jars[i].toURI().toURL();
    // With the platform class loader as parent, classes on the application class path are not
    // visible to this loader, so only these URLs supply the host and password classes.
    return run(new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()), page.getPath());
  }

  @SuppressWarnings("unchecked")
  static List<Applet> run(ClassLoader loader, String page) throws Exception {
    // AppletHost is in the default package and may come from a separate loader, so it is reached
    // by reflection; its static run takes the page path and returns the applets it created.
    Class<?> host = Class.forName("AppletHost", true, loader);
    return (List<Applet>) host.getMethod("run", String.class).invoke(null, page);
  }

  static BufferedImage paint(Applet a) throws Exception {
    // The image is sized to the applet, and paint runs on the event dispatch thread like the
    // toolkit's own painting.
    BufferedImage bi = new BufferedImage(a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_RGB);
    UI.onEdt(() -> {
      Graphics g = bi.createGraphics();
      a.paint(g);
      g.dispose();
    });
    return bi;
  }

  static int rgb(BufferedImage bi, int x, int y) {
    // Drops the alpha byte so results compare with the 24-bit colour constants.
    return bi.getRGB(x, y) & 0xffffff;
  }

  /**
   * Returns the x of the leftmost RED pixel in row y, or -1 when the row has none.
   */
  static int firstRed(BufferedImage bi, int y) {
    for (int x = 0; x < bi.getWidth(); x++)
      if (rgb(bi, x, y) == RED)
        return x;
    return -1;
  }

  static Object field(Object o, String name) throws Exception {
    // getDeclaredField finds only fields declared by the applet's own class, not inherited ones;
    // setAccessible allows private fields to be read.
    java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
