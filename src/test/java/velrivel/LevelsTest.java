/*
 * Opens the level list before each test and reads each row's lock from one sampled pixel. One game
 * and its in-memory record store serve the whole class, so a level won in one test stays unlocked
 * in the others.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/** LEVELS: the level list, its locks and the progress kept in the record store. */
public class LevelsTest extends GameTest
{
    static final int LOCK = 0xc80000;

    @Before
    public void openTheLevelList() throws Exception
    {
        backToMenu();
        game.menuScreen.selectedIndex = 1;
        key(LEFT_SOFT);
    }

    static boolean locked(Image frame, int row)
    {
        // Rows are 39 pixels tall from y 22; the lock colour is sampled at x 200, 10 pixels below
        // a row's top.
        return pixel(frame, 200, 22 + row * 39 + 10) == LOCK;
    }

    @Test
    public void theListShowsSevenLevelsWithAllButTheReachedOnesLocked() throws Exception
    {
        assertEquals(10, game.screenState);
        assertEquals(7, game.menuScreen.itemCount);
        assertEquals(0, game.menuScreen.selectedIndex);
        Image frame = frame();
        // Row 1 is locked only until level 2 is won, which depends on test order.
        assertEquals(game.progress.unlockedLevels == 1, locked(frame, 1));
        assertEquals(false, locked(frame, 0));
        assertEquals(true, locked(frame, 3));
    }

    @Test
    public void selectStartsAnUnlockedLevelAndIgnoresALockedOne() throws Exception
    {
        // UP wraps from level 1 to the locked level 7, so FIRE keeps the list shown; DOWN wraps
        // back to level 1.
        key(UP);
        key(FIRE);
        assertSame(game.menuScreen, current());
        assertEquals(6, game.menuScreen.selectedIndex);
        key(DOWN);
        key(FIRE);
        assertSame(game.gameScreen, current());
        assertEquals(1, game.gameScreen.level);
        assertEquals("10 16 17 18 24 31", pegs());
    }

    @Test
    public void backReturnsToTheMainMenu() throws Exception
    {
        key(DOWN);
        key(RIGHT_SOFT);
        assertSame(game.menuScreen, current());
        assertEquals(1, game.screenState);
        assertEquals(4, game.menuScreen.itemCount);
        assertEquals(0, game.menuScreen.selectedIndex);
    }

    @Test
    public void aWonLevelUnlocksTheNextOneForGood() throws Exception
    {
        playLevelOneToTwoPegs();
        jump(10, 14);
        key(LEFT_SOFT);
        // A fresh Progress reads the record store, so the unlock was saved, not only held in
        // memory.
        assertEquals(2, new Progress().unlockedLevels);
        key(RIGHT_SOFT);
        game.menuScreen.selectedIndex = 1;
        key(LEFT_SOFT);
        assertFalse(locked(frame(), 1));
    }
}
