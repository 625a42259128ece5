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
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/*
 * The class containing the code for the shaded banner applet.
 */
public class classes5 extends Applet {
	AppletContext context;
	Image img;
	String defaultMsg,expiredMsg,msg;
	Color background;
	String how,url;
	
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

	  // Read all the data
  	how=dis.readUTF();
    url=dis.readUTF();
  	// Read only to keep the stream in step with the file layout.
  	dis.readBoolean();
  	
  	// Position of the shade image on the banner
  	int x=dis.readInt();
  	int y=dis.readInt();
  	
  	// Must be positive; smaller values brighten the shaded area more.
  	float percent=dis.readFloat();
  	
	  // Load the shade image
  	String oName=dis.readUTF();
    InputStream oIS=getClass().getResourceAsStream(oName);
    // Read before the banner image, which is the rest of the data stream.
    Image shadeImg;
    try { shadeImg=loadImage(oIS); } finally { oIS.close(); }
    if (shadeImg==null) return;
    
    // Load the actual image
    img=loadImage(dis);

    // Here we shade the image
    int swidth=shadeImg.getWidth(null);
    int sheight=shadeImg.getHeight(null);
    // loadImage waited for both images, so these sizes are final.
    int shadeRGBs[]=new int[swidth*sheight];
    PixelGrabber psg=new PixelGrabber(shadeImg,0,0,swidth,sheight,shadeRGBs,0,swidth);
    psg.grabPixels();
    
    int swidth2=img.getWidth(null);
    int sheight2=img.getHeight(null);
    int imgRGBs[]=new int[swidth2*sheight2];
    PixelGrabber psg2=new PixelGrabber(img,0,0,swidth2,sheight2,imgRGBs,0,swidth2);
    psg2.grabPixels();
	
    // The shade must lie inside the banner, with x+swidth at most swidth2 and y+sheight at most
    // sheight2. After each row pos3 plus skip lands on the next row start: banner width 400, shade
    // 100 at x 50, skip 250, and 50+100+250=400.
    int pos1=0; int pos2=y*swidth2;
    int skip=swidth2-swidth-x;
    for (int y1=0; y1<sheight; y1++) {
    	int pos3=pos2+x;
    	for (int x1=0; x1<swidth; x1++) {
    		int shadeRGB=shadeRGBs[pos1];
    		int shadeR=(shadeRGB & 16711680) >> 16;
    		int shadeG=(shadeRGB & 65280) >> 8;
    		int shadeB=(shadeRGB & 255);
    		// Darkness runs from 0 for white to 765 for black; with percent 0.5 black gives factor
    		// 3 and white gives 1.
    		float factor=1+(765-shadeR-shadeG-shadeB)/(percent*765);
    		
    		int imgRGB=imgRGBs[pos3];
    		int imgR=(imgRGB & 16711680) >> 16;
    		int imgG=(imgRGB & 65280) >> 8;
    		int imgB=(imgRGB & 255);
    		int m2=(int)(imgR*factor); int m3=(int)(imgG*factor); int m4=(int)(imgB*factor);

    		// Alpha is kept and each channel is capped at 255, since factor is at least 1 for
    		// positive percent.
    		imgRGBs[pos3]=imgRGB & 0xFF000000 | Math.min(m2,255) << 16 
    		 | Math.min(m3,255) << 8 | Math.min(m4,255);

    		pos1++; pos3++;
    	}
    	pos2=pos3+skip;
    }
    img=createImage(new MemoryImageSource(swidth2,sheight2,imgRGBs,0,swidth2));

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
	// The background
  	g.setColor(background);
    g.fillRect(0,0,getSize().width,getSize().height);

	// The message, if any.
	if (msg != null) {
	  g.setColor(Color.red);
  	  g.drawString(msg,3,14);
	} else if (img != null) {
	  // The banner image, if any
	  g.drawImage(img,0,0,this);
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
         setCursor(Cursor.getDefaultCursor());
         context.showStatus("");
         break;
     }
  }
}

/*
 * Called when the applet is started.
 */
public void start() {
  // Check we are in the correct version of Java.
  if (System.getProperty("java.version").compareTo("1.1")<0) {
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
  img=null;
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
