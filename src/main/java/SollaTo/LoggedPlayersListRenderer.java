/*
 * Renders Player entries in a Swing list as their text. The text is black when state is 2 and
 * otherwise in the fraction's color, with a VIP icon when vip is set; other values get the
 * component unchanged from its previous use.
 */
package SollaTo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class LoggedPlayersListRenderer extends JLabel implements ListCellRenderer
{
    NeuroClient nc;
    
    public LoggedPlayersListRenderer(NeuroClient nc)
    {
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
        this.nc=nc;
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if(value instanceof Player)
        {
            Player player=(Player)value;
            if(isSelected)
            {
                setBackground(list.getSelectionBackground());
            }
            setFont(list.getFont());
            String text = player.toString();
            if(player.state==2) setForeground(Color.BLACK);
            else setForeground(player.fraction.color);
            if(player.vip) setIcon(new ImageIcon(nc.vipImage));
            else setIcon(null);
            setText(text);
            // Only selected cells paint a background, so a selection color set on an earlier call
            // never shows behind an unselected cell drawn by this shared component.
            setOpaque(isSelected);
            return this;
        }
        else return this;
    }
}
