/*
 * Shows a still image from a class-path data file and makes it a link when the file names a
 * target. start checks the Java version, stores the applet context and calls load. load reads
 * messages, expiry times, an author string, an optional host check, the link settings and a
 * number. A class named by the file is then loaded from the imported check package, and the result
 * of its is() call must equal that number. Only after all of these pass is the image read; any
 * failure puts a red message in its place.
 */
import com.zenrovik.check.SC;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class classes1 extends Applet {

  Image image,overlay,offscreen;
  String message, target, url;
  AppletContext context;
  String msg_fail, msg_expired;
  int overlay_x,overlay_y;

  /**
   * Zero means no limit; otherwise the value is epoch milliseconds, and a time already past sets
   * the expired message and returns false.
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
    // Pairs c,d are written back as d-1 then c-1, so stored 5,9 become 8,4; a single trailing byte
    // is written minus one, and a stored 0 becomes 255 because write keeps the low eight bits.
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
    // Waits for loading to end, so paint gets a complete image.
    mt.waitForAll();
    return img;
  }

  void load() {
    // The resource name is the data parameter plus ".t"; if it is missing, the first read throws
    // and the catch below runs.
    String data = new StringBuffer().append(getParameter("data")).
                      append(".t").toString();
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(getClass().
                                                  getResourceAsStream(data));
      msg_expired = dis.readUTF();
      msg_fail = dis.readUTF();
      // Both stored expiry times must pass.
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
        // A local-file code base fails whenever the host restriction is on.
        if (u.getProtocol().equals("file")) {
          message = msg_fail;
          return;
        }  
        String s = u.getHost();
        // The host, plus the code-base path when that path is not "/", must start with the stored
        // prefix; host H with path /a/ is compared as "H/a/".
        if (!u.getFile().equals("/"))
          s = new StringBuffer().append(s).append(u.getFile()).toString();
        if (!s.startsWith(dis.readUTF())) {
          message = msg_fail;
          return;
        }  
      }
      target = dis.readUTF();
      url = dis.readUTF();
      long l = dis.readLong();
      // A stored zero fails at once, so the file must carry a nonzero number for the class check.
      if (l == 0) {
        message = msg_fail;
        return;
      }
      // the named check class must return the expected value
      try {
        // The class name is a fixed package prefix plus a string from the file; the class is made
        // with its no-argument constructor and cast to SC. A missing class, a failed construction
        // or a wrong type all land in the catch and set the fail message.
        SC o = (SC) Class.forName(new StringBuffer().append("com.zenrovik.check.IS").
                                  append(dis.readUTF()).toString()).newInstance();
        if (o.is() != l) {
          message = msg_fail;
          return;
        } 
      }
      catch (Exception e) {
        message = msg_fail;
        return;
      }
      // This format has no overlay block, so the remaining bytes are the image.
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
    // Mouse events are delivered only when enabled, so no link exists for an empty target.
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
      // Created once at the applet's size; stop clears it, so a restart builds a fresh buffer.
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
          // An absolute url is tried first, then one relative to the page; if neither parses, the
          // press does nothing.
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
    // A character-wise version compare treats "1.0.2" as older than "1.1" and shows
    // version_message instead.
    if (System.getProperty("java.version").compareTo("1.1") < 0) {
     this.message = getParameter("version_message");
     return;
    }
    // Must be set before load, since load enables the mouse events that use it.
    context = this.getAppletContext();
    load();
  }

  public void stop() {
    // Images are released while stopped and reloaded by load on the next start.
    image = overlay = offscreen = null;
    System.gc();
  }

  public void update(Graphics g) {
    // No background clear, so the buffered frame replaces the old one without flicker.
    paint(g);
  }

}
