/*
 * Keeps preferences as strings in a static Properties table, loaded from prefs.isf in
 * SysProps.PROPS_DIR on the first get call. If the file is absent, get fills in defaults and
 * writes them out at once. Typed getters parse what get returns, and setters put string forms into
 * the table, which reaches disk only when writePrefs runs. Setters expect the table to have been
 * created by an earlier get. Booleans are stored as "T" or "F".
 */
package com.zenrovik.isafe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

class Prefs {

    static final String CROSS = "C";

    /**
     * getBoolean compares against this exact text, so any other stored value reads as false.
     */
    static String TRUE_TXT = "T";

    static String FALSE_TXT = "F";

    static String ZERO = "0";

    /**
     * Null until the first get; after that the one table that every static method here reads and
     * writes.
     */
    static Properties mainlist;
    static File PREFS = new File(SysProps.PROPS_DIR, "prefs.isf");

    /**
     * Returns the stored string; for a missing key it shows a fatal message and returns null.
     */
    static String get(String str) {
        if (mainlist == null) {
            mainlist = new Properties();
            if (!PREFS.exists()) {
                // no preferences file yet: fill in defaults and write them out
                mainlist.put("skeleton", FALSE_TXT);
                mainlist.put("suffix", FALSE_TXT);
                mainlist.put("skelpath", "");

                mainlist.put("fname", ZERO);
                mainlist.put("fstyle", ZERO);
                mainlist.put("fsize", "10");

                mainlist.put("spaces", "2");

                // text animation parameters.
                mainlist.put("txtdelay", "150");
                mainlist.put("txtstep", "3");
                mainlist.put("animate", TRUE_TXT);
                mainlist.put("textcol", ZERO);
                mainlist.put("tpos", "1");
                mainlist.put("toffset", ZERO);

                mainlist.put("usetext", FALSE_TXT);

                mainlist.put("text", "");
                mainlist.put("relative", FALSE_TXT);
                mainlist.put("reldir", "");
                mainlist.put("html", "1");

                mainlist.put("clipboard", FALSE_TXT);

                mainlist.put("author", "Unspecified");
                mainlist.put("center", TRUE_TXT);
                mainlist.put("check_serverid", FALSE_TXT);
                mainlist.put("server_id", "");

                mainlist.put("distort", FALSE_TXT);

                mainlist.put("View-by", ZERO);
                mainlist.put("Valid-until", ZERO);

                mainlist.put("overlay", FALSE_TXT);
                mainlist.put("overlay_name", "");
                mainlist.put("access_denied", "Access denied");
                mainlist.put("expired", "Expired");
                mainlist.put("page", ZERO);
                mainlist.put("version", "Java 1.1 needed");

                mainlist.put("use_password", FALSE_TXT);
                mainlist.put("password", "");

                // Stored as the CENTER code, so a fresh install starts with a centred overlay.
                mainlist.put("opos", String.valueOf(PositionBox.CENTER));
                mainlist.put("xpos", ZERO);
                mainlist.put("ypos", ZERO);
                mainlist.put("movement", ZERO);
                mainlist.put("delay", "35");
                mainlist.put("step", "1");
                mainlist.put("duplicate", FALSE_TXT);

                // If the write fails, this call returns null, but mainlist is already filled, so
                // later calls use the in-memory defaults.
                if (!writePrefs()) {
                    return (null);
                }
            } else {
                // If loading fails, mainlist stays an empty non-null table, so later calls report
                // missing properties instead of retrying the load.
                FileInputStream in = null;
                try {
                    in = new FileInputStream(PREFS);
                    mainlist.load(in);
                    in.close();
                } catch (Exception e) {
                    // Closes the stream if it was opened before the failure.
                    ESUtils.close(in);
                    new ESZap("System preferences file not found");
                    return (null);
                }
            }
        }
        Object value = mainlist.get(str);
        if (value == null) {
            new ESZap("Fatal error: Can't find property " + str + " - " + "delete file 'props/prefs.isf' & restart");
            return null;
        }
        return ((String) value);
    }

    static boolean writePrefs() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(Prefs.PREFS);
            // Overwrites the whole file with every entry under the given header comment.
            mainlist.store(out, "ImageSafe preferences");
            out.close();
            return true;
        } catch (Exception e) {
            ESUtils.close(out);
            new ESZap("Error writing preferences file");
            return false;
        }
    }

    static void set(String key, String value) {
        mainlist.put(key, value);
    }

    static void setBoolean(String key, boolean value) {
        if (value) {
            mainlist.put(key, TRUE_TXT);
        } else {
            mainlist.put(key, FALSE_TXT);
        }
    }

    static boolean getBoolean(String key) {
        if (get(key).equals(TRUE_TXT)) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * Float.parseFloat and Integer.parseInt below throw NumberFormatException for stored text that
     * is not a number.
     */
    static float getFloat(String str) {
        return (Float.parseFloat(Prefs.get(str)));
    }

    static void setFloat(String key, float fl) {
        mainlist.put(key, String.valueOf(fl));
    }

    static void setInt(String key, int vl) {
        mainlist.put(key, String.valueOf(vl));
    }

    static int getInt(String str) {
        return (Integer.parseInt(Prefs.get(str)));
    }

}
