/*
 * Keeps the program's folder paths, reads and writes the binary props file, and checks the saved
 * registration string. setDirs must run first, because the other methods use the File fields it
 * sets. Reading is split over three calls that share the static stream dis: exists opens it and
 * checks the version, setProps reads the four folder paths, and getBarLoc reads the bar position
 * and closes the stream. This is the same field order that writeProps writes.
 */
package com.zenrovik.isafe;

import java.awt.Font;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class SysProps
{
	static Font TOOLTIP_FONT = new Font("SansSerif", Font.BOLD, 13);
	static DataInputStream dis;
	static File CURR_DIR, PROPS_DIR, PROPS_FILE, DEFAULT_FILE, APPLET_DIR, TMP_DIR,
					PW_DIR, IMAGES;
	static String EMPTY = "", ffdir;
	static String REG_FILE_NAME = "reg.dat";
	static int build = 943;
	/**
	 * Written first in the props file; exists treats any other value as an old format.
	 */
	final static int VERSION = 7;

	static void loadRegistration()
	{
		if (isRegistered())
			FileManager.registered = true;
		else
			FileManager.registered = false;
	}

	static int expectedKey()
	{
		// The key depends on build, so a new build number changes which registration strings pass.
		return 8317000 + build;
	}

	static boolean isRegistered()
	{
		File f = new File(PROPS_DIR, SysProps.REG_FILE_NAME);
		if (!f.exists())	// hasn't registered
			return false;
		String str = readRegistration(f);
		return checkRegistration(str);
	}

	static boolean checkRegistration(String str)
	{
		if (str == null)
			return false;
		// The separator is the first 'S', or the first 's' if there is no 'S'; the digits before
		// and after it are the two numbers.
		int i = str.indexOf('S');
		if (i < 0)
		{
			i = str.indexOf("s");
			if (i < 0)
				return false;
		}
		if (i == str.length() - 1 || i == 0)	// can't be at the beginning/end
			return false;
		try
		{
			int x = Integer.parseInt(str.substring(i + 1));
			int reg = Integer.parseInt(str.substring(0, i));
			// The string is valid only when the two numbers add up to expectedKey(); any parse
			// failure, such as a letter among the digits, gives false.
			if (expectedKey() - x != reg)
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	static void saveRegistration(String text)
	{
		try
		{
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(
												new File(PROPS_DIR, REG_FILE_NAME)));
			// Stored with writeUTF so that readRegistration can read it back with readUTF; write
			// errors are ignored.
			dos.writeUTF(text);
			dos.close();
		}
		catch (Exception e)
		{
		}
	}

	static String readRegistration(File in)
	{
		try
		{
			DataInputStream in2 = new DataInputStream(new FileInputStream(in));
			String s = in2.readUTF();
			in2.close();
			return s;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static void writeProps()
	{
		DataOutputStream dos = null;
		try
		{
			dos = new DataOutputStream(new FileOutputStream(PROPS_FILE));
			dos.writeInt(VERSION);
			dos.writeUTF(FileFinder.currdir.getAbsolutePath());
			// A null output folder is saved as the current folder, so setProps always has four
			// paths to read.
			if (EditPrefs.ODIR == null)
				dos.writeUTF(FileFinder.currdir.getAbsolutePath());
			else
				dos.writeUTF(EditPrefs.ODIR.getAbsolutePath());
			dos.writeUTF(DestDir.dir.getAbsolutePath());
			dos.writeUTF(EditPrefs.PWORDS.getAbsolutePath());
			// The bar position goes last, where getBarLoc reads it after setProps.
			Point loc = Bar.handle.getLocation();
			dos.writeInt(loc.x);
			dos.writeInt(loc.y);
			dos.close();
		}
		catch (IOException e)
		{
			ESUtils.close(dos);
			new ESZap("Error writing properties file");
		}
	}

	static void setDirs()
	{
		// Every folder hangs off the working directory. mkdir makes one level, so props is created
		// before overlay and temp; pwords is only named here, not created.
		CURR_DIR = new File(System.getProperty("user.dir"));
		PROPS_DIR = new File(CURR_DIR, "props");
		APPLET_DIR = new File(CURR_DIR, "applets");
		if (!PROPS_DIR.exists())
			PROPS_DIR.mkdir();
		PROPS_FILE = new File(PROPS_DIR, "props.isf");
		IMAGES = new File(PROPS_DIR, "overlay");
		if (!IMAGES.exists())
			IMAGES.mkdir();
		TMP_DIR = new File(PROPS_DIR, "temp");
		if (!TMP_DIR.exists())
			TMP_DIR.mkdir();
		if (!APPLET_DIR.exists())
			APPLET_DIR.mkdir();
		PW_DIR = new File(CURR_DIR, "pwords");
	}

	static boolean exists()
	{
		if (PROPS_FILE.exists())
		{
			try
			{
				dis = new DataInputStream(new FileInputStream(PROPS_FILE));
				int version = dis.readInt();
				// A version mismatch closes the stream and calls HelpMenu.deleteFiles before
				// reporting no file, so defaults are used.
				if (version != VERSION)
				{
					dis.close();
					HelpMenu.deleteFiles();
					return false;
				}
			}
			catch (IOException e)
			{
				// An empty or cut file is read as absent, so defaults are used.
				ESUtils.close(dis);
				return false;
			}
			// On success dis is left open at the first path, ready for setProps.
			return true;
		}
		return false;
	}

	static void setProps()
	{
		try
		{
			// The first path also becomes HOME_DIR.
			FileFinder.currdir = new File(dis.readUTF());
			FileFinder.HOME_DIR = FileFinder.currdir;
			EditPrefs.ODIR = new File(dis.readUTF());
			DestDir.dir = new File(dis.readUTF());
			EditPrefs.PWORDS = new File(dis.readUTF());
		}
		catch (IOException e)
		{
			// A file cut short gives the first run's folders, as none can be left unset.
			FileFinder.currdir = FileFinder.HOME_DIR = CURR_DIR;
			DestDir.dir = APPLET_DIR;
			EditPrefs.PWORDS = PW_DIR;
		}
	}

	static Point getBarLoc()
	{
		// If the two ints cannot be read, the bar is placed at (0,0).
		int x = 0, y = 0;
		try
		{
			x = dis.readInt();
			y = dis.readInt();
			dis.close();
		}
		catch (IOException e)
		{
			ESUtils.close(dis);
		}
		return new Point(x, y);
	}
}
