import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void eachMidletShowsTheBoardInCellImages() throws Exception {
        for (String midlet : new String[] {"SokoMin", "SokoMinDemo"}) {
            Phone.start(midlet);
            assertEquals("MyCanvas", Phone.display().getCurrent().getClass().getName());
            String board = Phone.board();
            assertTrue(midlet + "\n" + board, board.matches("[0-7\n]+") && board.contains("3"));
        }
    }
}
