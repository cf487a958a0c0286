/*
 * Builds and runs the modal dialog in which a player sets up a new game: its name, player count,
 * privacy and password, scoring mode, armies on offer, own faction and turn time limit. The
 * constructor first calls initComponents, which creates every widget with placeholder text and
 * lays it out. It then calls initMyComponents, which applies the client's font and language
 * strings and restores each setting from the user's Preferences node. The player count held in n
 * decides which modes and teamplay can be enabled, and setFractionsList rebuilds the faction combo
 * whenever the duplicate or Babel options change. Neither okButton nor cancelButton gets a
 * listener here; the input widgets are public fields.
 */
package SollaTo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class NewGameDialog extends JDialog {

    /**
     * Client whose font, language index L, background image and nickname style and label every
     * widget; it must be set before initComponents runs, since the paint override and the title
     * read it.
     */
    NeuroClient nc;
    /**
     * Turn limit choices in seconds with their display labels, in the order the combo shows them;
     * the instance initializer fills the array before the constructor body runs, so it is ready
     * when initMyComponents installs the model.
     */
    TurnTime[] turnTimes;
    {
        turnTimes = new TurnTime[]{
            new TurnTime(10, "10s"), new TurnTime(20, "20s"), new TurnTime(30, "30s"),
            new TurnTime(60, "1min"), new TurnTime(120, "2min"), new TurnTime(180, "3min"),
            new TurnTime(240, "4min"), new TurnTime(300, "5min")
        };
    }
    /**
     * Per-user store keyed by this package; the dialog only reads from it, falling back to the
     * default given with each key.
     */
    Preferences prefs = Preferences.userNodeForPackage(NewGameDialog.class);
    /**
     * Current player count parsed from playersComboBox; refreshed whenever the combo fires, and
     * used to enable the points and vampire modes and teamplay.
     */
    int n;

    /**
     * Turn time limit entry: seconds plus the label the combo shows through toString.
     */
    class TurnTime {

        int value;
        String name;

        public String toString() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Equality looks only at the seconds, so a probe built from stored preferences matches the
         * list entry even if its label differs; JComboBox.setSelectedItem relies on this to find
         * the entry to select.
         */
        public boolean equals(Object o) {
            return (o instanceof TurnTime) && (((TurnTime) o).getValue() == getValue());
        }

        /**
         * Depends only on value, which keeps it consistent with equals; for 30 seconds it yields
         * 17 * 5 + 30 = 115.
         */
        public int hashCode() {
            int hash = 5;
            hash = 17 * hash + this.value;
            return hash;
        }

        TurnTime(int value, String name) {
            this.value = value;
            this.name = name;
        }
    }

    public NewGameDialog(NeuroClient nc) {
        // Modal dialog owned by the client's main frame, so it blocks input to that frame while
        // shown.
        super(NeuroClient.frame, true);
        this.nc = nc;
        // Must run first: it creates every widget and packs the dialog, so the width and height
        // used for centering and the combo read below exist.
        initComponents();
        // Centers on the screen size stored in NeuroClient.resolution; with a width of 1920 and a
        // 300 pixel dialog, the left edge is 960 - 150 = 810. The size used is the one from the
        // first pack, before initMyComponents restyles the widgets.
        setLocation(new Double(NeuroClient.resolution.getWidth() / 2 - this.getWidth() / 2).intValue(),
                new Double(NeuroClient.resolution.getHeight() / 2 - this.getHeight() / 2).intValue());
        // The combo still holds only the model from initComponents, whose first entry "2" is
        // selected, so n starts at 2 until initMyComponents loads the stored count.
        n = Integer.parseInt((String) playersComboBox.getSelectedItem());
        initMyComponents();
    }

    /**
     * Rebuilds the faction combo from scratch in this order: the random pick, the standard
     * factions, the two Babel factions, the two duel factions, then the observer. Standard
     * factions come from Fraction.ALL starting at index 1, four of them or eight with duplicates,
     * so Fraction.ALL must hold at least that many entries after index 0. The array size adds the
     * two fixed slots and two for each enabled extra pair: duplicates off, standard on, Babel on
     * and duel off gives 4 + 2 + 2 = 8 slots.
     */
    public void setFractionsList(boolean duplicates, boolean standardArmies, boolean babelArmies, boolean duelArmies) {

        int noStdFractions = duplicates ? 8 : 4;
        // Turning off standard armies overrides the duplicates choice and leaves no standard
        // slots.
        if (!standardArmies) {
            noStdFractions = 0;
        }

        // first slot is the random pick, last slot is the observer
        Fraction[] fractions = new Fraction[noStdFractions + 2 + (babelArmies ? 2 : 0) + (duelArmies ? 2 : 0)];

        fractions[0] = Fraction.RANDOM;
        if (standardArmies) {
            for (int i = 1; i < 1 + noStdFractions; i++) {
                fractions[i] = Fraction.ALL[i];
            }
        }

        // Extra pairs start right after the last standard slot; count begins at 1 because slot 0
        // is the random pick. With four standard factions, the Babel pair lands at 5 and 6, and
        // the duel pair, if on, follows at 7 and 8.
        int count = 1;

        if (babelArmies) {
            fractions[noStdFractions + count++] = Fraction.NEODZUNGLA;
            fractions[noStdFractions + count++] = Fraction.NOWYJORK;
        }

        if (duelArmies) {
            fractions[noStdFractions + count++] = Fraction.DUEL1;
            fractions[noStdFractions + count++] = Fraction.DUEL2;
        }

        // Written to the last index, so the observer stays at the end whatever extras come before
        // it.
        fractions[fractions.length - 1] = Fraction.OBS;

        // A new DefaultComboBoxModel selects its first entry, so every rebuild resets the choice
        // to the random pick unless a caller selects again.
        fractionsList.setModel(new DefaultComboBoxModel<Fraction>(fractions));
    }

    /**
     * Second setup pass, run after initComponents: it swaps placeholder texts for localized ones
     * from Languages using nc.L, applies the client font and restores saved settings. The widgets
     * are populated before the enable rules at the end run, because those rules read the restored
     * selections.
     */
    private void initMyComponents() {
        okButton.setFont(nc.falloutFont);
        okButton.setText(Languages.createGame[nc.L]);
        okButton.setHorizontalAlignment(SwingConstants.LEFT);

        limitLabel.setBackground(new Color(53, 53, 53));
        limitLabel.setFont(nc.falloutFont);
        limitLabel.setText(Languages.turnTimeLimit[nc.L]);

        fractionLabel.setBackground(new Color(53, 53, 53));
        fractionLabel.setFont(nc.falloutFont);
        fractionLabel.setText(Languages.chooseFraction[nc.L]);

        teamplayCheckBox.setFont(nc.falloutFont);
        teamplayCheckBox.setSelected(prefs.getBoolean("teamplay", false));
        teamplayCheckBox.setText(Languages.teamplay[nc.L]);
        // n still holds the placeholder count here; the same rule is applied again after the
        // stored player count is restored.
        teamplayCheckBox.setEnabled(n > 3 && n % 2 == 0);
        teamplayCheckBox.setOpaque(false);

        playersLabel.setBackground(new Color(53, 53, 53));
        playersLabel.setFont(nc.falloutFont);
        playersLabel.setText(Languages.nPlayers[nc.L]);

        nameLabel.setBackground(new Color(53, 53, 53));
        nameLabel.setFont(nc.falloutFont);
        nameLabel.setText(Languages.gameName[nc.L]);

        nameField.setFont(nc.falloutFont);
        // Falls back to the localized default game name when no name is stored.
        nameField.setText(prefs.get("name", Languages.Game[nc.L]));

        playersComboBox.setFont(nc.falloutFont);
        playersComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{"2", "3", "4"}));
        // JComboBox only selects an item equal to one in its model, so a stored value outside "2"
        // to "4" leaves the current selection unchanged.
        playersComboBox.setSelectedItem(prefs.get("players", "2"));
        playersComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                playersComboBoxActionPerformed(evt);
            }
        });

        fractionsList.setFont(nc.falloutFont);
        // The combo still holds the placeholder strings from initComponents here; the same
        // selection is made again after setFractionsList installs the faction list below.
        fractionsList.setSelectedItem(new Fraction(prefs.getInt("fractionID", 1), new String[]{"", ""}, Color.BLACK, false));
        fractionsList.setRenderer(new FractionsListRenderer(nc));

        turnTimeLimitComboBox.setFont(nc.falloutFont);
        turnTimeLimitComboBox.setModel(new DefaultComboBoxModel<TurnTime>(turnTimes));
        // Only the seconds matter for matching, as set by TurnTime.equals. A stored 60 selects the
        // "1min" entry, while a value absent from turnTimes, such as 45, leaves the first entry,
        // "10s", selected.
        turnTimeLimitComboBox.setSelectedItem(new TurnTime(prefs.getInt("turnTimeValue", 30), prefs.get("turnTimeName", "30s")));

        cancelButton.setFont(nc.falloutFont);
        cancelButton.setText(Languages.cancel[nc.L]);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);

        privGameCheckBox.setFont(nc.falloutFont);
        privGameCheckBox.setSelected(prefs.getBoolean("privGame", false));
        privGameCheckBox.setText(Languages.privGame[nc.L]);
        privGameCheckBox.setOpaque(false);
        privGameCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                privGameCheckBoxActionPerformed(evt);
            }
        });

        passwordField.setFont(nc.falloutFont);
        // Shows the stored password, or a localized prompt when none is stored, as plain text in a
        // JTextField.
        passwordField.setText(prefs.get("privGamePassword", Languages.typePassword[nc.L]));
        // Editable only for private games; privGameCheckBoxActionPerformed keeps this in step when
        // the box is toggled.
        passwordField.setEnabled(prefs.getBoolean("privGame", false));

        // Adding the three mode buttons to one group lets at most one of them be selected.
        modeButtonsGroup.add(standardButton);
        standardButton.setFont(nc.falloutFont);
        standardButton.setText(Languages.standard[nc.L]);
        standardButton.setOpaque(false);

        modeButtonsGroup.add(pointsButton);
        pointsButton.setFont(nc.falloutFont);
        pointsButton.setText(Languages.pointsMode[nc.L]);
        pointsButton.setOpaque(false);

        modeButtonsGroup.add(vampireButton);
        vampireButton.setFont(nc.falloutFont);
        vampireButton.setText(Languages.vampireMode[nc.L]);
        vampireButton.setOpaque(false);

        friendlyCheckBox.setFont(nc.falloutFont);
        friendlyCheckBox.setSelected(prefs.getBoolean("friendlyGame", false));
        friendlyCheckBox.setText(Languages.friendlyGame[nc.L]);
        friendlyCheckBox.setOpaque(false);
        friendlyCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                friendlyCheckBoxActionPerformed(evt);
            }
        });

        duplicatesCheckBox.setFont(nc.falloutFont);
        duplicatesCheckBox.setSelected(prefs.getBoolean("duplicates", false));
        duplicatesCheckBox.setText(Languages.duplicates[nc.L]);
        duplicatesCheckBox.setOpaque(false);
        duplicatesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                duplicatesCheckBoxActionPerformed(evt);
            }
        });

        babel13CheckBox.setFont(nc.falloutFont);
        // Babel armies default to on when nothing is stored, unlike the other check boxes.
        babel13CheckBox.setSelected(prefs.getBoolean("babelArmies", true));
        babel13CheckBox.setText(Languages.babelArmies[nc.L]);
        babel13CheckBox.setOpaque(false);
        babel13CheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                babel13CheckBoxActionPerformed(evt);
            }
        });

        // Recomputed now that the stored player count is selected; the three enable rules below
        // mirror playersComboBoxActionPerformed. With the choices 2 to 4, the points and vampire
        // modes need 3 or 4 players and teamplay needs exactly 4.
        n = Integer.parseInt((String) playersComboBox.getSelectedItem());
        pointsButton.setEnabled(n > 2);
        vampireButton.setEnabled(n > 2);
        teamplayCheckBox.setEnabled(n > 3 && n % 2 == 0);
        // Builds the faction list from stored flags; standardArmies and duelArmies have no check
        // box here and come only from preferences.
        setFractionsList(prefs.getBoolean("duplicates", false),
                prefs.getBoolean("standardArmies", true),
                prefs.getBoolean("babelArmies", true),
                prefs.getBoolean("duelArmies", false));
        // Repeats the saved-faction selection against the real list, because the rebuild above
        // reset the selection to the random pick.
        fractionsList.setSelectedItem(new Fraction(prefs.getInt("fractionID", 1), new String[]{"", ""}, Color.BLACK, false));

        // Stored mode 0, 1 or 2 selects standard, points or vampire; any other number selects
        // none, and a non-numeric value makes parseInt throw NumberFormatException.
        switch (Integer.parseInt(prefs.get("gameMode", "0"))) {
            case 0:
                standardButton.setSelected(true);
                break;
            case 1:
                pointsButton.setSelected(true);
                break;
            case 2:
                vampireButton.setSelected(true);
                break;
        }

        // Friendly games have no turn limit, so the combo is disabled;
        // friendlyCheckBoxActionPerformed applies the same rule on each toggle.
        turnTimeLimitComboBox.setEnabled(!friendlyCheckBox.isSelected());
        // Packs again because the new fonts and texts change the preferred sizes.
        pack();
    }

    /**
     * Creates and lays out all widgets with placeholder texts and models, which initMyComponents
     * later replaces. It also registers the action listeners that route events to the handlers
     * below.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        modeButtonsGroup = new ButtonGroup();
        mainPanel = new PortalPanel(nc, PortalPanel.MEDIUM);
        innerPanel = new JPanel() {
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;

                // Tiles the background image across the panel, with one extra row and column to
                // cover the partial tile at each edge; a 291 pixel wide panel with 100 pixel tiles
                // draws 291 / 100 + 1 = 4 columns.
                int verticalTimes = getHeight() / nc.lightBackground.getHeight(null) + 1;
                int horizontalTimes = getWidth() / nc.lightBackground.getWidth(null) + 1;
                for (int i = 0; i < verticalTimes; i++) {
                    for (int j = 0; j < horizontalTimes; j++) {
                        g2.drawImage(nc.lightBackground, j * nc.lightBackground.getWidth(null), i * nc.lightBackground.getHeight(null), null);
                    }
                }
                // Called after tiling; because the panel is set non-opaque, the superclass paint
                // does not fill the background over the tiles.
                super.paintComponent(g);
            }
        };
        teamplayCheckBox = new JCheckBox();
        friendlyCheckBox = new JCheckBox();
        cancelButton = new JButton();
        turnTimeLimitComboBox = new JComboBox<TurnTime>();
        fractionsList = new JComboBox<Fraction>();
        duplicatesCheckBox = new JCheckBox();
        passwordField = new JTextField();
        privGameCheckBox = new JCheckBox();
        playersComboBox = new JComboBox<String>();
        nameField = new JTextField();
        standardButton = new JRadioButton();
        pointsButton = new JRadioButton();
        vampireButton = new JRadioButton();
        babel13CheckBox = new JCheckBox();
        okButton = new JButton();
        nameLabel = new JLabel();
        playersLabel = new JLabel();
        fractionLabel = new JLabel();
        limitLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Neuroshima Hex Online | " + Languages.Player[nc.L] + nc.actNick);

        mainPanel.setBorder(new PortalBorder(nc, PortalBorder.BRIGHT, Languages.createGame[nc.L], nc.falloutFont, true));
        mainPanel.setOpaque(false);

        innerPanel.setOpaque(false);

        teamplayCheckBox.setText("jCheckBox1");
        teamplayCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                teamplayCheckBoxActionPerformed(evt);
            }
        });

        friendlyCheckBox.setText("jCheckBox1");
        friendlyCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                friendlyCheckBoxActionPerformed(evt);
            }
        });

        cancelButton.setText("jButton1");

        // Placeholder String models; initMyComponents replaces them with TurnTime and Fraction
        // models.
        turnTimeLimitComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        fractionsList.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        duplicatesCheckBox.setText("jCheckBox1");
        duplicatesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                duplicatesCheckBoxActionPerformed(evt);
            }
        });

        passwordField.setText("jTextField1");
        passwordField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                passwordFieldActionPerformed(evt);
            }
        });

        privGameCheckBox.setText("jCheckBox1");
        privGameCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                privGameCheckBoxActionPerformed(evt);
            }
        });

        playersComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{"2", "3", "4"}));
        playersComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                playersComboBoxActionPerformed(evt);
            }
        });

        nameField.setText("jTextField1");

        standardButton.setText("jRadioButton1");
        standardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                standardButtonActionPerformed(evt);
            }
        });

        pointsButton.setText("jRadioButton2");

        vampireButton.setText("jRadioButton3");

        babel13CheckBox.setText("jCheckBox2");
        babel13CheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                babel13CheckBoxActionPerformed(evt);
            }
        });

        okButton.setText("jButton1");

        // Placeholder label texts, overwritten with localized strings in initMyComponents.
        nameLabel.setText("Nazwa gry:");

        playersLabel.setText("Ilość graczy:");

        fractionLabel.setText("Wybierz swoją frakcję:");

        limitLabel.setText("Limit czasu na turę:");

        // Inner layout as one column of rows: name, players, privacy and password, the three
        // modes, the two option pairs, then faction, time limit and the two buttons.
        GroupLayout innerPanelLayout = new GroupLayout(innerPanel);
        innerPanel.setLayout(innerPanelLayout);
        innerPanelLayout.setHorizontalGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(innerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addGroup(GroupLayout.Alignment.TRAILING, innerPanelLayout.createSequentialGroup()
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addGroup(innerPanelLayout.createSequentialGroup()
                .addComponent(friendlyCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(babel13CheckBox))
                .addGroup(GroupLayout.Alignment.TRAILING, innerPanelLayout.createSequentialGroup()
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(passwordField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE)
                .addComponent(privGameCheckBox, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE)
                .addComponent(vampireButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(standardButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pointsButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE))
                .addGap(236, 236, 236))
                .addGroup(innerPanelLayout.createSequentialGroup()
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(GroupLayout.Alignment.LEADING, innerPanelLayout.createSequentialGroup()
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(nameLabel)
                .addComponent(playersLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                .addComponent(playersComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(GroupLayout.Alignment.LEADING, innerPanelLayout.createSequentialGroup()
                .addComponent(fractionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fractionsList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.LEADING, innerPanelLayout.createSequentialGroup()
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(limitLabel)
                .addComponent(okButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(cancelButton)
                .addComponent(turnTimeLimitComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addGap(101, 101, 101)))
                .addGap(73, 73, 73))
                .addGroup(innerPanelLayout.createSequentialGroup()
                .addComponent(teamplayCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(duplicatesCheckBox)))
                .addContainerGap())
        );
        innerPanelLayout.setVerticalGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, innerPanelLayout.createSequentialGroup()
                .addContainerGap(22, Short.MAX_VALUE)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(nameLabel)
                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(playersComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(playersLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(privGameCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(standardButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pointsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(vampireButton)
                .addGap(3, 3, 3)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(friendlyCheckBox)
                .addComponent(babel13CheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(teamplayCheckBox)
                .addComponent(duplicatesCheckBox))
                .addGap(25, 25, 25)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(fractionLabel)
                .addComponent(fractionsList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(limitLabel)
                .addComponent(turnTimeLimitComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(okButton)
                .addComponent(cancelButton))
                .addContainerGap())
        );

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // The inner panel is held at 291 pixels wide, which fixes the width of the form inside the
        // border.
        mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(innerPanel, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE)
        );
        mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(innerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }

    private void standardButtonActionPerformed(ActionEvent evt) {
    }

    /**
     * Reads the newly chosen count and forces standard mode when fewer than 3 players leave points
     * and vampire disabled. It then reapplies the same enable rules used at startup.
     */
    private void playersComboBoxActionPerformed(ActionEvent evt) {

        n = Integer.parseInt((String) playersComboBox.getSelectedItem());
        if (n < 3) {
            standardButton.setSelected(true);
        }
        pointsButton.setEnabled(n > 2);
        vampireButton.setEnabled(n > 2);
        teamplayCheckBox.setEnabled(n > 3 && n % 2 == 0);

    }

    private void teamplayCheckBoxActionPerformed(ActionEvent evt) {
    }

    private void friendlyCheckBoxActionPerformed(ActionEvent evt) {
        turnTimeLimitComboBox.setEnabled(!friendlyCheckBox.isSelected());
    }

    /**
     * Rebuilds the faction list with standard armies always on and duel armies always off,
     * whatever the stored flags say; the rebuild resets the selected faction to the random pick.
     */
    private void duplicatesCheckBoxActionPerformed(ActionEvent evt) {

        setFractionsList(duplicatesCheckBox.isSelected(), true, babel13CheckBox.isSelected(), false);

    }

    /**
     * Same rebuild as the duplicates handler, so both check boxes are read together on each
     * toggle.
     */
    private void babel13CheckBoxActionPerformed(ActionEvent evt) {

        setFractionsList(duplicatesCheckBox.isSelected(), true, babel13CheckBox.isSelected(), false);

    }

    /**
     * The event source is privGameCheckBox, the only box with this listener; the password field is
     * enabled only while it is ticked.
     */
    private void privGameCheckBoxActionPerformed(ActionEvent evt) {
        JCheckBox source = (JCheckBox) evt.getSource();
        passwordField.setEnabled(source.isSelected());
    }

    private void passwordFieldActionPerformed(ActionEvent evt) {
    }
    public JCheckBox babel13CheckBox;
    public JButton cancelButton;
    public JCheckBox duplicatesCheckBox;
    private JLabel fractionLabel;
    /**
     * Raw combo; after setup its model holds the Fraction entries built by setFractionsList.
     */
    public JComboBox fractionsList;
    public JCheckBox friendlyCheckBox;
    private JPanel innerPanel;
    private JLabel limitLabel;
    private JPanel mainPanel;
    public ButtonGroup modeButtonsGroup;
    public JTextField nameField;
    private JLabel nameLabel;
    public JButton okButton;
    public JTextField passwordField;
    /**
     * Holds the strings "2" to "4"; n is parsed from the selected one.
     */
    public JComboBox playersComboBox;
    private JLabel playersLabel;
    public JRadioButton pointsButton;
    public JCheckBox privGameCheckBox;
    public JRadioButton standardButton;
    public JCheckBox teamplayCheckBox;
    /**
     * Holds TurnTime entries after setup; getValue on the selected entry gives the limit in
     * seconds.
     */
    public JComboBox turnTimeLimitComboBox;
    public JRadioButton vampireButton;
}
