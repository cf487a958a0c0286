/*
 * Sends a SETTOPIC request, stores the reply's second field or a localized failure text in
 * nc.stringResp, then wakes threads waiting on nc.rs.
 */
package SollaTo;

class SetTopic extends ClientAction {

  private int actPlayerID;
  private String topic;
  public SetTopic(int actPlayerID, String topic) {
    this.actPlayerID = actPlayerID;
    this.topic = topic;
  }

  public void run() {
    nc.nu.sendText("SETTOPIC\u25a0" + actPlayerID + "\u25a0" + topic,
                   0);
    String response = nc.nu.readText(0);
    String[] cmd = response.split("\u25a0");
    if (response.startsWith("OK")) {
      nc.stringResp = cmd[1];
    }
    else {
      nc.stringResp = Languages.invalidAccount[nc.L] + topic + "!";
    }
    // Notify comes after stringResp is set.
    synchronized (nc.rs) {
      nc.rs.notifyAll();
    }
  }
}
