/*
 * Represents one game piece on the client: its identity, owner, HP and movement, its board or slot
 * position, and the webs, shields and directed effects used in combat. Constructors find the owner
 * among the current game's players and load one image per graphics set, waiting until all are
 * loaded. Lifecycle methods (place, unPlace, makeAvaiable, makeUnavaiable, throwAway) update the
 * token and the hexes and slots it shares with NeuroGame. They send a SendClientMsg only when the
 * invoker is the local player and queue a repaint on the Swing thread. Combat queries (isWebbed,
 * scopedBy, connectedMedic, connectedQuartermaster) look at neighbours through NeuroGame and also
 * write marker fields on the tokens they visit.
 */
package SollaTo;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

/**
 * Identity rests on tokenID alone, so a bare Token(id) finds the real token in lists and sets.
 * State changes need paired calls by the caller, because unPlace leaves the state as it is and
 * throwAway leaves hex and slot references as they are.
 */
public class Token implements Cloneable { //Jakiś żeton
    public static enum Type {
        UNIT,
        MODULE,
        INSTANT,
        FOUNDATION
    } //Typy żetonów
    public static enum FoundationType {
        MINE,
        ROOTS
    } //Typ żetonu-podstawki
    /**
     * Constructors start at INSTACK. makeAvaiable sets AVAIABLE, place sets ONBOARD and throwAway
     * sets THROWNAWAY; unPlace and makeUnavaiable leave the state unchanged.
     */
    public static enum State {
        INSTACK,
        AVAIABLE,
        ONBOARD,
        THROWNAWAY
    } //Stany żetonu
        
    /**
     * Class loader used to resolve the image paths as classpath resources.
     */
    ClassLoader cl;
    public NeuroClient nc; //Odniesienie do klienta sieciowego
    
    public int tokenID; //ID żetonu
    public Type type; //Typ żetonu
    public FoundationType foundationType; //Typ podstawki (tylko dla podstawek)
    public boolean selected;
    public boolean placedRecently; //Czy żeton postawił właśnie gracz
    public State state; //Stan
    public boolean isHQ; //Czy HQ
    private NeuroGame ng; //Odniesienie do interfejsu graficznego
    /**
     * Holds one image per entry of ng.tokensOutlooks, in the same order, so index i picks the
     * picture for graphics set i.
     */
    public LinkedList images = new LinkedList(); //Obrazki reprezentujące żeton (na każdy zestaw grafik)
    /**
     * Indexed by the language index nc.L, as toString shows.
     */
    public String[] name; //Nazwa żetonu
    public Fraction fraction; //Frakcja do której należy żeton
    public int ownerID; //ID właściciela żetonu
    public Player owner; //Właściciel żetonu
    public int initialHP; //Początkowe życie
    public int actHP; //Aktualne życie
    public int initMove; //Ruch jaki otrzymuje ten żeton
    public int actMove; //Aktualny bufor ruchu
    public boolean venom; //Czy jest otruty
    public boolean CRaddedMove; //Czy będąc na planszy ma dodany ekstra ruch przez Combat Robota
    public boolean transportAddedMove; //Czy użyto transportera
    /**
     * -1 means no segment recorded. isWebbed resets it to -1 at the start of every check and sets
     * it only when the token is found webbed and the segment passed is not -1.
     */
    public int webbedInSegment = -1; //W ktorym segmencie został zawebowany
    /**
     * Same convention as webbedInSegment, kept by scopedBy.
     */
    public int scopedInSegment = -1;  //W ktorym segmencie został zescopowany
    /**
     * Set by scopedBy when exactly one scoper applies; a later null result does not clear it.
     */
    public Token scopedBy = null; //Żeton, który go scopuje
    public boolean attacker; //Czy ma jednocześnie i w tym segmencie atakować
    public boolean victim; //Czy jednocześnie i w tym segmencie go atakują
    /**
     * Set by connectedMedic when this token is chosen to absorb a wound; while it is non-null the
     * token is skipped as a medic.
     */
    public Hex healedHex; //Hex, który ten żeton teraz leczy
    public int healedHP; //Ile życia odzyskał z uzdrawiania
    public boolean quartermasterUsed; //Czy posilil sie cichym kwatermistrzem w danej turze
    public boolean quartermasterAskedInSegment; //Czy sila posilil sie cichym kwatermistrzem w danym segmencie
    public String takenFrom; //Skąd został zabrany
    public LinkedList movedFrom = new LinkedList(); //Gdzie stanął w tym segmencie
    /**
     * Effect index j of this token points along absolute direction (mainDirection + j) % 6.
     */
    public int mainDirection = 0; //Kierunek (od 0 do 5)
    
    /**
     * Slot names are "SLOT" plus a 1-based index; makeUnavaiable reads back only the single
     * character after "SLOT".
     */
    public String position = null; //Na jakiej pozycji jest (nazwa hexa lub SLOTn)
    public Hex hexPosition = null; //Hex na którym siedzi
    /**
     * The first index is the direction relative to mainDirection and the second is the level.
     * Level 1 holds a Bonus whose actualType selects the ability (7 for a medic and 13 for a
     * quartermaster in this class).
     */
    public Effect[][] effects = null; //Kierunki (od 0 do 5) i poziomy efektów
    public boolean[] shields = null; //W ktorym kierunku posiada tarcze
    /**
     * isWebbed compares the neighbour's web facing this token with this token's web facing back; a
     * web facing back cancels the neighbour's.
     */
    public boolean[] webs = null; //W ktorym kierunku posiada sieci
    public String[] descriptions = null; //Description of tokens
    public boolean pusher;
    public boolean pushed;
    public boolean spy;
    
    /**
     * Only set to false in the constructors shown here.
     */
    public boolean  haveExtraHPfromHQ;

    /**
     * effects must have at least six rows, each with a second column, because the type is chosen
     * from effects[i][1].
     */
    public Token(NeuroClient nc, final int ID, String[] name, Fraction fraction, int HP, int move, boolean HQ, String imgPath, Effect[][] effects, boolean[] webs, boolean[] shields, String[] descriptions, NeuroGame ng){//Constructor for unit and module
        this.nc = nc;
        this.descriptions = descriptions;
        cl = getClass().getClassLoader();
        this.tokenID = ID;
        state = State.INSTACK;
        this.ng = ng;
        this.name = name;
        this.fraction = fraction;
        try {
            // The owner is the first player whose fraction equals this token's. If nc.actGame or
            // the player list is null, the NullPointerException is swallowed and owner stays null
            // with ownerID 0.
            synchronized(nc.actGame) {
                for(int i = 0; i < ng.nc.actGame.players.size(); i++) {
                    Player current = ng.nc.actGame.players.get(i);
                    if(current.fraction.equals(fraction)) {
                        this.ownerID = current.playerID;
                        this.owner = current;
                        break;
                    }
                }
            }
        } catch(NullPointerException e){}
        
        this.initialHP = HP;
        this.actHP = HP;
        // Move values 0 and 1 are real movement. Values of 2 and above give no movement and act as
        // flags: 2 marks a pusher, 4 a spy, and any other value sets neither. Example: move 2
        // gives initMove 0, actMove 0 and pusher true.
        if(move<2){
            this.actMove = move;
            this.initMove = move;
        } else {
            this.actMove = 0;
            this.initMove = 0;
            if(move==2){
                pusher = true;
                pushed = false;
                spy = false;
            } else if(move==4){
                spy = true;
                pusher = false;
                pushed = false;
            }
        }
        this.effects = effects;
        this.shields = shields;
        this.webs = webs;
        this.isHQ = HQ;
        haveExtraHPfromHQ = false;

        boolean dontHaveBonuses = true;
        // A token is a MODULE as soon as any of its six directions has a level-1 effect, otherwise
        // it is a UNIT. For example, a non-null effects[3][1] alone is enough.
        for(int i=0;i<6;i++){//Ustalanie typu
            if(effects[i][1]!=null) {
                dontHaveBonuses = false;
                break;
            }
        }
        if(dontHaveBonuses) {
            this.type = Type.UNIT;
        } else {
            this.type = Type.MODULE;
        }
        ng.nc.log("Tworzenie zetonu: " + this);
        MediaTracker mediaTracker = new MediaTracker(ng);
        for(int i=0;i<ng.tokensOutlooks.size();i++){
            // The path is "Tokens/" + the outlook's second name + its version + "/" + imgPath. The
            // MediaTracker ID equals the outlook index, so each image can be awaited separately.
            String path = "Tokens/" + ((TokenOutlook)ng.tokensOutlooks.get(i)).getNames()[1] + ((TokenOutlook)ng.tokensOutlooks.get(i)).getVersion() + "/" + imgPath;
            ng.nc.log("path: " + path);
            Image img = Toolkit.getDefaultToolkit().getImage(cl.getResource(path));
            images.add(img);
            mediaTracker.addImage(img, i);
        }
        // Blocks until every image has loaded; an interrupt ends the process with exit code 1.
        for(int i=0;i<ng.tokensOutlooks.size();i++){
            try{
                mediaTracker.waitForID(i);
            } catch (InterruptedException ie) {
                System.err.println(ie);
                System.exit(1);
            }
        }
    }

    /**
     * Instant tokens get no HP, movement, effects, webs or shields, so those fields keep their
     * defaults of zero and null.
     */
    public Token(NeuroClient nc, final int ID, String[] name, Fraction fraction, String imgPath, String[] descriptions, NeuroGame ng){//Constructor for instant
        this.nc = nc;
        this.descriptions = descriptions;
        cl = getClass().getClassLoader();
        this.tokenID = ID;
        haveExtraHPfromHQ = false;
        this.type = Type.INSTANT;
        state = State.INSTACK;
        this.ng = ng;
        this.name = name;
        this.fraction = fraction;
        try {
            synchronized(nc.actGame) {
                for(int i = 0; i < ng.nc.actGame.players.size(); i++) {
                    Player current = ng.nc.actGame.players.get(i);
                    if(current.fraction.equals(fraction)) {
                        this.ownerID = current.playerID;
                        this.owner = current;
                        break;
                    }
                }
            }
        } catch(NullPointerException e) {}
        ng.nc.log("Tworzenie zetonu: " + this);
        MediaTracker mediaTracker = new MediaTracker(ng);
        for(int i=0;i<ng.tokensOutlooks.size();i++){
            String path = "Tokens/" + ((TokenOutlook)ng.tokensOutlooks.get(i)).getNames()[1] + ((TokenOutlook)ng.tokensOutlooks.get(i)).getVersion() + "/" + imgPath;
            ng.nc.log("path: " + path);
            Image img = Toolkit.getDefaultToolkit().getImage(cl.getResource(path));
            images.add(img);
            mediaTracker.addImage(img, i);
        }
        for(int i=0;i<ng.tokensOutlooks.size();i++){
            try{
                mediaTracker.waitForID(i);
            } catch (InterruptedException ie) {
                System.err.println(ie);
                System.exit(1);
            }
        }
    }

    /**
     * Foundations always start with 1 HP and carry a FoundationType, which place and checkPosition
     * test for MINE.
     */
    public Token(NeuroClient nc, int ID, String[] name, Fraction fraction, String imgPath, String[] descriptions, FoundationType fType, NeuroGame ng){ //Constructor for foundation
        this.nc = nc;
        this.descriptions = descriptions;
        cl = getClass().getClassLoader();
        this.tokenID = ID;
        this.actHP = 1; //Initial and actual hp is the same
        this.initialHP = 1;
        haveExtraHPfromHQ = false;
        this.type = Type.FOUNDATION;
        this.foundationType = fType;
        this.state = State.INSTACK;
        this.ng = ng;
        this.name = name;
        this.fraction = fraction;
        try {
            synchronized(nc.actGame) {
                for(int i = 0; i < ng.nc.actGame.players.size(); i++) {
                    Player current = ng.nc.actGame.players.get(i);
                    if(current.fraction.equals(fraction)) {
                        this.ownerID = current.playerID;
                        this.owner = current;
                        break;
                    }
                }
            }
        } catch(NullPointerException e) {}
        ng.nc.log("Tworzenie zetonu: " + this);
        MediaTracker mediaTracker = new MediaTracker(ng);
        for(int i=0;i<ng.tokensOutlooks.size();i++){
            String path = "Tokens/" + ((TokenOutlook)ng.tokensOutlooks.get(i)).getNames()[1] + ((TokenOutlook)ng.tokensOutlooks.get(i)).getVersion() + "/" + imgPath;
            ng.nc.log("path: " + path);
            Image img = Toolkit.getDefaultToolkit().getImage(cl.getResource(path));
            images.add(img);
            mediaTracker.addImage(img, i);
        }
        for(int i=0;i<ng.tokensOutlooks.size();i++){
            try{
                mediaTracker.waitForID(i);
            } catch (InterruptedException ie) {
                System.err.println(ie);
                System.exit(1);
            }
        }
    }

    /**
     * Builds only a lookup key with every other field unset. It serves contains and indexOf
     * against real tokens, as scopedBy does with IDs 66 and 206.
     */
    public Token(int ID){ //Constructor for token in array
        this.tokenID = ID;
    }


    /**
     * Accepts only 0 to 5; any other value leaves mainDirection unchanged and returns false.
     */
    public boolean setDirection(int dir){
        if(dir>=0 && dir<6){
            this.mainDirection = dir;
            // The repaint goes through SwingUtilities.invokeLater so painting happens on the Swing
            // event thread, whatever thread changed the token.
            SwingUtilities.invokeLater(new Runnable() { //mamy zawsze aktualny wyglad
                public void run() {
                    ng.boardPanel.repaint();
                }
            });

            return true;
        }else
            return false;
    }

    /**
     * Non-foundation tokens use hex.occupiedBy and foundations use hex.foundation, so a unit can
     * stand on a hex that already holds a foundation. A taken slot makes the method return false
     * with no changes. An HP of -1 keeps the current actHP.
     */
    public boolean place(Hex hex, int HP) //postaw
    {
        if(type!=Type.FOUNDATION){
            if(hex.occupiedBy==null) {
                hex.occupiedBy = this;
                position = hex.name; //przypisz ja do hexa
                // Stores the hex instance from ng.hexList that equals a Hex built from the name,
                // not necessarily the argument object.
                hexPosition = (Hex)ng.hexList.get(ng.hexList.indexOf(new Hex(position)));
                this.state = State.ONBOARD; //ma byC na planszy
                if(HP != -1) {
                    actHP = HP;
                }
                SwingUtilities.invokeLater(new Runnable() { //mamy zawsze aktualny wyglad
                    public void run() {
                        ng.boardPanel.repaint();
                    }
                });
                // Landing on a mine clears placedRecently and the positions recorded this segment;
                // the mine's damage is applied by checkPosition, not here.
                if(type!=Type.FOUNDATION && hex.foundation!=null && hex.foundation.foundationType==Token.FoundationType.MINE)
                {
                    placedRecently = false;
                    movedFrom.clear();
                }
                return true;
            } else {
                return false;
            }
        } else{
            if(hex.foundation==null){
                hex.foundation = this;
                position = hex.name; //przypisz ja do hexa
                hexPosition = (Hex)ng.hexList.get(ng.hexList.indexOf(new Hex(position)));
                this.state = State.ONBOARD; //ma byC na planszy
                SwingUtilities.invokeLater(new Runnable() { //mamy zawsze aktualny wyglad
                    public void run() {
                        ng.boardPanel.repaint();
                    }
                });
                return true;
            }else
                return false;
        }
    }
    
    
    /**
     * If a non-foundation token stands on a mine, the mine is removed and discarded, then a non-HQ
     * token takes 10 damage with medics checked and segment -10. Because the local player is
     * passed as invoker, the mine's UNPLACE and any resulting INFLICTWOUND go to the server.
     */
    public void checkPosition() //sprawdz czy żeton nie stanął na minie
    {
        Hex pos = hexPosition;
        if(pos!=null && type!= Token.Type.FOUNDATION && pos.foundation!=null && pos.foundation.foundationType==Token.FoundationType.MINE) 
        {
            Token foundation = pos.foundation;
            foundation.unPlace(ng.actPlayerID);
            foundation.throwAway(ng.actPlayerID);
            if(!isHQ) inflictWound(null, 10, ng.actPlayerID, -10, true);          
        }
    }
    
    /**
     * Only ONBOARD tokens are removed, and any other state returns false. The state itself stays
     * ONBOARD, so a following throwAway or makeAvaiable must set the new state.
     */
    public boolean unPlace(int invokerID) { //nie jestesmy na planszy
        if(this.state == Token.State.ONBOARD) {
            if(type!=Type.FOUNDATION){
                takenFrom = position;
                // Only the player who caused the change sends UNPLACE; replaying another player's
                // move does not send it again.
                if(invokerID==ng.actPlayerID) {
                    ng.nc.addAction(new SendClientMsg("UNPLACE\u25a0" + ng.actPlayerID + "\u25a0" + ng.actGameID + "\u25a0" + hexPosition.occupiedBy.tokenID));
                 }
                if(this.hexPosition.occupiedBy!=null) this.hexPosition.occupiedBy = null;
                this.hexPosition = null;
                this.position = null;
                // Removing token 44 takes back the extra move from every board token flagged
                // CRaddedMove: each loses one actMove and the flag is cleared.
                if(tokenID==44){
                    ListIterator lit = ng.hexList.listIterator();
                    while(lit.hasNext()){
                        Token tok = ((Hex)lit.next()).occupiedBy;
                        if(tok!=null && tok.CRaddedMove){
                            tok.actMove--;
                            tok.CRaddedMove=false;
                        }
                    }
                }
                SwingUtilities.invokeLater(new Runnable() { //mamy zawsze aktualny wyglad
                public void run() {
                    ng.boardPanel.repaint();
                }
            });
            return true;
            } else{
                takenFrom = position;
                if(invokerID==ng.actPlayerID) {
                    ng.nc.addAction(new SendClientMsg("UNPLACE\u25a0" + ng.actPlayerID + "\u25a0" + ng.actGameID + "\u25a0" + hexPosition.foundation.tokenID));
                 }
                if(this.hexPosition.foundation!=null) this.hexPosition.foundation = null;
                this.hexPosition = null;
                this.position = null;
                SwingUtilities.invokeLater(new Runnable() { //mamy zawsze aktualny wyglad
                public void run() {
                    ng.boardPanel.repaint();
                }
                });
                return true;                
            }
        }
        return false;
    }

    /**
     * For the local player the token goes into the first empty own slot and leaves the fraction's
     * stack. tokensLeft is then recomputed from the stack size and sent with checkHPfromHQ in
     * MAKEAVAIABLE. For an opponent the token goes into that opponent's first empty slot, and the
     * header shows the tokensLeft argument without sending anything. With every slot full nothing
     * changes. The result only reports whether the state is now AVAIABLE, so an already available
     * token also returns true.
     */
    public boolean makeAvaiable(int invokerID, final int tokensLeft, boolean checkHPfromHQ){ //ustaw jako dostępny w slocie
        if(invokerID==ng.actPlayerID) {
            for(int i=0;i<ng.myAvaiableTokens.length;i++) {
                 NeuroGame.TokenButton current = ng.myAvaiableTokens[i];
                 if(current.token==null) {
                     current.setToken(this); //sprobuj ustawic w tym slocie
                     this.state = State.AVAIABLE;
                     // Slot index i is 0-based and the name is 1-based: the third slot (i = 2)
                     // becomes "SLOT3".
                     this.position = "SLOT" + (i+1);
                     ng.fractionsTokens[this.fraction.fractionID].remove(this);  //ubyło nam żetonów
                     ng.nc.actPlayer.tokensLeft = ng.fractionsTokens[this.fraction.fractionID].size();
                     SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ((PortalBorder)ng.myTokensBox.getBorder()).header = Languages.avaiableTokens[nc.L] + "(" + ng.nc.actPlayer.tokensLeft + "):";
                            ng.myTokensBox.repaint();
                        }
                    });
                     ng.nc.addAction(new SendClientMsg("MAKEAVAIABLE\u25a0" + ng.actPlayerID + "\u25a0" + ng.actGameID + "\u25a0" + tokenID + "\u25a0" + ng.nc.actPlayer.tokensLeft + "\u25a0" + Boolean.toString(checkHPfromHQ)));
                    break;
                 }
             }
        } else{//robimy dostepny u przeciwnika
            // The opponent index is the position in ng.opponents whose playerID matches the
            // invoker; -1 means none was found, which is only logged.
            int foundOp = -1;
            for(int i=0; i<ng.opponents.length; i++) {
                if(ng.opponents[i].playerID == invokerID) {
                    foundOp = i;
                    break;
                }
            }
            if(foundOp!=-1) {
                for(int i=0;i<ng.opAvaiableTokens[foundOp].length;i++) {
                    NeuroGame.TokenButton current = ng.opAvaiableTokens[foundOp][i];
                    if(current.token==null) {
                        current.setToken(this); //sprobuj ustawic w tym slocie
                        this.state = State.AVAIABLE;
                        this.position = "SLOT" + (i+1);
                        ng.fractionsTokens[this.fraction.fractionID].remove(this);  //ubyło nam żetonów
                        final int op = foundOp;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                ((PortalBorder)ng.opTokensBoxes[op].getBorder()).header = ng.opponents[op].nick + "(" + tokensLeft + ")";
                                ng.opTokensBoxes[op].repaint();
                            }
                        });
                        break;
                    }
                }
            }
            else
                ng.nc.log("Nie znaleziono takiego przeciwnika!!!!");
        }
        return this.state == State.AVAIABLE;
     }
    
    /**
     * Clears the slot named by position but leaves the state AVAIABLE, so the caller sets the next
     * state. Only the local player records takenFrom and sends MAKEUNAVAIABLE.
     */
    public boolean makeUnavaiable(int invokerID){//robimy niedostepny
        if(this.state == Token.State.AVAIABLE) {
            if(invokerID != ng.actPlayerID){
                int foundOp = -1;
                for(int i=0; i<ng.opponents.length; i++) {
                    if(ng.opponents[i].playerID == invokerID) {
                        foundOp = i;
                        break;
                    }                        
                }
                if(foundOp!=-1) 
                    ng.opAvaiableTokens[foundOp][Integer.parseInt(this.position.substring(4, 5))-1].clearToken();
                else
                    ng.nc.log("Nie znaleziono takiego przeciwnika!!!!");
            } else{ //ty robisz sam!
                takenFrom = position;
                ng.myAvaiableTokens[Integer.parseInt(this.position.substring(4, 5))-1].clearToken();
                ng.nc.addAction(new SendClientMsg("MAKEUNAVAIABLE\u25a0" + ng.actPlayerID + "\u25a0" + ng.actGameID + "\u25a0" + tokenID));
            }
            return true;
        } else
            return false;
    }   
            
    /**
     * Marks the token discarded but does not clear its hex or slot. The caller first calls unPlace
     * or makeUnavaiable, as checkPosition does with unPlace.
     */
    public boolean throwAway(int invokerID) { //odrzuc
        if(this.state == Token.State.ONBOARD || this.state == Token.State.AVAIABLE) {
            state = Token.State.THROWNAWAY;
            this.position = null;
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns false when the flag already has that value, so ng.battleSegment and the repaint
     * change only on a real change.
     */
    public boolean setAttacker(boolean state, int seg) //ustaw jako atakującego
    {
        if(state==attacker)
            return false;
        else
        {
            attacker = state;
            ng.battleSegment = seg;
            SwingUtilities.invokeLater(new Runnable() { //mamy zawsze aktualny wyglad
                public void run() {
                    ng.boardPanel.repaint();
                }
            });
            return true;
        }
    }
    
    /**
     * Same rule as setAttacker, applied to the victim flag.
     */
    public boolean setVictim(boolean state, int seg) //ustaw jako ofiare
    {
        if(state==victim)
            return false;
        else
        {
            victim = state;
            ng.battleSegment = seg;
            SwingUtilities.invokeLater(new Runnable() { //mamy zawsze aktualny wyglad
                public void run() {
                    ng.boardPanel.repaint();
                }
            });
            return true;            
        }
    }
    
    
    /**
     * A positive dmg is a wound. A dmg of zero or less heals by -dmg, so -2 adds 2 HP and sends no
     * message. The segment is stored in ng.battleSegment before anything else.
     */
    public void inflictWound(Token attacker, int dmg, int invokerID, int segment, boolean checkMedics) //daj rane
    {
        ng.battleSegment = segment;
        int lostHP = 0;
        if(dmg>0){
            Token medic = connectedMedic(segment, dmg);
            // A medic takes the wound only when checkMedics is true and the medic found is neither
            // webbed nor scoped by a token outside its team. The medic then takes exactly 1 wound,
            // with checkMedics false so it cannot pass it on, and this token loses nothing.
            if(!checkMedics || medic==null || medic.isWebbed(0, -1) || (medic.scopedBy(segment)!=null && !medic.scopedBy(segment).owner.sameTeam(medic.owner)))
            {
                // Without a usable medic the full dmg is taken: dmg 3 on actHP 5 leaves 2 and sets
                // lostHP to 3. actHP is not clamped at zero.
                for(int i=dmg;i>0;i--) {
                    actHP--;
                    lostHP++;
                }
            } else {
                medic.inflictWound(attacker, 1, ng.actPlayerID, segment, false);
            }
            // INFLICTWOUND is sent only by the invoking player and only when this token lost HP; a
            // wound taken by a medic is reported through the medic's own call.
            if(invokerID==ng.actPlayerID){ //Jak byłeś to ty co raniłeś
                if(lostHP>0){
                    int attackerID = -1;
                    if(attacker!=null) attackerID = attacker.tokenID;
                    ng.nc.addAction(new SendClientMsg("INFLICTWOUND\u25a0" + ng.actPlayerID + "\u25a0" + ng.actGameID + "\u25a0" + tokenID + "\u25a0" + dmg + "\u25a0" + attackerID + "\u25a0" + segment + "\u25a0" + 0));           
                }            
            }
        } else{
            actHP+=(-dmg);
        }
        SwingUtilities.invokeLater(new Runnable() { //mamy zawsze aktualny wyglad
            public void run() {
                ng.boardPanel.repaint();
            }
        });
    }
    
    /**
     * Picks the first adjacent token that can heal this one. That is a teammate (or any neighbour
     * when this token is a spy) that is neither webbed nor scoped. For a POSTERUNEK or POSTERUNEK2
     * owner it can also be a neighbour scoped by that same team and not webbed. Its level-1 effect
     * facing this token must be a Bonus of actualType 7, and it must be neither a victim nor
     * already healing. The chosen medic gets healedHex and healedHP set. Foundations never get a
     * medic.
     */
    public Token connectedMedic(int segment, int dmg){ //Sprawdz, czy jest z tyłu patrończyka
        if(this.type!=Token.Type.FOUNDATION) {
            ArrayList surroundingTokens = ng.getSurroundingTokens(this, 1);
            for(int i=0;i<surroundingTokens.size();i++) {
                Token tok = (Token)surroundingTokens.get(i);
                if(((tok.owner.sameTeam(owner)||spy) && !tok.isWebbed(0, -1) && tok.scopedBy(-1)==null) || this.owner.sameTeam(Fraction.POSTERUNEK) && tok.scopedBy(-1)!=null && !tok.isWebbed(0, -1) && tok.scopedBy.owner.sameTeam(Fraction.POSTERUNEK) || this.owner.sameTeam(Fraction.POSTERUNEK2) && tok.scopedBy(-1)!=null && !tok.isWebbed(0, -1) && tok.scopedBy.owner.sameTeam(Fraction.POSTERUNEK2)) {
                    Bonus bonus = (Bonus)tok.effects[whichIndexIsDirectedAtMe(tok)][1]; //Jaki wpływ wywołuje ten żeton
                    if(bonus!=null && bonus.actualType == 7 && !tok.victim && tok.healedHex==null) //Czy jest medykiem
                    {//ma front patrończyka?
                        tok.healedHex = this.hexPosition;
                        tok.healedHP = dmg;
                        return tok;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Works like connectedMedic but uses segment markers. It accepts a teammate not webbed or
     * scoped in this segment, or, for a POSTERUNEK owner, a neighbour scoped in this segment and
     * not webbed. That neighbour's level-1 effect facing this token must be a Bonus of actualType
     * 13. Nothing is marked, and the method returns null once quartermasterUsed is set.
     */
    public Token connectedQuartermaster(int segment) {
        if(!this.quartermasterUsed) {
            ArrayList surroundingTokens = ng.getSurroundingTokens(this, 1);
            for(int i=0;i<surroundingTokens.size();i++) {
                Token tok = (Token)surroundingTokens.get(i);
                if((tok.owner.sameTeam(owner) && tok.webbedInSegment!=segment && tok.scopedInSegment!=segment) || (this.owner.sameTeam(Fraction.POSTERUNEK) && tok.scopedInSegment==segment && tok.webbedInSegment!=segment)) {
                    Bonus bonus = (Bonus)tok.effects[whichIndexIsDirectedAtMe(tok)][1]; //Jaki wpływ wywołuje ten żeton
                    if(bonus!=null && bonus.actualType == 13) { //Czy jest kwatermistrzem
                           return tok;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * A token is webbed when three things hold for an adjacent token whose owner shouldWeb this
     * owner: its web faces this token, this token has no web facing back, and it is not webbed
     * itself, which the recursive call decides. count rises by one per step, and a token reached
     * at count 2 or more loses placedRecently. Example: C webs B and B webs A. Checking A calls B
     * with 1, and B calls C with 2, which clears C's placedRecently. C is free, so B is webbed and
     * therefore does not web A.
     */
    public boolean isWebbed(int count, int segment){
        // Reset first so an old segment mark does not survive a check that finds no web.
        webbedInSegment = -1;
        boolean webbed = false;
        if(this.state==Token.State.ONBOARD) { //Sieci działają tylko na planszy
            if(count>=2) this.placedRecently = false;
            ArrayList adjacentTokens = ng.getSurroundingTokens(this, 1);
            for(int i=0;i<adjacentTokens.size();i++)
            {
                Token tok = (Token)adjacentTokens.get(i);
                if(tok!=null && tok.owner.shouldWeb(this.owner))
                {
                    int directedEffectIndex = whichIndexIsDirectedAtMe(tok);
                    if( tok.webs[directedEffectIndex])
                    {
                        int indexFromMe = tok.whichIndexIsDirectedAtMe(this);
                        if(!this.webs[indexFromMe])
                        {
                            ++count;
                            if(!tok.isWebbed(count, segment))
                            {
                                webbed = true;
                                if(segment!=-1) webbedInSegment = segment;
                                return webbed;
                            }
                        }
                    }
                }
            }
        }
        return webbed;
    } 
    
    /**
     * Only tokens with IDs 66 and 206 in ng.allTokens can scope, after the filters below. HQ
     * tokens are never scoped and keep their old scopedInSegment.
     */
    public Token scopedBy(int segment) {
        if(!this.isHQ) {
            scopedInSegment = -1;
            Token scoper;
            ArrayList surTokens = ng.getSurroundingHostileTokens(this, 1); //Find hostile tokens around
            ArrayList scopers = new ArrayList(); //Used only as helper
            if(ng.allTokens.contains(new Token(66)))
                scopers.add(ng.allTokens.get(ng.allTokens.indexOf(new Token(66))));
            if(ng.allTokens.contains(new Token(206)))
                scopers.add(ng.allTokens.get(ng.allTokens.indexOf(new Token(206))));

            ListIterator it = scopers.listIterator();
            while(it.hasNext()) {
                scoper = (Token)it.next();
                // Drops a scoper that ng.findToken cannot find.
                if(ng.findToken(scoper.tokenID)==null) //Check if found this scoper isn't on board
                    it.remove();
            }

            ArrayList workingScopers = new ArrayList();
            workingScopers.addAll(scopers);
            it = workingScopers.listIterator();
            // isWebbed runs with this segment, so it also updates each scoper's webbedInSegment.
            while(it.hasNext()) { // Scopers may be webed itself, and in such case they shouldn't scope anyone
                 scoper = (Token)it.next();
                 if(scoper.isWebbed(0, segment)) {
                     it.remove();
                 }
            }

            // Two scopers that are hostile neighbours of each other cancel out. Both go into the
            // set, which removes duplicates by tokenID, so each is removed once.
            HashSet toRemove = new HashSet();
            for(int i=0; i<workingScopers.size(); i++) {
                scoper = (Token)workingScopers.get(i);//Get scoper
                ArrayList scoperSurTokens = ng.getSurroundingHostileTokens(scoper, 1); //Get surrounding hostile tokens of scoper
                Token otherScoper = null;
                for(int j=0; j<workingScopers.size(); j++) {
                    if(scoperSurTokens.contains(workingScopers.get(j))) {
                        otherScoper = (Token)workingScopers.get(j);
                        break;
                    }
                }

                if(otherScoper!=null) {
                    toRemove.add(otherScoper); //Add both
                    toRemove.add(scoper);
                }
            }

            Iterator setIt = toRemove.iterator();
            while(setIt.hasNext()) {
                workingScopers.remove(setIt.next());
            }

            it = workingScopers.listIterator(); //Sync iterator

            // Keeps only the scopers that are hostile neighbours of this token.
            while(it.hasNext()) {
                scoper = (Token)it.next();
                if(!surTokens.contains(scoper)) {
                    it.remove();
                }
            }

            // Exactly one remaining scoper means this token is scoped, and that scoper loses its
            // remaining move and placedRecently. With none or two remaining the result is null,
            // and the scopedBy field keeps its previous value.
            if(workingScopers.size()<2  && workingScopers.size()!=0) { //Check if it is beeing scoped
                scoper = (Token)workingScopers.get(0);
                scoper.placedRecently = false; //No, you cannot extract
                scoper.actMove = 0;
                if(segment!=-1) scopedInSegment = segment;
                scopedBy = scoper;
                return scoper;
            } else
                return null;
        } else
            return null;
    }
    
    /**
     * Checks the six relative directions starting from mainDirection. It returns j for the first
     * direction where ng.getTokensInDirection with argument 4 lists this token, or -1 when none
     * does. Example: mainDirection 4 and a hit at absolute direction 1 gives j = 3.
     */
    private int whichIndexIsDirectedAtMe(Token tok) //Jaki index efektow danego zetonu jest wymierzony w nas
    {
        for(int j=0; j<6; j++) //przeszukaj efekty zetonu
        {
            LinkedList tokensInDir = ng.getTokensInDirection(tok, (tok.mainDirection+j)%6, 4);
            if(tokensInDir.contains(this))
                return j;
        }       
        return -1;
    }  
    
    @Override
    public String toString() {
        // Returns the name in the language chosen by nc.L.
        return name[nc.L];
    }

    @Override
    public boolean equals(Object o) {
        // Only tokenID counts, so clones and Token(int) keys equal the real token.
        if(!(o instanceof Token))
            return false;
        return ((Token)o).tokenID == tokenID;
    }

    @Override
    public int hashCode() {
        // Computes 37 * 7 + tokenID, so ID 66 gives 325; this agrees with equals because both use
        // only tokenID.
        int hash = 7;
        hash = 37 * hash + this.tokenID;
        return hash;
    }

    @Override
    public Object clone() {
        Token clone = null;
        try{
            clone = (Token)super.clone();
        } catch (CloneNotSupportedException cnse) {
        }
        return clone;
    }
}
