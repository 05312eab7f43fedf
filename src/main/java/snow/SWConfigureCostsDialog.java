/*
 * Runs a modal dialog for editing the four walk-through costs, built as a JOptionPane with one
 * text field per cost index. Each time the dialog is shown, setVisible fills the fields from the
 * model. Pressing Enter in a field, clicking a button or closing the window only sets the option
 * pane's value. propertyChange then reacts to that value: Save checks and stores all four costs,
 * Defaults restores the model's defaults, and any other value just hides the dialog.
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
import javax.swing.JTextField;

public class SWConfigureCostsDialog extends JDialog implements ActionListener, PropertyChangeListener{
    JTextField costFields[]=new JTextField[SWConstants.COSTS];
    SWGUIModel guiModel;
    JOptionPane optionPane;

    String saveButton="Save";
    String defaultsButton="Defaults";
    String cancelButton="Cancel";
    
    SWConfigureCostsDialog(SWGUIModel g, JFrame parent){
	// Modal, so a call to setVisible(true) blocks until propertyChange hides the dialog again.
	super(parent, true);
	
	for(int i=0;i<SWConstants.COSTS;i++){
	    costFields[i]=new JTextField(5);
	    costFields[i].addActionListener(this);
	}
	setTitle("Configure Walk Through Costs");
	guiModel=g;
	
	String msgString1 = "Specify the cost to walk through a building between:";
	JLabel gap=new JLabel();

	Object[] array={msgString1,
			gap,
			"adjacent corner entrances",costFields[SWConstants.CORNER_ADJACENT],
			"opposite corner entrances",costFields[SWConstants.CORNER_OPPOSITE],
			"adjacent side entrances",costFields[SWConstants.SIDE_ADJACENT],
			"opposite side entrances",costFields[SWConstants.SIDE_OPPOSITE],
			"These settings only apply when \"Walk through buildings\" is enabled.\n"
	};
	
	Object[] options={saveButton, defaultsButton, cancelButton};
	optionPane=new JOptionPane(array, JOptionPane.PLAIN_MESSAGE,
				   JOptionPane.YES_NO_CANCEL_OPTION,
				   null,
				   options,
				   saveButton);
	setContentPane(optionPane);

	// Closing the window sets CLOSED_OPTION instead of hiding the dialog directly, so
	// propertyChange handles a close the same way as Cancel.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent we){
		    optionPane.setValue(JOptionPane.CLOSED_OPTION);
		}
	    });

	optionPane.addPropertyChangeListener(this);

	addComponentListener(new ComponentAdapter(){
		public void componentShown(ComponentEvent ce){
		    costFields[0].requestFocusInWindow();
		}
	    });

	pack();
    }

    /**
     * Reloads the fields from the model on every show, so text left unsaved from an earlier visit
     * is discarded.
     */
    public void setVisible(boolean b){
	if(b){
	    for(int i=0;i<SWConstants.COSTS;i++){
		costFields[i].setText(Double.toString(guiModel.walkThroughCost(i)));
	    }
	}
	super.setVisible(b);
    }

    public void actionPerformed(ActionEvent e){
	// Enter in any cost field acts the same as clicking Save.
	optionPane.setValue(saveButton);
    }

    public void propertyChange(PropertyChangeEvent e){
	String prop=e.getPropertyName();

	if(isVisible() && e.getSource()==optionPane &&
	   (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))){
	    Object v=optionPane.getValue();

	    // The reset below also fires a value change; this return ignores that second event.
	    if(v==JOptionPane.UNINITIALIZED_VALUE){
		return;
	    }

	    // JOptionPane fires only when its value changes, so the value is cleared here to let the
	    // same button fire again, for example a second Save after a rejected entry.
	    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

	    // Costs go into a scratch array so the model is updated only after all four fields pass
	    // the check.
	    double costs[]=new double[SWConstants.COSTS];

	    if(saveButton.equals(v)){
		
		for(int i=0;i<SWConstants.COSTS;i++){
		    double cost;
		    try{
			cost=Double.parseDouble(costFields[i].getText());
		    }catch(NumberFormatException notANumber){
			cost=-1; // rejected below, like a negative cost
		    }
		    // For example, "abc" becomes -1 and "-0.5" stays negative, so both are rejected. "0"
		    // is accepted.
		    if(cost<0){
			costFields[i].selectAll();
			JOptionPane.showMessageDialog(
			     null,
			     "Costs must be non-negative numbers",
			     "Error",
    			     JOptionPane.ERROR_MESSAGE);
			costFields[i].requestFocusInWindow();
			return; //don't close dialog
		    }
		    costs[i]=cost;
		}
		
		guiModel.setWalkThroughCosts(costs);
	    }
	    else if(defaultsButton.equals(v)){
		guiModel.restoreWalkThroughDefaults();
	    }
	    //else [cancelButton]
	    setVisible(false);
	}
    }
}
