/*
 * Drives the main menu of the running game: moving the selection with arrow and digit keys, and
 * opening the options, help, about and the hiscores. It also reads back the hiscore record written
 * on leaving that screen. The methods run in name order, each starting where the one before left
 * the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 10 and 11: the main menu, the hiscore tables, Help and About. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Test
    public void a_menuScrollsBothWaysAndOpensWithEachConfirmKey() {
        Phone.menu();
        assertEquals(0, MenuScreen.selectedIndex);
        // Without a save there are six items: up from the first wraps to EXIT.
        Phone.key(-1);
        assertEquals(5, MenuScreen.selectedIndex);
        // '8' moves down, wrapping from EXIT back to 0; '2' moves up.
        Phone.key('8');
        assertEquals(0, MenuScreen.selectedIndex);
        Phone.key('8');
        Phone.key(-2);
        assertEquals(2, MenuScreen.selectedIndex);
        Phone.key('2');
        assertEquals(1, MenuScreen.selectedIndex);
        // '5' confirms too, opening item 1, the options, as state 2.
        Phone.key('5');
        assertEquals(2, MenuScreen.state);
        Phone.key(-7);
        // Right soft went back to the menu; left soft opens the still selected item 1 again.
        Phone.key(-6);
        assertEquals(2, MenuScreen.state);
        Phone.key(-7);
        // State 10 is the main menu after a screen is left.
        assertEquals(10, MenuScreen.state);
    }

    @Test
    public void b_helpAndAboutPageTheirTexts() {
        Phone.open(3);
        assertEquals(4, MenuScreen.state);
        Phone.assertPages("HELP");
        Phone.key(-7);
        assertEquals(10, MenuScreen.state);
        Phone.open(4);
        assertEquals(5, MenuScreen.state);
        Phone.assertPages("ABOUT");
        Phone.key(-7);
        assertEquals(10, MenuScreen.state);
    }

    @Test
    public void c_hiscoresSwitchTablesSlideRowsAndSave() throws Exception {
        // A score as a finished game would leave it, so that saving has something to write.
        Phone.menu.scores[5] = 4200;
        Phone.menu.names[5] = "HRD";
        Phone.open(2);
        assertEquals(3, MenuScreen.state);
        assertEquals(0, Phone.menu.hiscoreMode);
        // A few frames start the rows sliding in.
        Phone.frames(3);
        assertTrue(Phone.menu.hiscoreAnim > 0);
        Phone.key(-4);
        assertEquals(1, Phone.menu.hiscoreMode);
        Phone.key(-3);
        assertEquals(0, Phone.menu.hiscoreMode);
        // Leaving writes record 2: ten rows of an int score and a UTF name, five still at their
        // defaults here, then row 5 as set.
        Phone.key(-7);
        assertEquals(10, MenuScreen.state);
        DataInputStream record = Phone.record(2);
        for (int i = 0; i < 5; i++) {
            assertEquals(0, record.readInt());
            assertEquals("XXX", record.readUTF());
        }
        assertEquals(4200, record.readInt());
        assertEquals("HRD", record.readUTF());
    }
}
