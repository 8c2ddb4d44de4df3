/*
 * Checks the main menu: its size, soft-key buttons and music, wrapping selection, row taps and
 * item removal. Each test first returns to the main menu with the highlight on PLAY, since one
 * game instance serves the whole class.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/** The start and the main menu. */
public class MenuTest extends GameTest
{
    static final int SOFT_KEY_BUTTON = 0x6e82a0;

    @Before
    public void backToTheMenu() throws Exception
    {
        backToMenu();
        game.menuScreen.selectedIndex = 0;
    }

    @Test
    public void theGameStartsOnTheMainMenuWithItsMusic() throws Exception
    {
        assertSame(game.menuScreen, current());
        // The 320 by 240 size comes from the emulated device description.
        assertEquals(320, game.screenWidth);
        assertEquals(240, game.screenHeight);
        assertEquals(1, game.screenState);
        assertEquals(4, game.menuScreen.itemCount);
        Image frame = frame();
        assertEquals(SOFT_KEY_BUTTON, pixel(frame, 5, 235));
        assertEquals(SOFT_KEY_BUTTON, pixel(frame, 315, 235));
        // The menu music may start after the menu is shown, so the test polls for up to one
        // second.
        for (int i = 0; i < 50 && game.players[1] == null; i++)
            Thread.sleep(20);
        assertNotNull(game.players[1]);
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrap() throws Exception
    {
        key(UP);
        assertEquals(3, game.menuScreen.selectedIndex);
        key(DOWN);
        assertEquals(0, game.menuScreen.selectedIndex);
        key(DOWN);
        assertEquals(1, game.menuScreen.selectedIndex);
    }

    @Test
    public void aTapOnARowHighlightsAndConfirmsIt() throws Exception
    {
        // Row 4 lies below the last of the four items, so this tap changes nothing; a tap on row 3
        // both highlights and selects ABOUT.
        tap(160, 22 + 4 * 39 + 10);
        assertSame(game.menuScreen, current());
        assertEquals(0, game.menuScreen.selectedIndex);
        tap(160, 22 + 3 * 39 + 10);
        assertSame(game.textScreen, current());
        assertEquals(13, game.screenState);
    }

    @Test
    public void removeItemTakesOutTheGivenItemEvenFromAFullList() throws Exception
    {
        MenuScreen menu = game.menuScreen;
        // The frame after removing LEVELS must match, pixel for pixel, a list built without it.
        menu.removeItem(1);
        int removed[] = pixels(frame());
        String labels[] = { "PLAY", "LEVELS", "HELP", "ABOUT" };
        while (menu.itemCount > 0)
            menu.removeItem(0);
        for (int i = 0; i < labels.length; i++)
            if (i != 1)
                menu.addItem(labels[i]);
        assertTrue(Arrays.equals(pixels(frame()), removed));
        while (menu.itemCount < 100)
            menu.addItem("MORE");
        // Removing the last of 100 items must leave 99; the four labels are then put back for the
        // other tests.
        menu.removeItem(99);
        assertEquals(99, menu.itemCount);
        while (menu.itemCount > 0)
            menu.removeItem(0);
        for (int i = 0; i < labels.length; i++)
            menu.addItem(labels[i]);
    }
}
