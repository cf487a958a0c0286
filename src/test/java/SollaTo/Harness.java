/*
 * Starts a local game server once, plus a background thread that answers every modal option pane
 * the client opens, then drives the client's login dialog. Tests call login, which calls start,
 * builds a client, fills the login dialog on the event thread and polls with waitFor until the
 * lobby dialog shows. The answerer and the tests share shown and answers: a test queues answers
 * before the action that opens a pane and reads shown afterwards. onEdt and waitFor keep every
 * read and write of Swing state on the event dispatch thread.
 */
package SollaTo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import standin.StandInServer;

/** Test helper: the stand-in server on port 3933, an answerer for the client's modal option panes, and a login through the login dialog. */
class Harness {
    /**
     * Null until start runs; once set it also marks setup as done, so later start calls return at
     * once.
     */
    static StandInServer server;
    /** Every option pane message the client showed, in order. */
    static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
    /** Answers for confirm dialogs (an Integer option) and input dialogs (a String); YES or "tester@example.org" when empty. */
    static final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    /**
     * Only read and written inside the synchronized nick method.
     */
    private static int counter;

    /**
     * Synchronized so clients logging in at the same time cannot both pass the null check and
     * start a second server.
     */
    static synchronized void start() throws Exception {
        if (server != null)
            return;
        server = StandInServer.start(3933);
        if (NeuroClient.frame == null)
            NeuroClient.frame = new JFrame("Neuroshima Hex Online");
        NeuroClient.prefs.putInt("language", 0);
        NeuroClient.prefs.putBoolean("soundenabled", false);
        // Polls every 50 ms. invokeAndWait still runs while a modal dialog is open, because a
        // modal dialog pumps events in its own loop. Any exception, interruption included, ends
        // the thread.
        Thread answerer = new Thread("option-pane-answerer") {
            public void run() {
                while (true) {
                    try {
                        SwingUtilities.invokeAndWait(Harness::answerPanes);
                        Thread.sleep(50);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        // A daemon thread, so its endless loop does not keep the JVM alive after the tests.
        answerer.setDaemon(true);
        answerer.start();
    }

    /**
     * Runs on the event thread. With an empty queue, a confirm pane gets YES_OPTION and an input
     * pane gets the default text plus OK_OPTION. Setting the pane's value closes the dialog it was
     * shown in.
     */
    private static void answerPanes() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing())
                continue;
            JOptionPane pane = find((Container) w);
            // The client property marks a pane that is still closing, so the next poll neither
            // records it twice nor takes a second answer for it.
            if (pane == null || pane.getClientProperty("answered") != null)
                continue;
            pane.putClientProperty("answered", true);
            shown.add(String.valueOf(pane.getMessage()));
            Object answer = answers.poll();
            if (pane.getWantsInput()) {
                pane.setInputValue(answer != null ? answer : "tester@example.org");
                pane.setValue(JOptionPane.OK_OPTION);
            } else
                pane.setValue(answer != null ? answer : JOptionPane.YES_OPTION);
        }
    }

    /**
     * Depth-first search of the component tree; returns the first option pane found, or null.
     */
    private static JOptionPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane)
                return (JOptionPane) child;
            if (child instanceof Container) {
                JOptionPane found = find((Container) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** A nick no other test uses. */
    static synchronized String nick(String prefix) {
        // Pre-increment, so the first nick for a prefix ends in 1.
        return prefix + (++counter);
    }

    /** Starts a client as main does, registers nick and logs it in through the login dialog; returns once the lobby shows. */
    static NeuroClient login(String nick) throws Exception {
        start();
        NeuroClient nc = new NeuroClient();
        nc.init();
        // Queued rather than waited on, so the test thread is free to poll for the dialog that
        // logIn opens.
        SwingUtilities.invokeLater(nc::logIn);
        waitFor(() -> nc.connectDialog != null && nc.connectDialog.isShowing());
        onEdt(() -> {
            nc.connectDialog.serverField.setText("localhost");
            nc.connectDialog.nickField.setText(nick);
            nc.connectDialog.passField.setText("secret");
            // Register is clicked before OK; any pane either click opens is answered by the
            // answerer thread.
            nc.connectDialog.registerButton.doClick();
            nc.connectDialog.okButton.doClick();
            return null;
        });
        waitFor(() -> nc.chooseGameDialog != null && nc.chooseGameDialog.isShowing());
        return nc;
    }

    /** The last message shown that contains text, or null. */
    static String shownContaining(String text) {
        // Iterating a synchronized list needs its lock held by hand, because the answerer thread
        // adds to it meanwhile. The loop runs newest first.
        synchronized (shown) {
            for (int i = shown.size() - 1; i >= 0; i--)
                if (shown.get(i).contains(text))
                    return shown.get(i);
        }
        return null;
    }

    /**
     * The lambda cannot assign locals, so the result and any exception come out through
     * one-element lists. The exception is rethrown on the caller's thread. Calling this from the
     * event thread fails, since invokeAndWait refuses to run there.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        List<T> result = new ArrayList<T>();
        List<Exception> failure = new ArrayList<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(task.call());
            } catch (Exception e) {
                failure.add(e);
            }
        });
        if (!failure.isEmpty())
            throw failure.get(0);
        return result.get(0);
    }

    /**
     * Evaluates the condition on the event thread every 50 ms and throws AssertionError after 10
     * s. The condition is checked again before the deadline test, so one true check at the end
     * still succeeds.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
