package com.zenrovik.isafe;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A choice between no date and a day the user sets. The title is also the Prefs key that holds
 * the value; getDate is 0 for no date, else the end of the chosen day in milliseconds.
 */
class DatePanel extends YesNo implements YesNoListener {
  JSpinner day = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH));

  DatePanel(String title) {
    super(title, "No date", "Until the end of");
    listener = this;
    day.setEditor(new JSpinner.DateEditor(day, "dd MMM yyyy"));
    day.setFont(ESUtils.MSG_FONT);
    add(day);
    long l = Long.parseLong(Prefs.get(title));
    if (l != 0)
      day.setValue(new Date(l));
    setYes(l != 0);
    day.setEnabled(l != 0);
  }

  long getDate() {
    if (!isYes())
      return 0;
    Calendar c = Calendar.getInstance();
    c.setTime((Date) day.getValue());
    c.set(Calendar.HOUR_OF_DAY, 23);
    c.set(Calendar.MINUTE, 59);
    c.set(Calendar.SECOND, 59);
    c.set(Calendar.MILLISECOND, 999);
    return c.getTime().getTime();
  }

  public void changedYesNo(YesNo yn) {
    day.setEnabled(isYes());
  }

  void allOn() {
    on();
    day.setEnabled(isYes());
  }

  void allOff() {
    off();
    day.setEnabled(false);
  }
}
