/*
 * Starts the phone, waits up to 3000 ms for screen 0, then checks that key -5 moves it to screen 7
 * with menu state 10.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: GameMIDlet -> GameCanvas -> logo -> main menu. */
public class StartTest {
    @Test
    public void logoThenMenuOnAKey() {
        Phone.start();
        Phone.waitFor("the logo", 3000, () -> GameCanvas.screenId == 0);
        // Three idle frames check that screen 0 stays without a key press.
        Phone.frames(3);
        assertEquals(0, GameCanvas.screenId);
        Phone.key(-5);
        assertEquals(7, GameCanvas.screenId);
        assertEquals(10, MenuScreen.state);
    }
}
