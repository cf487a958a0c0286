package SollaTo;

import java.util.LinkedList;

public class Team{
    /** lista graczy nale¿¹cych do dru¿yny
     */
    public LinkedList players = new LinkedList();
    /** nazwa dru¿yny
     */
    public String name;
    /** identyfikator dru¿yny
     */
    public int teamID;
    /** iloœæ zawodników dru¿yny
     */
    public int size;
    
    /** Standardowy konstruktor.
     *
     *@param teamID identyfikator dru¿yny
     *@param name nazwa dru¿yny
     *@param size wielkoœæ dru¿yny.
     */
    public Team(int teamID, String name, int size){
        this.name = name;
        this.size = size;
        this.teamID = teamID;
    }
    
    public Team(int teamID){
        this.teamID = teamID;
        name = null;
    }
    
    /** Dodaje gracza do dru¿yny.
     *
     * @param newPlayer gracz w celu dodania.
     *@return gracz wygryziony.
     */
    public Player addPlayer(Player newPlayer){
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
     *@param player gracz do usuniêcia.
     *@return true, jeœli gracz by³ w dru¿ynie, false w przydku przeciwnym.
     */
    public boolean removePlayer(Player player){
        if (players.contains(player)){
            players.remove(player);
            player.teamID = -1;
            return true;
        }
        return false;
    }
    
    /** Zwraca iloœæ punktów zdobytych przez dru¿ynê,
     *
     *@return iloœæ punktów zdobytych przez dru¿ynê
     */
    public int teamPoints(){
        int points = 0;
        for (int i = 0; i<players.size(); i++){
            points += ((Player)players.get(i)).points;
        }
        if (points > (20*size)){
            points = (20*size);
        }
        return points;
    }

    /** Zwraca aktualn¹ iloœæ punktów ¿ycia bazy nale¿¹cej do dru¿yny.
     *
     *@return aktualna iloœæ punków ¿ycia bazy.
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
            if ((((Player)players.get(i)).state != 2) && (((Player)players.get(i)).state != 7))
                return true;
        }
        return false;
    }

    public String toString(){
        return name;
    }

    public boolean equals(Object o) {
        return ((o instanceof Team) && ((Team)o).teamID == this.teamID);
    }

    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + this.teamID;
        return hash;
    }
}
