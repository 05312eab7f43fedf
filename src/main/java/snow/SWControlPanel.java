/*
 * Builds the side panel with three stacked sections: grid city settings, plowing rules, and output
 * figures with undo and reset buttons. Every control writes straight into the shared SWGUIModel
 * taken from the parent frame. The panel also listens to that model, and on each change it
 * rewrites the output labels and sets each control back to the model's values. The make methods
 * read the model and store the spinner models, check boxes and labels in fields, so the
 * constructor must take guiModel before building the panes. updateControls and updateLabels depend
 * on those fields being set.
 */
package snow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SWControlPanel extends JPanel  implements ActionListener, 
							ChangeListener, 
							ItemListener{
							

    /**
     * addTo gives every child this panel's background, so nested panels match it.
     */
    static final Color BACKGROUNDCOLOR=new Color(232,232,232);

    /**
     * These action commands let actionPerformed tell the two entrance radio buttons apart.
     */
    static final String CORNERS_STRING="snow.SWControlPanel.CORNERS";
    static final String SIDES_STRING="snow.SWControlPanel.SIDES";

    static final int BORDER_PADDING=5;

    SWGUIModel guiModel;
    SnowWalkerFrame parent;

    SpinnerNumberModel widthModel, heightModel, plowsModel, lengthModel;
    SpinnerListener sl=new SpinnerListener();
    JCheckBox boundaryOnlyBox, allowRetraceBox, walkThroughBox;
    JLabel scoreLabel, timeLabel, maxStreetsLabel, streetsLabel;
    JLabel plowsLabel, plowsLeftLabel, totalStreetsPlowedLabel, 
	totalStreetsLeftLabel;

    JPanel gridCityPane, plowingRulesPane, outputPane;

    boolean sizesSet=false;

    public SWControlPanel(SnowWalkerFrame parent){
	super();
	this.parent=parent;
	guiModel=this.parent.guiModel;
	
	guiModel.addChangeListener(this);
	
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	setBackground(BACKGROUNDCOLOR);
	setBorder(BorderFactory.createMatteBorder(1,1,1,0, Color.BLACK));
	
	gridCityPane=makeGridCityPane();
	plowingRulesPane=makePlowingRulesPane();
	outputPane=makeOutputPane();

	// The two settings sections get their maximum size fixed at their minimum. BoxLayout never
	// stretches a component past its maximum, so any spare height goes to outputPane.
	shrink(gridCityPane);
	shrink(plowingRulesPane);

	addTo(this, gridCityPane);
	addTo(this, plowingRulesPane);
	addTo(this, outputPane);
	
    }


    void shrink(Component c){
	Dimension d=c.getMinimumSize();

	c.setPreferredSize(d);
	c.setMaximumSize(d);
    }

    void addTo(Container c, Component comp){
	comp.setBackground(getBackground());
	c.add(comp);
    }

    void addTo(Container c, Component comp, Object constraints){
	comp.setBackground(getBackground());
	c.add(comp, constraints);
    }

    /**
     * Adds BORDER_PADDING (5) pixels of padding on every side.
     */
    Border emptyBorder(){
	return BorderFactory.createEmptyBorder(BORDER_PADDING, 
					      BORDER_PADDING, 
					      BORDER_PADDING, 
					      BORDER_PADDING);
    }

    /**
     * The empty padding sits outside the titled line, spacing the sections apart.
     */
    Border titledPaddedBorder(String s){
	return BorderFactory.createCompoundBorder(emptyBorder(),
						  BorderFactory.
						  createTitledBorder(s));
    }

    /**
     * Both spinners go in the centre column, and their two labels go in a one-column grid on the
     * left ("Before") or right ("After"). Because each grid has two rows, each label lines up with
     * its spinner.
     */
    JPanel makeTwoSpinnerPane(SpinnerNumberModel model1, String desc1,
			      SpinnerNumberModel model2, String desc2,
			      boolean before){
	JPanel spinnerPane=new JPanel(new GridLayout(0,1));
	addTo(spinnerPane, new JSpinner(model1));
	addTo(spinnerPane, new JSpinner(model2));

	JPanel labelPane=new JPanel(new GridLayout(0,1));
	addTo(labelPane, new JLabel(desc1));
	addTo(labelPane, new JLabel(desc2));

	JPanel pane=new JPanel(new BorderLayout());
	addTo(pane, spinnerPane, "Center");
	addTo(pane, labelPane, (before ? "Before" : "After"));

	return pane;
    }

    JPanel makeDimPane(){
	// Both spinners start at the model's current size, limited to MIN_DIM..MAX_DIM (0..20) in
	// steps of 1, and report changes through the shared SpinnerListener.
	widthModel=new SpinnerNumberModel(guiModel.width(), 
					  SWConstants.MIN_DIM,
					  SWConstants.MAX_DIM,
					  1);
	heightModel=new SpinnerNumberModel(guiModel.height(), 
					   SWConstants.MIN_DIM,
					   SWConstants.MAX_DIM,
					   1);
	
	widthModel.addChangeListener(sl);
	heightModel.addChangeListener(sl);

	return makeTwoSpinnerPane(widthModel, " blocks across",
				  heightModel, " blocks down", false);
    }

    JPanel makeEntrancesPane(){

	JPanel pane=new JPanel();
	pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

	JLabel label=new JLabel("Building entrances on:");
	label.setAlignmentX(0.5f);
	addTo(pane, label);

	//selection state of these buttons is read from the model

	JRadioButton cornersBtn=new JRadioButton("corners");
	// The button model reads its selection from guiModel instead of storing it, so no ButtonGroup
	// is needed. Clicking sets corners in the model, the model notifies stateChanged, and the
	// repaint redraws both buttons from the new value.
	cornersBtn.setModel(new DefaultButtonModel(){
	    public boolean isSelected(){
		return guiModel.corners();
	    }
	});
	cornersBtn.setActionCommand(CORNERS_STRING);
	cornersBtn.addActionListener(this);

	JRadioButton sidesBtn=new JRadioButton("sides");
	sidesBtn.setModel(new DefaultButtonModel(){
	    public boolean isSelected(){
		return !guiModel.corners();
	    }
	});
	sidesBtn.setActionCommand(SIDES_STRING);
	sidesBtn.addActionListener(this);


	JPanel btnPane=new JPanel();
	addTo(btnPane, cornersBtn);
	addTo(btnPane, sidesBtn);
	addTo(pane, btnPane);

	pane.setBorder(emptyBorder());
	
	return pane;
    }

    JPanel makeGridCityPane(){
	JPanel pane=new JPanel();
	pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

	JPanel dimPane=makeDimPane();

	dimPane.setBorder(emptyBorder());
	addTo(pane, dimPane);

	addTo(pane, makeEntrancesPane());

	// Toggling this box reaches the model through itemStateChanged, and updateControls keeps it in
	// step afterwards.
	walkThroughBox=new JCheckBox("Walk through buildings");
	walkThroughBox.setSelected(guiModel.walkThrough());
	walkThroughBox.addItemListener(this);
	walkThroughBox.setAlignmentX(0.5f);
	addTo(pane, walkThroughBox);

	JButton costsButton=new JButton(parent.configureCostsAction);
	costsButton.setAlignmentX(0.5f);
	addTo(pane, costsButton);

	pane.setBorder(titledPaddedBorder("Grid City"));

	return pane;
    }

    JPanel makeNumbersPane(){
	// The plow and street limits range from 0 to 99, and the label below shows that 0 means no
	// limit.
	plowsModel=new SpinnerNumberModel(guiModel.maxPlows(), 
					  SWConstants.MIN_PLOWS,
					  SWConstants.MAX_PLOWS,
					  1);
	lengthModel=new SpinnerNumberModel(guiModel.maxTotalStreets(), 
					   SWConstants.MIN_LENGTH,
					   SWConstants.MAX_LENGTH,
					   1);
	
	plowsModel.addChangeListener(sl);
	lengthModel.addChangeListener(sl);

	return makeTwoSpinnerPane(plowsModel, "Max # plows:",
				  lengthModel, "Max total streets:", true);
    }

    JPanel makeCheckboxPane(){

	boundaryOnlyBox=new JCheckBox("Only start on boundary");
	boundaryOnlyBox.setSelected(guiModel.boundaryOnly());
	boundaryOnlyBox.addItemListener(this);
	
	allowRetraceBox=new JCheckBox("Allow retrace");
	allowRetraceBox.setSelected(guiModel.allowRetrace());
	allowRetraceBox.addItemListener(this);

	JPanel pane=new JPanel(new GridLayout(0, 1));
	addTo(pane, boundaryOnlyBox);
	addTo(pane,  allowRetraceBox);
	
	return pane;
	
    }

    
    JPanel makePlowingRulesPane(){
	JPanel pane=new JPanel();
	pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

	JPanel numbersPane=new JPanel();
	numbersPane.setLayout(new BoxLayout(numbersPane, BoxLayout.Y_AXIS));
	addTo(numbersPane, makeNumbersPane());
	JLabel label=new JLabel("(0 = no limit)");
	label.setAlignmentX(0.5f);
	addTo(numbersPane, label);

	numbersPane.setBorder(emptyBorder());
	addTo(pane, numbersPane);
	
	addTo(pane, makeCheckboxPane());

	pane.setBorder(titledPaddedBorder("Plowing Rules"));

	return pane;
    }


    JPanel makeOutputPane(){
	JPanel pane=new JPanel();
	pane.setLayout(new BorderLayout());

	JPanel numbersPane=new JPanel();
	numbersPane.setLayout(new GridLayout(0,1));
	scoreLabel=new JLabel();
	timeLabel=new JLabel();
	maxStreetsLabel=new JLabel();
	streetsLabel=new JLabel();
	plowsLabel=new JLabel();
	plowsLeftLabel=new JLabel();
	totalStreetsPlowedLabel=new JLabel();
	totalStreetsLeftLabel=new JLabel();

	updateLabels();

	addTo(numbersPane, scoreLabel);
	addTo(numbersPane, timeLabel);
	addTo(numbersPane, maxStreetsLabel);
	addTo(numbersPane, streetsLabel);
	addTo(numbersPane, plowsLabel);
	addTo(numbersPane, plowsLeftLabel);
	addTo(numbersPane, totalStreetsPlowedLabel);
	addTo(numbersPane, totalStreetsLeftLabel);
	addTo(pane, numbersPane, BorderLayout.NORTH);
	pane.setBorder(titledPaddedBorder("Output"));

	JPanel btnPane=new JPanel();
	btnPane.setLayout(new GridLayout(0,1));
	// Undo and reset use actions owned by the model, so their enabled state follows the model.
	JButton undoButton=new JButton(guiModel.undoAction);
	JButton resetButton=new JButton(guiModel.resetAction);
	addTo(btnPane, undoButton);
	addTo(btnPane, resetButton);
	addTo(pane, btnPane, BorderLayout.SOUTH);

	return pane;
    }

    public void actionPerformed(ActionEvent ae){
	String command=ae.getActionCommand();
	if(CORNERS_STRING.equals(command)){
	    guiModel.corners(true);
	}
	else if(SIDES_STRING.equals(command)){
	    guiModel.corners(false);
	}
    }

    /**
     * Time is the street count times PLOW_MINUTES, for example 6 streets × 20 = 120 minutes. The
     * remaining counts pass through SWGUIModel.formatInt rather than plain string joining.
     */
    void updateLabels(){
	scoreLabel.setText("Score: " + SWGUIModel.formatDouble(guiModel.score()));
	int totalMinutes=guiModel.maxStreets()*SWConstants.PLOW_MINUTES;
	timeLabel.setText("Time: "+ totalMinutes + " minutes");
	maxStreetsLabel.setText("Max # Streets: " + guiModel.maxStreets());
	streetsLabel.setText("# Streets: " + guiModel.streets());
	plowsLabel.setText("Plows Used: " + guiModel.plowsUsed());

	String plowsLeft=SWGUIModel.formatInt(guiModel.plowsRemaining());
	plowsLeftLabel.setText("Plows Left: " + plowsLeft);
	totalStreetsPlowedLabel.
	    setText("Total Streets Plowed: " + guiModel.totalStreetsPlowed());
	String totalStreetsLeft=
	    SWGUIModel.formatInt(guiModel.totalStreetsRemaining());
	totalStreetsLeftLabel.
	    setText("Total Streets Left: " + totalStreetsLeft);
    }

    /**
     * SpinnerNumberModel and JCheckBox fire events only when the value actually changes. Copying
     * values that already match the model therefore triggers no listener, and the update stops
     * here.
     */
    void updateControls(){
	widthModel.setValue(guiModel.width());
	heightModel.setValue(guiModel.height());
	plowsModel.setValue(guiModel.maxPlows());
	lengthModel.setValue(guiModel.maxTotalStreets());

	boundaryOnlyBox.setSelected(guiModel.boundaryOnly());
	allowRetraceBox.setSelected(guiModel.allowRetrace());
	walkThroughBox.setSelected(guiModel.walkThrough());
    }

    /**
     * This runs for every model change, including ones started by this panel's own controls.
     */
    public void stateChanged(ChangeEvent ce){
	updateLabels();
	updateControls();
	repaint();
    }

    /**
     * The state change becomes a boolean, SELECTED or otherwise, and the event source is matched
     * by identity against the three check boxes.
     */
    public void itemStateChanged(ItemEvent e){
	ItemSelectable i=e.getItemSelectable();
	boolean selected=(e.getStateChange()==ItemEvent.SELECTED);

	if(i==boundaryOnlyBox){
	    guiModel.setBoundaryOnly(selected);
	}
	else if(i==allowRetraceBox){
	    guiModel.setAllowRetrace(selected);
	}
	else if(i==walkThroughBox){
	    guiModel.setWalkThrough(selected);
	}


    }

    /**
     * One listener serves all four spinner models and tells them apart by identity. A width or
     * height change passes the other dimension unchanged from the model.
     */
    class SpinnerListener implements ChangeListener{
	public void stateChanged(ChangeEvent e){
	    SpinnerNumberModel model=(SpinnerNumberModel)e.getSource();
	    // The models were built from int values, so the number they hold is an integer and
	    // intValue loses nothing.
	    int newVal=model.getNumber().intValue();

	    if(model==widthModel){
		guiModel.setDimension(newVal, guiModel.height());
	    }
	    else if(model==heightModel){
		guiModel.setDimension(guiModel.width(), newVal);
	    }
	    else if(model==plowsModel){
		guiModel.setMaxPlows(newVal);
	    }
	    else if(model==lengthModel){
		guiModel.setMaxTotalStreets(newVal);
	    }
	}
    }
}
