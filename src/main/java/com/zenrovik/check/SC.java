package com.zenrovik.check;

/**
 * A password check: each IS class answers the value that the password applet compares.
 */
public interface SC {
  long is();
}
