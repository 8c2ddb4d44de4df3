/*
 * Shows a title and a block of word-wrapped text on a background, with a back button, a scroll
 * bar, and vertical scrolling by keys or drags. setText and setWrappedText split a string into the
 * growable lines array. paint draws from firstLine until the text area is full and records where
 * it stopped in visibleEndLine, which keyPressed uses to decide whether DOWN may scroll. In
 * screenState 13 the about image is drawn in place of the lines and no scroll bar appears.
 * Commands go to the registered CommandListener after the menu screen's selection is set to 3, and
 * showNotify frees some of the menu screen's images before loading this screen's own.
 */
package velrivel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends Canvas
{

	private KeyRemapper keyMapper;
	
    private String           noDataMessage   = "No Data ";
	private String 			 backLabel = "BACK";
    private String title;
    /**
     * Starts with five slots; growLines enlarges it by five whenever the next line index reaches
     * its length.
     */
    String lines[] = {null,null,null,null,null};
    /**
     * lineCount counts the wrapped lines, firstLine is the index drawn at the top, totalLines
     * copies lineCount when text is set, and visibleEndLine is the index just past the last line
     * paint drew.
     */
    private int              lineCount;
    private int              firstLine;
    private int              totalLines;
    private int              visibleEndLine;
    private int              screenWidth;
    private int              screenHeight;
    private int              textPadding           = 6;
    private int              canvasHeight     = this.getHeight();
    private Font             font             = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    private CommandListener  commandListener;
    Image backgroundImage = null;
	Image aboutImage;
	Image backButtonImage;
	private CheckOut checkOut ;

    /**
     * Records the press point for drag measurement; a press in the bottom-right zone, 90 by 20
     * pixels, acts as key -7.
     */
    public final void pointerPressed(int x, int y)
    {
    	pointerX = x;
    	pointerY = y;
    	if(pointerX >= screenWidth - touchZoneWidth && pointerY >= screenHeight - touchZoneHeight)
    	{
    		keyPressed(-7);
    	}
    	
    }
    
    private int pointerX, pointerY;
    
    /**
     * The press point is not updated and there is no one-step flag, so every drag event more than
     * 20 pixels away from it sends another key: up sends -2 and down sends -1.
     */
    public final void pointerDragged(int x, int y)
    {
    	if((pointerY-y)>20)
    	{
    		keyPressed(-2);
    	}
    	else if((y-pointerY)>20)
    	{
    		keyPressed(-1);
    	}
    }
    
    /**
     * screenWidth is first read from the canvas and then replaced by the CheckOut's size;
     * initLayout runs here and again on every showNotify.
     */
    public TextScreen(String title,CheckOut game )
    {
    	keyMapper = KeyRemapper.forCanvas(this);
    	
        screenWidth = this.getWidth();
        this.title = title;
        
        this.checkOut = game;
        this.checkOut.setScreen(this);
    	screenWidth = checkOut.screenWidth;
    	screenHeight = checkOut.screenHeight;
    	initLayout();
    }
    
    public final void setTitle(String title)
    {
        this.title = title;
    }
    private int aboutImageX = 67, aboutImageY = 50;
    private int fontSize = 12;
    private int scrollBarHeight, scrollBarX, scrollBarY, scrollBarInset;
    private int lineHeight = 20;
    private int textTop = 65;
    private int textLeft ;
    private int textBottom ;
    private int touchZoneWidth = 90;
    private int touchZoneHeight = 20;
    private int titleY;
    private int wrapMarginA;
    private int wrapMarginB;

    /**
     * textTop set here replaces the field's initializer. setText uses wrapMarginA and
     * setWrappedText uses wrapMarginB; both are 160, so the two methods wrap to the same width.
     */
    private void initLayout()
    {
    	textTop =  30;
		textBottom = 200;
		textLeft = 80;
		wrapMarginA = 80 * 2;
    	wrapMarginB =  160;
    	fontSize = 12;
    	scrollBarHeight = 145;
    	scrollBarY = 33;
    	scrollBarX = 233;
    	scrollBarInset = 15;
    	
    	titleY = 80;
    }

    /**
     * Draws the background and the centred title, then the text, then the scroll bar unless
     * screenState is 13. Any exception, such as a missing image, ends the frame quietly.
     */
    public final void paint(Graphics g)
    {
    	CheckOut.backLightOn();
    	try
    	{
        int y = titleY;
        int drawnLines = 0;
        if(backgroundImage != null)
        	g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (this.title != null)
        {

        	TextRenderer.drawString(g,this.title, (checkOut.screenWidth - TextRenderer.stringWidth(title,fontSize))/2, y, Graphics.TOP | Graphics.LEFT,fontSize,0);
            g.setColor(0);
        }
       
         g.setFont(this.font);
        int lineY = this.textTop;
        
        if (this.lineCount == 0)
        {
        	g.setColor(0);
            g.drawString(this.noDataMessage, (screenWidth - this.font.stringWidth(this.noDataMessage)) / 2, lineY + textPadding/2, Graphics.TOP | Graphics.LEFT);
        }
        else if(this.lineCount == 1)
        {
            // A single line is centred with the canvas font rather than TextRenderer, and counts
            // as drawn so DOWN does not scroll it. The back button is drawn only by the loop below.
            g.drawString(lines[0],screenWidth/2, lineY, Graphics.TOP | Graphics.HCENTER);
            drawnLines = visibleEndLine = 1;
        }
        else
        {
            g.setColor(0);

            int line;
            // Lines are 20 pixels apart starting at y 30 and stop once the next one would reach y
            // 200, so at most eight fit, at y = 30, 50, ..., 170.
            for (line = this.firstLine; line < this.lineCount && lineY + this.lineHeight < this.textBottom ; line++)
            {
            	// In state 13 each pass draws the about image at the same fixed spot instead of
            	// the line.
            	if(checkOut.screenState == 13)
            	{
            		g.drawImage(aboutImage, aboutImageX, aboutImageY, Graphics.TOP | Graphics.LEFT);
            	}
            	else
            	{
            		TextRenderer.drawString(g,lines[line], textLeft, lineY, Graphics.TOP | Graphics.LEFT, fontSize,3);
            	}
                g.drawImage(backButtonImage, checkOut.screenWidth - backButtonImage.getWidth(), checkOut.screenHeight - backButtonImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                TextRenderer.drawString(g,backLabel, (checkOut.screenWidth - backButtonImage.getWidth()/2 - TextRenderer.stringWidth(backLabel,fontSize)/2), checkOut.menuScreen.commandY, 0, fontSize,3);
                lineY += this.lineHeight;
                drawnLines++;
            }
            // Recorded for keyPressed: DOWN scrolls only while some line lies at or past this
            // index.
            this.visibleEndLine = line;
        }
        if(checkOut.screenState != 13)
    	{
        	
        	try
        	{
        		
	            int trackWidth = 6;
	            int boxWidth = 5;
	            int boxTop = 0;
	            // The thumb travels 145 - 15 = 130 pixels over the undrawn lines: with 12 lines, 8
	            // of them drawn and firstLine 2, it sits at 130 * 2 / 4 = 65.
	            int outerHeight = scrollBarHeight - scrollBarInset;
	            int availableItems = lineCount - drawnLines;
	            // the track is only drawn when not all lines fit on the screen
	            if (availableItems > 0)
	            {
	                boxTop = (outerHeight * firstLine) / availableItems;
	                if ((visibleEndLine < drawnLines) && (visibleEndLine == lineCount - 1))
	                {
	                    boxTop = outerHeight;
	                }
		            g.setColor(244, 228, 195);
		            g.fillRect(scrollBarX-2, scrollBarY, trackWidth, scrollBarHeight);
		            g.setColor(46, 19, 2);
		            g.drawRect(scrollBarX-2, scrollBarY, trackWidth, scrollBarHeight);
		            g.fillRect(scrollBarX-1, scrollBarY + boxTop + 1, boxWidth, scrollBarInset-1);
	            }
        	}
	        catch (Exception ae)
	        {
	        	ae.printStackTrace();
	        }	    
    	}
        
        g.setColor(0, 0, 0);
    	}
    	catch (Exception e) {}
    }


    
    private Command firstOptionCommand, secondOptionCommand;
    
    /**
     * Clears only the slot that holds this exact Command instance.
     */
    public final void removeCommand(Command cmd)
    {
        if (cmd == firstOptionCommand)
        	firstOptionCommand = null;
        else if (cmd == secondOptionCommand)
        	secondOptionCommand = null;
    }
    
    /**
     * BACK, CANCEL and EXIT go to the right-hand slot and other types to the left; a new command
     * replaces the previous one in its slot.
     */
    public final void addCommand(Command cmd)
    {
        int type = cmd.getCommandType();
        
        if (type == Command.BACK ||
        	type == Command.CANCEL ||
        	type == Command.EXIT)
        {
            secondOptionCommand = cmd;
            return;
        }
        
        firstOptionCommand = cmd;
    }
    
    public final void setCommandListener(CommandListener l)
    {
        this.commandListener = l;
    }

    /**
     * Wraps text into lines no wider than textWidth as measured by TextRenderer; on a 240-pixel
     * screen with a 10-pixel 'M' that is 240 - 10 - 160 = 70. A line break starts a new line and a
     * space commits the word before it. A word that overflows a line already holding a word moves
     * whole to a new line, while an overlong first word is split where it overflows. Scrolling
     * restarts at the top.
     */
    public final void setText(String text)
    {
    	int lineWidth = 0;
    	int wordStart = 0;
    	int wordWidth =0;
         int textWidth = this.checkOut.screenWidth - TextRenderer.stringWidth("M",fontSize) - wrapMarginA;
        this.firstLine = 0;

        this.lineCount = 0;
        	this.lines[this.lineCount] = "";
        
        // The appended space makes the last word go through the space branch and get committed.
        char[] chs = (text+" ").toCharArray();
        boolean lineHasWord = false;
        for (int pos = 0; pos<chs.length; pos++)
        {
        	wordWidth += TextRenderer.charWidth(chs[pos],fontSize);
        	if(chs[pos] == '\r' || chs[pos] == '\n')
        	{
        		lines[this.lineCount] += new String(chs,wordStart,pos-(wordStart) );
            this.growLines(++this.lineCount);
            	this.lines[this.lineCount] = "";
            wordWidth = 0;
            lineWidth = 0;
            wordStart = pos+1;
            continue;
        	}
        	if( chs[pos] == ' ')
        	{
        		lines[this.lineCount] += new String(chs,wordStart,pos-(wordStart)) + " ";

        		wordWidth = 0;
        		lineWidth = TextRenderer.stringWidth(lines[this.lineCount],fontSize);

            wordStart = pos+1;
        		lineHasWord = true;

          }
          else
          {
      		// pos is the character that overflowed: the word so far, without it, is placed and
      		// measuring restarts from pos, so at the next space the rest of the word joins it on
      		// the same line.
      		if((wordWidth + lineWidth)>textWidth)
      		{
      			if(lineHasWord)
      			{
      				this.growLines(++this.lineCount);
      				this.lines[this.lineCount] = new String(chs,wordStart,pos-(wordStart));
      				lineHasWord = false;
      			}
      		else
      		{
      				this.lines[this.lineCount] += new String(chs,wordStart,pos-(wordStart));
              this.growLines(++this.lineCount);
              this.lines[this.lineCount] = "";
      		}
      		wordWidth = TextRenderer.charWidth(chs[pos],fontSize);
            lineWidth = TextRenderer.stringWidth(lines[this.lineCount],fontSize);
            wordStart = pos;
      	}

      }
      }
        // lineCount held the index of the last line; adding one turns it into a count, and
        // growLines keeps a free slot after it.
        this.lineCount++;
        this.growLines(lineCount);
        this.totalLines = lineCount;
    }
   
    /**
     * Same wrapping as setText, using wrapMarginB as the margin.
     */
    public final void setWrappedText(String text)
    {
    	int lineWidth = 0;
    	int wordStart = 0;
    	int wordWidth =0;
        int textWidth = checkOut.screenWidth - TextRenderer.stringWidth("M",fontSize) - wrapMarginB;
        this.firstLine = 0;

        this.lineCount = 0;
        	this.lines[this.lineCount] = "";
        
        char[] chs = (text+" ").toCharArray();
        boolean lineHasWord = false;
        for (int pos = 0; pos<chs.length; pos++)
        {
        	wordWidth += TextRenderer.charWidth(chs[pos],fontSize);
        	
        	if(chs[pos] == '\r' || chs[pos] == '\n')
        	{
        		lines[this.lineCount] += new String(chs,wordStart,pos-(wordStart) );
            this.growLines(++this.lineCount);
            	this.lines[this.lineCount] = "";
            wordWidth = 0;
            lineWidth = 0;
            wordStart = pos+1;
            continue;

        	}
        	if( chs[pos] == ' ')
        	{
        		lines[this.lineCount] += new String(chs,wordStart,pos-(wordStart)) + " ";

        		wordWidth = 0;
        		lineWidth = TextRenderer.stringWidth(lines[this.lineCount],fontSize);

            wordStart = pos+1;
        		lineHasWord = true;

          }
          else
          {
      		if((wordWidth + lineWidth)>textWidth)
      		{
      			if(lineHasWord)
      			{
      				this.growLines(++this.lineCount);
      				this.lines[this.lineCount] = new String(chs,wordStart,pos-(wordStart));
      				lineHasWord = false;
      			}
      		else
      		{
      				this.lines[this.lineCount] += new String(chs,wordStart,pos-(wordStart));
              this.growLines(++this.lineCount);
              this.lines[this.lineCount] = "";
      		}
      		wordWidth = TextRenderer.charWidth(chs[pos],fontSize);
            lineWidth = TextRenderer.stringWidth(lines[this.lineCount],fontSize);
            wordStart = pos;
      	}
      	
      }
      }
        this.lineCount++;
        this.growLines(lineCount);
        this.totalLines = lineCount;
    }

    /**
     * Called with the index about to be written; when that index equals the array length, the
     * lines are copied into an array five slots larger, so each write one past the end finds room.
     */
    private void growLines(int line)
    {

        String[] tmp;
        if (line == lines.length)
        {
            tmp = new String[ lines.length+5];
            System.arraycopy(lines, 0, tmp, 0, lines.length);
            lines = tmp;

            System.gc();
        }
    }
    
    public final void keyPressed(int kcode)
    {
    	if (keyMapper != null)
        {
    		kcode = keyMapper.remap(kcode);
        }
    	
    	
    	if (this.getGameAction(kcode) == DOWN)
    	{
    		if(this.totalLines > visibleEndLine)
    		firstLine++;
        }
        else if (this.getGameAction(kcode) == UP)
        {
           if (this.firstLine >0 )
              
                this.firstLine--;
        }
    	
    	// The left soft key, -6 or FIRE dispatch the first command, and set the menu's
    	// selectedIndex to 3, only when both command and listener exist.
    	if (kcode == checkOut.leftSoftKey || kcode == -6 || this.getGameAction(kcode) == FIRE)
    	{
    		if(firstOptionCommand != null && commandListener != null)
    		{
    			checkOut.menuScreen.selectedIndex = 3;
    			commandListener.commandAction(this.firstOptionCommand, this);
    		}
    	}
        
    	// The right soft key or -7 does the same for the second command.
    	if (kcode == checkOut.rightSoftKey || kcode == -7)
    	{
    		if(secondOptionCommand != null && commandListener != null)
    		{
    			checkOut.menuScreen.selectedIndex = 3;
    			this.commandListener.commandAction(this.secondOptionCommand, this);
    		}
    	}  
    	repaint();
    }
    
    
    /**
     * Drops the menu screen's background and bar images and runs the collector before loading this
     * screen's images, and resets the layout. A failed load is swallowed and leaves that field and
     * the ones after it as they were.
     */
    public final void showNotify()
    {
    	checkOut.menuScreen.backgroundImage = null;
    	checkOut.menuScreen.selectImage = null;
    	checkOut.menuScreen.unselectImage = null;
    	System.gc();
    	initLayout();

		try 
		{
			backgroundImage = Image.createImage("/menuback.jpg");
			aboutImage = Image.createImage("/aboutus.png");
			backButtonImage = Image.createImage("/backbtn.png");
			Image.createImage("/down.png");
		} 
		catch (Exception e)
		{
		}
    }
    
    /**
     * Only runs the collector; this screen's images stay until MenuScreen.showNotify clears them.
     */
    public final void hideNotify()
    {
    	System.gc();
    }
}
