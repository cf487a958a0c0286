package SollaTo;

/** One look of the tokens: its images lie in Tokens/<names[1]><version>/.
 */
public class TokenOutlook{
    private int id;
    private String[] names;
    private int width;
    private int height;
    private double version;
    private int screenWidth;
    private int screenHeight;

    /**
     *@param id position of this look in NeuroGame.tokensOutlooks
     *@param names {English, Polish}
     *@param width width of a hex tile
     *@param height height of a hex tile
     *@param version version of the look
     *@param screenWidth width of the game window
     *@param screenHeight height of the game window
     */
    public TokenOutlook(int id, String[] names, int width, int height, double version, int screenWidth, int screenHeight){
        this.id = id;
        this.names = names;
        this.width = width;
        this.height = height;
        this.version = version;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public int getID(){
        return id;
    }

    public String[] getNames(){
        return names;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    public double getVersion(){
        return version;
    }

    public int getScreenWidth(){
        return screenWidth;
    }

    public int getScreenHeight(){
        return screenHeight;
    }
}
