package SollaTo;

public class Player implements Comparable<Player>{
    public int playerID;
    public String nick;
    public Fraction fraction;
    /** 1 in a game, 2 in the lobby or left the game, 3 ready, 7 headquarters destroyed
     */
    public int state;
    public int teamID;
    public Team myTeam;
    public int points;
    public int HQHP;
    public int ping;
    public int tokensLeft;
    public boolean isCreator;
    public boolean vip;
    public boolean obs;
    /** the game this player is in; null on the logged players list
     */
    public Game game;

    /** Probe for lookups by playerID.
     */
    public Player(int playerID){
        this.playerID = playerID;
    }

    /** A player as the server's player record gives it.
     */
    public Player(NeuroClient nc, Game game, String nick, int playerID, int fractionID, int teamID, int state, int points, int HQHP, int ping, int tokensLeft, int isCreator, boolean vip){
        this.game = game;
        this.nick = nick;
        this.playerID = playerID;
        if (fractionID >= 0 && fractionID < Fraction.ALL.length){
            this.fraction = Fraction.ALL[fractionID];
        }else{
            this.fraction = Fraction.NONE;
        }
        this.teamID = teamID;
        this.state = state;
        this.points = points;
        this.HQHP = HQHP;
        this.ping = ping;
        this.tokensLeft = tokensLeft;
        this.isCreator = isCreator == 1;
        this.vip = vip;
        this.obs = fraction.equals(Fraction.OBS);
    }

    /** Is p this player or, in a team game, its team mate?
     */
    public boolean sameTeam(Player p){
        if (p == null){
            return false;
        }
        if (equals(p)){
            return true;
        }
        return game != null && game.teamplay && teamID > 0 && teamID == p.teamID;
    }

    /** Is the player who plays fraction f on this player's side?
     */
    public boolean sameTeam(Fraction f){
        if (f.equals(fraction)){
            return true;
        }
        if (game == null){
            return false;
        }
        for (int i = 0; i < game.players.size(); i++){
            Player current = game.players.get(i);
            if (f.equals(current.fraction)){
                return sameTeam(current);
            }
        }
        return false;
    }

    public boolean shouldWeb(Player p){
        return !sameTeam(p);
    }

    public boolean shouldAttack(Player p){
        return !sameTeam(p);
    }

    public boolean canPush(Player pusherOwner){
        return !sameTeam(pusherOwner);
    }

    public boolean canUseOtherInstantOn(Player tokenOwner){
        return sameTeam(tokenOwner);
    }

    public int compareTo(Player p){
        String mine = nick == null ? "" : nick;
        String other = p.nick == null ? "" : p.nick;
        return mine.compareToIgnoreCase(other);
    }

    public String toString(){
        return nick;
    }

    public boolean equals(Object o){
        return (o instanceof Player) && ((Player)o).playerID == this.playerID;
    }

    public int hashCode(){
        return 83 * 7 + playerID;
    }
}
