/*
 * Runs SnowWalkerApplet in a host built from two dynamic proxies: the stub answers
 * getAppletContext with the context proxy and null to everything else, and the context records
 * each URL passed to showDocument and answers null to every call. The test launches two game
 * windows from the applet, asks the first to show the puzzle description through the host, then
 * closes the first alone.
 */
package snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

/**
 * The test plays the applet host, with its own stub and context.
 */
public class SnowWalkerAppletTest {
  /**
   * URLs the fake context was asked to show, in call order.
   */
  List<URL> shown = new ArrayList<URL>();

  @After
  public void close() throws Exception {
    Gui.closeAll();
  }

  /**
   * The java.applet types are deprecated for removal, so their use warns.
   */
  @SuppressWarnings("removal")
  @Test
  public void playAsAnAppletInItsHost() throws Exception {
    AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
          if (method.getName().equals("showDocument"))
            shown.add((URL) args[0]);
          return null;
        });
    AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { AppletStub.class },
        (proxy, method, args) -> method.getName().equals("getAppletContext") ? context : null);
    SnowWalkerApplet applet = new SnowWalkerApplet();
    // The stub is set before init, the order a host uses.
    Gui.onEdt(() -> {
      applet.setStub(stub);
      applet.init();
    });

    SnowWalkerFrame first = Gui.newFrame(() -> Gui.button(applet, "Launch Snow Walkers").doClick());
    // Each click opens another frame, found by comparing against the frames that existed before
    // it.
    SnowWalkerFrame second = Gui.newFrame(() -> Gui.button(applet, "Launch Snow Walkers").doClick());
    // Windows launched from the applet dispose on close rather than exiting, and their first menu
    // ends in Close.
    assertEquals(JFrame.DISPOSE_ON_CLOSE, first.getDefaultCloseOperation());
    JMenu actions = first.getJMenuBar().getMenu(0);
    assertEquals("Close", actions.getItem(actions.getItemCount() - 1).getText());

    Gui.onEdt(() -> Gui.button(first.getJMenuBar().getMenu(1),
        "Open Puzzle Description in Browser...").doClick());
    // The menu item goes through the host's showDocument, exactly once.
    assertEquals("[http://puzzles.example/sw/description.html]", shown.toString());

    Gui.onEdt(() -> Gui.button(actions, "Close").doClick());
    // Close disposes only its own window; the second stays shown.
    assertFalse(first.isDisplayable());
    assertTrue(second.isShowing());
  }
}
