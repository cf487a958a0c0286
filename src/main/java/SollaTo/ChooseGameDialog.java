/*
 * Modal lobby window over NeuroClient.frame, centred on the screen. It shows lists of open games,
 * of the players in the watched game, of factions still free to pick and of logged-in players,
 * with a chat pane, a message field and a password field. Each public update method only posts a
 * Runnable to the Swing event thread and returns at once; that Runnable merges or replaces list
 * models and rewrites the headers of the scroll pane borders. When updateGamesList replaces the
 * watched game, it calls updatePlayersList, which rebuilds the factions list from that game's
 * settings and its current players.
 */
package SollaTo;

import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Widgets are built once in initComponents; after that only the list models, list selections and
 * border headers change, through the update methods.
 */
public class ChooseGameDialog extends javax.swing.JDialog {

    /**
     * Shared client object supplying the font, the language index L used to pick strings from
     * Languages, the tiled background image, the watched game and the log sink.
     */
    NeuroClient nc;
    /**
     * Used only in the window title, e.g. 1.5 yields "v1.5".
     */
    double version;

    /**
     * Live model of loggedPlayersList; updateLoggedPlayersList edits this same object in place
     * rather than installing a new one.
     */
    DefaultListModel loggedPlayersListItems = new DefaultListModel();
    /**
     * Installed on playersList at start only; updatePlayersList swaps in the caller's model, after
     * which this field is no longer the one displayed.
     */
    DefaultListModel playersListItems = new DefaultListModel();
    /**
     * Like playersListItems, this is replaced: each updatePlayersList call gives fractionsList a
     * freshly built model.
     */
    DefaultListModel fractionsListItems = new DefaultListModel();
    /**
     * Live model of gamesList, edited in place by updateGamesList.
     */
    DefaultListModel gamesListItems = new DefaultListModel();

    /** Creates new form ChooseGameDialog */
    public ChooseGameDialog(NeuroClient nc, double version) {
        // true makes the dialog modal, so showing it blocks the caller until the dialog closes.
        super(NeuroClient.frame, true);
        this.nc = nc;
        this.version = version;
        initComponents();
        // Centring needs the size that pack() sets at the end of initComponents; before that,
        // width and height are zero. Example: a 1920x1080 resolution and a 1000x700 dialog give
        // (960-500, 540-350) = (460, 190).
        setLocation(new Double(NeuroClient.resolution.getWidth()/2 - this.getWidth()/2).intValue(), new Double(NeuroClient.resolution.getHeight()/2 - this.getHeight()/2).intValue());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created before any is configured, because the layout code below
        // refers to all of them together.
        donateButton = new javax.swing.JButton();
        // mainPanel is the single container for every widget; the content pane holds nothing else.
        mainPanel = new PortalPanel(nc, PortalPanel.MEDIUM);
        playersListScroller = new javax.swing.JScrollPane();
        // Each of the five custom-painted components repeats this override: it tiles
        // nc.lightBackground from the top-left corner, then lets normal painting draw on top.
        // Because the component is set non-opaque below, super.paintComponent leaves the tiles
        // visible.
        playersList = new JList(){
            public void paintComponent(Graphics g){
                Graphics2D g2 = (Graphics2D)g;
                // One extra tile per axis covers the partial remainder, e.g. height 250 with
                // 100-pixel tiles gives 250/100+1 = 3 rows at y = 0, 100, 200. While the image
                // size is unknown, getHeight returns -1, and for a non-empty component the count
                // comes out zero or negative, so no tiles are drawn.
                int verticalTimes = this.getHeight()/nc.lightBackground.getHeight(null)+1;
                int horizontalTimes = this.getWidth()/nc.lightBackground.getWidth(null)+1;
                for(int i=0; i<verticalTimes; i++){
                    for(int j=0; j<horizontalTimes; j++){
                        g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null), i*nc.lightBackground.getHeight(null), null);
                    }
                }
                // Must come after the tiles, otherwise the tiles would cover the list cells.
                super.paintComponent(g);
            }
        };
        gamesListScroller = new javax.swing.JScrollPane();
        // Same tiled painting as playersList, with game cells rendered over it.
        gamesList = new JList(){
            public void paintComponent(Graphics g){
                Graphics2D g2 = (Graphics2D)g;
                int verticalTimes = this.getHeight()/nc.lightBackground.getHeight(null)+1;
                int horizontalTimes = this.getWidth()/nc.lightBackground.getWidth(null)+1;
                for(int i=0; i<verticalTimes; i++){
                    for(int j=0; j<horizontalTimes; j++){
                        g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null), i*nc.lightBackground.getHeight(null), null);
                    }
                }
                super.paintComponent(g);
            }
        };
        fractionsListScroller = new javax.swing.JScrollPane();
        fractionsList = new JList(){
            public void paintComponent(Graphics g){
                Graphics2D g2 = (Graphics2D)g;
                int verticalTimes = this.getHeight()/nc.lightBackground.getHeight(null)+1;
                int horizontalTimes = this.getWidth()/nc.lightBackground.getWidth(null)+1;
                for(int i=0; i<verticalTimes; i++){
                    for(int j=0; j<horizontalTimes; j++){
                        g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null), i*nc.lightBackground.getHeight(null), null);
                    }
                }
                super.paintComponent(g);
            }
        };
        cancelButton = new javax.swing.JButton();
        newGameButton = new javax.swing.JButton();
        joinButton = new javax.swing.JButton();
        // The message field also tiles the background behind its text.
        messageField = new JTextField(){
            public void paintComponent(Graphics g){
                Graphics2D g2 = (Graphics2D)g;
                int verticalTimes = this.getHeight()/nc.lightBackground.getHeight(null)+1;
                int horizontalTimes = this.getWidth()/nc.lightBackground.getWidth(null)+1;
                for(int i=0; i<verticalTimes; i++){
                    for(int j=0; j<horizontalTimes; j++){
                        g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null), i*nc.lightBackground.getHeight(null), null);
                    }
                }
                super.paintComponent(g);
            }
        };
        sendMessageButton = new javax.swing.JButton();
        chatScroller = new javax.swing.JScrollPane();
        // The chat pane tiles the same background behind its styled text.
        chatPane = new JTextPane(){
            public void paintComponent(Graphics g){
                Graphics2D g2 = (Graphics2D)g;
                int verticalTimes = this.getHeight()/nc.lightBackground.getHeight(null)+1;
                int horizontalTimes = this.getWidth()/nc.lightBackground.getWidth(null)+1;
                for(int i=0; i<verticalTimes; i++){
                    for(int j=0; j<horizontalTimes; j++){
                        g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null), i*nc.lightBackground.getHeight(null), null);
                    }
                }
                super.paintComponent(g);
            }
        };
        loggedPlayersListScroller = new javax.swing.JScrollPane();
        loggedPlayersList = new JList(){
            public void paintComponent(Graphics g){
                Graphics2D g2 = (Graphics2D)g;
                int verticalTimes = this.getHeight()/nc.lightBackground.getHeight(null)+1;
                int horizontalTimes = this.getWidth()/nc.lightBackground.getWidth(null)+1;
                for(int i=0; i<verticalTimes; i++){
                    for(int j=0; j<horizontalTimes; j++){
                        g2.drawImage(nc.lightBackground, j*nc.lightBackground.getWidth(null), i*nc.lightBackground.getHeight(null), null);
                    }
                }
                super.paintComponent(g);
            }
        };
        passwordField = new JTextField();
        forumButton = new javax.swing.JButton();
        facebookButton = new javax.swing.JButton();

        donateButton.setFont(nc.falloutFont);
        donateButton.setText(Languages.donateUs[nc.L]);

        // Closing through the window frame disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The title is fixed at construction from version, the localised player label and
        // nc.actNick; a later change of nickname does not update it.
        setTitle("Neuroshima Hex Online v" + version+" | "+Languages.Player[nc.L]+nc.actNick);
        // Zero bounds are overwritten by pack() at the end and then by the constructor's
        // setLocation.
        setBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setFont(nc.falloutFont);
        setModal(true);
        setName("ChooseGameDialog"); // NOI18N

        // The header given here is stored in the border's header field. updateGamesList and
        // updateLoggedPlayersList later overwrite that field on their own borders to append
        // counts, while this players header stays fixed.
        playersListScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, Languages.playersList[nc.L], nc.falloutFont, true));
        playersListScroller.setOpaque(false);

        playersList.setFont(nc.falloutFont);
        playersList.setModel(playersListItems);
        playersList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        playersList.setCellRenderer(new PlayersListRenderer(nc));
        playersList.setOpaque(false);
        playersListScroller.setViewportView(playersList);

        gamesListScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, Languages.gamesList[nc.L], nc.falloutFont, true));
        gamesListScroller.setOpaque(false);
        
         gamesList.setFont(nc.falloutFont);
         gamesList.setModel(gamesListItems);
         gamesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
         gamesList.setCellRenderer(new GamesListRenderer(nc));
         gamesList.setOpaque(false);
         gamesListScroller.setViewportView(gamesList);

         fractionsListScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, Languages.avaiableFractions[nc.L],nc.falloutFont, true));
         fractionsListScroller.setOpaque(false);

         fractionsList.setFont(nc.falloutFont);
         fractionsList.setModel(fractionsListItems);
         fractionsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
         fractionsList.setCellRenderer(new FractionsListRenderer(nc));
         fractionsList.setOpaque(false);
         fractionsListScroller.setViewportView(fractionsList);

         cancelButton.setFont(nc.falloutFont);
         cancelButton.setText(Languages.exit[nc.L]);
         
         newGameButton.setFont(nc.falloutFont);
         newGameButton.setText(Languages.createGame[nc.L]);

         joinButton.setFont(nc.falloutFont);
         joinButton.setText(Languages.joinGame[nc.L]);
         // Only joinButton, forumButton and facebookButton get action listeners in this class.
         joinButton.addActionListener(new java.awt.event.ActionListener() {
             public void actionPerformed(java.awt.event.ActionEvent evt) {
                 joinButtonActionPerformed(evt);
             }
         });

         // Chat entry uses a 13-point variant of the shared font; the other components use the
         // font unchanged.
         messageField.setFont(nc.falloutFont.deriveFont(13f));
         messageField.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, true));
         messageField.setOpaque(false);
         // keyPressed is used so the check can compare key codes against VK_ENTER.
         messageField.addKeyListener(new KeyAdapter(){
             public void keyPressed(KeyEvent evt){
                 enterPressedListener(evt);
             }
         });

         sendMessageButton.setFont(nc.falloutFont);
         sendMessageButton.setMnemonic('\n');
         sendMessageButton.setText(Languages.send[nc.L]);

         // The chat header is fixed text, not taken from Languages like the other headers.
         chatScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, "CHAT", nc.falloutFont, true));
         chatScroller.setOpaque(false);

         // Read-only for the user; text can only be put in programmatically.
         chatPane.setEditable(false);
         chatPane.setFont(nc.falloutFont);
         chatPane.setOpaque(false);
         chatScroller.setViewportView(chatPane);

         // The initial header shows a count of zero followed by a colon; the first
         // updateLoggedPlayersList replaces it with the real count and no colon.
         loggedPlayersListScroller.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, Languages.loggedPlayers[nc.L]+"("+0+"):", nc.falloutFont, true));
         loggedPlayersListScroller.setOpaque(false);
         
         loggedPlayersList.setFont(nc.falloutFont);
         loggedPlayersList.setModel(loggedPlayersListItems);
         loggedPlayersList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
         loggedPlayersList.setCellRenderer(new LoggedPlayersListRenderer(nc));
         loggedPlayersList.setOpaque(false);
         loggedPlayersListScroller.setViewportView(loggedPlayersList);
         // Mouse clicks on logged-in players go to a listener built from nc.
         loggedPlayersList.addMouseListener(new PlayersContextMenuListener(nc));

         passwordField.setFont(nc.falloutFont);
         passwordField.setText(Languages.typePassword[nc.L]);
         // Starts disabled, so the prompt text cannot be edited until other code enables the
         // field.
         passwordField.setEnabled(false);
         passwordField.addKeyListener(new KeyAdapter(){
             public void keyPressed(KeyEvent evt){
                 passwordEnterPressedListener(evt);
             }
         });

         forumButton.setFont(nc.falloutFont);
         forumButton.setText(Languages.visitForums[nc.L]);
         forumButton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent evt){
                 forumsButtonActionHandler(evt);
             }
         });
                  
         facebookButton.setFont(nc.falloutFont);
         facebookButton.setText(Languages.visitFacebook[nc.L]);
         facebookButton.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent evt){
                 facebookButtonActionHandler(evt);
             }
         });


         // Three columns side by side. The left column holds the games, players and factions lists
         // above a 2x2 grid of cancel/new-game and password/join. The middle column holds the chat
         // above the message row, and the right column holds the logged-players list over the two
         // link buttons. The middle numbers are preferred widths, and Short.MAX_VALUE lets each
         // one stretch when the dialog widens.
         GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
         mainPanel.setLayout(mainPanelLayout);
         mainPanelLayout.setHorizontalGroup(
             mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
             .addGroup(mainPanelLayout.createSequentialGroup()
                 .addContainerGap()
                 .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addComponent(gamesListScroller, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
                     .addComponent(playersListScroller, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
                     .addComponent(fractionsListScroller, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
                     .addGroup(mainPanelLayout.createSequentialGroup()
                         .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                             .addComponent(cancelButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                             .addComponent(newGameButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                         .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                             .addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 101, Short.MAX_VALUE)
                             .addComponent(joinButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                 .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup(mainPanelLayout.createSequentialGroup()
                         .addComponent(messageField, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                         .addComponent(sendMessageButton))
                     .addComponent(chatScroller, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE))
                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                 .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                     .addComponent(loggedPlayersListScroller, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                     .addComponent(forumButton, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                     .addComponent(facebookButton, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE))
                 .addContainerGap())
         );
         // Vertically, the games list and chat take up extra height, the players list is pinned at
         // 155 pixels and the factions list at its preferred height. On the right, the
         // logged-players list takes everything above the two link buttons.
         mainPanelLayout.setVerticalGroup(
             mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
             .addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                 .addContainerGap()
                 .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup(mainPanelLayout.createSequentialGroup()
                         .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                             .addGroup(mainPanelLayout.createSequentialGroup()
                                 .addComponent(gamesListScroller, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
                                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                 .addComponent(playersListScroller, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                 .addComponent(fractionsListScroller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                             .addComponent(chatScroller, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE))
                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                         .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                             .addGroup(mainPanelLayout.createSequentialGroup()
                                 .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                     .addComponent(sendMessageButton, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                     .addComponent(messageField, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE))
                                 .addGap(11, 11, 11))
                             .addGroup(mainPanelLayout.createSequentialGroup()
                                 .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                     .addComponent(joinButton)
                                     .addComponent(newGameButton))
                                 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                 .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                     .addComponent(cancelButton)
                                     .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                     .addGroup(mainPanelLayout.createSequentialGroup()
                         .addComponent(loggedPlayersListScroller, GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE)
                         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                         .addComponent(forumButton)
                         .addComponent(facebookButton)))
                 .addContainerGap())
         );

         newGameButton.getAccessibleContext().setAccessibleDescription("Dupa dupa dupa");

         // The content pane holds only mainPanel, stretched to fill it in both directions.
         GroupLayout layout = new GroupLayout(getContentPane());
         getContentPane().setLayout(layout);
         layout.setHorizontalGroup(
             layout.createParallelGroup(GroupLayout.Alignment.LEADING)
             .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         );
         layout.setVerticalGroup(
             layout.createParallelGroup(GroupLayout.Alignment.LEADING)
             .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         );
         // Sizes the dialog to the layout's preferred sizes, which the constructor then uses to
         // centre it.
         pack();
    }

    private void joinButtonActionPerformed(ActionEvent evt){
    }
    /**
     * Enter in the message field acts like pressing the send button, running whatever listeners
     * that button has, just as a mouse click would.
     */
    private void enterPressedListener(KeyEvent evt){
        if(evt.getKeyCode() == KeyEvent.VK_ENTER){
            sendMessageButton.doClick();
        }
    }

    /**
     * Enter in the password field triggers joinButton the same way; doClick on a disabled button
     * fires nothing.
     */
    private void passwordEnterPressedListener(KeyEvent evt){
        if(evt.getKeyCode() == KeyEvent.VK_ENTER){
            joinButton.doClick();
        }
    }
    /**
     * Opens the forum page in the system browser. A malformed URI or a browse failure is only
     * logged through nc.log, and the dialog stays open.
     */
    private void forumsButtonActionHandler(java.awt.event.ActionEvent evt){
        java.awt.Desktop desktop = Desktop.getDesktop();
        try {
            desktop.browse(new java.net.URI("http://forum.boardgame.example"));
        } catch (URISyntaxException ex) {
            nc.log(ex);
        }
        catch (IOException ex) {
            nc.log(ex);
        }
    }
    
    /**
     * Same pattern as the forum handler, for the social-media page.
     */
    private void facebookButtonActionHandler(java.awt.event.ActionEvent evt){
        java.awt.Desktop desktop = Desktop.getDesktop();
        try {
            desktop.browse(new java.net.URI("http://www.facebook.com/pages/Game-Page/000000000000000"));
        } catch (URISyntaxException ex) {
            nc.log(ex);
        }
        catch (IOException ex) {
            nc.log(ex);
        }        
    }

    /**
     * Merges the received player list into the displayed model instead of replacing it, so entries
     * that are unchanged keep their objects.
     */
    public void updateLoggedPlayersList(final DefaultListModel newItems){
        // The lock is held only while the Runnable is posted; the body itself runs later on the
        // event thread without it.
        synchronized(loggedPlayersList){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    DefaultListModel oldItems = loggedPlayersListItems;
                    // Removals are gathered first because removing while walking oldItems by index
                    // would shift later elements down and skip the one after each removed entry.
                    DefaultListModel itemsToRemove = new DefaultListModel();
                    for(int i=0; i<oldItems.size(); i++){
                        // contains and indexOf compare with Player.equals, so an entry counts as
                        // the same player even when its ping or faction differ.
                        if(!newItems.contains((Player)oldItems.get(i))){
                            itemsToRemove.addElement((Player)oldItems.get(i));
                        }
                    }
                    for(int i=0; i<itemsToRemove.size(); i++){
                        oldItems.removeElement((Player)itemsToRemove.get(i));
                    }
                    for(int i=0; i<newItems.size(); i++){
                        if(!oldItems.contains((Player)newItems.get(i))){
                            oldItems.addElement((Player)newItems.get(i));
                        }else{
                            // An existing entry is overwritten only when its faction or ping
                            // changed. Example: old [A, B] and new [B', C], where B' equals B but
                            // has a new ping. A is removed, B becomes B' and C is appended, giving
                            // [B', C] before sorting.
                            if(!((Player)oldItems.getElementAt(oldItems.indexOf((Player)newItems.get(i)))).fraction.equals(((Player)newItems.get(i)).fraction) || ((Player)oldItems.getElementAt(oldItems.indexOf((Player)newItems.get(i)))).ping != ((Player)newItems.get(i)).ping)
                            oldItems.setElementAt((Player)newItems.get(i), oldItems.indexOf((Player)newItems.get(i)));
                        }
                    }
                    // Sorting uses Player's natural ordering, so Collections.sort needs Player to
                    // be Comparable; the model is then cleared and refilled in sorted order.
                    ArrayList sortedList = new ArrayList();
                    for(int i=0; i<oldItems.size(); i++){
                        sortedList.add((Player)oldItems.get(i));
                    }
                    Collections.sort(sortedList);
                    oldItems.clear();
                    for(int i=0; i<sortedList.size(); i++){
                        oldItems.addElement(sortedList.get(i));
                    }
                    PortalBorder pb = (PortalBorder)loggedPlayersListScroller.getBorder();
                    // The header shows the merged size, e.g. "(2)" for the example above. Setting
                    // the border's field triggers no repaint itself, hence the explicit repaint.
                    pb.header = Languages.loggedPlayers[nc.L]+"("+oldItems.size()+")";
                    loggedPlayersListScroller.repaint();
                }
            });
        }
    }
    /**
     * Same merge as for logged players, but unsorted: new games are appended at the end, and an
     * existing entry is replaced only when Game.shouldBeReplacedBy approves the new one.
     */
    public void updateGamesList(final DefaultListModel newItems){
        synchronized(gamesList){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    DefaultListModel oldItems = gamesListItems;
                    DefaultListModel itemsToRemove = new DefaultListModel();
                    for(int i=0; i<oldItems.size(); i++){
                        if(!newItems.contains((Game)oldItems.get(i))){
                            itemsToRemove.addElement((Game)oldItems.get(i));
                        }
                    }
                    for(int i=0; i<itemsToRemove.size(); i++){
                        oldItems.removeElement((Game)itemsToRemove.get(i));
                    }
                    for(int i=0; i<newItems.size(); i++){
                        if(!oldItems.contains((Game)newItems.get(i))){
                            oldItems.addElement((Game)newItems.get(i));
                        }else if(((Game)oldItems.get(oldItems.indexOf((Game)newItems.get(i)))).shouldBeReplacedBy((Game)newItems.get(i))){
                            oldItems.setElementAt((Game)newItems.get(i), oldItems.indexOf((Game)newItems.get(i)));
                            // When the replaced game is the watched one, nc.watchingGame is
                            // pointed at the new object and the lists are rebuilt from it.
                            // updatePlayersList posts its own Runnable, so that rebuild runs after
                            // this one finishes.
                            if(newItems.get(i).equals(nc.watchingGame)){
                                nc.watchingGame = (Game)newItems.get(i);
                                // The current playersList model is passed back, so the players
                                // shown stay the same and only the factions list is recomputed
                                // from the new game settings.
                                updatePlayersList(nc.watchingGame, (DefaultListModel)playersList.getModel());
                            }
                            gamesList.revalidate();
                            gamesList.repaint();
                        }
                    }
                    ((PortalBorder)gamesListScroller.getBorder()).header = Languages.gamesList[nc.L]+"("+oldItems.size()+")";
                    // The header count includes games kept, added and replaced in this merge.
                    gamesListScroller.repaint();
                }
            });
        }
    }

    /**
     * Installs newItems as playersList's model and builds a new factions model for game, all
     * inside a Runnable on the event thread.
     */
    public void updatePlayersList(final Game game, final DefaultListModel newItems){
        synchronized(playersList){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    playersList.setModel(newItems);
                    DefaultListModel newFractionsItems = new DefaultListModel();
                    // With a null game the factions model stays empty, and setSelectedIndex(0)
                    // below is ignored because the index is past the end.
                    if(game != null){
                        // Games with random factions offer only the RANDOM entry.
                        if(game.randomFractions){
                            newFractionsItems.addElement(Fraction.RANDOM);
                        }else{
                            // With no players in the game the pool is not built, so only OBS ends
                            // up listed.
                            if(newItems.size() > 0){
                                ArrayList avaiableFractions = new ArrayList();
                                // The pool is built in order: standard armies first, then babel,
                                // then duel. Standard armies use dupList when duplicates are
                                // allowed.
                                if(game.standardArmies){
                                    if(game.duplicates){
                                        avaiableFractions.addAll(Fraction.dupList);
                                    }else{ 
                                        avaiableFractions.addAll(Fraction.list);
                                    }
                                }
                                if(game.babelArmies){
                                    avaiableFractions.addAll(Fraction.babelList);
                                }
                                if(game.duelArmies){
                                    avaiableFractions.addAll(Fraction.duelList);
                                }

                                for(int i=0; i<newItems.size(); i++){
                                    // ArrayList.remove(Object) drops only the first equal entry,
                                    // so each player's faction removes one copy from the pool.
                                    avaiableFractions.remove(((Player)newItems.get(i)).fraction);
                                }
                                for(int i=0; i<avaiableFractions.size(); i++){
                                    newFractionsItems.addElement(avaiableFractions.get(i));
                                }
                            }
                        }
                        // A full game offers no faction at all; e.g. playersSize 2 with nPlayers 2
                        // clears the list.
                        if(game.playersSize >= game.nPlayers){
                            newFractionsItems.clear();
                        }
                        // OBS is appended for every non-null game, so it is always the last row.
                        newFractionsItems.addElement(Fraction.OBS);
                    }
                    // Selecting index 0 preselects the first free faction, or OBS when nothing
                    // else is left. Example: a pool of five with two taken leaves three factions
                    // plus OBS, four rows with the first faction selected.
                    fractionsList.setModel(newFractionsItems);
                    fractionsList.setSelectedIndex(0);
                }
            });
        }
    }

    /**
     * Assigned in initComponents; the public fields can be read and changed by other classes.
     */
    public javax.swing.JButton cancelButton;
    public javax.swing.JTextPane chatPane;
    private javax.swing.JButton donateButton;
    private javax.swing.JButton forumButton;
    private javax.swing.JButton facebookButton;
    public javax.swing.JList fractionsList;
    public javax.swing.JList gamesList;
    private javax.swing.JScrollPane gamesListScroller;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane chatScroller;
    private javax.swing.JScrollPane fractionsListScroller;
    public javax.swing.JButton joinButton;
    public javax.swing.JList loggedPlayersList;
    private javax.swing.JScrollPane loggedPlayersListScroller;
    public javax.swing.JTextField messageField;
    public javax.swing.JButton newGameButton;
    public javax.swing.JTextField passwordField;
    public javax.swing.JList playersList;
    private javax.swing.JScrollPane playersListScroller;
    public javax.swing.JButton sendMessageButton;

}
