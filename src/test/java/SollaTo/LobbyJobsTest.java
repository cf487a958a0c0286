/*
 * JUnit tests for the lobby, each with freshly logged-in clients whose unique nicks keep them
 * apart on the shared server. One client acts through its dialogs, and waitFor polls until the
 * other clients' lists, chat or readiness show the effect. Clicks whose result must be on hand
 * when the call returns run through onEdt; others are queued with invokeLater and then polled for.
 * The helpers return the chat text an action added, look up list entries, and read a list's border
 * caption.
 */
package SollaTo;

import static SollaTo.Harness.*;
import static org.junit.Assert.*;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 5-8: the lobby's lists, chat and its commands, the players' menu, the Forum and Facebook buttons. */
public class LobbyJobsTest {

    /** Job 5: both lists follow logins, creating, joining, leaving and logouts; a selected game shows players and free armies. */
    @Test
    public void lobbyListsFollowWhatOthersDo() throws Exception {
        // a's lobby is the one observed; b acts.
        NeuroClient a = login(nick("lista")), b = login(nick("listb"));
        ChooseGameDialog lobby = a.chooseGameDialog;
        // The header holds the caption plus the current count, so with 5 logged players it reads
        // caption + "(5)"; the wait also covers the count catching up.
        waitFor(() -> lobby.loggedPlayersListItems.contains(new Player(b.actPlayerID))
                && header(lobby.loggedPlayersList).equals(Languages.loggedPlayers[0] + "(" + lobby.loggedPlayersListItems.size() + ")"));
        String name = nick("List");
        createGame(b, name, Fraction.MOLOCH, null);
        // Creating the game also shows b's army on b's entry in a's logged list.
        waitFor(() -> game(lobby, name) != null && header(lobby.gamesList).equals(Languages.gamesList[0] + "(" + lobby.gamesListItems.size() + ")")
                && logged(lobby, b).fraction.equals(Fraction.MOLOCH));
        select(a, name);
        // The selected game lists b; MOLOCH is taken by b, so only the free armies and the
        // Observer entry are offered.
        waitFor(() -> has(lobby.playersList, new Player(b.actPlayerID)) && has(lobby.fractionsList, Fraction.POSTERUNEK)
                && !has(lobby.fractionsList, Fraction.MOLOCH) && has(lobby.fractionsList, Fraction.OBS));

        NeuroClient c = login(nick("listc"));
        select(c, name);
        waitFor(() -> has(c.chooseGameDialog.fractionsList, Fraction.POSTERUNEK));
        // Queued so the test thread keeps polling while the join runs.
        SwingUtilities.invokeLater(c.chooseGameDialog.joinButton::doClick);
        // With both seats of the 2-player game taken, only the Observer entry is left, so the
        // model size is 1.
        waitFor(() -> has(lobby.playersList, new Player(c.actPlayerID)) && game(lobby, name).playersSize == 2
                && lobby.fractionsList.getModel().getSize() == 1 && has(lobby.fractionsList, Fraction.OBS) && c.readyDialog != null && c.readyDialog.isShowing());
        // Two repaints, then a count of the players' menu listeners on the list: it must stay at
        // one, not grow with each paint.
        assertEquals("one players' menu however often the list repaints", 1L, (long) onEdt(() -> {
            lobby.playersList.paintImmediately(lobby.playersList.getVisibleRect());
            lobby.playersList.paintImmediately(lobby.playersList.getVisibleRect());
            return Arrays.stream(lobby.playersList.getMouseListeners()).filter(l -> l instanceof PlayersContextMenuListener).count();
        }));
        SwingUtilities.invokeLater(c.readyDialog.cancelButton::doClick); // still selected: a freed seat brings the armies back
        waitFor(() -> !has(lobby.playersList, new Player(c.actPlayerID)) && game(lobby, name).playersSize == 1
                && has(lobby.fractionsList, Fraction.POSTERUNEK));

        onEdt(() -> { b.readyDialog.cancelButton.doClick(); return null; }); // the creator leaves: the game closes
        // The closed game leaves the games list, and since it was the selected one, the players
        // list empties.
        waitFor(() -> game(lobby, name) == null && lobby.playersList.getModel().getSize() == 0);
        SwingUtilities.invokeLater(b.chooseGameDialog.cancelButton::doClick); // log out
        waitFor(() -> !lobby.loggedPlayersListItems.contains(new Player(b.actPlayerID)));
    }

    /** Job 5: a private random-army game offers only Random (and Observer), enables the password field and checks it. */
    @Test
    public void privateRandomGameAsksItsPassword() throws Exception {
        NeuroClient a = login(nick("priva")), b = login(nick("privb"));
        String name = nick("Priv");
        createGame(b, name, Fraction.RANDOM, "pw1");
        ChooseGameDialog lobby = a.chooseGameDialog;
        waitFor(() -> game(lobby, name) != null);
        select(a, name);
        // The password field is enabled only for a private game; a random-army game offers just
        // two entries.
        waitFor(() -> lobby.passwordField.isEnabled() && lobby.fractionsList.getModel().getSize() == 2
                && has(lobby.fractionsList, Fraction.RANDOM) && has(lobby.fractionsList, Fraction.OBS));
        // Through onEdt the click runs to its end, including the modal pane that the answerer
        // closes. So the message is already recorded, and no waiting room has opened, when the
        // next lines check.
        onEdt(() -> { lobby.passwordField.setText("bad"); lobby.joinButton.doClick(); return null; });
        assertNotNull(shownContaining(Languages.invalidGamePass[0]));
        assertNull(a.readyDialog);
        onEdt(() -> { lobby.passwordField.setText("pw1"); return null; });
        SwingUtilities.invokeLater(lobby.joinButton::doClick);
        waitFor(() -> a.readyDialog != null && a.readyDialog.isShowing());
        // Random is resolved to a concrete army, with an id in 1..10.
        assertTrue(a.actFraction.fractionID >= 1 && a.actFraction.fractionID <= 10);
    }

    /** Job 6: a lobby line reaches the others once, /msg and /r one player, /alert one player; the server's answers show. */
    @Test
    public void chatAndCommandsReachTheRightPlayers() throws Exception {
        // A third client checks both that a line reaches everyone and that private traffic does
        // not.
        NeuroClient a = login(nick("chata")), b = login(nick("chatb")), c = login(nick("chatc"));
        String line = nick("hello-all-");
        answer(a, line);
        waitFor(() -> chat(b).contains("<" + a.actNick + "> " + line) && chat(c).contains(line));
        answer(a, "/msg " + b.actNick + " psst there");
        waitFor(() -> chat(b).contains("psst there"));
        // /r answers the last private message b received, which was a's.
        answer(b, "/r psst back");
        answer(c, "/alert " + b.actNick);
        waitFor(() -> chat(a).contains("psst back") && chat(b).contains(Languages.alertReceived[0] + c.actNick));
        // /stats with no nick gives the sender's own stats; a fresh account has 0 games.
        assertTrue(answer(a, "/stats").contains(a.actNick + ": 0 games"));
        assertTrue(answer(a, "/stats " + b.actNick).contains(b.actNick + ": 0 games"));
        assertTrue(answer(a, "/ping " + b.actNick).contains(Languages.actualPing[0][0] + b.actNick));
        assertTrue(answer(a, "/top10").contains(Languages.top10list[0] + "\n1. "));
        assertTrue(answer(a, "/settopic news today").contains("[lobby.boardgame.example] news today"));
        String players = answer(a, "/players");
        assertTrue(players.contains(a.actNick) && players.contains(b.actNick) && players.contains(c.actNick));
        assertTrue(answer(a, "/games").contains("<" + Languages.SERVER[0] + "> ["));
        assertTrue(answer(a, "/help").contains(Languages.avaiableCommands[0]));
        waitFor(() -> chat(c).contains("news today"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
        // "x L y" split on L gives 2 pieces, or 1 occurrence. The nick-based line has no regex
        // metacharacters.
        assertEquals(1, chat(a).split(line, -1).length - 1);
        assertFalse(chat(c).contains("psst") || chat(c).contains(Languages.alertReceived[0]));
    }

    /** Job 6: commands without their argument, unknown ones, unknown players and forbidden characters. */
    @Test
    public void chatErrorsGetTheirAnswers() throws Exception {
        NeuroClient a = login(nick("chate"));
        // Each of these error texts must be in the text that answer returns.
        assertTrue(answer(a, "/foo").contains(Languages.invalidCommand[0]));
        assertTrue(answer(a, "/msg").contains(Languages.giveNickMsg[0]));
        assertTrue(answer(a, "/msg " + a.actNick).contains(Languages.giveTextMsg[0]));
        assertTrue(answer(a, "/r").contains(Languages.giveTextResponse[0]));
        assertTrue(answer(a, "/ping").contains(Languages.giveNickPing[0]));
        assertTrue(answer(a, "/alert").contains(Languages.giveNickAlert[0]));
        assertTrue(answer(a, "/stats nobody9").contains(Languages.invalidAccount[0] + "nobody9!"));
        assertTrue(answer(a, "/ping nobody9").contains(Languages.notLoggedIn[0][0] + "nobody9"));
        // The answers for an unknown nick are not in the returned text; the wait below polls for
        // them.
        answer(a, "/msg nobody9 hi");
        answer(a, "/r hi");
        waitFor(() -> chat(a).contains("nobody9 is not logged in.") && chat(a).contains("Nobody to reply to."));
        // Each forbidden character adds nothing to the chat and opens a pane. Because answer
        // clicks through onEdt, the pane is recorded at index before when answer returns.
        for (String bad : new String[] {"a■b", "a•b", "a÷b", "a#b"}) {
            int before = shown.size();
            assertEquals("", answer(a, bad));
            assertEquals(Languages.forbiddenCharsChat[0], shown.get(before));
        }
    }

    /** Job 7: right click on a logged player: stats, ping, private message, alert. */
    @Test
    public void playersMenuGivesStatsPingMessageAndAlert() throws Exception {
        NeuroClient a = login(nick("menua")), b = login(nick("menub"));
        // b must be in a's list before menu can select it.
        waitFor(() -> a.chooseGameDialog.loggedPlayersListItems.contains(new Player(b.actPlayerID)));
        assertTrue(menu(a, b, 0).contains(b.actNick + ": 0 games"));
        assertTrue(menu(a, b, 1).contains(Languages.actualPing[0][0] + b.actNick));
        // Item 2 only prefills the message field; nothing is sent.
        menu(a, b, 2);
        assertEquals("/msg " + b.actNick + " ", a.chooseGameDialog.messageField.getText());
        menu(a, b, 3);
        waitFor(() -> chat(b).contains(Languages.alertReceived[0] + a.actNick));
    }

    /** Job 8: the Forum and Facebook buttons hand their address to java.awt.Desktop (no browser is set up here). */
    @Test
    public void forumAndFacebookButtonsCallTheDesktop() throws Exception {
        NeuroClient a = login(nick("links"));
        for (String field : new String[] {"forumButton", "facebookButton"}) {
            // The buttons are private fields, so they are read by reflection.
            java.lang.reflect.Field f = ChooseGameDialog.class.getDeclaredField(field);
            f.setAccessible(true);
            JButton button = (JButton) f.get(a.chooseGameDialog);
            try {
                onEdt(() -> { button.doClick(); return null; });
                // Reaching this line means the click raised nothing, which requires the browse
                // action to be supported.
                assertTrue(Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
            } catch (UnsupportedOperationException e) { // where the desktop has no browser action
                // Otherwise the exception must come from java.awt.Desktop, called from a method
                // whose name ends in ButtonActionHandler.
                assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(s -> s.getClassName().equals("java.awt.Desktop")));
                assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(s -> s.getMethodName().endsWith("ButtonActionHandler")));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Types text in the lobby's message field and presses Send; returns what the sender's chat gained meanwhile. */
    private static String answer(NeuroClient nc, String text) throws Exception {
        // All three steps run in one event-thread task, so the result is what the chat gained
        // between reading its length and the click returning.
        return onEdt(() -> {
            int before = chat(nc).length();
            nc.chooseGameDialog.messageField.setText(text);
            nc.chooseGameDialog.sendMessageButton.doClick();
            return chat(nc).substring(before);
        });
    }

    private static String chat(NeuroClient nc) {
        return nc.chooseGameDialog.chatPane.getText();
    }

    /** Selects the player in nc's logged list, right clicks it and picks item i of the menu; returns the chat's gain. */
    private static String menu(NeuroClient nc, NeuroClient player, int i) throws Exception {
        // A synthetic MOUSE_CLICKED at (5, 5), with popupTrigger true and BUTTON3, opens the
        // popup. The popup is then the first element of the selected menu path. Clearing the path
        // closes it before item i, counted by component order, is clicked.
        return onEdt(() -> {
            int before = chat(nc).length();
            JList list = nc.chooseGameDialog.loggedPlayersList;
            list.setSelectedValue(new Player(player.actPlayerID), false);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            MenuSelectionManager.defaultManager().clearSelectedPath();
            ((JMenuItem) menu.getComponent(i)).doClick();
            return chat(nc).substring(before);
        });
    }

    /** Creates a 2-player game through the New game dialog; returns once the creator's waiting room shows. */
    private static void createGame(NeuroClient nc, String name, Fraction army, String password) throws Exception {
        // Queued so the test thread can poll for the dialog the click opens.
        SwingUtilities.invokeLater(nc.chooseGameDialog.newGameButton::doClick);
        waitFor(() -> nc.newGameDialog != null && nc.newGameDialog.isShowing());
        onEdt(() -> {
            NewGameDialog d = nc.newGameDialog;
            d.nameField.setText(name);
            d.playersComboBox.setSelectedItem("2");
            d.fractionsList.setSelectedItem(army);
            // A null password leaves the game public.
            d.privGameCheckBox.setSelected(password != null);
            d.passwordField.setText(password);
            return null;
        });
        SwingUtilities.invokeLater(nc.newGameDialog.okButton::doClick);
        waitFor(() -> nc.readyDialog != null && nc.readyDialog.isShowing());
    }

    private static void select(NeuroClient nc, String name) throws Exception {
        // Waits for the game to reach nc's list before selecting it; false means the list does not
        // scroll to it.
        waitFor(() -> game(nc.chooseGameDialog, name) != null);
        onEdt(() -> { nc.chooseGameDialog.gamesList.setSelectedValue(game(nc.chooseGameDialog, name), false); return null; });
    }

    /**
     * Linear search by name, returning the first match or null; names from nick are unique.
     */
    private static Game game(ChooseGameDialog lobby, String name) {
        for (int i = 0; i < lobby.gamesListItems.size(); i++)
            if (((Game) lobby.gamesListItems.get(i)).name.equals(name))
                return (Game) lobby.gamesListItems.get(i);
        return null;
    }

    private static Player logged(ChooseGameDialog lobby, NeuroClient nc) {
        // Looks nc up through a Player built from its id alone. nc must be in the list, since
        // otherwise indexOf gives -1 and get throws.
        return (Player) lobby.loggedPlayersListItems.get(lobby.loggedPlayersListItems.indexOf(new Player(nc.actPlayerID)));
    }

    private static boolean has(JList list, Object item) {
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++)
            if (model.getElementAt(i).equals(item))
                return true;
        return false;
    }

    private static String header(JList list) {
        // The PortalBorder carrying the caption sits on the component two levels above the list.
        return ((PortalBorder) ((javax.swing.JComponent) list.getParent().getParent()).getBorder()).header;
    }
}
