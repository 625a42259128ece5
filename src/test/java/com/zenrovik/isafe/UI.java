package com.zenrovik.isafe;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Starts the program in a new empty folder and works its dialogs as a user would.
 */
class UI {
  static File start() throws Exception {
    File dir = Files.createTempDirectory("isafe").toFile();
    System.setProperty("user.dir", dir.getAbsolutePath());
    ISafe.main(new String[0]);
    return dir;
  }

  /**
   * From another thread, waits for a showing dialog with a button labelled text and presses it.
   */
  static Thread press(final String text) {
    Thread t = new Thread() {
      public void run() {
        for (int i = 0; i < 400; i++) {
          final AbstractButton b = find(text);
          if (b != null) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() { b.doClick(); }
            });
            return;
          }
          try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
      }
    };
    t.start();
    return t;
  }

  static AbstractButton find(String text) {
    Window[] ws = Window.getWindows();
    for (int i = 0; i < ws.length; i++)
      if (ws[i] instanceof JDialog && ws[i].isShowing()) {
        AbstractButton b = find((Container) ws[i], text);
        if (b != null)
          return b;
      }
    return null;
  }

  static AbstractButton find(Container c, String text) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof AbstractButton && text.equals(((AbstractButton) cs[i]).getText())
          && cs[i].isEnabled())
        return (AbstractButton) cs[i];
      if (cs[i] instanceof Container) {
        AbstractButton b = find((Container) cs[i], text);
        if (b != null)
          return b;
      }
    }
    return null;
  }

  /**
   * Waits up to 20 s for a showing dialog that is or holds a component of the type; null if none.
   */
  static <T> T await(Class<T> type) throws InterruptedException {
    for (int n = 0; n < 400; n++) {
      Window[] ws = Window.getWindows();
      for (int i = 0; i < ws.length; i++)
        if (ws[i] instanceof JDialog && ws[i].isShowing()) {
          T t = first((Container) ws[i], type);
          if (t != null)
            return t;
        }
      Thread.sleep(50);
    }
    return null;
  }

  /** c itself or the first component of the type inside it, or null. */
  static <T> T first(Container c, Class<T> type) {
    if (type.isInstance(c))
      return type.cast(c);
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++)
      if (cs[i] instanceof Container) {
        T t = first((Container) cs[i], type);
        if (t != null)
          return t;
      }
    return null;
  }

  /** Waits until the events queued before have run. */
  static void idle() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { }
    });
  }

  /** Picks f in the file chooser that shows next, as a user would. */
  static void choose(final File f) throws Exception {
    final javax.swing.JFileChooser fc = await(javax.swing.JFileChooser.class);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { fc.setSelectedFile(f); fc.approveSelection(); }
    });
  }

  /** Runs r on the event thread with System.exit stopped; tells whether r tried to exit. */
  static boolean exits(final Runnable r) throws Exception {
    final boolean[] tried = {false};
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(java.security.Permission p) { }
      public void checkExit(int status) {
        tried[0] = true;
        throw new SecurityException("exit " + status);
      }
    });
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try { r.run(); } catch (SecurityException e) { }
        }
      });
    }
    finally {
      System.setSecurityManager(null);
    }
    return tried[0];
  }

  /** Starts the program again in the same folder, as a new run would, after closing its window. */
  static void restart() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { Bar.handle.dispose(); }
    });
    Prefs.mainlist = null;
    EditPrefs.ODIR = null;
    ISafe.main(new String[0]);
  }

  // Create runs.

  /**
   * Runs r on the event thread and waits for it, and so for any modal dialog it opens to close;
   * after 30 s fails, closing the dialogs still open.
   */
  static void onEdt(Runnable r) throws Exception {
    FutureTask<Void> t = new FutureTask<Void>(r, null);
    SwingUtilities.invokeLater(t);
    try {
      t.get(30, TimeUnit.SECONDS);
    }
    catch (ExecutionException e) {
      throw new RuntimeException(e.getCause());
    }
    catch (TimeoutException e) {
      throw new AssertionError("Left open: " + closeDialogs());
    }
  }

  /** Closes the dialogs still showing and gives what they said. */
  static String closeDialogs() {
    String s = "";
    Window[] ws = Window.getWindows();
    for (int i = 0; i < ws.length; i++)
      if (ws[i] instanceof JDialog && ws[i].isShowing()) {
        s += ((JDialog) ws[i]).getTitle() + ": " + labels((JDialog) ws[i]) + "; ";
        ws[i].dispose();
      }
    return s;
  }

  static void clickOn(AbstractButton b) throws Exception {
    onEdt(b::doClick);
  }

  /** Clicks b, answers the dialogs it opens with the steps of Answers and gives what they said. */
  static List<String> clickOn(AbstractButton b, Object... steps) throws Exception {
    Answers a = new Answers(steps);
    clickOn(b);
    a.end();
    return a.said;
  }

  /** Sets the box to n through the call its plus and minus buttons make. */
  static void setBox(PMBox b, int n) throws Exception {
    onEdt(() -> b.adjust(b.pm, n - b.curr));
  }

  /**
   * Answers the dialogs that show, in turn, from another thread: a label presses that button and
   * waits for its dialog to close, "=text" types the text into GetText, an int[] sets the PMBoxes
   * of the dialog that shows them, in order, a File is picked in the file chooser and a Color in
   * the colour chooser. said gets the title and labels of each dialog whose button is pressed.
   */
  static class Answers extends Thread {
    final Object[] steps;
    final List<String> said = new Vector<String>();
    volatile int taken;

    Answers(Object... steps) {
      this.steps = steps;
      setDaemon(true);
      start();
    }

    public void run() {
      try {
        for (; taken < steps.length; taken++)
          take(steps[taken]);
      }
      catch (Exception e) { } // end() tells which step was not taken
    }

    void take(final Object s) throws Exception {
      if (s instanceof File)
        choose((File) s);
      else if (s instanceof Color) {
        final JColorChooser cc = await(JColorChooser.class);
        onEdt(() -> cc.setColor((Color) s));
      }
      else if (s instanceof int[]) {
        List<PMBox> boxes = new ArrayList<PMBox>();
        all(SwingUtilities.getWindowAncestor(await(PMBox.class)), PMBox.class, boxes);
        for (int i = 0; i < boxes.size(); i++)
          setBox(boxes.get(i), ((int[]) s)[i]);
      }
      else if (((String) s).startsWith("=")) {
        await(GetText.class);
        onEdt(() -> GetText.tf.setText(((String) s).substring(1)));
      }
      else {
        AbstractButton b = null;
        for (int i = 0; i < 400 && (b = find((String) s)) == null; i++)
          Thread.sleep(50);
        JDialog d = (JDialog) SwingUtilities.getWindowAncestor(b);
        said.add(d.getTitle() + ": " + labels(d));
        SwingUtilities.invokeLater(b::doClick);
        for (int i = 0; i < 400 && d.isShowing(); i++)
          Thread.sleep(20);
      }
    }

    /** Waits for the steps, and fails unless each was taken. */
    void end() throws InterruptedException {
      join(30000);
      if (taken < steps.length)
        throw new AssertionError("Nothing to answer with " + steps[taken] + " after " + said);
    }
  }

  static <T> void all(Container c, Class<T> type, List<T> into) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++)
      if (type.isInstance(cs[i]))
        into.add(type.cast(cs[i]));
      else if (cs[i] instanceof Container)
        all((Container) cs[i], type, into);
  }

  static String labels(Container c) {
    List<JLabel> ls = new ArrayList<JLabel>();
    all(c, JLabel.class, ls);
    return ls.stream().map(JLabel::getText).collect(Collectors.joining(" "));
  }

  static FileFinder finder() {
    return (FileFinder) SwingUtilities.getAncestorOfClass(FileFinder.class, FileFinder.list);
  }

  /** Opens dir in the image browser and adds the named images to the selection, as clicks would. */
  static void browse(final File dir, final String... names) throws Exception {
    onEdt(() -> {
      finder().setDir(dir);
      for (int j = 0; j < names.length; j++) {
        int i = finder().vals.indexOf(new File(dir, names[j]));
        if (i < 0)
          throw new IllegalArgumentException(names[j]);
        FileFinder.list.addSelectionInterval(i, i);
      }
    });
  }

  /** Presses "Create applet", answers the run's dialogs with steps and waits for it to end. */
  static List<String> createApplets(Object... steps) throws Exception {
    FileFinder ff = finder();
    assertTrue("Create applet is on", ff.create.isEnabled());
    Answers a = new Answers(steps);
    clickOn(ff.create);
    Thread r = ff.r;
    if (r != null)
      r.join(30000);
    if (ff.r != null)
      throw new AssertionError("The run waits on " + closeDialogs());
    a.end();
    return a.said;
  }

  /** A w x h image in two colours, a JPEG for a .jpg name, else a GIF. */
  static File makeImage(File dir, String name, int w, int h) throws Exception {
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < w; x++)
      for (int y = 0; y < h; y++)
        im.setRGB(x, y, x < w / 2 ? 0x2040c0 : 0xe0a020);
    File f = new File(dir, name);
    ImageIO.write(im, name.endsWith(".jpg") ? "jpg" : "gif", f);
    return f;
  }

  /** The jar's entry, read whole. */
  static DataInputStream entry(File jar, String name) throws IOException {
    try (ZipFile z = new ZipFile(jar)) {
      return new DataInputStream(new ByteArrayInputStream(
          z.getInputStream(z.getEntry(name)).readAllBytes()));
    }
  }

  /** The data resource name.t of dir/name.jar, past the fields every applet reads first. */
  static DataInputStream afterHead(File dir, String name) throws IOException {
    DataInputStream in = entry(new File(dir, name + ".jar"), name + ".t");
    in.readUTF(); // expired message
    in.readUTF(); // denied message
    in.readLong(); // 72-hour date
    in.readLong(); // View-by date
    in.readUTF(); // author
    if (in.readBoolean())
      in.readUTF(); // server prefix
    in.readUTF(); // link target
    in.readUTF(); // link URL
    return in;
  }

  /** The rest of in, decoded the way the applets' load_image decodes an image. */
  static byte[] unswap(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int c, d;
    while ((c = in.read()) > -1)
      if ((d = in.read()) < 0) {
        out.write(c - 1);
        break;
      }
      else {
        out.write(d - 1);
        out.write(c - 1);
      }
    return out.toByteArray();
  }
}
