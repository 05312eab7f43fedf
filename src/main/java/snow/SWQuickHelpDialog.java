/*
 * Shows fixed keyboard and mouse hints in a dialog owned by the given frame, with a plain
 * JOptionPane as its content. When the pane takes on a real value, such as from its default
 * button, the dialog resets that value and hides itself.
 */
package snow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SWQuickHelpDialog extends JDialog implements PropertyChangeListener {
    JOptionPane optionPane;

    SWQuickHelpDialog(JFrame frame) {
        super(frame);

        setTitle("Quick Help");

        optionPane = new JOptionPane(getQuickHelpMessage()
                , JOptionPane.PLAIN_MESSAGE
                , JOptionPane.DEFAULT_OPTION);
        setContentPane(optionPane);

        optionPane.addPropertyChangeListener(this);

        pack();
    }

    String getQuickHelpMessage() {
        String[] helpStrings = {
                    "Use the arrow keys to move the plow around."
                    , "Hit Enter to toggle plowing on/off."
                    , "Click on a block to inspect it."
        };
        StringBuilder sb = new StringBuilder();
        for( String helpString : helpStrings ) {
            sb.append(helpString + "\n");
        }
        return sb.toString();
    }

    public void propertyChange(PropertyChangeEvent pce) {
        // Every pane property change lands here, and this check also swallows the change fired by
        // the reset below.
        if( optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE )
            return;

        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        setVisible(false);
    }
}
