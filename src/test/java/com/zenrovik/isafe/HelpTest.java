/*
 * Drives the Help menu of the program, which UI.start launches once for the class in a new
 * temporary folder, and checks what each item shows or changes. The tests share that one running
 * program and its static state, so a dialog left open or a setting left changed carries into the
 * next test. Menu items are chosen on the event thread with invokeLater, and helper threads from
 * UI press the buttons of the modal dialogs they open.
 */
package com.zenrovik.isafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Help menu's items, chosen in the running program, and the registration check they rest on.
 */
public class HelpTest {
  static File dir;

  @BeforeClass
  public static void start() throws Exception {
    dir = UI.start();
  }

  /**
   * Looks only at the menu's direct components and matches the label exactly, giving null when
   * none matches.
   */
  static JMenuItem item(String label) {
    Component[] cs = HelpMenu.handle.getMenuComponents();
    for (int i = 0; i < cs.length; i++)
      if (cs[i] instanceof JMenuItem && label.equals(((JMenuItem) cs[i]).getText()))
        return (JMenuItem) cs[i];
    return null;
  }

  /** Chooses the item on the event thread, as a user would, without waiting for it. */
  static void choose(final String label) {
    // invokeLater, not invokeAndWait, because an item that opens a modal dialog keeps the event
    // thread's call from returning until the dialog closes, and nothing would then close it.
    SwingUtilities.invokeLater(() -> item(label).doClick());
  }

  @Test
  public void manualAndAboutShowTheirBundledPages() throws Exception {
    // Each row holds the menu label, the dialog title it must show and a text its page must
    // contain.
    String[][] cases = {{"Display user manual", "User manual", "Image browser"},
                        {"About", "About ImageSafe", "Version 7, build 943"}};
    for (String[] c : cases) {
      choose(c[0]);
      JEditorPane ep = UI.await(JEditorPane.class);
      JDialog d = (JDialog) SwingUtilities.getWindowAncestor(ep);
      assertEquals(c[1], d.getTitle());
      String text = "";
      // The text is read again up to 200 times, 50 ms apart (about 10 s), so content filled in
      // after the dialog appears is still seen; the sleep runs only after a check has failed.
      for (int i = 0; i < 200 && !text.contains(c[2]); i++, Thread.sleep(50)) {
        Document doc = ep.getDocument();
        text = doc.getText(0, doc.getLength());
      }
      assertTrue(text, text.contains(c[2]));
      // join returns once the click is queued, and idle waits for it to run, so isShowing reflects
      // the closed dialog.
      UI.press("OK").join();
      UI.idle();
      assertFalse(d.isShowing());
    }
  }

  @Test
  public void reloadAllDefaultsDeletesTheSavedSettingsAndEnds() throws Exception {
    File image = new File(SysProps.IMAGES, "logo.gif");
    // createNewFile must return true, so the file cannot be one left behind earlier; the reset is
    // then shown to delete it.
    assertTrue(image.createNewFile());
    SwingUtilities.invokeAndWait(() -> {
      EditPrefs.author.setText("Kim");
      DestDir.dir = SysProps.CURR_DIR;
      EditPrefs.writeValues();
      Prefs.writePrefs();
      SysProps.writeProps();
    });
    assertTrue(SysProps.PROPS_FILE.exists());
    // UI.exits turns System.exit into a SecurityException, so the program's end is recorded
    // without ending the test JVM.
    assertTrue(UI.exits(() -> item("Reload all defaults").doClick()));
    assertFalse(SysProps.PROPS_FILE.exists());
    assertFalse(Prefs.PREFS.exists());
    assertFalse(image.exists());
    UI.restart();
    // After the restart the defaults are back, so nothing saved earlier was read.
    assertEquals("Unspecified", EditPrefs.author.getText());
    assertEquals(SysProps.APPLET_DIR, DestDir.dir);
  }

  @Test
  public void aRefusedCodeShowsItsMessageAndTheProgramStaysUnregistered() throws Exception {
    choose("Enter registration code");
    UI.await(GetText.class);
    SwingUtilities.invokeAndWait(() -> GetText.tf.setText("12S34"));
    // Not joined: the await below already waits for the message dialog to appear.
    UI.press("Apply");
    assertEquals("The registration code is not valid", UI.await(ESLabel.class).getText());
    UI.press("OK").join();
    UI.idle();
    assertEquals("ImageSafe - unregistered", Bar.handle.getTitle());
    assertNotNull(item("Enter registration code"));
    assertFalse(new File(SysProps.PROPS_DIR, SysProps.REG_FILE_NAME).exists());
    // The deadline must lie in (72 h − 60 s, 72 h] from now: 72 × 3,600,000 = 259,200,000 ms, so
    // it was set less than a minute ago.
    long left = ISLib.getDayCheck() - System.currentTimeMillis();
    assertTrue(left > 72 * 3600000L - 60000 && left <= 72 * 3600000L);
    // An empty answer does nothing: no message.
    choose("Enter registration code");
    UI.await(GetText.class);
    UI.press("Apply").join();
    UI.idle();
    // find gives null when no showing dialog has an enabled OK button.
    assertNull(UI.find("OK"));
    assertNotNull(item("Enter registration code"));
  }

  @Test
  public void checkRegistrationRefusesMalformedAndWrongCodes() {
    String[] refused = {null, "12345", "S123", "123S", "s123", "12Sab", "abS12", "12S34", "12s34"};
    for (String s : refused)
      assertFalse(s, SysProps.checkRegistration(s));
    // A saved code is checked again when it is loaded.
    SysProps.saveRegistration("12S34");
    SysProps.loadRegistration();
    // loadRegistration checks the saved code again, so a refused code leaves the program
    // unregistered; the delete also proves that the save wrote the file.
    assertFalse(FileManager.registered);
    assertTrue(new File(SysProps.PROPS_DIR, SysProps.REG_FILE_NAME).delete());
  }
}
