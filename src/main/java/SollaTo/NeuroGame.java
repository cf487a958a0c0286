/*
 * Runs one player's view of a hex-board game inside an applet. The constructor loads token records
 * and images for each token outlook, and setTokensOutlook builds the 19-hex board geometry. Mouse
 * listeners on the board and on the three hand buttons turn clicks into placements, moves,
 * rotations and one-shot token effects, and each local change goes out as a PLACE message through
 * nc.addAction. A turn runs from startTurn through the listeners to finishTurn, which sends
 * TURNFINISHED. Push, castle and target selection swap the board's mouse listener and disable the
 * buttons until finishPushing, finishCastling, choosedPushBack or choosedTarget restores the
 * normal state; pushingState, castlingState and targeting record which mode is active.
 */
package SollaTo;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalToolTipUI;

/**
 * Holds all per-game client state in fields that the listeners, the painting code and the turn
 * methods share, so a change to one field's meaning affects every mode that reads it.
 */
public class NeuroGame extends JApplet{

    /**
     * Screen size is read once when the class loads; initMenu uses it to centre the frame.
     */
    static Toolkit toolkit = Toolkit.getDefaultToolkit();
	static Dimension resolution = toolkit.getScreenSize();

    /**
     * Class loader of this class, used to find every image and token data file as a classpath
     * resource.
     */
    ClassLoader cl;
    /**
     * Monitor shared by animateBattleInscription, which waits on it, and by the board's paint,
     * which calls notifyAll on it once the battle inscription has been drawn.
     */
    String battleFlag = "";
    NeuroClient nc;
	
	String actNick;
	int actPlayerID;
	int actGameID;
    /**
     * Index of this player in nc.actGame.players, or -1 for an observer; init starts the opponent
     * order at the next index.
     */
    int myNumberInGame;
	/**
	 * Non-observer players other than this one, in seating order starting after this player and
	 * wrapping round; an opponent's index here also picks the screen side in
	 * placeAvaiableTokensArea and the row in opAvaiableTokens.
	 */
	Player[] opponents;
    /**
     * Indexed [column][row] in a 10x6 grid where only 19 cells hold a Hex; neighbours are found by
     * fixed column and row offsets in getHexesInDirection.
     */
    Hex[][] boardArray;
	/**
	 * Flat list of the 19 board hexes, used for hit testing, drawing and snapshots;
	 * setTokensOutlook clears and refills it on every call.
	 */
	ArrayList hexList;
    /**
     * Three hand slots for the tokens drawn this turn; a button whose token is null is an empty
     * slot.
     */
    TokenButton[] myAvaiableTokens;
    /**
     * Three display buttons per opponent, in the same order as opponents.
     */
    TokenButton[][] opAvaiableTokens;
	Token selectedToken;
	/**
	 * Token lists indexed by fraction ID (13 slots), filled by loadTokensDataFile;
	 * fillAvaiableTokens draws at random from the current fraction's list.
	 */
	ArrayList[] fractionsTokens;
    ArrayList allTokens;
    /**
     * Hexes drawn in blue and accepted as destinations for the selected board token; selectToken
     * fills it and deselectToken clears it.
     */
    Set hexesToMove;
	/**
	 * The three mutually adjacent hexes nearest the cursor while a "Small Bomb" token is selected;
	 * recomputed on every mouse move and drawn in red.
	 */
	HashSet hexesToBomb;
	ArrayList<Hex> hexesToPush;
	ArrayList<Hex> hexesToCastle;
    /**
     * Hand tokens discarded this turn; when the hand was full (three tokens) at least one discard
     * is required before Battle and is forced at turn end.
     */
    int thrownAwayCount;
    /**
     * Placements and instant uses this turn; placing and useInstant refuse a third, and returning
     * a recently placed token decrements it.
     */
    int usedTokensCount;
	boolean myTurn;
	/**
	 * Count requested by the last non-zero fillAvaiableTokens call; 0 marks the opening turn, when
	 * finishTurn insists that an HQ token is no longer in hand.
	 */
	int lastMaxTokensCount;
	/**
	 * Number of filled hand slots right after drawing; a value of 3 triggers the discard rules in
	 * useInstant and finishTurn.
	 */
	int lastAvaiableTokensCount;
	/**
	 * Unit doing the pushing and unit being pushed; both are drawn with green and red outlines
	 * while pushingState is above 0.
	 */
	Token pusher;
	Token pushed;
	Token castler;
	Token castled;
	/**
	 * True while a shooter's target must be chosen; choosedTarget checks and clears it so only one
	 * answer is sent.
	 */
	boolean targeting;
	Token shooter;
	LinkedList<Token> shooterTargets;
	Thread targetingCounter;
	/**
	 * 0 when idle; the pushing listener treats 1 as choosing the unit to push and 2 as choosing
	 * its destination among hexesToPush. castlingState is 1 while a partner for castling is
	 * chosen.
	 */
	int pushingState;
	int castlingState;
	/**
	 * Volatile because the thread started in animateBattleInscription clears it while paint reads
	 * it.
	 */
	volatile boolean battleInscription;
	/**
	 * Battle step number drawn in the board's top-left corner; -1 hides it.
	 */
	int battleSegment;
	TurnTimeUpdater turnTimeUpdater;
	Thread pushCounter;
	Thread castleCounter;
	/**
	 * Clones of units and foundations on the board and of the hand, taken by saveBoardsState at
	 * turn start and read by restartTurn.
	 */
	ArrayList<Token> boardsState;
	ArrayList<Token> foundationBoardsState;
	Token[] avaiableTokensState;
	
	/**
	 * Per-outlook images, one entry per outlook in the order the constructor loads them, so
	 * selectedOutlookID indexes each list.
	 */
	private LinkedList emptyHexImgs = new LinkedList();
	private LinkedHashMap emptyTokens = new LinkedHashMap();
	private LinkedList backgrounds = new LinkedList();
	private LinkedList<Image> wounds = new LinkedList();
	private LinkedList<Image> venoms = new LinkedList();
	/**
	 * Outline of one hex for the current outlook; painting code translates to a hex's position and
	 * draws it for highlights, and TokenBorder draws it round hand buttons.
	 */
	Polygon standardHexPolygon;
    LinkedList tokensOutlooks = new LinkedList();
	
	Container cp;
	JPanel floorPanel;
	JPanel boardPanel;
    JPanel menuPanel;
	Box myTokensBackgroundBox;
	Box myTokensBox;
	Box myTokenChooseBox;
	Box[] opTokensBackgroundBoxes;
	Box[] opTokensBoxes;
	Box[] opTokensChooseBoxes;
	Box menuBox;
    JButton finishTurnButton;
	JButton throwAwayButton;
	JButton restartTurnButton;
	JTextField directionField;
	JTextPane inGameChatPane;
	JTextField messageField;
	JButton sendMessageButton;
	JMenu tokensOutlookMenu;
	JCheckBoxMenuItem tokensDescriptionCheckBox;
	JRadioButtonMenuItem seb;
	JRadioButtonMenuItem bseb;
	JList playersList;
	DefaultListModel playersListItems;
	QuartermasterDialog quartermasterDialog = null;
	int quartermasterWidth = 720;
	int quartermasterHeight = 170;
    /**
     * Index into tokensOutlooks and into every per-outlook image list; stored in preferences under
     * "OutlookID".
     */
    int selectedOutlookID;
	ButtonGroup tokensOutlookBg;
	/**
	 * Lock held by setTokensOutlook while geometry is rebuilt and by paint while drawing, so a
	 * frame is not drawn from half-updated hexes.
	 */
	String tokensOutlookFlag = "";
	Preferences prefs = Preferences.userNodeForPackage(NeuroGame.class);
	
	/**
	 * Hex that received a placement or move on the current mouse press, the hex whose token was
	 * just selected, and whether that token was turned by dragging; finishPlacing sends the change
	 * on mouse release and resets all three.
	 */
	Hex placed;
	Hex selected;
	boolean tokenRotated;
	/**
	 * Answer built by the quartermaster dialog's OK button and returned by askAboutQuartermaster.
	 */
	String quartermasterResponse;

    public NeuroGame(NeuroClient nc){
		
		this.nc = nc;

        // Resources are looked up through this loader rather than the file system, so token
        // folders and data files must be on the classpath.
        cl = this.getClass().getClassLoader();

        //nick, playerID i gameID aktualnego gracza
        actNick = nc.actNick;
        actPlayerID = nc.actPlayerID;
        actGameID = nc.actGameID;
		// Stays -1 until init finds this player's seat.
		myNumberInGame = -1;
		opponents = null;

		hexList = new ArrayList();
        myAvaiableTokens = new TokenButton[3];
        selectedToken = null;
        allTokens = new ArrayList();
        hexesToMove = new HashSet();
		hexesToBomb = new HashSet();
		hexesToPush = new ArrayList<Hex>();
        thrownAwayCount = 0;
        usedTokensCount = 0;
		myTurn = false;
		lastMaxTokensCount = 0;
		lastAvaiableTokensCount = 0;
		pusher = null;
		pushed = null;
		castler = null;
		castled = null;
		pushingState = 0;
		castlingState = 0;
		battleInscription = false;
		battleSegment = -1;
        
        //Wyglady zetonow:
        //78x68
        //105x91

        tokensOutlooks.add(new TokenOutlook(0, new String[]{"Original", "Oryginalny"},
                                            78, 68, 1, 1024, 768));

        tokensOutlooks.add(new TokenOutlook(1, new String[]{"Original", "Oryginalny"},
                                            105, 91, 2.5, 1024, 768));

        // Applies the saved outlook, defaulting to index 1 on first run; the stored ID works as a
        // list index because the outlooks above are added in ID order 0, 1. This runs before init,
        // so the refresh it queues finds no panels yet and only geometry is built.
        setTokensOutlook((TokenOutlook)tokensOutlooks.get(prefs.getInt("OutlookID", 1)));
        
        // Each image gets its own tracker ID so the loop below can wait for them one by one; four
        // images per outlook give IDs 0 to 7 for two outlooks.
        MediaTracker mediaTracker = new MediaTracker(NeuroGame.this);
        int imgCount = 0;

        for(int i = 0; i < tokensOutlooks.size(); i++){
			
			nc.log("LADOWANIE EMPTY HEX IMAGE " + i);
			
            TokenOutlook outlook = (TokenOutlook)tokensOutlooks.get(i);
            // Image folders are named from the outlook's second name plus its version, and every
            // outlook folder must contain pustyhex.png, tlo.png, rana.png and jad.png.
            Image emptyHexImg = toolkit.getImage(cl.getResource("Tokens/" + outlook.getNames()[1] + outlook.getVersion() + "/pustyhex.png"));
            
			nc.log("LADOWANIE TLA I RANY!" + i);
			
			//Tło
            Image background = toolkit.getImage(cl.getResource("Tokens/" + outlook.getNames()[1] + outlook.getVersion() + "/tlo.png"));
            //Rana
            Image wound = toolkit.getImage(cl.getResource("Tokens/" + outlook.getNames()[1] + outlook.getVersion() + "/rana.png"));
            //Jad
            Image venom = toolkit.getImage(cl.getResource("Tokens/" + outlook.getNames()[1] + outlook.getVersion() + "/jad.png"));
            
            // Appending in outlook order keeps index i of each list matched to outlook ID i.
            emptyHexImgs.add(emptyHexImg);
            backgrounds.add(background);
            wounds.add(wound);
            venoms.add(venom);
            
            mediaTracker.addImage(emptyHexImg, imgCount++);
            mediaTracker.addImage(background, imgCount++);
            mediaTracker.addImage(wound, imgCount++);
            mediaTracker.addImage(venom, imgCount++);
        }
        
        // Blocks construction until every image has finished loading; an interruption prints the
        // exception and exits the JVM.
        try{
            for(int i = 0; i < imgCount; i++){
                mediaTracker.waitForID(i);
            }
        }catch(InterruptedException ie){
            System.err.println(ie);
            System.exit(1);
        }

        // With duplicates on, standard fractions 1 to 8 are loaded instead of 1 to 4.
        int noStdFractions;
        //Jesli dla kazdej fr. maja byc 2 zestawy zetonow
        if(nc.actGame.duplicates){
            noStdFractions = 8;
        }else{
            noStdFractions = 4;
        }
        
        //Wypelnianie listy tablicami list zetonow kolejnych fraction
        fractionsTokens = new ArrayList[13];
        for(int i = 0; i < fractionsTokens.length; i++){
            fractionsTokens[i] = new ArrayList();
        }
        
		//Standardowe armie
		if(nc.actGame.standardArmies){

			// Registers a placeholder token for each fraction so TokenButton has an empty-slot
			// icon for it.
			for(int i = 1; i < 1 + noStdFractions; i++){
				loadEmptyToken(i);
			}

            // The second argument is the highest fraction ID kept: with 4, records for fractions 1
            // to 4 are loaded and duplicate-set records for 5 to 8 are skipped.
            loadTokensDataFile("tokens.dat", noStdFractions);
		}

        //Armia Babela
		if(nc.actGame.babelArmies){
			for(int i = 9; i < 11; i++){
				loadEmptyToken(i);
			}
			// The limit 10 keeps every record in this file whose fraction ID is 10 or lower.
			loadTokensDataFile("babel13.dat", 10);
		}

        //Armie pojedynku
		if(nc.actGame.duelArmies){
			for(int i = 11; i < 13; i++){
				loadEmptyToken(i);
			}	
			loadTokensDataFile("duel.dat", 12);
		}
	}

    /**
     * Placeholder token with ID -1 and image "<fraction folder>/pusty.png", keyed by the Fraction
     * object; TokenButton looks it up to draw an empty slot.
     */
    public void loadEmptyToken(int fractionID){

        emptyTokens.put(Fraction.ALL[fractionID],
                        new Token(nc, -1, new String[]{"No token", "Brak żetonu"},
                                  Fraction.ALL[fractionID], Fraction.ALL[fractionID].name[1] +
                                  //Brak tokena
                                  "/pusty.png", new String[]{"", ""}, NeuroGame.this));
    }
    
    /**
     * Reads a record-per-line token file: each non-comment line is split on '#', and the two lines
     * after it are the token's two descriptions. Field 0 is the ID, 1 and 2 the names, 3 the
     * fraction ID, 4 the kind ("u" unit, "i" instant, "f" foundation), and the rest depend on the
     * kind. Returns true after reading to the end, or logs and returns false on any exception,
     * keeping tokens already added.
     */
    public boolean loadTokensDataFile(String tokensFile, int loadToFractionID){
		
		//Wczytanie pliku zetonow
		try(BufferedReader tokensIn = new BufferedReader(new InputStreamReader(cl.getResourceAsStream(tokensFile)))){
			String s;
			// Each line, blank ones included, must hold at least two characters for the comment
			// check; a shorter line throws and ends the whole load through the catch.
			while((s = tokensIn.readLine()) != null){
				
                //Jesli linia nie jest oznaczona jako komentarz
				if(!s.substring(0, 2).equals("//")){
					
					nc.log("linia: " + s);
					
					//Dwie kolejne linie to opisy zetonu
					String[] descriptions = new String[2];
					// Descriptions are read before the fraction filter so a skipped record still
					// consumes its two lines and the reader stays aligned on the next record.
					for(int i = 0; i < descriptions.length; i++){
						String desc = tokensIn.readLine();
						nc.log("desc: " + desc);
						descriptions[i] = desc;
					}
					
					// Example unit record: "7#Name#Nazwa#1#u#1#2#0#img.png#3:1 1 0 0 0 0!0 0!1!0"
					// gives ID 7, fraction 1, move 1, HP 2, not HQ, image "img.png", and one
					// direction entry.
					String[] sT = s.trim().split("#");
					Token nowy = null;
					// The fraction ID must be a valid index into Fraction.ALL; records whose
					// fraction ID exceeds loadToFractionID are skipped.
					Fraction fraction = Fraction.ALL[Integer.parseInt(sT[3])];
                    
                    //Jesli to fraction, ktorej zetony sa ladowane
					if(fraction.fractionID <= loadToFractionID){
						
						//Jezeli zeton jest jednostka
						if(sT[4].equals("u")){
							
							// One attack slot and one bonus slot per direction 0 to 5; directions
							// not listed in the record keep null effects and false web and shield
							// flags.
							Effect[][] effects = new Effect[6][2];
							boolean[] webs = new boolean[6];
							boolean[] shields = new boolean[6];
                            				
							for(int k = 9; k < sT.length; k++){
								
								// Direction entry format: a direction digit, one separator
								// character, then four groups split on '!': attack fields, bonus
								// fields, web value, shield value. "3:1 1 0 0 0 0!0 0!1!0" gives
								// direction 3 with an attack, no bonus, a web and no shield.
								String dirS = sT[k];
				
								//Odczytanie kierunku
								int dir = Integer.parseInt(dirS.substring(0, 1));
								
								//Odczytanie efektow w kierunku
								//Attack, Bonus, Web, Shield
								String[] effectsT = dirS.substring(2).split("!");
								// The attack group needs six space-separated fields and the bonus
								// group two, since indexes up to 5 and 1 are read when they are
								// present.
								String[] attackT = effectsT[0].split(" ");
								String[] bonusT = effectsT[1].split(" ");
								String webS = effectsT[2];
								String shieldS = effectsT[3];
								
								boolean attack = false;
								boolean bonus = false;
								boolean web = false;
								boolean shield = false;
							
								// A group counts as present when any field differs from "0"; an
								// all-zero group leaves its slot null.
								for(int j = 0; j < attackT.length; j++){
									if(!attackT[j].equals("0")){
										attack = true;
										break;
									}
								}
								
								for(int j = 0; j < bonusT.length; j++){
									if(!bonusT[j].equals("0")){
										bonus = true;
										break;
									}
								}
								
								//Siec
								if(Integer.parseInt(webS) > 0){
									web = true;
								}
								
								//Tarcza
								if(Integer.parseInt(shieldS) > 0){
									shield = true;
								}

								//Stwórz atak, jeśli jest podany
								if(attack){
										
                                    String specialName = null;
									// "0" in the special-name field means no special name, passed
									// as null.
									if(!attackT[2].equals("0")){
										specialName = attackT[2];
									}

                                    // Attack arguments in order: fields 0 and 1, the special name,
                                    // then fields 3, 4 and 5, all parsed as integers.
                                    effects[dir][0] = new Attack(Integer.parseInt(attackT[0]),
                                                                 Integer.parseInt(attackT[1]),
                                                                 specialName,
                                                                 Integer.parseInt(attackT[3]),
                                                                 Integer.parseInt(attackT[4]),
                                                                 Integer.parseInt(attackT[5]));
								}
								
								//Bonus
								if(bonus){
										
                                    String specialName = null;
									if(!bonusT[1].equals("0")){
										specialName = bonusT[1];
									}
									// The bonus value is parsed as a short; a value outside the
									// short range throws and ends the load.
									effects[dir][1] = new Bonus(Short.parseShort(bonusT[0]),
                                                                specialName);
								}
								
								//Czy web
								if(web){
									webs[dir] = true;
								}
								
								//Czy shield
								if(shield){
									shields[dir] = true;
								}
							}
							
                            // Field 7 equal to 1 marks the HQ; the image path is prefixed with the
                            // fraction folder taken from the fraction's second name.
                            nowy = new Token(nc, Integer.parseInt(sT[0]),
                                             new String[]{sT[1], sT[2]}, fraction,
                                             Integer.parseInt(sT[5]), Integer.parseInt(sT[6]),			//moveValue, initialHP
                                             Integer.parseInt(sT[7]) == 1,  	//isHQ
                                             fraction.name[1] + "/" + sT[8], effects, webs, shields,
                                             descriptions, NeuroGame.this);		//ImgName, Effects, Descriptions
                            
						//Jezeli zeton jest jednorazowy
						}else if(sT[4].equals("i")){
                            						
                            // Instant records carry only ID, names, fraction, image name (field 5)
                            // and descriptions.
                            nowy = new Token(nc, Integer.parseInt(sT[0]), new String[]{sT[1], sT[2]},
                                             fraction, fraction.name[1] + "/" + sT[5],
                                             descriptions, NeuroGame.this);
						//Jezeli zeton jest fundamentem
						}else if(sT[4].equals("f")){
                            
							Token.FoundationType fType = null;
							
							// Field 6 "m" gives a MINE foundation; any other value gives ROOTS.
							if(sT[6].equals("m")){
								fType = Token.FoundationType.MINE;
							}else{
								fType = Token.FoundationType.ROOTS;
							}
                            
                            nowy = new Token(nc, Integer.parseInt(sT[0]), new String[]{sT[1], sT[2]},
                                             fraction, fraction.name[1] + "/" + sT[5], descriptions,
                                             fType, NeuroGame.this);
						}
                        
						// Each loaded record goes into its fraction's list, from which hands are
						// drawn, and into allTokens, which selectToken searches by ID.
						fractionsTokens[Integer.parseInt(sT[3])].add(nowy);
						allTokens.add(nowy);
					}
				}
			}
            
            return true;
            
		}catch(Exception e){
			nc.log("Blad podczas odczytywania pliku \"" + tokensFile + "\"!");
            nc.log(e);
			return false;
		}
	}

    /**
     * Rebuilds board geometry for the given outlook under the shared lock, stores its ID in
     * preferences, then queues a repaint of the board and a reload of every hand button icon on
     * the Swing thread. Hex objects are created on the first call and reshaped on later calls.
     */
    public void setTokensOutlook(TokenOutlook outlook){
		
		synchronized(tokensOutlookFlag){
			
            prefs.putInt("OutlookID", outlook.getID());
            // The polygon below uses fractions of the token size; for 78x68 its x points are 17,
            // 58, 77, 77, 58, 17, 0, 0 and its y points 0, 0, 30, 35, 67, 67, 35, 30 (for example
            // 68 * 0.47 = 31.96, truncated to 31, minus 1).
            selectedOutlookID = outlook.getID();
            
            //Tworzenie poligonu szesciokąta
            standardHexPolygon = new Polygon(
            new int[]{
            (new Double(outlook.getWidth() * 0.24).intValue() - 1),
            (new Double(outlook.getWidth() * 0.76).intValue() - 1),
            (new Double(outlook.getWidth() * 1).intValue() - 1),
            (new Double(outlook.getWidth() * 1).intValue() - 1),
            (new Double(outlook.getWidth() * 0.76).intValue() - 1),
            (new Double(outlook.getWidth() * 0.24).intValue() - 1),
            0, 0},
            new int[]{
            0, 0, (new Double(outlook.getHeight() * 0.47).intValue() - 1),
            (new Double(outlook.getHeight() * 0.53).intValue() - 1),
            (new Double(outlook.getHeight() * 1).intValue() - 1),
            (new Double(outlook.getHeight() * 1).intValue() - 1),
            (new Double(outlook.getHeight() * 0.53).intValue() - 1),
            (new Double(outlook.getHeight() * 0.47).intValue() - 1)}, 8);
            
            // Cleared and refilled so hexList order follows the column-then-row loop below.
            hexList.clear();

            //Jesli nie zostala jeszcze zainicjowana, tworz tablice
            //Tablica 10 kolumn i 6 wierszy - bedzie zawierala tylko 19 pól
            if(boardArray == null){
                // Created only once; later calls reshape the same Hex objects, so tokens standing
                // on them stay on them.
                boardArray = new Hex[10][6];
            }
            
            // Indexed [row][column], the opposite of boardArray, which is why the loop reads
            // existingHexes[y][x]. Rows A to E hold 3, 4, 5, 4 and 3 hexes, and hexes in a row sit
            // two columns apart, so neighbours differ by (±1, ±1) or (±2, 0).
            String[][] existingHexes = new String[][]{
                {null, null, null, null, null, null, null, null, null, null},
                {null, null, null, "A1", null, "A2", null, "A3", null, null},
                {null, null, "B1", null, "B2", null, "B3", null, "B4", null},
                {null, "C1", null, "C2", null, "C3", null, "C4", null, "C5"},
                {null, null, "D1", null, "D2", null, "D3", null, "D4", null},
                {null, null, null, "E1", null, "E2", null, "E3", null, null}
            };
            
            //Tworzenie obiektow klasy Hex i wypelnianie nimi tablicy
            for(int x = 0; x < boardArray.length; x++){
                // Cell positions are computed from the name's letter and number, not from the loop
                // indexes.
                for(int y = 0; y < boardArray[x].length; y++){
                    
                    if(existingHexes[y][x] != null){
                        
                        //String opisujacy np. A3
                        String name = existingHexes[y][x];
                        int posX = 0;
                        int posY = 0;
						
                        // For a 78x68 outlook: border = 5 (68 * 0.08 = 5.44), horizontal step base
                        // = 68, vertical step = 63 (78 * 0.82 = 63.96). The horizontal step uses
                        // the height and the vertical step the width, matching the 30-degree
                        // rotation paint applies to each hex image.
                        int border = new Double(outlook.getHeight() * 0.08).intValue();
                        int xShift = outlook.getHeight();
                        int yShift = new Double(outlook.getWidth() * 0.82).intValue();
                        
                        // Row start positions for 78x68: rows A and E start at 68 + 15 = 83, rows
                        // B and D at 34 + 10 = 44, row C at 5.
                        if(name.startsWith("A") || name.startsWith("E")){
                            posX = xShift + 3*border;
                        }else if(name.startsWith("B") || name.startsWith("D")){
                            posX = xShift/2 + border*2;
                        }else if(name.startsWith("C")){
                            posX = border;
                        }
                        
                        // Each column number above 1 adds one step of height + 2 * border; "B2"
                        // becomes 44 + 78 = 122.
                        for(int i = 1; i < Integer.parseInt(name.substring(1)); i++){
                            posX += xShift + border*2;
                        }
                        
                        posY = border;
                        
                        // charAt(0) - 64 maps 'A' to 1, so row B gets one vertical step: posY = 5
                        // + 63 = 68.
                        for(int i = 1; i < (name.charAt(0) - 64); i++){
                            posY += yShift;
                        }
                        
                        // Same outline as standardHexPolygon, built as fresh arrays for each hex.
                        int[] xpoints =
                        new int[]{
                        (new Double(outlook.getWidth() * 0.24).intValue() - 1),
                        (new Double(outlook.getWidth() * 0.76).intValue() - 1),
                        (new Double(outlook.getWidth() * 1).intValue() - 1),
                        (new Double(outlook.getWidth() * 1).intValue() - 1),
                        (new Double(outlook.getWidth() * 0.76).intValue() - 1),
                        (new Double(outlook.getWidth() * 0.24).intValue() - 1),
                        0, 0};
                        int[] ypoints =
                        new int[]{
                        0, 0, (new Double(outlook.getHeight() * 0.47).intValue() - 1),
                        (new Double(outlook.getHeight() * 0.53).intValue() - 1),
                        (new Double(outlook.getHeight() * 1).intValue() - 1),
                        (new Double(outlook.getHeight() * 1).intValue() - 1),
                        (new Double(outlook.getHeight() * 0.53).intValue() - 1),
                        (new Double(outlook.getHeight() * 0.47).intValue() - 1)};
                    
                        if(boardArray[x][y] == null){                    
                            boardArray[x][y] = new Hex(name, xpoints, ypoints, 8,
                                                       posX, posY, x, y, outlook.getWidth(),
                                                       outlook.getHeight());
                        }else{
                            
                            boardArray[x][y].remakeHex(xpoints, ypoints, posX,
                                                      posY, outlook.getWidth(),
                                                      outlook.getHeight());
                        }

                        // Only named cells are added, so hexList ends with exactly the 19 board
                        // hexes.
                        hexList.add(boardArray[x][y]);
                    }
                }
            }

			//Odswiezanie w watku Swinga
			SwingUtilities.invokeLater(new Runnable(){
				
				// Runs later on the Swing thread; the null checks cover panels and buttons that
				// init has not built yet. Calling setToken with the same token reloads its icon
				// for the new outlook, and clearToken reloads the empty placeholder.
				public void run(){
					
					if(boardPanel != null){
						boardPanel.repaint();
					}
					
					if(myTokensBox != null){
						
						if(myAvaiableTokens != null){
							
							for(int i = 0; i < myAvaiableTokens.length; i++){
								
								if(myAvaiableTokens[i] != null){
									
									if(myAvaiableTokens[i].token == null){
										myAvaiableTokens[i].clearToken();
									}else{
										myAvaiableTokens[i].setToken(myAvaiableTokens[i].token);
									}
								}
							}
						}
						
						myTokensBox.repaint();
					}
					
					if(opTokensBoxes != null){
						
						for(int i = 0; i < opTokensBoxes.length; i++){
							
							if(opTokensBoxes[i] != null){
								
								if(opAvaiableTokens[i] != null){
									
									for(int j = 0; j < opAvaiableTokens[i].length; j++){
										
										if(opAvaiableTokens[i][j] != null){
											
											if(opAvaiableTokens[i][j].token == null){
												opAvaiableTokens[i][j].clearToken();
											}else{
												opAvaiableTokens[i][j].setToken(opAvaiableTokens[i][j].token);
											}
										}
									}
								}
								
								opTokensBoxes[i].repaint();
							}
						}
					}
				}
			});
		}
	}
    
	/**
	 * Enter in the chat field triggers the Send button, so keyboard and mouse share the same send
	 * path.
	 */
	class EnterESCListener implements KeyListener{

		public void keyPressed(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
		       sendMessageButton.doClick();
			}
		}

		public void keyReleased(KeyEvent keyevent){
		}

		public void keyTyped(KeyEvent keyevent){
		}
	}

	/**
	 * Main board listener during this player's own turn; push and castle modes replace it with
	 * their own listeners.
	 */
	MouseAdapter boardPanelMouseListener = new MouseAdapter(){

		public void mousePressed(MouseEvent e){
			
		    Point click = e.getPoint();
			// Converts the click to board coordinates by undoing the centring offset paint
			// applies; with a panel 800 wide and a background 600 wide the click moves 100 pixels
			// left. Paint and every board listener must use the same formula.
			click.translate(
			-(boardPanel.getWidth()/2 - ((Image)backgrounds.get(selectedOutlookID)).getWidth(null)/2),
			-(boardPanel.getHeight()/2 - ((Image)backgrounds.get(selectedOutlookID)).getHeight(null)/2));
			
		    // While pushing or castling, another listener owns clicks and this one does nothing.
		    if(pushingState == 0 && castlingState == 0){
			
				// Clears the pending change of the previous press so finishPlacing on release
				// sends only what this click did.
				placed = null;
				selected = null;
				tokenRotated = false;
			
				for(ListIterator it = hexList.listIterator(); it.hasNext(); ){
					
					Hex current = (Hex)it.next();

					if(current != null && current.contains(click)){
						
						// A click on the already selected token: left button deselects it; right
						// button starts a push with that unit, allowed only when it has the pusher
						// ability and has not pushed yet this turn.
						if(selectedToken != null && ((current.occupiedBy != null && selectedToken.equals(current.occupiedBy)) ||
						   (current.foundation != null && selectedToken.equals(current.foundation)))){
							
							if(e.getButton() == MouseEvent.BUTTON1){
								
								//Jeśli chcemy cofnąć wybranie
								deselectToken(selectedToken);
							
							}else if(e.getButton() == MouseEvent.BUTTON3){
							
								//Można kliknąć na wybrany żeton prawym
								if(!selectedToken.pusher || selectedToken.pushed){
									return;
								}
								
								push(current);
							}
							
							return;
						}
						
						// On a hex with a unit: a selected instant other than Battle is applied to
						// it; otherwise a unit of this player's fraction becomes the selection and
						// is remembered so a drag can turn it.
						if(current.occupiedBy != null){
							
							if(selectedToken != null && selectedToken.type == Token.Type.INSTANT &&
							  !selectedToken.name[0].equals("Battle")){
								useInstant(selectedToken.name[0], current);
								
							}else{
							
								if(current.occupiedBy.fraction.equals(nc.actFraction)){

									deselectToken(selectedToken);
									selectToken(current.occupiedBy);
									//Dla ew. deselect
									selected = current;
								}
							}
							return;
							
						}else if(current.foundation != null){
							
							// On a hex with only a foundation, an instant applies to it, and the
							// foundation can be selected only when nothing else is selected; other
							// cases fall through to placement.
							if(selectedToken != null && selectedToken.type == Token.Type.INSTANT &&
							  !selectedToken.name[0].equals("Battle")){
								useInstant(selectedToken.name[0], current);
								return;
								
							}else if(selectedToken == null){
								
								if(current.foundation.fraction.equals(nc.actFraction)){
									
									deselectToken(selectedToken);
									selectToken(current.foundation);
									//Dla ew. deselect
									selected = current;
									return;
								}
							}
						}
						
						// Placing a hand token on a hex without a unit: foundations may not go
						// onto an existing foundation, and no more than two tokens may be used per
						// turn.
						if(selectedToken != null && selectedToken.state == Token.State.AVAIABLE && current.occupiedBy == null){
							
							//Jesli żeton to nie instant
							if(selectedToken.type != Token.Type.INSTANT){
								//Nie mozna postawic fundamentu na fundamencie
								if(selectedToken.type == Token.Type.FOUNDATION && current.foundation != null){
									return;
								}
								
								if(usedTokensCount >= 2){
									
									JOptionPane.showMessageDialog(null, Languages.cantUseMoreTokens[nc.L],
									"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
									
								}else{

									// The reference is kept because deselectToken clears
									// selectedToken; the token then leaves the hand, is marked
									// recent so it can still be moved or rotated, and counts as
									// used.
									Token selectTemp = selectedToken;
									deselectToken(selectedToken);
									selectTemp.makeUnavaiable(actPlayerID);
									selectTemp.placedRecently = true;
									selectTemp.place(current, -1);
									usedTokensCount++;
									placed = current;
								}
								
							}else{
								
								//Bitwy nie uzywa sie przez klikniecie na hex
								if(!selectedToken.name[0].equals("Battle")){
									useInstant(selectedToken.name[0], current);
								}
							}
							
							return;
							
						}else if(selectedToken != null && selectedToken.state == Token.State.ONBOARD && current.occupiedBy == null){
							
							// A recently placed token may be moved to any hex without a unit;
							// otherwise movement follows move points and hexesToMove.
							if(selectedToken.placedRecently){
								
								//Swiezo postawiony zeton mozna przestawic
								selectedToken.unPlace(actPlayerID);
								selectedToken.place(current, -1);
								placed = current;
								deselectToken(selectedToken);
								
							}else if(selectedToken.actMove > 0 && !selectedToken.isWebbed(0, -1) ||
							 		(selectedToken.movedFrom.size() > 0 && selectedToken.movedFrom.contains(current.name))){
									
								// The condition above reads as (move left and not webbed) or
								// (target is an earlier position), so stepping back is allowed
								// even with no move points or under a web.
								if(hexesToMove.contains(current)){
								
									//Jesli ruch wstecz
									if(selectedToken.movedFrom.contains(current.name)){
										
										// Stepping back pops the last recorded position and
										// refunds a point; moving forward records the current
										// position and spends one. A unit with 1 move at A1 going
										// to B1 ends with history [A1] and 0 moves; clicking A1
										// again restores 1 move and an empty history.
										selectedToken.movedFrom.removeLast();
										selectedToken.actMove++;
									
									//Jesli ruch do przodu
									}else{
										selectedToken.movedFrom.add(selectedToken.position);
										selectedToken.actMove--;
									}
									
									selectedToken.unPlace(actPlayerID);
									selectedToken.place(current, -1);
									placed = current;
									deselectToken(selectedToken);
								}
							}
							
							return;
						}
					}
				}
			}
		}
		
		// Release ends the press; the pending placement or rotation is sent unless a push is in
		// progress.
		public void mouseReleased(MouseEvent e){
			if(pushingState == 0){
				finishPlacing();
			}
		}
	};
	
	/**
	 * Sends one PLACE message for the hex changed by the last press, preferring the placed hex
	 * over the selected one, and a selected hex only if it was rotated. Fields are player, game,
	 * column, row, token ID, direction, HP, HQ flag, owner and a trailing 3; the unit is reported
	 * if present, else the foundation. The pending fields are cleared in every case.
	 */
	private synchronized void finishPlacing(){
		
		if(placed != null || (selected != null && tokenRotated)){
			
			Hex placedOrSelected = null;
			if(selected != null){
				placedOrSelected = selected;
			}
			if(placed != null){
				placedOrSelected = placed;
			}
			
			if(placedOrSelected.occupiedBy != null){
				
				nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+"■"+placedOrSelected.xArray+
				"■"+placedOrSelected.yArray+"■"+placedOrSelected.occupiedBy.tokenID+
				"■"+placedOrSelected.occupiedBy.mainDirection+"■"+placedOrSelected.occupiedBy.actHP+
				"■"+placedOrSelected.occupiedBy.isHQ+"■"+placedOrSelected.occupiedBy.ownerID+"■3"));
				placedOrSelected.occupiedBy.checkPosition();
				
			}else if(placedOrSelected.foundation != null){
				
				nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+"■"+placedOrSelected.xArray+
				"■"+placedOrSelected.yArray+"■"+placedOrSelected.foundation.tokenID+
				"■"+placedOrSelected.foundation.mainDirection+"■"+placedOrSelected.foundation.actHP+
				"■"+placedOrSelected.foundation.isHQ+"■"+placedOrSelected.foundation.ownerID+"■3"));
				placedOrSelected.foundation.checkPosition();
			}
		}
		
		tokenRotated = false;
		placed = null;
		selected = null;
	}
	
	MouseAdapter boardPanelPushingListener = new MouseAdapter(){
		
		public void mouseClicked(MouseEvent e){
			
			Hex clicked = null;
			ListIterator it = hexList.listIterator();
		    Point click = e.getPoint();
			click.translate(
			-(boardPanel.getWidth()/2 - ((Image)backgrounds.get(selectedOutlookID)).getWidth(null)/2),
			-(boardPanel.getHeight()/2 - ((Image)backgrounds.get(selectedOutlookID)).getHeight(null)/2));
		    
		    while(it.hasNext()){
				Hex current = (Hex)it.next();
				if(current != null && current.contains(click)){
					if(current != null){
						clicked = current;
						break;
					}
				}
			}
			
			// Mode 1 picks the unit to push; mode 2 picks its destination. Clicks outside the
			// board leave clicked null and show a hint.
			switch(pushingState){
				case 1:
					if(clicked != null && clicked.occupiedBy != null){
						
						pushed = clicked.occupiedBy;
						
						// Checks in order: canPush between the two owners, adjacency to the
						// pusher, at least one free neighbour (six surrounding units block the
						// push), and no web on the pushed unit.
						if(!pushed.owner.canPush(pusher.owner)){
							
							JOptionPane.showMessageDialog(null, Languages.cantPushAlly[nc.L], "Neuroshima Hex Online",
							JOptionPane.WARNING_MESSAGE);
						
						}else{
							
							if(!getSurroundingTokens(pusher, 1).contains(pushed)){
								
								JOptionPane.showMessageDialog(null, Languages.notAdjacentPush[nc.L], "Neuroshima Hex Online",
								JOptionPane.WARNING_MESSAGE);
						
							}else{
								
								if(getSurroundingTokens(pushed, 1).size() >= 6){
									
									JOptionPane.showMessageDialog(null, Languages.allSurroundedPush[nc.L], "Neuroshima Hex Online",
									JOptionPane.WARNING_MESSAGE);
								
								}else if(pushed.isWebbed(0, -1)){
									
									JOptionPane.showMessageDialog(null, Languages.pushedWebbed[nc.L], "Neuroshima Hex Online",
									JOptionPane.WARNING_MESSAGE);
								
								}else{
									
									// Destinations are the empty neighbours of the pushed unit
									// minus the neighbours of the pusher, so the unit must move
									// away; with two empty neighbours, one of them next to the
									// pusher, one destination remains.
									hexesToPush.clear();
									//ArrayList wszystkich pustych o odl. 1 
									hexesToPush = getHexesToMove(pushed.hexPosition, 1);
									hexesToPush.removeAll(getSurroundingHexes(pusher.hexPosition, 1));
									
									if(hexesToPush.size() == 0){
									
										JOptionPane.showMessageDialog(null, Languages.noPlaceNoAdjacent[nc.L],
										"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
										
									}else if(hexesToPush.size() == 1){
										
										// With a single destination the move is made and reported
										// at once, and the push finishes as completed.
										pushed.unPlace(actPlayerID);
										pushed.place(hexesToPush.get(0), -1);
										nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+
										"■"+pushed.hexPosition.xArray+"■"+pushed.hexPosition.yArray+
										"■"+pushed.tokenID+"■"+pushed.mainDirection+"■"+pushed.actHP+
										"■"+pushed.isHQ+"■"+pushed.ownerID+"■3"));
										pushed.checkPosition();
										
										finishPushing(true);

									}else{
										
										// With several destinations the choice is left to the
										// pushed unit's owner: the turn clock pauses, a PUSH
										// message names that player and both tokens, and board
										// clicks and the finish button are disabled until
										// choosedPushBack runs.
										if(!nc.actGame.friendly){
											turnTimeUpdater.pause();
										}
										
										Player pushedPlayer = findOpponentByFraction(pushed.fraction);
										nc.addAction(new SendClientMsg("PUSH■"+actPlayerID+"■"+actGameID+
										"■"+pushedPlayer.playerID+"■"+pusher.tokenID+"■"+pushed.tokenID));

										boardPanel.removeMouseListener(boardPanelPushingListener);
										finishTurnButton.removeActionListener(finishPushingButtonListener);
										finishTurnButton.setEnabled(false);
										boardPanel.repaint();
										JOptionPane.showMessageDialog(null, Languages.pushWait[nc.L],
										"Neuroshima Hex Online", JOptionPane.INFORMATION_MESSAGE);
									}
								}
							}
						}
					}else{
						JOptionPane.showMessageDialog(null, Languages.selectTokenToPush[nc.L],
						"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
						return;
					}
					break;
				
				// Mode 2 accepts only a hex from hexesToPush.
				case 2:
					if(clicked != null && hexesToPush.contains(clicked)){
						choosedPushBack(pushed, clicked);
					}else{
						JOptionPane.showMessageDialog(null, Languages.pushChoose[nc.L],
						"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
						return;
					}
					break;
			}
		}
	};
	
	
	MouseAdapter boardPanelCastlingListener = new MouseAdapter(){
		
		// Accepts only a hex from hexesToCastle; any other click is ignored without a message.
		public void mouseClicked(MouseEvent e){
			
			Hex clicked = null;
			ListIterator it = hexList.listIterator();
		    Point click = e.getPoint();
			click.translate(
			-(boardPanel.getWidth()/2 - ((Image)backgrounds.get(selectedOutlookID)).getWidth(null)/2),
			-(boardPanel.getHeight()/2 - ((Image)backgrounds.get(selectedOutlookID)).getHeight(null)/2));
		    
		    while(it.hasNext()){
				Hex current = (Hex)it.next();
				if(current != null && current.contains(click)){
					if(current != null){
						clicked = current;
						break;
					}
				}
			}
			
			if(clicked != null && hexesToCastle.contains(clicked)){
				castled = clicked.occupiedBy;
				finishCastling(true);
			}
		}
	};

	/**
	 * Moves the pushed unit to the chosen hex, reports it, clears push state, sends FINISHPUSHING
	 * and stops the push countdown thread if one exists. Does nothing when no push is in progress,
	 * so a late second call is harmless.
	 */
	public synchronized void choosedPushBack(Token pushed, Hex dest){
		
		if(pushingState > 0){
			
			pushed.unPlace(actPlayerID);
			pushed.place(dest, -1);
			nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+"■"+dest.xArray+"■"+dest.yArray+
			"■"+dest.occupiedBy.tokenID+"■"+dest.occupiedBy.mainDirection+"■"+dest.occupiedBy.actHP+
			"■"+dest.occupiedBy.isHQ+"■"+dest.occupiedBy.ownerID+"■3"));
			pushed.checkPosition();
			
			//Zwykłe czyszczenie stanu pchania
			boardPanel.removeMouseListener(boardPanelPushingListener);
			// Push state is cleared before FINISHPUSHING is sent.
			pushingState = 0;
			hexesToPush.clear();
			pusher = null;
			pushed = null;
			boardPanel.repaint();
			
			nc.addAction(new SendClientMsg("FINISHPUSHING■"+actPlayerID+"■"+actGameID));
			
			if(pushCounter != null){
				pushCounter.interrupt();
			}
		}
	}
	
	MouseAdapter boardPanelTargetingListener = new MouseAdapter(){
		
		// Accepts only a hex whose unit is one of shooterTargets; other clicks repeat the
		// instruction naming the shooter.
		public void mouseClicked(MouseEvent e){
			
			Hex clicked = null;
			ListIterator it = hexList.listIterator();
		    Point click = e.getPoint();
			click.translate(
			-(boardPanel.getWidth()/2 - ((Image)backgrounds.get(selectedOutlookID)).getWidth(null)/2),
			-(boardPanel.getHeight()/2 - ((Image)backgrounds.get(selectedOutlookID)).getHeight(null)/2));
		    
		    while(it.hasNext()){
				Hex current = (Hex)it.next();
				if(current != null && current.contains(click)){
					if(current != null){
						clicked = current;
						break;
					}
				}
			}
			
			if(clicked != null && (clicked.occupiedBy != null && shooterTargets != null &&
			   shooterTargets.contains(clicked.occupiedBy))){
				
				choosedTarget(clicked.occupiedBy);
			}else{
				JOptionPane.showMessageDialog(null, Languages.clickOnTarget[nc.L][0] + shooter.name[nc.L] +
				Languages.clickOnTarget[nc.L][1], "Neuroshima Hex Online", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	};
	
	/**
	 * Sends the chosen target once: the targeting flag is cleared first, so a later call from the
	 * click or the countdown does nothing. The countdown thread is interrupted and dropped, and
	 * the highlights are cleared after the repaint is queued.
	 */
	public synchronized void choosedTarget(Token target){
		
		if(targeting){
			
			targeting = false;
			boardPanel.removeMouseListener(boardPanelTargetingListener);
			nc.addAction(new SendClientMsg("TARGETINGANSWER■"+actGameID+"■"+target.tokenID));
			
			if(targetingCounter != null){
				targetingCounter.interrupt();
				targetingCounter = null;
			}
			
			SwingUtilities.invokeLater(new Runnable(){
				
				public void run(){
					boardPanel.repaint();
				}
			});
			
			shooterTargets.clear();
			shooter = null;
		}
	}

	//Obracanie zetonow przeciaganiem i podglad celu malej bomby
	MouseAdapter boardPanelMouseMotionListener = new MouseAdapter(){

		// Dragging turns the token of the pending hex toward the cursor, only outside push and
		// castle modes.
		public void mouseDragged(MouseEvent e){
			
			if(pushingState == 0 && castlingState == 0){
				
				// The placed hex wins over the selected one, as in finishPlacing.
				Hex placedOrSelected = null;
				if(selected != null){
					placedOrSelected = selected;
				}
				if(placed != null){
					placedOrSelected = placed;
				}
				
				Point click = e.getPoint();
				click.translate(
				-(boardPanel.getWidth()/2 - ((Image)backgrounds.get(selectedOutlookID)).getWidth(null)/2),
				-(boardPanel.getHeight()/2 - ((Image)backgrounds.get(selectedOutlookID)).getHeight(null)/2));
				
				//Jesli klikamy na własnie poruszany lub wybrany żeton
				if(placedOrSelected != null){
					// Rotation applies to a recently placed foundation or unit, or to a unit with
					// move points left or already moved this turn.
					if((placedOrSelected.foundation != null && placedOrSelected.foundation.placedRecently) ||
					   (placedOrSelected.occupiedBy != null && placedOrSelected.occupiedBy.placedRecently) ||
					   (placedOrSelected.occupiedBy != null &&
					    (placedOrSelected.occupiedBy.actMove > 0 || placedOrSelected.occupiedBy.movedFrom.size() > 0))){

						//Odleglosci od punktow przy bokach hexa
						double[] intervals = new double[6];
						//Punkty podane dla hexa 78x68, skalowane do wygladu
						double sx = placedOrSelected.width/78.0, sy = placedOrSelected.height/68.0;
						
						//Pitagoras
						intervals[0] = Math.pow(Math.pow(Math.abs(click.getX()-(placedOrSelected.posX+53*sx)),2)+
												Math.pow(Math.abs(click.getY()-(placedOrSelected.posY+12*sy)),2),0.5);
						// Reference points near each side of a 78x68 hex, scaled by sx and sy
						// (105/78 ≈ 1.35 and 91/68 ≈ 1.34 for the larger outlook); point i is the
						// side for direction i, so 0 is upper right and 1 is the right side.
						intervals[1] = Math.pow(Math.pow(Math.abs(click.getX()-(placedOrSelected.posX+67*sx)),2)+
												Math.pow(Math.abs(click.getY()-(placedOrSelected.posY+38*sy)),2),0.5);
						intervals[2] = Math.pow(Math.pow(Math.abs(click.getX()-(placedOrSelected.posX+53*sx)),2)+
												Math.pow(Math.abs(click.getY()-(placedOrSelected.posY+67*sy)),2),0.5);
						intervals[3] = Math.pow(Math.pow(Math.abs(click.getX()-(placedOrSelected.posX+16*sx)),2)+
												Math.pow(Math.abs(click.getY()-(placedOrSelected.posY+67*sy)),2),0.5);
						intervals[4] = Math.pow(Math.pow(Math.abs(click.getX()-(placedOrSelected.posX+0*sx)),2)+
												Math.pow(Math.abs(click.getY()-(placedOrSelected.posY+38*sy)),2),0.5);
						intervals[5] = Math.pow(Math.pow(Math.abs(click.getX()-(placedOrSelected.posX+16*sx)),2)+
												Math.pow(Math.abs(click.getY()-(placedOrSelected.posY+12*sy)),2),0.5);
						// The nearest point gives the new direction; dragging to (posX + 70, posY
						// + 40) on a 78x68 hex is nearest point 1. On equal distances the lower
						// index wins.
						double minInterval = 10000;
						int direction = -10;
						
						for(int i = 0; i < intervals.length; i++){
							if(intervals[i] < minInterval){
								minInterval = intervals[i];
								direction = i;
							}
						}
						
						if(placedOrSelected.occupiedBy != null && placedOrSelected.occupiedBy.mainDirection != direction){
							
							// A unit turns when it was placed recently, is not webbed, or has
							// moved this turn; a foundation turns only when placed recently.
							if(placedOrSelected.occupiedBy.placedRecently ||
							   !placedOrSelected.occupiedBy.isWebbed(0, -1) ||
							   placedOrSelected.occupiedBy.movedFrom.size() > 0){
									
								placedOrSelected.occupiedBy.setDirection(direction);
								tokenRotated = true;
							}
						}else if(placedOrSelected.foundation != null &&
								 placedOrSelected.foundation.mainDirection != direction){
							
							if(placedOrSelected.foundation.placedRecently){	
								
								placedOrSelected.foundation.setDirection(direction);
								tokenRotated = true;
							}
						}
					}
				}
			}
		}
		
		// Bomb preview: every move first clears the previous preview, then recomputes it while
		// "Small Bomb" is selected.
		public void mouseMoved(MouseEvent e){
			
			//Jeśli było tu cokolwiek, to usuń i przerysuj
			if(hexesToBomb.size() > 0){
				hexesToBomb.clear();
				boardPanel.repaint();
			}
			
			if(selectedToken != null && selectedToken.name[0].equals("Small Bomb")){
				
				LinkedList<IntervalAndHex> sortedHexes = new LinkedList<IntervalAndHex>();
				Point click = e.getPoint();
				click.translate(
				-(boardPanel.getWidth()/2 - ((Image)backgrounds.get(selectedOutlookID)).getWidth(null)/2),
				-(boardPanel.getHeight()/2 - ((Image)backgrounds.get(selectedOutlookID)).getHeight(null)/2));
				
				//Posortuj hexy wedlug odleglosci od kursora
				for(Iterator<Hex> it = hexList.iterator(); it.hasNext();){

					Hex hex = it.next();
					
					// Distance from the cursor to each hex centre.
					double interval = Math.pow(Math.pow(Math.abs(click.getX()-(hex.posX + hex.width/2)), 2) +
					Math.pow(Math.abs(click.getY()-(hex.posY + hex.height/2)), 2), 0.5);
					
					IntervalAndHex iah = new IntervalAndHex(interval, hex);
					
					int i = 0;
					// Insertion keeps the list sorted by ascending distance, placing an equal
					// distance after the existing entries.
					for(; i < sortedHexes.size() && !(sortedHexes.get(i).interval > iah.interval); i++){}

					sortedHexes.add(i, iah);
				}
				
				// The three nearest hexes; the board always has 19, so three exist.
				Hex first = sortedHexes.get(0).hex;
				Hex second = sortedHexes.get(1).hex;
				Hex third = sortedHexes.get(2).hex;
				
				//3 Dystanse
				double firstToSecond = Math.pow(Math.pow(Math.abs((first.posX + first.width/2) - (second.posX + second.width/2)), 2) +
				Math.pow(Math.abs((first.posY + first.height/2) - (second.posY + second.height/2)), 2), 0.5);
				double firstToThird = Math.pow(Math.pow(Math.abs((first.posX + first.width/2) - (third.posX + third.width/2)), 2) +
				Math.pow(Math.abs((first.posY + first.height/2) - (third.posY + third.height/2)), 2), 0.5);
				double secondToThird = Math.pow(Math.pow(Math.abs((second.posX + second.width/2) - (third.posX + third.width/2)), 2) +
				Math.pow(Math.abs((second.posY + second.height/2) - (third.posY + third.height/2)), 2), 0.5);
				
				//Maksymalna odleglosc sasiednich hexow
				double border = first.height * 1.33;
				
				// Each pair must be closer than 1.33 hex heights (90.44 for a height of 68):
				// neighbouring centres are 78 apart in a row and about 74 diagonally (39 across,
				// 63 down), while hexes two apart are 156 apart, so only a tight triangle of
				// neighbours is marked.
				if(firstToSecond < border && firstToThird < border && secondToThird < border){
					
					for(int i = 0; i < 3; i++){
						hexesToBomb.add(sortedHexes.get(i).hex);
					}
				}
				
				boardPanel.repaint();
			}
		}
	};

	ActionListener avaiableTokenActionListener = new ActionListener(){
		
		// A filled button toggles selection of its token, replacing any other selection; an empty
		// button takes back a recently placed board token into the hand and returns its use.
		public void actionPerformed(ActionEvent e){
			
			nc.log("avaiableTokenActionListener.actionPerformed()");
			
			TokenButton src = (TokenButton)e.getSource();
			
			if(src.token != null){
                
				if(src.token.selected){
					deselectToken(src.token);
                    
				}else{
					if(selectedToken != null){
						deselectToken(selectedToken);
					}
					selectToken(src.token);
				}
			}else{
                
				if(selectedToken != null && selectedToken.state == Token.State.ONBOARD && selectedToken.placedRecently){
                    
					selectedToken.unPlace(actPlayerID);
					selectedToken.makeAvaiable(actPlayerID, nc.actPlayer.tokensLeft, true);
					deselectToken(selectedToken);
					usedTokensCount--;
				}
			}
		}
	};
	
	MouseAdapter avaiableTokenMouseListener = new MouseAdapter(){

		// Right click on an enabled Battle button selects it and starts the battle at once, since
		// Battle is never used by clicking a hex.
		public void mouseClicked(MouseEvent e){
			
			nc.log("avaiableTokenMouseListener.mouseClicked()");
			
			TokenButton src = (TokenButton)e.getSource();
			
			if(src.isEnabled()){
				if(src.token != null && src.token.name[0].equals("Battle") && e.getButton() == MouseEvent.BUTTON3){
					if(selectedToken != null){
						deselectToken(selectedToken);
					}
					selectToken(src.token);
					useInstant("Battle", null);
				}
			}
		}
	};

	ActionListener finishTurnButtonListener = new ActionListener(){

		public void actionPerformed(ActionEvent e){
			finishTurn(false, false);
		}
	};
	
	ActionListener finishPushingButtonListener = new ActionListener(){

		// While pushing, the finish button cancels the push instead of ending the turn.
		public void actionPerformed(ActionEvent e){
			if(pushingState > 0){
				finishPushing(false);
			}
		}
	};
	
	ActionListener throwAwayButtonListener = new ActionListener(){

		public void actionPerformed(ActionEvent e){
			
			// With nothing selected, the first non-HQ hand token is discarded; an HQ token cannot
			// be discarded.
			if(selectedToken == null){
				for(int i = 0; i < myAvaiableTokens.length; i++){
					Token current = myAvaiableTokens[i].token;
					if(current != null && !current.isHQ){
						current.makeUnavaiable(actPlayerID);
						current.throwAway(actPlayerID);
						thrownAwayCount++;
						return;
					}
				}
				
			}else{
				
				if(selectedToken.isHQ){
					JOptionPane.showMessageDialog(null, Languages.cantThrowHQ[nc.L],
												  "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				if(selectedToken.state == Token.State.AVAIABLE){
					
					Token selectTemp = selectedToken;
					deselectToken(selectedToken);
					selectTemp.makeUnavaiable(actPlayerID);
					selectTemp.throwAway(actPlayerID);
					thrownAwayCount++;
					
				}else{
					
					// A recently placed token can be discarded from the board, which also gives
					// back its use; older board tokens cannot.
					if(selectedToken.placedRecently){
						
						selectedToken.unPlace(actPlayerID);
						selectedToken.throwAway(actPlayerID);
						deselectToken(selectedToken);
						usedTokensCount--;
						thrownAwayCount++;
						
					}else{
						JOptionPane.showMessageDialog(null, Languages.selectAvaiableToken[nc.L],
													  "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		}
	};
	
	ActionListener restartTurnButtonListener = new ActionListener(){

		public void actionPerformed(ActionEvent e){
			restartTurn();
		}
	};
	
	ActionListener sendMessageButtonListener = new ActionListener(){

		public void actionPerformed(ActionEvent e){
			
			// Empty text is ignored; after sending, the field is cleared.
			if((messageField.getText() != null) && !messageField.getText().equals("")){
				
				nc.newChatEntry(null, actNick, nc.actFraction, messageField.getText(), actGameID, true);
				messageField.setText("");
			}
		}
	};

    /**
     * Builds the window: the board in the centre, this player's hand at the bottom (not for
     * observers), one opponent area per side, and a right-hand column with players, chat and the
     * three turn buttons, which stay disabled until startTurn. initMenu runs last.
     */
    public void init(){
		
		//Content pane layoutu
		cp = getContentPane();
		
		floorPanel = new PortalPanel(nc, PortalPanel.DARK, new BorderLayout());
		floorPanel.setBackground(new Color(53, 53, 53));
		floorPanel.setBorder(new PortalBorder(nc, PortalBorder.DARK, true));
        
        //Plansza
		boardPanel = new JPanel(){
			
			// Draws under the outlook lock: centres the board, then for each hex draws the empty
			// hex, mode highlights, foundation, unit, wounds and marks. Every rotate and translate
			// is undone before the next hex so each starts from the same transform; a
			// NullPointerException anywhere aborts the frame and is logged.
			public void paint(Graphics g){
				
				try{
					
					synchronized(tokensOutlookFlag){
						
						Graphics2D g2 = (Graphics2D)g;
						g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						g2.setPaint(new Color(53, 53, 53));

						
						// Centres the background-sized board in the panel; the board listeners
						// subtract the same offset from clicks.
						g2.translate(
						boardPanel.getWidth()/2 - ((Image)backgrounds.get(selectedOutlookID)).getWidth(null)/2,
						boardPanel.getHeight()/2 - ((Image)backgrounds.get(selectedOutlookID)).getHeight(null)/2);
						
						//Rysuj wszystkie hexy
						for(ListIterator it = hexList.listIterator(); it.hasNext(); ){
							
							Hex current = (Hex)it.next();
							
							// Empty hexes and highlights are drawn turned 30 degrees around the
							// hex image centre.
							if(current != null){
								
								//Rotacja dla hexa
								g2.rotate(Math.toRadians(30),
								current.posX + ((Image)emptyHexImgs.get(selectedOutlookID)).getWidth(null)/2,
								current.posY + ((Image)emptyHexImgs.get(selectedOutlookID)).getHeight(null)/2);
								
								//Rysuj hexa
								g2.drawImage((Image)emptyHexImgs.get(selectedOutlookID), current.posX, current.posY, null);
								
								//Zaznaczenia w trakcie ruchów
								if(hexesToMove.contains(current) && pushingState == 0 && castlingState == 0){
									
									// Highlight colours: blue for move targets, cyan for push and
									// castle destinations, red for bomb targets; each outline is
									// drawn one pixel lower at the hex's position.
									g2.translate(current.posX, current.posY + 1);
									
									g2.setPaint(Color.BLUE);
									g2.setStroke(new BasicStroke(4f));
									g2.draw(standardHexPolygon);
									
									g2.translate(-current.posX, -(current.posY + 1));
								}
								
								//Zaznaczenia w trakcie pushowania
								if(pushingState > 0 && hexesToPush.contains(current)){
									
									g2.translate(current.posX, current.posY + 1);
									
									g2.setPaint(Color.CYAN);
									g2.setStroke(new BasicStroke(4f));
									g2.draw(standardHexPolygon);
									
									g2.translate(-current.posX, -(current.posY + 1));
								}
								
								if(castlingState > 0 && hexesToCastle.contains(current)){

									g2.translate(current.posX, current.posY + 1);
									g2.setPaint(Color.CYAN);
									g2.setStroke(new BasicStroke(4f));
									g2.draw(standardHexPolygon);
									g2.translate(-current.posX, -(current.posY + 1));
								}
								
								if(hexesToBomb.contains(current)){
									
									g2.translate(current.posX, current.posY + 1);
									
									g2.setPaint(Color.RED);
									g2.setStroke(new BasicStroke(4f));
									g2.draw(standardHexPolygon);
									
									g2.translate(-current.posX, -(current.posY + 1));
								}
								
								//Rotacja dla hexa
								g2.rotate(Math.toRadians(-30),
								current.posX + ((Image)emptyHexImgs.get(selectedOutlookID)).getWidth(null)/2,
								current.posY + ((Image)emptyHexImgs.get(selectedOutlookID)).getHeight(null)/2);
								
								//Rysowanie fundamentów
								if(current.foundation != null){
									
									//Rotacja dla fundamentu
									g2.rotate(Math.toRadians(30 + 60*current.foundation.mainDirection),
									current.posX + ((Image)current.foundation.images.get(selectedOutlookID)).getWidth(null)/2,
									current.posY + ((Image)current.foundation.images.get(selectedOutlookID)).getHeight(null)/2);
									
									//Rysuj fundamentu
									g2.drawImage((Image)current.foundation.images.get(selectedOutlookID),
									current.posX, current.posY, null);
									
									// Selection outline for the foundation is drawn while its
									// rotation is still applied.
									g2.translate(current.posX, current.posY + 1);
									
									//Jesli fundament wybrany
									if(current.foundation.selected){
										
										g2.setPaint(Color.GREEN);
										g2.setStroke(new BasicStroke(3f));
										g2.draw(standardHexPolygon);
									}
									
									g2.translate(-current.posX, -(current.posY + 1));
									
									//Rotacja dla fundamentu
									g2.rotate(Math.toRadians(-(30 + 60*current.foundation.mainDirection)),
									current.posX + ((Image)current.foundation.images.get(selectedOutlookID)).getWidth(null)/2,
									current.posY + ((Image)current.foundation.images.get(selectedOutlookID)).getHeight(null)/2);
								}
								
								// Units are turned 30 + 60 * direction degrees around the image
								// centre; direction 2 gives 150 degrees.
								if(current.occupiedBy != null){
									
									//Rotacja dla tokena
									g2.rotate(Math.toRadians(30 + 60*current.occupiedBy.mainDirection),
									current.posX + ((Image)current.occupiedBy.images.get(selectedOutlookID)).getWidth(null)/2,
									current.posY + ((Image)current.occupiedBy.images.get(selectedOutlookID)).getHeight(null)/2);

									Image img = (Image)current.occupiedBy.images.get(selectedOutlookID);
									int delta = 0;
									
									//Jesli jest fundament, to token przesuniety o 5 px
									if(current.foundation != null){
										// A unit standing on a foundation is drawn 5 pixels down
										// and right so the foundation stays visible.
										delta = 5;
									}
									
									//Rysuj tokena
									g2.drawImage(img, current.posX + delta, current.posY + delta, null);
									
									g2.translate(current.posX, current.posY + 1);
									
									//HQ - HP
									if(current.occupiedBy.isHQ){
										
										//Rotacja dla HP w HQ
										g2.rotate(Math.toRadians(-30));
										
										// The HQ shows its owner's points in points mode or the
										// owner's HQ HP otherwise, drawn black and then green two
										// pixels apart as a shadow; this text is turned back 30
										// degrees.
										g2.setFont(nc.falloutFont.deriveFont(24f));
										g2.translate(2, -2);
										g2.setPaint(Color.BLACK);
										
										try{
										
											synchronized(nc.actGame){
												
												// The owner is found by indexOf on a Player built
												// from the owner ID, under the game lock; a missing
												// owner ends in the empty catch and no number is
												// drawn.
												Player owner = nc.actGame.players.get(nc.actGame.players.indexOf(new Player(current.occupiedBy.ownerID)));
												
												if(nc.actGame.mode == Game.GameModes.POINTS){
                                                    g2.drawString(Integer.toString(owner.points), 8, 40);
												}else{
                                                    g2.drawString(Integer.toString(owner.HQHP), 8, 40);
												}
												
												g2.translate(-2, 2);
												g2.setPaint(Color.GREEN);
												
												if(nc.actGame.mode == Game.GameModes.POINTS){
													g2.drawString(Integer.toString(owner.points), 8, 40);
												}else{
													g2.drawString(Integer.toString(owner.HQHP), 8, 40);
												}
											}
											
										}catch(NullPointerException e){}
										
										//Rotacja wsteczna dla HP w HQ
										g2.rotate(Math.toRadians(30));
									}

									int woundCount = 0;
									
									//Diagnostyka brakujacego zetonu
									if(current.occupiedBy == null){
										nc.log("\n\n\nPODCZAS RYSOWANIA CURRENT.OCCUPIEDBY == NULL NA HEXIE: " +
												current.name + "\n\n");
									}
									
									//Rysuj wszystkie rany
									if(!current.occupiedBy.isHQ){
										// One wound icon per missing HP, counting the extra HP
										// from the HQ: with initial HP 2, the extra point and
										// current HP 1, two icons are drawn at x 8 and 37, and a
										// venom icon would follow at 66.
										for(int i = current.occupiedBy.actHP; i < current.occupiedBy.initialHP +
											(current.occupiedBy.haveExtraHPfromHQ?1:0); i++){
												
											g2.drawImage(wounds.get(selectedOutlookID), 8 + 29*woundCount, 31, null);
											woundCount++;
										}
									}
									
									//Rysuj jad
									if(current.occupiedBy.venom){
										g2.drawImage(venoms.get(selectedOutlookID), 8 + 29*woundCount, 31, null);
										woundCount++;
									}
									
									if(current.occupiedBy.selected){
										
										g2.setPaint(Color.GREEN);
										g2.setStroke(new BasicStroke(3f));
										g2.draw(standardHexPolygon);
									}
									
									//Oznaczenia atakujacego i ofiary w trakcie bitwy
									if(current.occupiedBy.attacker && current.occupiedBy.victim){

										// Orange marks a unit that is both attacker and victim;
										// green marks only an attacker, red only a victim.
										g2.setPaint(Color.ORANGE);
										g2.setStroke(new BasicStroke(4f));
										g2.draw(standardHexPolygon);
										
									}else if(current.occupiedBy.attacker){
										
										g2.setPaint(Color.GREEN);
										g2.setStroke(new BasicStroke(4f));
										g2.draw(standardHexPolygon);
										
									}else if(current.occupiedBy.victim){

										g2.setPaint(Color.RED);
										g2.setStroke(new BasicStroke(4f));
										g2.draw(standardHexPolygon);
									}
									
									//W trakcie wybierania celu
									if(targeting){
										
										// During targeting the shooter gets a translucent green
										// fill and each possible target a translucent red one.
										if(shooter.equals(current.occupiedBy)){
											
											g2.setPaint(new Color(0, 255, 0, 70));
											g2.setStroke(new BasicStroke(3f));
											g2.fill(standardHexPolygon);
											
										}else if(shooterTargets.contains(current.occupiedBy)){
											
											g2.setPaint(new Color(255, 0, 0, 70));
											g2.setStroke(new BasicStroke(3f));
											g2.fill(standardHexPolygon);
										}
									}
									
									//Pushing
									if(pushingState > 0){
										
										// Pusher outlined green and pushed unit red; below,
										// castling marks the castler green and its partner blue.
										if(current.occupiedBy.equals(pusher)){
											
											g2.setPaint(Color.GREEN);
											g2.setStroke(new BasicStroke(4f));
											g2.draw(standardHexPolygon);
										}
										
										if(current.occupiedBy.equals(pushed)){
											
											g2.setPaint(Color.RED);
											g2.setStroke(new BasicStroke(4f));
											g2.draw(standardHexPolygon);
										}
									}
									
									//Castling
									if(castlingState > 0){
										
										if(current.occupiedBy.equals(castler)){
											
											g2.setPaint(Color.GREEN);
											g2.setStroke(new BasicStroke(4f));
											g2.draw(standardHexPolygon);
										}
										
										if(current.occupiedBy.equals(castled)){
											
											g2.setPaint(Color.BLUE);
											g2.setStroke(new BasicStroke(4f));
											g2.draw(standardHexPolygon);
										}
									}
									
									g2.translate(-current.posX, -(current.posY + 1));
									
									//Rotacja wsteczna dla tokena
									g2.rotate(Math.toRadians(-(30 + 60*current.occupiedBy.mainDirection)),
									current.posX + ((Image)current.occupiedBy.images.get(selectedOutlookID)).getWidth(null)/2,
									current.posY + ((Image)current.occupiedBy.images.get(selectedOutlookID)).getHeight(null)/2);
								}
							}
						}
						
						//Jeśli trwa bitwa
						if(battleSegment > -1){
							// Shown whenever battleSegment is 0 or more.
							g2.setFont(new Font("Comic Sans MS", Font.PLAIN, 20));
							g2.setPaint(Color.RED);
							g2.drawString(Integer.toString(battleSegment), 5, 25);
						}
						
						//Jeśli animacja bitwy
						synchronized(battleFlag){
							
							if(battleInscription){
								g2.setFont(new Font("Comic Sans MS", Font.BOLD, 72));
								g2.setPaint(Color.RED);
								g2.drawString(Languages.battle[nc.L],
								((Image)backgrounds.get(selectedOutlookID)).getWidth(null)/2 - 147,
								((Image)backgrounds.get(selectedOutlookID)).getHeight(null)/2 + 30);
								// Wakes animateBattleInscription as soon as the inscription has
								// been drawn once, instead of letting its one-second wait run out.
								battleFlag.notifyAll();
							}
						}
					}
				}catch(NullPointerException e){
					nc.log("Null pointer exception w paint!");
				}
			}
		};
		
		// Not opaque, so the floor panel's background shows round the board.
		boardPanel.setOpaque(false);
		boardPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		boardPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
		boardPanel.setBorder(new PortalBorder(nc, PortalBorder.DARK, true));
		floorPanel.add("Center", boardPanel);
		
		// Observers get no hand; hand buttons exist only for players.
		if(!nc.obs){
		
			//Dolny box
			myTokensBackgroundBox = Box.createHorizontalBox();
			myTokensBackgroundBox.setOpaque(false);
			myTokensBackgroundBox.add(Box.createHorizontalGlue());
			
			myTokensBox = Box.createVerticalBox();
			// The border title shows the size of this fraction's token list at build time.
			myTokensBox.setBorder(new PortalBorder(nc, PortalBorder.DARK, Languages.avaiableTokens[nc.L] + "(" +
														fractionsTokens[nc.actFraction.fractionID].size() + "):",
														Font.decode("Arial-PLAIN-10"), false));
			myTokensBox.setOpaque(false);
			
			//Wybierak
			myTokenChooseBox = new Box(BoxLayout.X_AXIS);
			myTokenChooseBox.setOpaque(false);
			
			for(int i = 0; i < myAvaiableTokens.length; i++){
				
				TokenButton current = new TokenButton(true, nc.actFraction);
				myAvaiableTokens[i] = current;
				myTokenChooseBox.add(current);
				current.setBorder(new TokenBorder(Color.GREEN));
				current.setBorderPainted(false);
                
                current.addActionListener(avaiableTokenActionListener);
                current.addMouseListener(avaiableTokenMouseListener);

				// Buttons start disabled and are enabled by startTurn.
				current.setEnabled(false);
			}
			
			myTokensBox.add(myTokenChooseBox);
			myTokensBackgroundBox.add(myTokensBox);
			myTokensBackgroundBox.add(Box.createHorizontalGlue());
			
			floorPanel.add("South", myTokensBackgroundBox);
		}

		try{
			//Gracze
			synchronized(nc.actGame){
				
				// Observers treat every seat as an opponent; a player leaves out its own seat.
				// Both arrays are sized from playersSize.
				if(nc.obs){
					
					myNumberInGame = -1;
					opponents = new Player[nc.actGame.playersSize];
					opAvaiableTokens = new TokenButton[nc.actGame.playersSize][3];
					
				}else{
					
					myNumberInGame = nc.actGame.players.indexOf(new Player(actPlayerID));
					opponents = new Player[nc.actGame.playersSize - 1];
					opAvaiableTokens = new TokenButton[nc.actGame.playersSize - 1][3];
				}
				
				opTokensBackgroundBoxes = new Box[4];
				opTokensBoxes = new Box[4];
				opTokensChooseBoxes = new Box[4];
				
				int j = 0;
				
				// Seats after this player come first, then seats before it, skipping observers;
				// with four players and this one at index 2, opponents are seats 3, 0, 1, shown
				// West, North, East.
				for(int i = myNumberInGame + 1; i < nc.actGame.players.size(); i++){
					
					Player opponent = nc.actGame.players.get(i);
					
					if(!opponent.obs){
					
						opponents[j] = opponent;
						placeAvaiableTokensArea(j);
						j++;
					}
				}
				
				for(int i = 0; i < myNumberInGame; i++){
					
					Player opponent = nc.actGame.players.get(i);
					
					if(!opponent.obs){
					
						opponents[j] = opponent;
						placeAvaiableTokensArea(j);
						j++;
					}
				}
			}
			
		}catch(NullPointerException e){}
		
        // Board and hands fill the content pane centre; the menu column goes east.
        cp.add(floorPanel);
        
		//Menu
		menuPanel = new PortalPanel(nc, PortalPanel.MEDIUM);
		menuPanel.setLayout(new BorderLayout());
        menuBox = Box.createVerticalBox();
        
		playersListItems = new DefaultListModel();
		
		try{
			
			synchronized(nc.actGame){
				
				for(int i = 0; i < nc.actGame.players.size(); i++){
					
					Player current = nc.actGame.players.get(i);
					playersListItems.addElement(current);
				}
			}
			
		}catch(NullPointerException e){}
		
		playersList = new JList(playersListItems){

			public void paintComponent(Graphics g){
				
				Graphics2D g2 = (Graphics2D)g;
				
				// Tiles the background image over the whole list, one extra tile each way to cover
				// the edge: height 85 with a 40-pixel tile gives 3 rows.
				int verticalTimes = (getHeight()/nc.lightBackground.getHeight(null)) + 1;
				int horizontalTimes = (getWidth()/nc.lightBackground.getWidth(null)) + 1;
				
				for(int i = 0; i < verticalTimes; i++){
					for(int j = 0; j < horizontalTimes; j++){
						
						g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null),
						i*nc.lightBackground.getHeight(null), null);
					}
				}
				
				super.paintComponent(g);
			}
		};
		
		playersList.setCellRenderer(new PlayersListRenderer(nc));
		playersList.setFont(nc.falloutFont);
		playersList.setOpaque(false);
		
		JScrollPane spectatorsScroller = new JScrollPane(playersList);
		spectatorsScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, Languages.players[nc.L], nc.falloutFont, true));
		spectatorsScroller.setOpaque(false);
		spectatorsScroller.setPreferredSize(new Dimension(250, 85));
		
		menuBox.add(spectatorsScroller);
		
		//Pole czatu
		inGameChatPane = new JTextPane(){
			
			// Same tiling as the players list, behind the chat text.
			public void paintComponent(Graphics g){
				
				Graphics2D g2 = (Graphics2D)g;
				
				int verticalTimes = (getHeight()/nc.lightBackground.getHeight(null)) + 1;
				int horizontalTimes = (getWidth()/nc.lightBackground.getWidth(null)) + 1;
				
				for(int i = 0; i < verticalTimes; i++){
					for(int j = 0; j < horizontalTimes; j++){
						
						g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null),
						i*nc.lightBackground.getHeight(null), null);
					}
				}
				
				super.paintComponent(g);
			}
		};
		
		inGameChatPane.setOpaque(false);
		inGameChatPane.setFont(nc.falloutFont);
		inGameChatPane.setEditable(false);
		
		JScrollPane chatScroller = new JScrollPane(inGameChatPane);
		chatScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, "CHAT", nc.falloutFont, true));
		chatScroller.setPreferredSize(new Dimension(250, 400));
		
		chatScroller.setOpaque(false);
		
		menuBox.add(chatScroller);
		menuBox.add(Box.createVerticalStrut(5));

		Box chatBox = Box.createHorizontalBox();
		chatBox.add(Box.createHorizontalGlue());
		
		messageField = new JTextField(){
			
			// Same tiling, behind the message field.
			public void paintComponent(Graphics g){
				
				Graphics2D g2 = (Graphics2D)g;
				
				int verticalTimes = (getHeight()/nc.lightBackground.getHeight(null)) + 1;
				int horizontalTimes = (getWidth()/nc.lightBackground.getWidth(null)) + 1;
				
				for(int i = 0; i < verticalTimes; i++){
					for(int j = 0; j < horizontalTimes; j++){
						
						g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null),
						i*nc.lightBackground.getHeight(null), null);
					}
				}
				
				super.paintComponent(g);
			}
		};
		
		messageField.setOpaque(false);
		messageField.setPreferredSize(new Dimension(120, 33));
		messageField.setMaximumSize(new Dimension(120, 33));
		messageField.setMinimumSize(new Dimension(120, 33));
		
		sendMessageButton = new JButton(Languages.send[nc.L]);
		sendMessageButton.setFont(nc.falloutFont);
		sendMessageButton.addActionListener(sendMessageButtonListener);
		messageField.setFont(nc.falloutFont.deriveFont(13f));
		messageField.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, true));
		
		chatBox.add(messageField);
		chatBox.add(Box.createHorizontalStrut(5));
		sendMessageButton.setFont(nc.falloutFont);
		chatBox.add(sendMessageButton);
		
		chatBox.add(Box.createHorizontalGlue());
		menuBox.add(chatBox);
		
		if(!nc.obs){
			
			menuBox.add(Box.createVerticalStrut(5));
			
			// The three turn buttons start disabled with no listeners; startTurn adds a listener
			// only when a button has none, which is also how the mode methods tell whether a
			// button is active.
			finishTurnButton = new JButton("<HTML><FONT face = \"Verdana Bold\">" + Languages.finishTurn[nc.L]);
			finishTurnButton.setFont(nc.falloutFont);
			finishTurnButton.setEnabled(false);
			finishTurnButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			finishTurnButton.setMaximumSize(new Dimension(180, 20));
			finishTurnButton.setMnemonic(KeyEvent.VK_F);
			menuBox.add(finishTurnButton);
			
			menuBox.add(Box.createVerticalStrut(10));
			
			restartTurnButton = new JButton("<HTML><FONT face = \"Verdana Bold\">" + Languages.restartTurn[nc.L]);
			restartTurnButton.setFont(nc.falloutFont);
			restartTurnButton.setEnabled(false);
			restartTurnButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			restartTurnButton.setMaximumSize(new Dimension(180, 20));
			restartTurnButton.setMnemonic(KeyEvent.VK_R);
			menuBox.add(restartTurnButton);
			
			menuBox.add(Box.createVerticalStrut(10));
			
			throwAwayButton = new JButton("<HTML><FONT face = \"Verdana Bold\">" + Languages.throwAway[nc.L]);
			throwAwayButton.setFont(nc.falloutFont);
			throwAwayButton.setEnabled(false);
			throwAwayButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			throwAwayButton.setMaximumSize(new Dimension(180, 20));
			throwAwayButton.setMnemonic(KeyEvent.VK_W);
			menuBox.add(throwAwayButton);
			
			menuBox.add(Box.createVerticalStrut(10));
		}
		
		menuBox.add(Box.createVerticalGlue());
		menuPanel.add(menuBox, "Center");
		cp.add("East", menuPanel);

		// Enter in the message field acts like the Send button.
		messageField.addKeyListener(new EnterESCListener());
		
		// initMenu packs and shows the frame, so it must run after all components above are added.
		initMenu();
	}
	
	/**
	 * Builds the display for opponent noOp: index 0 goes West and 1 North with their own layouts,
	 * 2 East, 3 South; other indexes add nothing. Each area has a titled border with the nick and
	 * token count and three disabled-looking buttons from opAvaiableTokens.
	 */
	public void placeAvaiableTokensArea(int noOp){
		
		switch(noOp){
			
			//Lewa
			case 0: nc.log("CASE 0");
				opTokensBackgroundBoxes[noOp] = Box.createVerticalBox();
				opTokensBackgroundBoxes[noOp].setOpaque(false);
				opTokensBackgroundBoxes[noOp].add(Box.createVerticalGlue());
				
				opTokensBoxes[noOp] = new Box(BoxLayout.Y_AXIS);
				opTokensBoxes[noOp].setBorder(new PortalBorder(nc, PortalBorder.DARK,
											  opponents[noOp].nick + "(" +
											  fractionsTokens[opponents[noOp].fraction.fractionID].size() + ")",
											  Font.decode("Arial-PLAIN-10"), false));
				opTokensBoxes[noOp].setOpaque(false);
				opTokensBoxes[noOp].setAlignmentY(Component.CENTER_ALIGNMENT);
				
				opTokensChooseBoxes[noOp] = Box.createVerticalBox();
				opTokensChooseBoxes[noOp].setBackground(new Color(53, 53, 53));
				
				for(int i = 0; i < opAvaiableTokens[noOp].length; i++){
				
					TokenButton current = new TokenButton(false, opponents[noOp].fraction);
					opAvaiableTokens[noOp][i] = current;
					opTokensChooseBoxes[noOp].add(current);
					current.setBackground(new Color(53, 53, 53));
					current.setBorder(new TokenBorder(Color.GREEN));
					current.setBorderPainted(false);
					current.setAlignmentX(Component.CENTER_ALIGNMENT);
					current.setAlignmentY(Component.CENTER_ALIGNMENT);
				}
				
				opTokensBoxes[noOp].add(opTokensChooseBoxes[noOp]);
				opTokensBackgroundBoxes[noOp].add(opTokensBoxes[noOp]);
				opTokensBackgroundBoxes[noOp].add(Box.createVerticalGlue());
				
				floorPanel.add("West", opTokensBackgroundBoxes[noOp]);
				break;
			
			//Górna
			case 1: nc.log("CASE 1");
				opTokensBackgroundBoxes[noOp] = Box.createHorizontalBox();
				opTokensBackgroundBoxes[noOp].setOpaque(false);
				opTokensBackgroundBoxes[noOp].add(Box.createHorizontalGlue());
				
				opTokensBoxes[noOp] = new Box(BoxLayout.Y_AXIS);
				opTokensBoxes[noOp].setBorder(new PortalBorder(nc, PortalBorder.DARK,
											  opponents[noOp].nick + "(" +
											  fractionsTokens[opponents[noOp].fraction.fractionID].size() + ")",
											  Font.decode("Arial-PLAIN-10"), false));
				opTokensBoxes[noOp].setOpaque(false);
				
				opTokensChooseBoxes[noOp] = Box.createHorizontalBox();
				opTokensChooseBoxes[noOp].setBackground(new Color(53, 53, 53));
				
				for(int i = 0; i < opAvaiableTokens[noOp].length; i++){
				
					TokenButton current = new TokenButton(false, opponents[noOp].fraction);
					opAvaiableTokens[noOp][i] = current;
					opTokensChooseBoxes[noOp].add(current);
					current.setBackground(new Color(53, 53, 53));
					current.setBorder(new TokenBorder(Color.GREEN));
					current.setBorderPainted(false);
				}
				
				opTokensBoxes[noOp].add(opTokensChooseBoxes[noOp]);
				opTokensBackgroundBoxes[noOp].add(opTokensBoxes[noOp]);
				opTokensBackgroundBoxes[noOp].add(Box.createHorizontalGlue());
				
				floorPanel.add("North", opTokensBackgroundBoxes[noOp]);
				break;
			
			//Prawa
			case 2: nc.log("CASE 2");
				opTokensBackgroundBoxes[noOp] = Box.createVerticalBox();
				opTokensBackgroundBoxes[noOp].setOpaque(false);
				opTokensBackgroundBoxes[noOp].add(Box.createVerticalGlue());
				
				opTokensBoxes[noOp] = new Box(BoxLayout.Y_AXIS);
				opTokensBoxes[noOp].setBorder(new PortalBorder(nc, PortalBorder.DARK,
											  opponents[noOp].nick + "(" +
											  fractionsTokens[opponents[noOp].fraction.fractionID].size() + ")",
											  Font.decode("Arial-PLAIN-10"), false));
				opTokensBoxes[noOp].setOpaque(false);
				
				opTokensChooseBoxes[noOp] = Box.createVerticalBox();
				opTokensChooseBoxes[noOp].setBackground(new Color(53, 53, 53));
				
				for(int i = 0; i < opAvaiableTokens[noOp].length; i++){
				
					TokenButton current = new TokenButton(false, opponents[noOp].fraction);
					opAvaiableTokens[noOp][i] = current;
					opTokensChooseBoxes[noOp].add(current);
					current.setBackground(new Color(53, 53, 53));
					current.setBorder(new TokenBorder(Color.GREEN));
					current.setBorderPainted(false);
					current.setAlignmentX(Component.CENTER_ALIGNMENT);
				}
				
				opTokensBoxes[noOp].add(opTokensChooseBoxes[noOp]);
				opTokensBackgroundBoxes[noOp].add(opTokensBoxes[noOp]);
				opTokensBackgroundBoxes[noOp].add(Box.createVerticalGlue());
				
				floorPanel.add("East", opTokensBackgroundBoxes[noOp]);
				break;
				
			//Dolna
			case 3: nc.log("CASE 3");
				// Bottom area: a vertical outer box with a horizontal row of buttons between glue,
				// so the three buttons stay centred.
				opTokensBackgroundBoxes[noOp] = Box.createVerticalBox();
				opTokensBackgroundBoxes[noOp].setOpaque(false);
				opTokensBackgroundBoxes[noOp].add(Box.createVerticalGlue());
				
				opTokensBoxes[noOp] = new Box(BoxLayout.Y_AXIS);
				opTokensBoxes[noOp].setBorder(new PortalBorder(nc, PortalBorder.DARK,
											  opponents[noOp].nick + "(" +
											  fractionsTokens[opponents[noOp].fraction.fractionID].size() + ")",
											  Font.decode("Arial-PLAIN-10"), false));
				opTokensBoxes[noOp].setOpaque(false);
				
				opTokensChooseBoxes[noOp] = Box.createHorizontalBox();
				opTokensChooseBoxes[noOp].setBackground(new Color(53, 53, 53));
				opTokensChooseBoxes[noOp].add(Box.createHorizontalGlue());
				
				for(int i = 0; i < opAvaiableTokens[noOp].length; i++){
				
					TokenButton current = new TokenButton(false, opponents[noOp].fraction);
					opAvaiableTokens[noOp][i] = current;
					opTokensChooseBoxes[noOp].add(current);
					current.setBackground(new Color(53, 53, 53));
					current.setBorder(new TokenBorder(Color.GREEN));
					current.setBorderPainted(false);
				}
				
				opTokensChooseBoxes[noOp].add(Box.createHorizontalGlue());
				
				opTokensBoxes[noOp].add(opTokensChooseBoxes[noOp]);
				opTokensBackgroundBoxes[noOp].add(opTokensBoxes[noOp]);
				opTokensBackgroundBoxes[noOp].add(Box.createVerticalGlue());
				
				floorPanel.add("South", opTokensBackgroundBoxes[noOp]);
				break;
		}
	}
    
    /**
     * Radio button showing one hand token: token is null for an empty slot, which shows the
     * fraction's placeholder. Icon changes run on the Swing thread; the player's own buttons also
     * set the disabled icon so tokens look the same while the buttons are disabled.
     */
    class TokenButton extends JRadioButton{
		
		public Token token = null;
		/**
		 * True for this player's hand buttons, false for opponent display buttons.
		 */
		public boolean our;
		public Fraction fraction;

	    /**
	     * Tooltips use the multi-line UI so the description can sit under the name.
	     */
	    public JToolTip createToolTip(){
			
	        MultiLineToolTip tip = new MultiLineToolTip();
	        tip.setComponent(this);
	        return tip;
		}
		
		/**
		 * The token is stored at once but the icon and tooltip update later on the Swing thread.
		 */
		public void setToken(final Token token){
			
			this.token = token;
			
			SwingUtilities.invokeLater(new Runnable(){
				
				public void run(){
					
					// Name and description are joined by a newline, which MultiLineToolTipUI turns
					// into separate lines; preference "tokensDescriptions" turns tooltips off.
					if(prefs.getBoolean("tokensDescriptions", true)){
						setToolTipText(token.name[nc.L] + "\n" + token.descriptions[nc.L]);
					}else{
						setToolTipText(null);
					}
					
					setIcon(new ImageIcon((Image)token.images.get(selectedOutlookID)));

					if(our){
						setDisabledIcon(new ImageIcon((Image)token.images.get(selectedOutlookID)));
					}
				}
			});
		}
		
		/**
		 * Shows the placeholder of the button's fraction, which must have been registered by
		 * loadEmptyToken.
		 */
		public void clearToken(){
			
			token = null;
			
			SwingUtilities.invokeLater(new Runnable(){
				
				public void run(){
					
				    setToolTipText(null);
					setIcon(new ImageIcon((Image)((Token)emptyTokens.get(fraction)).images.get(selectedOutlookID)));
					
					if(our){
						setDisabledIcon(new ImageIcon((Image)((Token)emptyTokens.get(fraction)).images.get(selectedOutlookID)));	
					}
				}
			});
		}
		
        /**
         * Reads emptyTokens and selectedOutlookID, so the fraction's placeholder and the outlook
         * must already be loaded.
         */
        public TokenButton(boolean our, Fraction fraction){
            
			this.our = our;
			this.fraction = fraction;
			
			setIcon(new ImageIcon((Image)((Token)emptyTokens.get(fraction)).images.get(selectedOutlookID)));
			
			if(our){
				setDisabledIcon(new ImageIcon((Image)((Token)emptyTokens.get(fraction)).images.get(selectedOutlookID)));
			}
			
            setOpaque(false);
		}
    }

	class MultiLineToolTip extends JToolTip{

	    public MultiLineToolTip(){
			setUI(new MultiLineToolTipUI());
	    }
	}

	/**
	 * Tooltip UI that splits the text into lines: getPreferredSize fills strs and paint draws
	 * them, so sizing must happen before painting for text to appear.
	 */
	class MultiLineToolTipUI extends MetalToolTipUI{
		
	    private String[] strs;
	    private int maxWidth = 0;

	    /**
	     * Fills the background and draws each stored line at x 3, one font height lower each time.
	     */
	    public void paint(Graphics g, JComponent c){
			
	        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
	        Dimension size = c.getSize();
	        g.setColor(c.getBackground());
	        g.fillRect(0, 0, size.width, size.height);
	        g.setColor(c.getForeground());
	        
			if(strs != null){
				
				for(int i = 0; i < strs.length; i++){
					g.drawString(strs[i], 3, (metrics.getHeight())*(i+1));
				}
			}
        }

	    /**
	     * Splits tip text on line breaks and then into pieces of at most 80 characters, keeping
	     * the widest piece; a 170-character line becomes pieces of 80, 80 and 10. Size is widest +
	     * 6 by lines × font height + 4, with room for one line when the text is empty.
	     */
	    public Dimension getPreferredSize(JComponent c){
			
	        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(c.getFont());
	        String tipText = ((JToolTip)c).getTipText();
	        
			if(tipText == null){
				tipText = "";
			}
			
            BufferedReader br = new BufferedReader(new StringReader(tipText));
            int myMaxWidth = 0;
			String line;
            Vector v = new Vector();
            
			try{
            
				while((line = br.readLine()) != null){
					
					do{
                    
						String miniLine;
                    
						if(line.length() > 80){
							miniLine = line.substring(0, 80);
							line = line.substring(80, line.length());
						}else{
							miniLine = line.substring(0, line.length());
							line = "";
						}
                    
						int width = SwingUtilities.computeStringWidth(metrics, miniLine);
						myMaxWidth = (myMaxWidth >= width)?myMaxWidth:width;
						v.addElement(miniLine);
                   
					}while(line.length() > 0);
				}
                
			}catch(IOException ex){
                ex.printStackTrace();
			}
            
			int lines = v.size();
	
			// No text leaves strs null, so paint draws only the background.
			if(lines < 1){
				strs = null;
				lines = 1;
			}else{
				strs = new String[lines];
				int i = 0;
				for(Enumeration e = v.elements(); e.hasMoreElements(); i++){
					strs[i] = (String)e.nextElement();
				}
			}

	        int height = metrics.getHeight()*lines;
	        maxWidth = myMaxWidth;
	        return new Dimension(myMaxWidth + 6, height + 4);
	    }
	}
    
    /**
     * Builds the Game, View, Sound and Help menus, then sizes, centres, titles and shows the
     * frame. The View menu switches outlooks and tooltips; sound choices go to preferences.
     */
    public void initMenu(){
        
        JMenuBar menuBar = new JMenuBar();
        
        JMenu gameMenu = new JMenu(Languages.Game[nc.L]);
        menuBar.add(gameMenu);
        JMenuItem leaveGameItem = new JMenuItem(Languages.leaveGame[nc.L]);
        leaveGameItem.addActionListener(new ActionListener(){
            
            public void actionPerformed(ActionEvent e){
                // Leaving the game then returns to game selection.
                nc.leaveGame();
                nc.chooseGame();
            }
        });
        gameMenu.add(leaveGameItem);

		JMenu viewMenu = new JMenu(Languages.view[nc.L]);
		menuBar.add(viewMenu);
		
		tokensOutlookMenu = new JMenu(Languages.tokensOutlook[nc.L]);
		tokensOutlookBg = new ButtonGroup();
		
		// Each outlook item stores its ID as the action command; the button group keeps one
		// checked, and the listener applies the item's outlook on any state change.
		for(int i = 0; i < tokensOutlooks.size(); i++){
			
			final TokenOutlook current = (TokenOutlook)tokensOutlooks.get(i);
			
			JCheckBoxMenuItem item1 = new JCheckBoxMenuItem(current.getNames()[nc.L] + " " +
															 Languages.version[nc.L] + " " +
															 current.getVersion());
															 
			item1.setActionCommand(new Integer(current.getID()).toString());
			
			item1.addItemListener(new ItemListener(){
				
				public void itemStateChanged(ItemEvent e){
				
					JCheckBoxMenuItem target = (JCheckBoxMenuItem)e.getSource();
					String cmd = target.getActionCommand();
				
					setTokensOutlook((TokenOutlook)tokensOutlooks.get(Integer.parseInt(cmd)));
				}
			});
			
			if(current.getID() == selectedOutlookID){
				item1.setSelected(true);
			}
			
			tokensOutlookBg.add(item1);
			tokensOutlookMenu.add(item1);
		}
		
		viewMenu.add(tokensOutlookMenu);

		// Saves the tooltip preference and reapplies the current outlook, which calls setToken on
		// every button and so refreshes tooltips.
		tokensDescriptionCheckBox = new JCheckBoxMenuItem(new AbstractAction(Languages.tokensDescriptions[nc.L]){
			
			public void actionPerformed(ActionEvent e){
				JCheckBoxMenuItem jcbmi = (JCheckBoxMenuItem)e.getSource();
				prefs.putBoolean("tokensDescriptions", jcbmi.isSelected());
				setTokensOutlook((TokenOutlook)tokensOutlooks.get(selectedOutlookID));
			}
		});
		
		tokensDescriptionCheckBox.setSelected(prefs.getBoolean("tokensDescriptions", true));
		viewMenu.add(tokensDescriptionCheckBox);
		
		JMenu soundMenu = new JMenu(Languages.sound[nc.L]);
		menuBar.add(soundMenu);
		
		// Turning all sounds off also disables the battle sound item; the general switch lives in
		// NeuroClient.prefs, the battle switch in this class's prefs.
		seb = new JRadioButtonMenuItem(new AbstractAction(Languages.allSounds[nc.L]){
			
			public void actionPerformed(ActionEvent e){
				JRadioButtonMenuItem button = (JRadioButtonMenuItem)e.getSource();
				NeuroClient.prefs.putBoolean("soundenabled", button.isSelected());
				bseb.setEnabled(button.isSelected());
			}
		});
		
		seb.setSelected(NeuroClient.prefs.getBoolean("soundenabled", true));
		soundMenu.add(seb);
		
		bseb = new JRadioButtonMenuItem(new AbstractAction(Languages.battleSound[nc.L]){
			
			public void actionPerformed(ActionEvent e){
				JRadioButtonMenuItem button = (JRadioButtonMenuItem)e.getSource();
				prefs.putBoolean("battlesoundenabled", button.isSelected());
			}
		});
		
		bseb.setSelected(prefs.getBoolean("battlesoundenabled", false));
		bseb.setEnabled(NeuroClient.prefs.getBoolean("soundenabled", true));
		soundMenu.add(bseb);
        
		JMenu helpMenu = new JMenu(Languages.help[nc.L]);

		JMenuItem aboutItem = new JMenuItem(new AbstractAction(Languages.about[nc.L]){

			public void actionPerformed(ActionEvent e){
				nc.aboutDialog = new AboutDialog(nc);
				nc.aboutDialog.setVisible(true);
			}
		});
		
		helpMenu.add(aboutItem);

		menuBar.add(helpMenu);

        setJMenuBar(menuBar);
		
        //Wymiary okna
        NeuroClient.frame.setLocation(new Double(resolution.getWidth()/2 -
		((TokenOutlook)tokensOutlooks.get(selectedOutlookID)).getScreenWidth()/2).intValue(),
        new Double(resolution.getHeight()/2 -
		((TokenOutlook)tokensOutlooks.get(selectedOutlookID)).getScreenHeight()/2).intValue());
										
		// The frame takes the outlook's screen size and was centred above from it; a 1920-wide
		// screen with an outlook screen width of 1024 gives x = 448.
		NeuroClient.frame.setPreferredSize(new Dimension(
		((TokenOutlook)tokensOutlooks.get(selectedOutlookID)).getScreenWidth(),
		((TokenOutlook)tokensOutlooks.get(selectedOutlookID)).getScreenHeight()));
        
		try{
			
			synchronized(nc.actGame){
				NeuroClient.frame.setTitle("Neuroshima Hex Online | " + Languages.Game[nc.L] + ": " +
								   nc.actGame.name + " " + Languages.Player[nc.L] + nc.actNick);
			}
			
		}catch(NullPointerException e){}
		
		// Reports window focus changes as FOCUS messages with 1 or 0, except once the game state
		// is 5, which finishGame sets.
		NeuroClient.frame.addWindowFocusListener(new WindowFocusListener(){
			
			public void windowGainedFocus(WindowEvent e){
				try{
					synchronized(nc.actGame){
						if(nc.actGame.state != 5){
							nc.addAction(new SendClientMsg("FOCUS■" + nc.actPlayerID + "■1"));
						}
					}
				}catch(NullPointerException f){}
			}
			
			public void windowLostFocus(WindowEvent e){
				try{
					synchronized(nc.actGame){
						if(nc.actGame.state != 5){
							nc.addAction(new SendClientMsg("FOCUS■" + nc.actPlayerID + "■0"));
						}
					}
				}catch(NullPointerException f){}
			}
		});

        NeuroClient.frame.pack();
        NeuroClient.frame.setVisible(true);
    }

    /**
     * Starts this player's turn: resets counters, draws tokens, attaches listeners only where none
     * are attached so repeated calls do not stack them, enables the hand, snapshots the board for
     * restartTurn, and starts the turn clock unless the game is friendly.
     */
    public synchronized void startTurn(int maxTokens){

		nc.playAudioFile("message.mp3", true);
        myTurn = true;
        thrownAwayCount = 0;
        usedTokensCount = 0;
        fillAvaiableTokens(maxTokens);
		
		if(finishTurnButton.getActionListeners().length == 0){
			finishTurnButton.addActionListener(finishTurnButtonListener);
			finishTurnButton.setEnabled(true);
		}
		if(throwAwayButton.getActionListeners().length == 0){
			throwAwayButton.addActionListener(throwAwayButtonListener);
			throwAwayButton.setEnabled(true);
		}
		if(restartTurnButton.getActionListeners().length == 0){
			restartTurnButton.addActionListener(restartTurnButtonListener);
			restartTurnButton.setEnabled(true);
		}
		
		if(boardPanel.getMouseListeners().length == 0){
			boardPanel.addMouseListener(boardPanelMouseListener);
		}
		
		if(boardPanel.getMouseMotionListeners().length == 0){
			boardPanel.addMouseMotionListener(boardPanelMouseMotionListener);
		}
		
		for(int i = 0; i < myAvaiableTokens.length; i++){
			myAvaiableTokens[i].setEnabled(true);
		}
		
		// Taken after drawing so a restart returns to the drawn hand.
		saveBoardsState();
		
		if(!nc.actGame.friendly){
			turnTimeUpdater = new TurnTimeUpdater(nc.actGame.turnTime);
		}
	}

	/**
	 * Snapshots clones of every unit, every foundation and each hand slot; restartTurn later
	 * compares the live board with these clones and puts the clones back.
	 */
	public void saveBoardsState(){
		
		//Zapamiętaj kopie zetonow i fundamentow z planszy
		boardsState = new ArrayList<Token>();
		foundationBoardsState = new ArrayList<Token>();
		Iterator<Hex> it = hexList.iterator();
		
		while(it.hasNext()){
			Hex hex = it.next();
			if(hex.occupiedBy != null){
				boardsState.add((Token)hex.occupiedBy.clone());
			}
			if(hex.foundation != null){
				foundationBoardsState.add((Token)hex.foundation.clone());
			}
		}
		
		//Kopiuj kto z dostępnych żetonów będzie dostępny przy restarcie tury
		avaiableTokensState = new Token[3];
		
		// Hand clones keep their slot index; an empty slot stays null.
		for(int i = 0; i < myAvaiableTokens.length; i++){
			if(myAvaiableTokens[i].token != null){
				avaiableTokensState[i] = (Token)myAvaiableTokens[i].token.clone();
			}
		}
	}
	
	/**
	 * Restores the snapshot, then takes a new one so the snapshot matches the restored board, and
	 * resets the turn's counters and highlights.
	 */
	public synchronized void restartTurn(){

		deselectToken(selectedToken);
		
		loadBoardsState();
		
		//Nadpisywanie poprzedniego
		saveBoardsState();
		
		//Wycofaj wyrzucenie innych żetonów
		thrownAwayCount = 0;
		usedTokensCount = 0;
			
		hexesToMove.clear();
		hexesToBomb.clear();
	}
	
	/**
	 * Restores the turn-start board in three steps: takes off each live token whose state differs
	 * from its snapshot or that has none, places every snapshot clone (foundations first, then
	 * units) and reports it, then restores the hand. Each clone replaces the live token in
	 * allTokens by remove and add.
	 */
	private void loadBoardsState(){
		
		//Zdejmij z planszy zetony, ktore sie zmienily
		Iterator it = hexList.iterator();

		while(it.hasNext()){
			
			Hex hex = (Hex)it.next();
			
			//Jesli na hexie jest token
			Token current = hex.occupiedBy;
			if(current != null){
				
				Token copy = null;
				
				// The snapshot copy is looked up by equality with the live token.
				if(boardsState.contains(current)){
					copy = boardsState.get(boardsState.indexOf(current));
				}
					
				//Jesli go nie bylo lub ma inne HP, pozycje, kierunek lub ruch,
				//to zdejmij go z planszy.
				if(copy == null || copy.actHP != current.actHP || copy.position == null ||
				   !copy.position.equals(current.position) ||
				   copy.mainDirection != current.mainDirection ||
				   copy.actMove != current.actMove ||
				   copy.CRaddedMove != current.CRaddedMove ||
				   copy.transportAddedMove != current.transportAddedMove ||
				   copy.pushed != current.pushed ||
				   copy.haveExtraHPfromHQ != current.haveExtraHPfromHQ){
					   
					// Tokens with no snapshot, or with a different HP, position, direction, move
					// count, move bonus, push flag or extra HP, are taken off; unchanged ones
					// stay.
					current.unPlace(actPlayerID);
				}
			}

			//Jesli jest na hexie fundament
			current = hex.foundation;
			if(current != null){

				Token copy = null;
				
				if(foundationBoardsState.contains(current)){
					copy = foundationBoardsState.get(foundationBoardsState.indexOf(current));
				}
					
				//Jesli go nie bylo lub ma inne HP, pozycje, kierunek lub ruch,
				//to zdejmij go z planszy.
				if(copy == null || copy.actHP != current.actHP || copy.position == null ||
				   !copy.position.equals(current.position) ||
				   copy.mainDirection != current.mainDirection ||
				   copy.actMove != current.actMove ||
				   copy.CRaddedMove != current.CRaddedMove ||
				   copy.transportAddedMove != current.transportAddedMove ||
				   copy.pushed != current.pushed ||
				   copy.haveExtraHPfromHQ != current.haveExtraHPfromHQ){
				
					current.unPlace(actPlayerID);
				}
			}
		}
		
		Iterator<Token> foundIt = foundationBoardsState.iterator();
		
		while(foundIt.hasNext()){
			Token current = foundIt.next();
			
			// Whatever stands on the clone's hex is taken off first, so the clone can go back onto
			// it.
			if(current.hexPosition.foundation != null){
				current.hexPosition.foundation.unPlace(actPlayerID);
			}
			
			// Placed with its saved HP, unlike the -1 used for new placements.
			current.place(current.hexPosition, current.actHP);
			allTokens.remove(current);
			allTokens.add(current);				
			
			// Unlike other PLACE messages, the last field carries the extra-HP flag as 1 or 0.
			nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+"■"+current.hexPosition.xArray+
			"■"+current.hexPosition.yArray+"■"+current.tokenID+"■"+current.mainDirection+"■"+current.actHP+
			"■"+current.isHQ+"■"+current.ownerID+("■"+(current.haveExtraHPfromHQ?"1":"0"))));
			current.checkPosition();
		}
		
		Iterator tokIt = boardsState.iterator();
		
		while(tokIt.hasNext()){
			Token current = (Token)tokIt.next();
			
			if(current.hexPosition.occupiedBy != null){
				current.hexPosition.occupiedBy.unPlace(actPlayerID);
			}
			
			current.place(current.hexPosition, current.actHP);
			allTokens.remove(current);
			allTokens.add(current);				
			
			nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+"■"+current.hexPosition.xArray+
			"■"+current.hexPosition.yArray+"■"+current.tokenID+"■"+current.mainDirection+"■"+current.actHP+
			"■"+current.isHQ+"■"+current.ownerID+("■"+(current.haveExtraHPfromHQ?"1":"0"))));
			current.checkPosition();
		}
		
		//No i kopiuj wszystkich na tokeny dostępne
		for(int i = 0; i < myAvaiableTokens.length; i++){

			// Hand tokens drawn since the snapshot leave the hand, then snapshot tokens come back
			// into their slots.
			if(myAvaiableTokens[i].token != null){
				myAvaiableTokens[i].token.makeUnavaiable(actPlayerID);
			}
			
			if(avaiableTokensState[i] != null){
				avaiableTokensState[i].makeAvaiable(actPlayerID, fractionsTokens[nc.actFraction.fractionID].size(), false);
				allTokens.remove(avaiableTokensState[i]);
				allTokens.add(avaiableTokensState[i]);
			}
		}
	}

    /**
     * Draws tokens into the hand. Zero offers only the first token of the fraction's list and
     * returns before lastMaxTokensCount is set. Otherwise the count is capped by free slots and by
     * tokens remaining, ENDOFTOKENS is sent when the remaining tokens run out, and each pick is a
     * random index into the current list.
     */
    public void fillAvaiableTokens(int tokToTake){
		
		if(tokToTake == 0){
			((Token)fractionsTokens[nc.actFraction.fractionID].get(0)).makeAvaiable(actPlayerID,
				fractionsTokens[nc.actFraction.fractionID].size(), true);
			return;
		}
		
		lastMaxTokensCount = tokToTake;
		
        Random rand = new Random();
        Token pulled;
		int freeTokButtons = 3 - getAvaiableTokensCount();
		
		//Nie wiecej niz wolnych miejsc na zetony
		if(tokToTake > freeTokButtons){
			// A request for 3 with one slot still full becomes 2.
			tokToTake = freeTokButtons;
		}
		
        //Jesli zetony maja sie skonczyc
        if(tokToTake >= fractionsTokens[nc.actFraction.fractionID].size()){

			// With 2 requested and 2 left, both are taken and ENDOFTOKENS is sent.
			tokToTake = fractionsTokens[nc.actFraction.fractionID].size();
			nc.addAction(new SendClientMsg("ENDOFTOKENS■" + actPlayerID + "■" + actGameID));
		}
		
        for(int i = 0; i < tokToTake; i++){
			
            pulled = (Token)fractionsTokens[nc.actFraction.fractionID].get(rand.nextInt(fractionsTokens[nc.actFraction.fractionID].size()));
			pulled.makeAvaiable(actPlayerID, fractionsTokens[nc.actFraction.fractionID].size(), true);
        }
		
		// Recorded after drawing; 3 means a full hand for the discard rules.
		lastAvaiableTokensCount = getAvaiableTokensCount();
    }
	
	/**
	 * Counts hand slots holding a token.
	 */
	private int getAvaiableTokensCount(){
		int count = 0;
		for(int i = 0; i < myAvaiableTokens.length; i++){
			if(myAvaiableTokens[i].token != null){
				count++;
			}
		}
		
		return count;
	}

    /**
     * Marks a token as selected. A board token may gain one move from token 44 or 184 and one from
     * an adjacent token 135 or 275, then gets its move destinations highlighted. A hand token gets
     * its button highlighted.
     */
    public void selectToken(Token tok){

        tok.selected = true;
        selectedToken = tok;
		
		if(tok != null){
			
			if(tok.state != Token.State.AVAIABLE){

				// Tokens 44 and 184 are looked up in allTokens by ID and count only when findToken
				// finds them on the board.
				ArrayList CRs = new ArrayList();
				if(allTokens.contains(new Token(44))){
					CRs.add(allTokens.get(allTokens.indexOf(new Token(44))));
				}
				if(allTokens.contains(new Token(184))){
					CRs.add(allTokens.get(allTokens.indexOf(new Token(184))));
				}
				//Dodatkowy ruch od zetonow 44 i 184
				for(ListIterator it = CRs.listIterator(); it.hasNext(); ){
					
					Token CR = (Token)it.next();
					// The bonus applies once per turn when the token is controlled by this
					// player's team (its owner when not scoped, else whoever scopes it) and the
					// unit has initMove 1 with at most 1 move left, or initMove 0 with exactly 1.
					if(findToken(CR.tokenID) != null &&
							((CR.owner.sameTeam(nc.actPlayer) && CR.scopedBy(-1) == null)
							|| (CR.scopedBy(-1) != null && CR.scopedBy(-1).owner.sameTeam(nc.actPlayer))) &&
							((tok.initMove == 1 && tok.actMove <= 1) || (tok.initMove == 0 && tok.actMove == 1)) &&
							!tok.CRaddedMove){
							
						tok.actMove++;
						tok.CRaddedMove = true;
						CR.placedRecently = false;
					}
				}
				
				ArrayList transports = new ArrayList();
				if(allTokens.contains(new Token(135))){
					transports.add(allTokens.get(allTokens.indexOf(new Token(135))));
				}
				if(allTokens.contains(new Token(275))){
					transports.add(allTokens.get(allTokens.indexOf(new Token(275))));
				}
				//Dodatkowy ruch od sasiedniego transportu
				for(ListIterator it = transports.listIterator(); it.hasNext(); ){
					
					Token transport = (Token)it.next();
					// Transport counts only when adjacent to the selected unit, is controlled by
					// this player's team, and the unit has fewer than 2 moves; the bonus is given
					// once per turn.
					if(getSurroundingTokens(tok, 1).contains(transport)){
						
						transport = findToken(transport.tokenID).occupiedBy;
						
						if(((transport.owner.sameTeam(nc.actPlayer) && transport.scopedBy(-1) == null)
							|| (transport.scopedBy(-1) != null && transport.scopedBy(-1).owner.sameTeam(nc.actPlayer))) && 
							!tok.transportAddedMove && tok.actMove < 2){

							tok.actMove++;
							tok.transportAddedMove = true;
							transport.placedRecently = false;
						}
					}
				}

				// Recently placed tokens get no highlights since any empty hex is allowed; others
				// show empty neighbours while moves remain, or else only the previous hex for
				// stepping back.
				if(!tok.placedRecently){
					hexesToMove.clear();
					if(tok.actMove > 0){
						hexesToMove.addAll(getHexesToMove(tok.hexPosition, 1));
					}else if(tok.movedFrom.size() > 0){
						Hex previousHex = (Hex)hexList.get(hexList.indexOf(new Hex((String)tok.movedFrom.getLast())));
						hexesToMove.add(previousHex);
					}
				}
				boardPanel.repaint();
			
			}else{
                
				for(int i = 0; i < myAvaiableTokens.length; i++){
				
					TokenButton current = myAvaiableTokens[i];
				
					if(current.token != null && current.token.equals(tok)){
						current.setSelected(true);
						current.setBorderPainted(true);
					}
				}                
			}
		}
    }
	
    /**
     * Null-safe. Clears the selection; for a hand token it removes the highlight from its button
     * and from empty buttons, for a board token it clears move highlights and repaints.
     */
    public void deselectToken(Token tok){

		if(tok == null){
			return;
		}
		
        tok.selected = false;
        selectedToken = null;
        
		if(tok.state == Token.State.AVAIABLE){
		
			for(int i = 0; i < myAvaiableTokens.length; i++){
                
                TokenButton current = myAvaiableTokens[i];
                
				if(current.token == null || current.token.equals(tok)){
                    current.setSelected(false);
                    current.setBorderPainted(false);
                }
            }
			
		}else{

			hexesToMove.clear();
			boardPanel.repaint();
		}
    }
	
	/**
	 * Applies an instant by its English name after checking the two-uses limit. A handler
	 * returning true has finished, so the token is consumed here; push, castle and battle return
	 * false and consume the token themselves when they finish.
	 */
	public void useInstant(String name, Hex hex){
		
		if(usedTokensCount >= 2){
			JOptionPane.showMessageDialog(null, Languages.cantUseMoreTokens[nc.L],
										  "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		boolean report = false;

		if(name.equals("Air Strike")){
			
			report = throwBomb(hex);
			
		}else if(name.equals("Move")){
			
			report = addMove(hex);
			
		}else if(name.equals("Sniper")){
			
			report = sniper(hex);
			
		}else if(name.equals("Grenade")){
			
			report = grenade(hex);
			
		}else if(name.equals("Push Back")){
			
			report = push(hex);
			
		}else if(name.equals("Castling")){
			
			report = castle(hex);
			
		}else if(name.equals("Small Bomb")){
			
			report = throwSmallBomb();
			
		}else if(name.equals("Battle")){
			
			// Battle is refused while the hand was full and nothing has been discarded, and when
			// the game state is 4.
			if(lastAvaiableTokensCount == 3 && thrownAwayCount < 1){
				JOptionPane.showMessageDialog(null, Languages.throwBeforeBattle[nc.L], "Neuroshima Hex Online",
											  JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			if(nc.actGame.state == 4){
				JOptionPane.showMessageDialog(null, Languages.cantBattle0tokens[nc.L], "Neuroshima Hex Online",
											  JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			report = battle();
		}
		
		if(report){
			
			Token selectTemp = selectedToken;
			deselectToken(selectedToken);
			selectTemp.makeUnavaiable(actPlayerID);
			selectTemp.throwAway(actPlayerID);
			usedTokensCount++;
			boardPanel.repaint();
		}
	}
	
	/**
	 * Air strike on a hex with all six neighbours, which on this board means one of the seven
	 * inner hexes; it wounds each unit and foundation on the hex and its ring once, sparing HQs.
	 */
	private boolean throwBomb(Hex hex){
		
		ArrayList targetHexes = getSurroundingHexes(hex, 1);
		
		if(targetHexes.size() < 6){
			
			JOptionPane.showMessageDialog(null, Languages.cantThrowBomb[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		targetHexes.add(hex);

		for(int i = 0; i < targetHexes.size(); i++){
			
			//jesli cos tam stoi i nie jest HQ
			Token tok = ((Hex)targetHexes.get(i)).occupiedBy;

			if(tok != null && !tok.isHQ){
				tok.inflictWound(null, 1, actPlayerID, -10, false);
			}
			
			tok = ((Hex)targetHexes.get(i)).foundation;
			if(tok != null && !tok.isHQ){
				tok.inflictWound(null, 1, actPlayerID, -10, false);
			}
		}
		
		return true;
	}
	
	/**
	 * Uses the preview triple; with no triple under the cursor it returns false and the token is
	 * kept.
	 */
	private boolean throwSmallBomb(){
		
		ArrayList targetHexes = new ArrayList();
		targetHexes.addAll(hexesToBomb);
		
		for(int i = 0; i < targetHexes.size(); i++){
			
			//jesli cos tam stoi i nie jest HQ
			Token tok = ((Hex)targetHexes.get(i)).occupiedBy;

			if(tok != null && !tok.isHQ){
				tok.inflictWound(null, 1, actPlayerID, -10, false);
			}
			
			tok = ((Hex)targetHexes.get(i)).foundation;
			if(tok != null && !tok.isHQ){
				tok.inflictWound(null, 1, actPlayerID, -10, false);
			}
		}
		
		return targetHexes.size() > 0;
	}

	/**
	 * Gives one extra move to a unit this player may use instants on, refusing recently placed or
	 * webbed units and units already at 2 moves.
	 */
	private boolean addMove(Hex hex){
		
		if(hex.occupiedBy == null){
			
			JOptionPane.showMessageDialog(null, Languages.selectToAddMove[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		Token tok = hex.occupiedBy;
		
		if(!nc.actPlayer.canUseOtherInstantOn(tok.owner)){
			JOptionPane.showMessageDialog(null, Languages.cantAddMoveToEnemy[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(tok.placedRecently){
			JOptionPane.showMessageDialog(null, Languages.addMoveNonsense[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}

		if(tok.isWebbed(0, -1)){
			JOptionPane.showMessageDialog(null, Languages.cantAddMoveToDisabled[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(tok.actMove >= 2){
			JOptionPane.showMessageDialog(null, Languages.cantHaveMoreMove[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}

		tok.actMove++;
		
		return true;
	}
	
	/**
	 * Sniper deals one wound to a unit or, on a hex without a unit, to the foundation; allies per
	 * shouldAttack and HQs are refused.
	 */
	private boolean sniper(Hex hex){
		
		if(hex.occupiedBy == null && hex.foundation == null){
			
			JOptionPane.showMessageDialog(null, Languages.clickOnTargetSniper[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(hex.occupiedBy != null){
			Token tok = hex.occupiedBy;
			
			if(!nc.actPlayer.shouldAttack(tok.owner)){
				JOptionPane.showMessageDialog(null, Languages.cantShootAllySniper[nc.L], "Neuroshima Hex Online",
											  JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			if(tok.isHQ){
				JOptionPane.showMessageDialog(null, Languages.cantShootHQsniper[nc.L], "Neuroshima Hex Online",
											  JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			tok.inflictWound(null, 1, actPlayerID, -10, true);
			
		}else{
			
			Token tok = hex.foundation;
			
			if(!nc.actPlayer.shouldAttack(tok.owner)){
				JOptionPane.showMessageDialog(null, Languages.cantShootAllySniper[nc.L], "Neuroshima Hex Online",
											  JOptionPane.WARNING_MESSAGE);
				return false;
			}

			tok.inflictWound(null, 1, actPlayerID, -10, true);
		}
		
		return true;
	}
	
	/**
	 * Grenade: the base is token 70 for BORGO or 210 for BORGO2; the target must be adjacent to it
	 * and the base must not be webbed. Ten wounds go to the unit or, when none, the foundation.
	 */
	private boolean grenade(Hex hex){
		
		Hex borgoBasePos = null;
		
		if(nc.actPlayer.fraction.equals(Fraction.BORGO)){
			borgoBasePos = findToken(70);
		}else if(nc.actPlayer.fraction.equals(Fraction.BORGO2)){
			borgoBasePos = findToken(210);
		}

		if(borgoBasePos.occupiedBy.isWebbed(0, -1)){
			JOptionPane.showMessageDialog(null, Languages.cantGrenadeDisabledHQ[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(hex.occupiedBy == null && hex.foundation == null){
			JOptionPane.showMessageDialog(null, Languages.clickOnTargetGrenade[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		ArrayList hexesAdjacentToBase = getSurroundingHexes(borgoBasePos, 1);
			
		if(!hexesAdjacentToBase.contains(hex)){
			JOptionPane.showMessageDialog(null, Languages.cantGrenadeNotAdjacent[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(hex.occupiedBy != null){
			Token tok = hex.occupiedBy;
			
			if(!nc.actPlayer.shouldAttack(tok.owner)){
				JOptionPane.showMessageDialog(null, Languages.cantGrenadeAlly[nc.L], "Neuroshima Hex Online",
											  JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			if(tok.isHQ){
				JOptionPane.showMessageDialog(null, Languages.cantGrenadeHQ[nc.L], "Neuroshima Hex Online",
											  JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			tok.inflictWound(null, 10, actPlayerID, -10, true);
			
		}else{
			
			Token tok = hex.foundation;
			
			if(!nc.actPlayer.shouldAttack(tok.owner)){
				JOptionPane.showMessageDialog(null, Languages.cantGrenadeAlly[nc.L], "Neuroshima Hex Online",
											  JOptionPane.WARNING_MESSAGE);
				return false;
			}

			tok.inflictWound(null, 10, actPlayerID, -10, true);
		}
		
		return true;
	}
	
	/**
	 * Starts push mode with the clicked unit as pusher after checking control, web and at least
	 * one adjacent hostile unit. Disables hand buttons, removes the normal listeners, and turns
	 * the finish button into a cancel button. Always returns false, so useInstant keeps the token
	 * until finishPushing.
	 */
	private boolean push(Hex hex){
		hexesToPush = new ArrayList<Hex>();
		
		if(hex.occupiedBy == null || !nc.actPlayer.canUseOtherInstantOn(hex.occupiedBy.owner)){
			JOptionPane.showMessageDialog(null, Languages.clickOnPusher[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(hex.occupiedBy.isWebbed(0, -1)){
			JOptionPane.showMessageDialog(null, Languages.disabledAllyPush[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		ArrayList tokens = getSurroundingHostileTokens(hex.occupiedBy, 1);
		if(tokens.size() < 1){
			JOptionPane.showMessageDialog(null, Languages.notAdjacentToAnyPush[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		pushingState = 1;
		pusher = hex.occupiedBy;
		pushed = null;
		
		boardPanel.repaint();
		JOptionPane.showMessageDialog(null, Languages.selectPushingToken[nc.L], "Neuroshima Hex Online",
		JOptionPane.INFORMATION_MESSAGE);
		
		for(int i = 0; i < myAvaiableTokens.length; i++){
			myAvaiableTokens[i].setEnabled(false);
		}
		
		// Removes the first listener of each button and of the board; the finish button stays
		// enabled and gets the cancel listener below.
		if(finishTurnButton.getActionListeners().length > 0){
			finishTurnButton.removeActionListener(finishTurnButton.getActionListeners()[0]);
		}
		if(throwAwayButton.getActionListeners().length > 0){
			throwAwayButton.removeActionListener(throwAwayButton.getActionListeners()[0]);
			throwAwayButton.setEnabled(false);
		}
		if(restartTurnButton.getActionListeners().length > 0){
			restartTurnButton.removeActionListener(restartTurnButton.getActionListeners()[0]);
			restartTurnButton.setEnabled(false);
		}
		
		if(boardPanel.getMouseListeners().length > 0){
			boardPanel.removeMouseListener(boardPanel.getMouseListeners()[0]);
		}
		
		if(boardPanel.getMouseMotionListeners().length > 0){
			boardPanel.removeMouseMotionListener(boardPanel.getMouseMotionListeners()[0]);
		}
		
		boardPanel.addMouseListener(boardPanelPushingListener);
		
		//Przycisk konca tury anuluje pchanie
		finishTurnButton.setText(Languages.cancelPushing[nc.L]);
		finishTurnButton.addActionListener(finishPushingButtonListener);
		
		return false;
	}
	
	/**
	 * Leaves push mode: resumes the clock on success, re-enables the hand, and reattaches normal
	 * listeners wherever none is attached. On success the pusher is marked as having pushed and
	 * its move history cleared, and an instant selected at that point is consumed.
	 */
	public void finishPushing(boolean done){
		
		if(done && !nc.actGame.friendly){
			turnTimeUpdater.unpause();
		}
		
		//Zwykłe czyszczenie i anulowanie tego co już wcześniej nastawił push()
		hexesToPush.clear();
		
		pushingState = 0;
		
		for(int i = 0; i < myAvaiableTokens.length; i++){
			myAvaiableTokens[i].setEnabled(true);
		}
		
		boardPanel.removeMouseListener(boardPanelPushingListener);
		finishTurnButton.setText(Languages.finishTurn[nc.L]);
		finishTurnButton.setEnabled(true);
		finishTurnButton.removeActionListener(finishPushingButtonListener);
		
		if(finishTurnButton.getActionListeners().length == 0){
			finishTurnButton.addActionListener(finishTurnButtonListener);
		}
		if(throwAwayButton.getActionListeners().length == 0){
			throwAwayButton.addActionListener(throwAwayButtonListener);
			throwAwayButton.setEnabled(true);
		}
		if(restartTurnButton.getActionListeners().length == 0){
			restartTurnButton.addActionListener(restartTurnButtonListener);
			restartTurnButton.setEnabled(true);
		}
		if(boardPanel.getMouseListeners().length == 0){
			boardPanel.addMouseListener(boardPanelMouseListener);
		}
		if(boardPanel.getMouseMotionListeners().length == 0){
			boardPanel.addMouseMotionListener(boardPanelMouseMotionListener);
		}
			
		if(done){
			pusher.placedRecently = false;
			pusher.pushed = true;
			pusher.movedFrom.clear();
			
			// A push started by right-clicking a unit leaves that unit selected, so nothing is
			// consumed in that case.
			if(selectedToken.type == Token.Type.INSTANT){
				
				Token selectTemp = selectedToken;
				deselectToken(selectedToken);
				selectTemp.makeUnavaiable(actPlayerID);
				selectTemp.throwAway(actPlayerID);
				usedTokensCount++;
			}
		}
		
		pusher = null;
		pushed = null;
		
		boardPanel.repaint();
	}
	
	/**
	 * Starts castling: candidates are adjacent unwebbed units of this player's fraction. One
	 * candidate swaps at once; several are highlighted and a dedicated listener waits for the
	 * choice. Returns false in every case, leaving consumption to finishCastling.
	 */
	private boolean castle(Hex hex){
		
		hexesToCastle = new ArrayList<Hex>();
		
		if(hex.occupiedBy == null || !nc.actPlayer.canUseOtherInstantOn(hex.occupiedBy.owner)){
			JOptionPane.showMessageDialog(null, Languages.clickOnCastler[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(hex.occupiedBy.isWebbed(0, -1)){
			JOptionPane.showMessageDialog(null, Languages.disabledAllyCastle[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		ArrayList<Token> tokens = getSurroundingTokens(hex.occupiedBy, 1);
		Iterator<Token> it = tokens.iterator();
		
		while(it.hasNext()){
			
			Token token = it.next();
			if(!token.fraction.equals(nc.actFraction) || token.isWebbed(0, -1)){
				it.remove();
			}
		}
		
		if(tokens.size() < 1){
			JOptionPane.showMessageDialog(null, Languages.notAdjacentToAnyCastle[nc.L], "Neuroshima Hex Online",
										  JOptionPane.WARNING_MESSAGE);
			return false;
		}

		castler = hex.occupiedBy;
		castlingState = 1;
		
		if(tokens.size() == 1){

			castled = tokens.get(0);
			finishCastling(true);
			return false; // finishCastling has already thrown the Castling token away
		}
		
		castled = null;
		
		it = tokens.iterator();
		
		while(it.hasNext()){
			hexesToCastle.add(it.next().hexPosition);
		}
		
		boardPanel.repaint();
		
		JOptionPane.showMessageDialog(null, Languages.selectCastledToken[nc.L], "Neuroshima Hex Online",
		JOptionPane.INFORMATION_MESSAGE);
		
		for(int i = 0; i < myAvaiableTokens.length; i++){
			myAvaiableTokens[i].setEnabled(false);
		}
		
		finishTurnButton.setEnabled(false);
		throwAwayButton.setEnabled(false);
		restartTurnButton.setEnabled(false);
		
		if(boardPanel.getMouseListeners().length > 0){
			boardPanel.removeMouseListener(boardPanel.getMouseListeners()[0]);
		}
		
		if(boardPanel.getMouseMotionListeners().length > 0){
			boardPanel.removeMouseMotionListener(boardPanel.getMouseMotionListeners()[0]);
		}
		
		boardPanel.addMouseListener(boardPanelCastlingListener);
		
		return false;
	}

	/**
	 * Swaps castler and partner when done: both are taken off, the castler goes to the partner's
	 * hex and is reported, then the partner goes to the castler's old hex and is reported. Then
	 * normal controls return; on success both lose their recent flag and move history and the
	 * selected Castling token is consumed.
	 */
	public synchronized void finishCastling(boolean done){
		
		if(castlingState > 0){
				
			if(done){
				
				Hex weTemp = castler.hexPosition;
				castler.unPlace(actPlayerID);
				
				Hex castledTemp = castled.hexPosition;
				castled.unPlace(actPlayerID);
				castler.place(castledTemp, -1);
				
				nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+"■"+castledTemp.xArray+
				"■"+castledTemp.yArray+"■"+castledTemp.occupiedBy.tokenID+"■"+castledTemp.occupiedBy.mainDirection+"■"+castledTemp.occupiedBy.actHP+
				"■"+castledTemp.occupiedBy.isHQ+"■"+castledTemp.occupiedBy.ownerID+"■3"));
				
				castler.checkPosition();
				castled.place(weTemp, -1);
				
				nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+"■"+weTemp.xArray+
				"■"+weTemp.yArray+"■"+weTemp.occupiedBy.tokenID+"■"+weTemp.occupiedBy.mainDirection+"■"+weTemp.occupiedBy.actHP+
				"■"+weTemp.occupiedBy.isHQ+"■"+weTemp.occupiedBy.ownerID+"■3"));
				
				castled.checkPosition();
			}
				
			boardPanel.removeMouseListener(boardPanelCastlingListener);
				
			for(int i = 0; i < myAvaiableTokens.length; i++){
				myAvaiableTokens[i].setEnabled(true);
			}
			
			finishTurnButton.setEnabled(true);
			throwAwayButton.setEnabled(true);
			restartTurnButton.setEnabled(true);
				
			if(boardPanel.getMouseListeners().length <= 0){
				boardPanel.addMouseListener(boardPanelMouseListener);
			}
			
			if(boardPanel.getMouseMotionListeners().length <= 0){
				boardPanel.addMouseMotionListener(boardPanelMouseMotionListener);
			}
			
			castlingState = 0;

			hexesToCastle.clear();
			
			if(done){
			
				castler.placedRecently = false;
				castled.placedRecently = false;
				castler.movedFrom.clear();
				castled.movedFrom.clear();
				
				Token selectTemp = selectedToken;
				deselectToken(selectedToken);
				selectTemp.makeUnavaiable(actPlayerID);
				selectTemp.throwAway(actPlayerID);
				usedTokensCount++;
			}
			
			castler = null;
			castled = null;
			
			boardPanel.repaint();
		}
	}
	
	/**
	 * Consumes the Battle token and ends the turn with the battle flag set; returns false because
	 * the token is already consumed.
	 */
	public boolean battle(){

		Token selectTemp = selectedToken;
		deselectToken(selectedToken);
		selectTemp.makeUnavaiable(actPlayerID);
		selectTemp.throwAway(actPlayerID);
        usedTokensCount++;
		
		finishTurn(false, true);
		
		return false;
	}
	
	/**
	 * Shows the battle inscription, waits up to one second or until paint signals it was drawn,
	 * then a background thread keeps it visible while the battle sound plays, or for 7 seconds
	 * without sound, and hides it.
	 */
	public void animateBattleInscription(){
		
		try{
			
			synchronized(battleFlag){
				
				battleInscription = true;
				boardPanel.repaint();
				//Upłynie 1s lub obudzi w paincie
				battleFlag.wait(1000);
			}
			
			new Thread(){

				public void run(){

					try{
						if(NeuroClient.prefs.getBoolean("soundenabled", true) &&
						prefs.getBoolean("battlesoundenabled", false)){
							nc.playAudioFile("bitwa.mp3", false);
						}else{
							sleep(7000);
						}
						
						battleInscription = false;
						boardPanel.repaint();
					
					}catch(Exception e){
						nc.log(e);
					}
				}
			}.start();
			
		}catch(Exception e){
			nc.log(e);
		}
	}
	
	/**
	 * Opens the quartermaster dialog for the given segment and token. OK sets the answer to "NO"
	 * or to "YES•" followed by the chosen direction index; the method returns whatever the field
	 * holds when setVisible returns, "NO" by default.
	 */
	public String askAboutQuartermaster(final int seg, final Token tok){
		
		quartermasterResponse = "NO";
		
		quartermasterDialog = new QuartermasterDialog(NeuroGame.this, quartermasterWidth, quartermasterHeight, seg, tok);
		quartermasterDialog.okButton.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e){
				if(quartermasterDialog.yesNoCheckBox.isSelected()){
					
					quartermasterResponse = "YES•";
					quartermasterResponse += (((Direction)quartermasterDialog.attacksBox.getSelectedItem()).index);
				}else{
					quartermasterResponse = "NO";
				}
				
				quartermasterDialog.dispose();
			}
		});
		
		quartermasterDialog.setSize(quartermasterWidth, quartermasterHeight);
		quartermasterDialog.setLocation(
		new Double(NeuroClient.resolution.getWidth()/2 - quartermasterWidth/2).intValue(),
		new Double(NeuroClient.resolution.getHeight()/2 - quartermasterHeight/2).intValue());
		quartermasterDialog.setVisible(true);
		
		return quartermasterResponse;
	}
	
	/**
	 * Removes every board unit of the fraction and discards the hand of its player, either this
	 * player's hand or the opponent's display; does nothing when there is no current game.
	 */
	public void removeFractionsTokens(int fID){
		
		if(nc.actGame != null){
		
			Fraction fraction = Fraction.ALL[fID];

			for(int i = 0; i < hexList.size(); i++){
				Token tok = ((Hex)hexList.get(i)).occupiedBy;
				if(tok != null && tok.fraction.equals(fraction)){
					tok.unPlace(-1);
					tok.throwAway(-1);
					boardPanel.repaint();
				}
			}
			
			if(fID != nc.actFraction.fractionID){
				
				int foundOp = -1;
				int foundOpID = -1;
				
				for(int i = 0; i < opponents.length; i++){
					if(opponents[i].fraction.fractionID == fID){
						foundOp = i;
						foundOpID = opponents[i].playerID;
						break;
					}
				}
				
				if(foundOp != -1){
					for(int i = 0; i < opAvaiableTokens[foundOp].length; i++){
						Token tok = opAvaiableTokens[foundOp][i].token;
						if(tok != null){
							tok.makeUnavaiable(foundOpID);
							tok.throwAway(foundOpID);
						}
					}
				}
			}else{
				
				for(int i = 0; i < myAvaiableTokens.length; i++){
					Token tok = myAvaiableTokens[i].token;
					if(tok != null){
						tok.makeUnavaiable(-1);
						tok.throwAway(-1);
					}
				}
			}
		}
	}
    
    /**
     * Ends this player's turn once: flushes the last placement, enforces HQ placement on the
     * opening turn (placing it at random on timeout), cancels push or castle modes, discards per
     * the rules, removes listeners, stops the clock unless it timed out, and sends TURNFINISHED
     * with the requested count and the battle flag.
     */
    public synchronized void finishTurn(boolean timeOut, boolean byBattle){
		
		if(myTurn){
		
			//Wyslij ostatnie postawienie lub obrot zetonu
			finishPlacing();

			// On the opening turn an HQ still in hand blocks a manual finish.
			if(lastMaxTokensCount == 0){
				
				boolean HQplaced = true;
					
				for(int i = 0; i < myAvaiableTokens.length; i++){
					if(myAvaiableTokens[i].token != null && myAvaiableTokens[i].token.isHQ){
						HQplaced = false;
						break;
					}
				}
				
				if(!HQplaced){
					
					if(!timeOut){
						
						JOptionPane.showMessageDialog(null, Languages.beforeFinishTurnHQ[nc.L],
													  "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
						return;
					}else{
						
						//Po uplywie czasu w pierwszej turze HQ dostaje losowa pozycje
						Token HQ = myAvaiableTokens[0].token;
						HQ.makeUnavaiable(nc.actPlayerID);
						
						Random rand = new Random();
						Hex newPosition;
						// Picks random hexes until one has no unit; the HQ is taken from the first
						// hand slot.
						do{
							newPosition = (Hex)hexList.get(rand.nextInt(hexList.size()));
						}while(newPosition.occupiedBy != null);
						
						HQ.place(newPosition, -1);
						nc.addAction(new SendClientMsg("PLACE■"+actPlayerID+"■"+actGameID+"■"+HQ.hexPosition.xArray+
						"■"+HQ.hexPosition.yArray+"■"+HQ.tokenID+"■"+HQ.mainDirection+"■"+HQ.hexPosition.occupiedBy.actHP+
						"■"+HQ.isHQ+"■"+HQ.ownerID+"■3"));
						HQ.checkPosition();
					}
				}
			}
			
			if(pushingState > 0){
				finishPushing(false);
			}
			if(castlingState > 0){
				finishCastling(false);
			}

			//Przy timeoucie wyrzuc wszystkie dostepne zetony
			if(timeOut){
				
				// On timeout every hand token is discarded; otherwise a full hand with no discard
				// loses its first token.
				for(int i = 0; i < myAvaiableTokens.length; i++){
					if(myAvaiableTokens[i].token != null){
                        
						Token current = myAvaiableTokens[i].token;
                        if(current.equals(selectedToken)){
                            deselectToken(current);
                        }
						current.makeUnavaiable(nc.actPlayerID);
						current.throwAway(nc.actPlayerID);
					}
                }
				
			}else{
			
				//Jesli nic nie wyrzucono, wyrzuc pierwszy dostepny zeton
				if(lastAvaiableTokensCount == 3 && thrownAwayCount < 1){
					
					for(int i = 0; i < myAvaiableTokens.length; i++){
						if(myAvaiableTokens[i].token != null){
					
							Token current = myAvaiableTokens[i].token;
							if(current.equals(selectedToken)){
								deselectToken(current);
							}
							current.makeUnavaiable(nc.actPlayerID);
							current.throwAway(nc.actPlayerID);
							break;
						}
					}
				}
			}
			
			// Per-turn token flags are reset before TURNFINISHED is sent.
			removeListenersAndClearBoard();
			
			if(!timeOut && !nc.actGame.friendly){
				turnTimeUpdater.works = false;
				turnTimeUpdater.interrupt();
			}

			myTurn = false;
			nc.addAction(new SendClientMsg("TURNFINISHED■" + actPlayerID + "■" + actGameID + "■" +
			lastMaxTokensCount + "■" + byBattle));
		}
    }
	
	/**
	 * Clears selection and bomb preview, resets each unit's per-turn flags and moves to initMove,
	 * removes the first listener from each button and from the board, and disables the hand.
	 */
	public void removeListenersAndClearBoard(){
		
		if(selectedToken != null){
			deselectToken(selectedToken);
		}
		
		hexesToBomb.clear();
		boardPanel.repaint();

		Iterator it = hexList.iterator();
		while(it.hasNext()){
			Token tok = ((Hex)it.next()).occupiedBy;
			if(tok != null){
				tok.placedRecently = false;
				tok.movedFrom.clear();
				tok.CRaddedMove = false;
				tok.transportAddedMove = false;
				tok.actMove = tok.initMove;
				tok.pushed = false;
			}
		}
		
		if(finishTurnButton.getActionListeners().length > 0){
			finishTurnButton.removeActionListener(finishTurnButton.getActionListeners()[0]);
			finishTurnButton.setEnabled(false);
		}
		
		if(throwAwayButton.getActionListeners().length > 0){
			throwAwayButton.removeActionListener(throwAwayButton.getActionListeners()[0]);
			throwAwayButton.setEnabled(false);
		}
		
		if(restartTurnButton.getActionListeners().length > 0){
			restartTurnButton.removeActionListener(restartTurnButton.getActionListeners()[0]);
			restartTurnButton.setEnabled(false);
		}
		
		if(boardPanel.getMouseListeners().length > 0){
			boardPanel.removeMouseListener(boardPanel.getMouseListeners()[0]);
		}
		
		if(boardPanel.getMouseMotionListeners().length > 0){
			boardPanel.removeMouseMotionListener(boardPanel.getMouseMotionListeners()[0]);
		}
		
		for(int i = 0; i < myAvaiableTokens.length; i++){
			myAvaiableTokens[i].setEnabled(false);
		}
	}
    
    public void finishGame(int win, int score){
        
		myTurn = false;
        nc.actGame.state = 5; //finished
		
		String msg = null;
		
		if(nc.actGame.mode == Game.GameModes.POINTS){
			msg = Languages.yourPoints[nc.L];
		}else{
			msg = Languages.yoursHQHP[nc.L];
		}

        //No teraz koniec gry
		if(win == -1){
			// win -1 shows game over, 1 a draw with the score, 2 a win, any other value a loss.
			JOptionPane.showMessageDialog(NeuroGame.this, Languages.gameOver[nc.L],
										  "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
		}else if(win == 1){
			JOptionPane.showMessageDialog(NeuroGame.this, Languages.draw[nc.L] + "\n" + msg + score,
										  "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
		}else{
			JOptionPane.showMessageDialog(NeuroGame.this, Languages.gameOver[nc.L] + "\n" +
			((win == 2)?Languages.win[nc.L]:Languages.lose[nc.L]) + "\n" + msg + score,
			"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
		}
    }
	
	/**
	 * Ends the game with a message taken by reflection from the Languages array field named
	 * causeVarName, at index nc.L; if the lookup fails the default text is shown.
	 */
	public void finishGameImmediate(String causeVarName){
        
		myTurn = false;
        nc.actGame.state = 5; //finished
		String msg = "wyjatek";
		
		try{
			Object arr = Languages.class.getDeclaredField(causeVarName).get(new String[2]);
			msg = (String)Array.get(arr, nc.L);
		
		}catch(Exception e){
			System.out.println(e.toString());
		}

        JOptionPane.showMessageDialog(NeuroGame.this, Languages.gameOver[nc.L] + "\n" + msg,
		"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
    }
    
    //Puste hexy w zasiegu
    public ArrayList getHexesToMove(Hex center, int range){
        // Neighbours within range that have no unit; foundations do not block.
        ArrayList hexes = getSurroundingHexes(center, range);
        
        Iterator it = hexes.iterator();
        while(it.hasNext()){
            Hex current = (Hex)it.next();
            if(current.occupiedBy != null){
                it.remove();
            }
        }
        return hexes;
    }
	
    /**
     * Units within range in all six directions that the center's owner should attack.
     */
    public ArrayList getSurroundingHostileTokens(Token tok, int range){
        ArrayList surTokens = new ArrayList();
        for(int i = 0; i <= 5; i++){
            surTokens.addAll(getHostileTokensInDirection(tok, i, range));
        }
        return surTokens;
    }
    
	public ArrayList getSurroundingTokens(Token tok, int range){
        ArrayList surTokens = new ArrayList();
        for(int i = 0; i <= 5; i++){
			surTokens.addAll(getTokensInDirection(tok, i, range));
        }
        return surTokens;
    }
    
    /**
     * Up to six neighbours for range 1; edge hexes have fewer, which throwBomb relies on.
     */
    public ArrayList getSurroundingHexes(Hex center, int range){
        ArrayList surHexes = new ArrayList();
        for(int i = 0; i <= 5; i++){
            surHexes.addAll(getHexesInDirection(center, i, range));
        }
        return surHexes;
    }
    
    public LinkedList getHostileTokensInDirection(Token center, int direction, int range){
        LinkedList tokens = getTokensInDirection(center, direction, range);
        Iterator it = tokens.iterator();
        while(it.hasNext()){
            Token current = (Token)it.next();
            if(!center.owner.shouldAttack(current.owner)){
                it.remove();
            }
        }
        
        return tokens;
    }
	
	public LinkedList getTokensInDirection(Token center, int direction, int range){
        LinkedList hexes = getHexesInDirection(center.hexPosition, direction, range);
        LinkedList tokens = new LinkedList();
       
        for(int i = 0; i < hexes.size(); i++){
			if(((Hex)hexes.get(i)).occupiedBy != null){
				tokens.add(((Hex)hexes.get(i)).occupiedBy);
			}
        }
        return tokens;
    }
    
    /**
     * Walks from center in one direction for range steps using the (column, row) offsets below; C3
     * at (5, 3) gives B3 at (6, 2) for direction 0 and C4 at (7, 3) for direction 1. Cells off the
     * grid or without a hex are skipped.
     */
    public LinkedList getHexesInDirection(Hex center, int direction, int range){
        LinkedList hexes = new LinkedList();
		
		int modX = 0;
		int modY = 0;

		if(direction == 0){
            modX = 1;
			modY = -1;
        }
		if(direction == 1){
            modX = 2;
			modY = 0;
        }
		if(direction == 2){
            modX = 1;
			modY = 1;
        }
		if(direction == 3){
            modX = -1;
			modY = 1;
        }
		if(direction == 4){
			modX = -2;
			modY = 0;
		}
		if(direction == 5){
            modX = -1;
			modY = -1;
		}
        
        int lookedX, lookedY;
		
		if(center != null){
			
			for(int i = 1; i <= range; i++){
            
				lookedX = center.xArray + modX*i;
				lookedY = center.yArray + modY*i;
				// Column 0 and row 0 hold no hexes, so the lower bound 1 only rules out empty
				// cells.
				if(lookedX < 10 && lookedY < 6 && lookedX >= 1 && lookedY >= 1){
					if(boardArray[lookedX][lookedY] != null){
						hexes.add(boardArray[lookedX][lookedY]);
					}
				}
			}
			
		}else{
			nc.log("GET HEXES IN DIRECTION CENTER == NULL!!!!!!!!!!");
		}
        
        return hexes;
    }
    
    /**
     * Finds the hex whose unit equals a token built from the ID; foundations are not searched, and
     * null means it is not on the board.
     */
    public Hex findToken(int ID){
        Hex hex = null;
        Token looked = new Token(ID);
		
		//Iteracja po hexach
		for(int i = 0; i < hexList.size(); i++){
			Token current = ((Hex)hexList.get(i)).occupiedBy;
            if(current != null && current.equals(looked)){
                hex = (Hex)hexList.get(i);
                break;
            }
        }
        return hex;
    }

    public Player findOpponentByFraction(Fraction f){
		for(int opp = 0; opp < opponents.length; opp++){
			if(opponents[opp].fraction.equals(f)){
				return opponents[opp];
			}
		}
		
		return null;
	}
	
	public Player findOpponentByID(int ID){
		for(int opp = 0; opp < opponents.length; opp++){
			if(opponents[opp].playerID == ID){
				return opponents[opp];
			}
		}
		
		return null;
	}
	
	/**
	 * Returns -1 also when opponents has not been built yet.
	 */
	public int findOpponentsIndexByID(int ID){
		
		if(opponents != null){
			for(int opp = 0; opp < opponents.length; opp++){
				if(opponents[opp].playerID == ID){
					return opp;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Pairs a hex with its cursor distance for the bomb preview sort.
	 */
	class IntervalAndHex{
		
		public double interval;
		public Hex hex;

		public IntervalAndHex(double interval, Hex hex){
			this.hex = hex;
			this.interval = interval;
		}
	}
	
	/**
	 * Turn clock made of two threads: the counter ticks once a second, and this updater refreshes
	 * the finish button label every 100 ms and, once the counter finishes, stops and queues
	 * finishTurn(true, false).
	 */
	class TurnTimeUpdater extends Thread{
		
		class TurnTimeCounter extends Thread{
		
			private volatile int secLeft;
			private volatile boolean paused;
			private volatile boolean finished;
			
			/**
			 * Decrements once per second unless paused and finishes on reaching 0; an interrupted
			 * sleep is logged and the tick still counts.
			 */
			public void run(){
				while(!finished){
					
					try{
						sleep(1000);
						
					}catch(InterruptedException e){
						nc.log(e);
					}
					
					if(!paused){
						secLeft--;
						if(secLeft == 0){
							finished = true;
						}
					}
				}
			}
			
			public int getSecLeft(){
				return secLeft;
			}
			
			public void pause(){
				paused = true;
			}
			
			public void unpause(){
				paused = false;
			}
			
			public boolean isFinished(){
				return finished;
			}
			
			TurnTimeCounter(int sec){
				secLeft = sec;
				paused = false;
				finished = false;
				start();
			}
		}
		
		private volatile boolean works;
		private TurnTimeCounter counter;
		
		public void run(){
			
			while(works){

				final int secLeft = counter.getSecLeft();
				
				SwingUtilities.invokeLater(new Runnable(){
						
					public void run(){
						
						String text = "";
						if(pushingState != 0){
							text = Languages.cancelPushing[nc.L];
						}else{
							text = Languages.finishTurn[nc.L];
						}
						
						// Five seconds or less are shown in red.
						if(secLeft > 5){
							finishTurnButton.setText("<HTML><FONT face = \"Verdana Bold\">" + text + "(" +
							secLeft + "s)");
						}else{
							finishTurnButton.setText("<HTML><FONT face = \"Verdana Bold\">" + text +
							"(<FONT color = \"red\" face = \"Verdana Bold\">" + secLeft +
							"</FONT>s)");
						}
					}
				});
				
				// The works check makes the timeout action fire once.
				if(counter.isFinished() && works){
					works = false;
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							// Runs only if nc.ng is set and it is still this player's turn.
							if(nc.ng != null && myTurn){
								finishTurn(true, false);
							}
						}
					});
				}
				
				try{
					sleep(100);
					
				}catch(InterruptedException e){}
			}
		}
		
		public void pause(){
			counter.pause();
		}
		
		public void unpause(){
			counter.unpause();
		}
		
		TurnTimeUpdater(int sec){
			counter = new TurnTimeCounter(sec);
			works = true;
			start();
		}
	}
	
	/**
	 * Draws the hex outline round a hand button, shifted 4 pixels to match the 4-pixel insets.
	 */
	class TokenBorder implements javax.swing.border.Border{
		
		private Color color;

		public void paintBorder(java.awt.Component c, java.awt.Graphics g, int x, int y, int width, int height){

			Graphics2D g2 = (Graphics2D)g;
			g2.translate(4, 4);
			g2.setPaint(color);
			g2.setStroke(new BasicStroke(3f));
			g2.draw(standardHexPolygon);
		}

		public java.awt.Insets getBorderInsets(java.awt.Component c){
			return new Insets(4, 4, 4, 4);
		}

		public boolean isBorderOpaque(){
			return true;
		}

		public TokenBorder(Color color){
			this.color = color;
		}
	}
}
