/*
 * Drives level play through the running game: each test starts a level with play, then sends keys
 * or taps and reads pegs, cursor and message box back from painted frames by pixel colour. Cells
 * are numbered row by row on a 7 by 7 grid, so cell i is at column i % 7 and row i / 7, and an
 * offset of 2 or 14 jumps two columns or two rows.
 */
package velrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PLAY: the board, its moves and its three level ends. */
public class BoardTest extends GameTest
{
    /**
     * Level 1 at its start; the cursor begins on 24, the centre cell at row 3, column 3.
     */
    static final String LEVEL_1 = "10 16 17 18 24 31";

    @Test
    public void playStartsTheCurrentLevelWithTheGameSound() throws Exception
    {
        play(1);
        assertSame(game.gameScreen, current());
        assertEquals(LEVEL_1, pegs());
        assertEquals(24, cursor());
        assertNotNull(game.players[2]);
    }

    @Test
    public void firePlaysTheOnlyOpenJumpAtOnce() throws Exception
    {
        play(1);
        // The only jump is 24 over 31 down to 38 (24 + 14), so FIRE makes it without a selection
        // step.
        key(FIRE);
        assertEquals("10 16 17 18 38", pegs());
    }

    @Test
    public void aPegWithTwoJumpsIsSelectedThenJumpsToTheChosenHole() throws Exception
    {
        play(1);
        moveTo(17);
        // 17 can jump over 16 to 15 or over 18 to 19, so the first FIRE only selects it and the
        // second drops the selection.
        key(FIRE);
        assertEquals(ACTIVE, cell(frame(), 17));
        key(FIRE);
        assertEquals(PEG, cell(frame(), 17));
        key(FIRE);
        moveTo(15);
        key(FIRE);
        assertEquals("10 15 18 24 31", pegs());
    }

    @Test
    public void fireAwayFromTheSelectionShowsTheInstructionBoxUntilOk() throws Exception
    {
        play(1);
        moveTo(17);
        key(FIRE);
        moveTo(18);
        // 18 is neither the selected peg nor one of its holes; after OK the selection is still
        // held, as the jump to 15 shows.
        key(FIRE);
        assertTrue(messageShown());
        assertEquals("Select a destination or ", game.messageBox.lines[0]);
        assertNotNull(game.players[4]);
        key(LEFT_SOFT);
        assertFalse(messageShown());
        assertNull(game.players[4]);
        moveTo(15);
        key(FIRE);
        assertEquals("10 15 18 24 31", pegs());
    }

    @Test
    public void onePegOnTheCentreIsTheBestEndAndNextOpensLevelTwo() throws Exception
    {
        playLevelOneToTwoPegs();
        // 10 jumps over 17 onto 24, leaving the last peg on the centre.
        jump(10, 14);
        assertTrue(messageShown());
        assertEquals("Excellent! You found ", game.messageBox.lines[0]);
        assertEquals("solution! ", game.messageBox.lines[2]);
        assertNotNull(game.players[5]);
        // Here LEFT_SOFT is the box's next action: it opens level 2, records it as unlocked and
        // closes the win sound.
        key(LEFT_SOFT);
        assertEquals(2, game.currentLevel);
        assertEquals(2, game.progress.unlockedLevels);
        assertEquals("10 17 22 23 24 25 26 31 38", pegs());
        assertNull(game.players[5]);
    }

    @Test
    public void onePegElsewhereIsAWin() throws Exception
    {
        playLevelOneToTwoPegs();
        // 17 jumps over 10 onto 3, so the last peg is off centre.
        jump(17, -14);
        assertTrue(messageShown());
        assertEquals("You did it!", game.messageBox.lines[0].trim());
    }

    @Test
    public void noJumpLeftEndsTheLevelAndRestartGivesItBack() throws Exception
    {
        play(1);
        key(FIRE);
        // Pegs are left on 10, 15, 18 and 38 with no two neighbours, so no jump remains.
        jump(17, -2);
        assertTrue(messageShown());
        assertEquals("No more valid moves!", game.messageBox.lines[0].trim());
        assertNotNull(game.players[4]);
        key(LEFT_SOFT);
        assertFalse(messageShown());
        assertEquals(LEVEL_1, pegs());
    }

    @Test
    public void restartDuringPlayReloadsTheLevel() throws Exception
    {
        play(3);
        jump(17, 2);
        key(LEFT_SOFT);
        assertEquals("2 3 4 9 10 11 16 17 18 23 25", pegs());
    }

    @Test
    public void backReturnsToTheMainMenu() throws Exception
    {
        play(1);
        key(RIGHT_SOFT);
        assertSame(game.menuScreen, current());
        assertEquals(1, game.screenState);
        assertEquals(4, game.menuScreen.itemCount);
    }

    @Test
    public void aTapIsFireADragMovesTheCursorAndTheButtonZonesAreTheSoftKeys() throws Exception
    {
        play(1);
        // A 22-pixel drag, under one 26-pixel cell, still moves the cursor one row, and its
        // release fires nothing.
        access().pointerPressed(160, 100);
        access().pointerDragged(160, 78);
        access().pointerReleased(160, 78);
        assertEquals(17, cursor());
        access().pointerPressed(160, 100);
        access().pointerDragged(160, 122);
        access().pointerReleased(160, 122);
        assertEquals(24, cursor());
        assertEquals(LEVEL_1, pegs());
        // (160, 100) lies in cell 24, whose centre is (161, 109), so the tap fires the same jump
        // as FIRE.
        tap(160, 100);
        assertEquals("10 16 17 18 38", pegs());
        tap(10, 235);
        assertEquals(LEVEL_1, pegs());
        tap(310, 235);
        assertSame(game.menuScreen, current());
    }

    @Test
    public void nextAfterTheLastLevelGoesBackToLevelOne() throws Exception
    {
        play(7);
        // Pairs of cell and offset, played in order, solve level 7.
        int solution[] = { 38, -14, 33, -2, 46, -14, 25, 14, 44, 2, 46, -14, 11, 14, 20, -2, 17, 2, 34, -14, 20, -2, 15, 2, 2, 14,
            23, -14, 4, -2, 2, 14, 37, -14, 28, 2, 31, -2, 14, 14, 28, 2, 17, -2, 15, 14, 29, 2, 31, 2, 33, -14, 19, -2, 24, -2,
            10, 14, 25, -2, 22, 2 };
        for (int i = 0; i < solution.length; i += 2)
            jump(solution[i], solution[i + 1]);
        assertTrue(messageShown());
        key(LEFT_SOFT);
        assertEquals(1, game.currentLevel);
        assertEquals(LEVEL_1, pegs());
        assertTrue(game.progress.unlockedLevels <= 7);
    }
}
