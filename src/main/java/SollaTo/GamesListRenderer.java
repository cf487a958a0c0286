/*
 * Renders each Game entry as one line: its name, player count and status, with a private-game
 * marker appended when it applies. The status text and colour depend only on whether state is 1.
 */
package SollaTo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class GamesListRenderer extends JLabel implements ListCellRenderer
{
    NeuroClient nc;
    
    public GamesListRenderer(NeuroClient nc)
    {
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
        this.nc=nc;
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // For a non-Game value, the label is returned unchanged, still showing whatever the
        // previous cell set.
        if(value instanceof Game)
        {
            Game game=(Game)value;
            if(isSelected)
            {
                setBackground(list.getSelectionBackground());
            }
            setFont(list.getFont());
            // For example, a game named Arena with 2 of 4 players gives "Arena (2/4) | " before
            // the status text.
            String text=game.name+" ("+game.playersSize+"/"+game.nPlayers+") | ";
            // State 1 is shown as waiting, in black; any other state value is shown as running, in
            // dark gray.
            if(game.state==1)
            {
                text+=Languages.waitingForPlayers[nc.L];
                setForeground(Color.BLACK);
            }
            else
            {
                text+=Languages.gameRunning[nc.L];
                setForeground(Color.DARK_GRAY);
            }
            if(game.privGame) text+=" | "+Languages.privGame[nc.L];
            setIcon(null);
            setText(text);
            // Opacity follows selection, as in FractionsListRenderer, so unselected rows show the
            // list's own background.
            setOpaque(isSelected);
            return this;
        }
        else return this;
    }
}
