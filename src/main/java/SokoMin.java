/*
 * Runs the game as a MIDlet that subclasses SokoMinDemo. The constructor builds a MyCanvas bound
 * to this instance, and startApp puts that canvas on screen. The canvas's command handler then
 * calls back into exitMIDlet, showInfo and showAbout, which resolve to the overrides here.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * Same as SokoMinDemo, with its own About text.
 */
public class SokoMin extends SokoMinDemo {

    private Display display;
    private MyCanvas canvas;
    private Alert alert = new Alert("SokoMin v1.1");

    /**
     * The superclass constructor runs first and builds its own canvas; only the one made here is
     * shown by startApp.
     */
    public SokoMin() {
        display = Display.getDisplay(this);
        canvas = new MyCanvas(this);
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void pauseApp(){}

    protected void destroyApp(boolean unconditional){}

    public void exitMIDlet() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void showInfo()  {
        alert.setString("2/8 : Up/Down\n4/6 : Left/Right\n 5  : Undo\n" +
        " 0  : Restart\n1/7 : Prev.Level\n3/9 : Next Level\n* : " +
        "Saved Solution\n# : Next Solusion");
        display.setCurrent(alert);
    }

    /**
     * Reuses the one Alert that showInfo also fills, so only the latest text is shown.
     */
    public void showAbout() {
        alert.setString("Sokoban MIDP version by JanWolf (All levels " +
        "are copyrighted by their owner)\n\nSokoban is a game to move " +
        "the load into their places by pushing it. You just able to push " +
        "1 load, and not to pull it.\n\nPlease enjoy,\nSalam, JanWolf\n" +
        "Springvale-Example");
        display.setCurrent(alert);
    }
}
