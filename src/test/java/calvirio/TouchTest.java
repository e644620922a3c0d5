package calvirio;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The pointer, as MicroEmulator hands it to the canvas: menu, level grid, the ride's buttons, the result screen. */
public class TouchTest extends GameHarness {

	@After
	public void backToMenu() throws InterruptedException {
		if (game.screenState == 7) {
			press(-7);
		}
		if (game.screenState != 3) {
			press(-7);
		}
		waitFor(3);
	}

	/**
	 * A press and release at one point, as a tap.
	 */
	static void tap(int x, int y) {
		game.pointerPressed(x, y);
		game.pointerReleased(x, y);
	}

	@Test
	public void tappingAMenuItemSelectsAndOpensIt() {
		game.pointerPressed(120, 170); // the second item, help
		assertEquals(1, game.menuHandler.scroller.getSelected());
		assertTrue(game.menuHandler.itemPressed);
		game.pointerReleased(120, 170);
		assertFalse(game.menuHandler.itemPressed);
		assertEquals(5, game.screenState);
	}

	@Test
	public void tappingTheScrolledMenuSelectsTheItemShown() {
		game.menuHandler.scroller.setSelected(0);
		// At the 240x320 layout this point lies below the fourth item, where nothing is hit.
		game.pointerPressed(120, 276); // under the fourth item, where no item is
		game.pointerReleased(120, 276);
		assertEquals(0, game.menuHandler.scroller.getSelected());
		for (int i = 0; i < 4; i++) {
			press(-2); // down to exit: the list scrolls by one
		}
		game.pointerPressed(120, 130); // the top row now shows help
		assertEquals(1, game.menuHandler.scroller.getSelected());
		game.pointerReleased(120, 130);
		assertEquals(5, game.screenState);
	}

	@Test
	public void levelGridTapsAndDrags() throws InterruptedException {
		LevelMenu grid = openLevelGrid();
		int step = grid.cellWidth + grid.spacingX;
		int y = grid.startY + grid.cellHeight / 2;
		tap(grid.marginX + step + 5, y); // level 2 is locked
		assertEquals(1, grid.levelIndex);
		assertEquals(8, game.screenState);

		// A 30 px drag (200 - 170) is less than a quarter of 240, so the page springs back.
		game.pointerPressed(200, y); // a short drag springs back
		game.pointerDragged(170, y);
		assertEquals(30, grid.dragOffset);
		game.pointerReleased(170, y);
		waitForDrag(grid);
		assertEquals(1, grid.currentPage);

		// A 100 px drag leftward turns to the next page. The 160 px drag rightward that follows
		// turns back.
		game.pointerPressed(200, y); // a long one turns the page
		game.pointerDragged(100, y);
		game.pointerReleased(100, y);
		waitForDrag(grid);
		assertEquals(2, grid.currentPage);
		game.pointerPressed(40, y);
		game.pointerDragged(200, y);
		game.pointerReleased(200, y);
		waitForDrag(grid);
		assertEquals(1, grid.currentPage);

		tap(grid.marginX + 5, y); // level 1 opens
		assertEquals(7, game.screenState);
		assertEquals(1, game.gameScreen.level);
	}

	private static void waitForDrag(LevelMenu grid) throws InterruptedException {
		for (int i = 0; i < 100 && grid.dragDirection >= 0; i++) {
			Thread.sleep(20);
		}
		// The animation must leave no drag offset behind.
		assertEquals(0, grid.dragOffset);
	}

	@Test
	public void rideButtonsHoldTheirActionAndResultButtonsPress() throws InterruptedException {
		startLevel(0);
		GameScreen ride = game.gameScreen;
		// touchY stays 0 until the HUD has been painted once.
		for (int i = 0; i < 100 && ride.touchY == 0; i++) {
			Thread.sleep(20); // the buttons are laid out as the HUD is painted
		}
		// A sixth of the hint's width is the middle of each third-wide button.
		int half = ride.touchHint.getWidth() / 6;
		int[] xs = {ride.touchLeftX, ride.touchMidX, ride.touchRightX};
		int[] actions = {-3, -1, -4};
		for (int i = 0; i < 3; i++) {
			game.pointerPressed(xs[i] + half, ride.touchY + 5);
			assertEquals(actions[i], ride.pendingAction);
			game.pointerReleased(xs[i] + half, ride.touchY + 5);
			assertEquals(-11111, ride.pendingAction);
		}

		assertEquals(9, rideUntilEnd(-1));
		// The result buttons ignore the pointer until frameCount passes 20.
		for (int i = 0; i < 100 && ride.frameCount <= 20; i++) {
			Thread.sleep(20); // the result screen shows after its first second
		}
		int x = game.screenWidth / 2;
		game.pointerPressed(x, ride.buttonY); // the middle button: retry
		assertEquals(1, ride.selectedButton);
		assertTrue(ride.midPressed);
		game.pointerReleased(x, ride.buttonY);
		assertEquals(7, ride.gameState);
		assertEquals(1, ride.level);
	}
}
