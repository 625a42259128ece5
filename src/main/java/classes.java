/*
 * Shows a still image, optionally with a second image drawn on top, and makes it a link when the
 * data file names a target. The data file is a class-path resource named by the page's data
 * parameter. start checks the Java version, stores the applet context and calls load. load reads
 * messages, expiry times, an author string, an optional host check, the link settings and the
 * images in that fixed order. A failed check sets message, and paint then draws that text in red
 * instead of the image; stop drops the images, so each start reloads them from the file.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class classes extends Applet implements ComponentListener {

  Image image,overlay,offscreen;
  String message, target, url;
  AppletContext context;
  String msg_fail, msg_expired;
  int overlay_x,overlay_y;

  public void componentHidden(ComponentEvent e) {}
  public void componentMoved(ComponentEvent e) {}
  public void componentResized(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}

  /**
   * Zero means no limit; any other value is milliseconds since the epoch, and a moment already
   * past, such as 1000, sets the expired message and returns false.
   */
  boolean check_expiry(long l) {
    if (l != 0 && l < (new Date()).getTime()) {
      message = msg_expired;
      return false;
    }
    return true;
  }
  
  // Image bytes are stored in swapped pairs, each raised by one.
  Image load_image(InputStream is) throws Exception {
    ByteArrayOutputStream buf=new ByteArrayOutputStream(512);
    int c,d;
    // Each pair c,d is written back as d-1 then c-1, so stored bytes 5,9 become 8,4; a lone last
    // byte is written alone minus one, and since write keeps only the low eight bits a stored 0
    // gives 255.
    while ((c=is.read()) > -1)
      if ((d=is.read()) < 0) {
        buf.write(c-1);
        break;
      }
      else {
        buf.write(d-1);
        buf.write(c-1);
      }
    Image img = Toolkit.getDefaultToolkit().createImage(buf.toByteArray());
    MediaTracker mt = new MediaTracker(this);
    mt.addImage(img,0);
    // Blocks until loading ends, so paint never draws a partly decoded image.
    mt.waitForAll();
    return img;
  }

  void load() {
    // The resource is the data parameter with ".t" appended, looked up beside this class; if it is
    // missing the stream is null, the first read throws, and the catch below takes over.
    String data = new StringBuffer().append(getParameter("data")).
                      append(".t").toString();
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(getClass().
                                                  getResourceAsStream(data));
      // Both messages come first so that every later check can report one of them.
      msg_expired = dis.readUTF();
      msg_fail = dis.readUTF();
      if (!check_expiry(dis.readLong()))
        return;
      if (!check_expiry(dis.readLong()))
        return;
      // the data file must match the page's author parameter
      if (!dis.readUTF().equals(getParameter("author"))) {
        message = msg_fail;
        return;
      }
      // optionally restrict the applet to a given host and path
      if (dis.readBoolean()) {
        URL u = getCodeBase();
        // With the restriction on, a page served from local files always fails.
        if (u.getProtocol().equals("file")) {
          message = msg_fail;
          return;
        }  
        String s = u.getHost();
        // The compared string is the host, followed by the code-base path unless that path is just
        // "/"; host H with path /a/ gives "H/a/", which must start with the stored prefix.
        if (!u.getFile().equals("/"))
          s = new StringBuffer().append(s).append(u.getFile()).toString();
        if (!s.startsWith(dis.readUTF())) {
          message = msg_fail;
          return;
        }  
      }
      target = dis.readUTF();
      url = dis.readUTF();
      // When the flag is set, the overlay's position and its resource name follow, and that file
      // is decoded the same way as the main image.
      if (dis.readBoolean()) {
        overlay_x = dis.readInt();
        overlay_y = dis.readInt();
        InputStream is = getClass().getResourceAsStream(dis.readUTF());
        try { overlay = load_image(is); } finally { is.close(); }
        if (overlay == null)
          return;
      }
      // Whatever remains of the data stream is the main image.
      image = load_image(dis);
    }
    catch (Exception e) {
      message = msg_fail;
      return;
    }
    finally {
      // Closed on every return, a failed check's too.
      try { dis.close(); } catch (Exception e) {}
    }
    // processMouseEvent only receives events once they are enabled, so an empty target leaves the
    // applet without a link.
    if (!target.equals(""))
      this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    repaint();
  }

  public void paint(Graphics g) {
    if (this.message != null) {
      g.setColor(Color.red);
      g.drawString(message,3,14);
    }
    else if (image!=null) {
      // The buffer is made once at the applet's size and reused; stop clears it, so the first
      // paint after a restart makes a new one at the current size.
      if (offscreen == null)
        offscreen = createImage(this.getSize().width,this.getSize().height);
      Graphics o = offscreen.getGraphics();
      o.drawImage(image,0,0,this);
      if (overlay != null)
        o.drawImage(overlay,overlay_x,overlay_y,this);
      g.drawImage(offscreen,0,0,this);
      o.dispose();
    }
  }

  public void processMouseEvent(MouseEvent e) {
    switch(e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        URL u = null;
        boolean bad = false;
        try {
          // An absolute url is tried first, then one resolved against the page's address; if both
          // fail the press is ignored and the cursor is not reset.
          u = new URL(url);
        }
        catch (MalformedURLException me) {
          bad = true;
        }
        if (bad)
          try {
            u = new URL(getDocumentBase(),url);
          }
          catch (MalformedURLException me) {
            return;
          }
        context.showDocument(u,target);
        // falls through to reset the cursor and status
      case MouseEvent.MOUSE_EXITED:
        this.setCursor(Cursor.getDefaultCursor());
        context.showStatus("");
        break;
      case MouseEvent.MOUSE_ENTERED:
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        context.showStatus(url);
        break;
    }
  }

  public void start() {
    addComponentListener(this);
    // Version strings are compared by characters, so "1.0.2" counts as older than "1.1" and the
    // page's version_message is shown instead of loading.
    if (System.getProperty("java.version").compareTo("1.1") < 0) {
     this.message = getParameter("version_message");
     return;
    }
    // context is set before load enables mouse events, because processMouseEvent uses it.
    context = this.getAppletContext();
    load();
  }

  public void stop() {
    // start calls load again, so a restart rereads the data file and images.
    image = overlay = offscreen = null;
    System.gc();
  }

  public void update(Graphics g) {
    // Skips the default background clear, so the offscreen copy replaces the picture in one step
    // without flicker.
    paint(g);
  }

}
