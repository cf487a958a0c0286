/*
 * Builds a modal login dialog with server, nick and password fields prefilled from the user's
 * Preferences node, and four buttons labelled through Languages indexed by nc.L. The class
 * attaches no action to any of the buttons; they and the fields are public, so the code that
 * creates the dialog reads the fields and handles the clicks. Pressing Enter in any of the three
 * fields clicks okButton. Layout nests three GroupLayouts: the content pane holds mainPanel,
 * mainPanel holds innerPanel, and innerPanel holds a labels column beside a fields column, then a
 * row of buttons, then the language button. The constructor centres the window only after
 * initComponents has packed it.
 */
package SollaTo;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**Okno logowania: adres serwera, nick i haslo.*/
public class ConnectDialog extends JDialog {

    NeuroClient nc;
    /**
     * This value is used only in the window title.
     */
    double version;
    /**
     * The node is keyed by the SollaTo package, so any class in that package that asks for its
     * package node shares these keys. This class only reads them, in initComponents.
     */
    Preferences prefs = Preferences.userNodeForPackage(ConnectDialog.class);

    public ConnectDialog(NeuroClient nc, double version) {
        // This creates a modal dialog over NeuroClient.frame with no title; setTitle fills the
        // title in later.
        super(NeuroClient.frame, true);
        this.nc = nc;
        this.version = version;
        initComponents();
        // The dialog is centred on its packed size, in the same way as the about dialog.
        setLocation(new Double(NeuroClient.resolution.getWidth() / 2 - this.getWidth() / 2).intValue(),
                new Double(NeuroClient.resolution.getHeight() / 2 - this.getHeight() / 2).intValue());
    }

    private void initComponents() {
        mainPanel = new PortalPanel(nc, PortalPanel.MEDIUM);
        innerPanel = new JPanel() {
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                // The background image is tiled with one extra row and column so that partial
                // tiles reach the edges; for example, a 310 px wide panel with a 100 px image
                // gives 4 columns.
                int verticalTimes = getHeight() / nc.lightBackground.getHeight(null) + 1;
                int horizontalTimes = getWidth() / nc.lightBackground.getWidth(null) + 1;
                for (int i = 0; i < verticalTimes; i++) {
                    for (int j = 0; j < horizontalTimes; j++) {
                        g2.drawImage(nc.lightBackground, j * nc.lightBackground.getWidth(null), i * nc.lightBackground.getHeight(null), null);
                    }
                }
                super.paintComponent(g);
            }
        };
        serverLabel = new JLabel();
        nickLabel = new JLabel();
        passLabel = new JLabel();
        // The column count of 18 is overridden by the layout, which sets each field's preferred
        // width to 180 px.
        serverField = new JTextField(18);
        nickField = new JTextField(18);
        passField = new JPasswordField(18);
        okButton = new JButton();
        registerButton = new JButton();
        cancelButton = new JButton();
        languageButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Concatenating a double always prints a decimal part, so a version of 1.0 gives the title
        // "Neuroshima Hex Online v1.0".
        setTitle("Neuroshima Hex Online v" + version);
        setResizable(false);

        mainPanel.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, Languages.logIn[nc.L], nc.falloutFont, true));
        mainPanel.setOpaque(false);
        innerPanel.setOpaque(false);

        serverLabel.setFont(nc.falloutFont);
        serverLabel.setText(Languages.serverAddress[nc.L]);
        nickLabel.setFont(nc.falloutFont);
        nickLabel.setText(Languages.nick[nc.L]);
        passLabel.setFont(nc.falloutFont);
        passLabel.setText(Languages.password[nc.L]);

        serverField.setFont(nc.falloutFont);
        // Each field falls back to a default when its key is absent: "localhost" for the server
        // and an empty string for the nick and the password.
        serverField.setText(prefs.get("ServerAddress", "localhost"));
        nickField.setFont(nc.falloutFont);
        nickField.setText(prefs.get("Nick", ""));
        passField.setFont(nc.falloutFont);
        passField.setText(prefs.get("Password", ""));
        // A single listener instance serves all three fields; it only forwards the event to
        // enterPressedListener.
        KeyAdapter enterListener = new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                enterPressedListener(evt);
            }
        };
        serverField.addKeyListener(enterListener);
        nickField.addKeyListener(enterListener);
        passField.addKeyListener(enterListener);

        okButton.setFont(nc.falloutFont);
        okButton.setText(Languages.logIn[nc.L]);
        registerButton.setFont(nc.falloutFont);
        registerButton.setText(Languages.register[nc.L]);
        cancelButton.setFont(nc.falloutFont);
        cancelButton.setText(Languages.cancel[nc.L]);
        languageButton.setFont(nc.falloutFont);
        languageButton.setText(Languages.language[nc.L]);

        GroupLayout innerLayout = new GroupLayout(innerPanel);
        innerPanel.setLayout(innerLayout);
        innerLayout.setAutoCreateContainerGaps(true);
        // Horizontally, the labels column and the fields column sit side by side with a related
        // gap. The OK, register and cancel buttons form a centred row, and the language button is
        // centred on its own.
        innerLayout.setHorizontalGroup(innerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(innerLayout.createSequentialGroup()
                .addGroup(innerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(serverLabel)
                .addComponent(nickLabel)
                .addComponent(passLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(serverField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                .addComponent(nickField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                .addComponent(passField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)))
                .addGroup(GroupLayout.Alignment.CENTER, innerLayout.createSequentialGroup()
                .addComponent(okButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(registerButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton))
                .addComponent(languageButton, GroupLayout.Alignment.CENTER)
        );
        // Vertically, each label and its field share a baseline, and each field is pinned to its
        // preferred height so it never stretches. A fixed 18 px gap precedes the button row, and
        // an unrelated gap precedes the language button.
        innerLayout.setVerticalGroup(innerLayout.createSequentialGroup()
                .addGroup(innerLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(serverLabel)
                .addComponent(serverField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(nickLabel)
                .addComponent(nickField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(passLabel)
                .addComponent(passField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(innerLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(okButton)
                .addComponent(registerButton)
                .addComponent(cancelButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(languageButton)
        );

        GroupLayout mainLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainLayout);
        mainLayout.setHorizontalGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(mainLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(innerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        mainLayout.setVerticalGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(mainLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(innerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // pack() fixes the size that the constructor's centring reads.
        pack();
    }

    /**
     * Only Enter acts; any other key is ignored. doClick fires whatever action listeners have been
     * put on okButton, so Enter behaves exactly like a mouse click on it.
     */
    private void enterPressedListener(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            okButton.doClick();
        }
    }

    private JPanel mainPanel;
    private JPanel innerPanel;
    private JLabel serverLabel;
    private JLabel nickLabel;
    private JLabel passLabel;
    /**
     * These fields and buttons are public so that code outside the dialog can read the entered
     * values and attach button actions.
     */
    public JTextField serverField;
    public JTextField nickField;
    public JPasswordField passField;
    public JButton okButton;
    public JButton registerButton;
    public JButton cancelButton;
    public JButton languageButton;
}
