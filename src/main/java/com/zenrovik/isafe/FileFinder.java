/*
 * Lets the user browse folders and pick GIF or JPEG images, then creates one applet and HTML page
 * per picked image on a worker thread. The "Look in" combo holds the disk roots plus the chain of
 * folders down to the current one, and it is kept in step with the file list by setUpDir,
 * removeLookin and valueChanged. The ignore and ignoreselect flags mute the combo and list
 * listeners while the code changes them itself. The static currdir and HOME_DIR must be set before
 * construction, because the constructor and the home button load them.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FileFinder extends JPanel implements ActionListener,ListSelectionListener,Runnable
{
 static String regMsg = "Until the software is registered, applets will only work for 72 hours after saving";

 static Color ALTCOL = new Color(153,153,255); 

 static JList list; 
 
 Image dirimg,diskimg;
 
 JScrollPane sp;
 JComboBox lookin;
 
 LibButton goup,gohome;
 
 FileFinder()
 {
  // Three panels are built: the look-in bar at the top, the file list with the image preview in
  // the middle, and the selection and create buttons at the bottom.
  super(false);
 
	dirimg = ESUtils.getSystemImage("dir.gif");
	diricon = new ImageIcon(dirimg);
	docicon = new ImageIcon(ESUtils.getSystemImage("doc.gif"));
	diskimg = ESUtils.getSystemImage("disk.gif");
	diskicon = new ImageIcon(diskimg);
  setLayout(new BorderLayout());
  
  // create is built first because setDir, called at the end, enables and disables it.
  create = new LibButton("Create applet","go.gif");
  
  JPanel p = new JPanel(false);
  p.setLayout(new FlowLayout(FlowLayout.LEFT,6,5)); 
  p.add(new JLabel("Look in:"));
  p.add(lookin = new JComboBox());
  lookin.setRenderer(new LCRenderer());
  addRoots();
  p.add(goup = new LibButton(null,"updir.gif"));
  goup.addActionListener(this);  
  goup.setPreferredSize(SQ); 
  goup.setToolTipText("Go up a directory level");    
  p.add(gohome = new LibButton(null,"home.gif"));
  gohome.addActionListener(this);  
  gohome.setPreferredSize(SQ); 
  gohome.setToolTipText("Go to the home directory");   
  add(p,BorderLayout.NORTH);
  
  p = new JPanel(false);
  p.setLayout(new BorderLayout());
  sp = new JScrollPane();
  list = new JList();
  list.setCellRenderer(new FFRenderer(list));
  list.setModel(vals = new DefaultListModel());
  sp.getViewport().setView(list);
  p.add(sp,BorderLayout.CENTER);  
  p.add(il = new ImageLook(100,200),BorderLayout.EAST);
  add(p,BorderLayout.CENTER); 
    
  // These listeners are added only after addRoots has filled the combo, so filling it at start-up
  // runs no navigation.
  lookin.addActionListener(this);    
  list.addListSelectionListener(this);   
  
  
  p = new JPanel(false);
  p.setLayout(new FlowLayout(FlowLayout.LEFT,3,3)); 
  p.add(all = new LibButton("Select all"));
  all.addActionListener(this);
  p.add(invert = new LibButton("Invert"));
  invert.addActionListener(this);
  p.add(new Dummy(10));
  p.add(create);
  create.addActionListener(this);
  Dimension d = new Dimension(130,35);
  create.setPreferredSize(d); 
  add(p,BorderLayout.SOUTH);      
  
  // setDir loads the list and sets goup; setUpDir then builds the folder chain for the same
  // directory.
  setDir(currdir);
  setUpDir();

 }

Dimension SQ = new Dimension(26,26);
Dimension DIM = new Dimension(200,20); 
 
LibButton create,all,invert;
 
static ImageLook il; 
 
/**
 * Returns the previewed image only while something in the list is selected, otherwise null.
 */
static Image getCurrent()
{
 if (list.isSelectionEmpty())
  return null;
  
 return il.img;
} 
 
Thread r;
boolean canrun;
 
/**
 * Runs on the thread started by the create button; r stays non-null until this returns, which
 * blocks a second run.
 */
public void run()
{
 if (!FileManager.registered)
  new ESMsg(regMsg);
  
 if (EditPrefs.relative.isYes())
 {
  if (EditPrefs.reldir.getText().equals(""))
   EditPrefs.origin.relOff();
  else 
  {
   // The relative folder is normalised: backslashes become slashes and one leading and one
   // trailing slash are dropped. For example "\img\sub\" becomes "img/sub", and a lone "/" or "\"
   // turns relative mode off.
   String s = EditPrefs.reldir.getText().replace('\\','/');
   if (s.startsWith("/"))
   {
    if (s.length()==1)
     EditPrefs.origin.relOff();
    else s = s.substring(1);
   }
   if (s.endsWith("/") && s.length()!=1)
    s = s.substring(0,s.length()-1);
   EditPrefs.reldir.setText(s);
  }
 }

 Object ob[] = list.getSelectedValues();
 int len = ob.length;
 // With nothing selected the run ends at once and clears r, so create can start a new run.
 if (len==0)
 {
  r = null;
  return;
 }
 
 File singlehtml=null;
 
 String suff = EditPrefs.getHTMLSuffix();
 
 // ONE_FILE: all applets go into a single HTML file
 if (EditPrefs.html.getOption()==EditPrefs.ONE_FILE)
 {
  if (len>1)
  {
   // An empty answer, which Cancel in GetText produces, abandons the run.
   String fname = GetText.ask("Enter the name of the single HTML file");
   if (fname.equals(""))
   {
    r = null;
    return;
   }
   fname = ESUtils.checkTextExtension(fname,suff.substring(1));
   singlehtml = new File(DestDir.dir,fname);
  }
  else 
  {
   // For a single image the page is named after the image up to its first dot, so "photo.v2.jpg"
   // gives "photo" plus the HTML suffix.
   String fname = ((File)ob[0]).getName();
   int ind = fname.indexOf(".");
   fname = fname.substring(0,ind);
   fname+=suff;
   singlehtml = new File(DestDir.dir,fname);
  }
 }
 
 
 RunProgress dlg = null;
 
 // The selection is cleared before the loop, because ob already holds the chosen files.
 create.setEnabled(false);
 
 il.view(null);
 list.clearSelection();
  
 HTMLCreator.setSkeleton();
  
 // The progress dialog exists only when len>1, and every use of dlg below is behind the same
 // check.
 if (len>1)
  dlg = new RunProgress(len);  
  
 boolean asko = true;  
  
 if (EditPrefs.html.getOption()==EditPrefs.ONE_FILE)
  HTMLCreator.addStart(null);
  
 if (EditPrefs.clipboard.isYes())
 {
  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
  // The clipboard is emptied before the loop, with Bar.handle as its owner.
  clipboard.setContents(new StringSelection(""), Bar.handle);
 } 
  
 // canrun is cleared by the progress dialog's Cancel, which stops the loop before the next image.
 for (int j=0;j<len && canrun;j++)
 {
  File gf=(File)ob[j];
  
  if (len>1)
   dlg.set(j+1,gf.getName());
   
  AppSpec as = ISLib.getNewImage(gf);

  // Images that getNewImage cannot turn into an AppSpec are skipped without any message.
  if (as==null)
   continue;
   
  File htmlfile = new File(DestDir.dir,as.name+suff);


  if (asko && htmlfile.exists())
  {
   if (len>1) 
   {
    // The answer 3 (Cancel) ends the whole run, and 0 (Overwrite all) stops further prompts; any
    // other answer overwrites only this file.
    int i=ESTripleQ.ask("Overwrite the existing '"+as.name+"' file ?","Overwrite all","Overwrite","Cancel");
    
    if (i==3)
    {
     dlg.closeDialog();
     r = null;
     return;
    }
    
    else if (i==0)
     asko = false;
    
   }
   else
   { 
    if (!ESQ.ask("Overwrite the existing file "+as.name+"' ?","Overwrite","Cancel"))
    {
     r = null;
     return;
    }
   }
  }

  as.file = htmlfile;  
  LayoutFile.doSave(as);
  System.gc();                 
 }
 
 // In one-file mode the text gathered in HTMLCreator.sb is closed off and written once, after
 // every applet has been saved.
 if (EditPrefs.html.getOption()==EditPrefs.ONE_FILE)
 {
  HTMLCreator.addEnd();
  boolean ok = ESUtils.saveStringAsFile(HTMLCreator.sb.toString(),singlehtml);
  if (!ok)
   new ESZap("Error writing HTML file");
 }



 r = null;
 if (len>1)
  dlg.closeDialog();
}


boolean ignore;
DefaultListModel vals; 
 
static File currdir;

/**
 * Adds currdir and its ancestors to the combo just after their root. For example, with roots [C:\,
 * D:\] and currdir C:\a\b, C:\a\b goes in at index 1 and then C:\a at index 1, giving [C:\, C:\a,
 * C:\a\b, D:\]. The root itself is never added again.
 */
void setUpDir()
{
 ignore = true;
 int prev = 0;
 int len = lookin.getItemCount();
 
 String adir = currdir.getAbsolutePath();
 
 // The first entry whose path is a prefix of currdir is taken to be its root.
 for (;prev<len;prev++)
  if (adir.startsWith(((File)lookin.getItemAt(prev)).getAbsolutePath()))
    break; 
    
  if (getDepth(currdir)==0 && prev<len)  // disk root directory
  {
   lookin.setSelectedIndex(prev);
   ignore = false;
   return;
  }
  
  if (prev==len)
  {
   new ESZap("A storage device is missing - unable to load the 'Lookin' directories.");
   ignore = false;
   return;
  }
  
  // Insertion starts just after the root entry.
  prev++;

  File f= currdir;
  do
  {
   if (prev==len)
    lookin.addItem(f);
   else 
    lookin.insertItemAt(f, prev);
    
   // Setting len to -1 makes every later pass use insertItemAt at prev, and the loop stops once f
   // is a root.
   f = f.getParentFile();
   // each parent goes in front of the directory added before it
   len = -1;
  }  
  while (f.getParentFile()!=null);
  
  lookin.setSelectedItem(currdir);
  ignore = false;
} 
 
 
 /**
  * Replaces the list with the folders of dir and then its .gif and .jpg files, each group sorted
  * by name. If listFiles returns null, the list is left empty and currdir is not changed.
  */
 void setDir(File dir)
 {

  if (getDepth(dir)==0) 
   goup.setEnabled(false);
  else goup.setEnabled(true);

  create.setEnabled(false);
  
  vals.removeAllElements();
  
  File ff[] = dir.listFiles();
  if (ff==null)
   return;
  // filt is sized to every entry, so the folder pass and the image pass can both reuse it.
  File filt[] = new File[ff.length];
  int len = ff.length;  
  int k=0;

  for (int i=0;i<len;i++)
  {
   File f = ff[i];
   if (f.isDirectory())
   {
    filt[k]=f;
    k++;
   } 
  }
  

  fSort(filt, k);
  for (int j=0;j<k;j++)
   vals.addElement(filt[j]);
  
  k=0;
  
// remap onto array to allow sort action  
  for (int i=0;i<len;i++)
  {
   File f = ff[i];
   if (f.isDirectory())
    continue;
    
   String fname = f.getName();
   // Names shorter than four characters give a negative offset, for which regionMatches returns
   // false, so they are left out.
   int fl = fname.length()-4;   
   if (fname.regionMatches(true,fl,".gif",0,4) ||
       fname.regionMatches(true,fl,".jpg",0,4)
      )
   {
    filt[k]=f;
    k++;
   } 
  }
  
  fSort(filt, k);  
  for (int j=0;j<k;j++)
   vals.addElement(filt[j]);
  
  il.view(null);
  
  // currdir is updated only after a successful listing.
  currdir = dir;
 }
  
 /**
  * Draws the combo entries by hand. Roots show the disk icon and their full path; other folders
  * show the folder icon and their name.
  */
 class LCRenderer extends Component implements ListCellRenderer 
 {
  boolean isdisk; 
  Color back;
  String txt;
  
  public LCRenderer()
  {
  super();
  }
 int indent;
 boolean selected;
 
 public Component getListCellRendererComponent(JList list, Object obj,
                               int ind, boolean sel, boolean foc)
  {   
   File dir=(File)obj; 
   if (getDepth(dir)>0)
   {
    isdisk=false;
    txt=dir.getName();
   }
   else 
   {
    isdisk=true;
    txt=dir.getAbsolutePath();
   }
   
   // The closed combo box paints with ind<0 and no indent. In the drop-down the indent is
   // 1+depth*8, so depth 2 gives 17 px and the text starts at 38.
   if (ind<0)
    indent=0;
   else indent = (1+getDepth(dir)*8);
   
   selected=sel;
   
   return this;
  }
  
 public void update(Graphics g) 
 {
  paint(g);
 }
  
 public void paint(Graphics g) 
 {
  // The background is read from the parent on the first paint and kept from then on.
  if (back==null)
   back = getParent().getBackground();
  
  g.setColor(selected ? ALTCOL : back);
 g.fillRect(0,0,DIM.width+30,DIM.height);

  if (isdisk)
  {
   g.drawImage(diskimg,indent,2,null);
  }
  else 
  {
   g.drawImage(dirimg,indent,2,null);
  }

  g.setFont(ESUtils.MSG_FONT);
  g.setColor(Color.black);
  g.drawString(txt,indent+21,15);
 } 

 public Dimension getPreferredSize()
 {
  return DIM;
 }
 }
 
 
  /**
   * Counts the parents above f, so a root gives 0 and C:\a\b gives 2.
   */
  int getDepth(File f)
  {
   int ct=0;
   while ((f=f.getParentFile())!=null)
    ct++;
   return ct;
  }
 
 static File disks[];
 
 void addRoots()
 {
  // disks keeps the roots for isDisk, and ignore is set while they are added to the combo.
  disks = File.listRoots(); 
  int len = disks.length;
  ignore = true;
  for (int i=0;i<len;i++)
   lookin.addItem(disks[i]);
  ignore = false;
 }
 
  
 static ImageIcon diricon,docicon,diskicon;
 
 
 boolean isDisk(File f)
 {
  int len=disks.length,i=0;
  for (;i<len;i++)
   if (f.equals(disks[i]))
   {
    return true;
   } 
  return false;
 }
 
 
 /**
  * Prunes the combo when f becomes current. For a root, every non-root entry goes; for any other
  * folder, the entries whose path extends f's path go. Matching entries are gathered first and
  * removed afterwards, so removals do not shift the indexes still to be read.
  */
 void removeLookin(File f)
 {
  boolean isdisk;

  if (isDisk(f))
   isdisk=true;
  else isdisk = false;
  
  Vector v = new Vector();
  int len = lookin.getItemCount();
  File s;
  String sval,fval = f.getAbsolutePath();

  for (int i=0;i<len;i++)
  {
   s = (File)lookin.getItemAt(i);
   sval = s.getAbsolutePath();
   if (!isdisk)
   {
    if (sval.startsWith(fval) && !sval.equals(fval))
     v.addElement(s);
   }
   else if (!isDisk(s)) 
   {
    v.addElement(s);
   }
  }
  int z,y=v.size();
  ignore = true;
  for (z=0;z<y;z++)
   lookin.removeItem(v.elementAt(z));
  ignore = false;
 }


public void actionPerformed(ActionEvent ae) 
{
 Object o = ae.getSource();
 if (o instanceof JComboBox)
 {
  // Selections made by the code itself are skipped here.
  if (ignore)
   return;
  File f = (File)lookin.getSelectedItem();
  
  // When a device cannot be listed, the previous folder is selected again with ignore set, so this
  // handler does not run a second time.
  if (f.listFiles()==null)
  {
    new ESZap("The device '"+f.getAbsolutePath()+
                   "' is not accessible.");
    ignore=true;
     lookin.setSelectedItem(currdir);
     ignore = false;
   return;
  } 
  removeLookin(f);  
  
  setDir(f);
 }
  else if (o instanceof LibButton)
  {
   if (o==goup)
   {
    if (getDepth(currdir)==0)
    {
     return;
    }

    File f = currdir.getParentFile();

    // Loading the parent and then pruning drops the folders below it from the chain.
    setDir(f);
    removeLookin(f);

    return;
   }
   else if (o==gohome)
   {
    setDir(HOME_DIR);
    
    // Every non-root entry is dropped, and setUpDir then rebuilds the chain for HOME_DIR, which
    // setDir has made current.
    Vector v = new Vector();
    int len = lookin.getItemCount();
    File s;
    for (int i=0;i<len;i++)
    {
     s = (File)lookin.getItemAt(i);
     if (getDepth(s)>0)
      v.addElement(s);
    }
    int z,y=v.size();
    ignore = true;
    for (z=0;z<y;z++)
     lookin.removeItem(v.elementAt(z));
    ignore = false;

    setUpDir();
    return;
   }
   else if (o==create)
   {
    if (r==null)
    {
     canrun=true;
     r = new Thread(this);
     r.start();
    }
   }
   else if (o==all || o==invert)
   {
    // Directories are never selected. "Select all" takes every file, and "Invert" takes the files
    // that are not selected now. ignoreselect keeps valueChanged from opening a folder or showing
    // a preview during the change.
    int tot=vals.getSize();
    Vector v = new Vector(50);
    for (int i=0;i<tot;i++)
    {
     if (((File)vals.getElementAt(i)).isDirectory())
      continue;
     
     if (o==all)
      v.addElement(new Integer(i));
     else if (!list.isSelectedIndex(i))
      v.addElement(new Integer(i));
    }
    
    int len = v.size();
    int[] inds = new int[len];
    for (int i=0;i<len;i++)
     inds[i]=((Integer)v.elementAt(i)).intValue();
    ignoreselect=true;
    list.setSelectedIndices(inds);
    ignoreselect=false;
    il.view(null);
    if (inds.length>0)
     create.setEnabled(true);
    else create.setEnabled(false);
    return;
   }
  }
 }
 
 boolean ignoreselect;
 
 public void valueChanged(ListSelectionEvent lse) 
 {
  if (ignoreselect)
   return;

  // An empty selection, as after clearSelection, changes nothing.
  if (list.getSelectedIndex()<0)
  {
   return;
  }
  
  int[] inds = list.getSelectedIndices();
  // getSelectedIndices is in ascending order, so this is the highest selected index.
  int i = inds[inds.length-1];
  File f = (File)vals.getElementAt(i); // latest 
  
  if (f.isDirectory())
  { 
   setDir(f);
   
   // place the directory in lookin after the entries that contain it
   int len = lookin.getItemCount();
   String fval = f.getAbsolutePath();
   int pos=0;
   // pos becomes the first entry that is a prefix of f, which is its root.
   for (;pos<len;pos++)
    if (fval.startsWith(((File)lookin.getItemAt(pos)).getAbsolutePath()))
     break;
   // When that root is the last entry, f is appended and selected with ignore clear, so
   // actionPerformed loads f again and prunes the entries below it.
   if (pos==len-1)
   {
    lookin.addItem(f);
    lookin.setSelectedIndex(len);
    return;
   }
   // The new entry goes after every entry that contains f. For example, in [C:\, C:\a, D:\],
   // C:\a\b goes in at index 2.
   int end=pos;
   for (;end<len;end++)
    if (!fval.startsWith(((File)lookin.getItemAt(end)).getAbsolutePath()))
     break;
   lookin.insertItemAt(f,end);
   ignore = true;
   lookin.setSelectedItem(f);
   ignore = false;
   return;
  }
  
  create.setEnabled(true);
  il.view(f);
 }
 
 /**
  * Shows "n of len" progress for a multi-image run. For example, set(3,"x.gif") with len 5 shows
  * "3 of 5".
  */
 class RunProgress extends ESDialog implements ActionListener
 {
  ESLabel txt;
  int len;
  JProgressBar pb;


  RunProgress(int len)
  {
   super("Applet creation progress",false);
   this.len=len;
   jp.setLayout(new BorderLayout());
   
   JPanel p = new JPanel();
   p.add(txt=new ESLabel("Creating applets..."));
   jp.add(p,BorderLayout.NORTH);
   
   p = new JPanel();
   p.setLayout(new FlowLayout(FlowLayout.CENTER,10,5));
   p.add(pb = new JProgressBar(0,len));
   pb.setPreferredSize(new Dimension(300,25));
   pb.setStringPainted(true);
   
   jp.add(p,BorderLayout.CENTER);
   
   p = new JPanel();
   AbstractButton ex; p.add(ex=new LibButton("Cancel"));
   ex.addActionListener(this);
   jp.add(p,BorderLayout.SOUTH);


   finishOff();
  }
  
  void set(int curr, String txt)
  {   
   this.txt.setText("Creating applet for image '"+txt+"'");
   pb.setValue(curr);
   pb.setString(curr+" of "+len);
  }
  
  public void actionPerformed(ActionEvent ae)
  {
   // Clearing the outer canrun stops the creation loop before its next image.
   canrun=false;
   closeDialog();
  }
 }
 
 /**
  * Bubble sorts the first len entries by name, ignoring case. Each pass leaves the largest name at
  * the end, so the range shrinks by one, and a pass with no swaps ends the sort. len 0 or 1 does
  * no compares.
  */
 static void fSort(File[] fs, int len)
 {
  int i,j;
  File temp;
  len--;
  int swaps=0;
  for (j=0;;j++)
   {
    for (i=0; i<len; i++)
    { 
     if (fs[i].getName().compareToIgnoreCase(fs[i+1].getName())>0)
     {
      temp=fs[i+1];
      fs[i+1]=fs[i];
      fs[i]=temp;
      swaps++;
     }
    }
    if (swaps==0)
     break;
    swaps=0;
    len--;
   }
 }
 
 /**
  * Shows only the file name, with the folder icon for directories and the document icon for
  * everything else.
  */
 static class FFRenderer extends DefaultListCellRenderer
 {
 FFRenderer(JList list)
 {
 }

 public Component getListCellRendererComponent(JList list, 
                                               Object value,
                                               int index,
                                               boolean isSelected,
                                               boolean cellHasFocus)
   {
    File file = (File)value;
    Component co = 
    super.getListCellRendererComponent(list, 
                                      file.getName() ,
                                      index, 
                                      isSelected, 
                                      cellHasFocus);
    if (file.isDirectory())
     setIcon(diricon);
    else setIcon(docicon);
    return co;
   } 
 }
 
 static File HOME_DIR;

}
