/*
 * Runs a MIDlet inside MicroEmulator and acts as its user for the tests. start or restart brings a
 * MIDlet up, and keys and command feed it input. settle follows every one of these calls, so
 * board, at, status and pixel read a screen that has caught up. All of them share the emulator's
 * one device, display image and record stores, so each test begins with start to reset what the
 * screen shows.
 */
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

/**
 * Runs a MIDlet in MicroEmulator's headless host: keys and commands go in as the emulator sends
 * them, and the board is read back from the emulator's display image.
 */
class Phone {

    /** Colours of the placeholder images t0.png to t7.png, by cell id. */
    static final int[] CELL_COLOURS = {
        0x000000, 0xC0C0C0, 0xFFFF00, 0x804000, 0x0000FF, 0x00FFFF, 0xFF8000, 0x00C000};

    /** Starts the MIDlet class as org.microemu.app.Headless does, with a blank screen. */
    static void start(String midlet) throws InterruptedException {
        // No device exists before the first start. Later starts paint over the old image so that
        // cells drawn by an earlier MIDlet cannot pass for the new board.
        if (DeviceFactory.getDevice() != null) {
            screen().getGraphics().fillRect(0, 0, screen().getWidth(), screen().getHeight());
        }
        Headless.main(new String[] {"--quiet", midlet});
        settle();
    }

    /** Starts the same MIDlet again in the same emulator, as its launcher's Start command does. */
    static void restart() throws InterruptedException {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        settle();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses the keys one by one, each after the screen has caught up with the one before. */
    static void keys(String keys) throws InterruptedException {
        for (char key : keys.toCharArray()) {
            display().keyPressed(key);
            settle();
        }
    }

    /** Fires the current Displayable's command with this label, as a soft key does. */
    static void command(String label) throws InterruptedException {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (Object ui : commands) {
            Command command = ((CommandUI) ui).getCommand();
            // Every command with this label fires; when none matches, nothing fires but the queue
            // is still settled.
            if (command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
            }
        }
        settle();
    }

    /** Waits until the events queued so far, and the repaints they queue, have run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // callSerially runs the callback only after the events already queued. Three rounds
            // also let work queued by those events, such as repaints, run. Each wait gives up
            // after five seconds.
            display().getDisplay().callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /** Record 1 of the MIDlet suite's record store with this name. */
    static byte[] record(String name) throws Exception {
        // With false, a store that does not exist throws instead of being created; record ids
        // start at 1.
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /** Rows 0-7 of the board as the screen shows them, a cell id drawn as " :o#xXHB" draws it. */
    static String board() {
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 12; x++) {
                int id = 0;
                while (id < 8 && CELL_COLOURS[id] != pixel(8 * x + 4, 8 * y + 3)) id++;
                rows.append(" :o#xXHB?".charAt(id));
            }
            rows.append('\n');
        }
        return rows.toString();
    }

    /** The cell of the board at column x, row y, as board() draws it. */
    static char at(int x, int y) {
        // Each row holds 12 cells plus a newline, so row y starts at 13 * y; at(2, 1) reads index
        // 15.
        return board().charAt(13 * y + x);
    }

    /** The pixels of the status line at the bottom of the canvas. */
    static int[] status() {
        // Reads a 96-by-10 block whose top is 10 pixels above the bottom of the device display,
        // offset by the paintable origin just as pixel() is.
        return screen().getRGB(device().getDisplayPaintable().x,
            device().getDisplayPaintable().y + device().getHeight() - 10, 96, 10, null, 0, 96);
    }

    /** The colour at a point of the canvas. */
    static int pixel(int x, int y) {
        return screen().getRGB(device().getDisplayPaintable().x + x,
            device().getDisplayPaintable().y + y) & 0xFFFFFF;
    }

    static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) device().getDisplayImage()).getImage();
    }

    static J2SEDeviceDisplay device() {
        return (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    }
}
