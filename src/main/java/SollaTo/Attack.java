package SollaTo;

/** An attack of a token in one direction. The client only checks that one exists;
 * the battle is resolved by the server, so the values from the data file are not kept.
 */
public class Attack extends Effect{
    public Attack(int type, int strength, String specialName, int initiative1, int initiative2, int initiative3){
    }
}
