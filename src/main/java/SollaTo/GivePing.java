/*
 * Asks for the ping of the player named nick, leaves a localized message in nc.stringResp either
 * way, then wakes threads waiting on nc.rs.
 */
package SollaTo;

class GivePing extends ClientAction
{
    private int actPlayerID;
    private String nick;
    
    public GivePing(int actPlayerID, String nick)
    {
        this.actPlayerID=actPlayerID;
        this.nick=nick;
    }
    
    @Override
    public void run()
    {
        nc.nu.sendText("GIVEPING"+"\u25a0"+actPlayerID+"\u25a0"+nick,0);
        String response=nc.nu.readText(0);
        if(response.startsWith("OK"))
        {
            int toEnd=response.indexOf("\u25a0");
            // The ping is everything after the first separator, so "OK■42" yields 42; parseInt
            // throws if that part is not an integer.
            nc.stringResp=Languages.actualPing[nc.L][0]+nick+Languages.actualPing[nc.L][1]+Integer.parseInt(response.substring(toEnd+1,response.length()));
        }
        else
        {
            nc.stringResp=Languages.notLoggedIn[nc.L][0]+nick+Languages.notLoggedIn[nc.L][1];
        }
        synchronized(nc.rs)
        {
            nc.rs.notifyAll();
        }
    }
}
