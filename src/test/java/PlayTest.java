/*
 * Plays one game on the phone from the main menu, through loading, the ready text, the hero choice
 * and the level talk, into play. It then checks movement, shots, bombs, pause, leaving and
 * CONTINUE, hits and items. The methods run in name order as one continuous game sharing the
 * static stage. StageScreen positions are fixed point with 8 fraction bits, so shifting by 8 gives
 * the whole pixels Phone.monster takes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3, 4, 7, 13 and 14: a new game into play, playing, leaving, pausing, and the music. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static StageScreen stage;

    @Test
    public void a_newGameLoadsThenReadyHeroSelectAndTalk() {
        Phone.menu();
        stage = Phone.stage;
        // The menu's player is kept: asking again for the tune already playing must leave the same
        // Player running.
        Player menuTune = GameCanvas.engine.player;
        assertEquals(0, GameCanvas.engine.tune);
        assertEquals(Player.STARTED, menuTune.getState());
        Phone.frames(3);
        assertSame(menuTune, GameCanvas.engine.player);

        // Confirm on NEW GAME, item 0 with no save, opens screen 3, which loads before the ready
        // text.
        Phone.key(-5);
        assertEquals(3, GameCanvas.screenId);
        Phone.ready();
        Phone.assertPages("READY");

        // Leaving the ready text opens the hero choice, state 7, with tune 1.
        Phone.key(-5);
        assertEquals(7, stage.state);
        assertEquals(1, GameCanvas.engine.tune);
        // Right steps up and left steps down, wrapping: 0 to 1, then 1 to 0 to 2, then right from
        // 2 back to 0.
        Phone.key(-4);
        assertEquals(1, StageScreen.heroType);
        Phone.key(-3);
        Phone.key(-3);
        assertEquals(2, StageScreen.heroType);
        Phone.key(-4);
        assertEquals(0, StageScreen.heroType);

        Phone.key(-5);
        assertEquals(2, stage.state);
        // The talker follows the speaker named on the page: the TALK_ONE page gives 0, and down
        // turns to the TALK_TWO page and 1.
        Phone.frames(2);
        assertEquals(0, stage.talker);
        Phone.key(-2);
        Phone.frames(2);
        assertEquals(1, stage.talker);
        // Confirm on the last page starts play, state 3.
        Phone.key(-5);
        assertEquals(3, stage.state);
    }

    @Test
    public void b_theHeroMovesFiresAndMeetsTheLevel() {
        Phone.frames(11);
        int x = StageScreen.heroX;
        int scroll = StageScreen.scrollRemaining;
        // Held for three frames rather than tapped, so the hero moves over several frames.
        Phone.canvas.keyPressed(-4);
        Phone.frames(3);
        Phone.canvas.keyReleased(-4);
        assertTrue(StageScreen.heroX > x);
        assertTrue(StageScreen.scrollRemaining < scroll);
        // Shots fire on their own; any live slot of the 100 counts.
        int shots = 0;
        for (int i = 0; i < 100; i++) {
            shots += stage.heroBullets.alive[i];
        }
        assertTrue(shots > 0);
        Phone.waitFor("a monster from the spawn table", 5000, () -> {
            for (int i = 0; i < 50; i++) {
                if (StageScreen.monsters.active[i] != 0) {
                    return true;
                }
            }
            return false;
        });
        // This game starts with 6 bombs; hero 0's bomb starts its rain, so rainY turns
        // non-negative.
        assertEquals(6, stage.bombs);
        Phone.key(-5);
        assertEquals(5, stage.bombs);
        assertTrue(stage.rainY >= 0);
    }

    @Test
    public void c_pauseStopsTheGameAndTheSoundUntilStar() {
        // Hiding the canvas pauses: the music stops, and neither frames nor scroll move for 400
        // ms.
        Phone.canvas.hideNotify();
        assertNull(GameCanvas.engine.player);
        int frame = GameCanvas.frameCount;
        int scroll = StageScreen.scrollRemaining;
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(frame, GameCanvas.frameCount);
        assertEquals(scroll, StageScreen.scrollRemaining);
        // 42 is '*', the key that resumes.
        Phone.canvas.keyPressed(42);
        Phone.frames(2);
        assertTrue(StageScreen.scrollRemaining < scroll);
        assertNotNull(GameCanvas.engine.player);
        assertEquals(0, GameCanvas.engine.tune);
    }

    @Test
    public void d_rightSoftLeavesAndContinueGoesBack() {
        int score = stage.score;
        // Right soft saves and leaves; with a save the menu gains CONTINUE at 6, selected, and
        // confirm returns straight to play on level 0.
        Phone.key(-7);
        assertEquals(7, GameCanvas.screenId);
        assertTrue(MenuScreen.hasSaveData);
        assertEquals(6, MenuScreen.selectedIndex);
        Phone.key(-5);
        assertEquals(3, GameCanvas.screenId);
        assertEquals(3, stage.state);
        assertEquals(0, stage.level);
        assertTrue(stage.score >= score);
    }

    @Test
    public void e_hitsCostHealthAndAnEmptyBarALife() {
        // Only the placed monsters count: the level's own spawns are switched off.
        stage.spawnTable = new int[0][];
        Phone.frames(25);
        int x = StageScreen.heroX >> 8;
        int y = StageScreen.heroY >> 8;
        int health = stage.health;
        // Just below the hero: its body reaches the hero, while the hero's shots pass above it.
        Phone.monster(0, x, y + 14);
        Phone.frames(2);
        assertEquals(health - 1, stage.health);
        assertTrue(stage.hitTimer > 0);
        // While the hero blinks, a second touch costs nothing.
        Phone.monster(0, x, y + 14);
        Phone.frames(2);
        assertEquals(health - 1, stage.health);

        Phone.frames(20);
        int lives = stage.lives;
        // One point left: the next touch empties the bar, costs a life and refills health to 4,
        // while lives remain so the outcome stays 0.
        stage.health = 1;
        Phone.monster(0, StageScreen.heroX >> 8, (StageScreen.heroY >> 8) + 14);
        Phone.waitFor("the lost life", 10000, () -> stage.lives == lives - 1);
        assertEquals(4, stage.health);
        assertEquals(0, stage.outcome);
    }

    @Test
    public void f_itemsHealBombScoreAndArm() {
        // Waits out the blink of the lost life before the items are placed.
        Phone.waitFor("the hero back in play", 5000, () -> stage.hitTimer == 0);
        stage.health = 2;
        int x = StageScreen.heroX >> 8;
        int y = StageScreen.heroY >> 8;
        // Type 10 heals 3 points, from 2 to 5; at health 6 it pays 1000 points instead.
        Phone.monster(10, x, y);
        Phone.frames(2);
        assertEquals(5, stage.health);
        stage.health = 6;
        int score = stage.score;
        Phone.monster(10, x, y);
        Phone.frames(2);
        assertEquals(score + 1000, stage.score);
        int bombs = stage.bombs;
        // Type 11 adds a bomb; type 12 pays 300 and counts as a kill.
        Phone.monster(11, x, y);
        Phone.frames(2);
        assertEquals(bombs + 1, stage.bombs);
        score = stage.score;
        int kills = stage.kills;
        Phone.monster(12, x, y);
        Phone.frames(2);
        assertEquals(score + 300, stage.score);
        assertEquals(kills + 1, stage.kills);

        // The weapon item shows weapon 0 or 1 by its frame: the same weapon levels up (to 2,
        // then 500 points), another one switches.
        for (int n = 0; n < 4; n++) {
            int slot = Phone.monster(13, x, y);
            // The item's frame gives the weapon it stands for.
            int weapon = StageScreen.monsters.animState[slot][0];
            int type = stage.weaponType;
            int level = stage.weaponLevel;
            score = stage.score;
            Phone.frames(2);
            if (weapon != type) {
                assertEquals(weapon, stage.weaponType);
                assertEquals(level, stage.weaponLevel);
            } else if (level < 2) {
                assertEquals(level + 1, stage.weaponLevel);
            } else {
                assertEquals(2, stage.weaponLevel);
                assertEquals(score + 500, stage.score);
            }
        }
    }
}
