/*
 * Sends a join request with the player, game and fraction IDs, stores the raw reply in
 * nc.stringResp (cleared beforehand) and wakes threads waiting on nc.rs.
 */
package SollaTo;

class JoinGame extends ClientAction
{
    private int actPlayerID;
    private Game game;
    private Fraction fraction;
    
    public JoinGame(int actPlayerID, Game game, Fraction fraction)
    {
        this.actPlayerID=actPlayerID;
        this.game=game;
        this.fraction=fraction;
    }
    
    @Override
    public void run()
    {
        nc.stringResp=null;
        nc.nu.sendText("JOIN"+"\u25a0"+actPlayerID+"\u25a0"+game.gameID+"\u25a0"+fraction.fractionID,0);
        nc.stringResp=nc.nu.readText(0);
        synchronized(nc.rs)
        {
            nc.rs.notifyAll();
        }
    }
}
