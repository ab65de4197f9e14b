/*
 * Tests the game's rule code directly in the phone, started once for the class. It covers hiscore
 * qualification and insertion, the sine and cosine tables, aimed bullets and hit boxes, dialog
 * paging and speaker names, the drawing of titles and glyph text, and the loading of level maps
 * and spawn tables. spawnsOf loads a second TileMap in a class loader of its own to feed it a
 * made-up spawn file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, with the game's classes running in the phone. */
public class RulesTest {
    @BeforeClass
    public static void phone() {
        Phone.menu();
    }

    @Test
    public void hiscoresQualifyStrictlyAndInsertIntoTheirOwnTable() {
        // A table of its own, so the phone's hiscores stay as they are.
        MenuScreen table = new MenuScreen(Phone.canvas);
        int[] scores = { 50, 40, 30, 20, 10, 5, 4, 3, 2, 1 };
        System.arraycopy(scores, 0, table.scores, 0, 10);
        for (int i = 0; i < 10; i++) {
            table.names[i] = "N" + i;
        }
        // Difficulty 0 uses rows 0 to 4, whose last is 10: equal is not enough, 11 is.
        assertFalse(table.isHiscore(10));
        assertTrue(table.isHiscore(11));
        // A tie goes in ahead of the equal score, at row 1, and 10 drops off row 4; rows 5 to 9
        // are left alone.
        table.addScore(40, "TIE");
        assertArrayEquals(new int[] { 50, 40, 40, 30, 20, 5, 4, 3, 2, 1 }, table.scores);
        assertEquals(1, table.editIndex);
        assertEquals("TIE", table.names[1]);
        assertEquals("N1", table.names[2]);
        // Difficulty 1 uses rows 5 to 9: 1 only ties its last, while 6 enters at row 5 and pushes
        // 1 out.
        table.savedDifficulty = 1;
        assertFalse(table.isHiscore(1));
        table.addScore(6, "HRD");
        assertArrayEquals(new int[] { 50, 40, 40, 30, 20, 6, 5, 4, 3, 2 }, table.scores);
        assertEquals(5, table.editIndex);
    }

    @Test
    public void sineAndCosineHaveTheirSignInEachQuadrant() {
        // Angles are in degrees and may lie below 0 or past 360; 90 gives 4096, the table's scale.
        int[] angles = { 30, 120, 210, 300, -60, 390 };
        int[] sines = { 1, 1, -1, -1, -1, 1 };
        int[] cosines = { 1, -1, -1, 1, 1, 1 };
        for (int i = 0; i < angles.length; i++) {
            assertEquals("sin " + angles[i], sines[i], Integer.signum(MathTables.sin(angles[i])));
            assertEquals("cos " + angles[i], cosines[i], Integer.signum(MathTables.cos(angles[i])));
        }
        assertEquals(MathTables.sin(30), MathTables.sin(150));
        assertEquals(-MathTables.cos(60), MathTables.cos(120));
        assertEquals(4096, MathTables.sin(90));
        assertEquals(0, MathTables.cos(270));
    }

    @Test
    public void bulletsAimAtTheirTargetAndHitByTheirBoxes() {
        Bullet pool = new Bullet(2);
        // Aimed from 0,0 at 30,40 with speed 10, the motion comes out as 5 and 7; starting on the
        // target gives no motion at all.
        pool.initTargeted(0, 0, 0, 0, 30, 40, 10);
        assertEquals(5, pool.motion[0][0]);
        assertEquals(7, pool.motion[0][1]);
        pool.initTargeted(1, 0, 8, 8, 8, 8, 10);
        assertEquals(0, pool.motion[1][0]);
        assertEquals(0, pool.motion[1][1]);

        // Positions passed to hitBox are shifted by 8 bits, like the stage's own.
        pool.initBullet(0, 1, 0, 0, 0, 0);
        byte[] hero = { -5, -7, 5, 7 };
        StageScreen stage = Phone.stage;
        // A type 1 bullet reaches 10 px out: boxes that touch hit, one pixel more misses.
        assertTrue(stage.hitBox(0, 0, pool.bounds[0], 15 << 8, 0, hero, 0));
        assertFalse(stage.hitBox(0, 0, pool.bounds[0], 16 << 8, 0, hero, 0));
        assertTrue(stage.hitBox(0, 0, pool.bounds[0], 0, -15 << 8, hero, 0));
        assertFalse(stage.hitBox(0, 0, pool.bounds[0], 0, -16 << 8, hero, 0));
        assertFalse(stage.hitBox(0, 0, new byte[] { 3, -3, 3, 3 }, 0, 0, hero, 0));
    }

    @Test
    public void dialogTextBreaksLinesAndPagesAndNamesItsSpeaker() {
        // A backslash-n ends a line and a backslash-p a page; the closing backslash-p adds no
        // empty page.
        String[][] pages = DialogBox.wrapText("AB\\nCD\\pEF\\p", -1, 150, DialogBox.bodyFont);
        assertEquals(2, pages.length);
        assertArrayEquals(new String[] { "AB", "CD" }, pages[0]);
        assertArrayEquals(new String[] { "EF" }, pages[1]);
        // With 2 in place of -1, three lines fill two pages.
        assertEquals(2, DialogBox.wrapText("A\\nB\\nC", 2, 150, DialogBox.bodyFont).length);

        // Each page's speaker is the text before its fullwidth colon; a page without one has none.
        DialogBox.startPanel(10, 95, 156, 110, 255, 0, -1);
        DialogBox.setText(StringRes.TextRes("LEV_1"));
        assertEquals(StringRes.TextRes("TALK_ONE"), DialogBox.getSpeakerFullwidth());
        DialogBox.scrollBy(1);
        assertEquals(StringRes.TextRes("TALK_TWO"), DialogBox.getSpeakerFullwidth());
        assertTrue(DialogBox.isLastPage());
        DialogBox.startPanel(10, 95, 156, 110, 255, 0, -1);
        DialogBox.setText("NO SPEAKER");
        assertNull(DialogBox.getSpeakerFullwidth());
    }

    @Test
    public void dialogsDrawTheirTitleImageAndCentreGlyphTextOnItsMeasure() throws Exception {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        Image title = Image.createImage("/hititle.png");
        DialogBox.initPanel(0, title, 0, 0, 10, 40, -1, -1);
        DialogBox.paintItems(g, true, null);
        // The title lands 5 px in from the panel's corner.
        assertEquals(pixel(title, 0, 0), pixel(screen, 5, 5));

        g.setClip(0, 0, 240, 320);
        DialogBox.drawLettersCentered(g, "A,A.A", 120, 100);
        // 9 + 7 + 9 + 6 + 9 px of glyphs side by side, centred on x 120.
        assertArrayEquals(new int[] { 100, 140, 40 }, drawn(screen, 105, pixel(Image.createImage("/letter.png"), 0, 0)));

        DialogBox.startPanel(10, 150, 156, 40, 255, 1, -1);
        DialogBox.setSpriteText("AB");
        DialogBox.paintSpriteTextPage(g, false, false);
        // Each glyph is 4 px and a 1 px gap, 10 in all, centred on the box's middle at x 88.
        assertArrayEquals(new int[] { 83, 92, 8 }, drawn(screen, 160, pixel(Image.createImage("/char.png"), 0, 0)));
    }

    /**
     * One ARGB pixel, read with getRGB.
     */
    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** The first and past-the-last column of row y in colour rgb, and how many columns have it. */
    static int[] drawn(Image img, int y, int rgb) {
        // The first column stays -1 until a pixel matches.
        int[] span = { -1, -1, 0 };
        for (int x = 0; x < img.getWidth(); x++) {
            if (pixel(img, x, y) == rgb) {
                span[0] = span[0] < 0 ? x : span[0];
                span[1] = x + 1;
                span[2]++;
            }
        }
        return span;
    }

    @Test
    public void aLevelMapLoadsWithItsSpawnTable() throws Exception {
        // Levels 0 to 5 each load a map 11 tiles wide and a spawn table with one row per map row,
        // holding entries of four ints.
        TileMap map = new TileMap();
        for (int level = 0; level < 6; level++) {
            assertTrue(map.loadMap(level));
            assertEquals(11, TileMap.mapWidth);
            int[][] spawns = map.loadMonsters(level);
            assertEquals(TileMap.mapHeight, spawns.length);
            int entries = 0;
            for (int row = 0; row < spawns.length; row++) {
                for (int i = 0; i < spawns[row].length; i += 4) {
                    // Every entry has a period, and a spawn row the scroll reaches.
                    assertTrue(spawns[row][i + 3] > 0);
                    assertTrue(row <= TileMap.mapHeight - 15);
                    entries++;
                }
            }
            assertTrue(entries > 0);
        }
        int[][] first = map.loadMonsters(0);
        // Level 1's first spawn: code 0 in column 2 at row 25, centred at x 40.
        assertArrayEquals(new int[] { 0, 40, 6, 3 }, first[25]);
        // There is no seventh level.
        assertFalse(map.loadMap(6));

        // A 2 x 1 spawn file: code 49 is level 1's type 0, and 20 is below its codes and skipped.
        int[][] skipped = spawnsOf(new byte[] { 2, 0, 1, 0, 49, 20 });
        assertArrayEquals(new int[] { 0, 8, 6, 3 }, skipped[0]);
    }

    /** Level 1's spawn table, read by a TileMap in a loader of its own that serves {@code file}. */
    static int[][] spawnsOf(final byte[] file) throws Exception {
        // TileMap is defined again from its own class file in this loader, so that map00.map is
        // served from file and its static fields stay apart from the phone's copy; every other
        // class comes from the parent.
        final ClassLoader parent = RulesTest.class.getClassLoader();
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("TileMap")) {
                    return super.loadClass(name, resolve);
                }
                try {
                    byte[] code = Files.readAllBytes(Paths.get(parent.getResource("TileMap.class").toURI()));
                    return defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return name.equals("map00.map") ? new ByteArrayInputStream(file) : super.getResourceAsStream(name);
            }
        };
        // The copy is a different class from the TileMap compiled here, so it is reached by
        // reflection; setAccessible lets the call through from another runtime package.
        Class<?> tileMap = loader.loadClass("TileMap");
        Method load = tileMap.getDeclaredMethod("loadMonsters", int.class);
        load.setAccessible(true);
        return (int[][]) load.invoke(tileMap.getDeclaredConstructor().newInstance(), 0);
    }
}
