/*
 * Applet that shows a single button; each click opens a new SnowWalkerFrame with its own model,
 * and closing that frame disposes only the frame.
 */
package snow;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class SnowWalkerApplet extends JApplet implements ActionListener {

  public void init() {
    getContentPane().setBackground(Color.white);
    JButton launchButton = new JButton("Launch Snow Walkers");
    getContentPane().add(launchButton);
    launchButton.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    SnowWalkerFrame swf = new SnowWalkerFrame(getAppletContext());
    swf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }
}
