/*
 * Works the options screen, with sound on its first item and difficulty on its second. It checks
 * record 1, a boolean for sound and then an int for difficulty, which leaving the screen writes.
 * The methods run in name order on one phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 9: sound and difficulty, saved in record 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
    @Test
    public void a_firstStartStoresTheRunningDifficulty() throws Exception {
        Phone.menu();
        DataInputStream record = Phone.record(1);
        assertTrue(record.readBoolean());
        assertEquals(0, record.readInt());
    }

    @Test
    public void b_soundOffStopsTheMusicAndIsSaved() throws Exception {
        Phone.open(1);
        // Confirm toggles sound off; two frames let the engine drop its player.
        Phone.key(-5);
        assertFalse(GameCanvas.ready);
        Phone.frames(2);
        assertNull(GameCanvas.engine.player);
        Phone.key(-7);
        assertEquals(10, MenuScreen.state);
        assertFalse(Phone.record(1).readBoolean());
        Phone.open(1);
        Phone.key('5');
        Phone.key(-7);
        assertTrue(Phone.record(1).readBoolean());
    }

    @Test
    public void c_changedDifficultyAsksFirstThenStartsAHardGame() throws Exception {
        Phone.open(1);
        // Down to difficulty and confirm: leaving with a changed value asks first, in state 8.
        Phone.key(-2);
        Phone.key(-5);
        Phone.key(-7);
        assertEquals(8, MenuScreen.state);
        assertTrue(StringRes.TextRes("WARNING2").startsWith(DialogBox.pageLines[0][0]));
        // Backing out reverts the choice and returns to the options.
        Phone.key(-7);
        assertEquals(2, MenuScreen.state);
        // Change it again, leave, then confirm the warning: difficulty 1 is saved and a new game
        // starts.
        Phone.key(-5);
        Phone.key(-7);
        Phone.key(-5);
        assertEquals(1, Phone.menu.savedDifficulty);
        DataInputStream record = Phone.record(1);
        assertTrue(record.readBoolean());
        assertEquals(1, record.readInt());
        Phone.ready();
        assertEquals(0, Phone.stage.level);
        // At difficulty 1 a game starts with 2 bombs, against the 6 PlayTest sees at 0.
        assertEquals(2, Phone.stage.bombs);
    }
}
