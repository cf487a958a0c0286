/*
 * Right-clicking a player list opens a popup menu of actions on the selected player. Three items
 * send a chat command through nc.newChatEntry using the client's active nick, fraction and game
 * id. The fourth puts a private-message prefix into whichever message field is open.
 * PlayersListRenderer creates one instance and attaches it to the list it renders.
 */
package SollaTo;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

class PlayersContextMenuListener extends MouseAdapter
{
	NeuroClient nc;
	PlayersContextMenuListener(NeuroClient nc)
	{
		this.nc = nc;
	}

	public void mouseClicked(MouseEvent e) 
	{		
		// BUTTON3 is the right mouse button, so all other clicks are ignored.
		if(e.getButton()==MouseEvent.BUTTON3)
		{
			MouseEvent me = e;

			Component comp = SwingUtilities.getDeepestComponentAt(me.getComponent(),me.getX(),me.getY());
			// If a menu path is already selected, a popup is already showing, so no second one is
			// stacked over it.
			if(MenuSelectionManager.defaultManager().getSelectedPath().length>0)
				return;

			// The cast relies on the clicked component being the list itself; the renderer adds
			// this listener only to JLists.
			JList tc = (JList)comp;
			
			// The menu acts on the list's current selection rather than the row under the pointer;
			// with nothing selected no menu appears.
			final Player player = (Player)tc.getSelectedValue();
			
			if(player==null)
				return;
			
			JPopupMenu menu = new JPopupMenu();
			
			menu.add(new AbstractAction(Languages.showStats[nc.L])
			{
				public void actionPerformed(ActionEvent e)
				{	
					nc.newChatEntry(null,nc.actNick,nc.actFraction,"/stats "+player.nick,nc.actGameID,true);
				}
			});
			menu.add(new AbstractAction(Languages.checkPing[nc.L])
			{
				public void actionPerformed(ActionEvent e)
				{	
					nc.newChatEntry(null,nc.actNick,nc.actFraction,"/ping "+player.nick,nc.actGameID,true);
				}
			});
			menu.add(new AbstractAction(Languages.sendPM[nc.L])
			{
				public void actionPerformed(ActionEvent e)
				{
					JTextField field = null;
					// The first visible field wins, in this order: the choose-game dialog, then
					// the ready dialog, then the game window. If none exists, the click does
					// nothing.
					if(nc.chooseGameDialog!=null && nc.chooseGameDialog.isVisible())
						field = nc.chooseGameDialog.messageField;
					else if(nc.readyDialog!=null && nc.readyDialog.isVisible())
						field = nc.readyDialog.messageField;
					else if(nc.ng!=null)
						field = nc.ng.messageField;

					if(field != null)
					{
						// The trailing space lets the user type the message straight after the
						// nick.
						field.setText("/msg "+player.nick+" ");
						field.requestFocus();
					}
				}
			});
			menu.add(new AbstractAction(Languages.sendAlert[nc.L])
			{
				public void actionPerformed(ActionEvent e)
				{	
					nc.newChatEntry(null,nc.actNick,nc.actFraction,"/alert "+player.nick,nc.actGameID,true);
				}
			});

			// The click point is converted from the event source's coordinates to the list's, so
			// the menu opens at the pointer.
			Point pt = SwingUtilities.convertPoint(me.getComponent(),me.getPoint(),tc);
			menu.show(tc,pt.x,pt.y);
				
		}
	}
}
