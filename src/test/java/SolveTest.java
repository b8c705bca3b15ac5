/*
 * Solves level 000 of the demo and reads the move count saved in record store "L0". A replay
 * solves the level again and opens level 001. A longer solution played afterwards leaves the saved
 * 10 moves in place.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolveTest {

    static final String SOLUTION = "8244622866";

    @Test
    public void solvingSavesTheBestSolutionAndReplaysIt() throws Exception {
        Phone.start("SokoMinDemo");
        Phone.keys(SOLUTION);
        assertEquals('x', Phone.at(2, 1)); // level 001 is open
        assertEquals(10, savedMoves());
        Phone.keys("1*##########"); // the replay solves level 000 and opens 001
        assertEquals('x', Phone.at(2, 1));
        Phone.keys("128" + SOLUTION); // back on level 000, solved in 12 moves
        assertEquals(10, savedMoves());
    }

    /** The move count kept in record store "L0". */
    private static int savedMoves() throws Exception {
        byte[] solution = Phone.record("L0");
        // Little-endian 16-bit count: bytes {10, 0} give 10 + 0 * 256 = 10.
        return (solution[0] & 0xFF) + (solution[1] << 8);
    }
}
