/*
 * Runs a networked game client's window flow: choosing a language, logging in or registering,
 * picking or creating a game, waiting in a ready room, then playing or watching. Login and
 * registration talk to the server directly over a blocking SocketChannel. Once logged in, every
 * later request is queued through addAction to the RequestSender thread. Most callers then wait on
 * rs until notified and read the reply from the shared stringResp, listResp or gameResp fields.
 * The act* fields (player, game, fraction) are shared state that leaveGame and disconnect reset.
 * Logged exceptions are sent to the server as bug reports on a separate connection.
 */
package SollaTo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import javazoom.jl.player.JavaSoundAudioDevice;
import javazoom.jl.player.advanced.AdvancedPlayer;

@SuppressWarnings("serial")
public class NeuroClient extends JApplet
{
    /**
     * Sent as a field of the LOGIN and REGISTER messages and passed to the connect and game-list
     * dialogs.
     */
    public double version = 0.932;
    
    /**
     * Language index into every Languages table; chooseLanguage stores 0 for the English choice
     * and 1 for the Polish one, and logIn reloads it from prefs.
     */
    public int L;
    
    /**
     * User preference node keyed by this package; it holds the language choice, the sound switch
     * and the last bug-report e-mail.
     */
    static Preferences prefs = Preferences.userNodeForPackage(NeuroClient.class);
    
    /**
     * Used both as the capacity of each one-shot read buffer and as the socket send and receive
     * buffer size, so a reply longer than 32768 bytes cannot fit in one read.
     */
    int BSIZE = 32768; // socket buffer size
    /**
     * Every message is encoded and decoded as UTF-8, so the multi-byte separator characters
     * survive the trip.
     */
    Charset charset = Charset.forName("UTF-8");
    
    static JFrame frame;
    
    static Toolkit toolkit = Toolkit.getDefaultToolkit();
    static Dimension resolution = toolkit.getScreenSize();
    static Dimension coverDimension = new Dimension(600,584);
    
    /**
     * Points to this applet so anonymous listener classes, where this means the listener, can pass
     * the client to dialogs and actions.
     */
    NeuroClient thisNc;
    /**
     * Resources (font, images, sounds) are loaded through this class loader, so they must be on
     * the classpath rather than in the working directory.
     */
    ClassLoader cl;
    
    Image cover;
    Image background;
    Image lightBackground;
    Image darkBackground;
    Image vipImage;
    
    Font falloutFont;
    
    NeuroGame ng;
    
    Fraction actFraction;
    String actNick;
    int actPlayerID;
    int actGameID;
    
    Player actPlayer;
    Game actGame;
    Game watchingGame;
    
    /**
     * Set only after a successful LOGIN reply; disconnect clears it first, so a second disconnect
     * call skips the DISCONNECT message.
     */
    boolean connected = false;
    
    NetworkUtilities nu;
    InetSocketAddress conAdr;
    Socket socket;
    SocketChannel channel; // main channel used to send requests (blocking mode)
    SocketChannel bugChannel; // channel used to send bug reports (blocking mode)
    CmdHandler ch; // executes commands sent by server
    RequestSender rs; // waits for new requests from user and sends them
    
    ActivityChecker activityChecker;
    
    /**
     * Reply buffers: a caller queues an action while holding rs, waits on rs, then reads the field
     * that matches the request.
     */
    boolean playing; // player play or just watch?
    boolean obs; // observer special rights
    boolean boolResp; // buffer for server's response
    DefaultListModel listResp; // buffer for server's response
    String stringResp; // buffer for server's response
    Game gameResp; // buffer for server's response
        
    AboutDialog aboutDialog;
    
    LanguageDialog languageDialog;
    int languageWidth = 270;
    int languageHeight = 120;
        
    ConnectDialog connectDialog;
    ChooseGameDialog chooseGameDialog;
    NewGameDialog newGameDialog;
    ReadyDialog readyDialog;
    
    Graphics2D graph;
    Container cp;
    /**
     * Playback objects are shared fields, so only one clip is handled at a time under the mp3Flag
     * lock.
     */
    AdvancedPlayer mp3Player;
    JavaSoundAudioDevice jsad;
    InputStream inMp3;
    /**
     * Used only as a lock object; all playback threads of this client synchronize on this same
     * String instance.
     */
    String mp3Flag = "";
    
    /**
     * Paints the start screen: the whole 600x584 area is filled black first, so a cover image
     * smaller than the panel sits at the top-left on a black field.
     */
    JPanel coverPanel = new JPanel(){
        public void paint(Graphics g){
            Graphics2D g2 = (Graphics2D)g;
            g2.setPaint(Color.BLACK);
            g2.fill(new Rectangle(coverDimension));
            g2.drawImage(cover,0,0,null);
        }
    };
    
    /**
     * Loads the bold 12-point font and the images up front and blocks until the tracked images are
     * ready, so the first paint of coverPanel has a loaded cover.
     */
    public NeuroClient(){
        super();
        // Restore Font:
        thisNc = this;
        cl = getClass().getClassLoader();
        // A failed font load is only logged, which also triggers a bug report; falloutFont then
        // stays null.
        try{
            falloutFont = Font.createFont(Font.TRUETYPE_FONT, cl.getResourceAsStream("verdanab.ttf"));
            falloutFont = falloutFont.deriveFont(12f); // set its size to 12
            falloutFont = falloutFont.deriveFont(Font.BOLD); // Make it bold
        }
        catch(Exception e){
            log(e);
        }
        // -1 marks "no player" and "no game" until a LOGIN or JOIN reply supplies real IDs.
        actPlayerID = -1;
        actGameID = -1;
        cover = toolkit.getImage(cl.getResource("hex_cover.jpg"));
        background = toolkit.getImage(cl.getResource("background.png"));
        lightBackground = toolkit.getImage(cl.getResource("lightbackground.png"));
        darkBackground = toolkit.getImage(cl.getResource("darkbackground.png"));
        vipImage = toolkit.getImage(cl.getResource("vip.gif"));
        // Toolkit.getImage loads lazily, so the tracker is needed to force the loading to finish
        // before continuing.
        MediaTracker mediaTracker = new MediaTracker(this);
        mediaTracker.addImage(cover, 0);
        mediaTracker.addImage(background, 1);
        mediaTracker.addImage(lightBackground, 2);
        mediaTracker.addImage(darkBackground, 3);
        // Waits for IDs 0 to 3, which are exactly the four images registered above.
        try{
            for(int i=0;i<4;i++)
                mediaTracker.waitForID(i);
        }
        catch(InterruptedException e){
            log(e);
        }
    }
    
    /**
     * Desktop entry point: builds the frame around the applet, centers it, asks for a language on
     * the first run, then starts the login dialog.
     */
    public static void main(String[] args){
        final NeuroClient nc = new NeuroClient();        
        frame = new JFrame("Neuroshima Hex Online");
        // The default close is disabled so the listener below can leave the game and disconnect
        // before the process exits.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                System.out.println("Frame.windowClosing()");
                if(nc.connected){
                    nc.leaveGame();
                    nc.disconnect();
                }
                nc.exitNeuroshima();
            }
        });
        // init is called by hand because outside a browser nothing else calls the applet
        // lifecycle.
        nc.init();
        frame.getContentPane().add(nc);
        // Centers the window; on a 1920x1080 screen this gives x = 960 - 300 = 660 and y = 540 -
        // 292 = 248.
        frame.setLocation(new Double((resolution.getWidth()/2)-(coverDimension.getWidth()/2)).intValue(),new Double((resolution.getHeight()/2)-(coverDimension.getHeight()/2)).intValue());
        frame.setPreferredSize(coverDimension);
        frame.setSize(coverDimension);
        frame.setVisible(true);
        // languageset is written only by the language dialog, so the prompt appears until a flag
        // is clicked once.
        if(!prefs.getBoolean("languageset",false))
            nc.chooseLanguage();
        nc.logIn();
    }
     
    public void init(){
        cp = getContentPane();
        cp.add(coverPanel);
    }
    
    /**
     * Each flag click saves the language index and the languageset flag, then closes the dialog; L
     * itself is only refreshed on the next logIn call.
     */
    public void chooseLanguage(){
        languageDialog = new LanguageDialog(this,languageWidth,languageHeight);
        languageDialog.englishImage.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                prefs.putInt("language",0);
                prefs.putBoolean("languageset",true);
                languageDialog.dispose();
            }
        });
        languageDialog.polishImage.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                prefs.putInt("language",1);
                prefs.putBoolean("languageset",true);
                languageDialog.dispose();
            }
        });
        languageDialog.setSize(languageWidth,languageHeight);
        languageDialog.setVisible(true);
    }
    
    /**
     * Builds a fresh ConnectDialog on every call and wires its buttons; logIn is called again
     * after a disconnect from the game list or a language change.
     */
    public void logIn(){
        // Read here so a language picked just before this call is used by every message from now
        // on.
        L = prefs.getInt("language",0);
        connectDialog = new ConnectDialog(thisNc,version);
        connectDialog.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                exitNeuroshima();
            }
        });
        connectDialog.okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Saves the entered server, nick and password in the dialog's preferences before
                // connecting, whether or not the login succeeds.
                connectDialog.prefs.put("ServerAddress",connectDialog.serverField.getText().trim());
                connectDialog.prefs.put("Nick",connectDialog.nickField.getText().trim());
                connectDialog.prefs.put("Password",String.copyValueOf(connectDialog.passField.getPassword()));
                // Created before connect because chooseGame works on chooseGameDialog, and server
                // commands may arrive as soon as the handler threads start.
                chooseGameDialog = new ChooseGameDialog(thisNc,version);
                if(connect(connectDialog.serverField.getText().trim(),connectDialog.nickField.getText().trim(),String.copyValueOf(connectDialog.passField.getPassword()))){
                    // Disposing the dialog and opening the game list are deferred to a later
                    // event-loop turn, after this button handler returns.
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                            connectDialog.dispose();
                            chooseGame();
                        }
                    });
                }
                else
                    disconnect();
            }
        });
        connectDialog.registerButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String address = connectDialog.serverField.getText().trim();
                String nick = connectDialog.nickField.getText().trim();
                String password = String.copyValueOf(connectDialog.passField.getPassword());
                // The confirmation shows the nick and password between the localized text pieces,
                // so the user sees the account data before it is sent.
                if(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(thisNc, Languages.confirmAccount[L][0]+nick+Languages.confirmAccount[L][1]+password+Languages.confirmAccount[L][2],"Neuroshima Hex Online",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)){
                    connectDialog.prefs.put("ServerAddress",address);
                    connectDialog.prefs.put("Nick",nick);
                    connectDialog.prefs.put("Password",password);
                    // registerAccount opens its own connection; the disconnect that follows closes
                    // it, since registration does not log in.
                    registerAccount(connectDialog.serverField.getText().trim(),connectDialog.nickField.getText().trim(),String.copyValueOf(connectDialog.passField.getPassword()));
                    disconnect();
                }
            }
        });
        connectDialog.cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                exitNeuroshima();
            }
        });
        connectDialog.languageButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Rebuilding through logIn makes the new dialog pick up the newly chosen language.
                connectDialog.dispose();
                chooseLanguage();
                logIn();
            }
        });
        connectDialog.setVisible(true); 
    }
    
    /**
     * Performs the blocking login handshake: validate the input, open the channel, write one LOGIN
     * message, read one reply, and on OK start the worker threads.
     */
    public boolean connect(String address, String nick, String pass){
        String text;
        String response;
        boolean read;
        boolean sent;
        ByteBuffer bb = ByteBuffer.allocate(BSIZE);

        // Input is checked locally first, so invalid data never opens a connection.
        if(!checkData(nick,pass))
            return false;

        System.out.println("Próba połączenia!");
        if(!tryToConnect(address))
            return false;
        
        System.out.println("Połączono!");
        
        sent = true;
        
        try{
            // Fields are joined with the separator, e.g. nick bob, password abc, version 0.932 and
            // language 1 give LOGIN■bob■abc■0.932■1.
            text = "LOGIN■" + nick + "■" + pass + "■" + version + "■" + L;
            System.out.println("Wysyłanie loginu!");
            channel.write(ByteBuffer.wrap(text.getBytes(charset)));
            System.out.println("Wysłano login: "+text);
        }
        catch(IOException e){
            log(e);
            sent = false;
        }
        
        if(sent){
            read = true;
            String[] cmd = null;
            response = null;
            try{
                System.out.println("Próba odczytu responsa...");
                // One read call only: the code takes whatever bytes arrive first as the whole
                // reply.
                bb.clear();
                channel.read(bb);
                bb.flip();
                CharBuffer cb = charset.decode(bb);
                response = cb.toString();
                System.out.println("Odczytano respone: "+response);
                cmd = response.split("■");
            }
            catch(IOException e){
                log(e);
                read = false;
            }

            if(read){
                // A reply such as OK■17■bob yields player ID 17 and the nick the server sends
                // back; any other first field is shown to the user as-is.
                if(cmd[0].equals("OK")){
                    System.out.println("Zalogowano! Response: "+response);
                    actPlayerID = Integer.parseInt(cmd[1]);
                    actNick = cmd[2];

                    // create request sender if everything went OK
                    nu = new NetworkUtilities(this,socket,channel);
                    rs = new RequestSender();
                    ch = new CmdHandler(this);
                    rs.start();
                    ch.start();
                    connected = true;
                    activityChecker = new ActivityChecker(this);
                    
                    return true;
                }
                else{
                    // For a rejected login, the server's raw reply text is the message shown.
                    JOptionPane.showMessageDialog(null, response, "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
            else{
                JOptionPane.showMessageDialog(null, Languages.cantReadResponse[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        else{
            JOptionPane.showMessageDialog(null, Languages.cantSendRequest[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }
    
    /**
     * Sends a REGISTER request on a fresh channel and reports the outcome in dialogs; unlike
     * connect, it starts no worker threads, so the caller must close the channel.
     */
    public boolean registerAccount(String address, String nick, String pass){
        String response;
        boolean read;
        boolean sent;
        String text;
        ByteBuffer bb = ByteBuffer.allocate(BSIZE);
        
        if(!checkData(nick,pass))
            return false;
        
        if(!tryToConnect(address))
            return false;
        
        sent = true;
        try{
            // Same field layout as LOGIN, e.g. REGISTER■bob■abc■0.932■0.
            text = "REGISTER■" + nick + "■" + pass + "■" + version + "■" + L;
            channel.write(ByteBuffer.wrap(text.getBytes(charset)));
        }
        catch(IOException e){
            log(e);
            sent = false;
        }
        
        if(sent){
            read = true;
            String[] cmd = null;
            response = null;
            try{
                bb.clear();
                channel.read(bb);
                bb.flip();
                CharBuffer cb = charset.decode(bb);
                response = cb.toString();
                cmd = response.split("■");
            }
            catch(IOException e){
                log(e);
                read = false;
            }
            
            if(read){
                if(cmd[0].equals("OK")){
                    // On success, the nick and password are repeated in the confirmation text.
                    JOptionPane.showMessageDialog(null, Languages.accountCreated[L][0]+nick+Languages.accountCreated[L][1]+pass, "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
                    return true;
                }
                else{
                    JOptionPane.showMessageDialog(null, response, "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
            else{
                JOptionPane.showMessageDialog(null, Languages.cantReadResponse[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        else{
            JOptionPane.showMessageDialog(null, Languages.cantSendRequest[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Rules for login data: the nick and the password must each be 3 to 25 characters long and
     * contain none of the four protocol separators or a space.
     */
    private boolean checkData(String nick, String pass){
        // The length checks come first, so "ab" fails with the minimum message even if it also has
        // a forbidden character.
        if(nick.length()<3 || pass.length()<3){
            JOptionPane.showMessageDialog(null,Languages.min3charsLogin[L],"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        else if(nick.length()>25 || pass.length()>25){
            JOptionPane.showMessageDialog(null,Languages.max25charsLogin[L],"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        else if(nick.contains("■") || nick.contains("•") || nick.contains("÷") || nick.contains("#") || nick.contains(" ") ||
        pass.contains("■") || pass.contains("•") || pass.contains("÷") || pass.contains("#") || pass.contains(" ")){
            JOptionPane.showMessageDialog(null,Languages.forbiddenCharsLogin[L],"Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Opens a blocking channel to the given host on fixed port 3933 and stores it in channel and
     * socket for the login or register exchange.
     */
    private boolean tryToConnect(String address){
        conAdr = new InetSocketAddress(address,3933);
        // isUnresolved is true when the host name lookup fails, which lets the user see a distinct
        // "unresolved address" message.
        if(conAdr.isUnresolved()){
            JOptionPane.showMessageDialog(null, Languages.unresolvedAddress[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        
        try{
            channel = SocketChannel.open(conAdr);
            // Blocking mode makes the write and the single read in connect wait for completion
            // instead of returning early.
            channel.configureBlocking(true);
            socket = channel.socket();
            
            // disable Nagle's Algorithm (a.k.a. packet bundling)
            socket.setTcpNoDelay(true);
            // socket buffer sizes
            socket.setReceiveBufferSize(BSIZE);
            socket.setSendBufferSize(BSIZE);
            return true;          
        }
        catch(IOException e){
            JOptionPane.showMessageDialog(null, Languages.cantConnect[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }
    
    /**
     * Wires the game list dialog: selecting a game tells the server which game is being watched,
     * and the buttons join, create, chat or log out. The list request is sent just before the
     * dialog is shown.
     */
    public void chooseGame(){
        frame.setTitle("Neuroshima Hex Online | "+Languages.Player[L]+actNick);
        // A final local copy is needed because the listeners must keep the dialog they were built
        // for, even after chooseGameDialog is replaced.
        final ChooseGameDialog cgd = chooseGameDialog;
        cgd.setTitle("Neuroshima Hex Online | "+Languages.Player[L]+actNick);
        cgd.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                log("chooseGameDialog.windowClosing()");
                cgd.dispose();
                disconnect();
                exitNeuroshima();
            }
        });
        cgd.gamesList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                // Only the final event of a selection change is handled, so a mouse drag does not
                // send a burst of watch requests.
                if(e.getValueIsAdjusting())
                    return;
                // Exactly one selected game becomes watchingGame; with more than one selected,
                // neither branch runs and nothing is sent.
                if(cgd.gamesList.getSelectedValues().length==1){
                    watchingGame = (Game)cgd.gamesList.getSelectedValues()[0];
                    if(watchingGame.privGame)
                        cgd.passwordField.setEnabled(true);
                    addAction(new SetWatchingGame(watchingGame));             
                }
                // An empty selection resets the player list and tells the server to stop sending
                // updates for the watched game.
                if(cgd.gamesList.getSelectedValues().length==0){
                    watchingGame = null;
                    cgd.passwordField.setEnabled(false);
                    cgd.updatePlayersList(null,new DefaultListModel());
                    addAction(new SendClientMsg("CLEARWATCHINGGAME■"+actPlayerID));
                }
            }
        });        
        cgd.joinButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                log("joinButton actionPerformed!!!!");
                // A selected game is needed; private games are checked against the password known
                // locally in the Game object before any request is made.
                if(cgd.gamesList.getSelectedValue() != null){
                    Game game = (Game)cgd.gamesList.getSelectedValue();
                    if(game.privGame){
                        String privGamePassword = cgd.passwordField.getText();
                        if(privGamePassword.length() < 1){
                            JOptionPane.showMessageDialog(null,Languages.min1charPass[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);                     
                            return;
                        }
                        else if(privGamePassword.length() > 25){
                            JOptionPane.showMessageDialog(null,Languages.max25charsPass[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);                     
                            return;
                        }
                        else if(privGamePassword.contains("■") || privGamePassword.contains("•") ||
                        privGamePassword.contains("÷") || privGamePassword.contains("#") || privGamePassword.contains(" ")){
                            JOptionPane.showMessageDialog(null,Languages.forbiddenCharsPass[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);                     
                            return;
                        }
                        else if(!privGamePassword.equals(game.privGamePassword)){
                            JOptionPane.showMessageDialog(null,Languages.invalidGamePass[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);                     
                            return;
                        }
                    }
                    // State 1 joins with a fraction; any other state joins as an observer through
                    // Fraction.OBS.
                    if(game.state == 1){
                        Fraction fraction = null;
                        // RANDOM is the default for random-fraction games, but an explicit list
                        // selection overrides it; with neither, the user is warned and nothing is
                        // sent.
                        if(game.randomFractions)
                            fraction = Fraction.RANDOM;
                        if(cgd.fractionsList.getSelectedValue() != null)
                            fraction = (Fraction)cgd.fractionsList.getSelectedValue();
                        if(fraction == null)
                            JOptionPane.showMessageDialog(null,Languages.selectFractionWarning[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);
                        else{
                            joinGame(game,fraction);                        
                        }
                    }
                    else{
                        joinGame(game,Fraction.OBS);
                    }
                }
                else
                    JOptionPane.showMessageDialog(null,Languages.selectFractionAndGameWarning[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE); 
            }
        });           
        cgd.cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                cgd.dispose();
                disconnect();
                logIn();
            }
        });
        cgd.newGameButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                log("newGameButton actionPerformed!!!!");
                // A new dialog and new listeners are created on each click, so repeated clicks do
                // not stack handlers on one dialog.
                newGameDialog  = new NewGameDialog(thisNc);
                newGameDialog.cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e){
                        newGameDialog.dispose();
                    }
                });
                newGameDialog.okButton.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        String name = newGameDialog.nameField.getText();
                        NeuroClient nc = thisNc;
                        String response[];
                        
                        // The game name follows the login rules: 3 to 25 characters, with no
                        // separators and no space.
                        if(name.length() < 3){
                            JOptionPane.showMessageDialog(null,Languages.min3charsGame[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);   
                            return;
                        }
                        else if(name.length() > 25){
                            JOptionPane.showMessageDialog(null,Languages.max25charsGame[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);               
                            return;
                        }
                        else if(name.contains("■") || name.contains("•") || name.contains("÷") || name.contains("#") || name.contains(" ")){
                            JOptionPane.showMessageDialog(null,Languages.forbiddenCharsGame[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);               
                            return;
                        }
                                            
                        String players = (String)newGameDialog.playersComboBox.getSelectedItem();
                        int fractionID = ((Fraction)newGameDialog.fractionsList.getSelectedItem()).fractionID;
                        boolean teamplay;
                        // Team play counts only while its checkbox is enabled, whereas the saved
                        // preference stores the checkbox state as is.
                        if(newGameDialog.teamplayCheckBox.isEnabled())
                            teamplay = newGameDialog.teamplayCheckBox.isSelected();
                        else
                            teamplay = false;                       
                        String mode = null;
                        // The game mode is sent as a text digit: "0" for standard, "1" for points,
                        // and "2" when neither of those buttons is selected.
                        if(newGameDialog.standardButton.isSelected())
                            mode = "0";
                        else if(newGameDialog.pointsButton.isSelected())
                            mode = "1";
                        else
                            mode = "2";
                        
                        NewGameDialog.TurnTime turnTime = (NewGameDialog.TurnTime)newGameDialog.turnTimeLimitComboBox.getSelectedItem();
                        
                        boolean privGame = newGameDialog.privGameCheckBox.isSelected();
                        String privGamePassword = null;
                        if(privGame){
                            privGamePassword = newGameDialog.passwordField.getText();
                            if(privGamePassword.length() < 1){
                                JOptionPane.showMessageDialog(null,Languages.min1charPass[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);                     
                                return;
                            }
                            else if(privGamePassword.length() > 25){
                                JOptionPane.showMessageDialog(null,Languages.max25charsPass[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);                     
                                return;
                            }
                            else if(privGamePassword.contains("■") || privGamePassword.contains("•") ||
                            privGamePassword.contains("÷") || privGamePassword.contains("#") || privGamePassword.contains(" ")){
                                JOptionPane.showMessageDialog(null,Languages.forbiddenCharsPass[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);  
                                return;
                            }
                        }
                        
                        boolean friendlyGame = newGameDialog.friendlyCheckBox.isSelected();
                        
                        boolean duplicates = newGameDialog.duplicatesCheckBox.isSelected();
                        
                        // Standard armies are always requested and duel armies never; only the
                        // Babel option comes from the dialog.
                        boolean standardArmies = true;
                        boolean babelArmies = newGameDialog.babel13CheckBox.isSelected();
                        boolean duelArmies = false;
                        // Settings are saved before the request so they are kept even if the
                        // server refuses the game.
                        newGameDialog.prefs.put("name",name);
                        newGameDialog.prefs.put("players",players);
                        newGameDialog.prefs.putInt("fractionID",fractionID);
                        newGameDialog.prefs.putBoolean("teamplay",newGameDialog.teamplayCheckBox.isSelected());
                        newGameDialog.prefs.put("gameMode",mode);
                        newGameDialog.prefs.putInt("turnTimeValue",turnTime.getValue());
                        newGameDialog.prefs.put("turnTimeName",turnTime.getName());                    
                        newGameDialog.prefs.putBoolean("privGame",privGame);
                        newGameDialog.prefs.putBoolean("friendlyGame",friendlyGame);
                        newGameDialog.prefs.putBoolean("duplicates",duplicates);
                        newGameDialog.prefs.putBoolean("babelArmies",babelArmies);
                        if(privGame)
                            newGameDialog.prefs.put("privGamePassword",privGamePassword);
                        response = null;
                        
                        // Holding rs while queuing means a notify on rs sent under that lock
                        // cannot come before wait starts; wait then releases rs so the sender can
                        // run.
                        synchronized(rs){
                            addAction(new CreateGame(actPlayerID,name,Integer.parseInt(players),fractionID,teamplay,mode,turnTime.getValue(),privGame,privGamePassword,friendlyGame,duplicates,standardArmies,babelArmies,duelArmies));
                            try{
                                rs.wait();
                            }
                            catch(InterruptedException f){
                                log(f);
                            }
                        }
                        
                        if(stringResp != null){
                            // A reply such as OK■42 makes 42 the new game ID; otherwise the second
                            // field is shown as the error, so a refusal is expected to carry a
                            // message after the separator.
                            response = stringResp.trim().split("■");
                            
                            if(!response[0].equals("OK")){
                                JOptionPane.showMessageDialog(null,response[1],Languages.error[L],JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            
                            actGameID = Integer.parseInt(response[1]);
                            // The fraction is looked up by its ID as an index into Fraction.ALL,
                            // so IDs must match positions in that array.
                            actFraction = Fraction.ALL[fractionID];
                            obs = actFraction.equals(Fraction.OBS);
                            newGameDialog.dispose();
                                                       
                            // Clearing the selection fires the list listener with an empty
                            // selection, which sends CLEARWATCHINGGAME before the dialog goes
                            // away.
                            cgd.gamesList.removeSelectionInterval(0,cgd.gamesListItems.size()-1);
                            cgd.dispose();
                            // A fresh dialog is kept ready for the next return to chooseGame,
                            // which uses chooseGameDialog.
                            chooseGameDialog = new ChooseGameDialog(nc,version);
                            getGameInfo(actGameID,true);
                            waitForPlayers();
                        }
                        else
                            JOptionPane.showMessageDialog(null,Languages.serverNotRespondingGame[L],Languages.error[L],JOptionPane.WARNING_MESSAGE);
                    }
                });
                newGameDialog.setVisible(true);
            }
        });
        cgd.sendMessageButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(cgd.messageField.getText() != null && !cgd.messageField.getText().equals("")){
                    Calendar cal = Calendar.getInstance();
                    // Time fields are not zero-padded, so 9:05:03 appears as 9:5:3.
                    String time = cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
                    // gameID -1 marks a lobby message for newChatEntry.
                    newChatEntry(time,actNick,actFraction,cgd.messageField.getText(),-1,true);
                    cgd.messageField.setText("");
                }
            }
        });
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                // Runs after this method returns, once all listeners are wired, so the list reply
                // finds a ready dialog.
                thisNc.addAction(new GiveGamesList(actPlayerID,true));
                cgd.setVisible(true);
            }
        });
    }
    
    /**
     * Asks the server to join with the given fraction, blocking until notified on rs; on OK it
     * stores the game and opens either the ready room or, for games not in state 1, the game view
     * as an observer.
     */
    public boolean joinGame(Game game,Fraction fraction){
        String[] resp = null;
        synchronized(rs){
            addAction(new JoinGame(actPlayerID,game,fraction));
            try{
                rs.wait();
            }
            catch(InterruptedException e){
                log(e);
            }
        }
        // A null stringResp after the wait is treated as "server not responding".
        if(stringResp != null){
            resp = stringResp.split("■");
            if(resp[0].equals("OK")){
                obs = fraction.equals(Fraction.OBS);
                actGameID = game.gameID;
                actFraction = fraction;
                // As in game creation, clearing the selection first sends CLEARWATCHINGGAME
                // through the list listener.
                chooseGameDialog.gamesList.removeSelectionInterval(0,chooseGameDialog.gamesListItems.size()-1);
                chooseGameDialog.dispose();
                chooseGameDialog = new ChooseGameDialog(thisNc,version);
                // The info request is sent with setMe false; the code below then reads actGame
                // rather than the returned value.
                getGameInfo(actGameID,false);
                try{
                    // If actGame is still null, locking it throws NullPointerException, and the
                    // empty catch skips the screen switch while the method still returns true.
                    synchronized(actGame){
                        if(actGame.state == 1){
                            // The player's own entry is found by indexOf with a Player built from
                            // the ID alone, so the match depends on Player.equals; the fraction
                            // given by the server then replaces the requested one, e.g. a resolved
                            // RANDOM.
                            actPlayer = actGame.players.get(actGame.players.indexOf(new Player(actPlayerID)));
                            actFraction = actPlayer.fraction;
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run(){
                                    waitForPlayers();
                                }
                            });
                        }
                        else{
                            actFraction = Fraction.OBS;
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run(){
                                    // Swaps the applet content for the game panel and starts it by
                                    // hand, as a browser would, then forces a repaint so the new
                                    // view appears at once.
                                    thisNc.ng = new NeuroGame(thisNc);
                                    Container newCp = new Container();
                                    newCp.setLayout(new BorderLayout());
                                    newCp.add(thisNc.ng);
                                    thisNc.setContentPane(newCp);
                                    thisNc.ng.init();
                                    thisNc.ng.start();
                                    frame.validate();
                                    frame.repaint();
                                    frame.paint(frame.getGraphics());
                                    // This wait runs on the event dispatch thread, so the window
                                    // does not respond until rs is notified.
                                    synchronized(rs){
                                        addAction(new GiveGameImage(actPlayerID,actGameID));
                                        try{
                                            rs.wait();
                                        }
                                        catch(InterruptedException e){
                                            log(e);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                catch(NullPointerException e){}
                return true;
            }
            else{
                JOptionPane.showMessageDialog(null,resp[1],Languages.error[L],JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        else{
            JOptionPane.showMessageDialog(null,Languages.serverNotRespondingGame[L],Languages.error[L],JOptionPane.WARNING_MESSAGE);
            return false;            
        }
    }
    
    /**
     * Opens the ready room. Cancel and window close both leave the game and go back to the list,
     * the toggle sends the ready state, and the switch button sends team changes.
     */
    public void waitForPlayers(){
        readyDialog = new ReadyDialog(thisNc);
        readyDialog.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                leaveGame();
                chooseGame();
            }
        });
        readyDialog.cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                leaveGame();
                chooseGame();
            }
        });
        readyDialog.readyButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                JToggleButton src = (JToggleButton)e.getSource();
                // The toggle's new state picks the message, so each click sends READY or NOTREADY
                // with the player and game IDs.
                if(src.isSelected())
                    addAction(new SendClientMsg("READY■"+actPlayerID+"■"+actGameID));
                else
                    addAction(new SendClientMsg("NOTREADY■"+actPlayerID+"■"+actGameID));
            }
        });
        readyDialog.sendMessageButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(readyDialog.messageField.getText() != null && !readyDialog.messageField.getText().equals("")){
                    // A null time means newChatEntry prints no time prefix in the ready room.
                    newChatEntry(null,actNick,actFraction,readyDialog.messageField.getText(),actGameID,true);
                    readyDialog.messageField.setText("");
                }
            }
        });
        readyDialog.switchButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Locking the list keeps the selection steady while the players are read from the
                // model.
                synchronized(readyDialog.playersList){
                    int[] selected = readyDialog.playersList.getSelectedIndices();
                    // One selected player or two selected players are sent in a ChangeTeam
                    // request; any other count only shows a warning. The reply must be exactly OK,
                    // otherwise its text is shown.
                    if(selected.length == 1){
                        Player switching = (Player)readyDialog.playersList.getModel().getElementAt(selected[0]);
                        synchronized(rs){
                            addAction(new ChangeTeam(actPlayerID,new int[]{switching.playerID}));
                            try{
                                rs.wait();
                            }
                            catch(Exception f){
                                log(f);
                            }
                        }
                        if(!stringResp.equals("OK"))
                            JOptionPane.showMessageDialog(null,stringResp,"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);                        
                    }
                    else if(selected.length == 2){
                        Player firstPlayer = (Player)readyDialog.playersList.getModel().getElementAt(selected[0]);
                        Player secondPlayer = (Player)readyDialog.playersList.getModel().getElementAt(selected[1]);
                        synchronized(rs){
                            addAction(new ChangeTeam(actPlayerID,new int[]{firstPlayer.playerID,secondPlayer.playerID}));
                            try{
                                rs.wait();
                            }
                            catch(Exception f){
                                log(f);
                            }
                        }
                        if(!stringResp.equals("OK"))
                            JOptionPane.showMessageDialog(null,stringResp,"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);
                    }
                    else
                        JOptionPane.showMessageDialog(null,Languages.changeTeamWarning[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);
                    // The selection is cleared after every attempt, so the next switch starts
                    // fresh.
                    readyDialog.playersList.clearSelection();
                }
            }
        });
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                readyDialog.setVisible(true);
            }
        });
    }
    
    /**
     * Leaves whatever stage is active: in a running game it sends LEAVEGAME, stops the game panel
     * and restores the cover screen; in the ready room it sends LEAVEGAME and closes the dialog;
     * on the game list it only closes the dialog.
     */
    public void leaveGame(){
        if(ng != null){
            synchronized(rs){
                addAction(new SendClientConfirmedMsg("LEAVEGAME■"+actPlayerID+"■"+actGameID));
                try{
                    // Waits at most 1.5 seconds for the confirmation, so a silent server cannot
                    // block leaving.
                    rs.wait(1500);
                }
                catch(InterruptedException e){
                    log(e);
                }
            }
            // The game panel is stopped after the message is queued, so the LEAVEGAME request is
            // made before the view is torn down.
            ng.stop();
            ng.destroy();
            try{
                // With actGame null, the NullPointerException from the lock skips this reset.
                synchronized(actGame){
                    obs = false;
                    actFraction = null;
                    actGameID = -1;
                    actGame = null;
                }
            }
            catch(NullPointerException e){}
            // The content pane swap and the frame resize run on the event thread; ng is cleared
            // right away, so later calls take the other branches.
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    Container newCp = new Container();
                    newCp.add(coverPanel);
                    setContentPane(newCp);
                    cp.validate();
                    cp.repaint();
                    cp.paintComponents(cp.getGraphics());
                    frame.setTitle("Neuroshima Hex Online | "+Languages.Player[L]+actNick);
                    frame.setPreferredSize(coverDimension);
                    frame.setSize(coverDimension);
                    // Recenters the frame at the cover size, with the same arithmetic as main.
                    frame.setLocation(new Double((resolution.getWidth()/2)-(coverDimension.getWidth()/2)).intValue(),new Double((resolution.getHeight()/2)-(coverDimension.getHeight()/2)).intValue());
                    frame.setVisible(true);
                }
            });
            ng = null;
        }
        else if(readyDialog != null && readyDialog.isVisible()){
            synchronized(rs){
                addAction(new SendClientConfirmedMsg("LEAVEGAME■"+actPlayerID+"■"+actGameID));
                try{
                    rs.wait(1500);
                }
                catch(InterruptedException e){
                    log(e);
                }
            }
            try{
                synchronized(actGame){
                    obs = false;
                    actFraction = null;
                    actGameID = -1;
                    actGame = null;
                }
            }
            catch(NullPointerException e){}
            readyDialog.dispose();
        }
        else if(chooseGameDialog != null && chooseGameDialog.isVisible()){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    chooseGameDialog.dispose();
                }
            });
        }
    }
    
    /**
     * Tears down the session in order: queue DISCONNECT while the sender still runs, then stop the
     * checker, the network threads, the command handler and the sender, close the channels and
     * reset the player identity.
     */
    public void disconnect(){
        if(connected){
            // Cleared before sending, so a second call skips the DISCONNECT step.
            connected = false;
            synchronized(rs){
                addAction(new SendClientConfirmedMsg("DISCONNECT■"+actPlayerID));
                try{
                    // Waits up to 5 seconds for the confirmation before closing things.
                    rs.wait(5000);
                }
                catch(InterruptedException e){
                    log(e);
                }
            }
        }
        if(activityChecker != null){
            // Each worker is stopped by clearing its works flag and interrupting it, which also
            // wakes it from a blocking wait.
            activityChecker.works = false;
            activityChecker.interrupt();
            activityChecker = null;
        }
        if(nu != null){
            nu.writer.works = false;
            nu.writer.interrupt();
            nu.reader.works = false;
            nu.reader.interrupt();
            try{
                nu.channel.close();
            }
            catch(IOException e){
                System.out.println(e);
            }
            nu = null;
        }
        if(ch != null){
            ch.works = false;
            ch.interrupt();
            ch = null;
        }
        if(rs != null){
            rs.works = false;
            rs.interrupt();
            rs = null;
        }
        if(channel != null){
            try{
                channel.close();
            }
            catch(IOException e){
                log(e);
            }
            channel = null;
        }
        // actGameID is not reset here; leaveGame handles the game fields.
        socket = null;
        actFraction = null;
        actPlayer = null;
        actNick = null;
        actPlayerID = -1;
    }
    
    /**
     * Appends the action to the end of the RequestSender queue and wakes the threads waiting on
     * that queue; it returns false and drops the action when no sender exists, e.g. before login
     * or after disconnect.
     */
    public boolean addAction(ClientAction action){
        if(rs != null){
            synchronized(rs.actionsToDo){
                // The client reference is set inside the queue lock, before the sender can take
                // the action.
                action.setNeuroClient(this);
                rs.actionsToDo.add(rs.actionsToDo.size(),action);
                rs.actionsToDo.notifyAll();
            }
            return true;
        }
        return false;
    }
     
    public void exitNeuroshima(){
        System.exit(0);
    }
    
    /**
     * Handles one chat line: checks it, turns slash commands into server requests or local
     * replies, sends plain text to the lobby or game, then appends the resulting line to the
     * visible chat pane. It is synchronized, so lines from the user and from server callers are
     * handled one at a time.
     */
    public synchronized void newChatEntry(String time, String nick, Fraction fraction, String text, int gameID, boolean send){
        boolean show = true;
        
        // Spaces are allowed in chat, unlike in names, but the four separator characters are not.
        if(text.contains("■") || text.contains("•") || text.contains("÷") || text.contains("#")){
            JOptionPane.showMessageDialog(null, Languages.forbiddenCharsChat[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // send is false for lines that only need to be shown; they skip all parsing and sending.
        if(send){
            String msg = null;
            // Commands are split on single spaces after the slash, so "/msg bob hi there" gives
            // the tokens msg, bob, hi and there.
            if(text.startsWith("/")){
                text = text.substring(1);
                String txt[] = text.split(" ");
                // Missing arguments produce a local hint shown as coming from the server; the hint
                // is not sent.
                if(txt[0].equals("msg")){
                    if(txt.length<2){
                        nick = Languages.SERVER[L];
                        fraction = Fraction.ADMIN;
                        text = Languages.giveNickMsg[L];
                    }
                    else if(txt.length<3){
                        nick = Languages.SERVER[L];
                        fraction = Fraction.ADMIN;
                        text = Languages.giveTextMsg[L];
                    }
                    else{
                        String receiver = txt[1];
                        text = "";
                        // Joins the tokens again, so "/msg bob hi there" sends MSG■bob■hi there
                        // and shows the localized "to" prefix plus bob: hi there.
                        for(int i=2;i<txt.length;i++){
                            text += txt[i];
                            if(i<txt.length-1)
                                text += " ";
                        }
                        msg = "MSG■"+receiver+"■"+text;
                        text = Languages.to[L]+receiver+": "+text;
                    }
                }
                else if(txt[0].equals("r")){
                    if(txt.length<2){
                        nick = Languages.SERVER[L];
                        fraction = Fraction.ADMIN;
                        text = Languages.giveTextResponse[L];
                    }
                    else{
                        text = "";
                        for(int i=1;i<txt.length;i++){
                            text += txt[i];
                            if(i<txt.length-1)
                                text += " ";
                        }
                        // The reply is sent but not echoed locally.
                        msg = "REPLY■"+text;
                        show = false;
                    }
                }
                else if(txt[0].equals("main")){
                    if(txt.length<2){
                        nick = Languages.SERVER[L];
                        fraction = Fraction.ADMIN;
                        text = Languages.giveTextMsg[L];
                    }
                    else{
                        text = "";
                        for(int i=1;i<txt.length;i++){
                            text += txt[i];
                            if(i<txt.length-1)
                                text += " ";
                        }
                        try{
                            synchronized(actGame){
                                // From inside a game, a lobby message gets a fixed label and the
                                // game name in front; if actGame is null, locking it throws and
                                // the catch sends plain text instead.
                                if(gameID>=0){
                                    msg = "MAIN■Z gry: "+actGame.name+": "+text;
                                    text = Languages.toMain[L]+text;
                                }
                                else
                                    msg = "MAIN■"+text;
                            }
                        }
                        catch(NullPointerException e){
                            msg = "MAIN■"+text;
                        }
                    }
                }
                else if(txt[0].equals("stats")){
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    if(txt.length<2){
                        synchronized(rs){
                            addAction(new GiveStats(actPlayerID,actNick));
                            try{
                                rs.wait();
                            }
                            catch(InterruptedException e){
                                log(e);
                            }
                        }
                        text = stringResp;
                    }
                    else{
                        String lookedNick = txt[1];
                        synchronized(rs){
                            addAction(new GiveStats(actPlayerID,lookedNick));
                            try{
                                rs.wait();
                            }
                            catch(InterruptedException e){
                                log(e);
                            }
                        }
                        text = stringResp;
                    }
                }
                else if(txt[0].equals("players")){
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    synchronized(rs){
                        addAction(new GiveLoggedPlayersList(actPlayerID,false));
                        try{
                            rs.wait();
                        }
                        catch(InterruptedException e){
                            log(e);
                        }
                    }
                    // The list reply is turned into text through the model's toString, and the
                    // buffer is then cleared.
                    text = listResp.toString();
                    listResp = null;
                }
                else if(txt[0].equals("games")){
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    synchronized(rs){
                        addAction(new GiveGamesList(actPlayerID,false));
                        try{
                            rs.wait();
                        }
                        catch(InterruptedException e){
                            log(e);
                        }
                    }
                    text = listResp.toString();
                    listResp = null;
                }
                else if(txt[0].equals("settopic")){
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    // The topic text is sent with a fixed prefix plus the remaining tokens joined
                    // by spaces; with no tokens, only the prefix is sent.
                    String topic = "[lobby.boardgame.example] ";
                    for(int i=1;i<txt.length;i++){
                        topic += txt[i];
                        if(i<txt.length-1)
                            topic += " ";
                    }
                    synchronized(rs){
                        addAction(new SetTopic(actPlayerID,topic));
                        try{
                            rs.wait();
                        }
                        catch(InterruptedException e){
                            log(e);
                        }
                    }
                    text = stringResp;
                }
                else if(txt[0].equals("ping")){
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    if(txt.length<2)
                        text = Languages.giveNickPing[L];
                    else{
                        String lookedNick = txt[1];
                        synchronized(rs){
                            addAction(new GivePing(actPlayerID,lookedNick));
                            try{
                                rs.wait();
                            }
                            catch(InterruptedException e){
                                log(e);
                            }
                        }
                        text = stringResp;
                    }
                }
                else if(txt[0].equals("top10")){
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    synchronized(rs){
                        addAction(new GiveTop10(actPlayerID));
                        try{
                            rs.wait();
                        }
                        catch(InterruptedException e){
                            log(e);
                        }
                    }
                    text = stringResp;
                }
                else if(txt[0].equals("help")){
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    text = Languages.avaiableCommands[L];
                }
                else if(txt[0].equals("alert")){
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    if(txt.length<2)
                        text = Languages.giveNickAlert[L];
                    else{
                        String alerted = txt[1];
                        // The alert goes to the server with no local echo.
                        msg = "ALERT■"+alerted;
                        show = false;
                    }
                }
                else{
                    nick = Languages.SERVER[L];
                    fraction = Fraction.ADMIN;
                    text = Languages.invalidCommand[L];
                }
            }
            else{
                // Plain text goes to the lobby when gameID is negative; otherwise it goes to the
                // current game, using actGameID rather than the argument.
                if(gameID<0)
                    msg = "MAIN■"+text;
                else
                    msg = "GAME■"+actGameID+"■"+text;
            }
            // [\S]++ matches any run of non-whitespace, so a message made only of spaces is
            // neither sent nor shown.
            Pattern p = Pattern.compile("[\\S]++");
            if(msg != null){
                Matcher m = p.matcher(text);
                if(m.find())
                    addAction(new SendClientMsg("CHAT■"+actPlayerID+"■"+msg));
                else
                    show = false;
            }
        }
        if(show){
            // A null time gives no prefix, while for example 9:5:3 becomes "9:5:3: ".
            if(time == null)
                time = "";
            else
                time += ": ";
            
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            // The line is colored with the fraction's color; a null fraction keeps the default
            // color.
            if(fraction != null)
                StyleConstants.setForeground(attrs,fraction.color);
            JTextPane dest = null;
            // The visible game list chat is preferred, then the ready room chat, then the in-game
            // pane.
            if(chooseGameDialog != null && chooseGameDialog.isVisible())
                dest = chooseGameDialog.chatPane;
            else if(readyDialog != null && readyDialog.isVisible())
                dest = readyDialog.chatPane;
            else if(ng != null)
                dest = ng.inGameChatPane;
            StyledDocument styledDoc = dest.getStyledDocument();
            AbstractDocument doc = (AbstractDocument)styledDoc;
            try{
                doc.insertString(doc.getLength(),time+"<"+nick+"> "+text+"\n",attrs);
            }
            catch(BadLocationException e){
                log(e);
            }
            dest.validate();
            ((JScrollPane)dest.getParent().getParent()).validate();
            JScrollBar scroll = ((JScrollPane)dest.getParent().getParent()).getVerticalScrollBar();
            if(scroll != null)
                scroll.setValue(scroll.getMaximum());
            // Moving the caret to the end also keeps the pane scrolled to the bottom on later
            // layouts.
            dest.setCaretPosition(dest.getDocument().getLength());
        }
    }
    
    /**
     * Queues a game info request and blocks until notified on rs; it then returns gameResp, and an
     * interrupt is ignored.
     */
    public Game getGameInfo(int gameID, boolean setMe){
        log("getGameInfo!!!!!");
        synchronized(rs){
            addAction(new GetGameInfo(actPlayerID,gameID,setMe));
            try{
                rs.wait();
            }
            catch(InterruptedException e){}
        }
        return gameResp;
    }
    
    public void log(String s){
        System.out.println(s);
    }
    
    /**
     * Prints the trace and rebuilds it as text, one frame per line with no trailing newline, then
     * sends it as a bug report. Each logged exception therefore prompts the user and opens a
     * connection.
     */
    public void log(Exception e){
        e.printStackTrace();
        StackTraceElement[] stackList = e.getStackTrace();
        String stackString = e.toString() + "\n";
        for(int i=0;i<stackList.length;i++){
            stackString += stackList[i].toString();
            if(i!=stackList.length-1)
                stackString += "\n";
        }
        sendBugReport(stackString);
    }
    
    /**
     * Builds the message BUGREPORT■playerID■gameID■email■trace, sends it on a new short-lived
     * connection to the last server address, and reads one reply.
     */
    public boolean sendBugReport(String s){
        String response;
        ByteBuffer bb = ByteBuffer.allocate(BSIZE);
        
        boolean read;
        boolean sent;
        String msg = "BUGREPORT■";
        msg += actPlayerID;
        msg += "■";
        try{
            // Without a current game, the NullPointerException from locking null writes -1 as the
            // game ID.
            synchronized(actGame){
                msg += actGame.gameID;
            }
        }
        catch(NullPointerException e){
            msg += -1;
        }
        msg += "■";
        String email;
        // Asks again until a valid address or Cancel; an address is valid when it has @ and a dot
        // and none of the separators or spaces. A valid one is saved as the next default.
        while(true){
            email = JOptionPane.showInputDialog(this,Languages.bugCameOut[L],prefs.get("Email",""));
            if(email == null)
                break;
            if(email.contains("■") || email.contains("•") || email.contains("÷") || email.contains("#") || email.contains(" ") || !email.contains("@") || !email.contains("."))
                JOptionPane.showMessageDialog(null,Languages.badEmailAddress[L],"Neuroshima Hex Online",JOptionPane.WARNING_MESSAGE);
            else{
                prefs.put("Email",email);
                break;
            }
        }
        // Cancel is sent as the BADEMAIL marker, so the report still goes out.
        if(email == null)
            msg += "BADEMAIL";
        else
            msg += email;
        msg += "■";
        msg += s;
        
        try{
            // A separate channel is used so the report does not mix with the main request stream;
            // Nagle's algorithm stays on here.
            bugChannel = SocketChannel.open(conAdr);
            bugChannel.configureBlocking(true);
            Socket bugSocket = bugChannel.socket();
            bugSocket.setTcpNoDelay(false);
        }
        catch(IOException e){
            JOptionPane.showMessageDialog(null, Languages.cantSendBugReport[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
            
        sent = true;
        try{
            bugChannel.write(ByteBuffer.wrap(msg.getBytes(charset)));
        }
        catch(IOException e){
            sent = false;
            try{ bugChannel.close(); } catch(IOException ce){}
        }
        
        if(sent){
            read = true;
            String[] cmd = null;
            response = null;
            try{
                bb.clear();
                bugChannel.read(bb);
                bb.flip();
                CharBuffer cb = charset.decode(bb);
                response = cb.toString();
                cmd = response.split("■");
            }
            catch(IOException e){
                read = false;
            }
            finally{
                // The bug channel is closed after the single read, whether or not the read
                // succeeded.
                try{ bugChannel.close(); } catch(IOException e){}
            }

            if(read){
                if(cmd[0].equals("OK")){
                    // The "report sent" notice is shown only outside a game, so a running game is
                    // not interrupted by it.
                    if(actGame == null){
                        SwingUtilities.invokeLater(new Runnable(){
                            public void run(){
                                JOptionPane.showMessageDialog(null, Languages.sentBugReport[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
                            }
                        });
                    }
                    return true;
                }
                else{
                    JOptionPane.showMessageDialog(null, response, "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
            else{
                JOptionPane.showMessageDialog(null, Languages.cantReadResponse[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        else{
            JOptionPane.showMessageDialog(null, Languages.cantSendRequest[L], "Neuroshima Hex Online", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }
    
    /**
     * Plays a classpath MP3 only while the soundenabled preference is true (default true), either
     * on a new thread or on the calling thread, which then blocks until the clip ends.
     */
    public void playAudioFile(final String path, boolean inBackground) {
        if (prefs.getBoolean("soundenabled",true)) {
            if (inBackground) {
                Thread audioPlayer = new Thread() {

                    @Override
                    public void run() {
                        playAudioFileHelper(path);
                    }
                };
                audioPlayer.start();
            } else {
                playAudioFileHelper(path);
            }
        }        
    }

    /**
     * Plays one clip under the shared mp3Flag lock, so clips play one after another rather than
     * overlapping. Any exception, including a missing resource, ends playback silently.
     */
    private void playAudioFileHelper(String path) {
        try {
            synchronized (mp3Flag) {
                jsad = new JavaSoundAudioDevice(); //Inicjalizacja jsad
                inMp3 = cl.getResourceAsStream(path);
                mp3Player = new AdvancedPlayer(inMp3, jsad);// Odtwarzacz ;)
                mp3Player.play(); //Odtwarza plik; play() jest blokująca, więc dalsze zamykanie wykona się po zakończeniu utworu
                // The player, stream and audio device are released in that order once play
                // returns, and each field is cleared for the next clip.
                mp3Player.close();
                mp3Player = null;
                inMp3.close();
                inMp3 = null;
                jsad.flush();
                jsad.close();
                jsad = null;
            }
        } catch (Exception ex) {
        }
    }
}
