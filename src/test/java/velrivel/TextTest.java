/*
 * Opens HELP or ABOUT by setting the highlight and pressing the left soft key, then checks the
 * text screen by comparing whole frames before and after scrolling. ResourceTable is also read
 * directly to check lookups, a missing key and Latin-1 text.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/** HELP and ABOUT: the text screen, its text from texts.txt, and BACK. */
public class TextTest extends GameTest
{
    static final int ABOUT_IMAGE = 0xb4783c;

    @Before
    public void backToTheMenu() throws Exception
    {
        backToMenu();
    }

    static void select(int index) throws InterruptedException
    {
        game.menuScreen.selectedIndex = index;
        key(LEFT_SOFT);
    }

    @Test
    public void theTextsAreReadFromTheBundledResource()
    {
        ResourceTable texts = new ResourceTable("/texts.txt");
        assertTrue(texts.lookup("help").startsWith("Jump a peg over"));
        assertTrue(texts.lookup("ABOUT").length() > 0);
        // A missing key gives null.
        assertNull(texts.lookup("missing"));
        // The non-ASCII characters é and ÿ in latin1.txt must come back intact.
        assertEquals("caf\u00e9 \u00ff end", new ResourceTable("/latin1.txt").lookup("name"));
    }

    @Test
    public void helpShowsItsTextWrappedAndScrollsIt() throws Exception
    {
        select(2);
        assertSame(game.textScreen, current());
        assertEquals(12, game.screenState);
        String lines[] = game.textScreen.lines;
        assertTrue(lines[0].startsWith("Jump a peg"));
        int top[] = pixels(frame());
        // Any black pixel right of x 240 in the text area counts as text drawn over the scroll
        // bar.
        for (int y = 30; y < 200; y++)
            for (int x = 240; x < 320; x++)
                assertTrue("text past the scroll bar", (top[y * 320 + x] & 0xffffff) != 0);
        key(DOWN);
        int scrolled[] = pixels(frame());
        assertFalse(Arrays.equals(top, scrolled));
        key(UP);
        assertTrue(Arrays.equals(top, pixels(frame())));
        // A 25-pixel upward drag must scroll exactly as one DOWN did; settle is called by hand
        // because no key() follows.
        access().pointerPressed(160, 150);
        access().pointerDragged(160, 125);
        settle();
        assertTrue(Arrays.equals(scrolled, pixels(frame())));
    }

    @Test
    public void aboutShowsTheAboutImage() throws Exception
    {
        select(3);
        assertSame(game.textScreen, current());
        assertEquals(13, game.screenState);
        // Samples a point inside the area where the about image is drawn.
        assertEquals(ABOUT_IMAGE, pixel(frame(), 67 + 90, 50 + 70));
    }

    @Test
    public void backReturnsToTheMenuOnAboutAndFireDoesNothing() throws Exception
    {
        select(2);
        key(FIRE);
        assertSame(game.textScreen, current());
        // Keys sent straight to messageBox must not throw.
        game.messageBox.keyPressed(LEFT_SOFT);
        game.messageBox.keyPressed(RIGHT_SOFT);
        key(RIGHT_SOFT);
        assertSame(game.menuScreen, current());
        assertEquals(1, game.screenState);
        assertEquals(3, game.menuScreen.selectedIndex);
    }

    @Test
    public void aSingleLineNeitherScrollsNorShowsTheScrollBar() throws Exception
    {
        select(2);
        game.textScreen.setWrappedText("One line");
        Image shown = frame();
        // With a single line, the bar column at x 300 must match the text area at x 233, and DOWN
        // must leave the frame unchanged.
        assertEquals("no scroll bar", pixel(shown, 300, 100), pixel(shown, 233, 100));
        key(DOWN);
        assertTrue(Arrays.equals(pixels(shown), pixels(frame())));
    }
}
