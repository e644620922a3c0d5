package calvirio;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens before the ride: the menu, its message screens, the level grid, exit and saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

	@After
	public void backToMenu() throws InterruptedException {
		// Skipped after h, which leaves no running game to return through.
		if (game.saveData != null && game.screenState != 3) {
			press(-7);
			waitFor(3);
		}
	}

	@Test
	public void a_menuMovesWithWrapAround() {
		assertEquals(0, game.menuHandler.scroller.getSelected());
		// Up from the first of the five items wraps to Exit at 4, and two downs wrap 4 to 0 to 1;
		// the last up leaves selection 0 for the next test.
		press(-1);
		assertEquals(4, game.menuHandler.scroller.getSelected());
		press(-2);
		press(-2);
		assertEquals(1, game.menuHandler.scroller.getSelected());
		press(-1);
	}

	@Test
	public void b_helpOpensAndItsTextScrolls() {
		game.menuHandler.scroller.setSelected(1);
		press(-5);
		assertEquals(5, game.screenState);
		// Scrolling is checked on pixels: down must change the screen and up must restore it
		// exactly.
		int[] top = screen();
		press(-2);
		assertFalse(Arrays.equals(top, screen()));
		press(-1);
		assertArrayEquals(top, screen());
	}

	@Test
	public void c_aboutOpensAndBackReturns() {
		game.menuHandler.scroller.setSelected(2);
		press(-5);
		assertEquals(6, game.screenState);
		assertEquals("About Us", game.messageBox.message);
	}

	@Test
	public void d_soundLabelToggles() {
		// Starts as Sound On because the harness answered the start question with No.
		assertEquals("Sound On", game.menuHandler.menuItems[3]);
		game.menuHandler.scroller.setSelected(3);
		press(-5);
		assertTrue(midlet.soundEnabled);
		assertEquals("Sound Off", game.menuHandler.menuItems[3]);
		press(-5);
		assertFalse(midlet.soundEnabled);
		assertEquals("Sound On", game.menuHandler.menuItems[3]);
	}

	@Test
	public void e_exitQuestionNoReturnsToMenu() {
		// On the menu -7 asks whether to exit; -7 again answers No.
		press(-7);
		assertEquals(4, game.screenState);
		press(-7);
		assertEquals(3, game.screenState);
	}

	@Test
	public void f_levelGridMovesAndTurnsPages() throws InterruptedException {
		LevelMenu grid = openLevelGrid();
		// With 12 per page the 40 levels take 4 pages; down from 0 lands on 4, so rows hold four
		// levels.
		assertEquals(12, grid.pageLevels);
		press(-2);
		assertEquals(4, grid.levelIndex);
		press(-1);
		assertEquals(0, grid.levelIndex);
		press(-3); // left of the first level wraps to the last page
		assertEquals(39, grid.levelIndex);
		assertEquals(4, grid.currentPage);
		press(-4); // and right of the last back to the first
		assertEquals(0, grid.levelIndex);
		// Index 11 is page 1's last level.
		grid.levelIndex = 11;
		press(-4); // right off a page's last level turns the page
		assertEquals(12, grid.levelIndex);
		assertEquals(2, grid.currentPage);
		press(-3);
		assertEquals(11, grid.levelIndex);
		assertEquals(1, grid.currentPage);
	}

	@Test
	public void g_lockedLevelRefusesAndLevelOneStarts() throws InterruptedException {
		openLevelGrid();
		// Level 2 is still locked, so select keeps the grid open; left returns to level 1, which
		// starts with level number 1.
		press(-4);
		assertEquals(0, game.saveData.unlockedLevels[0][1]);
		press(-5);
		assertEquals(8, game.screenState);
		press(-3);
		press(-5);
		assertEquals(7, game.screenState);
		assertEquals(7, game.gameScreen.gameState);
		assertEquals(1, game.gameScreen.level);
		press(-7);
		waitFor(8);
	}

	@Test
	public void h_exitYesDestroysAndSavesProgress() throws InterruptedException {
		SaveData save = game.saveData;
		// Progress written straight into memory must come back from a new SaveData after exit: up
		// from Start reaches Exit, select asks, -6 answers Yes and saveData is dropped.
		save.unlockedLevels[0][5] = 1;
		save.levelTimes[0][4] = 77;
		game.menuHandler.scroller.setSelected(0);
		press(-1);
		press(-5);
		assertEquals(4, game.screenState);
		press(-6);
		assertNull(game.saveData);
		SaveData read = new SaveData();
		assertEquals(1, read.unlockedLevels[0][5]);
		assertEquals(77, read.levelTimes[0][4]);
		assertEquals(0, read.unlockedLevels[0][6]);
	}
}
