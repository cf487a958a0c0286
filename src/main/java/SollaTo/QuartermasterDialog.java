/*
 * A modal dialog that asks, in the client's language, about token tok at segment seg. It stacks
 * vertically a question label, a yes/no checkbox, a combo box of the directions in which tok has
 * an effect, and an OK button. Checking the box enables the combo. okButton, yesNoCheckBox and
 * attacksBox are public, so code holding the dialog can handle OK and read the answer.
 */
package SollaTo;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class QuartermasterDialog extends JDialog
{	
	NeuroGame ng;

	int myWidth;
	int myHeight;

	public JButton okButton;
	public Action yesNoAction;
	public JCheckBox yesNoCheckBox;
	public JComboBox attacksBox;

	class EnterESCListener implements KeyListener
	{
		/**
		 * Enter triggers okButton.doClick, which fires the button's action listeners as a real
		 * click would; all other keys are ignored.
		 */
		public void keyPressed(KeyEvent e)
		{
			if(e.getKeyCode()==KeyEvent.VK_ENTER)
				okButton.doClick();
		}
		public void keyReleased(KeyEvent e){}
		public void keyTyped(KeyEvent e){}
	}

	public QuartermasterDialog(final NeuroGame ng, int width, int height, int seg, Token tok)
	{
		// The dialog is modal and owned by the static NeuroClient.frame, and closing it disposes
		// it.
		super(NeuroClient.frame,"Neuroshima Hex Online", true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.ng=ng;
		myWidth=width;
		myHeight=height;

		okButton = new JButton("OK");

	    Container cp = getContentPane();
	    cp.setLayout(new FlowLayout());

	    Box vBox = Box.createVerticalBox();
	    vBox.add(Box.createVerticalGlue());

	    Box labelBox = Box.createHorizontalBox();
	    labelBox.add(Box.createHorizontalGlue());
	    // The question is built from three language fragments placed around the token name and the
	    // segment number, all indexed by ng.nc.L.
	    labelBox.add(new JLabel(Languages.quartermasterAsk[ng.nc.L][0]+tok.name[ng.nc.L]+Languages.quartermasterAsk[ng.nc.L][1]+seg+Languages.quartermasterAsk[ng.nc.L][2]));
	    labelBox.add(Box.createHorizontalGlue());
	    vBox.add(labelBox);
	    vBox.add(Box.createVerticalStrut(5));

	    Box yesNoBox = Box.createHorizontalBox();
	    yesNoBox.add(Box.createHorizontalGlue());
	    // Every toggle copies the checkbox state to the combo's enabled flag. The combo starts
	    // disabled, matching the unchecked box.
	    yesNoAction = new AbstractAction(Languages.quartermasterYesNo[ng.nc.L])
			{
			    public void actionPerformed(ActionEvent e)
			    {
					attacksBox.setEnabled(yesNoCheckBox.isSelected());
			    }
			};
		yesNoCheckBox = new JCheckBox(yesNoAction);

	    yesNoBox.add(yesNoCheckBox);
	    yesNoBox.add(Box.createHorizontalGlue());
	    vBox.add(yesNoBox);
	    vBox.add(Box.createVerticalStrut(5));

	    Box directionBox = Box.createHorizontalBox();
	    directionBox.add(Box.createHorizontalGlue());
	    attacksBox = new JComboBox();
	    // Adds one Direction for each effects row whose first entry is non-null, using the row
	    // index as the direction. Example: if only rows 0 and 3 are set, the combo lists
	    // directions 0 and 3.
	    for(int i=0;i<tok.effects.length;i++)
		{
			if(tok.effects[i][0] != null)
			{
				attacksBox.addItem(new Direction(ng, i));
			}
		}
		// setSelectedIndex(0) throws IllegalArgumentException when no item was added, so tok needs
		// at least one effect.
		attacksBox.setSelectedIndex(0);
		attacksBox.setEnabled(false);
	    directionBox.add(attacksBox);
	    directionBox.add(Box.createHorizontalGlue());
	    vBox.add(directionBox);
	    vBox.add(Box.createVerticalStrut(5));

	    Box buttonBox = Box.createHorizontalBox();
	    buttonBox.add(Box.createHorizontalGlue());

		buttonBox.add(okButton);

	    buttonBox.add(Box.createHorizontalGlue());
	    vBox.add(buttonBox);

	    vBox.add(Box.createVerticalGlue());

	    cp.add(vBox);

		// The minimum and maximum sizes are both width×height, and the FlowLayout centers vBox.
		setMinimumSize(new Dimension(width,height));
		setMaximumSize(new Dimension(width,height));
		setResizable(true);
    }
}
