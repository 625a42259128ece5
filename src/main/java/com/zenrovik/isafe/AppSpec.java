package com.zenrovik.isafe;

import java.awt.Dimension;
import java.io.File;

/**
 * An image taken for an applet. The jar is name.jar and its data resource paramfile + ".t".
 */
class AppSpec {
  String origname, name, paramfile, mainclass;
  byte[] imgarr;
  Dimension dim;
  File file;

  AppSpec(File image) {
    origname = image.getName();
    int ind = origname.indexOf(".");
    name = (ind < 0) ? origname : origname.substring(0, ind);
    paramfile = name;
  }
}
