/*
 * Runs queued ClientAction objects on a background thread until works is cleared. Each pass
 * snapshots the shared queue under its lock, runs the actions outside the lock, then removes
 * exactly those actions.
 */
package SollaTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class RequestSender extends Thread {
    volatile boolean works;
    public List actionsToDo;
    
    public RequestSender(){
        // The synchronized list's own monitor serves as both its lock and the wait target.
        actionsToDo = Collections.synchronizedList(new LinkedList());
        works = true;
    }
    public void run() {
        ClientAction action;
        ArrayList actionsToRemove = new ArrayList();
        while (works) {
            actionsToRemove.clear();
            synchronized (actionsToDo) {
                while (works && actionsToDo.isEmpty()) {
                    try {
                        // The 100 ms timeout rechecks works, so clearing it stops the thread
                        // without a notify.
                        actionsToDo.wait(100);
                    } catch (InterruptedException ie) {
                    }
                }
                Iterator it = actionsToDo.iterator();
                while (it.hasNext()) {
                    action = (ClientAction) it.next();
                    actionsToRemove.add(action);
                }
            }
            ListIterator it = actionsToRemove.listIterator();
            while (it.hasNext()) {
                action = (ClientAction) it.next();
                action.run();
            }
            while (it.hasPrevious()) {
                it.previous();
            }
            // Removing by object keeps any actions added while the snapshot was running.
            synchronized (actionsToDo) {
                while (it.hasNext()) {
                    actionsToDo.remove(it.next());
                }
            }
        }
    }
}
