/*
 * Starts each MIDlet and checks that its first screen is a MyCanvas. It also checks that the board
 * drawn in cell images matches LEVEL_0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void eachMidletShowsTheBoardInCellImages() throws Exception {
        for (String midlet : new String[] {"SokoMin", "SokoMinDemo"}) {
            Phone.start(midlet);
            assertEquals("MyCanvas", Phone.display().getCurrent().getClass().getName());
            assertEquals(midlet, PlayTest.LEVEL_0, Phone.board());
        }
    }
}
