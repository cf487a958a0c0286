/*
 * Sends SETWATCHINGGAME for this player and game, reads that game's player list, and hands it to
 * chooseGameDialog when both are non-null.
 */
package SollaTo;

import javax.swing.DefaultListModel;

class SetWatchingGame extends ClientAction {

  private Game game;

  public SetWatchingGame(Game game) {
    this.game = game;
  }

  public void run() {
    nc.nu.
        sendText("SETWATCHINGGAME\u25a0" + nc.actPlayerID + "\u25a0" +
                 game.gameID, 0);
    DefaultListModel list = nc.nu.readPlayersList(0, game);
    if (list != null && nc.chooseGameDialog != null) {
      nc.chooseGameDialog.updatePlayersList(game, list);
    }
  }
}
