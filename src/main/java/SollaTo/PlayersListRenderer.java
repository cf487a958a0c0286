/*
 * Renders each Player in a list as one reused JLabel, colored by the player's fraction. Selected
 * rows and players in state 3 get their own background. Text suffixes mark the creator and, in
 * team games, the player's team. VIP players get an icon. Rendering also attaches the context-menu
 * listener to the list.
 */
package SollaTo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class PlayersListRenderer extends JLabel implements ListCellRenderer
{
	public NeuroClient nc;
	private PlayersContextMenuListener menuListener;
	public PlayersListRenderer(NeuroClient nc)
	{
		this.nc = nc;
		menuListener = new PlayersContextMenuListener(nc);
		setOpaque(true);
		setHorizontalAlignment(LEFT);
		setVerticalAlignment(CENTER);
	}

	public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
	{	
		// Any value that is not a Player gets the label back unchanged from the previous cell.
		if(value instanceof Player)
		{	
			Player player = (Player)value;
			setFont(list.getFont());
			
			setForeground(player.fraction.color);
			// Opacity is switched per row so that ordinary rows let the list's background show
			// through.
			if(isSelected)
			{
				setBackground(list.getSelectionBackground());
				setOpaque(true);
			}
			else if(player.state==3)
			{
				setBackground(Color.PINK);
				setOpaque(true);
			}
			else
			{
				setOpaque(false);
			}

			String text = player.toString();
			if(player.isCreator) text+="(*)";

			try
			{
				// Team data is read while holding nc.actGame's lock. The team is found by equals
				// against a Team built from the player's teamID. Observers get no team suffix. A
				// NullPointerException, such as when there is no active game, is swallowed so the
				// row still renders.
				synchronized(nc.actGame)
				{
					if(nc.actGame.teamplay && !player.obs) text+="|"+nc.actGame.teams.get(nc.actGame.teams.indexOf(new Team(player.teamID)));
				}
			}
			catch(NullPointerException e){}

			if(player.vip)
			{
				setIcon(new ImageIcon(nc.vipImage));
			}
			else
			{
				setIcon(null);
			}
			setText(text);
			list.removeMouseListener(menuListener); // one listener a list, however often it renders
			list.addMouseListener(menuListener);
		}
		return this;
	}
}
