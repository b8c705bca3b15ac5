/*
 * Drives both MIDlets through their soft-key commands with Phone and checks the results: the Info
 * and About alerts, and Exit saving progress to record store "D" before the launcher takes over.
 * Each command check starts the MIDlet afresh, because the alert has replaced the game canvas and
 * its commands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class CommandTest {

    @Test
    public void infoAndAboutShowThatMidletsTexts() throws Exception {
        String[][] abouts = {{"SokoMin", "Sokoban MIDP version"}, {"SokoMinDemo", "SokoMin (Demo"}};
        for (String[] about : abouts) {
            Phone.start(about[0]);
            Phone.command("Info");
            assertTrue(text().contains("4/6 : Left/Right\n 5  : Undo"));
            Phone.start(about[0]);
            Phone.command("About");
            assertTrue(text(), text().startsWith(about[1]));
        }
    }

    @Test
    public void exitSavesProgressAndEndsTheMidlet() throws Exception {
        for (String midlet : new String[] {"SokoMin", "SokoMinDemo"}) {
            Phone.start(midlet);
            Phone.keys(SolveTest.SOLUTION); // solves level 000 and opens level 001
            Phone.command("Exit");
            byte[] data = Phone.record("D");
            // Once level 001 is open, bytes 0 and 8 of the record both read 1; only these two
            // bytes are pinned.
            assertEquals(1, data[0]);
            assertEquals(1, data[8]);
            assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
            // The player at column 2, row 1 is where level 001 starts, so this shows the restarted
            // MIDlet read the saved progress back.
            Phone.restart();
            assertEquals('x', Phone.at(2, 1));
        }
    }

    private static String text() {
        // Throws ClassCastException when the current Displayable is not an Alert, which fails the
        // calling test.
        return ((Alert) Phone.display().getCurrent()).getString();
    }
}
