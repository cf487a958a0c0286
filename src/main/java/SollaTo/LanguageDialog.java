/*
 * Builds a modal language-choice dialog owned by NeuroClient.frame. It shows a dark panel with a
 * centered prompt, two flag images loaded as resources through nc.cl, and the language names
 * beneath them. The dialog takes the given width and height and is centered on
 * NeuroClient.resolution.
 */
package SollaTo;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class LanguageDialog extends JDialog
{
    NeuroClient nc;
    JLabel englishImage, polishImage, englishLabel=new JLabel("English"), polishLabel=new JLabel("Polski");
    Preferences prefs=Preferences.userNodeForPackage( LanguageDialog.class );
    
    public LanguageDialog(NeuroClient nc, int width, int height)
    {
        // Passing true makes the dialog modal, so showing it blocks the caller until it is closed.
        super(NeuroClient.frame,"Neuroshima Hex Online v0.8966",true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.nc=nc;
        englishImage=new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(nc.cl.getResource("uk.gif"))));
        polishImage=new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage(nc.cl.getResource("pol.gif"))));
        Container cp=getContentPane();
        cp.setLayout(new FlowLayout());
        cp.setBackground(new Color(53,53,53));
        // Vertical glue above and below centers the three rows inside the box, while horizontal
        // glue at both ends of each row centers that row's content.
        Box vBox=Box.createVerticalBox();
        vBox.add(Box.createVerticalGlue());
        Box labelBox=Box.createHorizontalBox();
        labelBox.add(Box.createHorizontalGlue());
        JLabel label=new JLabel("Choose your language:");
        label.setForeground(Color.WHITE);
        labelBox.add(label);
        labelBox.add(Box.createHorizontalGlue());
        vBox.add(labelBox);
        vBox.add(Box.createVerticalStrut(5));
        Box flagBox=Box.createHorizontalBox();
        flagBox.add(Box.createHorizontalGlue());
        flagBox.add(englishImage);
        flagBox.add(Box.createHorizontalStrut(15));
        flagBox.add(polishImage);
        flagBox.add(Box.createHorizontalGlue());
        vBox.add(flagBox);
        vBox.add(Box.createVerticalStrut(5));
        Box nameBox=Box.createHorizontalBox();
        nameBox.add(Box.createHorizontalGlue());
        englishLabel.setForeground(Color.WHITE);
        nameBox.add(englishLabel);
        nameBox.add(Box.createHorizontalStrut(20));
        polishLabel.setForeground(Color.WHITE);
        nameBox.add(polishLabel);
        nameBox.add(Box.createHorizontalGlue());
        vBox.add(nameBox);
        vBox.add(Box.createVerticalGlue());
        cp.add(vBox);
        setMinimumSize(new Dimension(width,height));
        setMaximumSize(new Dimension(width,height));
        setSize(width,height);
        // For a 1280x1024 resolution with width 300 and height 200, x = 640 - 150 = 490 and y =
        // 512 - 100 = 412; width/2 and height/2 are integer divisions, so an odd width of 301
        // contributes 150.
        setLocation(new Double(NeuroClient.resolution.getWidth()/2-width/2).intValue(),new Double(NeuroClient.resolution.getHeight()/2-height/2).intValue());
        setResizable(true);
    }
}
