/*
 * Exercises SWGUIModel directly, without a game window, through its plow moves, rule setters,
 * script runner, undo, reset and grid changes, checking the message, script, street counts and
 * plow position each one leaves. Each test starts from the default model held in the field. The
 * @After hook disposes every window, since a failing script opens an error box that Gui.errorOf
 * answers on the event thread.
 */
package snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The plowing rules, the script, undo, and what survives the replay of a fresh grid.
 */
public class SWGUIModelTest {
  SWGUIModel model = new SWGUIModel();

  @After
  public void close() throws Exception {
    Gui.closeAll();
  }

  @Test
  public void rulesRefuseMovesWithTheirMessages() {
    // Moving to (1,1) first takes the plow off the boundary, so the lowering is refused under the
    // default boundary-only rule.
    model.plowRight();
    model.plowDown();
    model.setPlowing(true);
    assertEquals(SWGUIModel.PLOW_BOUNDARY_ONLY, model.message());
    assertFalse(model.plowing());

    // The one plow allowed is used up by its first lowering.
    model.plowUp();
    model.setPlowing(true);
    model.plowLeft();
    model.setPlowing(false);
    model.setPlowing(true);
    assertEquals(SWGUIModel.NO_PLOWS_LEFT, model.message());

    // With no limit a second plow starts, and may not retrace the first one's street.
    model.setMaxPlows(0);
    model.setPlowing(true);
    model.plowRight();
    assertEquals(SWGUIModel.NO_RETRACE, model.message());
    // A refused move leaves the plow where it was, at x 0.
    assertEquals(0, model.plowX());

    // The street limit is checked before retrace.
    model.setMaxTotalStreets(1);
    model.plowRight();
    assertEquals(SWGUIModel.NO_STREETS_LEFT, model.message());

    // A retrace moves the plow but plows no new street.
    model.setMaxTotalStreets(0);
    model.setAllowRetrace(true);
    model.plowRight();
    assertNull(model.message());
    assertEquals(1, model.plowX());
    // Trace: E and S move the raised plow to (1,1), N returns it to (1,0), < lowers it, W plows to
    // (0,0), > raises it, < starts the second plow and the allowed retrace adds E; refused
    // lowerings and moves leave no letter.
    assertEquals("ESN<W><E", model.script());
    // Streets per plow: the first plowed one, the second only retraced, so the total stays 1.
    assertEquals("[1, 0]", model.streets());
    assertEquals(1, model.totalStreetsPlowed());
  }

  @Test
  public void tighteningARuleResetsThePlowingLooseningKeepsIt() {
    model.setBoundaryOnly(false);
    model.setMaxPlows(2);
    // SE moves off the boundary, then two plows each plow one street east, giving 2; the three
    // setters after it only loosen, so the count holds.
    model.processScript("SE<E><E");
    model.setAllowRetrace(true);
    model.setMaxPlows(3);
    model.setMaxTotalStreets(9);
    assertEquals(2, model.totalStreetsPlowed());

    model.setBoundaryOnly(true);
    assertEquals("", model.script());

    model.processScript("<E><E");
    model.setAllowRetrace(false);
    assertEquals("", model.script());

    model.processScript("<E><E");
    model.setMaxPlows(1);
    assertEquals(0, model.totalStreetsPlowed());
    assertEquals(1, model.maxPlows());
  }

  @Test
  public void scriptErrorsStopTheRun() throws Exception {
    // Lower-case letters are stored upper-case and whitespace is kept as written; a clean run
    // returns null.
    assertNull(model.processScript("<e\tS"));
    assertEquals("<E\tS", model.script());

    // Each run replaces the earlier script, so the old "<E\tS" is gone and only the actions before
    // the bad letter remain.
    assertEquals("Unknown action \"x\"", Gui.errorOf(() -> model.processScript("<Ex")));
    assertEquals("<E", model.script());

    String error = Gui.errorOf(() -> model.processScript("SE<N"));
    assertTrue(error.contains(SWGUIModel.PLOW_BOUNDARY_ONLY));
    assertEquals("SE", model.script());
  }

  @Test
  public void undoDropsTheLastActionOnly() {
    // Plows east then south; the plowUp afterwards would retrace and is refused.
    model.processScript("<E S \n");
    model.plowUp(); // a refused retrace, not in the script
    model.undo();
    // Undo removes S with the whitespace after it but keeps the space before it, and the plow
    // stays lowered at the top row.
    assertEquals("<E ", model.script());
    assertEquals(0, model.plowY());
    assertTrue(model.plowing());

    model.processScript(" \n");
    model.undo();
    assertEquals(SWGUIModel.NO_UNDO, model.message());
    assertEquals(" \n", model.script());
  }

  @Test
  public void walkThroughCostsOutliveEveryFreshGrid() {
    double[] costs = { 5, 6, 7, 8 };
    // Undo, reset and setDimension below each rebuild the grid; the four costs must survive all of
    // them.
    model.setWalkThroughCosts(costs);
    model.processScript("<EES");
    model.undo();
    model.reset();
    model.setDimension(3, 3);
    for (int i = 0; i < SWConstants.COSTS; i++)
      assertEquals(costs[i], model.walkThroughCost(i), 0);

    model.restoreDefaults();
    for (int i = 0; i < SWConstants.COSTS; i++)
      assertEquals(SWConstants.DEFAULT_COST, model.walkThroughCost(i), 0);
  }

  @Test
  public void selectionDoesNotOutliveItsGrid() throws Exception {
    model.setDimension(4, 3);
    model.selectBlock(3, 2);
    // Shrinking to 2 columns removes column 3, so the selected block no longer exists; painting
    // must still succeed.
    model.setDimension(2, 3);

    SWMainPanel panel = new SWMainPanel(model);
    panel.setSize(panel.getPreferredSize());
    Gui.paint(panel); // draws the selected block's routes
    assertFalse(model.isBlockSelected());
  }
}
