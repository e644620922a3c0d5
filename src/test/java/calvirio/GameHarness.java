package calvirio;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet once per test class (each class runs in a JVM of its own) and brings it to the main menu. */
abstract class GameHarness {

	static Mountainbiker2 midlet;
	static GameMidlet game;

	@BeforeClass
	public static void startGame() throws Exception {
		// The 240x320 screen makes yOffset 0, and the tests' tap coordinates rely on it.
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "calvirio.Mountainbiker2"});
		midlet = (Mountainbiker2) MIDletBridge.getCurrentMIDlet();
		// Waits up to 10 s for the canvas to appear.
		for (int i = 0; i < 200 && game == null; i++) {
			Thread.sleep(50);
			game = (GameMidlet) Display.getDisplay(midlet).getCurrent();
		}
		waitFor(1);
		// The first screen asks a question, and the right soft key answers No.
		press(-7); // no sound
		waitFor(3);
	}

	static void press(int key) {
		game.keyPressed(key);
		game.keyReleased(key);
	}

	static void waitFor(int screenState) throws InterruptedException {
		// Waits up to 20 s, then fails if the screen state has not been reached.
		for (int i = 0; i < 400 && game.screenState != screenState; i++) {
			Thread.sleep(50);
		}
		assertEquals(screenState, game.screenState);
		for (int i = 0; i < 100 && screenState == 8 && game.levelMenu.state != 12; i++) {
			Thread.sleep(20); // the canvas lays out the grid's page on its next frame
		}
	}

	/** Opens the level grid from the main menu's start, as a player does. */
	static LevelMenu openLevelGrid() throws InterruptedException {
		game.menuHandler.scroller.setSelected(0);
		press(-5);
		waitFor(8);
		return game.levelMenu;
	}

	/** Opens the level grid and starts the level at that index. */
	static void startLevel(int index) throws InterruptedException {
		openLevelGrid().levelIndex = index;
		press(-5);
		waitFor(7);
	}

	/** Holds a key and runs the ride frame by frame (the canvas's own loop held by paused) until the level ends. */
	static int rideUntilEnd(int key) {
		// The key is pressed first, because pressing it clears paused.
		game.keyPressed(key);
		// Holding the canvas's monitor keeps its own update and paint out while these frames run.
		synchronized (game) {
			game.paused = true;
			for (int i = 0; i < 20000 && game.gameScreen.gameState == 7; i++) {
				game.gameScreen.ride.update();
			}
			game.paused = false;
		}
		return game.gameScreen.gameState;
	}

	static int[] screen() {
		Image image = Image.createImage(game.screenWidth, game.screenHeight);
		game.paint(image.getGraphics());
		int[] rgb = new int[game.screenWidth * game.screenHeight];
		image.getRGB(rgb, 0, game.screenWidth, 0, 0, game.screenWidth, game.screenHeight);
		return rgb;
	}
}
