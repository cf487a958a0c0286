/*
 * Fetches a snapshot of the current game and applies it locally. A BADGAME reply shows a warning,
 * wakes waiters and sends the user back to leave and choose a game. Any other reply sets each
 * non-observer player's token count and available tokens, then restores each board token's state
 * and places it on its hex. The run ends by sending DONE and waking threads waiting on nc.rs.
 */
package SollaTo;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class GiveGameImage extends ClientAction
{
    private int actPlayerID;
    private int gameID;
    
    public GiveGameImage(int actPlayerID, int gameID)
    {
        this.actPlayerID=actPlayerID;
        this.gameID=gameID;
    }
    
    @Override
    public void run()
    {
        nc.nu.sendText("GIVEGAMEIMAGE"+"\u25a0"+actPlayerID+"\u25a0"+gameID,0);
        String reading=nc.nu.readText(0).trim();
        if(reading.equals("BADGAME"))
        {
            JOptionPane.showMessageDialog(null,Languages.invalidGame[nc.L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);
            synchronized(nc.rs)
                                {
                                    nc.rs.notifyAll();
                                }
            nc.leaveGame();
            nc.chooseGame();
        }
        else
        {
            // leading entries hold the hands of the playing (non-observer) players, the rest are tokens on the board
            String []image=reading.split("\u2022");
            int playersCount=0;
            try
            {
                synchronized(nc.actGame)
                {
                    for(int i=0;i<nc.actGame.players.size();i++)
                    {
                        final Player player=nc.actGame.players.get(i);
                        if(!player.obs)
                        {
                            // A hand entry is tokensLeft followed by three token IDs; for example
                            // "12■5■-1■7" leaves 12 tokens, makes tokens 5 and 7 available and
                            // skips the -1 empty slot.
                            String []tokens=image[playersCount].trim().split("\u25a0");
                            player.tokensLeft=Integer.parseInt(tokens[0]);
                            for(int j=1;j<4;j++)
                            {
                                int tokenID=Integer.parseInt(tokens[j]);
                                if(tokenID==-1) continue;
                                Token tok=(Token)nc.ng.fractionsTokens[player.fraction.fractionID].get(nc.ng.fractionsTokens[player.fraction.fractionID].indexOf(new Token(tokenID)));
                                tok.makeAvaiable(player.playerID, player.tokensLeft, true);
                            }
                            // The counter is copied to a final local because the anonymous
                            // Runnable needs one; op pairs this hand entry with the opponent box
                            // and nick at the same position.
                            final int op=playersCount;
                            SwingUtilities.invokeLater(new Runnable(){public void run(){
                            ((PortalBorder)nc.ng.opTokensBoxes[op].getBorder()).header=nc.ng.opponents[op].nick+"("+player.tokensLeft+")";
                            nc.ng.opTokensBoxes[op].repaint();}});
                            playersCount++;
                        }
                    }
                }
            }
            catch(NullPointerException e)
            {
            }
            // Board entries start right after the hand entries consumed, even if a
            // NullPointerException ended the hand loop early; for example "23■2■false■true■3■4■6"
            // gives token 23 2 HP, attacker false, victim true, direction 3, and places it on
            // boardArray[4][6].
            for(int i=playersCount;i<image.length;i++)
            {
                String []tokenS=image[i].split("\u25a0");
                int tokenID=Integer.parseInt(tokenS[0]);
                Token tok=(Token)nc.ng.allTokens.get(nc.ng.allTokens.indexOf(new Token(tokenID)));
                tok.actHP=Integer.parseInt(tokenS[1]);
                tok.attacker=Boolean.parseBoolean(tokenS[2]);
                tok.victim=Boolean.parseBoolean(tokenS[3]);
                tok.setDirection(Integer.parseInt(tokenS[4]));
                Hex hex=nc.ng.boardArray[Integer.parseInt(tokenS[5])][Integer.parseInt(tokenS[6])];
                tok.place(hex,tok.actHP);
            }
            nc.ng.boardPanel.repaint();
            nc.nu.sendText("DONE",0);
            synchronized(nc.rs)
                                {
                                    nc.rs.notifyAll();
                                }
        }
    }
}
