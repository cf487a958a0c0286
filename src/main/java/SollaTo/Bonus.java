package SollaTo;

/** A module's bonus in one direction (7 medic, 13 quartermaster).
 */
public class Bonus extends Effect{
    public short actualType;

    public Bonus(short type, String specialName){
        this.actualType = type;
    }
}
