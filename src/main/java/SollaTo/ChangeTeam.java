/*
 * Sends a CHANGETEAM request made of the acting player's ID and then each given player's ID,
 * joined by ■, stores the server's reply in nc.stringResp and then wakes every thread waiting on
 * nc.rs.
 */
package SollaTo;

class ChangeTeam extends ClientAction
{
    private int actPlayerID;
    private int[] playerIDs;
    
    public ChangeTeam(int actPlayerID, int[] playerIDs)
    {
        this.actPlayerID=actPlayerID;
        this.playerIDs=playerIDs;
    }
    
    @Override
    public void run()
    {
        nc.stringResp=null;
        String text="CHANGETEAM"+"\u25a0"+actPlayerID;
        for(int i=0;i<playerIDs.length;i++)
            text+="\u25a0"+playerIDs[i];
        nc.nu.sendText(text,0);
        nc.stringResp=nc.nu.readText(0);
        synchronized(nc.rs)
        {
            nc.rs.notifyAll();
        }
    }
}
