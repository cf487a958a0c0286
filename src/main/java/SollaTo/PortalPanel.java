/*
 * A JPanel that paints one of nc's three background images, selected by brightness, tiled from its
 * top-left corner across the whole panel as its background.
 */
package SollaTo;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class PortalPanel extends JPanel
{		
		public PortalPanel(NeuroClient nc, int brightness)
		{
			super();
			this.nc = nc;
			this.brightness=brightness;
			// Values 0–2 match BRIGHT, MEDIUM and DARK; any other value leaves background null.
			switch(brightness)
			{
				case 0:
				{
					background = nc.lightBackground;
					break;
				}
				case 1:
				{
					background = nc.background;
					break;
				}
				case 2:
				{
					background = nc.darkBackground;
					break;
				}			
			}	
		}
		
		public PortalPanel(NeuroClient nc, int brightness, LayoutManager lm)
		{
			super(lm);
			this.nc = nc;
			this.brightness=brightness;
			switch(brightness)
			{
				case 0:
				{
					background = nc.lightBackground;
					break;
				}
				case 1:
				{
					background = nc.background;
					break;
				}
				case 2:
				{
					background = nc.darkBackground;
					break;
				}			
			}
		}
		
		/**
		 * super.paintComponent is not called, so the tiles alone form the panel's background.
		 */
		@Override
	    public void paintComponent(Graphics g)
	    {    	
	    	Graphics2D g2 = (Graphics2D)g;					
			// The tile counts are floored and the loops run to <=, so one extra row and column
			// cover the remainder, clipped at the panel edge. Example: a height of 250 and an
			// image height of 100 give rows at 0, 100 and 200.
			int verticalTimes = getHeight()/background.getHeight(null);
			int horizontalTimes = getWidth()/background.getWidth(null);
			
			for(int i=0;i<=verticalTimes;i++)
				for(int j=0;j<=horizontalTimes;j++)
					g2.drawImage(background,j*background.getWidth(null),i*background.getHeight(null), null);
	        
	    }	
		
		public static int BRIGHT = 0;
		public static int MEDIUM = 1;
		public static int DARK = 2;
		
	    NeuroClient nc;
	    Image background;
	    int brightness;
}
