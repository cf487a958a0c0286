/*
 * Sends the stored text through nc.nu without reading any reply.
 */
package SollaTo;

class SendClientMsg extends ClientAction {

  private String msg;

  public SendClientMsg(String msg) {
    this.msg = msg;
  }

  public void run() {
    nc.nu.sendText(msg, 0);
  }
}
