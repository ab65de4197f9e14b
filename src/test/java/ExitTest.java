/*
 * Checks that choosing EXIT from the main menu ends the running MIDlet, seen through
 * MicroEmulator's bridge no longer returning it.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12: EXIT ends the MIDlet through GameMIDlet.quit and notifyDestroyed. */
public class ExitTest {
    @Test
    public void exitDestroysTheMidlet() {
        Phone.menu();
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        assertSame(Phone.canvas.midlet, game);
        Phone.key(-1);
        // Pressed directly rather than through Phone.key, which would then wait for frames.
        Phone.canvas.keyPressed(-5);
        Phone.waitFor("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
