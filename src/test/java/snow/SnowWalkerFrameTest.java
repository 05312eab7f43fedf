/*
 * Drives a SnowWalkerFrame built with a null argument through key presses, mouse clicks,
 * control-panel widgets, menus and dialogs, then checks its SWGUIModel, the control panel's labels
 * and pixels painted from the main panel. Each test builds a fresh frame on the event thread and
 * disposes every window afterwards. Keys and clicks are dispatched straight to the main panel.
 * Dialogs that block the event thread are opened with Gui.showing, so the test thread can fill
 * them in through further event-thread tasks.
 */
package snow;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One test for each thing the standalone game offers, driven through the window that
 * SnowWalkerFrame builds.
 */
public class SnowWalkerFrameTest {
  SnowWalkerFrame frame;
  SWGUIModel model;
  JMenu actions;

  @Before
  public void open() throws Exception {
    // Built on the event thread; the fields below take the frame's model and its first menu, the
    // actions menu.
    Gui.onEdt(() -> frame = new SnowWalkerFrame(null));
    model = frame.guiModel;
    actions = frame.getJMenuBar().getMenu(0);
  }

  @After
  public void close() throws Exception {
    Gui.closeAll();
  }

  /**
   * All codes go in one event-thread task, in the given order.
   */
  void keys(int... keyCodes) throws Exception {
    Gui.onEdt(() -> {
      for (int keyCode : keyCodes)
        Gui.key(frame.mainPanel, keyCode);
    });
  }

  /** Plows a U from the west side round the south to the east side of a 2 x 2 grid. */
  void plowU() throws Exception {
    // Trace: Down to (0,1) raised, Enter lowers, then Down, Right, Right, Up plow the west street,
    // two south streets and the east street, four in all.
    Gui.onEdt(() -> model.setDimension(2, 2));
    keys(VK_DOWN, VK_ENTER, VK_DOWN, VK_RIGHT, VK_RIGHT, VK_UP);
  }

  @Test
  public void playStandalone() throws Exception {
    // main opens a frame of its own, separate from the one built in @Before; newFrame returns the
    // new one.
    SnowWalkerFrame main = Gui.newFrame(() -> SnowWalkerFrame.main(new String[0]));

    // Standalone, closing the window ends the program, unlike windows launched from the applet.
    assertEquals(JFrame.EXIT_ON_CLOSE, main.getDefaultCloseOperation());
    assertEquals(8, main.guiModel.width());
    assertEquals(10, main.guiModel.height());
    // The control panel sits to the left of the grid.
    assertTrue(main.controlPanel.getX() < main.mainPanel.getX());
    assertEquals(Arrays.asList("Set Puzzle...", "Configure Costs...", "Run Script...",
        "Undo Last Move", "Reset", "Exit"), Gui.items(main.getJMenuBar().getMenu(0)));
    assertEquals(Arrays.asList("Quick Help"), Gui.items(main.getJMenuBar().getMenu(1)));
    // The plow waits, green, on the north-west intersection.
    assertTrue(Gui.is(Gui.paint(main.mainPanel), SWMainPanel.SIZE, SWMainPanel.SIZE, Color.GREEN));
  }

  @Test
  public void plowWithTheKeyboard() throws Exception {
    // Up from the corner leaves the grid and is ignored; the last Right would retrace.
    keys(VK_UP, VK_ENTER, VK_RIGHT, VK_DOWN, VK_LEFT, VK_RIGHT);

    // Enter lowers at (0,0), then Right, Down, Left plow three streets back to x 0; the ignored Up
    // and the refused Right add no letter.
    assertEquals("<ESW", model.script());
    assertTrue(model.ew(0, 0) && model.ns(1, 0) && model.ew(0, 1));
    assertEquals(0, model.plowX());
    assertEquals(SWGUIModel.NO_RETRACE, model.message());
    // With the default height 10, below is 11 * SIZE, the band under the grid; red pixels there
    // show the refusal is drawn.
    int below = SWMainPanel.SIZE * (model.height() + 1);
    assertTrue(Gui.anyInRows(Gui.paint(frame.mainPanel), below, below + SWMainPanel.SIZE, Color.RED));

    // Enter again raises the plow.
    keys(VK_ENTER);
    assertFalse(model.plowing());
  }

  @Test
  public void scoreThePlowing() throws Exception {
    // Nothing plowed yet, so the score shows a dash.
    assertEquals("Score: -", frame.controlPanel.scoreLabel.getText());

    plowU();

    // Block (0,0) reaches (1,0) by walking through the two blocks below: 2.0.
    assertArrayEquals(new double[] { -1, 2, 0, -1 }, model.maxDists(0, 0), 0);
    assertEquals("Score: 2.0", frame.controlPanel.scoreLabel.getText());
    // A grey mark on the east side of block (0,0), its worst side.
    assertTrue(Gui.is(Gui.paint(frame.mainPanel), 91, 72, SWMainPanel.INDCOLOR));
  }

  @Test
  public void readTheOutput() throws Exception {
    // Two streets plowed east with the single default plow, which leaves no plows.
    keys(VK_ENTER, VK_RIGHT, VK_RIGHT);
    // The length limit becomes 5, so with 2 plowed the label shows 3 left.
    Gui.onEdt(() -> frame.controlPanel.lengthModel.setValue(5));

    SWControlPanel c = frame.controlPanel;
    assertEquals(Arrays.asList("Score: -", "Time: 40 minutes", "Max # Streets: 2",
        "# Streets: [2]", "Plows Used: 1", "Plows Left: 0", "Total Streets Plowed: 2",
        "Total Streets Left: 3"), Arrays.asList(c.scoreLabel.getText(), c.timeLabel.getText(),
        c.maxStreetsLabel.getText(), c.streetsLabel.getText(), c.plowsLabel.getText(),
        c.plowsLeftLabel.getText(), c.totalStreetsPlowedLabel.getText(),
        c.totalStreetsLeftLabel.getText()));
  }

  @Test
  public void inspectABlock() throws Exception {
    plowU();
    // (74,74) falls in block (0,0); a second click on the same point clears the selection.
    Gui.onEdt(() -> Gui.click(frame.mainPanel, 74, 74));

    assertTrue(model.isBlockSelected(0, 0));
    BufferedImage shown = Gui.paint(frame.mainPanel);
    assertTrue(Gui.is(shown, 65, 90, SWMainPanel.LIGHTGRAY));
    // The route to block (1,0) crosses block (0,1) corner to corner; the worst-side mark hides.
    assertTrue(Gui.is(shown, 70, 120, SWMainPanel.ROUTECOLOR));
    assertFalse(Gui.is(shown, 91, 72, SWMainPanel.INDCOLOR));

    Gui.onEdt(() -> Gui.click(frame.mainPanel, 74, 74));
    assertFalse(model.isBlockSelected());
  }

  @Test
  public void setTheCityAndTheRules() throws Exception {
    SWControlPanel c = frame.controlPanel;
    plowU();

    // Turning walk-through off makes block (0,0) walk the four streets round the U, so the score
    // becomes 4.
    Gui.onEdt(() -> c.walkThroughBox.doClick());
    assertEquals(4.0, model.score(), 0);
    // With side entrances and no walk-through some block is unreachable, so the score is infinite.
    Gui.onEdt(() -> Gui.button(c, "sides").doClick());
    assertFalse(model.corners());
    assertEquals(Double.POSITIVE_INFINITY, model.score(), 0);

    // Raising the plow limit loosens and keeps the four streets; lowering the length limit to 3
    // tightens and clears them.
    Gui.onEdt(() -> c.plowsModel.setValue(2));
    assertEquals(4, model.totalStreetsPlowed());
    Gui.onEdt(() -> c.lengthModel.setValue(3));
    assertEquals(0, model.totalStreetsPlowed());

    // A new width keeps the entrance and walk-through choices made above.
    Gui.onEdt(() -> c.widthModel.setValue(3));
    assertEquals(3, model.width());
    assertFalse(model.corners() || model.walkThrough());
  }

  @Test
  public void configureWalkThroughCosts() throws Exception {
    // The frame holds this dialog before it is shown; each Configure Costs command shows the same
    // one.
    SWConfigureCostsDialog d = (SWConfigureCostsDialog) frame.configureCostsDialog;
    Gui.showing(d, () -> Gui.button(frame.controlPanel, "Configure Costs...").doClick());
    Gui.onEdt(() -> {
      assertEquals("1.0", d.costFields[SWConstants.SIDE_OPPOSITE].getText());
      for (int i = 0; i < SWConstants.COSTS; i++)
        d.costFields[i].setText(Integer.toString(i + 2));
      d.costFields[3].postActionEvent(); // Enter
    });
    assertFalse(d.isShowing());
    assertEquals(5.0, model.walkThroughCost(SWConstants.SIDE_OPPOSITE), 0);

    Gui.showing(d, () -> Gui.button(actions, "Configure Costs...").doClick());
    Gui.onEdt(() -> {
      assertEquals("2.0", d.costFields[SWConstants.CORNER_ADJACENT].getText());
      d.costFields[0].setText("9");
      d.costFields[2].setText("abc");
    });
    // The text in field 2 blocks saving: an error box, the dialog kept open and the bad text
    // selected; after Cancel the 9 in field 0 is not applied either.
    assertEquals("Costs must be non-negative numbers",
        Gui.errorOf(() -> Gui.button(d, "Save").doClick()));
    assertTrue(d.isShowing());
    assertEquals("abc", d.costFields[2].getSelectedText());
    Gui.onEdt(() -> Gui.button(d, "Cancel").doClick());
    assertEquals(2.0, model.walkThroughCost(SWConstants.CORNER_ADJACENT), 0);

    Gui.showing(d, () -> Gui.button(actions, "Configure Costs...").doClick());
    // Defaults applies at once and closes the dialog, putting SIDE_OPPOSITE back to 1.0.
    Gui.onEdt(() -> Gui.button(d, "Defaults").doClick());
    assertFalse(d.isShowing());
    assertEquals(1.0, model.walkThroughCost(SWConstants.SIDE_OPPOSITE), 0);
  }

  @Test
  public void setAPuzzleAsText() throws Exception {
    SWSetPuzzleDialog d = (SWSetPuzzleDialog) frame.setPuzzleDialog;
    Gui.showing(d, () -> Gui.button(actions, "Set Puzzle...").doClick());
    Gui.onEdt(() -> {
      // The text lists the current settings, one item per line.
      assertEquals("grid 8 10\nentrances corners\nwalkthrough yes\ncosts 1.0 1.0 1.0 1.0\n"
          + "maxPlows 1\nmaxTotalStreets 0\nonlyStartBoundary yes\nallowRetrace no\n",
          d.textArea.getText());
      // Names and their words match in any case, items may share a line, and items left out keep
      // their values, so walk-through stays on.
      d.textArea.setText("GRID 3 4 entrances SIDES\nmaxplows 2");
      Gui.button(d, "Set").doClick();
    });
    assertFalse(d.isShowing());
    // The width spinner follows the model.
    assertEquals(3, frame.controlPanel.widthModel.getValue());
    assertEquals(4, model.height());
    assertFalse(model.corners());
    assertEquals(2, model.maxPlows());
    assertTrue(model.walkThrough());

    Gui.showing(d, () -> Gui.button(actions, "Set Puzzle...").doClick());
    // Defaults restores the default puzzle: 8 wide, corner entrances, one plow.
    Gui.onEdt(() -> Gui.button(d, "Defaults").doClick());
    assertEquals(8, model.width());
    assertTrue(model.corners());
    assertEquals(1, model.maxPlows());
  }

  @Test
  public void runAScriptOfMoves() throws Exception {
    SWScriptDialog d = (SWScriptDialog) frame.scriptDialog;
    // One move east, which the dialog shows as the current script.
    keys(VK_RIGHT);
    Gui.showing(d, () -> Gui.button(actions, "Run Script...").doClick());
    Gui.onEdt(() -> {
      assertEquals("E", d.textArea.getText());
      // The run replaces the earlier E and starts from (0,0): lower, then east, south, east,
      // keeping the typed spacing and line break.
      d.textArea.setText("<e s\nE");
      Gui.button(d, "Run").doClick();
    });
    assertFalse(d.isShowing());
    assertEquals("<E S\nE", model.script());
    assertTrue(model.ew(0, 0) && model.ns(1, 0) && model.ew(1, 1));

    Gui.showing(d, () -> Gui.button(actions, "Run Script...").doClick());
    Gui.onEdt(() -> d.textArea.setText("<Q"));
    assertEquals("Unknown action \"Q\"", Gui.errorOf(() -> Gui.button(d, "Run").doClick()));
    // An unknown action keeps the dialog open for correction.
    assertTrue(d.isShowing());
  }

  @Test
  public void undoTheLastMove() throws Exception {
    // Three plows, to show that undo leaves the limit as set.
    Gui.onEdt(() -> model.setMaxPlows(3));
    keys(VK_ENTER, VK_RIGHT, VK_RIGHT);
    AbstractButton undo = Gui.button(frame.controlPanel, "Undo Last Move");

    // Undo drops the second E and unplows street (1,0).
    Gui.onEdt(undo::doClick);
    assertEquals("<E", model.script());
    assertTrue(model.ew(0, 0));
    assertFalse(model.ew(1, 0));
    assertEquals(3, model.maxPlows());

    // Button and menu share one undo: the first two calls remove E and <, the third finds nothing.
    Gui.onEdt(() -> {
      undo.doClick();
      Gui.button(actions, "Undo Last Move").doClick();
      undo.doClick();
    });
    assertEquals("", model.script());
    assertEquals(SWGUIModel.NO_UNDO, model.message());
  }

  @Test
  public void reset() throws Exception {
    Gui.onEdt(() -> {
      // Rule changes made before play; reset clears the play but keeps them.
      model.corners(false);
      model.setMaxPlows(2);
    });
    keys(VK_ENTER, VK_RIGHT, VK_DOWN);

    Gui.onEdt(() -> Gui.button(actions, "Reset").doClick());
    assertEquals("", model.script());
    // All four values are never negative, so a sum of zero means each is zero.
    assertEquals(0, model.plowX() + model.plowY() + model.plowsUsed() + model.totalStreetsPlowed());
    assertFalse(model.plowing());
    assertFalse(model.corners());
    assertEquals(2, model.maxPlows());
  }

  @Test
  public void quickHelp() throws Exception {
    SWQuickHelpDialog d = (SWQuickHelpDialog) frame.quickHelpDialog;
    // Opened with onEdt rather than Gui.showing, since the click returns with the help already
    // showing.
    Gui.onEdt(() -> Gui.button(frame.getJMenuBar().getMenu(1), "Quick Help").doClick());
    assertTrue(d.isShowing());
    assertEquals("Use the arrow keys to move the plow around.\nHit Enter to toggle plowing on/off.\n"
        + "Click on a block to inspect it.\n", d.optionPane.getMessage());

    // OK closes the help.
    Gui.onEdt(() -> Gui.button(d, "OK").doClick());
    assertFalse(d.isShowing());
  }
}
