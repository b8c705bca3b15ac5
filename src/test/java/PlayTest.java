/*
 * Plays the demo through its number keys and checks the board after each one. Together the checks
 * cover steps, blocked moves, pushes, undo, restart and moving between levels. LEVEL_0 and LEVEL_2
 * hold the layouts that board() reads from a level at its start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {

    static final String LEVEL_0 = ""
        + "    ###     \n"
        + "    #o#     \n"
        + "    #:####  \n"
        + "  ###H:Ho#  \n"
        + "  #o:Hx###  \n"
        + "  ####H#    \n"
        + "     #o#    \n"
        + "     ###    \n";

    static final String LEVEL_2 = ""
        + "            \n"
        + "  #######   \n"
        + "  #:::::### \n"
        + " ##H###:::# \n"
        + " #:x:H::H:# \n"
        + " #:oo#:H:## \n"
        + " ##oo#:::#  \n"
        + "  ########  \n";

    @Test
    public void stepsPushesUndoRestartAndLevelKeys() throws Exception {
        Phone.start("SokoMinDemo");
        Phone.keys("2"); // a step onto floor
        // From (6, 4) the player steps up onto the floor at (6, 3).
        assertEquals("x:", "" + Phone.at(6, 3) + Phone.at(6, 4));
        String board = Phone.board();
        Phone.keys("24"); // a step into a wall, a push of a box into a wall
        // Above is a wall, and the box to the left has a wall behind it, so the board stays
        // unchanged.
        assertEquals(board, Phone.board());
        Phone.keys("8");
        // Only the two real steps count as moves, which shows in the status line read here.
        int[] status = Phone.status(); // 2 moves, 4 boxes left
        Phone.keys("8"); // a push of a box onto a target
        // Down pushes the box at (6, 5) onto the target at (6, 6), which then draws as 'B'.
        assertEquals("xB", "" + Phone.at(6, 5) + Phone.at(6, 6));
        Phone.keys("5"); // undo of the push
        assertEquals(LEVEL_0, Phone.board());
        // Undo also restores the status pixels, so the move count goes back as well.
        assertArrayEquals(status, Phone.status());
        Phone.keys("5"); // undo of a step
        assertEquals('x', Phone.at(6, 3));
        Phone.keys("0");
        assertEquals(LEVEL_0, Phone.board());

        Phone.keys("9");
        assertEquals(LEVEL_2, Phone.board());
        Phone.keys("6666"); // a step, two pushes, and a push of a box into a box
        // Row 4 starts " #:x:H::H:#". Four rights give a step to column 4, pushes to columns 6 and
        // 7, and then a stop, since the box at column 7 has a box behind it.
        assertEquals("xHH", "" + Phone.at(6, 4) + Phone.at(7, 4) + Phone.at(8, 4));
        Phone.keys("3");
        assertEquals(LEVEL_2, Phone.board());
        Phone.keys("7");
        assertEquals(LEVEL_0, Phone.board());
        Phone.keys("1");
        assertEquals(LEVEL_0, Phone.board());
        Phone.keys("3"); // level 001, its player at column 2, row 1
        assertEquals('x', Phone.at(2, 1));
    }
}
