package velrivel;

import javax.microedition.lcdui.Canvas;

/**
 * Turns the codes that the screens' pointer handlers send (-1 up, -2 down, -3 left, -4 right,
 * -5 fire) into the canvas's own key codes for those game actions; every other code passes
 * through.
 */
final class KeyRemapper
{
    private static final int ACTIONS[] = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };
    private Canvas canvas;

    private KeyRemapper(Canvas canvas)
    {
        this.canvas = canvas;
    }

    public static KeyRemapper forCanvas(Canvas canvas)
    {
        return new KeyRemapper(canvas);
    }

    public final int remap(int kcode)
    {
        // -1 becomes ACTIONS[0] (UP) and -5 becomes ACTIONS[4] (FIRE). The range check keeps the
        // index inside the array.
        if (kcode <= -1 && kcode >= -5)
            return canvas.getKeyCode(ACTIONS[-kcode - 1]);
        return kcode;
    }
}
