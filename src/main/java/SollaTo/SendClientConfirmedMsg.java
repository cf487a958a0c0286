/*
 * Sends the text through nc.nu, then wakes threads waiting on nc.rs.
 */
package SollaTo;

class SendClientConfirmedMsg extends ClientAction {

  private String msg;

  public SendClientConfirmedMsg(String msg) {
    this.msg = msg;
  }

  public void run() {
    nc.nu.sendText(msg, 0);
    synchronized (nc.rs) {
      nc.rs.notifyAll();
    }
  }
}
