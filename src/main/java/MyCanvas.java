import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Sokoban canvas: the level is held in board as cell ids, and moves are drawn straight onto the
 * Graphics that paint last received.
 */
class MyCanvas
    extends Canvas
    implements CommandListener {

    /**
     * Set only by paint, so keyPressed and drawText need a paint to have run first.
     */
    private Graphics graphics;

    static int gLT = (Graphics.TOP | Graphics.LEFT);
    private int screenBottom = getHeight();

    static int cellW = 8, cellH = 8;
    static int MAX_X = 11, MAX_Y = 8, MAX_IMG = 8;
    static int MAX_MOVE = 999;
    static int X_0 = 0, Y_0 = -1;
    static int LOAD_ID = 6;

    // image list;
    private Image[] cellImages = new Image[MAX_IMG];

    // cell ids description
    // 0=empty 1=floor 2=target 3=wall 4=player(on floor) 5=player(on target)
    // 6=box(on floor) 7=box(on target)
    private static String charCodes = " 01234567, :o#xXHB";
    // digits repeat the previous cell, ',' ends a row
    // ':' floor  'o' target  '#' wall  'x'/'X' player  'H'/'B' box

    private static String[] levels = {
        " 3#2, 3#o#, 3#:#3, 1#2H:Ho#, 1#o:Hx#2, 1#3H#, 4#o#, 4#2,",
        " #4, #x:1#, #:H1# #2, #:H:# #o#, #2:#2o#, 1#1:3o#, 1#:2#:1#, 1#:2#3, 1#4,",
        ", 1#6, 1#:4#2, #1H#2:2#, #:x:H:1H:#, #:o1#:H:#1, #1o1#:2#, 1#7,"
    };

    // byte 0: current level; from DATA_PRE on: one "solved" bit per level
    // total leveldata : DATA_PRE + 1 + (MAX_LEVEL >> 3)
    static int DATA_PRE = 8;
    static int MAX_LEVEL = levels.length;
    /**
     * With 3 levels: 8 + 1 + (3 >> 3) = 9 bytes. The solved bit for level n is in byte DATA_PRE +
     * n/8.
     */
    private byte[] saveData = new byte[DATA_PRE + 1 + (MAX_LEVEL >> 3)];

    static final String SOKOFILE = "D";

    private int xPos, yPos; // player position
    private int movePos; // number of moves made
    private int level; // current level
    private int loadsLeft; // the number of loads that haven't been moved to destination.

    /**
     * Indexed [y][x]: 9 rows by 12 columns.
     */
    private byte[][] board = new byte[MAX_Y + 1][MAX_X + 1];

    // prepare space for until MAX_MOVE moves.
    private byte[] moves = new byte[MAX_MOVE];
    // saved solution: bytes 0-1 = move count (low, high), then 2 bits per move, 4 moves per byte
    private byte[] packedMoves = new byte[2 + ((MAX_MOVE + 3) >> 2)];
    // 0=level not solved yet 1=level solved 3=replaying saved solution
    private byte playMode = 0;
    static String moveNames = "UDLR";
    private int historyKey = 0;
    /**
     * Key codes of '2', '8', '4' and '6', in the UDLR order of the 2-bit move codes 0-3.
     */
    static int[] historyKeys = new int[] {
        KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6};

        private Command cmInfo = new Command("Info", Command.SCREEN, 0);
        private Command cmAbout = new Command("About", Command.SCREEN, 1);
        private Command cmExit = new Command("Exit", Command.SCREEN, 2);

        private SokoMinDemo midlet;
        private String txt = "SokoMin v1.1";
        private RecordStore rs = null;
        private Font font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);

/**
 * Loads the cell images and the saved progress, then builds the current level.
 */
public MyCanvas(SokoMinDemo midlet) {

    this.midlet = midlet;

    // initialize image list
    for (int j = 0; j <= (MAX_IMG - 1); j++) {
        // A blank image goes in first, so a PNG that fails to load leaves a blank cell instead of
        // null.
        cellImages[j] = Image.createImage(cellW, cellH);
        try {
            cellImages[j] = Image.createImage("t" + j + ".png");
        } catch (Exception e1) {}
    }

    // load record
    try{
        rs = RecordStore.openRecordStore(SOKOFILE, false);
        rs.getRecord(1, saveData, 0);
    } catch (Exception e) {}
    try{
        rs.closeRecordStore();
    } catch (Exception e) {}
    // A missing store leaves saveData all zero: level 0, nothing solved. loadLevel clamps
    // out-of-range levels.
    level = saveData[0]; // current level
    loadLevel(0);

    // add command listener
    addCommand(cmInfo);
    addCommand(cmExit);
    addCommand(cmAbout);
    setCommandListener(this);
}

/**
 * In replay mode this also reads the saved move at index movePos and stores its key for '#'.
 */
public void drawStatus(int force) {

    String m;

        switch(playMode) {
        case 1: m = "*"; break;
        case 3:
            int j = (movePos & 3) << 1; // bit offset of the move within its byte
            // Example: movePos 5 reads byte 2 + 1 = 3, bits 2-3.
            byte b = (byte) ((packedMoves[2 + (movePos >> 2)] >> j) & 3);
            historyKey = historyKeys[b];
            m = moveNames.substring(b, b + 1);  break;
        default:  m = " "; break;
        }

        if (force == 1 || playMode > 0) drawText(m, 24, 1, cellW);
}

/**
 * Clears a 10-pixel black strip at the bottom and writes white text. The colour is left black.
 */
public void drawText(String m, int left, int dL, int length) {
      graphics.setColor(0, 0, 0); // black
    graphics.fillRect(left, screenBottom - 10, length, 10);
    graphics.setColor(255, 255, 255); // white
    graphics.drawString(m, left + dL, screenBottom - 9, gLT);
    graphics.setColor(0, 0, 0);

}

public void drawMoves() {

      drawStatus(1);
    // Moves made, then boxes still on plain floor.
    if (movePos > 0) drawText(" " + movePos + ":" + loadsLeft, 33, 2, 60);
    else drawText("By JanWolf", 33, 2, 60);


}

public void paint(Graphics g) {

    int q = X_0;
    int r = Y_0;
    int x, y;
    int c;
    String s = "" + (1000 + level); // header string
    // 1000 + level gives a zero-padded three-digit header, e.g. 7 -> "1007" -> "007".
    s = s.substring(1, 4);
    graphics = g; // for being used in keyPressed()

    for (y = 0; y <= MAX_Y; y++) {
        for (x = 0, q = X_0; x <= MAX_X; x++) {

            // player position
            c = board[y][x];
            // The player position is recovered from board on every paint, and keyPressed starts
            // from it.
            if (c == 4 || c == 5) {
                xPos = x;
                yPos = y;
            }

            if (c < 0 || c >= MAX_IMG) c = 0;
            g.drawImage(
                cellImages[c],
                q,
                r,
                gLT);
            q += cellW;
        }
        r += cellH;
    }
    g.setFont(font);
    drawText(s, 0, 2, 23); // header
    drawMoves();
}

public void keyPressed(int keyCode) {

    int dx = 0;
    int dy = 0;
    int b = 0;
    int move = 0;
    byte cellId, cellIdBox; // cell id
    int x1, y1, x2, y2;
    String s = "";

    // '#' acts as the key of the next saved move, which drawStatus set after the previous step.
    if (keyCode == '#' && playMode == 3) {
        keyCode = historyKey; // play saved moves
    }
    // 2:up 4:left 5:undo 6:right 8:down 0:reload 1:prev_level 3:next_level
    switch (keyCode) {

    case -11: case '5':
        // Move codes: up 1, down 3, left 5, right 7, plus 8 for a push. 0 means no move is
        // recorded.
        if (movePos <= 0 || (move = moves[--movePos]) <= 0) return;
        if (move > 8) {
            b = 5; // the undone move pushed a box
            move %= 8;
        }
        // 1 -> dy -1, 3 -> dy 1, 5 -> dx -1, 7 -> dx 1.
        if (move < 4) dy = move - 2;
        else dx = move - 6;

        // pull the box back
        if (b > 0) {
            x1 = xPos + dx;
            y1 = yPos + dy;
            // The box leaves its cell: 6 -> 1, 7 -> 2.
            cellId = board[y1][x1] -= 5;
            graphics.drawImage(cellImages[cellId], X_0 + cellW * x1, Y_0 + cellH * y1, gLT);
            if (cellId == 2) loadsLeft++;
        }
        // With a push, the player's cell gets the box (4 -> 6, 5 -> 7). Without one it drops back
        // to floor or target (-3).
        cellId = board[yPos][xPos] += b - 3;
        graphics.drawImage(cellImages[cellId], X_0 + cellW * xPos, Y_0 + cellH * yPos, gLT);
        // Net effect: target to floor +1, floor to target -1, otherwise 0.
        if (b > 0 && cellId != LOAD_ID) loadsLeft--;

        xPos -= dx;
        yPos -= dy;
        // The previous cell gets the player back (+3).
        cellId = board[yPos][xPos] += 3;
        graphics.drawImage(cellImages[cellId], X_0 + cellW * xPos, Y_0 + cellH * yPos, gLT);
        drawMoves();
        repaint();
        return;

    case -59: case '2': /*key up*/
        dy = -1;
        move = 1;
        break;
    case -61: case '4': /*key left*/
        dx = -1;
        move = 5;
        break;
    case -62: case '6': /*key right*/
        dx = 1;
        move = 7;
        break;
    case -60: case '8': /*key down*/
        dy = 1;
        move = 3;
        break;
    case -1: case '0': /*key reload*/
        move = -100;
        break;
    case '1': /*key prev level*/
        move = -101;
        break;
    case '3': /*key next level*/
        move = -99;
        break;
    case '*':
        if (playMode == 0) return;
        try {
            rs = RecordStore.openRecordStore(
                "L" + level,
                false);
            // The record must be longer than its 2-byte count, i.e. hold at least one move.
            if (rs.getRecord(1, packedMoves, 0) > 2) playMode = 3;
        } catch (Exception e) {
        }
        try {
            rs.closeRecordStore();
        } catch (Exception e) {}
        // Reloading with delta 0 keeps playMode 3.
        move = -100;
        break;
    case '7': /*key back 10 levels*/
        move = -110;
        break;
    case '9': /*key forward 10 levels*/
        move = -90;
        break;
    }

    if (dx == 0 && dy == 0) {
        // move + 100 is the level delta: -100 -> 0, -101 -> -1, -99 -> +1, -110 -> -10, -90 ->
        // +10. An unhandled key leaves move 0 and does nothing.
        if (move < 0 && loadLevel(move + 100)) repaint();
        return; // not in move mode (level operation)
    }

    // moves holds MAX_MOVE entries.
    if (movePos + 1 > MAX_MOVE) return;

    // next xPos and yPos
    x1 = xPos + dx;
    y1 = yPos + dy;

    // current and next cellid
    x2 = y2 = 0;
    cellId = board[yPos][xPos];
    // No bounds checks. Levels must be enclosed by walls so that x1/y1 and x2/y2 stay inside
    // board.
    cellIdBox = board[y1][x1];
    // Stepping onto floor or target: the player leaves (-3) and arrives (+3).
    if (cellIdBox == 1 || cellIdBox == 2) {
        cellId -= 3;
        cellIdBox += 3;
        b = 1;
    } else if (cellIdBox == 6 || cellIdBox == 7) {
        x2 = x1 + dx;
        y2 = y1 + dy;
        // A push needs free floor or target beyond the box. The box cell becomes the player (6 ->
        // 4, 7 -> 5) and the cell beyond gains the box (+5).
        if (board[y2][x2] == 1 || board[y2][x2] == 2) {
            cellId -= 3;
            cellIdBox -= 2;
            board[y2][x2] += 5;
            b = 2;
            move += 8; // mark the move as a push
        }
    }

    // exchange cells and position, Records the movement for the next OR prev move
    if (b > 0) {

        board[yPos][xPos] = cellId;
        board[y1][x1] = cellIdBox;
        b = (b == 2) ? 0 : 1; // b=0(with box)
        // redraw current cell and next cell
        graphics.drawImage(
            cellImages[cellId],
            X_0 + cellW * xPos,
            Y_0 + cellH * yPos,
            gLT);
        graphics.drawImage(
            cellImages[cellIdBox],
            X_0 + cellW * x1,
            Y_0 + cellH * y1,
            gLT);
        xPos = x1;
        yPos = y1;
        // redraw next_next cell
        if (b == 0) {
            graphics.drawImage(
                cellImages[board[y2][x2]],
                X_0 + cellW * x2,
                Y_0 + cellH * y2,
                gLT);

        }

        // save the moving factor = move
        moves[movePos++] = (byte) move;

        //  initialize loadsLeft variables for checking if all loads ARE moved.
        loadsLeft = 0;
        // Boxes on plain floor are recounted. Zero means solved.
        for (int y = 0; y <= MAX_Y; y++)
            for (int x = 0; x <= MAX_X; x++)
            if (board[y][x] == LOAD_ID) loadsLeft++;

    } else { // no move, beside wall
        return;
    }

    if (loadsLeft == 0) {

        // level finished
        // create mini-save data and save to file
        drawText(" Wait...", 33, 2, 60);

        // Records the save data.
        b = 2; // first byte after the move count
        packedMoves[0] = (byte) (movePos & 0xFF);
        packedMoves[1] = (byte) (movePos >> 8);
        packedMoves[b] = 0;
        for (int i = 0; i < movePos; i++) {
            // (move & 7) >> 1 maps 1, 3, 5, 7 to 0-3 (U, D, L, R). Example: 5 moves fill byte 2
            // and 2 bits of byte 3, ending with b = 3.
            packedMoves[b] |= ((moves[i] & 7) >> 1) << ((i & 3) << 1);
            if ((i & 3) == 3) packedMoves[++b] = 0;
        }

        // save to rms
        try {
            int f = 0;
            rs = RecordStore.openRecordStore(
                "L" + level,
                true);
            try {
                rs.getRecord(1, moves, 0);
            } catch (Exception e) {
                // Fallback count 2 + 10*256 = 2562 exceeds MAX_MOVE, so any solution counts as
                // better.
                moves[1] = 10;
                moves[0] = 2;
            }

            if (rs.getNumRecords() == 0) {
                // A placeholder so record 1 exists. f forces the overwrite below.
                rs.addRecord(packedMoves, 0, 2);
                f = 1;
            }
            // The count is stored as unsigned low byte, then high byte.
            int old_num = moves[0] < 0 ? 256 + moves[0] : moves[0];
            old_num += (moves[1] < 0 ? 256 + moves[1] : moves[1]) << 8;
            if (movePos < old_num || f == 1) {
                // b is the index of the last (possibly partial) byte, so b + 1 bytes are written.
                rs.setRecord(1, packedMoves, 0, b + 1);
                s = "New=" + movePos;
            } else if (movePos == old_num) {
                s = "" + old_num + " step";
            } else {
                s = "Best=" + old_num;
            }

        } catch (Exception e) {
        }

        try{
              rs.closeRecordStore();
        } catch (Exception e) {}

        // Update the bitflag
        saveData[DATA_PRE + (level >> 3)] |= 1 << (level & 7);

        // load next level if no replay
        if (playMode == 0) {
            loadLevel(1);
            repaint();
            return;
        }

        // Shows the finished-message
        drawText(" OK", 0, 0, 23);
        drawText(s, 33, 2, 60);
        // The next level is loaded, clamped to the last level.
        movePos = 0;
        playMode = 0; // move after enter is back to normal mode
        loadLevel(1);
    } else {
        drawMoves();
    }
    repaint(); // the emulator shows only what paint draws
}

public boolean loadLevel(int dl) { // Initiating level

    byte cellType = 0;
    int c1 = 0;
    // The result is clamped to 0..MAX_LEVEL-1.
    level += dl;
    if (level < 0) level = 0;
    if (level >= MAX_LEVEL) level = MAX_LEVEL - 1;

    String map = levels[level];
    int xp = 0;
    int yp = 0;

    // clear board
    for (int j = 0; j <= MAX_Y; j++)
        for (int i = 0; i <= MAX_X; i++)
        board[j][i] = 0;
    loadsLeft = 0;

    for (int i = 0; i < map.length(); i++) {

        // index in charCodes: 1-7 repeat counts, 9 row end, otherwise cell id + 10
        c1 = charCodes.indexOf(map.charAt(i));

        // ',' (index 9) starts a new row, and so does any character arriving after column MAX_X.
        // That character is dropped.
        if (c1 % 10 > MAX_IMG || xp > MAX_X) {
            cellType = (byte) (MAX_IMG + 1); // marks a row break
            xp = 0;
            yp++;
            if (yp > MAX_Y) break; // only draws 0 to MAX_Y eventhough many rows
        } else {
            if (c1 > 1 && c1 < 10) {
                c1--; // a digit repeats cellType, the previous cell
            } else {
                // Letters map to index % 10, e.g. 'H' at 16 -> 6, a box on floor. Unknown
                // characters (-1) become empty.
                cellType = (byte) (c1 % 10);
                if (cellType < 0) cellType = 0;
                c1 = 1;
            }
            while (c1 >= 1) {
                board[yp][xp] = cellType;
                if (cellType == LOAD_ID) loadsLeft++;
                xp++;
                c1--;
                if (xp > MAX_X) break;
            }
        }
    }

    for (int i = 0; i < MAX_MOVE; i++) {
            moves[i] = 0;
    }

      movePos = 0;

    saveData[0] = (byte) level;
    // playMode comes from the solved bit, except when the same level reloads during replay.
    if (playMode != 3 || dl != 0) {
        playMode = (byte) ((saveData[DATA_PRE + (level >> 3)] >> (level & 7)) & 1);
    }

    return true;
}

public void commandAction(Command c, Displayable s) {

    if (c == cmExit) {
        try {
            rs = RecordStore.openRecordStore(
                SOKOFILE,
                true);
            // Record 1 must exist before setRecord. saveData[0] keeps the current level.
            if (rs.getNumRecords() == 0) rs.addRecord(
                saveData,
                0,
                2);
            rs.setRecord(
                1,
                saveData,
                0,
                saveData.length);
        } catch (Exception e) {
        }
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        midlet.exitMIDlet();

    } else if (c == cmInfo) {
        midlet.showInfo();
    } else if (c == cmAbout) {
        midlet.showAbout();
    }
}
}
