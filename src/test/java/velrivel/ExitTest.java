/*
 * Presses the right soft key on the main menu, where it is EXIT, then polls for up to 20 seconds
 * for the emulator to drop the MIDlet's context.
 */
package velrivel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        assertNotNull(MIDletBridge.getMIDletContext(game));
        access().keyPressed(RIGHT_SOFT);
        for (int i = 0; i < 1000 && MIDletBridge.getMIDletContext(game) != null; i++)
            Thread.sleep(20);
        assertNull(MIDletBridge.getMIDletContext(game));
    }
}
