import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4, the bombs: hero 0 rain, hero 1 grid, hero 2 two lanes, each reaching the bottom row. */
public class BombTest {
    @Test
    public void eachHerosBombKillsAMonsterInTheBottomRow() {
        Phone.menu();
        for (int hero = 0; hero < 3; hero++) {
            if (hero > 0) {
                Phone.key(-7);
                Phone.waitFor("the menu", 2000, () -> GameCanvas.screenId == 7);
            }
            Phone.newGame();
            Phone.play(hero);
            Phone.stage.spawnTable = new int[0][];
            // Hero 1's grid covers 7 x 8 cells of 24 px; y 190 lies in the bottom row. One
            // monster stands in every column of that row but the hero's own.
            int[] slots = new int[7];
            for (int c = 0; c < 7; c++) {
                if (c != 3) {
                    slots[c] = Phone.monster(0, c * 24 + 12, 190);
                }
            }
            int bombs = Phone.stage.bombs;
            Phone.key(-5);
            assertEquals(bombs - 1, Phone.stage.bombs);
            Phone.waitFor("hero " + hero + "'s bomb to hit the bottom row", 6000, () -> {
                for (int c = 0; c < 7; c++) {
                    if (c != 3 && StageScreen.monsters.age[slots[c]] >= 0) {
                        return true;
                    }
                }
                return false;
            });
            assertTrue(Phone.stage.score > 0);
        }
    }
}
