/*
 * Builds a modal dialog that shows the client's name and `"v" + nc.version` on a tiled background
 * inside a PortalPanel with a titled PortalBorder. The OK button, the Enter key and the window
 * close all dispose of it. The constructor runs initComponents first because that method ends with
 * pack(), and the centring step that follows reads the packed width and height.
 */
package SollaTo;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**Okno "O programie": nazwa i wersja klienta.*/
public class AboutDialog extends JDialog {

    NeuroClient nc;

    public AboutDialog(NeuroClient nc) {
        // The third argument makes the dialog modal over NeuroClient.frame, and its title comes
        // from Languages.about indexed by nc.L.
        super(NeuroClient.frame, Languages.about[nc.L], true);
        this.nc = nc;
        initComponents();
        // This centres the dialog using the size set by pack(); for example, a screen width of
        // 1920 and a dialog width of 300 gives x = 960 - 150 = 810, and intValue() drops any
        // fraction. Before pack the size would be zero, which would put the dialog's corner, not
        // its centre, at the screen centre.
        setLocation(new Double(NeuroClient.resolution.getWidth() / 2 - this.getWidth() / 2).intValue(),
                new Double(NeuroClient.resolution.getHeight() / 2 - this.getHeight() / 2).intValue());
    }

    private void initComponents() {
        mainPanel = new PortalPanel(nc, PortalPanel.MEDIUM);
        innerPanel = new JPanel() {
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                // Adding one to each count covers a partial tile at the far edge; for example, a
                // 250 px high panel with a 100 px image gives 250/100+1 = 3 rows, covering 0 to
                // 300.
                int verticalTimes = getHeight() / nc.lightBackground.getHeight(null) + 1;
                int horizontalTimes = getWidth() / nc.lightBackground.getWidth(null) + 1;
                for (int i = 0; i < verticalTimes; i++) {
                    for (int j = 0; j < horizontalTimes; j++) {
                        g2.drawImage(nc.lightBackground, j * nc.lightBackground.getWidth(null), i * nc.lightBackground.getHeight(null), null);
                    }
                }
                // The panel is set non-opaque below, so this call does not fill the background
                // over the tiles just drawn, and the children are still painted.
                super.paintComponent(g);
            }
        };
        nameLabel = new JLabel("Neuroshima Hex Online", SwingConstants.CENTER);
        versionLabel = new JLabel("v" + nc.version, SwingConstants.CENTER);
        okButton = new JButton("OK");

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // The border shows the same localized text as the window title, drawn in nc.falloutFont.
        mainPanel.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, Languages.about[nc.L], nc.falloutFont, true));
        mainPanel.setOpaque(false);
        // Both panels are non-opaque so that the PortalPanel's own painting and the tiled image
        // show around and behind the labels.
        innerPanel.setOpaque(false);

        nameLabel.setFont(nc.falloutFont.deriveFont(16f));
        versionLabel.setFont(nc.falloutFont);
        okButton.setFont(nc.falloutFont);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        // Enter anywhere in the dialog clicks okButton and therefore disposes of it.
        getRootPane().setDefaultButton(okButton);

        GroupLayout innerLayout = new GroupLayout(innerPanel);
        innerPanel.setLayout(innerLayout);
        innerLayout.setAutoCreateContainerGaps(true);
        // The labels have a preferred width of 240 and no maximum, so they stretch to a common
        // width and their centred text lines up; the button keeps its own size and is centred.
        innerLayout.setHorizontalGroup(innerLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addComponent(versionLabel, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                .addComponent(okButton)
        );
        // The rows go from top to bottom: name, a related gap, version, a fixed 18 px gap, then
        // the button.
        innerLayout.setVerticalGroup(innerLayout.createSequentialGroup()
                .addComponent(nameLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(versionLabel)
                .addGap(18, 18, 18)
                .addComponent(okButton)
        );

        GroupLayout mainLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainLayout);
        // mainPanel places innerPanel between default container gaps on every side and lets it
        // grow to fill the rest.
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
        // pack() sizes the window to the preferred sizes computed above; the constructor's
        // centring depends on this size.
        pack();
    }

    private JPanel mainPanel;
    private JPanel innerPanel;
    private JLabel nameLabel;
    private JLabel versionLabel;
    public JButton okButton;
}
