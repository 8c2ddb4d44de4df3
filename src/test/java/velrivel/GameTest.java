package velrivel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real CheckOut in MicroEmulator's Headless mode (one per JVM: surefire forks one JVM
 * per test class) and sends it keys and taps the way the emulator's window does.
 */
public abstract class GameTest
{
    /**
     * The same codes CheckOut and KeyRemapper use: -1 to -5 for the arrows and fire, -6 and -7 for
     * the soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Colours of the placeholder images. */
    static final int PEG = 0x1e5ad2, ACTIVE = 0xfabe00, CURSOR = 0xe60000, MESSAGE_BOX = 0xfaf0d2;

    static CheckOut game;
    static Display display;

    @BeforeClass
    public static void startGame() throws Exception
    {
        // The record store lives in memory, so saved progress lasts for this JVM, which means for
        // one test class.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--device", "device/device.xml", "velrivel.CheckOut"});
        game = (CheckOut) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(game);
        settle();
    }

    static DisplayAccess access()
    {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    /** Waits until the emulator's event thread has handled what was queued, and what that queued. */
    static void settle() throws InterruptedException
    {
        // Each callSerially runs after the events queued before it. A repaint or call queued by
        // those events runs in a later round, hence the four rounds.
        for (int round = 0; round < 4; round++)
            onUi(new Runnable() { public void run() {} });
    }

    static void onUi(Runnable r) throws InterruptedException
    {
        final Object done = new Object();
        final boolean ran[] = { false };
        display.callSerially(new Runnable() {
            public void run() { r.run(); synchronized (done) { ran[0] = true; done.notifyAll(); } }
        });
        // Checking ran under the lock catches a run that finished before the wait began. The wait
        // gives up after 5 s.
        synchronized (done) { if (!ran[0]) done.wait(5000); }
        if (!ran[0])
            throw new AssertionError("the event thread did not answer");
    }

    static void key(int code) throws InterruptedException
    {
        access().keyPressed(code);
        access().keyReleased(code);
        settle();
    }

    static void tap(int x, int y) throws InterruptedException
    {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    static Displayable current() throws InterruptedException
    {
        settle();
        return display.getCurrent();
    }

    /** Paints the current screen three times on the event thread, as its repaints do, and returns the last frame. */
    static Image frame() throws InterruptedException
    {
        // 320 by 240 is the screen size of the test device.
        final Image image = Image.createImage(320, 240);
        settle();
        onUi(new Runnable() { public void run() {
            for (int i = 0; i < 3; i++) access().paint(image.getGraphics());
        } });
        return image;
    }

    static void backToMenu() throws InterruptedException
    {
        onUi(new Runnable() { public void run() { game.resumeMidlet(); } });
    }

    /** Goes back to the main menu, as BACK does, and starts level n with PLAY. */
    static void play(int n) throws InterruptedException
    {
        backToMenu();
        // currentLevel is set directly, so PLAY starts level n without going through the level
        // list or its locks.
        game.currentLevel = n;
        game.menuScreen.selectedIndex = 0;
        key(FIRE);
    }

    /** The colour at the centre of board cell i, PEG or ACTIVE where a peg stands. */
    static int cell(Image frame, int i)
    {
        // The board's top-left corner is at (70, 18) and cells are 26 pixels wide. Cell 24 (row 3,
        // column 3) is centred on (70 + 78 + 13, 18 + 78 + 13) = (161, 109).
        return pixel(frame, 70 + (i % 7) * 26 + 13, 18 + (i / 7) * 26 + 13);
    }

    /** The cells that hold a peg, as "10 16 17"; read while no message box covers the board. */
    static String pegs() throws InterruptedException
    {
        Image frame = frame();
        String pegs = "";
        for (int i = 0; i < 49; i++)
            if (cell(frame, i) == PEG || cell(frame, i) == ACTIVE)
                pegs += (pegs.length() > 0 ? " " : "") + i;
        return pegs;
    }

    static boolean messageShown() throws InterruptedException
    {
        // The pixel at (65, 90) has the box colour only while a message box is shown.
        return pixel(frame(), 65, 90) == MESSAGE_BOX;
    }

    /** The cell under the cursor frame, or -1. */
    static int cursor() throws InterruptedException
    {
        Image frame = frame();
        for (int i = 0; i < 49; i++)
            if (pixel(frame, 70 + (i % 7) * 26, 18 + (i / 7) * 26) == CURSOR)
                return i;
        return -1;
    }

    /** Moves the cursor with the arrow keys, along the rows 2 to 4 or the columns 2 to 4. */
    static void moveTo(int target) throws InterruptedException
    {
        int at = cursor();
        // Starting in rows 2 to 4, the cursor moves across first; otherwise it moves up or down
        // first. The other direction follows in the second pass.
        boolean acrossFirst = at / 7 >= 2 && at / 7 <= 4;
        for (int pass = 0; pass < 2; pass++, acrossFirst = !acrossFirst)
        {
            if (acrossFirst)
                for (int col = at % 7; col != target % 7; col += col < target % 7 ? 1 : -1)
                    key(col < target % 7 ? RIGHT : LEFT);
            else
                for (int row = at / 7; row != target / 7; row += row < target / 7 ? 1 : -1)
                    key(row < target / 7 ? DOWN : UP);
        }
        assertEquals(target, cursor());
    }

    /** Jumps the peg on cell pos by off, picking the hole when FIRE only selects the peg. */
    static void jump(int pos, int off) throws InterruptedException
    {
        moveTo(pos);
        key(FIRE);
        // A peg with a single jump moves on the first FIRE and its cell empties, so ACTIVE here
        // means it was only selected.
        if (cell(frame(), pos) == ACTIVE)
        {
            moveTo(pos + off);
            key(FIRE);
        }
    }

    /** Plays level 1 by its own solution down to its last two pegs, on 10 and 17. */
    static void playLevelOneToTwoPegs() throws InterruptedException
    {
        play(1);
        jump(17, -2);
        jump(31, -14);
        jump(18, -2);
        jump(15, 2);
    }

    static int[] pixels(Image frame)
    {
        int rgb[] = new int[320 * 240];
        frame.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        return rgb;
    }

    static int pixel(Image image, int x, int y)
    {
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so the value can be compared with the RGB constants.
        return rgb[0] & 0xffffff;
    }
}
