package snow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers that act as a user on the event thread, and answer the modal boxes the game opens.
 */
final class Gui {
  private Gui() {}

  /**
   * Blocks until r has run on the event thread. Must not be called from the event thread itself,
   * where invokeAndWait throws.
   */
  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Starts r on the event thread, where it may block in a modal dialog, and waits for window. */
  static void showing(Window window, Runnable r) throws Exception {
    // invokeLater, not invokeAndWait: r may sit in the dialog's modal loop until the test closes
    // it, so waiting for r would hang.
    SwingUtilities.invokeLater(r);
    // 200 tries of 50 ms give the window about 10 seconds to appear.
    for (int tries = 0; tries < 200 && !window.isShowing(); tries++)
      Thread.sleep(50);
    if (!window.isShowing())
      throw new AssertionError("window did not open");
  }

  /** Runs r on the event thread, closes the error box that it opens and returns its message. */
  static String errorOf(Runnable r) throws Exception {
    // As in showing, r is not waited for, since it stays inside the modal error box until the box
    // is answered.
    SwingUtilities.invokeLater(r);
    for (int tries = 0; tries < 200; tries++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle())) {
          // Relies on the box being built by JOptionPane, whose dialog holds the option pane as
          // the first child of its content pane.
          JOptionPane box = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
          // Setting the value closes the box and lets r's modal call return.
          onEdt(() -> box.setValue(JOptionPane.OK_OPTION));
          onEdt(() -> {}); // lets r finish
          return box.getMessage().toString();
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no error box");
  }

  /** Runs start and returns the game window that it opened. */
  static SnowWalkerFrame newFrame(Runnable start) throws Exception {
    // Frames open before start are excluded, so a second launch returns its own new window.
    List<Frame> before = Arrays.asList(Frame.getFrames());
    // start has finished before the scan, so the window must be showing by then; nothing is
    // polled.
    onEdt(start);
    for (Frame f : Frame.getFrames())
      if (f instanceof SnowWalkerFrame && f.isShowing() && !before.contains(f))
        return (SnowWalkerFrame) f;
    throw new AssertionError("no game window opened");
  }

  static void closeAll() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  /** The first button or menu item under root that shows text. */
  static AbstractButton button(Container root, String text) {
    // A JMenu keeps its items in its popup menu rather than as children.
    for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
      if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
        return (AbstractButton) c;
      if (c instanceof Container) {
        AbstractButton b = button((Container) c, text);
        if (b != null)
          return b;
      }
    }
    // Depth first in component order; null when nothing matches.
    return null;
  }

  static List<String> items(JMenu menu) {
    List<String> texts = new ArrayList<String>();
    for (int i = 0; i < menu.getItemCount(); i++)
      texts.add(menu.getItem(i).getText());
    return texts;
  }

  static void key(JComponent c, int keyCode) {
    // Sent straight to c, so focus is not needed; only the press is sent.
    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode,
        KeyEvent.CHAR_UNDEFINED));
  }

  static void click(JComponent c, int x, int y) {
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y,
        1, false, MouseEvent.BUTTON1));
  }

  /** Paints c, at its preferred size, as the screen would show it. */
  static BufferedImage paint(JComponent c) throws Exception {
    // Sized from the preferred size, so anything drawn beyond it is cut off.
    BufferedImage image = new BufferedImage(c.getPreferredSize().width,
        c.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
    onEdt(() -> c.paint(image.getGraphics()));
    return image;
  }

  static boolean is(BufferedImage image, int x, int y, Color color) {
    // getRGB on a TYPE_INT_RGB image reports full alpha, so only opaque colors match.
    return image.getRGB(x, y) == color.getRGB();
  }

  /** Whether any pixel in rows y0 to y1 has color. */
  static boolean anyInRows(BufferedImage image, int y0, int y1, Color color) {
    // Both y0 and y1 are included.
    for (int y = y0; y <= y1; y++)
      for (int x = 0; x < image.getWidth(); x++)
        if (is(image, x, y, color))
          return true;
    return false;
  }
}
