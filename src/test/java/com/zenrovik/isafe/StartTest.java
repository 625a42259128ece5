/*
 * Checks that a first start in an empty folder shows the unregistered main window and creates the
 * props, temp, overlay and applets folders and the prefs file.
 */
package com.zenrovik.isafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartTest {
  @Test
  public void firstStartShowsTheMainWindowAndMakesItsFolders() throws Exception {
    File dir = UI.start();
    assertTrue(Bar.handle.isShowing());
    assertEquals("ImageSafe - unregistered", Bar.handle.getTitle());
    String[] made = {"props", "props/temp", "props/overlay", "applets", "props/prefs.isf"};
    for (int i = 0; i < made.length; i++)
      assertTrue(made[i], new File(dir, made[i]).exists());
  }
}
