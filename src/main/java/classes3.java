/*
 * Draws a line of text over a still image, optionally scrolling it right to left on its own
 * thread. load reads messages, expiry and author checks, an optional host check and the link
 * settings from the data file. It then reads the font, baseline, text, delay, step, animate flag
 * and colour, followed by the background image. start runs load and starts the thread when animate
 * is set. paint measures the text once and draws two copies one text width apart so the scroll
 * loops, while run lowers textx and calls repaint.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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

public class classes3 extends Applet implements Runnable {

  Image image,offscreen;
  String message, target, url, text;
  volatile boolean running;
  boolean animate;
  AppletContext context;
  String msg_fail, msg_expired;
  int textx,texty;
  volatile Thread runner;
  Color color;
  Dimension dim;
  int width;
  Font f;
  long delay;
  int step;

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
    // Pairs c,d are written as d-1 then c-1, so stored 5,9 give 8,4; a lone final byte is written
    // minus one.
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
    // Reset on each load, so without animation the text is drawn from the left edge.
    textx = 0;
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
        // With the host check on, a local-file code base always fails.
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
      // Font name, style and point size are read in that order; texty is the text's baseline.
      f = new Font(dis.readUTF(),dis.readInt(),dis.readInt());
      texty = dis.readInt();
      text = dis.readUTF();
      // An empty text ends load before the image is read, so paint draws nothing and mouse events
      // stay disabled.
      if (text.equals("")) 
        return;
      delay = dis.readLong();
      step = dis.readInt();
      animate = dis.readBoolean();
      // The int is packed 0xRRGGBB and gives an opaque colour.
      color = new Color(dis.readInt());
      // The remaining bytes are the background image.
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
      if (offscreen == null) {
        dim = getSize();
        offscreen = createImage(dim.width,dim.height);
        // width is measured only when the buffer is made, so later paints and run reuse it.
        width = g.getFontMetrics(f).stringWidth(text);
      }  
      Graphics o = offscreen.getGraphics();
      o.drawImage(image,0,0,this);
      o.setColor(color);
      o.setFont(f);
      // Two copies width apart keep the line continuous: with width 200 and textx 50 they start at
      // -150 and 50; without animation textx stays 0 and only the copy at 0 shows.
      o.drawString(text,textx-width,texty);
      o.drawString(text,textx,texty);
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


  public void run() {
    // The thread takes the width that paint measured.
    textx = width;
    try {
      // A thread that stop or a later start replaced ends after its current sleep.
      while (running && runner == Thread.currentThread()) {
        Thread.sleep(delay);
        textx-=step;
        // With width 200 and step 3, textx runs 200, 197, …, 2, and then -1 resets it to 200.
        if (textx <= 0)
          textx = width;
        repaint();
      }
    }
    catch (InterruptedException e) { 
    }
    // Cleared only if still this thread, so a newer runner survives.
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
    // Without animate no thread starts and the text stays still.
    if (animate && runner == null) {
      running = true;
      runner = new Thread(this);
      runner.start();
    }
  }

  public void stop() {
    running = false;
    runner = null;
    image = offscreen = null;
    // paint rebuilds the buffer and remeasures when offscreen is null, and load rereads the image
    // on the next start.
    dim = null;
    System.gc();
  }

  public void update(Graphics g) {
    // Skipping the clear keeps each buffered frame from flickering.
    paint(g);
  }

}
