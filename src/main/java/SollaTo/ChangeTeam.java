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
        RequestSender rs=nc.rs;
        nc.stringResp=null;
        try
        {
            String text="CHANGETEAM"+"\u25a0"+actPlayerID;
            for(int i=0;i<playerIDs.length && i<2;i++)
            {
                text+="\u25a0"+playerIDs[i];
            }
            nc.nu.sendText(text,0);
            String response=nc.nu.readText(0);
            if(response==null || response.trim().equals("ERROR"))
            {
                nc.stringResp=Languages.serverNotRespondingGame[nc.L];
            }
            else
            {
                response=response.trim();
                String []cmd=response.split("\u25a0");
                if(cmd[0].equals("OK"))
                {
                    nc.stringResp="OK";
                }
                else if(cmd[0].equals("NO") && response.indexOf("\u25a0")>=0)
                {
                    nc.stringResp=response.substring(response.indexOf("\u25a0")+1);
                }
                else
                {
                    nc.stringResp=response;
                }
            }
        }
        catch(RuntimeException e)
        {
            nc.log(e.toString());
            nc.stringResp=Languages.serverNotRespondingGame[nc.L];
        }
        finally
        {
            if(rs!=null)
            {
                synchronized(rs)
                {
                    rs.notifyAll();
                }
            }
        }
    }
}
