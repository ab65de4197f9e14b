import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host inside the test JVM, as the phone would, and
 * presses keys on its canvas. Each test class runs in a JVM of its own (surefire reuseForks false).
 */
public class Phone {
    static GameCanvas canvas;

    static GameCanvas start() {
        if (canvas == null) {
            Thread host = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "GameMIDlet" }));
            host.setDaemon(true);
            host.start();
            waitFor("the game canvas", 20000, () -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return canvas;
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
}
