/*
 * A named board hexagon kept as an Area, together with its screen position, size, array indexes
 * and the tokens on it. Equality and hashing use only the name, so a Hex built from a name alone
 * can serve as a lookup key.
 */
package SollaTo;

import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class Hex extends Area
{
    public String name;
    public int posX, posY, width,height,xArray,yArray;
    public Token occupiedBy=null;
    public Token foundation=null;
    public int npoints;
    
    @Override
    public String toString()
    {
        return name;
    }
    
    public Hex(String name, int []xpoints, int[]ypoints,int npoints, int posX,int posY, int xArray, int yArray, int width, int height)
    {
        super(new Polygon(xpoints,ypoints,npoints));
        // rotate is concatenated after the translation, so the polygon is first turned 30 degrees
        // about (width/2, height/2) in its own coordinates and then moved by (posX, posY).
        AffineTransform aTrans=new AffineTransform();
        aTrans.setToTranslation(posX,posY);
        aTrans.rotate(Math.toRadians(30), width/2, height/2);
        transform(aTrans);
        this.npoints=npoints;
        this.posX=posX;
        this.posY=posY;
        this.width=width;
        this.height=height;
        this.name=name;
        this.xArray=xArray;
        this.yArray=yArray;
    }
    
    public Hex(String name)
    {
        this.name=name;
    }
    
    public void remakeHex(int []xpoints, int []ypoints, int posx, int posy, int width, int height)
    {
        // The old outline is emptied and a freshly built shape is added, keeping the name, npoints
        // and array indexes; xpoints and ypoints need at least npoints entries.
        reset();
        Hex temp=new Hex(name,xpoints,ypoints,npoints,posx,posy,xArray, yArray, width, height);
        posX=posx;
        posY=posy;
        this.width=width;
        this.height=height;
        add(temp);
    }
    
    @Override
    public boolean equals(Object o)
    {
        if(o instanceof Hex) return ((Hex)o).name.equals(name);
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 59 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }
}
