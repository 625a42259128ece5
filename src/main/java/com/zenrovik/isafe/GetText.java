/*
 * Asks for one line of text in a dialog that uses a single static text field. ask returns what the
 * field holds after the constructor returns. Apply and Enter leave the text as typed, and Cancel
 * clears it to empty, which callers treat as giving up.
 */
package com.zenrovik.isafe;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

class GetText extends ESDialog implements ActionListener,KeyListener
{
 static String APPLY = "Apply";
 static String CANCEL = "Cancel";
 static String EMPTY = "";

 /**
  * The field is shared by every dialog, so each new dialog empties it instead of making a new one.
  */
 static JTextField tf;

 GetText(String mess)
 {
  super(mess);
  jp.setLayout(new FlowLayout());
  
  if (tf==null)
   tf = new JTextField(EMPTY,25);
  else tf.setText(EMPTY);  
  tf.setFont(ESUtils.MSG_FONT);
  jp.add(tf);
  tf.addKeyListener(this);
  tf.addActionListener(this);
  
  AbstractButton but;
  but = new LibButton(APPLY);
  but.addActionListener(this);
  jp.add(but);
  but = new LibButton(CANCEL);
  but.addActionListener(this);
  jp.add(but);
  
  finishOff();
  // The shared field keeps no listener of a closed dialog.
  tf.removeKeyListener(this);
  tf.removeActionListener(this);
  tf.requestFocus();
 } 
 
 public void actionPerformed(ActionEvent ae)
 {
  closeDialog();
  // The reference compare matches only the CANCEL constant. A JTextField's Enter passes its own
  // text as the command, so the typed text is kept.
  if (ae.getActionCommand()==CANCEL)
   tf.setText("");
 }
 
 static String ask(String mess)
 {
  new GetText(mess);
  return tf.getText();
 }

 public void keyTyped(KeyEvent ke)
 {
  char c = ke.getKeyChar();
  // Esc closes the dialog without clearing the field, so ask returns whatever had been typed.
  if (c=='\u001b') // esc
  {
   closeDialog();
   return;
  }
 }
 
 public void keyPressed(KeyEvent ke)
 {}
 
 public void keyReleased(KeyEvent ke)
 {}
 
}
