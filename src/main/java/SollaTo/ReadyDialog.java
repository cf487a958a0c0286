/*
 * A modal pre-game dialog with a chat area, a list of the game's players, a message field with a
 * send button, and buttons to change team, get ready or leave the game. The constructor builds and
 * packs every component, then centers the dialog on nc.resolution. Pressing Enter in the message
 * field clicks the send button. The send, cancel, ready and switch buttons get no action listeners
 * here and are exposed as public fields. The chat pane, player list and message field each tile
 * nc.lightBackground behind their own content. updatePlayersList later swaps in a new player model
 * on the event thread.
 */
package SollaTo;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**Planszetka przedgrowa z czatem i informacją o składzie graczy.*/
public class ReadyDialog extends javax.swing.JDialog {
    /**
     * Shared client state read throughout: owner frame, screen resolution, fonts, language index
     * L, current game and player, and the tile image used by the paint overrides.
     */
    NeuroClient nc;

    /**Standardowy konstruktor.
     *@param nc NeuroClient, obiekt zawierający wszelkie informacje o stanie klienta.*/
    public ReadyDialog(NeuroClient nc) {
        // Passing true makes the dialog modal, so showing it blocks the caller until the dialog is
        // closed.
        super(nc.frame, true);
        this.nc = nc;
        // Must come before setLocation: the size read there is only set by pack() at the end of
        // initComponents, and before that it is zero.
        initComponents();
        // Centers on the screen, truncating to int; e.g. width 1280 and dialog width 400 give x =
        // 640 - 200 = 440.
        setLocation(new Double(nc.resolution.getWidth() / 2 - getWidth() / 2).
                    intValue(),
                    new Double(nc.resolution.getHeight() / 2 -
                               getHeight() / 2).intValue());
    }

    /**Uaktualnia listę obecnych w grze graczy.
     *@param newItems lista graczy.*/
    public void updatePlayersList(final DefaultListModel newItems) {
        // Swing models must be changed on the event thread, so the swap is queued and the calling
        // thread returns at once.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Only excludes other code that also locks the playersList object.
                synchronized (playersList) {
                    // Replaces the model set in initComponents (nc.actGame.players) rather than
                    // editing it.
                    playersList.setModel(newItems);
                    playersList.revalidate();
                    playersList.repaint();
                }
            }
        });
    }

    /**
     * Builds components, configures them, lays them out, then packs; the layout groups reference
     * every component, so all must exist first.
     */
    private void initComponents() {
        mainPanel = new PortalPanel(nc, PortalPanel.MEDIUM);
        chatScroller = new javax.swing.JScrollPane();
        // Tiles nc.lightBackground under the text; setOpaque(false) below stops the default paint
        // from filling the background over the tiles.
        chatPane = new javax.swing.JTextPane() {
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                // The +1 covers a partly visible last row or column; e.g. height 164 with a 100 px
                // tile gives 2 rows. The image must report a positive size or the division fails.
                int verticalTimes = getHeight() /
                                    (nc.lightBackground.getHeight(null)) + 1;
                int horizontalTimes = getWidth() /
                                      (nc.lightBackground.getWidth(null)) + 1;
                for (int i = 0; i < verticalTimes; i++) {
                    for (int j = 0; j < horizontalTimes; j++) {
                        g2.drawImage(nc.lightBackground,
                                     j * nc.lightBackground.getWidth(null),
                                     i * nc.lightBackground.getHeight(null),
                                     null);
                    }
                }
                // Called after tiling so the text is drawn on top of the background.
                super.paintComponent(g);
            }
        };
        playersListScroller = new javax.swing.JScrollPane();
        // Same tiled background as the chat pane, behind the list cells.
        playersList = new javax.swing.JList() {
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                int verticalTimes = getHeight() /
                                    (nc.lightBackground.getHeight(null)) + 1;
                int horizontalTimes = getWidth() /
                                      (nc.lightBackground.getWidth(null)) + 1;
                for (int i = 0; i < verticalTimes; i++) {
                    for (int j = 0; j < horizontalTimes; j++) {
                        g2.drawImage(nc.lightBackground,
                                     j * nc.lightBackground.getWidth(null),
                                     i * nc.lightBackground.getHeight(null),
                                     null);
                    }
                }
                super.paintComponent(g);
            }
        };
        switchButton = new javax.swing.JButton();
        // Same tiled background as the chat pane, behind the typed text.
        messageField = new javax.swing.JTextField() {
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                int verticalTimes = getHeight() /
                                    (nc.lightBackground.getHeight(null)) + 1;
                int horizontalTimes = getWidth() /
                                      (nc.lightBackground.getWidth(null)) + 1;
                for (int i = 0; i < verticalTimes; i++) {
                    for (int j = 0; j < horizontalTimes; j++) {
                        g2.drawImage(nc.lightBackground,
                                     j * nc.lightBackground.getWidth(null),
                                     i * nc.lightBackground.getHeight(null),
                                     null);
                    }
                }
                super.paintComponent(g);
            }
        };
        sendMessageButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        readyButton = new javax.swing.JToggleButton();

        // Closing the window disposes the dialog, which also ends the modal block in the caller.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Neuroshima Hex Online | " + Languages.Player[nc.L] +
                 nc.actNick);
        chatScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, "CHAT",
                                                nc.falloutFont, true));
        chatScroller.setOpaque(false);
        chatPane.setEditable(false);
        chatPane.setFont(nc.falloutFont);
        chatPane.setOpaque(false);
        chatScroller.setViewportView(chatPane);

        playersListScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT,
                Languages.playersListInGame[nc.L], nc.falloutFont,
                true));
        playersListScroller.setOpaque(false);
        playersList.setFont(nc.falloutFont);
        // Starts from the game's own player model until updatePlayersList supplies another.
        playersList.setModel(nc.actGame.players);
        playersList.setCellRenderer(new PlayersListRenderer(nc));
        playersList.setOpaque(false);
        playersListScroller.setViewportView(playersList);

        switchButton.setFont(nc.falloutFont);
        switchButton.setText(Languages.changeTeam[nc.L]);
        // Team switching is offered only in team games and only to the game's creator.
        switchButton.setEnabled(nc.actGame.teamplay && nc.actPlayer.isCreator);
        switchButton.setHorizontalTextPosition(SwingConstants.CENTER);

        messageField.setFont(nc.falloutFont.deriveFont(13f));
        messageField.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, true));
        messageField.setOpaque(false);
        messageField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                enterPressedListener(evt);
            }
        });
        sendMessageButton.setFont(nc.falloutFont);
        sendMessageButton.setText(Languages.send[nc.L]);
        cancelButton.setFont(nc.falloutFont);
        cancelButton.setText(Languages.leaveGame[nc.L]);
        readyButton.setFont(nc.falloutFont);
        readyButton.setText(Languages.ready[nc.L]);
        // Disabled when nc.obs is set.
        readyButton.setEnabled(!nc.obs);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Horizontal layout: switch button beside the player list, the chat full width, the
        // message field with the send button, and a bottom row with ready on the left and cancel
        // on the right.
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(mainPanelLayout.createSequentialGroup().addContainerGap().
                         addGroup(mainPanelLayout.createParallelGroup(GroupLayout.
                                 Alignment.LEADING).
                                 addGroup(mainPanelLayout.createSequentialGroup().
                                          addComponent(switchButton).addGap(18, 18, 18).
                                          addComponent(playersListScroller,
                                                       GroupLayout.DEFAULT_SIZE, 263,
                                                       Short.MAX_VALUE)).
                                 addComponent(chatScroller, GroupLayout.Alignment.TRAILING,
                                              GroupLayout.DEFAULT_SIZE, 382,
                                              Short.MAX_VALUE).
                                 addGroup(GroupLayout.Alignment.TRAILING,
                                          mainPanelLayout.createSequentialGroup().
                                          addGap(10, 10, 10).addComponent(messageField,
                                                  GroupLayout.DEFAULT_SIZE, 253,
                                                  Short.MAX_VALUE).
                                          addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).
                                          addComponent(sendMessageButton).addGap(8, 8, 8))).
                         addContainerGap()).
                addGroup(GroupLayout.Alignment.TRAILING,
                         mainPanelLayout.createSequentialGroup().
                         addGap(57, 57, 57).addComponent(readyButton).
                         addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 90,
                                         Short.MAX_VALUE).
                         addComponent(cancelButton).addGap(55, 55, 55))
        );
        // Vertical layout: chat fixed at 164 px, then the message row, then the player list (which
        // grows) alongside the switch button, then the ready and cancel row.
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(mainPanelLayout.createSequentialGroup().addContainerGap().
                         addComponent(chatScroller, GroupLayout.PREFERRED_SIZE, 164,
                                      GroupLayout.PREFERRED_SIZE).addGap(9, 9, 9).
                         addGroup(mainPanelLayout.createParallelGroup(GroupLayout.
                                 Alignment.BASELINE).addComponent(sendMessageButton).
                                  addComponent(messageField, GroupLayout.PREFERRED_SIZE, 33,
                                               GroupLayout.PREFERRED_SIZE)).
                         addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
                                  addGroup(mainPanelLayout.createSequentialGroup().addGap(19, 19, 19).
                                           addComponent(playersListScroller,
                                                        GroupLayout.DEFAULT_SIZE, 108,
                                                        Short.MAX_VALUE).
                                           addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)).
                                  addGroup(GroupLayout.Alignment.TRAILING,
                                           mainPanelLayout.createSequentialGroup().
                                           addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                                           addComponent(switchButton).addGap(44, 44, 44))).
                         addGroup(mainPanelLayout.createParallelGroup(
                               GroupLayout.Alignment.BASELINE).addComponent(
                               cancelButton).addComponent(readyButton)).
                         addContainerGap()));

        // The content pane holds only mainPanel, stretched in both directions.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Sizes the dialog to its preferred layout; the constructor's centering relies on this
        // size.
        pack();
    }

    /**
     * Reacts only to Enter; doClick fires the send button's listeners just as a mouse click would.
     */
    private void enterPressedListener(KeyEvent evt) {
        if ((evt.getKeyCode()) == KeyEvent.VK_ENTER) {
            sendMessageButton.doClick();
        }
    }

    /**
     * Public so other classes can attach behavior and read or update these components.
     */
    public javax.swing.JButton cancelButton;
    public javax.swing.JTextPane chatPane;
    private javax.swing.JScrollPane chatScroller;
    private javax.swing.JPanel mainPanel;
    public javax.swing.JTextField messageField;
    public javax.swing.JList playersList;
    private javax.swing.JScrollPane playersListScroller;
    public javax.swing.JToggleButton readyButton;
    public javax.swing.JButton sendMessageButton;
    public javax.swing.JButton switchButton;
}
