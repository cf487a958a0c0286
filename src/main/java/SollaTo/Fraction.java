/*
 * Defines a fixed table of factions, each with an ID, an English and a Polish name, and a colour.
 * ALL holds IDs 0 to 13 at the index equal to their ID, while NONE (14) and ADMIN (15) stay
 * outside it. The four lists are read-only windows on ALL that pick the army groups offered as
 * game options. Equality and hashing use only fractionID, so entries that share a name and a
 * colour are still distinct.
 */
package SollaTo;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fraction{
    public int fractionID;
    /** {English, Polish}; the Polish name is also the army's resource folder
     */
    public String[] name;
    public Color color;

    /** @param army whether this is a playable army (no caller reads it back)
     */
    public Fraction(int fractionID, String[] name, Color color, boolean army){
        // The army flag is accepted but not stored.
        this.fractionID = fractionID;
        this.name = name;
        this.color = color;
    }

    public static final Fraction RANDOM = new Fraction(0, new String[]{"Random", "Losowa"}, new Color(110, 110, 110), false);
    public static final Fraction MOLOCH = new Fraction(1, new String[]{"Moloch", "Moloch"}, new Color(180, 0, 0), true);
    public static final Fraction POSTERUNEK = new Fraction(2, new String[]{"Outpost", "Posterunek"}, new Color(0, 120, 0), true);
    public static final Fraction BORGO = new Fraction(3, new String[]{"Borgo", "Borgo"}, new Color(170, 110, 0), true);
    public static final Fraction HEGEMONIA = new Fraction(4, new String[]{"Hegemony", "Hegemonia"}, new Color(0, 60, 180), true);
    /**
     * IDs 5 to 8 reuse the very same name array and Color objects as IDs 1 to 4, so they look
     * identical but compare unequal.
     */
    public static final Fraction MOLOCH2 = new Fraction(5, MOLOCH.name, MOLOCH.color, true);
    public static final Fraction POSTERUNEK2 = new Fraction(6, POSTERUNEK.name, POSTERUNEK.color, true);
    public static final Fraction BORGO2 = new Fraction(7, BORGO.name, BORGO.color, true);
    public static final Fraction HEGEMONIA2 = new Fraction(8, HEGEMONIA.name, HEGEMONIA.color, true);
    public static final Fraction NEODZUNGLA = new Fraction(9, new String[]{"Neojungle", "Neodzungla"}, new Color(0, 125, 125), true);
    public static final Fraction NOWYJORK = new Fraction(10, new String[]{"New York", "NowyJork"}, new Color(120, 40, 160), true);
    public static final Fraction DUEL1 = new Fraction(11, new String[]{"Duel army 1", "Armia pojedynkowa 1"}, new Color(120, 70, 20), true);
    public static final Fraction DUEL2 = new Fraction(12, new String[]{"Duel army 2", "Armia pojedynkowa 2"}, new Color(200, 0, 120), true);
    public static final Fraction OBS = new Fraction(13, new String[]{"Observer", "Obserwator"}, new Color(60, 80, 100), false);
    /** a player who has left the game; outside ALL */
    public static final Fraction NONE = new Fraction(14, new String[]{"None", "Brak"}, new Color(150, 150, 150), false);
    /** server lines in the chat; outside ALL */
    public static final Fraction ADMIN = new Fraction(15, new String[]{"Server", "Serwer"}, new Color(0, 0, 0), false);

    /** every fraction a server may send, indexed by fractionID */
    public static final Fraction[] ALL = {RANDOM, MOLOCH, POSTERUNEK, BORGO, HEGEMONIA,
        MOLOCH2, POSTERUNEK2, BORGO2, HEGEMONIA2, NEODZUNGLA, NOWYJORK, DUEL1, DUEL2, OBS};
    /**
     * subList has an exclusive end index, so this list holds IDs 1 to 4. Arrays.asList is backed
     * by ALL, so these views reflect ALL's elements, and they cannot be modified through the list.
     */
    public static final List<Fraction> list = Collections.unmodifiableList(Arrays.asList(ALL).subList(1, 5));
    /**
     * This list holds IDs 1 to 8: the four base armies followed by their duplicates.
     */
    public static final List<Fraction> dupList = Collections.unmodifiableList(Arrays.asList(ALL).subList(1, 9));
    /**
     * This list holds IDs 9 and 10.
     */
    public static final List<Fraction> babelList = Collections.unmodifiableList(Arrays.asList(ALL).subList(9, 11));
    /**
     * This list holds IDs 11 and 12.
     */
    public static final List<Fraction> duelList = Collections.unmodifiableList(Arrays.asList(ALL).subList(11, 13));

    /**
     * This always returns the English name; FractionsListRenderer picks name[nc.L] instead.
     */
    public String toString(){
        return name[0];
    }

    /**
     * Equality is by ID only, so MOLOCH and MOLOCH2 are unequal even though they share a name and
     * a colour.
     */
    public boolean equals(Object o){
        return (o instanceof Fraction) && ((Fraction)o).fractionID == this.fractionID;
    }

    public int hashCode(){
        // The hash depends only on fractionID, which keeps it consistent with equals; for example,
        // ID 3 hashes to 581 + 3 = 584.
        return 83 * 7 + fractionID;
    }
}
