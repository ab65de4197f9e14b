import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host inside the test JVM, as the phone would, and
 * presses keys on its canvas. Each test class runs in a JVM of its own (surefire reuseForks false).
 */
public class Phone {
    static GameCanvas canvas;
    static StageScreen stage;
    static MenuScreen menu;

    /** The record store kind: "memory", or "file" (kept under user.home) for a restart. */
    static String rms = "memory";

    static GameCanvas start() {
        if (canvas == null) {
            Thread host = new Thread(() -> Headless.main(new String[] { "--rms", rms, "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "GameMIDlet" }));
            host.setDaemon(true);
            host.start();
            waitFor("the game canvas", 20000, () -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            stage = canvas.gameScreen;
            menu = canvas.highScores;
        }
        return canvas;
    }

    /** From the start to the main menu, skipping the logo with a key. */
    static void menu() {
        start();
        waitFor("the logo", 5000, () -> GameCanvas.screenId == 0);
        key(-5);
        waitFor("the menu", 2000, () -> GameCanvas.screenId == 7);
        frames(1);
    }

    /** From the main menu, opens the item at menu position {@code index} (0 NEW GAME ... 6 CONTINUE). */
    static void open(int index) {
        while (MenuScreen.selectedIndex != index) {
            key(-2);
        }
        key(-5);
    }

    /** From the main menu, NEW GAME (confirming the warning if a save exists) up to the ready text. */
    static void newGame() {
        open(0);
        if (MenuScreen.state == 8) {
            key(-5);
        }
        ready();
    }

    /** Waits for the stage's ready text, the end of its loading, and the frame that opens it. */
    static void ready() {
        waitFor("the ready text", 10000, () -> GameCanvas.screenId == 3 && stage.state == 1);
        frames(1);
    }

    /** Checks that the open dialog shows the text of {@code key} on pages that up/down turn. */
    static void assertPages(String key) {
        assertTrue(StringRes.TextRes(key).startsWith(DialogBox.pageLines[0][0]));
        assertTrue(DialogBox.pageLines.length >= 2);
        assertFalse(DialogBox.isLastPage());
        key(-2);
        assertEquals(1, DialogBox.pageIndex);
        key(-1);
        assertEquals(0, DialogBox.pageIndex);
    }

    /** From the ready text, picks hero {@code hero} and skips the level talk into play. */
    static void play(int hero) {
        key(-5);
        while (StageScreen.heroType != hero) {
            key(-4);
        }
        key(-5);
        key(-5);
        waitFor("play", 2000, () -> stage.state == 3);
        frames(11);
    }

    /** Places a monster of {@code type} at x, y (whole pixels), standing still; returns its slot. */
    static int monster(int type, int x, int y) {
        StageScreen.spawnMonster(type, x, y, 0, 0, 0, 0);
        for (int i = 0; i < 50; i++) {
            if (StageScreen.monsters.active[i] != 0 && StageScreen.monsters.type[i] == type
                    && StageScreen.monsters.position[i][0] == x << 8 && StageScreen.monsters.position[i][1] == y << 8) {
                return i;
            }
        }
        throw new AssertionError("no slot for the monster");
    }

    /** Ends the running level's scroll, the one value set to skip its 17 s, until it is won. */
    static void endLevel() {
        StageScreen.scrollRemaining = 0;
        waitFor("the won level", 5000, () -> stage.outcome == 1);
        frames(1);
    }

    /** Wins the running level and confirms its score table once the banner has passed. */
    static void winLevel() {
        endLevel();
        frames(51);
        key(-5);
    }

    /** Presses and releases a key, then lets the frame that delivers it run. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frames(2);
    }

    static void frames(int n) {
        int end = GameCanvas.frameCount + n;
        waitFor(n + " frames", 2000L + n * 200L, () -> GameCanvas.frameCount >= end);
    }

    static void waitFor(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Record {@code id} of the game's store "hotstore", opened for reading. */
    static DataInputStream record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore(GameCanvas.storeName, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
        } finally {
            store.closeRecordStore();
        }
    }
}
