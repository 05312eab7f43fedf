/*
 * Main window: it creates one SWGUIModel, the dialogs that edit it, and the main and control
 * panels that display it, then lays them out and shows itself. Menu items are Actions;
 * ShowDialogAction shows one of the prebuilt dialogs, and undo and reset come from the model.
 * Whether an AppletContext was given decides between Close and Exit and whether the browser help
 * item is offered. Model changes trigger stateChanged, which re-lays out the panels.
 */
package snow;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class SnowWalkerFrame extends JFrame implements ChangeListener {
  SWGUIModel guiModel;

  SWControlPanel controlPanel;

  SWMainPanel mainPanel;

  JDialog configureCostsDialog;

  JDialog setPuzzleDialog;

  JDialog scriptDialog;

  JDialog quickHelpDialog;

  Action configureCostsAction;

  Action setPuzzleDialogAction;

  Action scriptDialogAction;

  Action quickHelpAction;

  /**
   * Null when started from main; this selects the standalone menu entries.
   */
  AppletContext appletContext;

  JPanel panel;

  SnowWalkerFrame(AppletContext aCx) {
    super("Snow Walkers");
    appletContext = aCx;

    guiModel = new SWGUIModel();
    guiModel.addChangeListener(this);
    // Must run before createMenu, whose items wrap the actions created here.
    makeDialogs();

    mainPanel = new SWMainPanel(guiModel);
    controlPanel = new SWControlPanel(this);

    createMenu();

    panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder());
    panel.add(mainPanel, BorderLayout.CENTER);
    panel.add(controlPanel, BorderLayout.WEST);

    // In case panels are too big for the screen, add scroll bars.
    JScrollPane sp = new JScrollPane(panel);
    sp.setViewportBorder(BorderFactory.createEmptyBorder());

    add(sp);

    // Size the frame to fit its contents.
    pack();
    // Shown from the constructor, so a caller's setDefaultCloseOperation takes effect only after
    // the window is already visible.
    setVisible(true);
  }

  void makeDialogs() {
    configureCostsDialog = new SWConfigureCostsDialog(guiModel, this);
    setPuzzleDialog = new SWSetPuzzleDialog(guiModel, this);
    scriptDialog = new SWScriptDialog(guiModel, this);
    quickHelpDialog = new SWQuickHelpDialog(this);

    configureCostsAction = new ShowDialogAction("Configure Costs...",
        configureCostsDialog);
    setPuzzleDialogAction = new ShowDialogAction("Set Puzzle...",
        setPuzzleDialog);
    scriptDialogAction = new ShowDialogAction("Run Script...",
        scriptDialog);
    quickHelpAction = new ShowDialogAction("Quick Help", quickHelpDialog);
  }

  // Lay out the menu bar.
  void createMenu() {
    JMenuBar menuBar = new JMenuBar();

    JMenu actions = new JMenu("Actions");
    actions.setMnemonic(KeyEvent.VK_A);

    JMenuItem setPuzzleItem = new JMenuItem(setPuzzleDialogAction);
    JMenuItem configureCostsItem = new JMenuItem(configureCostsAction);
    JMenuItem runScriptItem = new JMenuItem(scriptDialogAction);
    JMenuItem undoItem = new JMenuItem(guiModel.undoAction);
    JMenuItem resetItem = new JMenuItem(guiModel.resetAction);

    actions.add(setPuzzleItem);
    actions.add(configureCostsItem);
    actions.add(runScriptItem);
    actions.add(undoItem);
    actions.add(resetItem);
    // In an applet, Close disposes only this frame; standalone, Exit ends the JVM.
    if (appletContext != null) {
      actions.add(new CloseAction());
    } else {
      actions.add(new ExitAction());
    }
    menuBar.add(actions);

    JMenu help = new JMenu("Help");
    help.setMnemonic(KeyEvent.VK_H);

    help.add(new JMenuItem(quickHelpAction));

    // Offered only with an applet context, because ShowURLAction opens the page through that
    // context.
    if (appletContext != null) {
      URL url = null;
      // If the URL is rejected as malformed, the help item is simply left out.
      try {
        url = new URL(
            "http://puzzles.example/sw/description.html");
        help.add(new ShowURLAction("Open Puzzle Description in Browser...", url));
      } catch (MalformedURLException e) {}
    }

    menuBar.add(help);

    setJMenuBar(menuBar);
  }

  public static void main(String[] args) {
    // Standalone entry; with no AppletContext the menu offers Exit, and closing the window exits too.
    new SnowWalkerFrame(null).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  /**
   * Holds one dialog instance that is shown again on each trigger; for the puzzle dialog, each
   * show refreshes its text from the model.
   */
  class ShowDialogAction extends AbstractAction {
    JDialog dialog;

    ShowDialogAction(String name, JDialog dlog) {
      super(name);
      dialog = dlog;
    }

    public void actionPerformed(ActionEvent e) {
      dialog.setVisible(true);
    }
  }

  class ShowURLAction extends AbstractAction {
    URL url;

    ShowURLAction(String name, URL u) {
      super(name);
      url = u;
    }

    public void actionPerformed(ActionEvent e) {
      // The "_blank" target asks the browser for a new window.
      appletContext.showDocument(url, "_blank");
    }
  }

  class ExitAction extends AbstractAction {
    ExitAction() {
      super("Exit");
    }

    public void actionPerformed(ActionEvent e) {
      System.exit(0);
    }
  }

  class CloseAction extends AbstractAction {
    CloseAction() {
      super("Close");
    }

    public void actionPerformed(ActionEvent e) {
      dispose();
    }
  }

  /**
   * Re-lays out the panel whenever the model reports a change, so the scroll pane picks up any new
   * preferred sizes.
   */
  public void stateChanged(ChangeEvent e) {
    panel.revalidate();
  }
}
