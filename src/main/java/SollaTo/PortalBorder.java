/*
 * A Swing Border that draws an eight-pixel bevelled frame from two color ramps, with an optional
 * header. The header is text centered in a filled ellipse, over a strip tiled with one of nc's
 * three background images. paintBorder recomputes the header size and the insets field on every
 * paint. getBorderInsets measures the header separately with a default font render context.
 */
package SollaTo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.border.Border;

public class PortalBorder implements Border
{	
		public PortalBorder(NeuroClient nc, int brightness, boolean border)
		{
			this.nc = nc;
			this.border = border;
			this.header=null;
			insets=new Insets(8,8,7,7);
			// Brightness values 0, 1 and 2 match BRIGHT, MEDIUM and DARK; any other value leaves
			// background unset.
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
		
		public PortalBorder(NeuroClient nc, int brightness, String header, Font font, boolean border)
		{
			this.nc = nc;
			this.header=header;
			this.font=font;
			this.border=border;
			insets=new Insets(8,8,7,7);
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
		
		public void paintBorder(Component c, Graphics g,int x,int y,int width,int height)
	    {
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						
			if(header!=null)
		    {
				// The ellipse is 1.6 times the text width and twice its height. Example: bounds of
				// 60×14 give hWidth 96, hHeight 28 and a top inset of 28. yModifier is then 14,
				// which drops the top edge of the frame to the ellipse's middle.
				Rectangle2D tBounds = font.getStringBounds(header,g2.getFontRenderContext());
				tWidth=(int)tBounds.getWidth();
				tHeight=(int)tBounds.getHeight();
				hWidth=(int)(tWidth*1.6f);
				hHeight=tHeight*2;
				yModifier = hHeight/2;
				insets=new Insets(hHeight,8,7,7);	
			}
			
			// Each loop draws one line per ramp color, stepping one pixel inward. The bottom and
			// right edges use the ramp reversed through index 7-i, which assumes eight colors in
			// each array.
			if(border)
			{
				for(int i=0;i<horizontalColors.length;i++)
				{
			    	g2.setPaint(horizontalColors[i]);
			    	g2.drawLine(0+i,0+i+yModifier,width-i,0+i+yModifier);
				}
				for(int i=0;i<horizontalColors.length;i++)
				{
					g2.setPaint(horizontalColors[7-i]);
					g2.drawLine(0+i,height-i,width-i,height-i);
				}
				for(int i=0;i<verticalColors.length;i++)
				{
					g2.setPaint(verticalColors[i]);
					g2.drawLine(0+i,0+i+yModifier,0+i,height-i);
				}
				for(int i=0;i<verticalColors.length;i++)
				{
					g2.setPaint(verticalColors[7-i]);
					g2.drawLine(width-i,0+i+yModifier,width-i,height-i);
				}
			}
			
			if(header!=null)
			{
				// Tiles the image across the strip between the left and right insets; times is one
				// more than the count of whole tiles. Example: an inner width of 250 and an image
				// width of 100 give times 3. The third tile's running total of 300 exceeds 250, so
				// it is drawn scaled to 50 wide. The strip starts at insets.top/2+8 and is half
				// the top inset tall, rounded up.
				int times = (width-(insets.left+insets.right))/background.getWidth(null)+1;			
				int pixelsThatWillBeDrawn=0;
				int pixelsToDraw=0;
				int maxPixels=width-(insets.left+insets.right);

				for(int i=0;i<times;i++)
				{
					pixelsToDraw=background.getWidth(null);
					pixelsThatWillBeDrawn+=pixelsToDraw;
					if(pixelsThatWillBeDrawn>maxPixels)
						pixelsToDraw=(maxPixels-(pixelsThatWillBeDrawn-background.getWidth(null)));

					g2.drawImage(background,insets.left+background.getWidth(null)*i,insets.top/2+8,pixelsToDraw,insets.top-(insets.top/2),null);
				}
				g2.setPaint(new Color(90,70,82));
				// A 0–360° arc fills a whole ellipse, centered horizontally at the top of the
				// border.
				g2.fillArc(x+width/2-hWidth/2,y,hWidth,hHeight,0,360);
				g2.setPaint(new Color(255,255,255));
				g2.setFont(font);
				// The baseline sits near the ellipse's vertical middle. Example: hHeight 28 and
				// tHeight 14 give 14+7-2=19.
				g2.drawString(header,x+width/2-tWidth/2,hHeight/2+tHeight/2-2);
			}
	    }
		
		public Insets getBorderInsets(Component c)
		{
			// Java pairs this else with if(border), so with no header a framed border reserves
			// 8,8,7,7 and a frameless one reserves nothing.
			if(header==null)
				if(border)
					return new Insets(8,8,7,7);
			else
				return new Insets(0,0,0,0);
			
			// This context has an identity transform and no antialiasing, so the height can differ
			// slightly from what paintBorder measures with the real graphics context.
			Rectangle2D tBounds = font.getStringBounds(header,new FontRenderContext(new AffineTransform(),false,false));
			tHeight=(int)tBounds.getHeight();
			hHeight=tHeight*2;
			
			if(border)
				return new Insets(hHeight,8,7,7);
			else
				return new Insets(hHeight,0,0,0);
		}
		
		public boolean isBorderOpaque()
		{
			return true;
		}
		
		public static int BRIGHT = 0;
		public static int MEDIUM = 1;
		public static int DARK = 2;
    
    	Image background;
    
    	/**
    	 * Eight colors, one per pixel of frame depth, listed from the outermost inward.
    	 */
    	private Color verticalColors[]={
    									new Color(242,230,190),
    									new Color(192,165,120),
    									new Color(183,138,107),
    									new Color(192,163,123),
    									new Color(63,46,26),
    									new Color(43,31,19),
    									new Color(155,143,119),
    									new Color(241,232,201)
    									};
    	
    	private Color horizontalColors[]={
    									new Color(225,220,182),
    									new Color(214,195,162),
    									new Color(218,192,169),
    									new Color(213,194,177),
    									new Color(42,32,20),
    									new Color(46,32,23),
    									new Color(138,132,98),
    									new Color(235,233,192)
    									};
    	
    	NeuroClient nc;
    
    	String header;
    	Font font;
    	
    	/**
    	 * These are set only when there is a header; without one, yModifier stays 0 and the frame
    	 * starts at the top.
    	 */
    	int yModifier=0;
    	int hWidth=0;
    	int hHeight=0;
    	int tWidth=0;
    	int tHeight=0;
    	
    	/**
    	 * paintBorder replaces this with the header height and reads it to place the tile strip;
    	 * getBorderInsets returns new objects instead.
    	 */
    	Insets insets;	
    	boolean border;
    	
}
