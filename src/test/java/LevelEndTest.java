import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 5: a won level pays its bonus, saves and goes on; a lost game wipes the save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {
    static StageScreen stage;

    @Test
    public void a_wonLevelPaysTheBonusSavesAndGoesOn() throws Exception {
        Phone.menu();
        stage = Phone.stage;
        Phone.newGame();
        Phone.play(0);
        Phone.endLevel();
        assertEquals(2, GameCanvas.engine.tune);
        DataInputStream record = Phone.record(3);
        assertEquals(1, record.readByte());
        assertEquals(stage.lives, record.readInt());
        assertEquals(stage.health, record.readInt());
        Phone.frames(52);
        int expected = stage.score + stage.health * 300 + stage.bombs * 500 + (stage.kills >= 10 ? 6000 : 0);
        Phone.key(-5);
        assertEquals(expected, stage.score);
        assertEquals(1, stage.level);
        Phone.waitFor("the next level's talk", 10000, () -> stage.state == 2);
    }

    @Test
    public void b_bonusRulesTenKillsAndExtraLives() {
        Phone.key(-5);
        Phone.frames(11);
        // Level 2 ends with a boss: its defeat is set along with the end of the scroll.
        stage.lostMonster = true;
        Phone.endLevel();
        Phone.frames(52);
        // Ten kills earn 6000 more; a score past 30000 earns a life and moves the mark to 60000.
        stage.kills = 10;
        stage.score = 29000;
        int lives = stage.lives;
        int expected = 29000 + stage.health * 300 + stage.bombs * 500 + 6000;
        Phone.key(-5);
        assertEquals(expected, stage.score);
        assertEquals(lives + 1, stage.lives);
        assertEquals(60000, stage.nextLifeScore);
        assertEquals(2, stage.level);
    }

    @Test
    public void c_lostGameWipesTheSaveAndANewGameStartsFresh() throws Exception {
        Phone.waitFor("the next level's talk", 10000, () -> stage.state == 2);
        Phone.key(-5);
        Phone.frames(11);
        stage.spawnTable = new int[0][];
        // The last life with one point of health: one touch ends the game.
        stage.lives = 0;
        stage.health = 1;
        Phone.monster(0, StageScreen.heroX >> 8, (StageScreen.heroY >> 8) + 14);
        Phone.waitFor("game over", 5000, () -> stage.outcome == -1);
        Phone.frames(1);
        assertEquals(3, GameCanvas.engine.tune);
        Phone.frames(52);
        Phone.key(-5);
        assertEquals(7, GameCanvas.screenId);
        assertFalse(MenuScreen.hasSaveData);
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals(0, Phone.record(3).readByte());

        Phone.newGame();
        assertEquals(0, stage.level);
        assertEquals(0, stage.score);
        assertEquals(3, stage.lives);
        assertEquals(30000, stage.nextLifeScore);
    }
}
