/*
 * Tests the Set Puzzle dialog's token parser directly and its Set and Cancel buttons on the shown
 * dialog. errorIn splits text on single spaces, passes the tokens to processTokens with false as
 * the second argument, and returns the parse error's message or null. The button test types into
 * the dialog's text area on the event thread and reads the error box Set opens through
 * Gui.errorOf.
 */
package snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Test;

/**
 * The Set Puzzle parser's errors, and that Set applies nothing unless every item is right.
 */
public class SWSetPuzzleDialogTest {
  SWGUIModel model = new SWGUIModel();
  SWSetPuzzleDialog dialog = new SWSetPuzzleDialog(model, null);

  @After
  public void close() throws Exception {
    Gui.closeAll();
  }

  String errorIn(String text) {
    try {
      // Copies the tokens into a resizable LinkedList, unlike the fixed-size list Arrays.asList
      // returns.
      dialog.processTokens(new LinkedList<String>(Arrays.asList(text.split(" "))), false);
      return null;
    } catch (SWParseException e) {
      return e.getMessage();
    }
  }

  @Test
  public void eachBadItemIsNamed() {
    // Each call feeds one bad item; the message names the item and quotes what it received, and
    // costs are echoed as parsed numbers, so -3 appears as -3.0.
    assertEquals("Unknown parameter \"size\".", errorIn("size 3 3"));
    assertEquals("Argument to \"grid\" must be a number (received \"x\").", errorIn("grid x 3"));
    assertEquals("Argument to \"grid\" can be at most 20 (received 21).", errorIn("grid 3 21"));
    assertEquals("Argument to \"maxPlows\" must be at least 0 (received -1).",
        errorIn("maxPlows -1"));
    assertEquals("Argument to \"walkthrough\" must be \"yes\" or \"no\" (received \"maybe\").",
        errorIn("walkthrough maybe"));
    assertEquals("Argument to \"entrances\" must be \"corners\" or \"sides\" (received \"middle\").",
        errorIn("entrances middle"));
    assertEquals("Argument to \"costs\" must be a number (received \"z\").",
        errorIn("costs 1 z 3 4"));
    assertEquals("Argument to \"costs\" must be nonnegative (received -3.0).",
        errorIn("costs 1 2 -3 4"));
  }

  @Test
  public void setChecksEveryItemBeforeApplyingAny() throws Exception {
    Gui.showing(dialog, () -> dialog.setVisible(true));
    Gui.onEdt(() -> dialog.textArea.setText("grid 3 3 maxPlows 5 allowRetrace perhaps"));
    // grid and maxPlows are valid but allowRetrace is not, so nothing is applied: width stays 8,
    // plows stay 1 and the dialog stays open.
    assertEquals("Argument to \"allowRetrace\" must be \"yes\" or \"no\" (received \"perhaps\").",
        Gui.errorOf(() -> Gui.button(dialog, "Set").doClick()));
    assertEquals(8, model.width());
    assertEquals(1, model.maxPlows());
    assertTrue(dialog.isShowing());

    Gui.onEdt(() -> dialog.textArea.setText("grid 3"));
    // grid needs two numbers, so a single one gives a count error.
    assertEquals("Not enough arguments to \"grid\"",
        Gui.errorOf(() -> Gui.button(dialog, "Set").doClick()));

    // Cancel drops even valid text, so the width is still 8.
    Gui.onEdt(() -> {
      dialog.textArea.setText("grid 3 3");
      Gui.button(dialog, "Cancel").doClick();
    });
    assertEquals(8, model.width());
  }
}
