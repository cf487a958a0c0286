/*
 * Asks for the stats of the player named nick. It stores the second field of an OK reply, or
 * otherwise an invalid-account message, in nc.stringResp, then wakes threads waiting on nc.rs.
 */
package SollaTo;

class GiveStats extends ClientAction
{
    private int actPlayerID;
    private String nick;
    
    public GiveStats(int actPlayerID, String nick)
    {
        this.actPlayerID=actPlayerID;
        this.nick=nick;
    }
    
    @Override
    public void run()
    {
        nc.nu.sendText("GIVESTATS"+"\u25a0"+actPlayerID+"\u25a0"+nick,0);
        String response=nc.nu.readText(0);
        String []cmd=response.split("\u25a0");
        if(response.startsWith("OK"))
        {
            nc.stringResp=cmd[1];
        }
        else
        {
            nc.stringResp=Languages.invalidAccount[nc.L]+nick+"!";
        }
        synchronized(nc.rs)
        {
            nc.rs.notifyAll();
        }
    }
}
