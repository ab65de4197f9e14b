import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** Job 6: the final win after level 6, the hiscore name entry, and no CONTINUE afterwards. */
public class FinalWinTest {
    @Test
    public void finalWinEntersTheHiscoreAndEndsTheGame() throws Exception {
        Phone.menu();
        StageScreen stage = Phone.stage;
        Phone.newGame();
        Phone.play(0);
        // The fifth level is set, to skip the four before it; it is won by its end of scroll.
        stage.level = 4;
        Phone.winLevel();
        assertEquals(5, Phone.record(3).readByte());
        Phone.waitFor("the last level's talk", 10000, () -> stage.state == 2);
        Phone.key(-5);
        Phone.frames(11);
        StageScreen.scrollRemaining = 0;
        Phone.waitFor("the boss", 2000, () -> stage.bossActive);
        Phone.frames(1);
        assertEquals(5, GameCanvas.engine.tune);
        // The boss's defeat is set, to skip the fight.
        stage.lostMonster = true;
        Phone.endLevel();
        Phone.frames(52);
        Phone.key(-5);
        assertEquals(6, stage.state);
        assertEquals(4, GameCanvas.engine.tune);
        assertTrue(StringRes.TextRes("WIN").startsWith(DialogBox.pageLines[0][0]));
        int score = stage.score;

        Phone.key(-5);
        assertEquals(7, GameCanvas.screenId);
        assertEquals(3, MenuScreen.state);
        assertTrue(Phone.menu.editing);
        Phone.key(-4);
        Phone.key(-5);
        Phone.key(-3);
        Phone.key(-5);
        Phone.key(-5);
        assertFalse(Phone.menu.editing);
        Phone.key(-7);
        assertEquals(10, MenuScreen.state);
        DataInputStream record = Phone.record(2);
        assertEquals(score, record.readInt());
        assertEquals("BAA", record.readUTF());

        // The game is over: no CONTINUE, and no save left.
        assertFalse(MenuScreen.hasSaveData);
        assertEquals(0, MenuScreen.selectedIndex);
        Phone.key(-1);
        assertEquals(5, MenuScreen.selectedIndex);
        assertEquals(0, Phone.record(3).readByte());
    }
}
