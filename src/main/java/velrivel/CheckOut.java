package velrivel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the screens once, listens to their commands and plays the bundled sounds.
 * screenState is 1 on the main menu, 10 on the level list, 12 on help and 13 on about.
 */
public final class CheckOut extends MIDlet implements CommandListener
{
    private static Display display;

    int screenWidth, screenHeight;
    int currentLevel = 1;
    int screenState = 1;
    int leftSoftKey = -6, rightSoftKey = -7;

    MenuScreen menuScreen;
    TextScreen textScreen;
    /** Never shown: only wraps the board's messages into lines. */
    TextScreen messageBox;
    BoardCanvas gameScreen;
    Progress progress;

    /** Players by sound number: 1 menu music, 2 game, 4 fail, 5 win. */
    Player players[] = new Player[6];

    private ResourceTable texts;
    private String mainItems[] = { "PLAY", "LEVELS", "HELP", "ABOUT" };
    private Command selectCommand = new Command("SELECT", Command.OK, 1);
    private Command exitCommand = new Command("EXIT", Command.EXIT, 1);
    private Command backCommand = new Command("BACK", Command.BACK, 1);

    public void startApp()
    {
        // startApp runs again after a pause, so the screens are built only on the first call and a
        // resume keeps the menu as it was.
        if (menuScreen == null)
        {
            display = Display.getDisplay(this);
            progress = new Progress();
            texts = new ResourceTable("/texts.txt");
            menuScreen = new MenuScreen(null, this);
            textScreen = new TextScreen(null, this);
            messageBox = new TextScreen(null, this);
            gameScreen = new BoardCanvas(this);
            menuScreen.addCommand(selectCommand);
            menuScreen.setCommandListener(this);
            textScreen.addCommand(backCommand);
            textScreen.setCommandListener(this);
            setMenu(mainItems, exitCommand);
        }
        resumeMidlet();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /** Turns on full-screen mode for a screen and records the screen size. */
    void setScreen(Canvas canvas)
    {
        // The size is read after full-screen mode is set so that it covers the whole display, 320
        // by 240 on the test device.
        canvas.setFullScreenMode(true);
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }

    static void backLightOn()
    {
        // The argument is in milliseconds: 10000 keeps the backlight lit for ten seconds.
        display.flashBacklight(10000);
    }

    /**
     * Shows the main menu, putting the main items back after the level list. A second call while
     * the menu is shown (BoardCanvas.hideNotify follows its BACK) does not show it again.
     */
    void resumeMidlet()
    {
        // The level list reuses menuScreen with other items, so only leaving it has to put the
        // main items back; help and about leave the menu items alone.
        if (screenState == 10)
            setMenu(mainItems, exitCommand);
        screenState = 1;
        if (display.getCurrent() != menuScreen)
            display.setCurrent(menuScreen);
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == exitCommand)
        {
            notifyDestroyed();
        }
        else if (c == backCommand)
        {
            resumeMidlet();
        }
        else if (c == selectCommand && screenState == 10)
        {
            // Row i of the level list is level i + 1. This branch comes before the main-menu one
            // so that the same index is not taken as PLAY, LEVELS, HELP or ABOUT.
            startLevel(menuScreen.selectedIndex + 1);
        }
        else if (c == selectCommand)
        {
            switch (menuScreen.selectedIndex)
            {
                case 0:
                    startLevel(currentLevel);
                    break;
                case 1:
                    screenState = 10;
                    // The list always has seven rows, LEVEL 1 to LEVEL 7.
                    String levels[] = new String[7];
                    for (int i = 0; i < levels.length; i++)
                        levels[i] = "LEVEL " + (i + 1);
                    setMenu(levels, backCommand);
                    break;
                case 2:
                    showText(12, "help");
                    break;
                case 3:
                    showText(13, "about");
                    break;
            }
        }
    }

    /** Makes the board afresh, since the menu frees its images, and starts level n on it. */
    private void startLevel(int n)
    {
        currentLevel = n;
        gameScreen = new BoardCanvas(this);
        gameScreen.level = n;
        display.setCurrent(gameScreen);
    }

    private void setMenu(String labels[], Command rightCommand)
    {
        // Every old item is removed first, so a shorter list keeps none of the longer list's
        // labels.
        while (menuScreen.itemCount > 0)
            menuScreen.removeItem(0);
        for (int i = 0; i < labels.length; i++)
            menuScreen.addItem(labels[i]);
        menuScreen.selectedIndex = 0;
        // The right soft key gets EXIT on the main menu and BACK on the level list.
        menuScreen.addCommand(rightCommand);
        menuScreen.repaint();
    }

    private void showText(int state, String key)
    {
        screenState = state;
        textScreen.setWrappedText(texts.lookup(key));
        display.setCurrent(textScreen);
    }

    void playSound(int n)
    {
        // Closing the old player first makes a sound that is started again play from the beginning
        // instead of over itself.
        stopSound(n);
        try
        {
            // If createPlayer throws, players[n] stays null and the game carries on without that
            // sound.
            players[n] = Manager.createPlayer(getClass().getResourceAsStream("/sound" + n + ".wav"), "audio/x-wav");
            players[n].start();
        }
        catch (Exception e) {}
    }

    /** Stopping a sound that is not playing does nothing. */
    void stopSound(int n)
    {
        if (players[n] != null)
        {
            players[n].close();
            players[n] = null;
        }
    }
}
