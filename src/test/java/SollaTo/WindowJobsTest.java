/*
 * These tests drive logged-in clients through the game window's menus, bug reports, frame reading
 * and connection loss. Swing work runs on the event thread through Harness.onEdt, and results are
 * polled with Harness.waitFor. game() builds one two-player game once and caches it, so every test
 * that calls it shares the same windows and settings. Those tests restore the menu settings they
 * change, because the next test starts from them. Sound checks compare the client's mp3 fields
 * against a marker stream planted by unplay.
 */
package SollaTo;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 17-21: the game window's View, Sound and Help menus, bug reports, the connection watch. */
public class WindowJobsTest {
    /**
     * Null until the first game() call; synchronized on game() so concurrent tests build the pair
     * only once.
     */
    private static NeuroClient[] game;

    /** Two clients logged in, in one friendly 2-player game that both made ready: the game window with its menus. */
    private static synchronized NeuroClient[] game() throws Exception {
        if (game != null)
            return game;
        NeuroClient a = Harness.login(Harness.nick("wja")), b = Harness.login(Harness.nick("wjb"));
        String name = Harness.nick("WinGame");
        // Queued with invokeLater rather than run through onEdt, so the test thread goes on to
        // poll for the dialog instead of waiting on the click.
        SwingUtilities.invokeLater(a.chooseGameDialog.newGameButton::doClick);
        Harness.waitFor(() -> a.newGameDialog != null && a.newGameDialog.isShowing());
        Harness.onEdt(() -> {
            NewGameDialog d = a.newGameDialog;
            d.nameField.setText(name);
            d.playersComboBox.setSelectedItem("2");
            d.fractionsList.setSelectedItem(Fraction.ALL[1]);
            d.privGameCheckBox.setSelected(false);
            d.friendlyCheckBox.setSelected(true);
            d.okButton.doClick();
            return null;
        });
        JList games = b.chooseGameDialog.gamesList;
        // The new game reaches b's list only after the server pushes an update, so the test polls
        // by name.
        Harness.waitFor(() -> indexOf(games.getModel(), name) >= 0);
        Harness.onEdt(() -> { games.setSelectedIndex(indexOf(games.getModel(), name)); return null; });
        Harness.waitFor(() -> b.chooseGameDialog.fractionsList.getModel().getSize() > 1);
        Harness.onEdt(() -> { b.chooseGameDialog.fractionsList.setSelectedIndex(0); b.chooseGameDialog.joinButton.doClick(); return null; });
        for (NeuroClient nc : new NeuroClient[] { a, b }) {
            Harness.waitFor(() -> nc.readyDialog != null && nc.readyDialog.isShowing());
            Harness.onEdt(() -> { nc.readyDialog.readyButton.doClick(); return null; });
        }
        // seb being set on both sides is taken as the sign that both game windows are built.
        Harness.waitFor(() -> a.ng != null && a.ng.seb != null && b.ng != null && b.ng.seb != null);
        return game = new NeuroClient[] { a, b };
    }

    private static int indexOf(ListModel model, String gameName) {
        for (int i = 0; i < model.getSize(); i++)
            if (((Game) model.getElementAt(i)).name.equals(gameName))
                return i;
        return -1;
    }

    /**
     * Counts shown messages containing text while holding the list's lock. The list grows across
     * tests, so callers compare counts before and after instead of using absolute values.
     */
    private static int count(String text) {
        synchronized (Harness.shown) {
            return (int) Harness.shown.stream().filter(s -> s.contains(text)).count();
        }
    }

    @Test
    public void viewMenuSwitchesTokenLookAndTokenDescriptions() throws Exception {
        NeuroClient[] g = game();
        Harness.waitFor(() -> g[0].ng.myAvaiableTokens[0].token != null || g[1].ng.myAvaiableTokens[0].token != null);
        // The client whose first hand slot holds a token is the one tested.
        NeuroGame ng = (g[0].ng.myAvaiableTokens[0].token != null ? g[0] : g[1]).ng; // the one holding its headquarters
        NeuroGame.TokenButton hq = ng.myAvaiableTokens[0];
        // The look flips between ids 0 and 1, with 78-pixel icons for look 0 and 105 for look 1;
        // from before 0, other is 1 and width is 105.
        int before = ng.selectedOutlookID, other = 1 - before, width = other == 0 ? 78 : 105;
        Harness.onEdt(() -> { ng.tokensOutlookMenu.getItem(other).doClick(); return null; });
        // The icon width is polled because it is the visible sign that the new look was applied.
        Harness.waitFor(() -> hq.getIcon().getIconWidth() == width);
        assertEquals(other, ng.selectedOutlookID);
        assertEquals(width, ng.boardArray[5][3].width); // C3, the board's middle hex
        // A freshly built NeuroGame reads the stored look id.
        assertEquals("the look is remembered for the next game window", other, new NeuroGame(g[0]).selectedOutlookID);

        String tip = hq.token.name[0] + "\n" + hq.token.descriptions[0];
        // The box is clicked only when it is unselected, so descriptions are on whatever state an
        // earlier test left.
        Harness.onEdt(() -> { if (!ng.tokensDescriptionCheckBox.isSelected()) ng.tokensDescriptionCheckBox.doClick(); return null; });
        Harness.waitFor(() -> tip.equals(hq.getToolTipText()));
        Harness.onEdt(() -> { ng.tokensDescriptionCheckBox.doClick(); return null; });
        Harness.waitFor(() -> hq.getToolTipText() == null);
        // Restores descriptions and the original look, since later tests reuse this window and the
        // look is remembered.
        Harness.onEdt(() -> { ng.tokensDescriptionCheckBox.doClick(); ng.tokensOutlookMenu.getItem(before).doClick(); return null; });
        Harness.waitFor(() -> tip.equals(hq.getToolTipText()) && hq.getIcon().getIconWidth() == (before == 0 ? 78 : 105));
    }

    /** Before playing: forget what played last; returns the marker left in place of the mp3 stream. */
    private static InputStream unplay(NeuroClient nc) {
        // Clearing all three fields means played() can only see activity from the next call.
        nc.jsad = null;
        nc.mp3Player = null;
        return nc.inMp3 = InputStream.nullInputStream();
    }

    /** JLayer played the file: to its end (all closed again) or, on a machine without an audio device, up to the
     * first write, where the client's own catch kept it quiet (player and device left behind). */
    private static boolean played(NeuroClient nc, InputStream marker) {
        // If inMp3 is still the marker, nothing played. With jsad null, playback must have ended,
        // with player and stream both null. With jsad set, a player must exist.
        return nc.inMp3 != marker && (nc.jsad == null ? nc.mp3Player == null && nc.inMp3 == null : nc.mp3Player != null);
    }

    @Test
    public void soundMenuTurnsSoundsAndBattleSoundOnAndOff() throws Exception {
        NeuroClient nc = game()[0];
        NeuroGame ng = nc.ng;
        // Sounds are forced off first; the battle-sound item is then expected to be disabled.
        Harness.onEdt(() -> { if (ng.seb.isSelected()) ng.seb.doClick(); return null; });
        assertFalse(ng.bseb.isEnabled());
        InputStream marker = unplay(nc);
        nc.playAudioFile("message.mp3", false);
        assertFalse("sounds off: nothing plays", played(nc, marker));

        Harness.onEdt(() -> { ng.seb.doClick(); return null; });
        assertTrue(ng.bseb.isEnabled());
        InputStream marker2 = unplay(nc);
        nc.playAudioFile("message.mp3", false);
        assertTrue("message.mp3 through JLayer", played(nc, marker2));

        Harness.onEdt(() -> { if (!ng.bseb.isSelected()) ng.bseb.doClick(); return null; });
        InputStream marker3 = unplay(nc);
        ng.animateBattleInscription();
        // Polled because the battle sound may begin after animateBattleInscription returns.
        Harness.waitFor(() -> played(nc, marker3));
        // Turns sounds off again for the tests that share this game.
        Harness.onEdt(() -> { ng.seb.doClick(); return null; });
        assertFalse(ng.bseb.isEnabled());
    }

    @Test
    public void battleSoundPlaysWhileTheSoundsSettingIsUnsetAsTheMenuShowsItOn() throws Exception {
        NeuroClient nc = game()[1];
        Harness.onEdt(() -> { if (!nc.ng.bseb.isSelected()) nc.ng.bseb.doClick(); return null; });
        // Removing the key leaves the setting unset while the menu item shows battle sound on.
        NeuroClient.prefs.remove("soundenabled");
        InputStream marker = unplay(nc);
        nc.ng.animateBattleInscription();
        Harness.waitFor(() -> played(nc, marker));
        // Stores sounds off again so later tests start from the same state.
        NeuroClient.prefs.putBoolean("soundenabled", false);
    }

    @Test
    public void helpAboutShowsNameAndVersion() throws Exception {
        NeuroClient nc = game()[0];
        // The fourth menu's first item is expected to open aboutDialog.
        SwingUtilities.invokeLater(nc.ng.getJMenuBar().getMenu(3).getItem(0)::doClick);
        Harness.waitFor(() -> nc.aboutDialog != null && nc.aboutDialog.isShowing());
        List<String> texts = new ArrayList<String>();
        Harness.onEdt(() -> { labels(nc.aboutDialog.getContentPane(), texts); return null; });
        assertEquals(Languages.about[0], nc.aboutDialog.getTitle());
        assertTrue(texts.toString(), texts.contains("Neuroshima Hex Online") && texts.contains("v" + nc.version));
        Harness.onEdt(() -> { nc.aboutDialog.okButton.doClick(); return null; });
        assertFalse(nc.aboutDialog.isShowing());
    }

    /**
     * Collects label texts depth first; since JLabel is itself a Container, the recursion also
     * walks into labels.
     */
    private static void labels(Container c, List<String> texts) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel)
                texts.add(((JLabel) child).getText());
            if (child instanceof Container)
                labels((Container) child, texts);
        }
    }

    @Test
    public void loggedExceptionAsksForEmailAndSendsBugReport() throws Exception {
        NeuroClient nc = Harness.login(Harness.nick("wjbug"));
        // Baseline counts, because earlier tests may already have shown these messages.
        int bad = count(Languages.badEmailAddress[0]), sent = count(Languages.sentBugReport[0]);
        // The first queued answer is not an address and should be refused exactly once before an
        // accepted one is stored.
        Harness.answers.add("no address here");
        nc.log(new IllegalStateException("a test of the bug report"));
        Harness.waitFor(() -> count(Languages.sentBugReport[0]) > sent);
        assertEquals("the bad address was refused once", bad + 1, count(Languages.badEmailAddress[0]));
        assertEquals("tester@example.org", NeuroClient.prefs.get("Email", ""));
        Harness.answers.add(JOptionPane.UNINITIALIZED_VALUE); // the prompt cancelled: sent without an address, not asked again
        nc.log(new IllegalStateException("a test of a declined address"));
        Harness.waitFor(() -> count(Languages.sentBugReport[0]) > sent + 1);
        // The refusal count is unchanged, showing the client did not ask again after the cancelled
        // prompt.
        assertEquals(bad + 1, count(Languages.badEmailAddress[0]));
    }

    @Test
    public void frameCutAcrossTwoReadsIsReadWhole() throws Exception {
        Harness.start();
        NeuroClient nc = new NeuroClient();
        // Port 0 takes a free port; the pair of connected local channels replaces a server.
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("localhost", 0))) {
            SocketChannel channel = SocketChannel.open(server.getLocalAddress());
            SocketChannel peer = server.accept();
            NetworkUtilities nu = nc.nu = new NetworkUtilities(nc, channel.socket(), channel);
            // The length 0011 counts 4 digits, ■, PING, ■ and 5, which is 11 chars without the
            // terminator, as the server's frame() computes it. Because ■ is three UTF-8 bytes, the
            // first 5 bytes end inside it.
            byte[] frame = "0011■PING■5÷".getBytes(StandardCharsets.UTF_8);
            peer.write(ByteBuffer.wrap(frame, 0, 5)); // the length and the first byte of ■
            // The pause lets the client's first read return only the cut-off part.
            Thread.sleep(300);
            peer.write(ByteBuffer.wrap(frame, 5, frame.length - 5));
            assertEquals("PING", nu.readText(5));
            nc.disconnect();
            peer.close();
        }
    }

    @Test
    public void connectionClosedShowsConnectionLostAndLoginDialog() throws Exception {
        NeuroClient nc = Harness.login(Harness.nick("wjlost"));
        ActivityChecker checker = nc.activityChecker;
        int lost = count(Languages.connectionLost[0]);
        // After shutdownInput, reads return end of stream, which the client treats as a lost
        // connection.
        nc.channel.shutdownInput(); // reads end as when the server closes the connection
        Harness.waitFor(() -> count(Languages.connectionLost[0]) > lost && nc.connectDialog.isShowing());
        assertFalse(nc.connected);
        // Waits up to 5 seconds; the checker thread must have ended.
        checker.join(5000);
        assertFalse(checker.isAlive());
    }

    @Test
    public void deadConnectionThreadIsCaughtAndLogoutLeavesNoChecker() throws Exception {
        NeuroClient nc = Harness.login(Harness.nick("wjdead"));
        int lost = count(Languages.connectionLost[0]);
        // This action throws on the thread that runs queued actions, and the client must still
        // report the connection lost.
        nc.addAction(new ClientAction() {
            public void run() {
                throw new IllegalStateException("the request sender dies");
            }
        });
        Harness.waitFor(() -> count(Languages.connectionLost[0]) > lost && nc.connectDialog.isShowing());

        NeuroClient other = Harness.login(Harness.nick("wjout"));
        // The checker is captured before logout, because the client sets its field to null.
        ActivityChecker checker = other.activityChecker;
        // Cancelling the game chooser logs the client out and brings back the connect dialog.
        SwingUtilities.invokeLater(other.chooseGameDialog.cancelButton::doClick);
        Harness.waitFor(() -> other.connectDialog.isShowing() && other.activityChecker == null);
        checker.join(5000);
        assertFalse(checker.isAlive());
    }
}
