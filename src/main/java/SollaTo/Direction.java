package SollaTo;

/** A direction relative to a token's front, shown in the quartermaster's choice.
 */
public class Direction{
    private NeuroGame ng;
    public int index;

    public Direction(NeuroGame ng, int index){
        this.ng = ng;
        this.index = index;
    }

    public String toString(){
        return Languages.directions[ng.nc.L][index];
    }
}
