package com.zenrovik.check;

import java.io.DataInputStream;
import java.util.Date;

public class IS0 implements SC {
  // Returns the second value in the data file, or 0 if the first time has passed.
  public long is() {
	try {
	  DataInputStream dis=new DataInputStream(
  		getClass().getResourceAsStream("$$.t"));
  		long expiry=dis.readLong();
   		// A zero time never expires; once it has passed, 0 is returned without reading the second
   		// value.
   		if ((expiry == 0) || (expiry >= new Date().getTime())) {
   		  expiry=dis.readLong();
   		} else expiry=0;
   		dis.close();
   		return expiry;
  	} catch (Exception e) {
  	  return 0;
  	}
  }
 }
