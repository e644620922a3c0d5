/*
 * Rides levels 1 and 2 of world 0, some tests on the canvas's own loop and some frame by frame
 * through rideUntilEnd, then checks the result screen, its buttons and the progress in memory and
 * read back through a new SaveData. Before each test world 0's progress in memory is reset to only
 * level 1 unlocked with no times; after each, the right soft key steps back from ride to grid to
 * menu.
 */
package calvirio;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The ride: a level from start to flag or crash, the result screen and saved progress. */
public class RideTest extends GameHarness {

	@Before
	public void freshProgress() {
		// New arrays replace world 0's rows, so no unlock or time from an earlier test is seen.
		game.saveData.unlockedLevels[0] = new int[40];
		game.saveData.unlockedLevels[0][0] = 1;
		game.saveData.levelTimes[0] = new int[40];
	}

	@After
	public void backToMenu() throws InterruptedException {
		if (game.screenState == 7) {
			// -7 leaves a ride for the grid and the grid for the menu, so two presses cover a test
			// that ends mid-ride.
			press(-7);
		}
		if (game.screenState == 8) {
			press(-7);
		}
		waitFor(3);
	}

	@Test
	public void levelOneIsFinishedByHoldingRight() throws InterruptedException {
		startLevel(0);
		game.keyPressed(-4);
		// Up to 600 waits of 50 ms, 30 seconds, for the flag.
		for (int i = 0; i < 600 && game.gameScreen.gameState == 7; i++) {
			Thread.sleep(50); // the canvas's own loop rides
		}
		assertEquals(10, game.gameScreen.gameState);
		int time = game.gameScreen.elapsedTime;
		assertTrue(time > 0);
		assertEquals(1, game.saveData.unlockedLevels[0][1]);
		assertEquals(0, game.saveData.unlockedLevels[0][2]);
		assertEquals(time, game.saveData.levelTimes[0][0]);
		// A new SaveData reading the same time and unlock shows that finishing saved them.
		assertEquals(time, new SaveData().levelTimes[0][0]);
		assertEquals(1, new SaveData().unlockedLevels[0][1]);
	}

	@Test
	public void holdingUpTipsTheBikeOver() throws InterruptedException {
		startLevel(0);
		// On the flat start held -1 tips the bike after 19 frames; a crash unlocks nothing and
		// records no time, yet the result images are loaded.
		assertEquals(9, rideUntilEnd(-1));
		assertEquals(0, game.saveData.unlockedLevels[0][1]);
		assertEquals(0, game.saveData.levelTimes[0][0]);
		assertNotNull(game.gameScreen.resultPanel);
	}

	@Test
	public void resultButtonsRetryNextAndLevelGrid() throws InterruptedException {
		startLevel(0);
		rideUntilEnd(-1);
		// Every ending here is a crash, and as levels 1 and 2 are below 40 each result screen has
		// three buttons.
		press(-4); // retry
		assertEquals(1, game.gameScreen.selectedButton);
		press(-5);
		assertEquals(7, game.gameScreen.gameState);
		assertEquals(1, game.gameScreen.level);
		rideUntilEnd(-1);
		press(-3);
		assertEquals(2, game.gameScreen.selectedButton); // left wraps to next
		press(-6);
		assertEquals(7, game.gameScreen.gameState);
		assertEquals(2, game.gameScreen.level);
		rideUntilEnd(-1);
		press(-6); // level grid, the level just ridden chosen
		waitFor(8);
		assertEquals(1, game.levelMenu.levelIndex);
	}

	@Test
	public void pauseHoldsTheRideUntilAKey() throws InterruptedException {
		startLevel(0);
		game.keyPressed(-4);
		// Waits until scrollX moves, once the bike has passed a third of the screen; the test
		// expects pauseApp to stop the ride and a key to restart it.
		for (int i = 0; i < 200 && game.gameScreen.scrollX == 0; i++) {
			Thread.sleep(20);
		}
		midlet.pauseApp();
		Thread.sleep(100);
		int scroll = game.gameScreen.scrollX;
		Thread.sleep(1100);
		assertEquals(scroll, game.gameScreen.scrollX);
		game.keyPressed(-4);
		Thread.sleep(300);
		assertTrue(game.gameScreen.scrollX > scroll);
	}

	@Test
	public void rightSoftKeyLeavesTheRide() throws InterruptedException {
		startLevel(0);
		press(-7);
		waitFor(8);
		assertEquals(0, game.levelMenu.levelIndex);
		assertNull(game.gameScreen.ride);
	}

	@Test
	public void onlyABetterTimeReplacesTheBest() throws InterruptedException {
		// The ride is counted in frames and the track seeded by level, so a retry with the same
		// key gives the same time; with the stored best one below it, that best must stay and is
		// saved again on the finish.
		game.saveData.levelTimes[0][0] = 999;
		startLevel(0);
		assertEquals(10, rideUntilEnd(-4));
		int time = game.gameScreen.elapsedTime;
		assertEquals(time, game.saveData.levelTimes[0][0]);
		game.saveData.levelTimes[0][0] = time - 1;
		press(-4);
		press(-5); // retry
		assertEquals(10, rideUntilEnd(-4));
		assertEquals(time - 1, game.saveData.levelTimes[0][0]);
		assertEquals(time - 1, new SaveData().levelTimes[0][0]);
	}
}
