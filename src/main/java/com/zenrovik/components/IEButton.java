package com.zenrovik.components;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.Timer;

/**
 * A button showing an image. With repeat on it keeps firing while the mouse is held down on it;
 * with litup on its border shows only while the mouse is over it.
 */
public class IEButton extends JButton implements ActionListener {
  static final int FIRST_DELAY = 400, PACE = 80;

  boolean repeat, litup;
  Timer timer = new Timer(PACE, this);

  public IEButton(Image img) {
    super(new ImageIcon(img));
    setFocusPainted(false);
    timer.setInitialDelay(FIRST_DELAY);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        if (repeat && isEnabled())
          timer.restart();
      }

      public void mouseReleased(MouseEvent me) {
        timer.stop();
      }

      public void mouseEntered(MouseEvent me) {
        if (litup && isEnabled())
          setBorderPainted(true);
      }

      public void mouseExited(MouseEvent me) {
        timer.stop();
        if (litup)
          setBorderPainted(false);
      }
    });
  }

  public void setRepeat(boolean repeat) {
    this.repeat = repeat;
  }

  public void setLitup(boolean litup) {
    this.litup = litup;
    setBorderPainted(!litup);
  }

  public void setEnabled(boolean b) {
    if (!b && timer != null)
      timer.stop();
    super.setEnabled(b);
  }

  /**
   * Each tick of the held button fires one more action event.
   */
  public void actionPerformed(ActionEvent ae) {
    if (isEnabled() && getModel().isPressed())
      fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
    else
      timer.stop();
  }
}
