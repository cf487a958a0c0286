package SollaTo;

import java.util.LinkedList;

public class Team{
    /** lista graczy należących do drużyny
     */
    public LinkedList players = new LinkedList();
    /** nazwa drużyny
     */
    public String name;
    /** identyfikator drużyny
     */
    public int teamID;
    /** ilość zawodników drużyny
     */
    public int size;
    
    /** Standardowy konstruktor.
     *
     *@param teamID identyfikator drużyny
     *@param name nazwa drużyny
     *@param size wielkość drużyny.
     */
    public Team(int teamID, String name, int size){
        this.name = name;
        this.size = size;
        this.teamID = teamID;
    }
    
    /**
     * Leaves size at 0 and name null, so toString returns null.
     */
    public Team(int teamID){
        this.teamID = teamID;
        name = null;
    }
    
    /** Dodaje gracza do drużyny.
     *
     * @param newPlayer gracz w celu dodania.
     *@return gracz wygryziony.
     */
    public Player addPlayer(Player newPlayer){
        // A full team evicts its oldest member and returns it; the evicted player keeps its teamID
        // and myTeam.
        Player returned = null;
        if (players.size() == size){
            returned = (Player) players.removeFirst();
            players.addLast(newPlayer);
        }else{
            players.addLast(newPlayer);
        }
        newPlayer.teamID = this.teamID;
        newPlayer.myTeam = this;
        return returned;
    }
    
    /**Usuwa gracza z ekipy.
     *@param player gracz do usunięcia.
     *@return true, jeśli gracz był w drużynie, false w przydku przeciwnym.
     */
    public boolean removePlayer(Player player){
        // Resets teamID to -1 but leaves myTeam pointing at this team.
        if (players.contains(player)){
            players.remove(player);
            player.teamID = -1;
            return true;
        }
        return false;
    }
    
    /** Zwraca ilość punktów zdobytych przez drużynę,
     *
     *@return ilość punktów zdobytych przez drużynę
     */
    public int teamPoints(){
        int points = 0;
        for (int i = 0; i<players.size(); i++){
            points += ((Player)players.get(i)).points;
        }
        // Capped at 20 points per slot: size 3 with 75 raw points gives 60.
        if (points > (20*size)){
            points = (20*size);
        }
        return points;
    }

    /** Zwraca aktualną ilość punktów życia bazy należącej do drużyny.
     *
     *@return aktualna ilość punków życia bazy.
     */
    public int teamHQHP(){
        int HP = 0;
        for (int i = 0; i < players.size(); i++){
            HP += ((Player)players.get(i)).HQHP;
        }
        return HP;
    }

    public boolean isAlive(){
        int i;
        for (i =0; i<players.size(); i++){
            // States 2 and 7 count as out; any other state keeps the team alive, and an empty team
            // is never alive.
            if ((((Player)players.get(i)).state != 2) && (((Player)players.get(i)).state != 7))
                return true;
        }
        return false;
    }

    public String toString(){
        return name;
    }

    public boolean equals(Object o) {
        // Identity is teamID alone; name, size and members are ignored, matching hashCode.
        return ((o instanceof Team) && ((Team)o).teamID == this.teamID);
    }

    public int hashCode() {
        int hash = 7;
        // For example, teamID 2 hashes to 83*7+2 = 583.
        hash = 83 * hash + this.teamID;
        return hash;
    }
}
