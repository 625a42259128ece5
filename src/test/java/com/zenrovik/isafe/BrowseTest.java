/*
 * Tests the image browser by building a small tree under the program's home folder and driving
 * FileFinder through the UI helper. start creates pics with the subfolders art and Zoo, three
 * images with mixed-case names and a text file, so the expected listing shows which entries are
 * kept and in what order. Both tests share ff and FileFinder's static state, so each starts by
 * moving to a known folder before it asserts anything.
 */
package com.zenrovik.isafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image browser: browsing for images, and Select all / Invert.
 */
public class BrowseTest {
  /**
   * home comes from UI.start; pics and art form the tree the tests browse.
   */
  static File home, pics, art;
  static FileFinder ff;

  @BeforeClass
  public static void start() throws Exception {
    home = UI.start();
    pics = new File(home, "pics");
    art = new File(pics, "art");
    // Asserting on each creation makes start fail at once if the tree cannot be built.
    assertTrue(art.mkdirs());
    assertTrue(new File(pics, "Zoo").mkdir());
    UI.makeImage(pics, "cat.gif", 8, 8);
    UI.makeImage(pics, "Apple.jpg", 8, 8);
    UI.makeImage(pics, "b.GIF", 8, 8);
    // A non-image file that the listing is expected to leave out.
    assertTrue(new File(pics, "notes.txt").createNewFile());
    ff = UI.finder();
  }

  /**
   * Names of the current listing in order, read from ff.vals; the cast assumes every entry is a
   * File.
   */
  static String listed() {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < ff.vals.size(); i++)
      names.add(((File) ff.vals.get(i)).getName());
    return names.toString();
  }

  /**
   * The look-in combo box's items in order.
   */
  static List<Object> lookin() {
    List<Object> items = new ArrayList<Object>();
    for (int i = 0; i < ff.lookin.getItemCount(); i++)
      items.add(ff.lookin.getItemAt(i));
    return items;
  }

  static void click(File f) throws Exception {
    // Selects f in the list on the event dispatch thread; the tests expect selecting a folder to
    // open it and selecting an image to load it.
    UI.onEdt(() -> FileFinder.list.setSelectedValue(f, false));
  }

  @Test
  public void browsingOpensFoldersAndShowsImages() throws Exception {
    UI.clickOn(ff.gohome);
    click(pics);
    assertEquals(pics, FileFinder.currdir);
    // Expected order: folders first, then images, each sorted ignoring case (art before Zoo,
    // Apple.jpg before b.GIF before cat.gif); notes.txt is left out.
    assertEquals("[art, Zoo, Apple.jpg, b.GIF, cat.gif]", listed());
    assertEquals(pics, ff.lookin.getSelectedItem());

    click(art);
    assertEquals(art, FileFinder.currdir);
    assertEquals(art, ff.lookin.getSelectedItem());
    // The combo keeps the ancestors of the current folder, so pics is still offered after entering
    // art.
    assertTrue(lookin().contains(pics));

    UI.clickOn(ff.goup);
    assertEquals(pics, FileFinder.currdir);
    // Going up removes the child folder from the combo.
    assertFalse(lookin().contains(art));

    UI.onEdt(() -> ff.lookin.setSelectedItem(home));
    assertEquals(home, FileFinder.currdir);
    assertFalse(lookin().contains(pics));

    // Item 0 is taken to be a file-system root; once it is selected, the combo is expected to list
    // exactly File.listRoots().
    File root = (File) ff.lookin.getItemAt(0);
    UI.onEdt(() -> ff.lookin.setSelectedItem(root));
    assertEquals(root, FileFinder.currdir);
    assertEquals(Arrays.asList(File.listRoots()), lookin());
    UI.clickOn(ff.gohome);
    assertEquals(home, FileFinder.currdir);
    assertEquals(home, ff.lookin.getSelectedItem());
    // After going home, the combo lists home's parent among its ancestors.
    assertTrue(lookin().contains(home.getParentFile()));

    click(pics);
    // With only a folder selected, Create is disabled and no image is loaded; selecting Apple.jpg
    // enables Create and loads the 8-pixel-wide image.
    assertFalse(ff.create.isEnabled());
    assertNull(FileFinder.il.img);
    click(new File(pics, "Apple.jpg"));
    assertTrue(ff.create.isEnabled());
    assertNotNull(FileFinder.il.img);
    assertEquals(8, FileFinder.il.img.getWidth(null));
  }

  @Test
  public void selectAllTakesEveryImageAndInvertTheOthers() throws Exception {
    // b.GIF is index 3 in pics' listing; inverting selects the other images at 2 and 4 and leaves
    // the folders at 0 and 1 unselected.
    UI.browse(pics, "b.GIF");
    UI.clickOn(ff.invert);
    assertArrayEquals(new int[] {2, 4}, FileFinder.list.getSelectedIndices());
    assertTrue(ff.create.isEnabled());
    // Select all takes only the images, indices 2 to 4.
    UI.clickOn(ff.all);
    assertArrayEquals(new int[] {2, 3, 4}, FileFinder.list.getSelectedIndices());
    assertTrue(ff.create.isEnabled());
    UI.clickOn(ff.invert);
    // Inverting a full selection empties it, which disables Create.
    assertTrue(FileFinder.list.isSelectionEmpty());
    assertFalse(ff.create.isEnabled());

    // art holds no files, so Select all selects nothing and Create stays off.
    UI.browse(art);
    UI.clickOn(ff.all);
    assertTrue(FileFinder.list.isSelectionEmpty());
    assertFalse(ff.create.isEnabled());
  }
}
