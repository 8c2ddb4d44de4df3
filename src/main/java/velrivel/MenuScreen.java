/*
 * Shows a vertical list of up to MAX_MENU_ITEMS strings, four rows at a time, with a scroll bar,
 * lock icons and two soft-key buttons along the bottom. Keys, repeats and touch gestures all go
 * through keyPressed. It moves selectedIndex, calls clampSelection to keep the
 * firstVisible..lastVisible window around it, and hands the left or right command to the
 * registered CommandListener. A background thread started by the first showNotify repaints about
 * every 30 ms while the screen is visible and blocks while it is hidden. The screen shares memory
 * and state with its CheckOut: it frees the other screens' images before loading its own, and
 * reads screenState and progress to decide animation, sound and locking.
 */
package velrivel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Canvas implements Runnable
{
    public int width;
    public int height;
    /**
     * Capacity of items; addItem writes straight into the array, which is sized once from this
     * value.
     */
    private int MAX_MENU_ITEMS = 100;
    private KeyRemapper keyMapper;
    private Thread thread;
    private CommandListener  commandListener;
    /**
     * itemCount is the number of filled slots in items; selectedIndex is also written from
     * TextScreen before it dispatches its commands.
     */
    int itemCount           = 0;
    int selectedIndex       = 0;
    private int anchor               = Graphics.TOP | Graphics.LEFT;
	private String           items[]         = new String[MAX_MENU_ITEMS];
    /**
     * Inclusive indices of the items drawn as rows; clampSelection and addItem maintain them as
     * the selection and the list change.
     */
    private int firstVisible         = 0;
    private int lastVisible          = 0;
    private Command          firstCommand;
    private Command          secondCommand;
    private Font             font            = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
    /**
     * Rows in a full window; paint also subtracts it from itemCount to get the number of scroll
     * positions.
     */
    private int              visibleCount    = 4;
    Image backgroundImage = null;
    /**
     * Written by showNotify and hideNotify on the UI thread and read by run on the repaint thread,
     * which parks on this object's monitor while it is false.
     */
    private boolean          visible;
    Image selectImage = null;
    Image unselectImage = null;
    private Image lockImage = null;
    Image backButtonImage = null;

    /**
     * Row n of the window starts at listTop + n * rowHeight and its label labelOffsetY lower, so
     * row 2 starts at 22 + 78 = 100 and its text at 110.
     */
    private int listTop       = 22;
    /**
     * Height of the touch strip along the bottom edge where the soft-key zones are;
     * pointerReleased ignores presses in it.
     */
    int bottomBarHeight = 22;
    private int rowHeight  = 39;
    private int labelOffsetY = 10;
    /**
     * Widths of the touch zones at the left and right ends of the bottom strip; the left one sends
     * key -6 and the right one -7.
     */
    int backZoneWidth = 90;
    int selectZoneWidth = 90;
    private int bottomMargin = 20;
    /**
     * scrollBarWidth is also the thumb length, so the thumb travels scrollBarHeight -
     * scrollBarWidth = 130 pixels.
     */
    private int scrollBarX = 230;
    private int scrollBarTop = 28;
    private int scrollBarHeight = 150;
    private int scrollBarWidth = 20;
    int fontSize = 12;
    /**
     * Baseline y for the soft-key labels; TextScreen reads it through the menu screen to place its
     * own back label.
     */
    int commandY = 225;
    private int lockX = 200;
    private int lockOffsetY = 5;
    /**
     * Set by showNotify so run plays sound 1 once, after the progress animation in screen states 1
     * and 10 has finished.
     */
    private boolean soundPending;
    
	 private CheckOut checkOut ;
    /**
     * Remembers the press point and arms one drag or tap gesture; a press in the bottom strip
     * inside the left zone acts as key -6 and inside the right zone as key -7.
     */
    public final void pointerPressed(int x, int y)
    {    	
    	pointerX = x;
    	pointerY = y;
    	dragging = true;
    	if(pointerX > 0 && pointerX <= backZoneWidth && pointerY >= height - bottomBarHeight)
    	{
    		keyPressed(-6);
    	}
    	if(pointerX >= width - selectZoneWidth && pointerY >= height - bottomBarHeight)
    	{
    		keyPressed(-7);
    	}
    }
    
    /**
     * Repeats go through keyPressed, so a held direction keeps moving the selection.
     */
    public final void keyRepeated(int kcode)
    {
        keyPressed(kcode);
    }
    
    private int pointerX, pointerY;
    private boolean dragging;
    /**
     * A vertical drag of more than 50 pixels from the press point, inside the list area, becomes
     * one key step: up sends -2 and down sends -1. Clearing dragging limits each gesture to one
     * step and stops the release from being taken as a tap.
     */
    public final void pointerDragged(int x, int y)
    {
    	if(y > listTop && y < height - bottomMargin && dragging)
    	{
    		if((pointerY-y)>50)
        	{ 
    			dragging = false;
    			keyPressed(-2);
        	}
        	else if((y - pointerY)>50)
        	{
        		dragging = false;
        		keyPressed(-1);
        	}
    	}
    }
    
    public final void pointerReleased(int x, int y)
    {

		// Reached only when no drag step happened. The row is (y - 22) / 39; for y = 100 that is
		// 78 / 39 = 2, so firstVisible + 2 is selected and confirmed via -6. A release below the
		// last shown row selects nothing.
		if(dragging && y > listTop && y < height - bottomBarHeight)
        {
    		dragging = false;
    		System.out.println("MenuScreen pointerReleased x : " + x + " " + y);
            /* move the selected option to the released row */
            int row = (y - listTop) / rowHeight;
            if (firstVisible + row <= lastVisible)
            {
                selectedIndex = firstVisible + row;
                keyPressed(-6);
            }
        } 	
    	
    }

    /**
     * Registers itself with the CheckOut and copies its screen size; the title argument is not
     * used. When keyMapper is non-null, keyPressed rewrites every key code through it first.
     */
    public MenuScreen(String title,CheckOut game )
    {
    	new RandomSource();
    	keyMapper = KeyRemapper.forCanvas(this);
    	this.checkOut = game ;
        this.checkOut.setScreen(this);
    	width = this.checkOut.screenWidth;
    	height = this.checkOut.screenHeight;
    	
    }

    /**
     * Runs as long as thread still refers to the current thread. While visible in screen states 1
     * and 10 it repaints only while progress.animating is set, and otherwise plays the pending
     * sound once. In other states it repaints every tick. The timed wait(30) sets the tick and can
     * be cut short by showNotify's notify.
     */
    public final void run()
    {
        final Thread currentThread = Thread.currentThread();
        
        while (currentThread == this.thread)
        {
            if (this.visible)
            {
            	if((checkOut.screenState == 1) || (checkOut.screenState == 10))
            	{
                 if(checkOut.progress.animating)
                 {
                   this.repaint();
                 }
                 else if(this.soundPending)
                 {
                   this.checkOut.playSound(1);
                   this.soundPending = false;
                 }
            	}
            	else
            	{
            		repaint();
            	}
            	try
                {
                    synchronized (this)
                    {
                    	this.wait(30);
                    }
                } catch (Exception e) {}
            }
            else
            {
                // visible is checked again under the lock because showNotify sets it before
                // notifying, so a notify that arrives first does not leave this thread waiting.
                try
                {
                    synchronized (this)
                    {
                        if (!this.visible)
                            this.wait();
                    }
                } catch (Exception e) {}
            }
        }
        
    }
    
    /**
     * Frees the game and text screens' images and runs the collector before loading this screen's
     * five images, so they are not all held at once. A failed load leaves that field and the ones
     * after it unchanged, and paint then falls back to a solid fill when there is no background.
     * The thread is created only on the first call; later calls set visible and notify it to
     * resume.
     */
    public final void showNotify()
    { 	
		checkOut.gameScreen.gameBoardImage = null;
		checkOut.gameScreen.boardImage = null;
    	checkOut.stopSound(1);	
    	soundPending = true;
		checkOut.textScreen.backgroundImage = null;
		checkOut.textScreen.aboutImage = null;
		checkOut.textScreen.backButtonImage = null;
    	System.gc();
    	System.out.println("MenuScreen showNotify");
		try 
		{
			backgroundImage = Image.createImage("/menuback.jpg");
			backButtonImage = Image.createImage("/backbtn.png");
			selectImage = Image.createImage("/selectbtn.png");
			unselectImage = Image.createImage("/unselectbtn.png");
			lockImage  = Image.createImage("/lock.png");
		} catch (Exception e) {} 
		
    	try
        {
            if (this.thread == null)
            {
               
                    this.thread = new Thread(this);
                    this.thread.start();
                
            }
        } catch (Exception e) {}
       
        this.visible = true;
       
        try
        {
            synchronized (this)
            {
                this.notify();
            }
        } catch (Exception e) {}
    }
    
    /**
     * Stops sound 1, flags the game screen to play its sound again, and clears visible so run
     * parks at its next tick; the images stay loaded.
     */
    public final void hideNotify()
    {

    	System.out.println("MenuScreen hideNotify");
    	checkOut.stopSound(1);   
    	checkOut.gameScreen.pendingSound =true;
    	System.gc();
        this.visible = false;
    }
    
    /**
     * Draws the background, one bar per window row with its label, then the scroll bar and the
     * soft-key buttons. Everything is inside a try, so a missing image or item quietly ends the
     * frame.
     */
    public final void paint(Graphics g)
    {
    	CheckOut.backLightOn();
    	g.setFont(font);
    	try {
	        int line      = 0;
	        
	        if(backgroundImage != null)
	        g.drawImage(backgroundImage, 0, 0, anchor);
	        else
	        {
	        	g.setColor(198, 0, 231);
	            g.fillRect(0, 0, width, height );
	        }
	        
	        g.setColor(255, 255, 255);
	
	        
	        if (itemCount > 0)
	        {
		        for (int i = firstVisible; i <= lastVisible; i++)
		        {
		        	// The bar image follows the item index's parity (even uses unselectImage, odd
		        	// uses selectImage), not the selection; both are centred using unselectImage's
		        	// width.
		        	if(i%2 == 0)
		        	g.drawImage(unselectImage, (checkOut.screenWidth - unselectImage.getWidth()) / 2, listTop + (line * rowHeight), 0);
		        	else
		            g.drawImage(selectImage, (checkOut.screenWidth - unselectImage.getWidth()) / 2, listTop + (line * rowHeight), 0);
		            
		            if(selectedIndex == i)
		            {
		            	g.setColor(255, 242, 0);
		            	TextRenderer.drawString(g,items[i],  (checkOut.screenWidth- TextRenderer.stringWidth(items[i],fontSize))/2, (listTop + (line * rowHeight)) + labelOffsetY, 0, fontSize,4);
		            }
		            else
		            {
		            	g.setColor(255, 255, 255);
		            	TextRenderer.drawString(g,items[i],  (checkOut.screenWidth - TextRenderer.stringWidth(items[i],fontSize))/2, (listTop + (line * rowHeight)) + labelOffsetY, 0, fontSize,3);
		            }
		            
		            // Items at index progress.unlockedLevels or later get a lock icon, but only
		            // while screenState is 10.
		            if(i >= checkOut.progress.unlockedLevels)
		            {
		            	if(checkOut.screenState == 10)
		            		g.drawImage(lockImage, lockX, ( listTop + (line * rowHeight)) + labelOffsetY - lockOffsetY, Graphics.TOP | Graphics.HCENTER);
		            }
		            line++;
		        }
	        }
	           
  	      g.setColor(255, 255, 255);
  	      
	        
	       
	        try
	        {
	            int trackWidth = 6;
	            int boxWidth = 5;
	            int boxTop = 0;
	            int outerHeight = scrollBarHeight - scrollBarWidth;
	            int availableItems = itemCount - visibleCount;
	            // the track is only drawn when not all items fit on the screen
	            if (availableItems > 0)
	            {
	                // The thumb offset is proportional to firstVisible over the scroll positions:
	                // with 10 items, firstVisible 3 gives 130 * 3 / 6 = 65.
	                boxTop = (outerHeight * firstVisible) / availableItems;
	                // Once the window reaches the last item the thumb is pinned at 130, the bottom
	                // of its travel.
	                if ((lastVisible - selectedIndex < visibleCount) && (lastVisible == itemCount - 1))
	                {
	                    boxTop = outerHeight;
	                }
		            g.setColor(244, 228, 195);
		            g.fillRect(scrollBarX-2, scrollBarTop, trackWidth, scrollBarHeight);
		            g.setColor(46, 19, 2);
		            g.drawRect(scrollBarX-2, scrollBarTop, trackWidth, scrollBarHeight);
		            g.fillRect(scrollBarX-1, scrollBarTop + boxTop + 1, boxWidth, scrollBarWidth-1);
	            }
	        }
	        catch (Exception ae)
	        {
	        	System.out.println("in scrollbar");
	        	ae.printStackTrace();
	        }	        
	        
	        if (this.firstCommand != null)
	        {
	        	// The first command's button sits at the bottom-left, with its label centred on
	        	// the button image.
	        	g.drawImage(backButtonImage, 0, checkOut.screenHeight - backButtonImage.getHeight(), 0);
	            TextRenderer.drawString(g,this.firstCommand.getLabel(), (backButtonImage.getWidth() - TextRenderer.stringWidth(this.firstCommand.getLabel(),fontSize))/2 , commandY,0 , fontSize,3);
	        }
	        
	        if (this.secondCommand != null)
	        {
	        	// The second command's button sits at the bottom-right, with its label centred on
	        	// that image.
	        	g.drawImage(backButtonImage, checkOut.screenWidth - backButtonImage.getWidth(), checkOut.screenHeight - backButtonImage.getHeight(), 0);
	            TextRenderer.drawString(g,this.secondCommand.getLabel(), (checkOut.screenWidth - backButtonImage.getWidth()) + (backButtonImage.getWidth()/2) - TextRenderer.stringWidth(this.secondCommand.getLabel(),fontSize)/2, commandY,0 , fontSize,3);
	        }
        }
        catch(Exception e){}
    }

    /**
     * Clears only the slot that holds this exact Command instance; any other command is ignored.
     */
    public final void removeCommand(Command cmd)
    {
        if (cmd == this.firstCommand)
        {
            this.firstCommand = null;
        }
        else if (cmd == this.secondCommand)
        {
            this.secondCommand = null;
        }
    }
    
    /**
     * BACK, CANCEL and EXIT commands take the right-hand slot and any other type the left; a new
     * command replaces the previous one in its slot.
     */
    public final void addCommand(Command cmd)
    {
        int type = cmd.getCommandType();
        
        if (type == Command.BACK ||
        	type == Command.CANCEL ||
        	type == Command.EXIT)
        {
            this.secondCommand = cmd;
            return;
        }
        
        this.firstCommand = cmd;
    }
    
    public final void setCommandListener(CommandListener l)
    {
        this.commandListener = l;
    }
    
    /**
     * Remaps the key, then moves the selection and dispatches commands. UP and DOWN wrap around
     * the list: with 5 items, UP from 0 gives (5 + 0 - 1) % 5 = 4, and DOWN from 4 gives 0.
     */
    public final void keyPressed(int kcode)
    {
    	if (this.keyMapper != null)
        {
            kcode = this.keyMapper.remap(kcode);
        }
    	
    	
        switch (getGameAction(kcode))
        {
            case UP:
                if (itemCount > 0)
                {
                    selectedIndex = (itemCount + selectedIndex - 1) % itemCount;
                    clampSelection();
                    repaint();
                }
                break;
            case DOWN:
                if (itemCount > 0)
                {
                    selectedIndex = (selectedIndex + 1) % itemCount;
                    clampSelection();
                    repaint();
                }
                break;
            default:                
                break;
        }
        
        if (kcode == checkOut.leftSoftKey || kcode == -6 || this.getGameAction(kcode) == FIRE)
        {
        	// In screenState 10, selecting an item at or past progress.unlockedLevels does
        	// nothing.
        	if(checkOut.screenState == 10)
        	{
        		if(selectedIndex < checkOut.progress.unlockedLevels)
        		{
        			if(firstCommand != null && commandListener != null)
        					{
        						commandListener.commandAction(firstCommand,this);
        					}
        		}
        	}
        	else 
        	if(firstCommand != null && commandListener != null)
        	{
                commandListener.commandAction(firstCommand,this);
        	}
        }
        
        // The right soft key or -7 dispatches the second command in every state.
        if (kcode == checkOut.rightSoftKey || kcode == -7)
        {
        	if(secondCommand != null && commandListener != null)
        	{
        		commandListener.commandAction(secondCommand,this);
        	}
        } 
    }

    
    
    /**
     * Appends at itemCount and widens the window only until it holds visibleCount rows: the first
     * four adds leave lastVisible at 0, 1, 2, 3, and later adds leave it at 3.
     */
    public final void addItem(String str)
    {
        this.items[this.itemCount++] = str;
        if ((this.lastVisible - this.firstVisible) < (this.visibleCount - 1))
        {
            if (this.lastVisible < (this.itemCount - 1))
            {
                this.lastVisible++;
            }
        }
    }
    
    public final void setTitle(String title)
    {
    }
    
    /**
     * Shifts later items down over index and clears the freed last slot. If the selection was the
     * last shown row and now lies past the end, it steps back one, and clampSelection then trims
     * or refills the window. With no items nothing happens.
     */
    public final void removeItem(int index)
    {
        if (this.itemCount > 0)
        {
            for (int i = index; i < this.itemCount - 1; i++)
            {
                this.items[i] = this.items[i + 1];
            }
            this.items[this.itemCount - 1]= null;
            this.itemCount--;

            if ((this.selectedIndex >= this.itemCount)&&(this.selectedIndex !=0)&&(this.lastVisible == this.selectedIndex))
            {
                this.selectedIndex--;
            }
            
            clampSelection();
            
            repaint();
        }
    }
    
    /**
     * Moves the window so selectedIndex is inside it: above the window it becomes the top row,
     * below it the bottom row. With 10 items and window 0..3, DOWN to 4 gives 1..4, and UP
     * wrapping from 0 to 9 gives 6..9. If the selection is already inside but the window is short,
     * as after a removal, the window grows upward by one row.
     */
    private void clampSelection()
    {
    	if (selectedIndex < firstVisible)
        {
            firstVisible = selectedIndex;
            lastVisible = firstVisible + visibleCount - 1;
        }
        else if (selectedIndex > lastVisible)
        {
            lastVisible = selectedIndex;
            firstVisible = lastVisible - visibleCount + 1;
        }
    	else if ((lastVisible - firstVisible) < (visibleCount - 1))
        {
            firstVisible--;
        }
        
        // Clipping runs after the move, so a window past the end or before 0 is cut back: 0..3
        // with 2 items becomes 0..1.
        if (lastVisible >= itemCount)
        {
            lastVisible = itemCount - 1;
        }

        if (firstVisible < 0)
        {
            firstVisible = 0;
        }
    }
    
}
