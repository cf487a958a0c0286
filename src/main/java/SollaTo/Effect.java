package SollaTo;

/** What a token does in one direction: an Attack (Token.effects[dir][0]) or a Bonus (Token.effects[dir][1]).
 */
public abstract class Effect{
}
