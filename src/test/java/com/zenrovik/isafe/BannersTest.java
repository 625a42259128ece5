package com.zenrovik.isafe;

import static com.zenrovik.isafe.AppletsTest.BLUE;
import static com.zenrovik.isafe.AppletsTest.GREEN;
import static com.zenrovik.isafe.AppletsTest.RED;
import static com.zenrovik.isafe.AppletsTest.field;
import static com.zenrovik.isafe.AppletsTest.paint;
import static com.zenrovik.isafe.AppletsTest.rgb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the banner applets, classes4 and classes5, from jars holding data files of the layout their
 * load() reads, in examples/AppletHost.java.
 */
public class BannersTest {
  static final int GREY = 0x666666;
  static File dir;

  @BeforeClass
  public static void makeDir() throws Exception {
    dir = Files.createTempDirectory("banners").toFile();
  }

  @After
  public void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing())
          w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    });
  }

  @Test
  public void bannerShowsItsImageAndOverlayOnItsBackground() throws Exception {
    Data d = head(GREEN, 0, 0, "me");
    d.writeBoolean(false);
    d.writeUTF("status");
    d.writeUTF("_blank");
    d.writeUTF("http://127.0.0.1/");
    d.writeBoolean(true); // buffered
    d.writeBoolean(true); // with an overlay
    d.writeInt(5);
    d.writeInt(5);
    d.writeUTF("over.gif");
    Applet a = run("classes4", 220, d, "over.gif", gif(10, 10, RED));
    assertNull(field(a, "msg"));
    BufferedImage bi = paint(a);
    assertEquals(BLUE, rgb(bi, 2, 2));
    assertEquals(RED, rgb(bi, 8, 8));
    assertEquals(BLUE, rgb(bi, 20, 8));
    assertEquals(GREEN, rgb(bi, 210, 8)); // right of the image

    paint(a);
    Thread.sleep(200); // a paint starts a thread that spins until a click or stop
    List<Thread> spinning = new ArrayList<>();
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().equals("classes4")))
        spinning.add(t);
    assertEquals("one at a time, however often it paints", 1, spinning.size());
    close();
    spinning.get(0).join(5000);
    assertFalse("stop ends the spinning", spinning.get(0).isAlive());
  }

  /** A banner past the jar reader's 8 KB buffer comes in short reads, each taken in its place. */
  @Test
  public void longBannersLoadWhole() throws Exception {
    byte[] banner = gif(300, 300, BLUE);
    BufferedImage want = ImageIO.read(new ByteArrayInputStream(banner));
    for (String code : new String[] {"classes4", "classes5"}) {
      Data d = head(0, 0, 0, "me");
      if (code.equals("classes4")) {
        d.writeBoolean(false); // unused
        d.writeUTF(""); // status
      }
      d.writeUTF(""); // no link
      d.writeUTF("");
      d.writeBoolean(false); // not buffered, or unused
      if (code.equals("classes4"))
        d.writeBoolean(false); // no overlay
      else {
        d.writeInt(0);
        d.writeInt(0);
        d.writeFloat(1f);
        d.writeUTF("shade.gif"); // white: no change
      }
      Applet a = run(code, 300, d, "shade.gif", gif(4, 4, 0xffffff), banner);
      BufferedImage got = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
      got.getGraphics().drawImage(new ImageIcon((Image) field(a, "img")).getImage(), 0, 0, null);
      for (int x = 0; x < 300; x++)
        assertEquals(code + " at " + x, want.getRGB(x, 299) & 0xffffff, rgb(got, x, 299));
    }
  }

  @Test
  public void shadedBannerIsBrighterUnderItsShade() throws Exception {
    Data d = head(0, 0, 0, "me");
    d.writeUTF("");
    d.writeUTF("");
    d.writeBoolean(false);
    d.writeInt(10);
    d.writeInt(5);
    d.writeFloat(1f); // black doubles each channel
    d.writeUTF("shade.gif");
    Applet a = run("classes5", 200, d, "shade.gif", gif(20, 10, 0));
    assertNull(field(a, "msg"));
    BufferedImage bi = paint(a);
    assertEquals(2 * GREY, rgb(bi, 15, 8));
    assertEquals(GREY, rgb(bi, 5, 8));
    assertEquals(GREY, rgb(bi, 35, 8));
  }

  @Test
  public void bannerChecksShowTheirMessages() throws Exception {
    assertEquals("Expired", field(run("classes5", 200, head(0, 1000, 0, "me"), null, null), "msg"));
    assertEquals("Denied", field(run("classes5", 200, head(0, 0, 0, "you"), null, null), "msg"));
    assertEquals("Denied", field(run("classes5", 200, head(0, 0, 7, "me"), null, null), "msg"));
  }

  /** The fields both banners read first, up to and including the value that must be 0. */
  static Data head(int bg, long expiry, long lock, String author) throws Exception {
    Data d = new Data();
    d.writeInt(bg);
    d.writeUTF("Expired");
    d.writeUTF("Denied");
    d.writeLong(0);
    d.writeLong(expiry);
    d.writeUTF(author);
    d.writeBoolean(false); // no server check
    d.writeLong(lock);
    return d;
  }

  /**
   * Writes name.jar with the applet class, the data file (ending with the banner image) and an
   * image resource, and a page for it, and runs that page.
   */
  static Applet run(String code, int w, Data d, String res, byte[] img) throws Exception {
    return run(code, w, d, res, img, gif(200, 40, code.equals("classes4") ? BLUE : GREY));
  }

  static Applet run(String code, int w, Data d, String res, byte[] img, byte[] banner)
      throws Exception {
    assertTrue(banner.length > 512 + 2 * 1024);
    d.write(halves(banner));
    String name = code + dir.list().length;
    File jar = new File(dir, name + ".jar");
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(jar))) {
      entry(z, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\n".getBytes());
      byte[] cls = BannersTest.class.getResourceAsStream("/" + code + ".class").readAllBytes();
      entry(z, code + ".class", cls);
      entry(z, name + ".t", d.bytes());
      if (res != null)
        entry(z, res, halves(img));
    }
    File page = new File(dir, name + ".html");
    Files.writeString(page.toPath(), "<html><body><applet code=\"" + code + ".class\" archive=\""
        + name + ".jar\" width=" + w + " height=40>\n<param name=\"author\" value=\"me\">\n"
        + "<param name=\"data\" value=\"" + name + "\">\n</applet></body></html>");
    return AppletsTest.run(page).get(0);
  }

  static class Data extends DataOutputStream {
    Data() { super(new ByteArrayOutputStream()); }
    byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
  }

  static void entry(ZipOutputStream z, String name, byte[] b) throws Exception {
    z.putNextEntry(new ZipEntry(name));
    z.write(b);
  }

  /**
   * The banners' image format: the first 512 bytes as is, then each full 1024-byte block with its
   * halves swapped, the short tail as is.
   */
  static byte[] halves(byte[] b) {
    byte[] r = b.clone();
    for (int i = 512; i + 1024 <= b.length; i += 1024) {
      System.arraycopy(b, i, r, i + 512, 512);
      System.arraycopy(b, i + 512, r, i, 512);
    }
    return r;
  }

  /** A GIF of one colour, with noise below row 20 when it is taller, to make it long. */
  static byte[] gif(int w, int h, int rgb) throws Exception {
    BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
    Random r = new Random(1);
    for (int x = 0; x < w; x++)
      for (int y = 0; y < h; y++)
        bi.setRGB(x, y, y < 20 ? rgb : r.nextInt());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(bi, "gif", out);
    return out.toByteArray();
  }
}
