/*
 * Drives the account flows through Swing against a server reachable at localhost. The flows are
 * the first start with its language dialog, registration after a confirmation, logging in to the
 * lobby, and logging out and then logging in again in another language. Further tests check the
 * refusals for bad input, a taken nick, a wrong password and hosts that cannot be reached. Calls
 * that show messages run on the event thread through Harness.onEdt, and their texts are read back
 * from Harness.shown; answers to option dialogs are queued in Harness.answers. Tests that change
 * the language preferences restore them in finally blocks.
 */
package SollaTo;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 1-4: start, register, log in, change the language, log out. */
public class AccountJobsTest {

    @Test
    public void job1FirstStartAsksLanguageThenLaterStartsGoStraightToLogin() throws Exception {
        Harness.start();
        JFrame before = NeuroClient.frame;
        // Clears the languageset flag so that main shows the language dialog, as on a first start;
        // the saved value is put back in finally.
        boolean wasSet = NeuroClient.prefs.getBoolean("languageset", false);
        NeuroClient.prefs.putBoolean("languageset", false);
        try {
            new Thread(() -> NeuroClient.main(new String[0])).start();
            // main runs on its own thread so this thread can poll. The check against the frame
            // kept in before makes sure the dialog found belongs to this start.
            Harness.waitFor(() -> NeuroClient.frame != before && showing(LanguageDialog.class) != null);
            LanguageDialog ld = Harness.onEdt(() -> showing(LanguageDialog.class));
            click(ld.polishImage);
            Harness.waitFor(() -> ld.nc.connectDialog != null && ld.nc.connectDialog.isShowing());
            assertEquals(Languages.logIn[1], ld.nc.connectDialog.okButton.getText());
            assertEquals(Languages.language[1], ld.nc.connectDialog.languageButton.getText());
            JFrame first = NeuroClient.frame;
            // Both windows are closed before the second start. first keeps the old frame so the
            // next wait can tell the new frame apart.
            Harness.onEdt(() -> { ld.nc.connectDialog.dispose(); first.dispose(); return null; });

            new Thread(() -> NeuroClient.main(new String[0])).start();
            // With languageset now true, the second start has to open ConnectDialog directly,
            // already in Polish.
            Harness.waitFor(() -> NeuroClient.frame != first && showing(ConnectDialog.class) != null);
            ConnectDialog cd = Harness.onEdt(() -> showing(ConnectDialog.class));
            assertEquals(Languages.logIn[1], cd.okButton.getText());
            Harness.onEdt(() -> { cd.dispose(); NeuroClient.frame.dispose(); return null; });
        } finally {
            NeuroClient.frame = before;
            NeuroClient.prefs.putInt("language", 0);
            NeuroClient.prefs.putBoolean("languageset", wasSet);
        }
    }

    @Test
    public void job2RegisterAfterConfirmation() throws Exception {
        NeuroClient nc = openLogin();
        String nick = Harness.nick("reg");
        Harness.onEdt(() -> {
            nc.connectDialog.serverField.setText("localhost");
            nc.connectDialog.nickField.setText(nick);
            nc.connectDialog.passField.setText("secret");
            return null;
        });
        // The first register click is answered No, so no account-created text may appear. The
        // second click has no answer queued and has to show the confirmation and then the created
        // account.
        Harness.answers.add(JOptionPane.NO_OPTION);
        Harness.onEdt(() -> { nc.connectDialog.registerButton.doClick(); return null; });
        assertNull(Harness.shownContaining(Languages.accountCreated[0][0] + nick));
        Harness.onEdt(() -> { nc.connectDialog.registerButton.doClick(); return null; });
        assertNotNull(Harness.shownContaining(Languages.confirmAccount[0][0] + nick + Languages.confirmAccount[0][1] + "secret"));
        assertNotNull(Harness.shownContaining(Languages.accountCreated[0][0] + nick + Languages.accountCreated[0][1] + "secret"));
        // Registration leaves no channel behind.
        assertNull(nc.channel);
        Harness.onEdt(() -> { nc.connectDialog.dispose(); return null; });
    }

    @Test
    public void job3LogInOpensLobbyWithNickInTitle() throws Exception {
        String nick = Harness.nick("login");
        NeuroClient nc = Harness.login(nick);
        assertTrue(nc.connected);
        assertEquals("Neuroshima Hex Online | " + Languages.Player[0] + nick, nc.chooseGameDialog.getTitle());
    }

    @Test
    public void job4ExitLogsOutAndLanguageButtonReopensLoginInNewLanguage() throws Exception {
        String nick = Harness.nick("exit");
        NeuroClient nc = Harness.login(nick);
        ConnectDialog before = nc.connectDialog;
        // invokeLater queues the click without holding the test thread while it runs; the test
        // then polls for a new ConnectDialog.
        SwingUtilities.invokeLater(nc.chooseGameDialog.cancelButton::doClick);
        Harness.waitFor(() -> nc.connectDialog != before && nc.connectDialog.isShowing());
        assertFalse(nc.connected);
        ConnectDialog english = nc.connectDialog;
        try {
            SwingUtilities.invokeLater(english.languageButton::doClick);
            Harness.waitFor(() -> nc.languageDialog != null && nc.languageDialog.isShowing());
            click(nc.languageDialog.polishImage);
            Harness.waitFor(() -> nc.connectDialog != english && nc.connectDialog.isShowing());
            assertEquals(Languages.logIn[1], nc.connectDialog.okButton.getText());
            // logging in again works only if the stand-in logged the nick out on Exit
            Harness.onEdt(() -> {
                nc.connectDialog.nickField.setText(nick);
                nc.connectDialog.passField.setText("secret");
                nc.connectDialog.okButton.doClick();
                return null;
            });
            Harness.waitFor(() -> nc.chooseGameDialog.isShowing());
            assertEquals("Neuroshima Hex Online | " + Languages.Player[1] + nick, nc.chooseGameDialog.getTitle());
        } finally {
            NeuroClient.prefs.putInt("language", 0);
        }
    }

    @Test
    public void theStandInsRefusalsAreShown() throws Exception {
        Harness.start();
        NeuroClient nc = new NeuroClient();
        String nick = Harness.nick("dup");
        assertTrue(Harness.onEdt(() -> nc.registerAccount("localhost", nick, "secret")));
        nc.disconnect();
        // These refusals are matched by substrings of the server's own wording rather than
        // Languages keys, so the client shows them as received.
        assertTrue(refusal(() -> nc.registerAccount("localhost", nick, "other")).contains("already taken"));
        nc.disconnect();
        assertTrue(refusal(() -> nc.connect("localhost", nick, "wrong")).contains("Wrong password"));
        assertFalse(nc.connected);
        nc.disconnect();
    }

    @Test
    public void checkDataRefusesBadInputWithoutConnecting() throws Exception {
        Harness.start();
        NeuroClient nc = new NeuroClient();
        // Each case is nick, password and expected text; "a234567890123456789012345x" has 26
        // characters, one over the limit.
        String[][] cases = {
            {"ab", "secret", Languages.min3charsLogin[0]}, {"abc", "ab", Languages.min3charsLogin[0]},
            {"a234567890123456789012345x", "secret", Languages.max25charsLogin[0]},
            {"abc", "a234567890123456789012345x", Languages.max25charsLogin[0]},
            {"a b", "secret", Languages.forbiddenCharsLogin[0]}, {"abc", "se cret", Languages.forbiddenCharsLogin[0]},
            {"a■b", "secret", Languages.forbiddenCharsLogin[0]}, {"abc", "a•b", Languages.forbiddenCharsLogin[0]},
            {"a÷b", "secret", Languages.forbiddenCharsLogin[0]}, {"abc", "a#b", Languages.forbiddenCharsLogin[0]}};
        for (String[] c : cases) {
            assertEquals(c[0] + "/" + c[1], c[2], refusal(() -> nc.connect("localhost", c[0], c[1])));
            assertEquals(c[2], refusal(() -> nc.registerAccount("localhost", c[0], c[1])));
            // A null channel shows that the check refused the input before any connection was
            // made.
            assertNull("connected for " + c[0] + "/" + c[1], nc.channel);
        }
        // Padding with 25 x characters guarantees at least 25 characters whatever Harness.nick
        // returns, so substring cannot throw, and a nick of exactly 25 characters has to register.
        String longest = (Harness.nick("L") + "xxxxxxxxxxxxxxxxxxxxxxxxx").substring(0, 25);
        assertTrue(Harness.onEdt(() -> nc.registerAccount("localhost", longest, "abc")));
        nc.disconnect();
    }

    @Test
    public void unreachableServerShowsTheClientsMessages() throws Exception {
        Harness.start();
        NeuroClient nc = new NeuroClient();
        assertEquals(Languages.unresolvedAddress[0], refusal(() -> nc.connect("nohost.invalid", "abc", "secret")));
        // the stand-in listens on 127.0.0.1 only: nothing answers at another loopback address
        assertEquals(Languages.cantConnect[0], refusal(() -> nc.connect("127.0.0.2", "abc", "secret")));
        assertEquals(Languages.cantConnect[0], refusal(() -> nc.registerAccount("127.0.0.2", "abc", "secret")));
        assertFalse(nc.connected);
    }

    private static NeuroClient openLogin() throws Exception {
        Harness.start();
        NeuroClient nc = new NeuroClient();
        nc.init();
        // logIn is queued on the event thread; the test then waits until the dialog is actually
        // showing.
        SwingUtilities.invokeLater(nc::logIn);
        Harness.waitFor(() -> nc.connectDialog != null && nc.connectDialog.isShowing());
        return nc;
    }

    /** Runs a call that must fail on the EDT and returns the message it showed. */
    private static String refusal(Callable<Boolean> call) throws Exception {
        // The size is taken before the call, so get(n) returns the first message the call showed;
        // assertFalse requires the call to report failure.
        int n = Harness.shown.size();
        assertFalse(Harness.onEdt(call));
        return Harness.shown.get(n);
    }

    private static void click(JLabel flag) throws Exception {
        Harness.onEdt(() -> {
            // A JLabel has no doClick, so a MOUSE_CLICKED event at (5,5) with a click count of 1
            // and button 1 is dispatched on the event thread to the label's listeners.
            flag.dispatchEvent(new MouseEvent(flag, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** The showing window of that type owned by the main window of the latest start. */
    private static <T extends Window> T showing(Class<T> type) {
        // Checking the owner against NeuroClient.frame skips dialogs left from an earlier start,
        // whose owner is an older frame.
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing() && w.getOwner() == NeuroClient.frame)
                return type.cast(w);
        return null;
    }
}
