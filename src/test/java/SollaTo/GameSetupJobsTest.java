/*
 * Walks fresh logged-in clients from the lobby into a game through their real dialogs: creating a
 * game with each option, the new-game dialog's input checks, joining with a random army, as an
 * observer or into a private or full game, the waiting room's chat, ready marks and team switches,
 * and the start of play with a late observer. create, select and join fill the dialogs, while
 * buttons that open modal windows are clicked with invokeLater so the test thread can keep
 * waiting. rows reads the players list through its own cell renderer, so assertions compare what a
 * user would see, and clickShows takes the newest entry of Harness.shown after a click.
 */
package SollaTo;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 9-11: create a game, join it, the waiting room. */
public class GameSetupJobsTest {

    private static NeuroClient login() throws Exception {
        return Harness.login(Harness.nick("gs"));
    }

    /** Opens the New game dialog, lets set fill it in, presses Create game and waits for the waiting room. */
    private static void create(NeuroClient nc, String name, int players, Fraction army, Consumer<NewGameDialog> set) throws Exception {
        SwingUtilities.invokeLater(nc.chooseGameDialog.newGameButton::doClick);
        Harness.waitFor(() -> nc.newGameDialog != null && nc.newGameDialog.isShowing());
        // Every option is first set to a known baseline: duplicates off, babel13 on, public,
        // friendly, no teamplay, standard mode. The two checkboxes are toggled with doClick only
        // when needed, since doClick fires their action listeners and setSelected does not.
        edt(() -> {
            NewGameDialog d = nc.newGameDialog;
            d.nameField.setText(name);
            d.playersComboBox.setSelectedItem("" + players);
            d.privGameCheckBox.setSelected(false);
            d.friendlyCheckBox.setSelected(true);
            if (d.duplicatesCheckBox.isSelected()) d.duplicatesCheckBox.doClick();
            if (!d.babel13CheckBox.isSelected()) d.babel13CheckBox.doClick();
            d.teamplayCheckBox.setSelected(false);
            d.standardButton.setSelected(true);
            // set may change any baseline option; the army is picked only after those changes.
            if (set != null) set.accept(d);
            d.fractionsList.setSelectedItem(army);
        });
        SwingUtilities.invokeLater(nc.newGameDialog.okButton::doClick);
        // The waiting room counts only once it shows and actPlayer is set.
        Harness.waitFor(() -> nc.readyDialog != null && nc.readyDialog.isShowing() && nc.actPlayer != null);
    }

    /** Selects the game named name in the lobby and waits for its armies list. */
    private static void select(NeuroClient nc, String name) throws Exception {
        ChooseGameDialog d = nc.chooseGameDialog;
        // The condition both selects and checks: each poll re-selects the game if it has appeared
        // and holds once something is selected, without scrolling.
        Harness.waitFor(() -> {
            for (Object g : d.gamesListItems.toArray())
                if (g.toString().equals(name)) d.gamesList.setSelectedValue(g, false);
            return d.gamesList.getSelectedValue() != null;
        });
        // Joining needs a filled armies list, which may arrive after the selection.
        Harness.waitFor(() -> d.fractionsList.getModel().getSize() > 0);
    }

    private static void join(NeuroClient nc, String name, Fraction army) throws Exception {
        select(nc, name);
        edt(() -> nc.chooseGameDialog.fractionsList.setSelectedValue(army, false));
        SwingUtilities.invokeLater(nc.chooseGameDialog.joinButton::doClick);
        Harness.waitFor(() -> nc.readyDialog != null && nc.readyDialog.isShowing());
    }

    /** The players list as its renderer shows it (call on the EDT); a ready player, drawn pink, ends with "!". */
    private static List<String> rows(JList list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            // Each row is drawn as neither selected nor focused; the cast expects the renderer to
            // return a JLabel.
            JLabel l = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false);
            // Only an opaque label with a PINK background gets the "!", so a plain selection
            // colour does not count as ready.
            rows.add(l.getText() + (l.isOpaque() && Color.PINK.equals(l.getBackground()) ? "!" : ""));
        }
        return rows;
    }

    private static void edt(Runnable r) throws Exception {
        Harness.onEdt(() -> { r.run(); return null; });
    }

    /** Presses b and returns the message it shows. */
    private static String clickShows(javax.swing.AbstractButton b) throws Exception {
        // The count taken before the click lets the wait notice a new message even when its text
        // repeats an earlier one.
        int before = Harness.shown.size();
        // Queued, because a message dialog is modal and would block this thread.
        SwingUtilities.invokeLater(b::doClick);
        Harness.waitFor(() -> Harness.shown.size() > before);
        return Harness.shown.get(Harness.shown.size() - 1);
    }

    @Test
    public void job9CreateGameSendsEveryOptionAndRemembersIt() throws Exception {
        NeuroClient a = login();
        for (String k : "name players fractionID teamplay gameMode turnTimeValue turnTimeName privGame friendlyGame duplicates babelArmies privGamePassword".split(" "))
            NeuroClient.prefs.remove(k); // the dialog's choices must come from this game
        String name = Harness.nick("Opts");
        // Each option is flipped from its baseline: duplicates on, babel13 off, friendly off,
        // private with password "pw9", teamplay and vampire mode on, time limit index 4.
        create(a, name, 4, Fraction.BORGO2, d -> {
            d.duplicatesCheckBox.doClick();
            d.babel13CheckBox.doClick();
            d.friendlyCheckBox.doClick();
            d.teamplayCheckBox.setSelected(true);
            d.vampireButton.setSelected(true);
            d.privGameCheckBox.doClick();
            d.passwordField.setText("pw9");
            d.turnTimeLimitComboBox.setSelectedIndex(4);
        });
        Game g = a.actGame; // the game's record as the stand-in sends it back
        // The echoed record must hold state 1, 4 players, VAMPIRE, 120 for time limit index 4, and
        // the password.
        assertEquals(List.of(name, 1, 4, Game.GameModes.VAMPIRE, 120, "pw9"), List.of(g.name, g.state, g.nPlayers, g.mode, g.turnTime, g.privGamePassword));
        // Standard armies stay on while babel armies are off.
        assertTrue(g.teamplay && g.privGame && !g.friendly && g.duplicates && g.standardArmies && !g.babelArmies && !g.randomFractions);
        assertEquals(Fraction.BORGO2, a.actFraction);
        // With teamplay on, the creator's row reads "nick(*)|1", with no ready mark.
        assertEquals(List.of(a.actNick + "(*)|1"), Harness.onEdt(() -> rows(a.readyDialog.playersList)));
        // A second dialog, built on the event thread and never shown, must come up with the
        // choices of this game; dispose releases it.
        NewGameDialog again = Harness.onEdt(() -> new NewGameDialog(a));
        assertEquals(name, again.nameField.getText());
        assertEquals("4", again.playersComboBox.getSelectedItem());
        assertEquals(Fraction.BORGO2, again.fractionsList.getSelectedItem());
        assertEquals(120, ((NewGameDialog.TurnTime) again.turnTimeLimitComboBox.getSelectedItem()).getValue());
        assertTrue(again.vampireButton.isSelected() && again.teamplayCheckBox.isSelected() && again.duplicatesCheckBox.isSelected()
                && again.privGameCheckBox.isSelected() && again.turnTimeLimitComboBox.isEnabled() && !again.babel13CheckBox.isSelected());
        assertEquals("pw9", again.passwordField.getText());
        edt(() -> again.dispose());
    }

    @Test
    public void newGameDialogRefusesBadNamesAndPasswords() throws Exception {
        NeuroClient a = login();
        SwingUtilities.invokeLater(a.chooseGameDialog.newGameButton::doClick);
        Harness.waitFor(() -> a.newGameDialog != null && a.newGameDialog.isShowing());
        NewGameDialog d = a.newGameDialog;
        // Private off, so only the name is checked in the first loop.
        edt(() -> d.privGameCheckBox.setSelected(false));
        String bad = Languages.forbiddenCharsGame[0];
        // Two characters are too few and 26 too many; a space and the four listed characters are
        // forbidden. The name serves as the assertion's message.
        for (String[] n : new String[][] {{"ab", Languages.min3charsGame[0]}, {"abcdefghijklmnopqrstuvwxyz", Languages.max25charsGame[0]},
                {"my game", bad}, {"a■b", bad}, {"a•b", bad}, {"a÷b", bad}, {"a#b", bad}}) {
            edt(() -> d.nameField.setText(n[0]));
            assertEquals(n[0], n[1], clickShows(d.okButton));
        }
        for (String[] p : new String[][] {{"", Languages.min1charPass[0]}, {"p w", Languages.forbiddenCharsPass[0]},
                {"p#w", Languages.forbiddenCharsPass[0]}, {"abcdefghijklmnopqrstuvwxyz", Languages.max25charsPass[0]}}) {
            // With a valid name, each bad password must be refused: empty, with a space or "#", or
            // 26 characters long.
            edt(() -> { d.nameField.setText("Fine"); d.privGameCheckBox.setSelected(true); d.passwordField.setText(p[0]); });
            assertEquals(p[0], p[1], clickShows(d.okButton));
        }
        // After every refusal the dialog stays open and no game exists.
        assertTrue(d.isShowing() && a.actGame == null);
        edt(() -> d.cancelButton.doClick());
    }

    @Test
    public void job10JoinWithRandomArmyAndAsObserver() throws Exception {
        NeuroClient a = login(), b = login(), c = login();
        String name = Harness.nick("Rand");
        create(a, name, 3, Fraction.RANDOM, null);
        assertTrue(a.actGame.randomFractions);
        int army = a.actFraction.fractionID; // the stand-in drew a free army
        // With a random army, the echoed id must lie from 1 to 10.
        assertTrue(army >= 1 && army <= 10);
        select(b, name);
        // A random-army game offers a joiner only RANDOM or observing.
        assertEquals(List.of(Fraction.RANDOM, Fraction.OBS), List.of(((DefaultListModel) b.chooseGameDialog.fractionsList.getModel()).toArray()));
        join(b, name, Fraction.RANDOM);
        int bArmy = b.actFraction.fractionID;
        // b must draw a different army from a.
        assertTrue(bArmy >= 1 && bArmy <= 10 && bArmy != army);
        join(c, name, Fraction.OBS);
        assertTrue(c.obs);
        // An observer cannot mark itself ready.
        assertFalse(c.readyDialog.readyButton.isEnabled());
        Harness.waitFor(() -> a.readyDialog.playersList.getModel().getSize() == 3);
        // Without teamplay, rows have no team suffix; only the creator has "(*)".
        assertEquals(List.of(a.actNick + "(*)", b.actNick, c.actNick), Harness.onEdt(() -> rows(a.readyDialog.playersList)));
    }

    @Test
    public void privateAndFullGamesRefuseJoining() throws Exception {
        NeuroClient a = login(), b = login(), c = login();
        String name = Harness.nick("Priv");
        create(a, name, 2, Fraction.MOLOCH, d -> { d.privGameCheckBox.doClick(); d.passwordField.setText("pw"); });
        select(b, name);
        ChooseGameDialog cgd = b.chooseGameDialog;
        // A wrong password and an empty one are each refused with their own message, and the lobby
        // stays open.
        for (String[] p : new String[][] {{"nope", Languages.invalidGamePass[0]}, {"", Languages.min1charPass[0]}}) {
            edt(() -> cgd.passwordField.setText(p[0]));
            assertEquals(p[1], clickShows(cgd.joinButton));
        }
        assertTrue(cgd.isShowing());
        // join leaves the password field as set here.
        edt(() -> cgd.passwordField.setText("pw"));
        join(b, name, Fraction.POSTERUNEK);
        assertEquals(Fraction.POSTERUNEK, b.actFraction);
        select(c, name);
        // Once both seats of two are taken, c's armies list holds only observing.
        Harness.waitFor(() -> c.chooseGameDialog.fractionsList.getModel().getSize() == 1);
        assertEquals(Fraction.OBS, c.chooseGameDialog.fractionsList.getModel().getElementAt(0));
    }

    @Test
    public void job11WaitingRoomChatReadyTeamsAndLeave() throws Exception {
        NeuroClient a = login(), b = login(), c = login();
        String name = Harness.nick("Team");
        create(a, name, 4, Fraction.MOLOCH, d -> d.teamplayCheckBox.setSelected(true));
        join(b, name, Fraction.POSTERUNEK);
        join(c, name, Fraction.BORGO);
        JList list = a.readyDialog.playersList;
        String an = a.actNick, bn = b.actNick, cn = c.actNick;
        Harness.waitFor(() -> list.getModel().getSize() == 3);
        // Here a and c are on team 1 and b on team 2.
        assertEquals(List.of(an + "(*)|1", bn + "|2", cn + "|1"), Harness.onEdt(() -> rows(list)));
        // Only the creator may switch teams.
        assertFalse(b.readyDialog.switchButton.isEnabled());
        edt(() -> { b.readyDialog.messageField.setText("hi all"); b.readyDialog.sendMessageButton.doClick(); });
        Harness.waitFor(() -> a.readyDialog.chatPane.getText().contains("hi all") && c.readyDialog.chatPane.getText().contains("hi all"));
        // Two presses of ready mark b ready, then not; a's list follows each.
        edt(() -> b.readyDialog.readyButton.doClick());
        Harness.waitFor(() -> rows(list).get(1).equals(bn + "|2!"));
        edt(() -> b.readyDialog.readyButton.doClick());
        Harness.waitFor(() -> rows(list).get(1).equals(bn + "|2"));
        // Pressing switch with no row selected shows the warning.
        assertEquals(Languages.changeTeamWarning[0], clickShows(a.readyDialog.switchButton));
        edt(() -> list.setSelectedIndex(1));
        assertTrue(clickShows(a.readyDialog.switchButton).contains("full")); // bob to team 1, which is full
        edt(() -> list.setSelectedIndex(2));
        SwingUtilities.invokeLater(a.readyDialog.switchButton::doClick);
        // Moving c alone gives team 2 both b and c.
        Harness.waitFor(() -> rows(list).equals(List.of(an + "(*)|1", bn + "|2", cn + "|2")));
        edt(() -> { list.setSelectedIndices(new int[] {0, 1}); });
        SwingUtilities.invokeLater(a.readyDialog.switchButton::doClick);
        // Selecting a and b swaps both: a goes to team 2, b to team 1.
        Harness.waitFor(() -> rows(list).equals(List.of(an + "(*)|2", bn + "|1", cn + "|2")));
        edt(() -> c.readyDialog.cancelButton.doClick());
        Harness.waitFor(() -> c.chooseGameDialog.isShowing() && c.actGame == null);
        // After c leaves, b's list keeps the other two rows with their teams.
        Harness.waitFor(() -> rows(b.readyDialog.playersList).equals(List.of(an + "(*)|2", bn + "|1")));
    }

    @Test
    public void gameStartsForAllAndAnObserverFollowsIt() throws Exception {
        NeuroClient a = login(), b = login(), c = login();
        String name = Harness.nick("Start");
        create(a, name, 2, Fraction.MOLOCH, null);
        join(b, name, Fraction.POSTERUNEK);
        edt(() -> { a.readyDialog.readyButton.doClick(); b.readyDialog.readyButton.doClick(); });
        Harness.waitFor(() -> !a.readyDialog.isShowing() && !b.readyDialog.isShowing() && started(a) && started(b) && a.ng.myTurn);
        // Each player sees the other's army as its first opponent.
        assertEquals(Fraction.POSTERUNEK, a.ng.opponents[0].fraction);
        assertEquals(Fraction.MOLOCH, b.ng.opponents[0].fraction);
        edt(() -> a.ng.finishTurn(true, false)); // the turn timer's end: the HQ goes on the board
        Harness.waitFor(() -> b.ng.myTurn);
        select(c, name);
        // A game already under way offers only observing.
        assertEquals(1, c.chooseGameDialog.fractionsList.getModel().getSize());
        // The only list entry, observing, is joined.
        SwingUtilities.invokeLater(c.chooseGameDialog.joinButton::doClick);
        // The observer must see token 0, placed by a's timed-out turn, on its board.
        Harness.waitFor(() -> c.ng != null && c.ng.opAvaiableTokens != null && onBoard(c.ng, 0));
        assertTrue(c.obs);
        // c must first see token 35 among the hand slots at index 1 of its opponent arrays; b's
        // timed-out turn must then put it on c's board.
        Harness.waitFor(() -> { for (NeuroGame.TokenButton t : c.ng.opAvaiableTokens[1]) if (t != null && t.token != null && t.token.tokenID == 35) return true; return false; });
        edt(() -> b.ng.finishTurn(true, false));
        Harness.waitFor(() -> onBoard(c.ng, 35));
    }

    private static boolean started(NeuroClient nc) {
        // A game counts as started once its first opponent is filled in.
        return nc.ng != null && nc.ng.opponents != null && nc.ng.opponents[0] != null;
    }

    private static boolean onBoard(NeuroGame ng, int tokenID) {
        // Before the board exists nothing is on it; null hexes and empty hexes are skipped.
        if (ng.boardArray == null) return false;
        for (Hex[] column : ng.boardArray)
            for (Hex h : column)
                if (h != null && h.occupiedBy != null && h.occupiedBy.tokenID == tokenID) return true;
        return false;
    }
}
