// A small stand-in for a browser's applet runner (the applets' host), used to try the pages and
// jars the program writes. It is not part of the program.
//
//   java [-cp password-jars] examples/AppletHost.java PAGE
//
// PAGE is a file path or an http URL of an HTML page. Each <applet> tag on it is loaded from its
// archive jar(s) and shown in its own window. Jars given with -cp are seen by the applets the way
// installed extensions are. showDocument and showStatus calls are printed on standard output.

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"removal", "deprecation"})
public class AppletHost {
  static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet\\s*>", FLAGS);
  static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", FLAGS);
  static final Pattern ATTR =
      Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))", FLAGS);

  static boolean exitWhenClosed; // set by main only, so tests in the same JVM are not ended
  static int openFrames;

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: java [-cp password-jars] AppletHost.java PAGE");
      System.exit(2);
    }
    exitWhenClosed = true;
    if (run(args[0]).isEmpty()) {
      System.err.println("no applet tags on " + args[0]);
      System.exit(1);
    }
  }

  /** Loads, initialises, starts and shows every applet on the page, and returns them. */
  public static List<Applet> run(String page) throws Exception {
    URL doc = page.matches("(?i)(https?|file):.*") ? new URL(page)
        : Path.of(page).toAbsolutePath().toUri().toURL();
    String html;
    try (InputStream in = doc.openStream()) {
      html = new String(in.readAllBytes(), Charset.defaultCharset());
    }
    Context context = new Context();
    Matcher m = APPLET.matcher(html);
    while (m.find()) {
      Map<String, String> attrs = attributes(m.group(1));
      Map<String, String> params = new HashMap<>();
      Matcher p = PARAM.matcher(m.group(2));
      while (p.find()) {
        Map<String, String> a = attributes(p.group(1));
        if (a.containsKey("name"))
          params.put(a.get("name").toLowerCase(Locale.ROOT), a.getOrDefault("value", ""));
      }
      String cb = attrs.get("codebase");
      URL base = cb == null ? new URL(doc, "./") : new URL(doc, cb.endsWith("/") ? cb : cb + "/");
      List<URL> jars = new ArrayList<>();
      for (String a : attrs.getOrDefault("archive", "").split(","))
        if (!a.isBlank())
          jars.add(new URL(base, a.trim()));
      String code = attrs.get("code").replaceAll("\\.class$", "");
      ClassLoader loader = new AppletLoader(jars.toArray(new URL[0]));
      Applet applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
      int w = Integer.parseInt(attrs.getOrDefault("width", "100").trim());
      int h = Integer.parseInt(attrs.getOrDefault("height", "100").trim());
      context.applets.add(applet);
      show(applet, new Stub(applet, params, doc, base, context), code, w, h);
    }
    return context.applets;
  }

  static void show(Applet applet, Stub stub, String title, int w, int h) {
    applet.setStub(stub);
    applet.setSize(w, h);
    applet.setPreferredSize(new Dimension(w, h));
    Frame frame = new Frame(title);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) {
        stub.active = false;
        applet.stop();
        applet.destroy();
        frame.dispose();
        if (--openFrames == 0 && exitWhenClosed)
          System.exit(0);
      }
    });
    frame.pack();
    applet.init();
    applet.validate();
    stub.active = true;
    applet.start();
    frame.setVisible(true);
    openFrames++;
  }

  static Map<String, String> attributes(String text) {
    Map<String, String> map = new HashMap<>();
    Matcher m = ATTR.matcher(text);
    while (m.find()) {
      String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
      map.put(m.group(1).toLowerCase(Locale.ROOT), v);
    }
    return map;
  }

  /**
   * Delegates to the loader of this host first (the system class loader, or, when run as a source
   * file, its child), except for classes without a package (the applet classes), which come from
   * the archives first: a test's class path also holds the program's copies of them, and those
   * would not find the data files in the jar.
   */
  static class AppletLoader extends URLClassLoader {
    AppletLoader(URL[] urls) { super(urls, AppletHost.class.getClassLoader()); }

    @Override protected Class<?> loadClass(String name, boolean resolve)
        throws ClassNotFoundException {
      synchronized (getClassLoadingLock(name)) {
        Class<?> c = findLoadedClass(name);
        if (c == null && name.indexOf('.') < 0) {
          try { c = findClass(name); } catch (ClassNotFoundException e) { }
        }
        return c != null ? c : super.loadClass(name, resolve);
      }
    }
  }

  static class Stub implements AppletStub {
    final Applet applet;
    final Map<String, String> params;
    final URL doc, code;
    final Context context;
    volatile boolean active;

    Stub(Applet applet, Map<String, String> params, URL doc, URL code, Context context) {
      this.applet = applet; this.params = params; this.doc = doc; this.code = code;
      this.context = context;
    }
    public boolean isActive() { return active; }
    public URL getDocumentBase() { return doc; }
    public URL getCodeBase() { return code; }
    public String getParameter(String name) {
      return name == null ? null : params.get(name.toLowerCase(Locale.ROOT));
    }
    public AppletContext getAppletContext() { return context; }
    public void appletResize(int w, int h) {
      applet.setSize(w, h);
      applet.setPreferredSize(new Dimension(w, h));
    }
  }

  static class Context implements AppletContext {
    final List<Applet> applets = new ArrayList<>();

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) {
      for (Applet a : applets)
        if (name != null && name.equals(a.getParameter("name")))
          return a;
      return null;
    }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(applets); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) {
      System.out.println("showDocument " + url + " " + target);
    }
    public void showStatus(String status) { System.out.println("showStatus " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
  }
}
