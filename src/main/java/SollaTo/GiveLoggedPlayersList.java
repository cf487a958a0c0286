/*
 * Requests the logged-in players list and routes it by toDialog. When toDialog is false, it puts
 * the list in nc.listResp and wakes threads waiting on nc.rs. When toDialog is true, it passes a
 * non-null list to the choose-game dialog, if that dialog exists, and wakes no one.
 */
package SollaTo;

import javax.swing.DefaultListModel;

class GiveLoggedPlayersList extends ClientAction
{
    private int actPlayerID;
    private boolean toDialog;
    
    public GiveLoggedPlayersList(int actPlayerID, boolean toDialog)
    {
        this.actPlayerID=actPlayerID;
        this.toDialog=toDialog;
    }
    
    @Override
    public void run()
    {
        nc.nu.sendText("GIVELOGGEDPLAYERSLIST"+"\u25a0"+actPlayerID+"\u25a0"+toDialog,0);
        DefaultListModel list=nc.nu.readPlayersList(0,null);
        if(!toDialog)
        {
            nc.listResp=list;
            synchronized(nc.rs)
                    {
                        nc.rs.notifyAll();
                    }
        }
        else
        {
            if(list!=null && nc.chooseGameDialog!=null) nc.chooseGameDialog.updateLoggedPlayersList(list);
        }
    }
}
