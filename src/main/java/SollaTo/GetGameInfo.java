/*
 * Asks for one game's details and reads back a Game. When setMe is set, it takes the acting player
 * and fraction from that game. It then swaps matching opponent entries and refills the players
 * list model in nc.ng. Finally it stores the game in nc.actGame and nc.gameResp and wakes threads
 * waiting on nc.rs.
 */
package SollaTo;

class GetGameInfo extends ClientAction
{
    private int actPlayerID;
    private int gameID;
    private boolean setMe;
    
    public GetGameInfo(int actPlayerID, int gameID, boolean setMe)
    {
        this.actPlayerID=actPlayerID;
        this.gameID=gameID;
        this.setMe=setMe;
    }
    
    @Override
    public void run()
    {
        // Cleared first, so a waiter sees null unless this run has stored a game.
        nc.gameResp=null;
        nc.nu.sendText("GETGAMEINFO"+"\u25a0"+actPlayerID+"\u25a0"+gameID,0);
        Game game=nc.nu.readGameInfo(0);
        if(game!=null && setMe)
        {
            // The probe Player is built from the ID alone, and indexOf locates the list's own
            // entry so that its fraction can be read.
            nc.actPlayer=game.players.get(game.players.indexOf(new Player(actPlayerID)));
            nc.actFraction=nc.actPlayer.fraction;
        }
        if(nc.ng!=null && game!=null){for(int i=0;i<nc.ng.opponents.length;i++){
         for(int j=0;j<game.players.size();j++)
         {
               final Player current=game.players.get(j);
                if(nc.ng.opponents[i].equals(current))
                    nc.ng.opponents[i]=game.players.get(j);
         }
        }}
        if(nc.ng!=null && game!=null)
        {
            nc.ng.playersListItems.clear();
            for(int i=0;i<game.players.size();i++)
            {
                nc.ng.playersListItems.addElement(game.players.get(i));
            }
            nc.ng.playersList.revalidate();
            nc.ng.playersList.repaint();
        }
        nc.actGame=game;
        nc.gameResp=game;
        if(nc.rs!=null)
        synchronized(nc.rs)
                            {
                                nc.rs.notifyAll();
                            }
    }
}
