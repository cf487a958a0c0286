/*
 * Requests the games list and routes the reply by toDialog. When toDialog is false, it stores the
 * list in nc.listResp and wakes threads waiting on nc.rs. When toDialog is true, it hands a
 * non-null list to an existing choose-game dialog without waking anyone.
 */
package SollaTo;

import javax.swing.DefaultListModel;

class GiveGamesList extends ClientAction
{
    private int actPlayerID;
    private boolean toDialog;
    
    public GiveGamesList(int actPlayerID, boolean toDialog)
    {
        this.actPlayerID=actPlayerID;
        this.toDialog=toDialog;
    }
    
    @Override
    public void run()
    {
        nc.nu.sendText("GIVEGAMESLIST"+"\u25a0"+actPlayerID+"\u25a0"+toDialog,0);
        DefaultListModel list=nc.nu.readGamesList(0);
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
            if(list!=null && nc.chooseGameDialog!=null)nc.chooseGameDialog.updateGamesList(list);
        }
    }
}
