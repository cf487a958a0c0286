package SollaTo;

import static SollaTo.Harness.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.*;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Issue 8, jobs 12-13: turns and instant tokens, two clients against the stand-in; issue 3: the token data files. */
public class TurnJobsTest {

    /** Job 12: the HQ turn (no finishing before the HQ is placed), then 1, 2, 3 tokens; rotate, throw, restart, finish. */
    @Test
    public void turnsStartWithTheHQThenDrawOneTwoThree() throws Exception {
        NeuroClient[] p = startGame(Fraction.MOLOCH, Fraction.BORGO, true);
        NeuroClient a = p[0], b = p[1];
        waitFor(() -> hand(a) == 1 && a.ng.myAvaiableTokens[0].token.tokenID == 0);
        click(a.ng.finishTurnButton);
        assertEquals(Languages.beforeFinishTurnHQ[0], last());
        click(a.ng.myAvaiableTokens[0]);
        click(a.ng.throwAwayButton);
        assertEquals(Languages.cantThrowHQ[0], last());
        mouse(a, MOUSE_PRESSED, 3, 3, -1, 0);
        mouse(a, MOUSE_DRAGGED, 3, 3, 40, 88); // the larger look's bottom edge, left of the centre: direction 3
        mouse(a, MOUSE_RELEASED, 3, 3, 40, 88);
        click(a.ng.finishTurnButton);
        placeHQ(b, 7, 3);
        waitFor(() -> a.ng.myTurn && hand(a) == 1 && at(b, 0, 3, 3));
        assertEquals(3, b.ng.boardArray[3][3].occupiedBy.mainDirection);
        int drawn = a.ng.myAvaiableTokens[0].token.tokenID;
        click(a.ng.throwAwayButton);
        assertEquals(0, hand(a));
        click(a.ng.restartTurnButton);
        assertEquals(drawn, a.ng.myAvaiableTokens[0].token.tokenID);
        click(a.ng.finishTurnButton);
        waitFor(() -> b.ng.myTurn && hand(b) == 2);
        click(b.ng.finishTurnButton);
        waitFor(() -> a.ng.myTurn && hand(a) == 3); // 3 drawn, as far as the hand holds
        click(a.ng.finishTurnButton); // nothing thrown away: a full hand loses one
        waitFor(() -> hand(a) == 2 && opHand(b) == 2 && b.ng.myTurn);
    }

    /** Job 12: when the game is not friendly the turn timer ends the turn: the HQ gets a place, a hand is thrown away. */
    @Test
    public void turnTimerEndsTheTurn() throws Exception {
        NeuroClient[] p = startGame(Fraction.MOLOCH, Fraction.BORGO, false);
        NeuroClient a = p[0], b = p[1];
        waitFor(() -> hand(a) == 1);
        expire(a);
        // The randomly placed HQ must sit on the same hex on both boards. Hexes are compared by
        // name, and String.valueOf turns a missing hex into "null" rather than throwing.
        waitFor(() -> b.ng.myTurn && a.ng.findToken(0) != null && String.valueOf(b.ng.findToken(0)).equals(a.ng.findToken(0).name));
        // Picks the HQ hex that a's random placement left free.
        placeHQ(b, at(b, 0, 7, 3) ? 3 : 7, 3); // not where a's HQ got its random place
        waitFor(() -> a.ng.myTurn && hand(a) == 1);
        // Sleeping on the event thread keeps it busy past the timer's next tick. The turn must
        // still be a's then, because ending the turn needs the event thread.
        assertTrue("the time's end waits for the event thread", onEdt(() -> { expire(a); Thread.sleep(2500); return a.ng.myTurn; }));
        waitFor(() -> b.ng.myTurn && hand(a) == 0 && opHand(b) == 0 && !a.ng.finishTurnButton.isEnabled());
    }

    /** Job 12: moves (Recon Center +1, Transport +1), restart puts the board back; Sniper's wound, Castling. */
    @Test
    public void movesReconCenterTransportRestartSniperCastling() throws Exception {
        NeuroClient[] p = startGame(Fraction.POSTERUNEK, Fraction.HEGEMONIA, true);
        NeuroClient a = p[0], b = p[1];
        hqsReconCenterCommando(a, b);
        place(b, 135, 6, 4); // Transport
        place(b, 106, 8, 4); // Thug, move 0, 2 HP
        click(b.ng.finishTurnButton);
        waitFor(() -> a.ng.myTurn && hand(a) == 3);
        press(a, 1, 3);
        assertEquals(2, tok(a.ng, 37).actMove);
        press(a, 2, 4);
        press(a, 2, 4);
        press(a, 4, 4);
        waitFor(() -> at(b, 37, 4, 4));
        click(a.ng.restartTurnButton);
        waitFor(() -> at(a, 37, 1, 3) && at(b, 37, 1, 3) && hand(a) == 3);
        click(a.ng.throwAwayButton);
        place(a, 49, 8, 4); // Sniper on the Thug
        waitFor(() -> tok(b.ng, 106).actHP == 1);
        click(a.ng.finishTurnButton);
        waitFor(() -> b.ng.myTurn);
        while (hand(b) > 0)
            click(b.ng.throwAwayButton);
        Token mine = tok(b.ng, 332); // a Mine under the Thug: the Transport castled there sets it off
        // The Mine is put under the Thug, and the Transport is given 11 HP on both boards so that
        // it survives the blast with 1 (checked below).
        onEdt(() -> { mine.place(b.ng.boardArray[8][4], -1); tok(a.ng, 135).actHP = tok(b.ng, 135).actHP = 11; return null; });
        place(b, 119, 8, 4); // Castling: the Thug's only own neighbour is the Transport
        waitFor(() -> at(a, 106, 6, 4) && at(a, 135, 8, 4));
        assertEquals(Token.State.THROWNAWAY, tok(b.ng, 119).state);
        assertEquals(List.of(Token.State.THROWNAWAY, 1), List.of(mine.state, tok(b.ng, 135).actHP));
        press(b, 6, 4);
        assertEquals(1, tok(b.ng, 106).actMove);
        press(b, 5, 5);
        waitFor(() -> at(a, 106, 5, 5));
    }

    /** Job 12: two enemy Scopers side by side cancel out: the Recon Center still gives its move. */
    @Test
    public void scopersSideBySideCancelOut() throws Exception {
        NeuroClient[] p = startGame(Fraction.POSTERUNEK, Fraction.POSTERUNEK2, true);
        NeuroClient a = p[0], b = p[1];
        hqsReconCenterCommando(a, b);
        place(b, 206, 8, 4); // Scoper
        click(b.ng.finishTurnButton);
        waitFor(() -> a.ng.myTurn && hand(a) == 3 && at(a, 206, 8, 4));
        while (hand(a) > 0)
            click(a.ng.throwAwayButton);
        place(a, 66, 6, 4); // Scoper next to the other
        press(a, 1, 3);
        assertEquals(2, tok(a.ng, 37).actMove);
    }

    /** Job 13: instants refused where the client's rules refuse them; the draw that empties the bag starts the final round
     *  (no Battle); Push Back: the pushed player picks the hex, the pusher waits; a Grenade's kill reaches both boards. */
    @Test
    public void instantsRefusedPushBackGrenadeFinalRound() throws Exception {
        NeuroClient[] p = startGame(Fraction.BORGO, Fraction.MOLOCH, true);
        NeuroClient a = p[0], b = p[1];
        NeuroGame g = a.ng;
        placeHQ(a, 3, 3);
        placeHQ(b, 7, 3);
        waitFor(() -> a.ng.myTurn && hand(a) == 1);
        click(a.ng.finishTurnButton);
        waitFor(() -> b.ng.myTurn && hand(b) == 2);
        place(b, 15, 3, 1); // Small Bomb with no three neighbouring hexes marked: kept, nothing used
        assertEquals(List.of(Token.State.AVAIABLE, 0), List.of(tok(b.ng, 15).state, b.ng.usedTokensCount));
        click(b.ng.throwAwayButton);
        place(b, 1, 5, 3); // Gunner
        place(b, 2, 4, 2); // Brawler
        click(b.ng.finishTurnButton);
        waitFor(() -> a.ng.myTurn && hand(a) == 3 && a.ng.findToken(2) != null);
        Hex hq = g.boardArray[3][3], enemyHQ = g.boardArray[7][3], gunner = g.boardArray[5][3], edge = g.boardArray[3][1];
        instant(g, "Battle", null, Languages.throwBeforeBattle);
        instant(g, "Sniper", enemyHQ, Languages.cantShootHQsniper);
        instant(g, "Sniper", hq, Languages.cantShootAllySniper);
        instant(g, "Sniper", edge, Languages.clickOnTargetSniper);
        instant(g, "Grenade", enemyHQ, Languages.cantGrenadeNotAdjacent);
        instant(g, "Grenade", g.boardArray[2][4], Languages.clickOnTargetGrenade);
        instant(g, "Move", gunner, Languages.cantAddMoveToEnemy);
        instant(g, "Move", edge, Languages.selectToAddMove);
        instant(g, "Air Strike", edge, Languages.cantThrowBomb);
        instant(g, "Push Back", gunner, Languages.clickOnPusher);
        instant(g, "Castling", gunner, Languages.clickOnCastler);
        instant(g, "Castling", hq, Languages.notAdjacentToAnyCastle);
        onEdt(() -> {
            while (hand(a) > 0)
                g.throwAwayButton.doClick();
            // Army 3's bag is cut down to its first two tokens, so the next draw (three places)
            // takes those two and empties the bag.
            g.fractionsTokens[3].subList(2, g.fractionsTokens[3].size()).clear();
            g.fillAvaiableTokens(3); // takes the last two and tells the server
            return null;
        });
        // The emptied bag shows as game state 4, with a hand of only two tokens.
        waitFor(() -> a.actGame.state == 4 && hand(a) == 2);
        instant(g, "Battle", null, Languages.cantBattle0tokens);
        click(a.ng.throwAwayButton);
        place(a, 85, 3, 3); // Push Back: the own HQ pushes
        mouse(a, MOUSE_CLICKED, 5, 3, -1, 0); // the Gunner: B3 and D3 are free
        assertNotNull(shownContaining(Languages.pushWait[0]));
        waitFor(() -> shownContaining(Languages.pushInfo[0][1] + "Borgo HQ") != null && b.ng.hexesToPush.size() == 2
                && List.of(b.ng.boardPanel.getMouseListeners()).contains(b.ng.boardPanelPushingListener));
        mouse(b, MOUSE_CLICKED, 6, 4, -1, 0);
        waitFor(() -> a.ng.pushingState == 0 && at(a, 1, 6, 4) && tok(a.ng, 85).state == Token.State.THROWNAWAY);
        place(a, 84, 4, 2); // Grenade on the Brawler next to the Borgo HQ
        waitFor(() -> a.ng.boardArray[4][2].occupiedBy == null && b.ng.boardArray[4][2].occupiedBy == null);
    }

    /** Issue 3: both data files through NeuroGame's loader (duplicates, Babel13): HQs first, the ids and names the code uses. */
    @Test
    public void dataFilesHoldEveryArmyAndTheTokensTheCodeNames() throws Exception {
        start();
        NeuroClient nc = new NeuroClient();
        // NeuroGame needs its client to have a game before it loads the token files.
        nc.actGame = new Game(nc, "data", 1, 2, 2, 0, 0, 0, false, Game.GameModes.STANDARD, false, 30, false, true, true, true, true, false, "-");
        NeuroGame g = new NeuroGame(nc);
        // HQ ids step by 35 per army: army f's HQ is (f - 1) * 35, e.g. army 4's is 105.
        int[] hqs = {0, 35, 70, 105, 140, 175, 210, 245, 280, 315};
        Set<String> instants = new HashSet<String>();
        for (int f = 1; f <= 10; f++) {
            List<Token> army = g.fractionsTokens[f];
            assertTrue(army.get(0).tokenID == hqs[f - 1] && army.get(0).isHQ && army.stream().filter(t -> t.isHQ).count() == 1);
            assertTrue(army.stream().anyMatch(t -> t.name[0].equals("Battle") && t.type == Token.Type.INSTANT));
            // Only armies 3 and 7 hold a Grenade.
            assertEquals(f == 3 || f == 7, army.stream().anyMatch(t -> t.name[0].equals("Grenade")));
            army.stream().filter(t -> t.type == Token.Type.INSTANT).forEach(t -> instants.add(t.name[0]));
        }
        assertEquals(Set.of("Battle", "Move", "Push Back", "Sniper", "Grenade", "Air Strike", "Small Bomb", "Castling"), instants);
        // Tokens 140 ids higher belong to the army 4 higher: 44 and 66 to army 2 and 135 to army
        // 4, then 184 and 206 to army 6 and 275 to army 8.
        for (int d = 0; d <= 140; d += 140)
            assertEquals(List.of(2 + d / 35, 2 + d / 35, 4 + d / 35),
                    List.of(tok(g, 44 + d).fraction.fractionID, tok(g, 66 + d).fraction.fractionID, tok(g, 135 + d).fraction.fractionID));
    }

    /** a creates a 2-player game with army fa, b joins it with fb, both press Ready; returns once a's first turn starts. */
    private static NeuroClient[] startGame(Fraction fa, Fraction fb, boolean friendly) throws Exception {
        NeuroClient a = login(nick("turna")), b = login(nick("turnb"));
        String name = nick("Turns");
        SwingUtilities.invokeLater(a.chooseGameDialog.newGameButton::doClick);
        waitFor(() -> a.newGameDialog != null && a.newGameDialog.isShowing());
        onEdt(() -> {
            NewGameDialog d = a.newGameDialog;
            d.nameField.setText(name);
            d.playersComboBox.setSelectedItem("2");
            d.friendlyCheckBox.setSelected(friendly);
            d.babel13CheckBox.setSelected(true);
            d.duplicatesCheckBox.setSelected(fb.fractionID > 4); // a duplicate army joins
            d.fractionsList.setSelectedItem(fa);
            return null;
        });
        SwingUtilities.invokeLater(a.newGameDialog.okButton::doClick);
        ChooseGameDialog lobby = b.chooseGameDialog;
        // The newest game is taken to be the last list entry. The name check keeps another game
        // from being picked.
        waitFor(() -> lobby.gamesListItems.size() > 0 && ((Game) lobby.gamesListItems.lastElement()).name.equals(name));
        onEdt(() -> { lobby.gamesList.setSelectedValue(lobby.gamesListItems.lastElement(), false); return null; });
        // The armies list has filled in once it holds more than one entry.
        waitFor(() -> lobby.fractionsList.getModel().getSize() > 1);
        onEdt(() -> { lobby.fractionsList.setSelectedValue(fb, false); return null; });
        SwingUtilities.invokeLater(lobby.joinButton::doClick);
        // Both must have joined before either presses Ready.
        waitFor(() -> b.readyDialog != null && a.readyDialog != null && a.readyDialog.playersList.getModel().getSize() == 2);
        click(a.readyDialog.readyButton);
        click(b.readyDialog.readyButton);
        waitFor(() -> a.ng != null && b.ng != null && a.ng.myTurn);
        return new NeuroClient[] {a, b};
    }

    /** Both HQs, then a's Recon Center at (3, 5) and Commando (move 1) at (1, 3); returns on b's turn. */
    private static void hqsReconCenterCommando(NeuroClient a, NeuroClient b) throws Exception {
        placeHQ(a, 3, 3);
        placeHQ(b, 7, 1);
        waitFor(() -> a.ng.myTurn);
        place(a, 44, 3, 5); // Recon Center
        place(a, 37, 1, 3); // Commando, move 1
        click(a.ng.finishTurnButton);
        waitFor(() -> b.ng.myTurn);
    }

    private static void placeHQ(NeuroClient nc, int x, int y) throws Exception {
        // The HQ turn is recognised by a hand of exactly one token, that token being the HQ.
        waitFor(() -> nc.ng.myTurn && hand(nc) == 1 && nc.ng.myAvaiableTokens[0].token.isHQ);
        click(nc.ng.myAvaiableTokens[0]);
        press(nc, x, y);
        click(nc.ng.finishTurnButton);
    }

    /** Token id into the hand as a draw does (unless there), selected, then hex (x, y) pressed. */
    private static void place(NeuroClient nc, int id, int x, int y) throws Exception {
        Token t = tok(nc.ng, id);
        onEdt(() -> {
            if (t.state != Token.State.AVAIABLE)
                t.makeAvaiable(nc.actPlayerID, nc.ng.fractionsTokens[nc.actFraction.fractionID].size(), true);
            // Clicking the hand button that holds t selects it.
            Arrays.stream(nc.ng.myAvaiableTokens).filter(button -> button.token == t).forEach(AbstractButton::doClick);
            return null;
        });
        press(nc, x, y);
    }

    private static void press(NeuroClient nc, int x, int y) throws Exception {
        mouse(nc, MOUSE_PRESSED, x, y, -1, 0);
        mouse(nc, MOUSE_RELEASED, x, y, -1, 0);
    }

    /** A mouse event at (dx, dy) from the corner of hex (hx, hy) (dx < 0: its centre), where the board's handlers look. */
    private static void mouse(NeuroClient nc, int id, int hx, int hy, int dx, int dy) throws Exception {
        NeuroGame g = nc.ng;
        Hex h = g.boardArray[hx][hy];
        Image bg = (Image) ((List<?>) field(NeuroGame.class, "backgrounds").get(g)).get(g.selectedOutlookID);
        // The background image is centred in the board panel, so hex positions are shifted by half
        // the size difference. With a panel 800 wide and an image 600 wide, x grows by 100.
        int x = h.posX + (dx < 0 ? h.width / 2 : dx) + g.boardPanel.getWidth() / 2 - bg.getWidth(null) / 2;
        int y = h.posY + (dx < 0 ? h.height / 2 : dy) + g.boardPanel.getHeight() / 2 - bg.getHeight(null) / 2;
        onEdt(() -> {
            // A drag carries the button-1-down modifier, as a real drag does. Presses and releases
            // carry none.
            g.boardPanel.dispatchEvent(new MouseEvent(g.boardPanel, id, 0, id == MOUSE_DRAGGED ? BUTTON1_DOWN_MASK : 0, x, y, 1, false, BUTTON1));
            return null;
        });
    }

    /** Fast-forwards the turn timer to its last second. */
    private static void expire(NeuroClient nc) throws Exception {
        // The counter is private, so it is reached by reflection. With one second left, the
        // timer's next tick ends the turn.
        Object counter = field(NeuroGame.TurnTimeUpdater.class, "counter").get(nc.ng.turnTimeUpdater);
        field(counter.getClass(), "secLeft").setInt(counter, 1);
    }

    private static void instant(NeuroGame g, String name, Hex hex, String[] refusal) throws Exception {
        int before = shown.size();
        onEdt(() -> { g.useInstant(name, hex); return null; });
        // The refusal's first language text must be the first message shown after the call. If
        // nothing was shown, null is compared and the assertion fails with the instant's name.
        assertEquals(name, refusal[0], shown.size() > before ? shown.get(before) : null);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void click(AbstractButton button) throws Exception {
        onEdt(() -> { button.doClick(); return null; });
    }

    private static Token tok(NeuroGame g, int id) {
        // Found through an id-only Token, so Token equality must match on the id. An unknown id
        // gives -1 and get throws.
        return (Token) g.allTokens.get(g.allTokens.indexOf(new Token(id)));
    }

    private static boolean at(NeuroClient nc, int id, int x, int y) {
        return nc.ng.findToken(id) == nc.ng.boardArray[x][y];
    }

    private static int hand(NeuroClient nc) {
        // Hand slots keep their buttons when empty, so only buttons holding a token are counted.
        return (int) Arrays.stream(nc.ng.myAvaiableTokens).filter(t -> t.token != null).count();
    }

    private static int opHand(NeuroClient nc) {
        // Only the first opponent's hand is counted.
        return (int) Arrays.stream(nc.ng.opAvaiableTokens[0]).filter(t -> t.token != null).count();
    }

    private static String last() {
        // Assumes at least one message has been shown.
        return shown.get(shown.size() - 1);
    }
}
