/*
 * Requests the top-10 list. It stores the localized heading plus everything after the reply's
 * first separator, or a localized error if the reply doesn't start with OK, in nc.stringResp, then
 * wakes waiters on nc.rs.
 */
package SollaTo;

class GiveTop10 extends ClientAction
{
    private int actPlayerID;
    
    public GiveTop10(int actPlayerID)
    {
        this.actPlayerID=actPlayerID;
    }
    
    @Override
    public void run()
    {
        nc.nu.sendText("GIVETOP10"+"\u25a0"+actPlayerID,0);
        String response=nc.nu.readText(0);
        if(response.startsWith("OK"))
        {
            int toEnd=response.indexOf("\u25a0");
            nc.stringResp=Languages.top10list[nc.L]+response.substring(toEnd+1,response.length());
        }
        else
        {
            nc.stringResp=Languages.error[nc.L];
        }
        synchronized(nc.rs)
        {
            nc.rs.notifyAll();
        }
    }
}
