/*
 * Runs a peg solitaire game as a full-screen MIDP canvas on a 7x7 grid whose 33 playable holes
 * form a cross. Key presses and touch gestures only move a cursor or set a pending-action flag. A
 * background thread repaints about every 100 ms, and paint both draws the board and applies the
 * pending action: it jumps pegs, marks destinations and checks for a win or a dead end. The soft
 * keys dismiss the result message, advance or restart levels, or hand control back to the midlet.
 * loadLevel resets all per-level state and fills the board.
 */
package velrivel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BoardCanvas extends Canvas implements Runnable
{

    /*
    * Constructor
    */
    public BoardCanvas(CheckOut midlet) {
        // 24 is the centre cell (row 3, column 3), so the cursor starts in the middle of the
        // cross.
        this.cursor = 24;
        this.messageShown = false;
        this.messageState = 0;
        // init members
        this.midlet = midlet;
        this.keyRemapper = KeyRemapper.forCanvas(this);
        // Full-screen mode leaves the whole display to paint, which draws its own soft-key bar at
        // the bottom.
        setFullScreenMode(true);

        // load images
        try
        {
            // A failed load jumps to the empty catch, so that image and every image listed after
            // it stay null.
            if (this.emptyImage == null) this.emptyImage =          Image.createImage("/empty.png");
            if (this.pegImage == null) this.pegImage =              Image.createImage("/peg.png");
            if (this.pegActiveImage == null) this.pegActiveImage =  Image.createImage("/pegact.png");
            if (this.selectionImage == null) this.selectionImage =  Image.createImage("/selection.png");
            if (this.boardImage == null) this.boardImage =          Image.createImage("/board.png");
            if (this.gameBoardImage == null) this.gameBoardImage =  Image.createImage("/game_board.jpg");
            if (this.nameImage == null) this.nameImage =            Image.createImage("/name.png");
        }
        catch (Exception e) {}

        // start repaint loop
        thread = new Thread(this);
        // Storing the thread in the field matters because run keeps looping only while this field
        // still refers to it.
        thread.start();
        // The board is filled for the midlet's current level; until then every cell is 0.
        loadLevel(midlet.currentLevel);
    }

    /**
     * Draws the board, the pegs, the message box and the soft keys, and handles a pending selection
    */
    public final void paint(Graphics g)
    {
        // play sound if it was previouly requested to be played
        if (pendingSound)
        {
            // The sound request from the soft-key handler is played here on the repaint thread,
            // and the flag is cleared so it plays once.
            midlet.playSound(2);
            pendingSound = false;
        }

        // clear
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        // paintBackground covers the white fill with black and then draws the board artwork.
        paintBackground(g, this);

        // This branch holds only while nothing has been selected or jumped since loadLevel reset
        // both values to 0, and it rebuilds every cell's state from board. Cell i is drawn at
        // column i%7, row i/7; for example, cell 24 lands at (3*26+70, 3*26+18) = (148, 96).
        if (selectedPos == 0 && lastJump == 0)
        {
            // draw pegs
            for (int i = 0; i < board.length; i++)
            {
                if (board[i] == -1)
                    pegStates[i] = 0;
                else if (board[i] == 1)
                {
                    g.drawImage(pegImage, (i % 7) * cellSize + boardX, (i / 7) * cellSize + boardY, 0);
                    pegStates[i] = 3;
                }
                else
                {
                    g.drawImage(emptyImage, (i % 7) * cellSize + boardX, (i / 7) * cellSize + boardY, 0);
                    pegStates[i] = 1;
                }
            }

        }
        else
        {
            // draw pegs
            for (int i = 0; i < board.length; i++)
            {
                // After a selection or jump, state 2 means blank this cell once: it is drawn as an
                // empty hole and then returns to 1. State 4 keeps the active-peg image until
                // something changes it.
                if (pegStates[i] == 2) {
                    g.drawImage(emptyImage, (i % 7) * cellSize + boardX, (i / 7) * cellSize + boardY, 0);
                    pegStates[i] = 1;
                    continue;
                }
                if (pegStates[i] == 4) {
                    g.drawImage(pegActiveImage, (i % 7) * cellSize + boardX, (i / 7) * cellSize + boardY, 0);
                    continue;
                }

                // All other cells follow board: -1 is off-board, drawn as nothing with state 0; 1
                // is a peg with state 3; 0 is a hole with state 1.
                if (board[i] == -1)
                    pegStates[i] = 0;
                else if (board[i] == 1)
                {
                    g.drawImage(pegImage, (i % 7) * cellSize + boardX, (i / 7) * cellSize + boardY, 0);
                    pegStates[i] = 3;
                }
                else
                {
                    g.drawImage(emptyImage, (i % 7) * cellSize + boardX, (i / 7) * cellSize + boardY, 0);
                    pegStates[i] = 1;
                }
            }
        }

        // End-of-level checks start only after two jumps. They then run every frame, so the sound
        // flags inside checkState keep each result sound from repeating.
        if (moveCount > 1)
            checkState();

        // if fire was pressed, handle the selection at the cursor here
        if (actionPending)
        {
            // movesBefore lets the code after the selection logic tell whether a jump happened
            // this frame.
            int k = cursor;
            int movesBefore = moveCount;

            if (!pegSelected)
            {
                // An empty hole cannot start a jump. The cursor rules in keyPressed keep k off the
                // -1 cells. A jump by off moves the peg at k over k+off/2 into k+off, which needs
                // a peg in the middle and an empty landing. Each branch lists the cells where that
                // jump stays on the board; for example, 3 and 10 in the top arm can only jump
                // down.
                if (board[k] == 0) {
                    // nothing to do on an empty hole
                }else
                if ((k == 3 || k == 10) && board[k + 7] == 1 && board[k + 14] == 0)
			    	movePeg(k, 14);
			    else if ((k == 45 || k == 38) && board[k - 7] == 1 && board[k - 14] == 0)
			    	movePeg(k, -14);
			    else if ((k == 21 || k == 22) && board[k + 1] == 1 && board[k + 2] == 0)
			    	movePeg(k, 2);
			    else if ((k == 26 || k == 27) && board[k - 1] == 1 && board[k - 2] == 0)
			    	movePeg(k, -2);
			    else if ((k == 4 || k == 11 || k == 19 || k == 20) && board[k - 1] == 1 && board[k - 2] == 0 && board[k + 7] == 1 && board[k + 14] == 0)
			    {
			    	// Two jumps are open from this cell, so nothing moves yet. The peg is selected
			    	// with both landings marked, and a second fire chooses between them.
			    	selectPeg(k, -2, 14);
			    } else
			    if ((k == 4 || k == 11 || k == 19 || k == 20) && board[k - 1] == 1 && board[k - 2] == 0)
			    	movePeg(k, -2);
			    else if ((k == 4 || k == 11 || k == 19 || k == 20) && board[k + 7] == 1 && board[k + 14] == 0)
			    	movePeg(k, 14);
			    else if ((k == 2 || k == 9 || k == 14 || k == 15) && board[k + 1] == 1 && board[k + 2] == 0 && board[k + 7] == 1 && board[k + 14] == 0)
			    {
			    	// 2, 9, 14 and 15 are the inner corners of the upper-left arms, where only
			    	// rightward and downward jumps fit on the board.
			    	selectPeg(k, 2, 14);
                } else
                if ((k == 2 || k == 9 || k == 14 || k == 15) && board[k + 1] == 1 && board[k + 2] == 0)
			    	movePeg(k, 2);
			    else if ((k == 2 || k == 9 || k == 14 || k == 15) && board[k + 7] == 1 && board[k + 14] == 0)
			    	movePeg(k, 14);
			    else if ((k == 28 || k == 29 || k == 37 || k == 44) && board[k + 1] == 1 && board[k + 2] == 0 && board[k - 7] == 1 && board[k - 14] == 0)
			    {
			    	selectPeg(k, 2, -14);
			    } else
			    if ((k == 28 || k == 29 || k == 37 || k == 44) && board[k + 1] == 1 && board[k + 2] == 0)
			    	movePeg(k, 2);
			    else if ((k == 28 || k == 29 || k == 37 || k == 44) && board[k - 7] == 1 && board[k - 14] == 0)
			    	movePeg(k, -14);
			    else if ((k == 33 || k == 34 || k == 39 || k == 46) && board[k - 1] == 1 && board[k - 2] == 0 && board[k - 7] == 1 && board[k - 14] == 0)
			    {
			    	selectPeg(k, -2, -14);
			    } else
			    if ((k == 33 || k == 34 || k == 39 || k == 46) && board[k - 1] == 1 && board[k - 2] == 0)
			    	movePeg(k, -2);
			    else if ((k == 33 || k == 34 || k == 39 || k == 46) && board[k - 7] == 1 && board[k - 14] == 0)
			    	movePeg(k, -14);
                else if ((k == 16 || k == 17 || k == 18 || k == 23 || k == 24 || k == 25 || k == 30 || k == 31 || k == 32))
			    {
			        // In the middle 3x3 block all four directions stay on the board, so each one
			        // is tested.
			        boolean canLeft =  (board[k - 1] == 1) && (board[k - 2] == 0);
			        boolean canUp =  (board[k - 7] == 1) && (board[k - 14] == 0);
			        boolean canRight =  (board[k + 1] == 1) && (board[k + 2] == 0);
			        boolean canDown =  (board[k + 7] == 1) && (board[k + 14] == 0);
                    // The test is true when at least two directions are open. canDown needs no
                    // clause of its own, because every pair that includes it already appears in
                    // one of the other three clauses.
                    if(canLeft && (canUp || canRight || canDown) || canUp && (canLeft || canRight || canDown) || canRight && (canLeft || canUp || canDown))
                    {
                        // Offsets start at zero so that only open directions get a nonzero offset.
                        // A zero offset would point at the selected cell itself, which the
                        // deselect branch catches first.
                        selectedPos = k;
                        offsetLeft = 0;	offsetUp = 0; offsetRight = 0; offsetDown = 0;
                        if(pegStates[selectedPos] == 4)
                        {
                            pegStates[selectedPos] = 3;
                        } else
                        {
                            if(pegStates[selectedPos] != 0)
                            {
                                // The previous centre selection's state is cleared so its cell is
                                // redrawn from board instead of keeping the active image.
                                pegStates[previousPos] = 0;
                                previousPos = selectedPos;
                            }
                            pegStates[selectedPos] = 4;
	                        if (canLeft) {
                                offsetLeft = -2;
	                        	g.drawImage(emptyImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                                // Each open landing gets state 2 and its offset, so a later fire
                                // on it in this selection mode makes that jump.
                                pegStates[selectedPos + offsetLeft] = 2;
	                        }
                            if (canUp) {
                                offsetUp = -14;
	                        	g.drawImage(emptyImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                                pegStates[selectedPos + offsetUp] = 2;
	                        }
                            if (canRight) {
                                offsetRight = 2;
	                        	g.drawImage(emptyImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                                pegStates[selectedPos + offsetRight] = 2;
	                        }
	                        if (canDown) {
                                offsetDown = 14;
	                        	g.drawImage(emptyImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                                pegStates[selectedPos + offsetDown] = 2;
	                        }
                            // pegSelected routes the next fire to the deselect, move or hint
                            // branches below.
                            pegSelected = true;
                        }
	                } else if (canLeft) {
	                	// With only one direction open there is no choice to make, so the jump
	                	// happens at once.
	                	movePeg(k, -2);
	                } else if (canUp) {
	                	movePeg(k, -14);
	                } else if (canRight) {
	                	movePeg(k, 2);
	                } else if (canDown) {
	                	movePeg(k, 14);
	                }
			    }
        	}
            else if (k == selectedPos) {
                // Firing on the selected peg again cancels the selection: the peg goes back to
                // plain state 3 and every marked landing to state 1.
                g.drawImage(pegImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                pegStates[k] = 3;
                if (offsetLeft != 0){
                	g.drawImage(emptyImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                	pegStates[selectedPos + offsetLeft] = 1;
                }
                if (offsetUp != 0){
                	g.drawImage(emptyImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                	pegStates[selectedPos + offsetUp] = 1;
                }
                if (offsetRight != 0) {
                	g.drawImage(emptyImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                	pegStates[selectedPos + offsetRight] = 1;
                }
                if (offsetDown != 0) {
                	g.drawImage(emptyImage, (k % 7) * cellSize + boardX, (k / 7) * cellSize + boardY, 0);
                	pegStates[selectedPos + offsetDown] = 1;
                }
                pegSelected = false;
            }
        	else if (k == (selectedPos + offsetLeft) || k == (selectedPos + offsetUp) || k == (selectedPos + offsetRight) ||  k == (selectedPos + offsetDown))
            {
                // Firing on a marked landing makes that jump from the selected peg. Offsets left
                // at zero cannot match here, since selectedPos itself is handled by the branch
                // above.
                if (k == (selectedPos + offsetLeft)) { movePeg(selectedPos, offsetLeft); }
                else if (k == (selectedPos + offsetUp)) { movePeg(selectedPos, offsetUp); }
                else if (k == (selectedPos + offsetRight)) { movePeg(selectedPos, offsetRight); }
                else if (k == (selectedPos + offsetDown)) { movePeg(selectedPos, offsetDown); }
            } else {
            	// the cursor is neither on the selected peg nor on one of its destinations
            	messageShown = true;
            	// Any other cell during a selection shows the hint box with state 1 and the OK
            	// label. The selection itself stays in place.
            	messageState = 1;
                okMode = true;
                resultType = 2;
                midlet.stopSound(3);
                midlet.playSound(4);
            	message = "Select a destination or click on the original speg again!";
            }

            // A jump ends the selection. With no jump, a finished level runs checkState again,
            // which brings its end message back after showNotify has cleared it.
            if (movesBefore != moveCount)
                pegSelected = false;
            else if (levelDone)
                checkState();
        }

        // Clearing the flag every frame means one fire press is applied exactly once.
        actionPending = false;

        // the message box should draw above everything, and disable the rest of the options
        if (messageShown)
        {
            // The message box is the board image centred on screen. setText splits the message
            // into messageBox.lines.
            g.setColor(0, 0, 0);
            g.drawImage(boardImage, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            midlet.messageBox.setText(message);

            // resultType 1 draws one line; otherwise three lines are drawn one fontSize apart
            // below the centre. Each line is centred as (screenWidth - textWidth)/2, for example
            // (240 - 100)/2 = 70.
            if (resultType == 1) {
            	TextRenderer.drawString(g, midlet.messageBox.lines[0], ((midlet.screenWidth -
                TextRenderer.stringWidth(midlet.messageBox.lines[0], midlet.menuScreen.fontSize)) / 2), midlet.screenHeight / 2,
                0, midlet.menuScreen.fontSize, 3);
            } else {
            TextRenderer.drawString(g, midlet.messageBox.lines[0], ((midlet.screenWidth - 
                TextRenderer.stringWidth(midlet.messageBox.lines[0], midlet.menuScreen.fontSize)) / 2), midlet.screenHeight / 2, 
                0, midlet.menuScreen.fontSize, 3);

            TextRenderer.drawString(g, midlet.messageBox.lines[1], ((midlet.screenWidth - 
                TextRenderer.stringWidth(midlet.messageBox.lines[1], midlet.menuScreen.fontSize)) / 2), midlet.screenHeight / 2 + midlet.menuScreen.fontSize,
                0, midlet.menuScreen.fontSize, 3);

            TextRenderer.drawString(g, midlet.messageBox.lines[2], ((midlet.screenWidth - 
                TextRenderer.stringWidth(midlet.messageBox.lines[2], midlet.menuScreen.fontSize)) / 2), midlet.screenHeight / 2 + midlet.menuScreen.fontSize * 2,
                0, midlet.menuScreen.fontSize, 3);
            }



        }

        // The left soft-key background sits in the bottom-left corner, its top edge at
        // screenHeight minus the image height.
        g.drawImage(midlet.menuScreen.backButtonImage, 0, midlet.screenHeight - midlet.menuScreen.backButtonImage.getHeight(), 0);

        // The left label is OK while the hint box is up, RESTART normally, and NEXT after a win
        // clears restartVisible. The text y is screenHeight - imgH + imgH/2 - fontSize/2; for
        // example, 320 - 40 + 20 - 8 = 292.
        if (restartVisible && !okMode)
            TextRenderer.drawString(g, "RESTART", (midlet.menuScreen.backButtonImage.getWidth() / 2 - TextRenderer.stringWidth("RESTART", midlet.menuScreen.fontSize) / 2),
                midlet.screenHeight - midlet.menuScreen.backButtonImage.getHeight() + (midlet.menuScreen.backButtonImage.getHeight() / 2 - midlet.menuScreen.fontSize / 2),
                0, midlet.menuScreen.fontSize, 3);
        else if (!okMode)
            TextRenderer.drawString(g, "NEXT", (midlet.menuScreen.backButtonImage.getWidth() / 2 - TextRenderer.stringWidth("NEXT", midlet.menuScreen.fontSize) / 2),
                midlet.screenHeight - midlet.menuScreen.backButtonImage.getHeight() + (midlet.menuScreen.backButtonImage.getHeight() / 2 - midlet.menuScreen.fontSize / 2),
                0, midlet.menuScreen.fontSize, 3);
        else 
            TextRenderer.drawString(g, "OK", (midlet.menuScreen.backButtonImage.getWidth() / 2 - TextRenderer.stringWidth("OK", midlet.menuScreen.fontSize) / 2),
                midlet.screenHeight - midlet.menuScreen.backButtonImage.getHeight() + (midlet.menuScreen.backButtonImage.getHeight() / 2 - midlet.menuScreen.fontSize / 2),
                0, midlet.menuScreen.fontSize, 3);


        g.drawImage(midlet.menuScreen.backButtonImage, midlet.screenWidth - midlet.menuScreen.backButtonImage.getWidth(),
            midlet.screenHeight - midlet.menuScreen.backButtonImage.getHeight(), 0);

        TextRenderer.drawString(g, "BACK",
            midlet.screenWidth - midlet.menuScreen.backButtonImage.getWidth() + (midlet.menuScreen.backButtonImage.getWidth() / 2 - TextRenderer.stringWidth("BACK", midlet.menuScreen.fontSize) / 2),
            midlet.screenHeight - midlet.menuScreen.backButtonImage.getHeight() + (midlet.menuScreen.backButtonImage.getHeight() / 2 - midlet.menuScreen.fontSize / 2),
            0, midlet.menuScreen.fontSize, 3);

        // The cursor frame is hidden while a message covers the board.
        if (!messageShown)
            g.drawImage(selectionImage, (cursor % 7) * cellSize + boardX, (cursor / 7) * cellSize + boardY, 0);
    }

    public final void run()
    {
        // this function does paint repeteadly
        Thread current = Thread.currentThread();
        // The loop continues only while the field still names this thread. hideNotify sets it to
        // null, so the loop ends at the next wake-up.
        while (current == thread) {
            if (repaintLoop) {
                repaint();
                try {
                    synchronized (this) {
                        // Waiting 100 ms on this object's monitor paces repaints at about ten per
                        // second; any interruption is ignored.
                        wait(100L);
                    }
                } catch (Exception e) {}
            } else {
                try {
                    synchronized (this) {
                        // Without the repaint loop, the thread sleeps until something notifies
                        // this object.
                        wait();
                    }
                } catch (Exception e) {}
            }
         }
    }

    /**
    * Unpredicted event, user just pressed a key. Handle it immediately.
    */
    public final void keyPressed(int k)
    {
        // Remapping happens first, so the codes sent by the pointer handlers pass through it too.
        if(keyRemapper != null)
            k = keyRemapper.remap(k);
        // only handle key strokes if the message box is not shown
        if (!messageShown)
        {
            // While a message is shown, cursor keys and fire are ignored; the soft keys below are
            // still handled.
            switch (getGameAction(k))
            {
                default:
                    break;

                case UP:
                    // A move that would leave the cross is undone. For example, from 14 the move
                    // to 7 (off-board) goes back to 14, and from 2 the move to -5 does too.
                    cursor -= 7;
                    if (cursor < 0 || cursor == 7 || cursor == 8 || cursor == 12 || cursor == 13)
                        cursor += 7;
                    break;

                case RIGHT:
                    cursor += 1;
                    // The blocked cells are off-board or start the next row, so the cursor never
                    // wraps; for example, 20 to 21 is undone.
                    if (cursor == 1 || cursor == 5 || cursor == 12 || cursor == 21 || cursor == 28 || cursor == 35 || cursor == 40 || cursor == 47)
                        cursor -= 1;
                    break;

                case LEFT:
                    cursor -= 1;
                    // Landing on an off-board cell or the end of the previous row is undone; for
                    // example, 14 to 13 goes back.
                    if (cursor == 1 || cursor == 8 || cursor == 13 || cursor == 20 || cursor == 27 || cursor == 36 || cursor == 43)
                        cursor += 1;
                    break;

                case DOWN:
                    cursor += 7;
                    // For example, 28 to 35 would enter the bottom-left off-board block, so the
                    // cursor stays at 28.
                    if (cursor > 48 || cursor == 35 || cursor == 36 || cursor == 40 || cursor == 41)
                        cursor -= 7;
                    break;

                // -5 is accepted next to FIRE because pointerReleased sends it for a tap.
                case -5: // fire
                case FIRE:
                    // Fire only sets the flag; paint applies the selection on the next frame.
                    actionPending = true;
                    break;
            }

        }

        // if the message box button was pressed, handle
   
        if (k == -6)
        {
            // -6 is the left soft key; what it does depends on which message, if any, is up.
            messageShown = false;

            if (messageState == 1)
            {
                // Dismissing the hint stops its sound, asks paint to resume sound 2, and returns
                // the label from OK.
                midlet.stopSound(4);
                pendingSound = true;
                okMode = false;

                messageState = 0;
            }

            else if (messageState == 3 || messageState == 4)
            {
                // stop the win sound
                midlet.stopSound(5);
                // Re-arming winSoundPending lets the next level's win play its sound again.
                winSoundPending = true;
                pendingSound = true;

                // reset restart mode
                restartVisible = true;

                // Advancing the level also raises the stored highest level, saved only when it
                // grows. NEXT after the last level, 7, goes back to level 1.
                level = level % 7 + 1;
                // The midlet's level is updated too, since paintBackground shows
                // midlet.currentLevel.
                midlet.currentLevel = level;

                // check if max_level should be increased
                if (midlet.progress.unlockedLevels < level)
                {
                    midlet.progress.unlockedLevels = level;
                    midlet.progress.save();
                }

                loadLevel(level);
                messageState = 0;
                
                // Returning here keeps the reload of the current level below from running.
                return;
            }
            else {
                // stop the fail sound
                midlet.stopSound(4);
                // This branch covers both RESTART with no message and the no-moves message (state
                // 5). It re-arms the fail sound and reloads the same level.
                pendingSound = true;
                firstFailSound = true;

            loadLevel(level);
            } 
        }
        else if (k == -7)
        {
            // -7, the right soft key, resets the labels and the board, then calls resumeMidlet on
            // the midlet.
            okMode = false;
            messageState = 0;
            restartVisible = true;
            loadLevel(level);
            midlet.resumeMidlet();
        }
    }

    /**
     * horizontalOff (+-2) and verticalOff (+-14) are the two destination offsets for a two-way corner
     * cell; both get marked as destinations.
     */
    private void selectPeg(int pos, int horizontalOff, int verticalOff)
    {
        // Debug output of the selected cell and its two offsets.
        System.out.println("selectPeg : " + pos + " " + horizontalOff + " " + verticalOff);
        // The horizontal offset goes into offsetLeft and the vertical one into offsetUp whatever
        // their sign, and the other two are zeroed. paint's destination test then matches exactly
        // these two cells; for example, pos 4 with (-2, 14) matches 2 and 18.
        selectedPos = pos;
        offsetLeft = horizontalOff;
        offsetUp = verticalOff;
        offsetDown = 0;
        offsetRight = 0;

        // A peg that is already active goes back to plain and its offsets are cleared, leaving
        // pegSelected unchanged.
        if(pegStates[selectedPos] == 4) {
        	pegStates[selectedPos] = 3;
        	offsetLeft = offsetUp = 0;
        } else {
        	pegStates[selectedPos] = 4;
        	pegStates[selectedPos + offsetLeft] = 2;
	        pegStates[selectedPos + offsetUp] = 2;
	        pegSelected = true;
        }
        
    }

    private void movePeg(int pos, int off)
    {
    	// Clearing the last centre selection's state stops that cell from keeping the active image
    	// after its peg has jumped away.
    	pegStates[previousPos] = 0;
        System.out.println("movePeg : " + pos + " " + off);
    	// State 2 makes the vacated cell draw as an empty hole on the next frame.
    	pegStates[pos] = 2;
        board[pos + off] = 1;
        // off/2 is the jumped cell. For example, pos 17 with off -2 puts a peg on 15 and clears 16
        // and 17.
        board[pos + off / 2] = board[pos] = 0;
        // A nonzero selectedPos and lastJump keep paint on its second branch until loadLevel
        // resets them.
        selectedPos = pos;
        lastJump = off;
        // paint compares moveCount with movesBefore, and checkState starts running once it exceeds
        // 1.
        moveCount++;
    }

    /*
    * Check for end-of-the-level conditions
    */
    private void checkState()
    {
        // Summing the cell values counts the pegs, because -1 cells are skipped. Level 1 starts
        // with six pegs, so it needs five jumps.
        int i = 0;
        for (int k = 0; k < board.length; k++)
            if (board[k] != -1) i += board[k];

        // A single peg left on the centre cell is the best result: state 3, a three-line message,
        // and NEXT on the left key.
        if (i == 1 && board[24] == 1)
        {
            restartVisible = false;
            levelDone = true;
            messageShown = true;
            messageState = 3;
            resultType = 2;
            // checkState runs every frame, so this flag keeps the win sound to one play.
            if(winSoundPending) {
                midlet.playSound(5);
                winSoundPending = false;
            }
            message = "Excellent! You found the best \rsolution!";
            return;
        }

        // A single peg anywhere else is still a win, but with state 4 and a one-line message.
        if (i == 1)
        {
            restartVisible = false;
            levelDone = true;
            messageShown = true;
            messageState = 4;
            resultType = 1;
            if(winSoundPending) {
                midlet.playSound(5);
                winSoundPending = false;
            }
            message = "You did it!";
            return;
        }
        boolean moveLeft = false;
        // Each list holds the cells where a jump of +2, -2, +14 or -14 stays on the board,
        // matching the branches in paint. The loop stops at the first peg that can jump.
        for (int k = 0; k < board.length && !moveLeft; k++)
            if ((board[k] == 1) && ((k == 2 || k == 9 || k == 14 || k == 15 || k == 16 || k == 17 || k == 18 || k == 23 || k == 24 || k == 25 || k == 30 || k == 31 || k == 32 || k == 21 || k == 22 || k == 28 || k == 29 || k == 37 || k == 44) && board[k + 1] == 1 && board[k + 2] == 0 || (k == 4 || k == 11 || k == 19 || k == 20 || k == 16 || k == 17 || k == 18 || k == 23 || k == 24 || k == 25 || k == 30 || k == 31 || k == 32 || k == 26 || k == 27 || k == 33 || k == 34 || k == 39 || k == 46) && board[k - 1] == 1 && board[k - 2] == 0 || (k == 2 || k == 9 || k == 14 || k == 15 || k == 16 || k == 17 || k == 18 || k == 23 || k == 24 || k == 25 || k == 30 || k == 31 || k == 32 || k == 4 || k == 11 || k == 19 || k == 20 || k == 3 || k == 10) && board[k + 7] == 1 && board[k + 14] == 0 || (k == 33 || k == 34 || k == 39 || k == 46 || k == 16 || k == 17 || k == 18 || k == 23 || k == 24 || k == 25 || k == 30 || k == 31 || k == 32 || k == 45 || k == 38 || k == 28 || k == 29 || k == 37 || k == 44) && board[k - 7] == 1 && board[k - 14] == 0))
                moveLeft = true;

        // With no jump left, restartVisible stays true, so the left key shows RESTART and reloads
        // the level.
        if (!moveLeft)
        {
            levelDone = true;
            messageShown = true;
            resultType = 1;
            if(firstFailSound) {
                midlet.stopSound(3);
                midlet.playSound(4);
                firstFailSound = false;
            }
            message = "No more valid moves! ";
            messageState = 5;
        }
    }

    /**
     * Draws the background and the level number
     */
    private void paintBackground(Graphics g, BoardCanvas canvas) {
    	// board background
        g.setColor(0, 0, 0);
        // The whole screen is filled black before the board artwork is placed at backgroundX.
        g.fillRect(0, 0, canvas.midlet.screenWidth, canvas.midlet.screenHeight);

        // border
        g.drawRect(0, 0, canvas.midlet.screenWidth, canvas.midlet.screenHeight);
    	
        // The artwork is drawn at the top edge; the level caption follows at levelTextX,
        // levelTextY.
        g.drawImage(gameBoardImage, backgroundX, 0, 0);

    	// draw level
        TextRenderer.drawString(g, "LEVEL "+midlet.currentLevel, levelTextX, levelTextY, 0, midlet.menuScreen.fontSize, 3);
    }

    /**
    * Resets the game state and sets up the board of the given level
     */
    public final void loadLevel(int i)
    {
        // Resetting the counters and selection puts paint back on its first branch, which rebuilds
        // every cell's state from the new board.
        moveCount = 0;
        levelDone = false;
        pegSelected = false;
        hintShown = false;
        levelLoading = false;
        selectedPos = 0;
        lastJump = 0;
        offsetLeft = 0;
        offsetUp = 0;
        offsetRight = 0;
        offsetDown = 0;
        System.out.println("level="+i);
        // -1 marks cells outside the board, 1 a peg and 0 an empty hole
        switch (i)
        {

            // Each level clears the board, marks the sixteen corner cells of the four 2x2 blocks
            // as -1, and then places its pegs.
            case 1:
                for (int k = 0; k < board.length; k++) board[k] = 0;
                board[0] = board[1] = board[5] = board[6] = -1;
                board[7] = board[8] = board[12] = board[13] = -1;
                board[10] = board[16] = board[17] = board[18] = board[24] = board[31] = 1;
                board[35] = board[36] = board[40] = board[41] = -1;
                board[42] = board[43] = board[47] = board[48] = -1;
                break;

            case 2:
                for (int k = 0; k < board.length; k++) board[k] = 0;
                board[0] = board[1] = board[5] = board[6] = -1;
                board[7] = board[8] = board[12] = board[13] = -1;
                board[10] = board[17] = board[22] = board[23] = board[24] = 1;
                board[25] = board[26] = board[31] = board[38] = 1;
                board[35] = board[36] = board[40] = board[41] = -1;
                board[42] = board[43] = board[47] = board[48] = -1;
                break;

            case 3:
                for (int k = 0; k < board.length; k++) board[k] = 0;
                board[0] = board[1] = board[5] = board[6] = -1;
                board[7] = board[8] = board[12] = board[13] = -1;
                board[2] = board[3] = board[4] = board[9] = board[10] = 1;
                board[11] = board[16] = board[17] = board[18] = 1;
                board[23] = board[25] = 1;
                board[35] = board[36] = board[40] = board[41] = -1;
                board[42] = board[43] = board[47] = board[48] = -1;
                break;

            case 4:
                for (int k = 0; k < board.length; k++) board[k] = 0;
                board[0] = board[1] = board[5] = board[6] = -1;
                board[7] = board[8] = board[12] = board[13] = -1;
                board[3] = board[9] = board[10] = board[11] = board[15] = 1;
                board[16] = board[17] = board[18] = board[19] = 1;
                board[24] = board[31] = board[37] = board[38] = 1;
                board[39] = board[44] = board[45] = board[46] = 1;
                board[35] = board[36] = board[40] = board[41] = -1;
                board[42] = board[43] = board[47] = board[48] = -1;
                break;

            case 5:
                for (int k = 0; k < board.length; k++) board[k] = 0;
                board[0] = board[1] = board[5] = board[6] = -1;
                board[7] = board[8] = board[12] = board[13] = -1;
                board[10] = board[16] = board[17] = board[18] = board[22] = 1;
                board[23] = board[24] = board[25] = board[26] = 1;
                board[28] = board[29] = board[30] = board[31] = 1;
                board[32] = board[33] = board[34] = 1;
                board[35] = board[36] = board[40] = board[41] = -1;
                board[42] = board[43] = board[47] = board[48] = -1;
                break;

            case 6:
                // Levels 6 and 7 start full and punch holes; level 7 empties only the centre,
                // leaving 32 pegs.
                for (int k = 0; k < board.length; k++) board[k] = 1;
                board[0] = board[1] = board[5] = board[6] = -1;
                board[7] = board[8] = board[12] = board[13] = -1;
                board[2] = board[4] = board[14] = board[20] = board[24] = 0;
                board[28] = board[34] = board[44] = board[46] = 0;
                board[35] = board[36] = board[40] = board[41] = -1;
                board[42] = board[43] = board[47] = board[48] = -1;
                break;

            case 7:
                for (int k = 0; k < board.length; k++) board[k] = 1;
                board[0] = board[1] = board[5] = board[6] = -1;
                board[7] = board[8] = board[12] = board[13] = -1;
                board[24] = 0;
                board[35] = board[36] = board[40] = board[41] = -1;
                board[42] = board[43] = board[47] = board[48] = -1;
                break;

            // Any other number leaves the board as it was.
            default:
                break;
        }

        // solution of each level as pairs of peg position and jump offset
        switch (i)
        {
            case 1:
                int solution1[] = {
                    17, -2, 31, -14, 18, -2, 15, 2, 10, 14
                };
                break;

            case 2:
                int solution2[] = {
                     23, -2, 25, -2, 10, 14, 24, -2, 21, 2, 38, -14, 23, 2, 26, -2
                };
                break;

            case 3:
                int solution3[] = {
                    17, 2, 4, 14, 25, -14, 2, 2, 4, 14, 19, -2, 10, 14, 24, -2, 9, 14, 22, 2
                };
                break;

            case 4:
                int solution4[] = {
                    46, -14, 31, 2, 45, -14, 44, -14, 30, 2, 33, -2, 18, -14, 4, -2, 16, 2, 2, 14, 15, 2, 18, -2, 31, -14, 16, 2, 19, -2, 10, 14
                };
                break;

            case 5:
                int solution5[] = {
                    23, 14, 25, 14, 28, 2, 34, -2, 37, -14, 39, -14, 16, 14, 18, -2, 31, -2, 29, -14, 15, 2, 17, 14, 26, -2, 31, -14, 10, 14
                };
                break;

            case 6:
                int solution6[] = {
                    30, 14, 44, 2, 32, 2, 34, -14, 18, -14, 4, -2, 16, -2, 14, 14, 46, -14, 20, -2, 2, 14, 28, 2, 38, -14, 17, -2, 15, 14, 29, 2,
                    31, 2, 33, -14, 19, -2, 24, -2, 10, 14, 25, -2, 22, 2
                };
                break;

            case 7:
                int solution7[] = {38, -14, 33, -2, 46, -14, 25, 14, 44, 2, 46, -14, 11, 14, 20, -2, 17, 2, 34, -14, 20, -2, 15, 2, 2, 14, 23, -14,
                    4, -2, 2, 14, 37, -14, 28, 2, 31, -2, 14, 14, 28, 2, 17, -2, 15, 14, 29, 2, 31, 2, 33, -14, 19, -2, 24, -2, 10, 14, 25, -2, 22, 2
                };
                break;

            default:
                break;
        }
    }

    /**
     * When set, paint plays sound 2 on its next frame and clears the flag.
     */
    public boolean pendingSound = false;

    private CheckOut midlet;
    private KeyRemapper keyRemapper;
    /**
     * Level used by restart and NEXT; the modulo step in keyPressed keeps it within 1 to 7.
     */
    int level = 1;

    private Image nameImage = null; private Image emptyImage = null;
    private Image pegImage = null; private Image pegActiveImage = null;
    private Image selectionImage = null; Image boardImage = null;
    Image gameBoardImage = null;

    /**
     * Drawing state per cell: 0 off-board or cleared, 1 hole, 2 blank once, 3 peg, 4 active peg.
     */
    private int pegStates[] = new int[49];
    /**
     * Cells are indexed row*7+column: -1 is off-board, 0 a hole, 1 a peg.
     */
    private int board[] = new int[49];
    private int moveCount = 0;
    private boolean levelDone = false, pegSelected, hintShown = false, levelLoading = false;
    /**
     * previousPos is the last peg selected in the centre block, whose state movePeg and the next
     * centre selection clear.
     */
    private int selectedPos = 0, previousPos = 0;
    private int lastJump = 0;
    /**
     * Offsets of the marked landings from selectedPos; selectPeg stores its horizontal and
     * vertical offsets in the first two.
     */
    private int offsetLeft = 0, offsetUp = 0, offsetRight = 0, offsetDown = 0;
    private boolean restartVisible = true;
    /**
     * Pixel size of a cell; boardX and boardY give the screen position of cell 0.
     */
    private int cellSize = 26;
    private int boardX = 70, boardY = 18;
    private int backgroundX = 55, spare = 0, levelTextX = 138, levelTextY = 222, spare2 = 0;
    /**
     * okMode is true only while the hint box is up; firstFailSound limits the no-moves sound to
     * one play per level.
     */
    private boolean okMode, firstFailSound = true;
    private boolean winSoundPending = true;

    // pointer state
    private int pointerX, pointerY;
    /**
     * Set by a drag so that the release does not also count as a tap.
     */
    private boolean dragged;
    private boolean repaintLoop = true;

    // thread mechanism
    private Thread thread;

    /**
     * Cell index of the cursor, from 0 to 48.
     */
    private int cursor = 24;
    private boolean actionPending = false;
    private boolean messageShown = false;
    private String message;
    /**
     * 1 for a one-line message, otherwise three lines.
     */
    private int resultType;
    private int messageState = 0; // used to recognize different buttons

    public final void pointerPressed(int x, int y) {
        // The press point is also the reference from which pointerDragged measures movement.
        pointerX = x;
        pointerY = y;
        dragged = false;
        // A press in the bottom bar's left zone acts as the left soft key.
        if (pointerX > 0 && pointerX <= midlet.menuScreen.backZoneWidth && pointerY >= midlet.screenHeight - midlet.menuScreen.bottomBarHeight)
            keyPressed(-6);
        // A press in the bottom bar's right zone acts as the right soft key.
        if(pointerX >= midlet.screenWidth - midlet.menuScreen.selectZoneWidth && pointerY >= midlet.screenHeight - midlet.menuScreen.bottomBarHeight)
            keyPressed(-7);
    }

    public final void pointerDragged(int x, int y) {
        // Drags are read only above the bottom bar.
        if (midlet.screenHeight - midlet.menuScreen.bottomBarHeight > y)
        {
            // Each move of more than 20 px sends one cursor key and resets the reference on that
            // axis only, so a long drag steps the cursor several times. Vertical movement is
            // checked first.
            if (pointerY - y > 20) {
                dragged = true;
                keyPressed(-1);
                pointerY = y;
            } else if (y - pointerY > 20) {
                dragged = true;
                keyPressed(-2);
                pointerY = y;
            } else if(pointerX - x > 20) {
                dragged = true;
                keyPressed(-3);
                pointerX = x;
            } else if (x - pointerX > 20) {
                dragged = true;
                keyPressed(-4);
                pointerX = x;
            }
        }
    }

    public final void pointerReleased(int i, int j) {
        // A release above the bar without a drag is a tap, sent as fire at the cursor.
        if(!dragged && (midlet.screenHeight - midlet.menuScreen.bottomBarHeight) > j)
        keyPressed(-5);
    }

    public final void showNotify()
    {
        // Showing the canvas drops any message flag that hideNotify set.
        messageShown = false;
        // The repaint thread stops while the board is hidden and starts again here.
        if (thread == null)
        {
            // A new repaint thread is started only if hideNotify ended the last one.
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void hideNotify()
    {
        // The message flag blocks cursor and fire keys while the canvas is hidden.
        messageShown = true;
        // Nulling the field ends run's loop at its next wake-up.
        thread = null;
        midlet.stopSound(2);
        // Leaving the board stops sound 2 and calls resumeMidlet on the midlet.
        midlet.resumeMidlet();
    }

}
