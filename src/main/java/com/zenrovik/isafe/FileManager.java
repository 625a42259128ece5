/*
 * Allows the image overlay, the text overlay and the password option only one at a time; for
 * example, canUse(TEXT) while the image overlay is selected shows a message and returns false.
 */
package com.zenrovik.isafe;

class FileManager
{
 static final int IMAGE=0,TEXT=1,PASSWORD=2;
 static final int JPEG=0,GIF=1;
 
 static int ANY_NUM = 1657356239;
 static boolean registered; 
 
 static boolean canUse(int option)
 {
  if (option!=IMAGE && EditPrefs.overlay.isSelected())
  {
   new ESZap("To use this option first switch off the image overlay.");
   return false;
  }
  
  if (option!=TEXT && TextOption.usetext.isYes())
  {
   new ESZap("To use this option first switch off the text overlay");
   return false;
  }
  if (option!=PASSWORD && EditPrefs.usepass.isSelected())
  {
   new ESZap("To use this option first switch off the password option");
   return false;
  }
  return true;
 }
 
}
