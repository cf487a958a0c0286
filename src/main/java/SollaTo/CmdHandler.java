/*
 * Runs a background loop that reads text commands from the server, splits each on the "■"
 * separator and dispatches on the first field. Each handler updates the shared client state held
 * by nc: the current game, the running NeuroGame board, its tokens and the players. Screen updates
 * are handed to the Swing event thread with invokeLater or invokeAndWait. Many game-model changes
 * happen directly on this thread under a lock on nc.ng or nc.actGame. Most handlers swallow
 * NullPointerException, so a command that arrives while no game is running is dropped silently.
 * Any other exception is logged and the loop reads the next command.
 */
package SollaTo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs beside the Swing event thread, so any field of nc touched here can also be touched by
 * listeners or timers on other threads.
 */
public class CmdHandler extends Thread {
	/**
	 * The client whose fields (nu, actGame, ng, dialogs, actPlayerID) the handlers read and
	 * replace.
	 */
	NeuroClient nc;
	/**
	 * Checked once per loop pass and volatile so a write from another thread is seen. Clearing it
	 * ends the loop only after the current blocking read returns and that command is handled.
	 */
	volatile boolean works;

	public CmdHandler(NeuroClient nc) {
		this.nc = nc;
		works = true;
	}

	/**
	 * Each pass blocks on one read and handles one command. An exception from a handler, such as a
	 * bad number, too few fields or a null, falls to the catch at the bottom and is logged, so the
	 * loop keeps going.
	 */
	public void run() {
		while (works) {
			try {

				// Odczyt komendy z serwera
				String command = null;
				nc.log("CmdHandler czeka na komendy...");
				// The same ID is passed to every readText, readGameInfo, readGamesList,
				// readPlayersList and sendText call in this loop.
				int ID = 1;
				command = nc.nu.readText(ID);
				nc.log("CmdHandler odczytal komende: " + command + "\n");
				final String[] cmd;

				// Trimming first drops a trailing newline, so the last field still parses as an
				// int. A null command makes trim throw a NullPointerException, which the outer
				// catch logs. Commands whose first field is "ERROR" are skipped.
				cmd = command.trim().split("■");
				if (cmd[0] == null || cmd[0].equals("ERROR")) {
					continue;
				}

				// CHAT fields: cmd[1] is a sender id or "•SERVER", cmd[2] is passed as the name,
				// and cmd[3] is the text. The entry goes to the first open view in the order
				// game-choosing dialog, ready dialog, running game. With none open, it is dropped.
				if (cmd[0].equals("CHAT")) {
					Calendar cal = Calendar.getInstance();
					// Fields are not zero-padded, so 9:05:07 is written as "9:5:7".
					final String time = cal.get(Calendar.HOUR_OF_DAY) + ":"
							+ cal.get(Calendar.MINUTE) + ":"
							+ cal.get(Calendar.SECOND);
					if (nc.chooseGameDialog != null
							&& nc.chooseGameDialog.isVisible()) {
						// Server messages are always shown with Fraction.ADMIN, whatever view is
						// open.
						if (cmd[1].equals("•SERVER")) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.newChatEntry(time, cmd[2],
											Fraction.ADMIN, cmd[3], -1, false);
								}
							});
						} else {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.newChatEntry(time, cmd[2], null,
											cmd[3], -1, false);
								}
							});
						}
					} else if (nc.readyDialog != null
							&& nc.readyDialog.isVisible()) {
						if (cmd[1].equals("•SERVER")) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.newChatEntry(time, cmd[2],
											Fraction.ADMIN, cmd[3], -1, false);
								}
							});
						} else {
							// The sender's fraction is found by wrapping the parsed id in a new
							// Player and searching actGame.players. An id no longer in the list
							// gives Fraction.NONE. If actGame is null, the synchronized statement
							// throws, the catch swallows it, and f stays null. Entries in this
							// view are shown with no time.
							Fraction f = null;
							try {
								synchronized (nc.actGame) {
									if (nc.actGame.players.indexOf(new Player(
											Integer.parseInt(cmd[1]))) == -1) {
										f = Fraction.NONE; // odszedł z gry
									} else {
										Player p = nc.actGame.players
												.get(nc.actGame.players
														.indexOf(new Player(
																Integer
																		.parseInt(cmd[1]))));
										f = p.fraction;
									}
								}
							} catch (NullPointerException e) {

							}
							// Copied into a final local so the anonymous Runnable can capture it.
							final Fraction finalF = f;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.newChatEntry(null, cmd[2], finalF,
											cmd[3], -1, false);
								}
							});
						}
					} else if (nc.ng != null) {
						if (cmd[1].equals("•SERVER")) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.newChatEntry(time, cmd[2],
											Fraction.ADMIN, cmd[3], -1, false);
								}
							});
						} else {
							Fraction f = null;
							try {
								synchronized (nc.actGame) {
									if (nc.actGame.players.indexOf(new Player(
											Integer.parseInt(cmd[1]))) == -1) {
										f = Fraction.NONE; // odszedł z gry
									} else {
										Player p = nc.actGame.players
												.get(nc.actGame.players
														.indexOf(new Player(
																Integer
																		.parseInt(cmd[1]))));
										f = p.fraction;
									}
								}
							} catch (NullPointerException e) {

							}
							final Fraction finalF = f;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.newChatEntry(null, cmd[2], finalF,
											cmd[3], -1, false);
								}
							});
						}

					}
				}

				else if (cmd[0].equals("STARTGAME")) {
					// Runs only when a game has already been chosen. The full game is read first,
					// then the own Player is found by actPlayerID. If that id is missing, get
					// fails and the outer catch logs it.
					if (nc.actGame != null) {
						// Wczytaj grę
						nc.actGame = nc.nu.readGameInfo(ID);
						nc.actPlayer = nc.actGame.players.get(nc.actGame.players
								.indexOf(new Player(nc.actPlayerID)));
						nc.actFraction = nc.actPlayer.fraction;
						// invokeAndWait blocks this thread until the ready dialog is gone, the
						// board is installed and ng.init() has returned, so the loops below run
						// after init.
						nc.ng = new NeuroGame(nc);
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								nc.readyDialog.dispose();
								final Container newCp = new Container();
								newCp.setLayout(new BorderLayout());
								newCp.add(nc.ng);
								nc.setContentPane(newCp);
								nc.ng.init();
							}
						});
						// Uaktualnij dane przeciwników
						for (int i = 0; i < nc.ng.opponents.length; i++) {
							for (int j = 0; j < nc.actGame.players.size(); j++) {
								Player current = nc.actGame.players.get(j);
								if (nc.ng.opponents[i].equals(current)) {
									nc.ng.opponents[i] = current;
								}
							}
						}
						// The list model is refilled from this thread, not the event thread.
						nc.ng.playersListItems.clear();
						int size = nc.actGame.players.size();
						for (int i = 0; i < size; i++) {
							Player current = nc.actGame.players.get(i);
							nc.ng.playersListItems.addElement(current);
						}
						nc.ng.playersList.revalidate();
						nc.ng.playersList.repaint();

						// Starting the board and repainting the frame are deferred to the event
						// thread.
						if (nc.ng != null) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.ng.start();
									nc.frame.validate();
									nc.frame.repaint();
									nc.frame.paint(nc.frame.getGraphics());

								}
							});
						}
					}
				}

				else if (cmd[0].equals("STARTTURN")) {
					// The turn number in cmd[1] is parsed on the event thread. A parse error there
					// is not seen by this loop.
					if (nc.ng != null) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									synchronized (nc.ng) {
										nc.ng.startTurn(Integer.parseInt(cmd[1]));
									}
								} catch (NullPointerException e) {

								}

							}
						});

					}
				}

				else if (cmd[0].equals("PLACE")) {
					// PLACE fields: cmd[5] is the token id, cmd[6] its direction, cmd[3] and
					// cmd[4] the boardArray indices, and cmd[7] the second argument of place. A
					// token is found by building a Token from the id and searching allTokens with
					// indexOf.
					try {
						synchronized (nc.ng) {
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[5]))));
							t.setDirection(Integer.parseInt(cmd[6]));
							t.place(
									nc.ng.boardArray[Integer.parseInt(cmd[3])][Integer
											.parseInt(cmd[4])],
									Integer.parseInt(cmd[7]));
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("UNPLACE")) {
					// cmd[3] selects the token, and cmd[1] is handed to unPlace.
					try {
						synchronized (nc.ng) {
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[3]))));
							t.unPlace(Integer.parseInt(cmd[1]));
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("MAKEAVAIABLE")) {
					// cmd[1] is the player, cmd[3] the token and cmd[4] the new tokensLeft count.
					// Nothing changes unless that player is still in actGame. When applied, both
					// the Player's count and the token are updated.
					try {
						synchronized (nc.ng) {
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[3]))));
							if (nc.actGame != null
									&& nc.actGame.players
											.indexOf(new Player(Integer
													.parseInt(cmd[1]))) != -1) {
								Player p = nc.actGame.players.get(nc.actGame.players
										.indexOf(new Player(Integer
												.parseInt(cmd[1]))));
								p.tokensLeft = Integer.parseInt(cmd[4]);
								t.makeAvaiable(Integer.parseInt(cmd[1]),
										Integer.parseInt(cmd[4]), true);
							}
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("MAKEUNAVAIABLE")) {
					// cmd[3] selects the token, and cmd[1] is handed to makeUnavaiable.
					try {
						synchronized (nc.ng) {
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[3]))));
							t.makeUnavaiable(Integer.parseInt(cmd[1]));
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("INFLICTWOUND")) {
					// cmd[3] is the wounded token and cmd[5] the attacker id. cmd[4], cmd[1] and
					// cmd[6] are passed through, and cmd[7] equal to 1 gives the final flag true.
					// With id -1 the attacker argument stays null.
					try {
						synchronized (nc.ng) {
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[3]))));
							int attackerID = Integer.parseInt(cmd[5]);
							Token atacker = null;
							if (attackerID != -1) { // atakuje token a nie HQ
								atacker = (Token) nc.ng.allTokens.get(nc.ng.allTokens
										.indexOf(new Token(attackerID)));
							}
							t.inflictWound(atacker, Integer.parseInt(cmd[4]),
									Integer.parseInt(cmd[1]),
									Integer.parseInt(cmd[6]),
									Integer.parseInt(cmd[7]) == 1);
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("INFLICTVENOM")) {
					// Only the venom flag of token cmd[1] changes; the repaint is left to the
					// event thread.
					try {
						synchronized (nc.ng) {
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[1]))));
							t.venom = true;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.ng.boardPanel.repaint();
								}
							});
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("PUSH")) {
					// PUSH fields: cmd[1] is the player, cmd[2] the pushing token and cmd[3] the
					// pushed token. The target hexes are those within 1 of the pushed token minus
					// those within 1 of the pusher, so the pushed token can only move away.
					// pushingState 2 marks that a choice is awaited.
					try {
						synchronized (nc.ng) {
							nc.playAudioFile("message.mp3", true);

							Player p = nc.actGame.players.get(nc.actGame.players
									.indexOf(new Player(Integer
											.parseInt(cmd[1]))));
							nc.ng.pusher = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[2]))));
							nc.ng.pushed = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[3]))));
							nc.ng.hexesToMove.clear();
							nc.ng.hexesToPush.clear();
							nc.ng.hexesToPush = nc.ng.getHexesToMove(
									nc.ng.pushed.hexPosition, 1);
							nc.ng.hexesToPush.removeAll(nc.ng
									.getSurroundingHexes(
											nc.ng.pusher.hexPosition, 1));
							nc.ng.pushingState = 2;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.ng.boardPanel.repaint();
									JOptionPane
											.showMessageDialog(
													null,
													Languages.pushInfo[nc.L][0]
															+ p
															+ Languages.pushInfo[nc.L][1]
															+ nc.ng.pusher
															+ Languages.pushInfo[nc.L][2]
															+ nc.ng.pushed
															+ Languages.pushInfo[nc.L][3],
													"Neuroshima Hex Online",
													JOptionPane.INFORMATION_MESSAGE);
									nc.ng.boardPanel
											.addMouseListener(nc.ng.boardPanelPushingListener);
								}
							});
							// After 180000 ms (3 minutes), if pushingState is still 2, a random
							// hex from hexesToPush is chosen. Interrupting the thread during the
							// sleep ends it without a choice. An empty hexesToPush makes nextInt
							// throw IllegalArgumentException in this timer thread.
							nc.ng.pushCounter = new Thread() {
								public void run() {
									try {
										sleep(180000);
										if (nc.ng.pushingState == 2) {
											// Wylosuj pole
											Random rand = new Random();
											nc.ng.choosedPushBack(
													nc.ng.pushed,
													nc.ng.hexesToPush
															.get(rand
																	.nextInt(nc.ng.hexesToPush
																			.size())));
										}
									} catch (InterruptedException e) {

									}
								}
							};
							nc.ng.pushCounter.start();

						}
					} catch (NullPointerException e) {

					}
				} else if (cmd[0].equals("FINISHPUSHING")) {
					try {
						synchronized (nc.ng) {
							// The lock on nc.ng is held on this thread for the whole finishPushing
							// call.
							nc.ng.finishPushing(true);
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("ANIMATEBATTLEINSCRIPTION")) {
					// Called directly on this thread with no lock. A null nc.ng reaches the outer
					// catch and is logged.
					nc.ng.animateBattleInscription();
				}

				else if (cmd[0].equals("BATTLEFINISHED")) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								synchronized (nc.ng) {
									// A battleSegment of -1 is set on the event thread before the
									// repaint, so the repaint shows no battle step.
									nc.ng.battleSegment = -1;
									nc.ng.boardPanel.repaint();
								}
							} catch (NullPointerException e) {

							}
						}
					});
				}

				else if (cmd[0].equals("SETATTACKER")) {
					try {
						synchronized (nc.ng) {
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[1]))));
							// Any cmd[2] other than "0" gives true. cmd[3] is passed through with
							// it.
							boolean state = true;
							if (cmd[2].equals("0"))
								state = false;
							t.setAttacker(state, Integer.parseInt(cmd[3]));
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("SETVICTIM")) {
					try {
						synchronized (nc.ng) {
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[1]))));
							// Same field rules as SETATTACKER: any cmd[2] other than "0" marks the
							// token as victim.
							boolean state = true;
							if (cmd[2].equals("0"))
								state = false;
							t.setVictim(state, Integer.parseInt(cmd[3]));
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("FINISHGAME")) {
					try {
						synchronized (nc.ng) {
							// The lock is held only while the Runnable is scheduled. finishGame,
							// leaveGame and chooseGame run later on the event thread without it,
							// and in that order, so the lobby opens after the game is left.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.ng.finishGame(Integer.parseInt(cmd[1]),
											Integer.parseInt(cmd[2]));
									nc.leaveGame();
									nc.chooseGame();
								}
							});

						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("FINISHGAMEIMMEDIATE")) {
					// Here the lock is taken on the event thread itself, around the finish and the
					// return to the lobby.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								synchronized (nc.ng) {
									nc.ng.finishGameImmediate(cmd[1]);
									nc.leaveGame();
									nc.chooseGame();
								}
							} catch (NullPointerException e) {

							}
						}
					});
				}

				else if (cmd[0].equals("CLOWNASK")) {
					// The modal question blocks the event thread while it holds the lock on nc.ng.
					// Only YES gives 1; NO or closing the dialog gives 0. For player 7 in game 3
					// answering yes, the queued reply is "CLOWNANSWER■7■3■1".
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								synchronized (nc.ng) {
									nc.playAudioFile("message.mp3", true);
									int answer = 0;
									if (JOptionPane
											.showConfirmDialog(
													nc,
													Languages.blowClown[nc.L][0]
															+ cmd[1]
															+ Languages.blowClown[nc.L][1],
													"Neuroshima Hex Online",
													JOptionPane.YES_NO_OPTION,
													JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
										answer = 1;
									}
									nc.addAction(new SendClientMsg(
											"CLOWNANSWER■" + nc.actPlayerID
													+ "■" + nc.actGameID + "■"
													+ answer));
								}
							} catch (NullPointerException e) {

							}
						}
					});
				}

				else if (cmd[0].equals("QUARTERMASTERASK")) {
					// cmd[1] is a segment number. The token is the occupiedBy field of what
					// findToken returns for cmd[2]. The "NO" default is always replaced by
					// askAboutQuartermaster's answer before the reply is queued.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								synchronized (nc.ng) {
									nc.playAudioFile("message.mp3", true);
									String answer = "NO";
									int seg = Integer.parseInt(cmd[1]);
									Token tok = nc.ng.findToken(
											Integer.parseInt(cmd[2])).occupiedBy;
									answer = nc.ng.askAboutQuartermaster(seg,
											tok);
									nc.addAction(new SendClientMsg(
											"QUARTERMASTERANSWER■"
													+ nc.actPlayerID + "■"
													+ nc.actGameID + "■"
													+ answer));
								}
							} catch (NullPointerException e) {

							}
						}
					});

				}

				else if (cmd[0].equals("HQKILLED")) {
					// Only a NO answer clears the board and returns to the lobby. YES, or closing
					// the dialog (CLOSED_OPTION), leaves the game as it is.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								synchronized (nc.ng) {
									if (JOptionPane.showConfirmDialog(nc,
											Languages.HQkilled[nc.L],
											"Neuroshima Hex Online",
											JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
										nc.ng.removeListenersAndClearBoard();
										nc.leaveGame();
										nc.chooseGame();
									}
								}
							} catch (NullPointerException e) {

							}
						}
					});
				}

				else if (cmd[0].equals("UPDATEGAMESLIST")) {
					// The list arrives as a further read on the same ID after the command. A null
					// result leaves the dialog unchanged.
					DefaultListModel gamesListItems = nc.nu.readGamesList(ID);
					if (gamesListItems != null) {
						nc.chooseGameDialog.updateGamesList(gamesListItems);
					}
				}

				else if (cmd[0].equals("UPDATEGAMEINFO")) {
					// Opponents are replaced by the new Player objects but keep their old
					// tokensLeft, so the count set by MAKEAVAIABLE survives. actGame is then set
					// to g in every case, even when g is null.
					Game g = nc.nu.readGameInfo(ID);
					if (g != null && nc.actGame != null && nc.ng != null) {

						nc.actPlayer = g.players.get(g.players
								.indexOf(new Player(nc.actPlayerID)));
						nc.actFraction = nc.actPlayer.fraction;
						for (int i = 0; i < nc.ng.opponents.length; i++) {
							for (int j = 0; j < g.players.size(); j++) {
								Player current = g.players.get(j);
								if (nc.ng.opponents[i].equals(current)) {
									int tempTokens = nc.ng.opponents[i].tokensLeft;
									nc.ng.opponents[i] = current;
									nc.ng.opponents[i].tokensLeft = tempTokens;
								}
							}
						}
					}
					nc.actGame = g;
				} else if (cmd[0].equals("UPDATEPLAYERSLIST")) {
					// The list is read before checking which view is open, so its data is consumed
					// in every case.
					DefaultListModel players = nc.nu.readPlayersList(ID,
							nc.actGame);
					nc.log("Odczytal liste graczy");
					if (nc.chooseGameDialog != null
							&& nc.chooseGameDialog.isVisible()) {
						nc.chooseGameDialog.updatePlayersList(nc.watchingGame,
								players);
					} else if (nc.readyDialog != null
							&& nc.readyDialog.isVisible()) {
						nc.log("Wrzuca ja na readyDialog");
						nc.readyDialog.updatePlayersList(players);
					}

					if (nc.actGame != null) {
						// actGame.players is replaced on this thread. The board list is then
						// refilled on the event thread under a lock on playersList.
						nc.actGame.players = players;
						if (nc.ng != null) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									synchronized (nc.ng.playersList) {
										nc.ng.playersListItems.clear();
										for (int i = 0; i < nc.actGame.players
												.size(); i++) {
											Player current = nc.actGame.players
													.get(i);
											nc.ng.playersListItems
													.addElement(current);
										}
										nc.ng.playersList.revalidate();
										nc.ng.playersList.repaint();
									}
								}
							});
						}
					}

				}

				else if (cmd[0].equals("UPDATELOGGEDPLAYERSLIST")) {
					DefaultListModel players = nc.nu.readPlayersList(ID,
							nc.actGame);
					nc.chooseGameDialog.updateLoggedPlayersList(players);
				}

				else if (cmd[0].equals("PING")) {
					// Answers on the same ID the command arrived on.
					nc.nu.sendText("OK", ID);
				}

				else if (cmd[0].equals("FOCUS")) {
					// cmd[2] equal to "1" enables the opponent's available-token controls, and any
					// other value disables them. Each control gets its own invokeLater, and j is a
					// final copy of i for capture.
					if (nc.ng != null
							&& nc.actGame != null
							&& nc.actGame.players.indexOf(new Player(Integer
									.parseInt(cmd[1]))) != -1) {
						Player p = nc.actGame.players.get(nc.actGame.players
								.indexOf(new Player(Integer.parseInt(cmd[1]))));
						final boolean gained = cmd[2].equals("1");
						final int foundOp = nc.ng.findOpponentsIndexByID(p.playerID);
						if (foundOp != -1) {
							for (int i = 0; i < nc.ng.opAvaiableTokens[foundOp].length; i++) {
								final int j = i;
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										nc.ng.opAvaiableTokens[foundOp][j]
												.setEnabled(gained);
									}
								});

							}
						} else {
							nc.log("Nie znaleziono takiego przeciwnika!!!!");
						}
					}
				}

				else if (cmd[0].equals("REMOVEPLAYERSTOKENS")) {
					// cmd[1] is parsed on the event thread, inside the lock on nc.ng.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								synchronized (nc.ng) {
									nc.ng.removeFractionsTokens(Integer
											.parseInt(cmd[1]));
								}
							} catch (NullPointerException e) {

							}
						}
					});
				}

				else if (cmd[0].equals("UPDATEPOINTS")) {
					// Points are set on this thread under the lock; only the repaint is deferred.
					try {
						synchronized (nc.ng) {
							Player player = nc.actGame.players
									.get(nc.actGame.players.indexOf(new Player(
											Integer.parseInt(cmd[1]))));
							player.points = Integer.parseInt(cmd[2]);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.ng.boardPanel.repaint();
								}
							});
						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("UPDATEHQHP")) {
					try {
						synchronized (nc.ng) {
							// An id not in actGame.players is ignored, unlike UPDATEPOINTS, which
							// fails inside get.
							if (nc.actGame.players.contains(new Player(Integer
									.parseInt(cmd[1])))) {
								Player player = nc.actGame.players
										.get(nc.actGame.players
												.indexOf(new Player(Integer
														.parseInt(cmd[1]))));
								player.HQHP = Integer.parseInt(cmd[2]);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										nc.ng.boardPanel.repaint();
									}
								});
							}

						}
					} catch (NullPointerException e) {

					}
				}

				else if (cmd[0].equals("LEAVEGAME")) {
					try {
						// If actGame is null, the synchronized statement throws, and the swallowed
						// exception leaves the client where it is.
						synchronized (nc.actGame) {
							nc.leaveGame();
							nc.chooseGame();
						}
					} catch (NullPointerException e) {

					}

				} else if (cmd[0].equals("ALERT")) {
					// cmd[1] is appended to the alert text and shown as a timestamped server entry
					// with a sound.
					Calendar cal = Calendar.getInstance();
					final String time = cal.get(Calendar.HOUR_OF_DAY) + ":"
							+ cal.get(Calendar.MINUTE) + ":"
							+ cal.get(Calendar.SECOND);
					final String alerter = cmd[1];

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							nc.newChatEntry(time, Languages.SERVER[nc.L],
									Fraction.ADMIN,
									Languages.alertReceived[nc.L] + alerter,
									-1, false);
							nc.playAudioFile("message.mp3", true);
						}
					});
				}
				else if (cmd[0].equals("SETHAVEHPFROMHQ")) {
					try {
						synchronized (nc.ng) {
							// Boolean.parseBoolean gives true only for "true", ignoring case, so
							// "1" counts as false and lowers actHP. Each message changes actHP by
							// one whatever the flag held before, so two "true" messages add 2.
							final int tokenID = Integer.parseInt(cmd[1]);
							final boolean have = Boolean.parseBoolean(cmd[2]);
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(tokenID)));
							if (have) {
								t.haveExtraHPfromHQ = true;
								t.actHP++;
							} else {
								t.actHP--;
								t.haveExtraHPfromHQ = false;
							}
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.ng.boardPanel.repaint();
								}
							});
						}
					} catch (NullPointerException e) {

					}
				}
				else if (cmd[0].equals("BLOCK")) {
					try {
						synchronized (nc.ng) {
							final int tokenID = Integer.parseInt(cmd[1]);
							Token t = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(tokenID)));
							// Clears placedRecently and the movedFrom record for token cmd[1].
							t.placedRecently = false;
							t.movedFrom.clear();
						}
					} catch (NullPointerException e) {

					}
				}
				else if (cmd[0].equals("TARGETINGASK")) {
					// The lock is taken outside the try, so a null nc.ng goes to the outer catch
					// and is logged. The inner catch swallows any Exception, and targeting stays
					// true if a later step fails. cmd[1] is the shooter, and cmd[3] onward are
					// target ids. For example, "TARGETINGASK■12■x■4■9" gives targets 4 and 9.
					synchronized (nc.ng) {
						try {
							nc.ng.targeting = true;

							nc.playAudioFile("message.mp3", true);
							nc.ng.shooter = (Token) nc.ng.allTokens.get(nc.ng.allTokens
									.indexOf(new Token(Integer
											.parseInt(cmd[1]))));
							nc.ng.shooterTargets = new LinkedList<Token>();
							for (int i = 3; i < cmd.length; i++) {
								nc.ng.shooterTargets.add((Token) nc.ng.allTokens
										.get(nc.ng.allTokens.indexOf(new Token(
												Integer.parseInt(cmd[i])))));
							}
							// po 3 minutach cel wybierany jest losowo
							nc.ng.targetingCounter = new Thread() {
								public void run() {
									try {
										sleep(180000);
										// Wylosuj cel
										Random rand = new Random();
										nc.ng.choosedTarget(nc.ng.shooterTargets
												.get(rand
														.nextInt(nc.ng.shooterTargets
																.size())));

									} catch (InterruptedException e) {

									}
								}
							};
							nc.ng.targetingCounter.start();
							// The shooter's name is picked by the client language index nc.L, like
							// the Languages texts.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									nc.ng.boardPanel.repaint();
									JOptionPane
											.showMessageDialog(
													null,
													Languages.clickOnTarget[nc.L][0]
															+ nc.ng.shooter.name[nc.L]
															+ Languages.clickOnTarget[nc.L][1],
													"Neuroshima Hex Online",
													JOptionPane.INFORMATION_MESSAGE);
									nc.ng.boardPanel
											.addMouseListener(nc.ng.boardPanelTargetingListener);
								}
							});

						} catch (Exception e) {
						}
					}

				}

			} catch (Exception e) {
				// Logged rather than rethrown, so one bad command never stops the thread.
				nc.log(e);
			}
		}
	}
}
