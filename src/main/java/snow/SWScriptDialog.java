/*
 * Modal dialog where the user types a script of plow moves and hands it to the GUI model. Each
 * time it is shown, the text area is refilled with the model's current script, fully selected, and
 * focused once the window appears. Choosing Run passes the text to processScript; a non-null
 * result keeps the dialog open with focus back in the text area. Cancel, the window's close button
 * or a successful run hides the dialog.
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

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SWScriptDialog extends JDialog
        implements ActionListener, PropertyChangeListener {

    /* GUI Model we control. */
    SWGUIModel guiModel;

    /* Dialog elements. */
    JOptionPane optionPane;
    JTextArea textArea;
    /**
     * The button labels double as the pane's option values, so propertyChange tells a Run choice
     * apart by comparing the pane's value with saveButton using equals.
     */
    String saveButton = "Run";
    String cancelButton = "Cancel";

    String currentToken;


    SWScriptDialog(SWGUIModel guiModel, JFrame frame) {
        super(frame, true);

        setTitle("Run Script");

        this.guiModel = guiModel;

        textArea = new JTextArea(8,24);
        textArea.setLineWrap(true);
        JScrollPane jsp = new JScrollPane(textArea);

        JLabel label = new JLabel("     ");
        Object[] message = new Object[] {
                "Specify a sequence of actions to run."
                , "Actions are case-insensitive."
                , "Whitespace is ignored."
                , label
                , "You can specify:"
                , "    N,E,S,W to move in the corresponding direction"
                , "    < to start plowing"
                , "    > to end plowing"
                , jsp
        };

        Object[] options = new Object[] {
                saveButton
                , cancelButton
        };

        optionPane = new JOptionPane(message
                            , JOptionPane.PLAIN_MESSAGE
                            , JOptionPane.OK_CANCEL_OPTION
                            , null
                            , options
                            , saveButton);

        setContentPane(optionPane);

        // Closing the window is routed through the pane as CLOSED_OPTION, so it takes the same
        // hide path in propertyChange as Cancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(JOptionPane.CLOSED_OPTION);
            }
        });

        optionPane.addPropertyChangeListener(this);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent ce) {
                textArea.requestFocusInWindow();
            }
        });

        pack();
    }

    /*
     * Trivial Overrides ------------------------------------------------------
     */
    @Override
    public void setVisible(boolean visible) {
        if( visible ) {
            textArea.setText(guiModel.script());
            textArea.selectAll();
        }
        super.setVisible(visible);
    }

    /* ActionListener */
    public void actionPerformed(ActionEvent ae) {
        // Setting the pane's value to the Run option makes propertyChange treat this event exactly
        // like a press of the Run button.
        optionPane.setValue(saveButton);
    }

    /* PropertyChangeListener */
    public void propertyChange(PropertyChangeEvent pce) {
        String propName = pce.getPropertyName();
        // Only value or input-value changes from this pane are handled, and only while the dialog
        // is showing; every other property event is ignored.
        if( !isVisible() || pce.getSource() != optionPane
                    || !(JOptionPane.VALUE_PROPERTY.equals(propName)
                        || JOptionPane.INPUT_VALUE_PROPERTY.equals(propName)) ) {
            return;
        }

        Object value = optionPane.getValue();

        // Ignore the reset to the uninitialized value.
        if( value == JOptionPane.UNINITIALIZED_VALUE )
            return;

        // Resetting before acting lets a later choice of the same option change the value again
        // and fire a new event; the event fired by this reset returns at the check above.
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

        // Keep the dialog open if running the script reported errors.
        if( saveButton.equals(value) ) {
            String script = textArea.getText();

            if( guiModel.processScript(script) != null ) {
                textArea.requestFocusInWindow();
                return;
            }
        }

        setVisible(false);
    }
}
