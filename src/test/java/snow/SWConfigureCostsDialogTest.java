package snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SWConfigureCostsDialogTest {
  @After
  public void close() throws Exception {
    Gui.closeAll();
  }

  @Test
  public void saveWithACostThatIsNotANumberStoresNone() throws Exception {
    SWGUIModel model = new SWGUIModel();
    SWConfigureCostsDialog dialog = new SWConfigureCostsDialog(model, null);
    Gui.showing(dialog, () -> dialog.setVisible(true));
    Gui.onEdt(() -> {
      for (int i = 0; i < SWConstants.COSTS; i++)
        dialog.costFields[i].setText("2");
      dialog.costFields[2].setText("abc");
    });

    assertEquals("Costs must be non-negative numbers",
        Gui.errorOf(() -> Gui.button(dialog, "Save").doClick()));
    assertTrue(dialog.isShowing());
    assertEquals("abc", dialog.costFields[2].getSelectedText());
    for (int i = 0; i < SWConstants.COSTS; i++)
      assertEquals(1.0, model.walkThroughCost(i), 0);
  }
}
