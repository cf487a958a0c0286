/*
 * Draws each Fraction entry of a list or combo box in the faction's colour, with its name picked
 * by nc.L. Any other value is drawn in the list's foreground colour as its text. One label
 * instance is reused for every cell, so each call resets the font, colour, text and opacity.
 */
package SollaTo;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class FractionsListRenderer extends JLabel implements ListCellRenderer
{
    NeuroClient nc;
    
    public FractionsListRenderer(NeuroClient nc)
    {
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
        this.nc=nc;
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if(isSelected)
        {
            setBackground(list.getSelectionBackground());
        }
        setFont(list.getFont());
        if(value instanceof Fraction)
        {
            Fraction fraction=(Fraction)value;
            setForeground(fraction.color);
            setText(fraction.name[nc.L]);
        }
        else
        {
            // a JComboBox may still hold its placeholder Strings, and renders null at index -1
            setForeground(list.getForeground());
            setText(value==null ? " " : value.toString());
        }
        // Opacity follows selection, so an unselected cell shows the list's own background.
        setOpaque(isSelected);
        return this;
    }
}
