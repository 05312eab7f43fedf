/*
 * Presents a modal dialog where the user edits puzzle settings as whitespace-separated keywords
 * and arguments, then parses them and applies them to the shared SWGUIModel. Each time the dialog
 * is shown, setVisible rebuilds the text from the model's current values. Pressing Set reaches
 * propertyChange, which tokenizes the text and runs processTokens twice: first on one copy only to
 * validate, then on a second copy inside a model batch to apply. A bad entry therefore stops the
 * run before anything is applied. The validation helpers build their error messages from
 * currentToken, which processTokens updates as it consumes each keyword.
 */
package snow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SWSetPuzzleDialog extends JDialog implements ActionListener,
    PropertyChangeListener {
  /**
   * Read to prefill the text and written when parameters are applied; the same model is passed in
   * by the frame that owns the dialog.
   */
  SWGUIModel guiModel;

  /**
   * Serves as the content pane; its value property reports which button was pressed or that the
   * window was closed.
   */
  JOptionPane optionPane;

  JTextArea textArea;

  /**
   * These labels are also the option values the pane reports, and propertyChange compares against
   * these same strings.
   */
  String saveButton = "Set";
  String defaultsButton = "Defaults";
  String cancelButton = "Cancel";

  /**
   * Keyword currently being processed, named in every error message; only keywords are stored
   * here, never their arguments.
   */
  String currentToken;

  /**
   * Modal over the given frame; Set is the initially selected option, so it is the default button.
   */
  SWSetPuzzleDialog(SWGUIModel guiModel, JFrame frame) {
    super(frame, true);
    setTitle("Set Puzzle");

    this.guiModel = guiModel;

    textArea = new JTextArea(9, 20);
    JScrollPane scrollPane = new JScrollPane(textArea);
    JLabel label = new JLabel("     ");
    Object[] array = { "Specify the puzzle parameters.",
        "Use spaces, tabs, or new lines to separate items.",
        "Parameters are case-insensitive.",
        "Parameters that are not specified will be left unchanged.", label,
        "You can specify:", "    grid <width> <height>",
        "    entrances [corners|sides]", "    walkthrough [yes|no]",
        "    costs <adj corner> <opp corner> <adj side> <opp side>",
        "    maxPlows <n>", "    maxTotalStreets <n>",
        "    onlyStartBoundary [yes|no]", "    allowRetrace [yes|no]",
        scrollPane };
    Object[] options = { saveButton, defaultsButton, cancelButton };

    optionPane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE,
        JOptionPane.YES_NO_CANCEL_OPTION, null, options, saveButton);

    setContentPane(optionPane);

    // Closing the window does not hide it directly: windowClosing sets CLOSED_OPTION, which
    // propertyChange treats like Cancel and then hides the dialog.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        optionPane.setValue(JOptionPane.CLOSED_OPTION);
      }
    });

    optionPane.addPropertyChangeListener(this);

    // Focus goes to the text area on every show, so the user can type at once.
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        textArea.requestFocusInWindow();
      }
    });

    pack();
  }

  // Overridden so we can reset the text every time we show the dialog.
  public void setVisible(boolean visible) {
    // Each line is one keyword with its arguments, in exactly the form processTokens accepts, so
    // pressing Set on unchanged text reapplies the current values; for example, a 5 by 4 grid
    // yields the line "grid 5 4".
    if (visible) {
      List<String> s = new ArrayList<String>();
      s.add(String.format("grid %d %d", guiModel.width(), guiModel.height()));

      String entrances = guiModel.corners() ? "corners" : "sides";
      s.add("entrances " + entrances);

      String walkThrough = SWGUIModel.formatBoolean(guiModel.walkThrough());
      s.add("walkthrough " + walkThrough.toLowerCase());

      // Costs are listed only while walkthrough is on; since unspecified parameters are left
      // unchanged, omitting the line means Set does not touch the stored costs.
      if (guiModel.walkThrough()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < SWConstants.COSTS; i++) {
          sb.append(" " + guiModel.walkThroughCost(i));
        }
        s.add("costs" + sb.toString());
      }

      s.add("maxPlows " + guiModel.maxPlows());
      s.add("maxTotalStreets " + guiModel.maxTotalStreets());

      String boundaryOnly = SWGUIModel.formatBoolean(guiModel.boundaryOnly());
      s.add("onlyStartBoundary " + boundaryOnly.toLowerCase());

      String allowRetrace = SWGUIModel.formatBoolean(guiModel.allowRetrace());
      s.add("allowRetrace " + allowRetrace.toLowerCase());

      StringBuilder sb = new StringBuilder();
      for (String item : s) {
        sb.append(item);
        sb.append("\n");
      }
      textArea.setText(sb.toString());
      // With everything selected, typing replaces the whole text.
      textArea.selectAll();
    }
    super.setVisible(visible);
  }

  // Acts as if the Set button had been pressed.
  public void actionPerformed(ActionEvent e) {
    // Setting the pane's value fires a value-property change, so this path goes through
    // propertyChange like a click.
    optionPane.setValue(saveButton);
  }

  public void propertyChange(PropertyChangeEvent e) {
    String prop = e.getPropertyName();
    // Reacts only while shown, and only to value changes coming from its own pane.
    if (this.isVisible()
        && (e.getSource() == optionPane)
        && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY
            .equals(prop))) {
      Object value = optionPane.getValue();
      // Resetting the value below fires another change event carrying UNINITIALIZED_VALUE, which
      // this return ignores; the reset also lets the same button register again on the next press.
      if (value == JOptionPane.UNINITIALIZED_VALUE) {
        return;
      }
      // Reset the JOptionPane's value.
      optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

      if (saveButton.equals(value)) {
        // Split the text area into whitespace-separated tokens.
        String[] tokens = textArea.getText().split("\\s");
        LinkedList<String> parameterList = new LinkedList<String>();
        for (String s : tokens) {
          // Splitting on single whitespace characters leaves empty strings between consecutive
          // separators, so "grid  5" gives "grid", "", "5"; the empties are dropped here.
          if (!s.equals("")) {
            parameterList.add(s);
          }
        }
        LinkedList<String> parameterListNoErrors = new LinkedList<String>();
        // processTokens removes items from the list it is given, so the apply pass needs its own
        // untouched copy.
        parameterListNoErrors.addAll(parameterList);

        String error = null;
        try {
          // Check the parameters without applying anything.
          processTokens(parameterList, false);

          // Apply parameters all at once.
          guiModel.startBatch();
          processTokens(parameterListNoErrors, true);
        } catch (NoSuchElementException exception) {
          error = "Not enough arguments to \"" + currentToken + "\"";
        } catch (SWParseException exception) {
          error = exception.getMessage();
        } finally {
          guiModel.endBatch();
        }

        // On error the dialog stays open with the user's text intact so it can be corrected.
        if (error != null) {
          JOptionPane.showMessageDialog(null, error, "Error",
              JOptionPane.ERROR_MESSAGE);
          textArea.requestFocusInWindow();
          return;
        }
      } else if (defaultsButton.equals(value)) {
        // Defaults ignores the text entirely.
        guiModel.restoreDefaults();
      }
      // Reached after a successful Set, Defaults, Cancel or window close.
      setVisible(false);
    }
  }

  // Parses the parameters and validates them; they are applied to the model
  // only when actually is true.
  void processTokens(LinkedList<String> parameterList, boolean actually)
      throws SWParseException {
    while (!parameterList.isEmpty()) {
      currentToken = parameterList.removeFirst();
      if ("grid".equalsIgnoreCase(currentToken)) {
        int width = getValidatedInt(parameterList.removeFirst(),
            SWConstants.MIN_DIM, SWConstants.MAX_DIM);
        int height = getValidatedInt(parameterList.removeFirst(),
            SWConstants.MIN_DIM, SWConstants.MAX_DIM);
        if (actually) {
          guiModel.setDimension(width, height);
        }
      } else if ("entrances".equalsIgnoreCase(currentToken)) {
        boolean corners = getValidatedBinary(parameterList.removeFirst(),
            "corners", "sides");
        if (actually) {
          guiModel.corners(corners);
        }
      } else if ("walkthrough".equalsIgnoreCase(currentToken)) {
        boolean selected = getValidatedYesNo(parameterList.removeFirst());
        if (actually) {
          guiModel.setWalkThrough(selected);
        }
      } else if ("costs".equalsIgnoreCase(currentToken)) {
        // Reads exactly SWConstants.COSTS values, the same count setVisible writes out.
        double[] costs = new double[SWConstants.COSTS];
        for (int i = 0; i < SWConstants.COSTS; i++) {
          costs[i] = getNonnegativeCost(parameterList.removeFirst());
        }
        if (actually) {
          guiModel.setWalkThroughCosts(costs);
        }
      } else if ("maxPlows".equalsIgnoreCase(currentToken)) {
        int maxPlows = getValidatedInt(parameterList.removeFirst(),
            SWConstants.MIN_PLOWS, SWConstants.MAX_PLOWS);
        if (actually) {
          guiModel.setMaxPlows(maxPlows);
        }
      } else if ("maxTotalStreets".equalsIgnoreCase(currentToken)) {
        int maxTotalStreets = getValidatedInt(parameterList.removeFirst(),
            SWConstants.MIN_LENGTH, SWConstants.MAX_LENGTH);
        if (actually) {
          guiModel.setMaxTotalStreets(maxTotalStreets);
        }
      } else if ("onlyStartBoundary".equalsIgnoreCase(currentToken)) {
        boolean selected = getValidatedYesNo(parameterList.removeFirst());
        if (actually) {
          guiModel.setBoundaryOnly(selected);
        }
      } else if ("allowRetrace".equalsIgnoreCase(currentToken)) {
        boolean selected = getValidatedYesNo(parameterList.removeFirst());
        if (actually) {
          guiModel.setAllowRetrace(selected);
        }
      } else {
        throw new SWParseException("Unknown parameter \"" + currentToken
            + "\".");
      }
    }
  }

  /**
   * Parses a decimal int and enforces the inclusive range min..max; for example, with max 10 the
   * input "12" is reported as "can be at most 10 (received 12)". Non-numeric text and values
   * beyond int range both give the "must be a number" error.
   */
  int getValidatedInt(String s, int min, int max) throws SWParseException {
    int x;
    try {
      x = Integer.parseInt(s);
    } catch (NumberFormatException exception) {
      throw new SWParseException(String.format(
          "Argument to \"%s\" must be a number (received \"%s\").",
          currentToken, s));
    }
    if (x < min) {
      String error = String.format(
          "Argument to \"%s\" must be at least %d (received %d).",
          currentToken, min, x);
      throw new SWParseException(error);
    }

    if (x > max) {
      String error = String
          .format("Argument to \"%s\" can be at most %d (received %d).",
              currentToken, max, x);
      throw new SWParseException(error);
    }
    return x;
  }

  /**
   * Case-insensitive; returns true for trueString and false for falseString, and anything else is
   * an error naming both choices.
   */
  boolean getValidatedBinary(String s, String trueString, String falseString)
      throws SWParseException {
    if (trueString.equalsIgnoreCase(s)) {
      return true;
    } else if (falseString.equalsIgnoreCase(s)) {
      return false;
    }
    String error = String.format(
        "Argument to \"%s\" must be \"%s\" or \"%s\" (received \"%s\").",
        currentToken, trueString, falseString, s);
    throw new SWParseException(error);
  }

  boolean getValidatedYesNo(String s) throws SWParseException {
    return getValidatedBinary(s, "yes", "no");
  }

  /**
   * Accepts any form Double.parseDouble takes, including zero. The message prints one decimal, so
   * -0.04 is reported as received -0.0.
   */
  double getNonnegativeCost(String s) throws SWParseException {
    double x;
    try {
      x = Double.parseDouble(s);
    } catch (NumberFormatException exception) {
      throw new SWParseException(String.format(
          "Argument to \"%s\" must be a number (received \"%s\").",
          currentToken, s));
    }
    if (x < 0) {
      String error = String.format(
          "Argument to \"%s\" must be nonnegative (received %.1f).",
          currentToken, x);
      throw new SWParseException(error);
    }
    return x;
  }
}
