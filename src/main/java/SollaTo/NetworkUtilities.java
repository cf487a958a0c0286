/*
 * Runs a framed text protocol over a socket channel and pairs each request and response by a
 * numeric command id. Callers of sendText queue text in writeWaiters and block until the
 * NeuroWriter thread frames it, writes it and posts the outcome in writeResponses. Callers of
 * readText register in readWaiters and block until the NeuroReader thread decodes an incoming
 * frame and stores its body in readResponses under that id. Each pair of maps is guarded by the
 * monitor of its waiter map, and every wait polls every 100 ms. The read* helpers split response
 * bodies into Game and Player objects, and a failed read or write calls killConnection.
 */
package SollaTo;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class NetworkUtilities {
	/**
	 * Size in bytes of the receive buffer, and in chars of each decode buffer.
	 */
	private int BSIZE = 32 * 1024;
	Charset charset = Charset.forName("UTF-8");
	private NeuroClient nc;
	/**
	 * Caps reconnect retries per read or write. tryToReconnect as shown returns false, so the
	 * retry loops stop at the first IOException.
	 */
	private static int RETRYTIMES = 5;
	private Socket sock;
	public SocketChannel channel;
	NeuroWriter writer;
	NeuroReader reader;
	/**
	 * Command ids of readText callers that are still waiting. The monitor of this map also guards
	 * readResponses.
	 */
	private Map readWaiters = Collections.synchronizedMap(new HashMap());
	/**
	 * Decoded frame bodies by command id, removed by readText. A stored body blocks a newer one
	 * for the same id until it is taken.
	 */
	private Map readResponses = Collections.synchronizedMap(new HashMap());
	/**
	 * Queued outgoing text by command id. An entry stays until the writer has tried it, which
	 * keeps a second sendText with that id waiting. The monitor of this map also guards
	 * writeResponses.
	 */
	private Map writeWaiters = Collections.synchronizedMap(new HashMap());
	private Map writeResponses = Collections.synchronizedMap(new HashMap());

	public NetworkUtilities(NeuroClient nc, Socket sock, SocketChannel channel) {
		this.sock = sock;
		this.nc = nc;
		this.channel = channel;

		// Both threads start here and use channel at once, so the channel must already be
		// connected.
		writer = new NeuroWriter();
		reader = new NeuroReader();
		reader.start();
		writer.start();
	}

	class NeuroReader extends Thread {
		public boolean works = true;
		ByteBuffer bb;
		CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		String pending = ""; // the start of a frame whose rest has not arrived yet

		NeuroReader() {
			bb = ByteBuffer.allocate(BSIZE);
		}

		public void run() {
			while (works) {
				boolean read = false;
				boolean retry = true;
				int retryCount = 0;
				while (retry && (retryCount < RETRYTIMES) && works) {
					retry = false;
					String text = null;
					int bytesRead = -2;
					try {
						nc.log("BSIZE = " + BSIZE);
						nc.log("bb.remaining() = " + bb.remaining());
						bytesRead = channel.read(bb);
						bb.flip();
						CharBuffer cb = CharBuffer.allocate(BSIZE);
						decoder.decode(bb, cb, false); // bytes of a character cut at the end stay in bb
						// compact moves those leftover bytes to the front, so the next read
						// appends after them.
						bb.compact();
						cb.flip();
						text = pending + cb.toString();
						pending = "";
						nc.log("bytesRead: " + bytesRead + " !");
						nc.log("reader odczytal: " + text + " !");
					} catch (IOException ioe) {
						if (tryToReconnect()) {
							retry = true;
							retryCount++;
						} else {
							break;
						}
					}

					if (text != null) {
						// Example: a read giving 0012■HELLO■7÷0012■WO sets cut, delivers HELLO for
						// id 7 and keeps 0012■WO in pending. split drops trailing empty pieces, so
						// a text ending in ÷ leaves no empty last piece.
						boolean cut = bytesRead > 0 && !text.endsWith("÷");
						String[] texts = text.split("÷");
						for (int i = 0; i < texts.length; i++) {
							text = texts[i];
							nc.log("Wycinek" + i + "z: " + texts.length + ": " + text + "Dlugosc: " + text.length());
							// each frame starts with its own 4-digit length
							if (cut && i == texts.length - 1) { // its ÷ comes with the next read
								pending = text;
								read = true;
							} else if ((text != null) && (text.length() >= 5) && (Integer.parseInt(text.substring(0, 4)) == text.length())) {
								// The id is taken after the last separator, so a body may itself
								// contain separators.
								String cmdIDs = text.substring(text.lastIndexOf("■") + 1);
								Integer key = new Integer(Integer.parseInt(cmdIDs));
								String realText = text.substring(5, text.lastIndexOf("■"));
								read = true;
								synchronized (readWaiters) {
									// Waits until readText has taken the previous body for this
									// id, so that body isn't overwritten.
									while (readResponses.containsKey(key)) {
										try {
											readWaiters.wait(100);
										} catch (InterruptedException ioe) {
										}
									}
									readResponses.put(key, realText);
									if (readWaiters.containsKey(key)) {
										readWaiters.remove(key);
									}
									readWaiters.notifyAll();
								}
							} else {
								nc.log(Thread.currentThread().getId() + " readerowi " + "NIE zgadza sie ilosc znakow od serwera");
								read = false;
								break;
							}
						}
					}
				}
				// Every waiting readText caller gets ERROR so none blocks forever. Then the reader
				// thread ends for good.
				if (!read) {
					killConnection();
					synchronized (readWaiters) {
						Iterator it = readWaiters.keySet().iterator();
						while (it.hasNext()) {
							Integer key = (Integer) it.next();
							synchronized (readWaiters) {
								readResponses.put(key, "ERROR");
								readWaiters.notifyAll();
							}
							it.remove();
						}
					}
					works = false;
					return;
				}
			}
		}
	}

	class NeuroWriter extends Thread {
		public boolean works = true;

		public void run() {
			while (works) {
				String text = null;
				Integer key = null;
				synchronized (writeWaiters) {
					// Takes whatever key the HashMap iterator gives first, so queued requests are
					// not sent in arrival order.
					while (text == null) {
						Iterator it = writeWaiters.keySet().iterator();
						if (it.hasNext()) {
							key = (Integer) it.next();
							text = (String) writeWaiters.get(key);
							break;
						} else {
							try {
								writeWaiters.wait(100);
							} catch (InterruptedException ioe) {
							}
						}
					}
				}

				nc.log("writer dostal do napisania: " + text + " !");
				// frame: 4-digit length, separator, text, separator, command id, terminator
				StringBuffer cmd = new StringBuffer();
				String cmdIDs = key.toString();
				// Counts the frame in chars without the trailing ÷: four digits and two separators
				// plus text and id. HELLO with id 7 gives 5+5+1+1=12 and the frame 0012■HELLO■7÷.
				int realLength = text.length() + 5 + cmdIDs.length() + 1;
				// Zero-pads the length to four digits, matching the reader's substring(0, 4).
				if (realLength < 1000)
					cmd.append("0");
				if (realLength < 100)
					cmd.append("0");
				if (realLength < 10)
					cmd.append("0");
				cmd.append(Integer.toString(realLength) + "■");
				cmd.append(text + "■");
				cmd.append(cmdIDs); // <- CMDid
				cmd.append("÷");

				boolean sent = false;
				boolean retry = true;
				int retryCount = 0;
				while (retry && (retryCount < RETRYTIMES) && works) {
					retry = false;
					nc.log("writer wysyla: " + cmd + " ...");
					try {
						int bytesWritten = channel.write(ByteBuffer.wrap(cmd.toString().getBytes(charset)));
						sent = true;
						nc.log("bytesWritten = " + bytesWritten);
						nc.log("wyslal!");
					} catch (IOException ioe) {
						if (tryToReconnect()) {
							retry = true;
							retryCount++;
						} else {
							break;
						}
					}
				}
				// A failed write still posts false below, so sendText returns instead of hanging.
				if (!sent)
					killConnection();
				synchronized (writeWaiters) {
					// Waits until sendText has taken an earlier outcome for this id.
					while (writeResponses.containsKey(key)) {
						try {
							writeWaiters.wait(100);
						} catch (InterruptedException ioe) {
						}
					}

					// The key is removed only after the write. This is what holds back a second
					// sendText with the same id at its first wait.
					if (writeWaiters.containsKey(key)) {
						writeWaiters.remove(key);
						writeResponses.put(key, new Boolean(sent));
						writeWaiters.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * Blocks until the writer has tried the text. Returns whether channel.write returned without
	 * an IOException.
	 */
	public boolean sendText(String text, int cmdID) {
		Integer key = new Integer(cmdID);
		boolean sent = false;
		synchronized (writeWaiters) {
			while (writeWaiters.containsKey(key)) {
				try {
					writeWaiters.wait(100);
				} catch (InterruptedException ioe) {
				}
			}
			writeWaiters.put(key, text);
			nc.log("sendText wlozyl cos do napisania w kolejke");
			writeWaiters.notifyAll();

			while (!writeResponses.containsKey(key)) {
				try {
					writeWaiters.wait(100);
				} catch (InterruptedException ioe) {
				}
			}
			sent = ((Boolean) writeResponses.remove(key)).booleanValue();
			writeWaiters.notifyAll();
		}
		nc.log("sendText zwraca: " + sent);
		return sent;
	}

	/**
	 * Returns the body of the next frame for cmdID, or ERROR after the reader has failed. Blocks
	 * while none has arrived.
	 */
	public String readText(int cmdID) {
		Integer key = new Integer(cmdID);
		String text = "";
		String read = null;
		synchronized (readWaiters) {
			// A body that arrived before any caller registered is returned at once.
			if (readResponses.containsKey(key)) {
				read = (String) readResponses.remove(key);
				readWaiters.notifyAll();
				nc.log("readText zwraca: " + read);
				return read;
			}

			// Only one caller may wait per id. A second caller waits until the reader removes the
			// first registration.
			while (readWaiters.containsKey(key)) {
				try {
					readWaiters.wait(100);
				} catch (InterruptedException ioe) {
				}
			}

			readWaiters.put(key, text);
			readWaiters.notifyAll();

			while (!readResponses.containsKey(key)) {
				try {
					readWaiters.wait(100);
				} catch (InterruptedException ioe) {
				}
			}
			read = (String) readResponses.remove(key);
			readWaiters.notifyAll();
			nc.log("readText zwraca: " + read);
			return read;
		}
	}

	
	/**
	 * Records are split on • and fields on ■, and records without exactly 18 fields are skipped.
	 * So an ERROR response yields an empty list, and EMPTY also gives an empty list.
	 */
	public DefaultListModel readGamesList(int cmdID) {
		String reading = readText(cmdID);
		nc.log("Lista gier: " + reading + " length = " + reading.length());
		DefaultListModel gamesListItems = new DefaultListModel();
		if (!reading.equals("EMPTY")) {
			String[] games = reading.trim().split("•");
			for (int i = 0; i < games.length; i++) {
				String[] p = games[i].trim().split("■");
				if (p.length == 18) {
					Game.GameModes mode = null;
					// Codes other than 0, 1 or 2 leave mode null.
					switch (Integer.parseInt(p[8])) {
					case 0:
						mode = Game.GameModes.STANDARD;
						break;
					case 1:
						mode = Game.GameModes.POINTS;
						break;
					case 2:
						mode = Game.GameModes.VAMPIRE;
						break;
					}
					Game game = new Game(nc, p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]),
							Integer.parseInt(p[6]), Boolean.parseBoolean(p[7]), mode, Boolean.parseBoolean(p[9]), Integer.parseInt(p[10]), Boolean.parseBoolean(p[11]),
							Boolean.parseBoolean(p[12]), Boolean.parseBoolean(p[13]), Boolean.parseBoolean(p[14]), Boolean.parseBoolean(p[15]), Boolean.parseBoolean(p[16]),
							p[17]);
					gamesListItems.addElement(game);
				}
			}
		}
		return gamesListItems;
	}

	/**
	 * Uses the same record format with 11 fields. The last field passes true only when it is 1.
	 */
	public DefaultListModel readPlayersList(int cmdID, Game game) {
		String reading = readText(cmdID);
		DefaultListModel playersListItems = new DefaultListModel();
		if (!reading.equals("EMPTY")) {
			String[] players = reading.trim().split("•");
			for (int i = 0; i < players.length; i++) {
				String[] p = players[i].trim().split("■");
				if (p.length == 11) {
					Player current = new Player(nc, game, p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]),
							Integer.parseInt(p[5]), Integer.parseInt(p[6]), Integer.parseInt(p[7]), Integer.parseInt(p[8]), Integer.parseInt(p[9]),
							Integer.parseInt(p[10]) == 1);
					playersListItems.addElement(current);
				}
			}
		}
		return playersListItems;
	}

	/**
	 * Consumes two frames with the same cmdID: the game record here, then the player list read by
	 * readPlayersList. Returns null when the first frame isn't a single 18-field record.
	 */
	public Game readGameInfo(int cmdID) {
		String reading = readText(cmdID);
		String p[] = reading.trim().split("■");
		if (p.length == 18) {
			Game.GameModes mode = null;
			switch (Integer.parseInt(p[8])) {
			case 0:
				mode = Game.GameModes.STANDARD;
				break;
			case 1:
				mode = Game.GameModes.POINTS;
				break;
			case 2:
				mode = Game.GameModes.VAMPIRE;
				break;
			}
			Game game = new Game(nc, p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]),
					Integer.parseInt(p[6]), Boolean.parseBoolean(p[7]), mode, Boolean.parseBoolean(p[9]), Integer.parseInt(p[10]), Boolean.parseBoolean(p[11]),
					Boolean.parseBoolean(p[12]), Boolean.parseBoolean(p[13]), Boolean.parseBoolean(p[14]), Boolean.parseBoolean(p[15]), Boolean.parseBoolean(p[16]),
					p[17]);
			game.players = readPlayersList(cmdID, game);
			for (int i = 0; i < game.players.size(); i++) {
				Player current = game.players.get(i);
				// These players are not added to any team: those whose obs flag is set, and those
				// whose teamID matches no team by indexOf.
				if (!current.obs) {
					if (game.teams.indexOf(new Team(current.teamID)) != -1) {
						game.teams.get(game.teams.indexOf(new Team(current.teamID))).addPlayer(current);
					}
				}
			}
			
			return game;
		} else {
			return null;
		}
	}

	/**
	 * Always false, so each retry loop ends on its first IOException.
	 */
	public boolean tryToReconnect() {
		return false;
	}

	public  void killConnection() {
		// Only the first call after a live connection sees true. So when reader and writer both
		// fail, the dialog and logIn run once.
		final boolean firstTime = nc.connected;
		nc.connected = false;
		// The Swing calls are queued onto the event dispatch thread, since this runs on the reader
		// or writer thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				nc.leaveGame();
				nc.disconnect();
				if (firstTime) {
					JOptionPane.showMessageDialog(null, Languages.connectionLost[nc.L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
					nc.logIn();
				}
			}
		});
	}

}
