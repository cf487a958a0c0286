/*
 * Holds one game record from the server for the lobby list: its settings, a list model of its
 * players and, in team games, two teams. Identity is gameID alone, so a newer record of the same
 * game is equal to the old one, and shouldBeReplacedBy decides whether its shown fields changed.
 */
package SollaTo;

import java.util.ArrayList;
import javax.swing.DefaultListModel;

public class Game{
    public enum GameModes {STANDARD, POINTS, VAMPIRE}

    public String name;
    public int gameID;
    /** 1 waiting for players, 2 running, 4 final round, 5 finished
     */
    public int state;
    public int nPlayers;
    /** number of players in the game, observers not counted
     */
    public int playersSize;
    public boolean teamplay;
    public GameModes mode;
    public boolean randomFractions;
    /** turn time in seconds
     */
    public int turnTime;
    public boolean privGame;
    public boolean friendly;
    public boolean duplicates;
    public boolean standardArmies;
    public boolean babelArmies;
    public boolean duelArmies;
    public String privGamePassword;
    /**
     * This is a Swing list model, so it can be set directly as the model of a JList.
     */
    public DefaultListModel<Player> players = new DefaultListModel<Player>();
    /** teams 1 and 2 of a team game; empty otherwise
     */
    public ArrayList<Team> teams = new ArrayList<Team>();

    /** A game as the server's game record gives it (creatorID and observers are not kept).
     */
    public Game(NeuroClient nc, String name, int gameID, int state, int nPlayers, int playersSize, int creatorID, int observers,
            boolean teamplay, GameModes mode, boolean randomFractions, int turnTime, boolean privGame, boolean friendly,
            boolean duplicates, boolean standardArmies, boolean babelArmies, boolean duelArmies, String privGamePassword){
        this.name = name;
        this.gameID = gameID;
        this.state = state;
        this.nPlayers = nPlayers;
        this.playersSize = playersSize;
        this.teamplay = teamplay;
        this.mode = mode;
        this.randomFractions = randomFractions;
        this.turnTime = turnTime;
        this.privGame = privGame;
        this.friendly = friendly;
        this.duplicates = duplicates;
        this.standardArmies = standardArmies;
        this.babelArmies = babelArmies;
        this.duelArmies = duelArmies;
        this.privGamePassword = privGamePassword;
        if (teamplay){
            // Each team gets nPlayers / 2 slots, with integer division; for example, 4 players
            // give 2 and 2.
            teams.add(new Team(1, "1", nPlayers / 2));
            teams.add(new Team(2, "2", nPlayers / 2));
        }
    }

    /** Does the newer record of this game differ in anything shown?
     */
    public boolean shouldBeReplacedBy(Game newer){
        // This compares every stored field except gameID, players and teams. privGamePassword is
        // dereferenced here, so it must not be null on this object.
        return !(name.equals(newer.name) && state == newer.state && nPlayers == newer.nPlayers
                && playersSize == newer.playersSize && teamplay == newer.teamplay && mode == newer.mode
                && randomFractions == newer.randomFractions && turnTime == newer.turnTime
                && privGame == newer.privGame && privGamePassword.equals(newer.privGamePassword)
                && friendly == newer.friendly && duplicates == newer.duplicates
                && standardArmies == newer.standardArmies && babelArmies == newer.babelArmies
                && duelArmies == newer.duelArmies);
    }

    public String toString(){
        return name;
    }

    /**
     * Equality by gameID lets a list model find the older record of the same game and replace it.
     */
    public boolean equals(Object o){
        return (o instanceof Game) && ((Game)o).gameID == this.gameID;
    }

    public int hashCode(){
        // The hash depends only on gameID, which keeps it consistent with equals.
        return 83 * 7 + gameID;
    }
}
