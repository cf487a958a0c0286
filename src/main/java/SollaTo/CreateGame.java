/*
 * Sends one create-game request built from the constructor's values, reads the reply into
 * nc.stringResp, then wakes every thread waiting on nc.rs. The steps must run in this order: clear
 * stringResp, send, read, notify. That order ensures a woken waiter finds the reply already
 * stored, and that stringResp stays null until the reply arrives.
 */
package SollaTo;

class CreateGame extends ClientAction
{
    private int actPlayerID;
    private String name;
    private int nPlayers;
    private int fractionID;
    private boolean teamplay;
    private String mode;
    private int turnTime;
    private boolean privGame;
    private String privGamePassword;
    private boolean friendly;
    private boolean duplicates;
    private boolean standardArmies;
    private boolean babelArmies;
    private boolean duelArmies;
    
    public CreateGame(int actPlayerID, String name, int nPlayers, int fractionID, boolean teamplay, String mode, int turnTime, boolean privGame, String privGamePassword, boolean friendly, boolean duplicates, boolean standardArmies, boolean babelArmies, boolean duelArmies)
    {
        this.actPlayerID=actPlayerID;
        this.name=name;
        this.nPlayers=nPlayers;
        this.fractionID=fractionID;
        this.teamplay=teamplay;
        this.mode=mode;
        this.turnTime=turnTime;
        this.privGame=privGame;
        this.privGamePassword=privGamePassword;
        this.friendly=friendly;
        this.duplicates=duplicates;
        this.standardArmies=standardArmies;
        this.babelArmies=babelArmies;
        this.duelArmies=duelArmies;
    }
    
    @Override
    public void run()
    {
        nc.stringResp=null;
        // The values are joined with the U+25A0 character after the keyword; booleans print as
        // "true" or "false", and a null password is sent as "-". For example, a 2-player game
        // named Arena gives "CREATEGAME■7■Arena■2■0■false■…".
        nc.nu.sendText("CREATEGAME"+"\u25a0"+actPlayerID+"\u25a0"+name+"\u25a0"+nPlayers+"\u25a0"+fractionID+"\u25a0"+teamplay+"\u25a0"+mode+"\u25a0"+turnTime+"\u25a0"+privGame+"\u25a0"+(privGamePassword==null ? "-" : privGamePassword)+"\u25a0"+friendly+"\u25a0"+duplicates+"\u25a0"+standardArmies+"\u25a0"+babelArmies+"\u25a0"+duelArmies,0);
        nc.stringResp=nc.nu.readText(0);
        // notifyAll must be called while holding nc.rs's monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized(nc.rs)
        {
            nc.rs.notifyAll();
        }
    }
}
