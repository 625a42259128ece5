/*
 * Moves an overlay image across a still background image on its own thread, wrapping it around the
 * edges, with an optional second copy that starts halfway across. load reads messages, expiry and
 * author checks, an optional host check and the link settings. It then reads an optional overlay
 * block with position, direction, duplicate flag, delay, step and file name, followed by the
 * background image. start launches the thread after load when both images exist. run updates the
 * positions that paint reads and calls repaint after each step; stop ends the loop by clearing
 * running and runner.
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
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class classes2 extends Applet implements Runnable {

  Image image,overlay,offscreen;
  String message, target, url;
  volatile boolean running;
  AppletContext context;
  volatile Thread runner;
  String msg_fail, msg_expired;
  int overlay_x,overlay_y,dup_x,dup_y,direction;
  long delay;
  int step,wrap_x,wrap_y,dup_wrap_x,dup_wrap_y;
  boolean show_wrap,dup_show_wrap;
  boolean duplicate;

  /**
   * Zero means no expiry; otherwise epoch milliseconds, and a past time sets the expired message
   * and returns false.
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
    // Each pair c,d becomes d-1 then c-1, so stored 5,9 give 8,4; an odd last byte is written
    // alone minus one, and a stored 0 gives 255.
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
    mt.waitForAll();
    return img;
  }

  void load() {
    // The resource is the data parameter plus ".t"; a missing one makes the first read throw into
    // the catch below.
    String data = new StringBuffer().append(getParameter("data")).
                      append(".t").toString();
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(getClass().
                                                  getResourceAsStream(data));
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
        // Local-file code bases fail whenever the host check is on.
        if (u.getProtocol().equals("file")) {
          message = msg_fail;
          return;
        }  
        String s = u.getHost();
        // The host, plus the code-base path unless it is "/", must start with the stored prefix;
        // host H and path /a/ give "H/a/".
        if (!u.getFile().equals("/"))
          s = new StringBuffer().append(s).append(u.getFile()).toString();
        if (!s.startsWith(dis.readUTF())) {
          message = msg_fail;
          return;
        }  
      }
      target = dis.readUTF();
      url = dis.readUTF();
      // The block gives the start position, the direction that run interprets (2 across, 1 down,
      // anything else both axes), the duplicate flag, the milliseconds to sleep between steps, the
      // pixels per step and the overlay's resource name.
      if (dis.readBoolean()) {
        overlay_x = dis.readInt();
        overlay_y = dis.readInt();
        direction = dis.readInt();
        duplicate = dis.readBoolean();
        delay = dis.readLong();
        step = dis.readInt();
        InputStream is = getClass().getResourceAsStream(dis.readUTF());
        try { overlay = load_image(is); } finally { is.close(); }
        if (overlay == null)
          return;
      } 
      // The rest of the stream is the background image.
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
    // Events are always enabled here; processMouseEvent ignores them itself when target is empty.
    this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    repaint();
  }

  public void paint(Graphics g) {
    if (this.message != null) {
      g.setColor(Color.red);
      g.drawString(message,3,14);
    }
    else if (image!=null) {
      if (offscreen == null)
        offscreen = createImage(getSize().width,getSize().height);
      Graphics o = offscreen.getGraphics();
      o.drawImage(image,0,0,this);
      // Up to four copies are drawn: the overlay, its wrapped copy while crossing an edge, and the
      // same pair for the duplicate.
      if (overlay != null) {
        o.drawImage(overlay,overlay_x,overlay_y,this);
        if (show_wrap)
          o.drawImage(overlay,wrap_x,wrap_y,this);
        if (duplicate) {
          o.drawImage(overlay,dup_x,dup_y,this);
          if (dup_show_wrap)
            o.drawImage(overlay,dup_wrap_x,dup_wrap_y,this);
        }
      }
      g.drawImage(offscreen,0,0,this);
      o.dispose();
    }
  }

  public void processMouseEvent(MouseEvent e) {
    // Returning here leaves the cursor and status untouched when there is no link.
    if (target.equals(""))
      return;
    switch(e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        URL u = null;
        boolean bad = false;
        try {
          // An absolute url is tried first, then one resolved against the page; if both fail the
          // press is dropped.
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


  // Moves the overlay (and its optional duplicate) across the image,
  // drawing a wrapped copy while it crosses the edge.
  public void run() {
    // Sizes are read once when the thread begins, so image and overlay must already be loaded,
    // which start ensures.
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    int ow = overlay.getWidth(null);
    int oh = overlay.getHeight(null);
    wrap_x = overlay_x;
    wrap_y = overlay_y;
    // The duplicate begins half the image away along the direction of travel: w/2 across, h/2
    // down, or both for any other direction.
    if (direction == 2) {
      dup_x = w/2;
      dup_y = overlay_y;
    }
    else if (direction == 1) {
      dup_y = h/2;
      dup_x = overlay_x;
    }
    else {
      dup_x = w/2;
      dup_y = h/2;
    }
    dup_wrap_x = dup_x;    
    dup_wrap_y = dup_y;
    show_wrap = false;
    try {
      // A thread that stop or a later start replaced ends after its current sleep.
      while (running && runner == Thread.currentThread()) {
        // A negative delay makes sleep throw, and the catch below then ends the thread.
        Thread.sleep(delay);
        if (direction == 2) {
          dup_x+=step;
          overlay_x+=step;
        }
        else if (direction == 1) {
          dup_y+=step;
          overlay_y+=step;
        }
        else {
          overlay_y+=step;
          dup_y+=step;
          overlay_x+=step;
          dup_x+=step;
        }
        // Once the left edge passes w the overlay restarts at 0, and with direction 3 y restarts
        // too, so both axes stay together.
        if (overlay_x > w) {
          if (direction == 3)
            overlay_y = 0;
          overlay_x = 0;
          show_wrap = false;
        }
        else if (overlay_x+ow > w) {
          wrap_x = overlay_x-w-1;
          // With direction 3 the wrapped copy uses the same offset on both axes.
          if (direction == 3)
            wrap_y = wrap_x;
          show_wrap = true;
        }
        // The vertical test mirrors the horizontal one with h and oh; with direction 3 a reset on
        // either axis zeroes both coordinates.
        if (overlay_y > h) {
          if (direction == 3)
            overlay_x = 0;
          overlay_y = 0;
          show_wrap = false;
        }
        else if (overlay_y+oh > h) {
          wrap_y = overlay_y-h-1;
          if (direction == 3)
            wrap_x = wrap_y;
          show_wrap = true;
        }
        // The duplicate follows the same edge rules using its own position and wrap fields.
        if (duplicate) {
          if (dup_x > w) {
            if (direction == 3)
              dup_y = 0;
            dup_x = 0;
            dup_show_wrap = false;
          }
          else if (dup_x+ow > w) {
            dup_wrap_x = dup_x-w-1;
            if (direction == 3)
              dup_wrap_y = dup_wrap_x;
            dup_show_wrap = true;
          }
          if (dup_y > h) {
            if (direction == 3)
              dup_x = 0;
            dup_y = 0;
            dup_show_wrap = false;
          }
          else if (dup_y+oh > h) {
            dup_wrap_y = dup_y-h-1;
            if (direction == 3)
              dup_wrap_x = dup_wrap_y;
            dup_show_wrap = true;
          }
        }
        // repaint makes the AWT thread call update, which draws from the positions just set.
        repaint();
      }
    }
    catch (Exception e) { 
    }
    // runner is cleared only if it still refers to this thread, so a thread started by a later
    // start is not forgotten.
    if (runner == Thread.currentThread())
      runner = null;
  }

  public void start() {
    if (System.getProperty("java.version").compareTo("1.1") < 0) {
     message = getParameter("version_message");
     return;
    }
    context = getAppletContext();
    load();
    // A new thread starts only when none is recorded and both images loaded. The thread reads
    // image sizes, so load has to run first.
    if (runner == null && image != null && overlay != null) {
      // Set before the thread starts so its loop condition holds on the first check.
      running = true;
      runner = new Thread(this);
      runner.start();
    }
  }

  public void stop() {
    // Clearing both fields makes the loop end after its current sleep.
    running = false;
    runner = null;
    // start reloads everything through load, so the images can be released while stopped.
    image = overlay = offscreen = null;
    System.gc();
  }
  
  public void update(Graphics g) {
    // Skips the background clear, so each buffered frame replaces the last without flicker.
    paint(g);
  }

}
