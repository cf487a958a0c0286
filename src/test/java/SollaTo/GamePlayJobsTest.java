/*
 * Drives whole games through the real Swing parts of several logged-in clients in one JVM, two
 * players and sometimes an observer, and checks what each client shows and sends after draws,
 * placements, moves, wounds, chat, focus changes, battle questions and the endings of a game. The
 * tee, installed once for the class, copies everything printed to standard output into out, so
 * tests can search that log for frames. game builds a started two-player game, and hq, click and
 * playUntil act through the players' own buttons and board on the event thread. push injects a
 * frame by writing into a client's private response map under its readWaiters lock. leave holds
 * that same lock so the other client cannot go on until the leaver's lobby is up.
 */
package SollaTo;

import static SollaTo.Harness.*;
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowFocusListener;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 14-16: what the others see, battle, the end of a game. */
public class GamePlayJobsTest {
    /** The stand-in's print: each frame it got ("nick -> ...") or sent ("nick <- ..."). */
    static final StringBuffer out = new StringBuffer();

    @BeforeClass
    public static void tee() {
        // The previous stream is captured before the swap, so every byte still reaches the console
        // as well as out; the stream flushes automatically.
        PrintStream old = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                old.write(b);
                out.append((char) b);
            }
            // The array write decodes the chunk as UTF-8, so multi-byte characters printed in one
            // call land in out intact.
            public void write(byte[] b, int off, int len) {
                old.write(b, off, len);
                out.append(new String(b, off, len, java.nio.charset.StandardCharsets.UTF_8));
            }
        }, true));
    }

    @Test
    public void othersAndObserverSeeDrawsPlacesMovesWoundsRemovalsChatAndFocus() throws Exception {
        // game(true, false) adds the observer c but places no headquarters, so a's first turn can
        // put hand slot 0 on the board by hand.
        NeuroClient[] g = game(true, false);
        NeuroClient a = g[0], b = g[1], c = g[2];
        // opA is a's column in b's opponent arrays; b's view of a's hand is watched through it.
        int opA = b.ng.findOpponentsIndexByID(a.actPlayerID);
        // Starts only once b sees a's first hand slot filled and a lists the observer among its
        // players.
        waitFor(() -> b.ng.opAvaiableTokens[opA][0].token != null && a.ng.playersListItems.contains(new Player(c.actPlayerID)));
        edt(() -> a.ng.myAvaiableTokens[0].doClick());
        click(a, "C3");
        // Taking slot 0 empties it in b's view, and c must find token 0 on C3; appending "" turns
        // whatever findToken returns, even null, into text to compare.
        waitFor(() -> b.ng.opAvaiableTokens[opA][0].token == null && "C3".equals(c.ng.findToken(0) + ""));
        click(a, "C3");
        click(a, "C2"); // a token placed this turn may be moved
        waitFor(() -> "C2".equals(b.ng.findToken(0) + "") && "C2".equals(c.ng.findToken(0) + ""));
        edt(() -> { a.ng.messageField.setText("hello"); a.ng.sendMessageButton.doClick(); });
        waitFor(() -> b.ng.inGameChatPane.getText().contains("hello") && c.ng.inGameChatPane.getText().contains("hello"));
        // Every focus listener of the shared frame is called directly with a null event; each pass
        // waits until b's view of a's first slot is enabled exactly when the frame has focus.
        for (boolean gained : new boolean[] {false, true}) { // the (shared) frame loses, then gains focus
            edt(() -> {
                for (WindowFocusListener l : NeuroClient.frame.getWindowFocusListeners())
                    if (gained) l.windowGainedFocus(null); else l.windowLostFocus(null);
            });
            waitFor(() -> b.ng.opAvaiableTokens[opA][0].isEnabled() == gained);
        }
        // a ends its turn so that b can place its headquarters on A2.
        edt(() -> a.ng.finishTurnButton.doClick());
        hq(b, "A2");
        // playUntil discards whole hands until a holds a non-INSTANT token; seen is b's own object
        // equal to that token, found through allTokens.indexOf.
        NeuroGame.TokenButton slot = playUntil(a, b, t -> t.type != Token.Type.INSTANT);
        Token unit = slot.token, seen = (Token) b.ng.allTokens.get(b.ng.allTokens.indexOf(unit));
        edt(() -> slot.doClick());
        click(a, "E2");
        // The move is seen when b's copy has a hex and c can find the token.
        waitFor(() -> seen.hexPosition != null && c.ng.findToken(unit.tokenID) != null);
        int hp = unit.actHP; // wounds as the instants deal them: 1, then the rest
        // If actHP were 3, b's copy drops to 2 after this wound, and the second wound of 2 must
        // remove the token from both b and c.
        edt(() -> unit.inflictWound(null, 1, a.actPlayerID, -10, false));
        waitFor(() -> seen.actHP == hp - 1);
        edt(() -> unit.inflictWound(null, hp - 1, a.actPlayerID, -10, false));
        waitFor(() -> b.ng.findToken(unit.tokenID) == null && c.ng.findToken(unit.tokenID) == null);
        // no game info from the server while the game window is open: the caller gets null, it does not hang
        assertNull(CompletableFuture.supplyAsync(() -> c.getGameInfo(-1, false)).get(10, TimeUnit.SECONDS));
        assertTrue("the request sender lives on", c.rs.isAlive());
    }

    @Test
    public void battleInscriptionAndTheBattleQuestionsOpenTheirDialogsAndAnswer() throws Exception {
        // No observer here, but both headquarters are placed; every frame goes straight to a
        // through push.
        NeuroClient[] g = game(false, true);
        NeuroClient a = g[0], b = g[1];
        // Each frame waits for its visible effect before the next one; push itself also blocks
        // while an earlier frame still sits under key 1.
        push(a, "ANIMATEBATTLEINSCRIPTION");
        waitFor(() -> a.ng.battleInscription);
        // After this frame a must report battleSegment 2, and BATTLEFINISHED must set it back to
        // -1.
        push(a, "SETATTACKER■0■1■2");
        waitFor(() -> a.ng.battleSegment == 2);
        push(a, "BATTLEFINISHED");
        waitFor(() -> a.ng.battleSegment == -1);
        // The log prefix for frames received from a.
        String to = a.actNick + " -> ";
        push(a, "TARGETINGASK■0■1■70");
        // The click is made only after the targeting listener is on the board panel, so it reaches
        // that listener; the answer must carry the game id and the 70 from the question.
        waitFor(() -> java.util.Arrays.asList(a.ng.boardPanel.getMouseListeners()).contains(a.ng.boardPanelTargetingListener));
        click(a, "A2");
        waitFor(() -> out.indexOf(to + "TARGETINGANSWER■" + a.actGameID + "■70") >= 0);
        push(a, "QUARTERMASTERASK■2■0");
        waitFor(() -> a.ng.quartermasterDialog != null && a.ng.quartermasterDialog.isShowing());
        // Ticking yes and choosing attack index 3 must yield the answer "YES•3", after a's player
        // and game ids.
        edt(() -> {
            QuartermasterDialog q = a.ng.quartermasterDialog;
            q.yesNoCheckBox.doClick();
            q.attacksBox.setSelectedIndex(3);
            q.okButton.doClick();
        });
        waitFor(() -> out.indexOf(to + "QUARTERMASTERANSWER■" + a.actPlayerID + "■" + a.actGameID + "■YES•3") >= 0);
        push(a, "CLOWNASK■Clown");
        waitFor(() -> out.indexOf(to + "CLOWNANSWER■" + a.actPlayerID + "■" + a.actGameID + "■1") >= 0);
    }

    @Test
    public void finalRoundEndsWithTheLastBattleTheGameOverDialogAndTheLobby() throws Exception {
        NeuroClient[] g = game(true, true);
        NeuroClient a = g[0], b = g[1], c = g[2];
        // The predicate never holds, so hands are discarded turn after turn until a game window
        // closes and playUntil returns null.
        playUntil(a, b, t -> false);
        // All three clients, observer included, must be back in their lobby.
        waitFor(() -> a.ng == null && b.ng == null && c.ng == null && a.chooseGameDialog.isShowing() && c.chooseGameDialog.isShowing());
        assertTrue(out.indexOf(a.actNick + " <- ANIMATEBATTLEINSCRIPTION") >= 0);
        // The player's dialog must report a draw and headquarters HP 20.
        assertNotNull(shownContaining(Languages.draw[0] + "\n" + Languages.yoursHQHP[0] + "20"));
        assertTrue(shown.contains(Languages.gameOver[0])); // the observer: no score
    }

    @Test
    public void destroyedHeadquartersOffersToWatchOrLeaveAndLeavingEndsTheGameForTheOther() throws Exception {
        NeuroClient[] g = game(false, true);
        NeuroClient a = g[0], b = g[1];
        // b learns a's 4 points and headquarters HP 0 from pushed updates; player(b, a) reads b's
        // record of a.
        push(b, "UPDATEPOINTS■" + a.actPlayerID + "■4");
        push(b, "UPDATEHQHP■" + a.actPlayerID + "■0");
        waitFor(() -> player(b, a).HQHP == 0 && player(b, a).points == 4);
        answers.add(javax.swing.JOptionPane.YES_OPTION); // keep watching
        push(a, "HQKILLED");
        // Waits until the dialog showed its text and the queued answer was used.
        waitFor(() -> shown.contains(Languages.HQkilled[0]) && answers.isEmpty());
        // Gives a time to leave, if it wrongly did, before the check that it is still in the game.
        Thread.sleep(300);
        assertNotNull(a.ng); // watching on
        answers.add(javax.swing.JOptionPane.NO_OPTION); // leave
        // A second HQKILLED, this time answered NO, sends a to its lobby; b must then learn its
        // opponent left.
        leave(a, b, () -> push(a, "HQKILLED"));
        assertNotNull(shownContaining(Languages.opponentLeft[0]));
    }

    @Test
    public void gameOverOutcomesAndLeavingFromTheGameMenuEndsTheGameForTheOther() throws Exception {
        NeuroClient[] g = game(false, false);
        NeuroClient a = g[0], b = g[1];
        // Calls finishGame directly with HQ HP 7; by the assertions below, 2 shows a win and 0 a
        // loss.
        for (int win : new int[] {2, 0}) // the outcomes FINISHGAME brings besides a draw
            edt(() -> a.ng.finishGame(win, 7));
        for (String outcome : new String[] {Languages.win[0], Languages.lose[0]})
            assertNotNull(shownContaining(Languages.gameOver[0] + "\n" + outcome + "\n" + Languages.yoursHQHP[0] + "7"));
        // b leaves through the first item of its first menu.
        leave(b, a, () -> edt(() -> b.ng.getJMenuBar().getMenu(0).getItem(0).doClick()));
        assertNotNull(shownContaining(Languages.gameOver[0] + "\n" + Languages.opponentLeft[0]));
    }

    // ---------------------------------------------------------------- helpers

    /** The leaver leaves; the other's pushes wait until the leaver's lobby shows (the clients here share one event
     *  thread: the lobby, a modal dialog, would otherwise open inside the other's game-over dialog). */
    private static void leave(NeuroClient leaver, NeuroClient other, Step step) throws Exception {
        // While this lock on the other client's readWaiters is held, anything else that locks it,
        // push included, waits; only after the leaver's lobby shows is it released.
        synchronized (field(other.nu, "readWaiters")) {
            step.run();
            waitFor(() -> leaver.ng == null && leaver.chooseGameDialog.isShowing());
        }
        waitFor(() -> other.ng == null && other.chooseGameDialog.isShowing());
    }

    /** a creates a friendly 2-player game (Moloch), b joins (Borgo), both get ready; c may watch; HQs at C3, A2. */
    private static NeuroClient[] game(boolean watcher, boolean hqs) throws Exception {
        // Fresh nicks and a fresh game name keep the games of different tests apart.
        NeuroClient a = login(nick("gp")), b = login(nick("gp"));
        String name = nick("match");
        // The button opens a modal dialog, whose showing blocks the calling task, so the click is
        // queued with invokeLater and the test thread waits for it instead.
        SwingUtilities.invokeLater(a.chooseGameDialog.newGameButton::doClick);
        waitFor(() -> a.newGameDialog != null && a.newGameDialog.isShowing());
        edt(() -> {
            NewGameDialog d = a.newGameDialog;
            d.nameField.setText(name);
            d.playersComboBox.setSelectedItem("2");
            d.standardButton.setSelected(true);
            d.privGameCheckBox.setSelected(false);
            d.friendlyCheckBox.setSelected(true);
            d.fractionsList.setSelectedItem(Fraction.ALL[1]);
            // Queued rather than clicked, so this event-thread task returns before the modal
            // waiting room opens.
            SwingUtilities.invokeLater(d.okButton::doClick);
        });
        join(b, name, Fraction.ALL[3]);
        waitFor(() -> a.readyDialog != null && a.readyDialog.isShowing() && b.readyDialog != null && b.readyDialog.isShowing());
        // Both ready clicks run in one event-thread task.
        edt(() -> { a.readyDialog.readyButton.doClick(); b.readyDialog.readyButton.doClick(); });
        // The game is ready for moves once a has the first turn and b's menu bar exists.
        waitFor(() -> a.ng != null && b.ng != null && a.ng.myTurn && b.ng.getJMenuBar() != null);
        NeuroClient c = watcher ? login(nick("gp")) : null;
        if (watcher) {
            join(c, name, Fraction.OBS);
            // The observer counts as in once the log shows DONE received from c.
            waitFor(() -> c.ng != null && out.indexOf(c.actNick + " -> DONE") >= 0);
        }
        if (hqs) {
            hq(a, "C3");
            hq(b, "A2");
        }
        return new NeuroClient[] {a, b, c};
    }

    private static void join(NeuroClient nc, String name, Fraction f) throws Exception {
        // Waits for the game to appear in the lobby before selecting it, and then for the wanted
        // army before picking it.
        waitFor(() -> game(nc, name) != null);
        edt(() -> nc.chooseGameDialog.gamesList.setSelectedValue(game(nc, name), false));
        waitFor(() -> ((javax.swing.DefaultListModel<?>) nc.chooseGameDialog.fractionsList.getModel()).contains(f));
        edt(() -> {
            nc.chooseGameDialog.fractionsList.setSelectedValue(f, false);
            // The join click is queued because it opens a modal window.
            SwingUtilities.invokeLater(nc.chooseGameDialog.joinButton::doClick);
        });
    }

    private static Game game(NeuroClient nc, String name) {
        // A linear search by name over the lobby's items; null when no game has that name.
        for (Object o : nc.chooseGameDialog.gamesListItems.toArray())
            if (((Game) o).name.equals(name)) return (Game) o;
        return null;
    }

    /** A headquarters turn: the HQ from the hand onto the hex. */
    private static void hq(NeuroClient nc, String hex) throws Exception {
        // Slot 0 of the hand is clicked, then the hex, then the turn ends.
        waitFor(() -> nc.ng.myTurn);
        edt(() -> nc.ng.myAvaiableTokens[0].doClick());
        click(nc, hex);
        edt(() -> nc.ng.finishTurnButton.doClick());
    }

    /** Turns, each throwing all drawn tokens away, until a holds a wanted token (or the game ends). */
    private static NeuroGame.TokenButton playUntil(NeuroClient a, NeuroClient b, Predicate<Token> wanted) throws Exception {
        while (true) {
            // Returns as soon as either game window is gone or either player has the turn.
            waitFor(() -> a.ng == null || b.ng == null || a.ng.myTurn || b.ng.myTurn);
            // mover is null once either game window is gone, which ends the loop with null.
            NeuroClient mover = a.ng == null || b.ng == null ? null : a.ng.myTurn ? a : b;
            if (mover == null)
                return null;
            // Only a's hand is checked for the wanted token; b always discards.
            for (NeuroGame.TokenButton t : mover.ng.myAvaiableTokens)
                if (mover == a && t.token != null && wanted.test(t.token))
                    return t;
            edt(() -> {
                // p marks the log's length before this turn, so the searches below see only newer
                // frames.
                int p = out.length();
                // Three discards empty the hand before the turn ends.
                for (int i = 0; i < 3; i++)
                    mover.ng.throwAwayButton.doClick();
                mover.ng.finishTurnButton.doClick();
                // final round: hold the event thread (one for all clients here) until all game-over dialogs are queued
                for (int i = 0; mover.actGame.state == 4 && i < 40 && out.indexOf("<- STARTTURN", p) < 0; i++)
                    if (out.indexOf(a.actNick + " <- FINISHGAME", p) > 0) {
                        Thread.sleep(1500);
                        return;
                    } else Thread.sleep(50);
            });
        }
    }

    /** A mouse click on a hex of nc's board, as the board panel gets it. */
    private static void click(NeuroClient nc, String hex) throws Exception {
        edt(() -> {
            NeuroGame ng = nc.ng;
            // The background is read from a private list, picked by selectedOutlookID; the hex is
            // looked up by equality with a new Hex of that name.
            Image bg = (Image) ((List<?>) field(ng, "backgrounds")).get(ng.selectedOutlookID);
            Rectangle r = ((Hex) ng.hexList.get(ng.hexList.indexOf(new Hex(hex)))).getBounds();
            // The background is centred in the panel, so a hex's centre is shifted by half the
            // panel minus half the image: a hex at x 100, width 60, in a 1000-wide panel with an
            // 800-wide image is clicked at 130 + 500 - 400 = 230.
            int x = r.x + r.width / 2 + ng.boardPanel.getWidth() / 2 - bg.getWidth(null) / 2;
            int y = r.y + r.height / 2 + ng.boardPanel.getHeight() / 2 - bg.getHeight(null) / 2;
            // Press, release and click are dispatched straight to the board panel, with button 1
            // and a click count of 1.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                ng.boardPanel.dispatchEvent(new MouseEvent(ng.boardPanel, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Hands a pushed frame (id 1) to the client the way its reader does, for CmdHandler to take. */
    @SuppressWarnings("unchecked")
    private static void push(NeuroClient nc, String text) throws Exception {
        Object waiters = field(nc.nu, "readWaiters");
        Map<Integer, String> responses = (Map<Integer, String>) field(nc.nu, "readResponses");
        // Key 1 still present means an earlier push has not been taken yet; the wait re-checks
        // every 100 ms.
        synchronized (waiters) {
            while (responses.containsKey(1))
                waiters.wait(100);
            // After the text is stored, key 1 is removed from readWaiters, which is itself a map,
            // and every thread waiting on that object is woken.
            responses.put(1, text);
            ((Map<?, ?>) waiters).remove(1);
            waiters.notifyAll();
        }
    }

    /**
     * Like Runnable, but it may throw checked exceptions, so lambdas can call the throwing
     * helpers.
     */
    interface Step {
        void run() throws Exception;
    }

    private static void edt(Step s) throws Exception {
        // onEdt wants a result, so the step is wrapped to return null.
        onEdt(() -> { s.run(); return null; });
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses; a
        // missing field throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Player player(NeuroClient viewer, NeuroClient p) {
        // Finds the viewer's own record of p by equality with a new Player of that id; an unknown
        // id gives index -1 and an exception from get.
        return (Player) viewer.actGame.players.get(viewer.actGame.players.indexOf(new Player(p.actPlayerID)));
    }
}
