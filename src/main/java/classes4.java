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

/*
 * The class containing the code for the banner applet.
 */
public class classes4 extends Applet implements Runnable {
	AppletContext context;
	Image img,overlay,offscreen;
	/**
	 * When msg is set, paint shows it in red instead of the banner, so any failed check hides the
	 * images.
	 */
	String defaultMsg,expiredMsg,msg;
	Color background;
	String statusText;
	String how,url;
	boolean buffered;
	volatile boolean running;
	int x,y;

/*
 * Checks the given time against the current time.  Returns false,
 * with msg set to the expiry message, if a time is given and it has passed.
 */
boolean isValid(long expiry) {
  if (expiry != 0 && expiry < new Date().getTime()) {
	  msg=expiredMsg;
	  return false;
	}
  return true;
}

/*
 * Reads an image from the given stream and creates an image object from it.
 */
Image loadImage(InputStream is) throws Exception {
  // The first read takes at most 512 bytes, and a read under 1024 bytes is written as is and ends
  // the loop. For 2,100 bytes this gives 512 as read, 1,024 swapped and 564 as read.
  byte[] ba=new byte[1024];
  ByteArrayOutputStream vos=new ByteArrayOutputStream(512);

  // Read from the stream and write into the buffer
  int len = readBlock(is,ba,512);
  vos.write(ba,0,len);
  while ((len=readBlock(is,ba,1024)) !=-1) {
    if (len < 1024){
      // End of input
      vos.write(ba,0,len);
      break;
    }
    // Each full block is stored with its two halves swapped
    vos.write(ba,512,512);
    vos.write(ba,0,512);
  }

  // Create an image from the data and wait for it to load;
  Image img = Toolkit.getDefaultToolkit().createImage(vos.toByteArray());
  MediaTracker mt=new MediaTracker(this);
  mt.addImage(img,0);
  mt.waitForAll();

 return img;
}

/*
 * Fills ba with len bytes, or fewer only where the stream ends; -1 at its end.
 */
int readBlock(InputStream is, byte[] ba, int len) throws Exception {
  int n=0, r;
  while (n<len && (r=is.read(ba,n,len-n)) != -1) n+=r;
  return (n==0) ? -1 : n;
}

/*
 * Loads the data for the applet.
 */
void load() {
  // Fields are read in a fixed order that must match the data file's layout exactly.
  String name=getParameter("data")+".t";
  DataInputStream dis=null;
  try {
	  dis=new DataInputStream(
	    getClass().getResourceAsStream(name));

    // Get the background colour
	  int ci=dis.readInt();
	  // A stored 0 gives light grey; otherwise the int is taken as 0xRRGGBB.
	  if (ci==0) background=Color.lightGray;
	  else background=new Color(ci);

    // Messages shown when a check fails.
    expiredMsg=dis.readUTF();
    defaultMsg=dis.readUTF();

    // Not valid if an expiry time has passed.
	  if ( ! isValid(dis.readLong())) return;

	  if ( ! isValid(dis.readLong())) return;

	  String s=dis.readUTF();
	  // A missing author parameter never matches, so the default message shows.
	  if ( ! s.equals(getParameter("author"))) {
	    msg=defaultMsg;
	    return;
	  }

	  // If the host is checked, don't run from a file or an unknown web server
	  if (dis.readBoolean()) {
	    URL url=getCodeBase();
	    if (url.getProtocol().equals("file")) {
	      msg=defaultMsg;
	      return;
	    }
	    
	    // The path is added unless it is just "/", so host h with path /ads/ must match the stored
	    // prefix as "h/ads/".
	    String host=url.getHost();
	    if( ! (url.getFile().equals("/")) ) host+=url.getFile();
	
	    // Check the host starts with the allowed prefix.
	    if (! host.startsWith(dis.readUTF())) {
	      msg=defaultMsg;
	      return;
	    }
	  }
		
    // Don't do anything if this value is set
	  if (dis.readLong() != 0) {
	    msg=defaultMsg;
	    return;
	  }
	  dis.readBoolean();	// Unused flag

	  // Read all the data
	  statusText=dis.readUTF();
  	how=dis.readUTF();
    url=dis.readUTF();
  	buffered=dis.readBoolean();

	  // Load the overlay image, if any
	  if (dis.readBoolean()) {
      x=dis.readInt();
      y=dis.readInt();
  	  String oName=dis.readUTF();
      InputStream oIS=getClass().getResourceAsStream(oName);
      try { overlay=loadImage(oIS); } finally { oIS.close(); }
    }

    // The banner image is the rest of the data file, so it must stay the last field.
    img=loadImage(dis);

   } catch (Exception e) {
     msg=defaultMsg;
     return;
   } finally {
     // Closed on every return, a failed check's too.
     try { dis.close(); } catch (Exception e) {}
   }

	// Reached only when every check passes and all data loads; otherwise the banner has no link.
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);

	// To ensure the image appears.
	repaint();
}

/*
 * Called when the image needs to be repainted.
 */
public void paint(Graphics g) {
	Graphics g2=g;
	if (buffered) {
	  // Create the offscreen image, if not already created.
	  if (offscreen == null)
	    offscreen = createImage(getSize().width,getSize().height);
	  // Drawing offscreen and copying in one step avoids flicker; the image keeps the size from
	  // its first buffered paint.
	  g2 = offscreen.getGraphics();
	}

	// The background
  	g2.setColor(background);
    g2.fillRect(0,0,getSize().width,getSize().height);

	// The message, if any.
	if (msg != null) {
	  g2.setColor(Color.red);
  	  g2.drawString(msg,3,14);
	} else if (img != null) {
	  // The banner image, if any
	  g2.drawImage(img,0,0,this);

	  // The overlay image, if any
	  if (overlay != null) {
  	  g2.drawImage(overlay,x,y,this);
	  }
	}

   if (buffered) {
 	  g.drawImage(offscreen,0,0,this);
 	  g2.dispose();
   }

   // One spinning thread at a time: a paint starts it again only once a click or stop ended it.
   if (!running) {
     running=true;
     Thread thread=new Thread(this);
     thread.setPriority(Thread.MAX_PRIORITY);
     thread.start();
   }
}

/*
 * Handles mouse events for the link.
 */
public void processMouseEvent(MouseEvent meI) {
   // Do nothing if no link.
   if (how.equals("")) return;

   switch (meI.getID()) {
	 // Enter event
	 case MouseEvent.MOUSE_ENTERED: {
       setCursor(new Cursor(Cursor.HAND_CURSOR));
       context.showStatus(url);
       break;
	 }
	 // Leave event
	 case MouseEvent.MOUSE_EXITED: {
       setCursor(Cursor.getDefaultCursor());
       context.showStatus("");
       break;
	 }
	 // Press event
     case MouseEvent.MOUSE_PRESSED: {
         URL u=null;
         try {
           u=new URL(url);
         } catch (MalformedURLException e) {
           break;
         }
         context.showDocument(u,how);
         // Ends the spinning loop in run.
         running=false;
         setCursor(Cursor.getDefaultCursor());
         context.showStatus("");
         break;
     }
  }
}

/*
 * Spins until the link is followed or the applet is stopped.
 */
public void run() {
  while (running) {}
}

/*
 * Called when the applet is started.
 */
public void start() {
  // Check we are in the correct version of Java.
  if (System.getProperty("java.version").compareTo("1.1")<0) {
    // This is a string comparison, so any version sorting before "1.1" loads nothing.
    msg=getParameter("version_message");
    return;
  }

  // Save the app context and start loading the data file.
  context=getAppletContext();
  load();
}

/*
 * Called when the page with this applet is left.
 */
public void stop() {
  running=false;
  // start reloads these, and offscreen is rebuilt on the next buffered paint.
  img=null; overlay=null; offscreen=null;
  System.gc();
}

/*
 * Called when the page needs to be repainted.
 */
public void update(Graphics g) {
  // Skips AWT's default clear, since paint fills the whole area itself.
  paint(g);
}
}
