/*
 * Runs the game's canvas and its frame loop: a thread started by the constructor calls update,
 * hands a state number to the midlet's sound_play, repaints and sleeps to keep frames about 50 ms
 * apart, until saveData is set to null. screenState picks the screen, and update, paint and the
 * key and pointer handlers each switch on it to pass work to messageBox, menuHandler, levelMenu or
 * gameScreen. All of these entry points are synchronized on the canvas, so input never interleaves
 * with a frame's update or paint. Menu images are loaded at start, can be dropped by freeResources
 * and are reloaded by update once a menu screen shows again.
 */
package calvirio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameMidlet extends Canvas implements Runnable
{

	Mountainbiker2 midlet;
	/**
	 * paused holds back the ride's frame updates; any key press or pointer press clears it.
	 */
	boolean paused, touchEnabled;
	SaveData saveData;
	/**
	 * yOffset is how far the screen is taller than 320 pixels (0 on a 240x320 screen, 80 on a 400
	 * high one), and world is the first index into saveData's level arrays.
	 */
	int screenWidth, screenHeight, yOffset, screenState, world;
	MessageBox messageBox;
	MenuHandler menuHandler;
	LevelMenu levelMenu;
	GameScreen gameScreen;
	Image itemImage, itemOffImage;
	private Image background;
	private KeyMapper keyMapper;
	private ScreenPainter painter;
	/**
	 * The x of the last pointer press, from which pointerDragged measures the level grid's drag.
	 */
	private int pressX;

	public GameMidlet(Mountainbiker2 midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		yOffset = screenHeight - 320;
		touchEnabled = hasPointerEvents();
		saveData = new SaveData();
		keyMapper = KeyMapper.getInstance(this);
		FontRenderer.loadFont();
		loadMenuImages();
		messageBox = new MessageBox(this);
		menuHandler = new MenuHandler(this);
		menuHandler.scroller = new LevelPager(this, 5);
		levelMenu = new LevelMenu(this);
		gameScreen = new GameScreen(this);
		painter = new ScreenPainter(this);
		painter.titleImage = load("/title.png");
		// The loop thread starts last, as run and update use every field set above.
		new Thread(this).start();
	}

	/**
	 * Any failure to create the image, such as a missing resource, gives null, so callers must
	 * allow for a null image.
	 */
	static Image load(String name)
	{
		try
		{
			return Image.createImage(name);
		}
		catch (Exception exception)
		{
			return null;
		}
	}

	private void loadMenuImages()
	{
		background = load("/menu.jpg");
		itemImage = load("/menu_item.png");
		itemOffImage = load("/menu_item_off.png");
	}

	/**
	 * update reloads these three images as soon as a menu screen is showing with background null.
	 */
	final void freeResources()
	{
		background = null;
		itemImage = null;
		itemOffImage = null;
		System.gc();
	}

	/**
	 * Takes the size before the positions, unlike drawRegion, and copies the block untransformed
	 * with its top-left corner at x, y.
	 */
	final void drawImageRegion(Graphics g, Image image, int width, int height, int x, int y, int srcX, int srcY)
	{
		g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void run()
	{
		while (saveData != null)
		{
			long start = System.currentTimeMillis();
			update();
			if (screenState > 1 && saveData != null)
			{
				// On the ride's end states (gameState 9 and up) the sound number is the gameState,
				// otherwise the screen state; states 0 and 1 play nothing.
				midlet.sound_play(screenState == 7 && gameScreen.gameState >= 9 ? gameScreen.gameState : screenState);
			}
			repaint();
			// serviceRepaints waits for paint to finish, so the frame time measured below includes
			// drawing.
			serviceRepaints();
			try
			{
				// Aims at 50 ms per frame and sleeps at least 5 ms: a 30 ms frame sleeps 20, a 70
				// ms frame sleeps 5.
				Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - start)));
			}
			catch (InterruptedException exception)
			{
			}
		}
	}

	// advances the current screen by one frame
	private synchronized void update()
	{
		switch (screenState)
		{
		case 0:
		case 2:
			// States 0 and 2 are timed screens: painter.timer counts frames up to
			// painter.duration, then 0 moves to 1 with the logo and first message loaded, and 2
			// moves to the main menu, 3.
			if (++painter.timer < painter.duration)
			{
				break;
			}
			painter.timer = 0;
			painter.titleImage = null;
			if (screenState == 0)
			{
				painter.logoImage = load("/logo.png");
				messageBox.loadBoard();
				messageBox.setText(Messages.messages[0]);
				screenState = 1;
			}
			else
			{
				painter.logoImage = null;
				// The sound item names the change it would make, so it reads Sound Off while sound
				// is on.
				menuHandler.menuItems = new String[] {"Start", "Help", "About", midlet.soundEnabled ? "Sound Off" : "Sound On", "Exit"};
				screenState = 3;
			}
			break;
		case 7:
			// The ride moves only in gameState 7 and while not paused.
			if (gameScreen.gameState == 7 && !paused)
			{
				gameScreen.ride.update();
			}
			break;
		case 8:
			// A page is laid out or animated while levelMenu.state is 11 or a drag animation runs
			// (dragDirection 0 to 3; below 0 means none).
			if (levelMenu.state == 11 || levelMenu.dragDirection >= 0)
			{
				levelMenu.updatePage();
			}
			break;
		}
		// Menu screens are those above 2 other than the ride.
		if (screenState > 2 && screenState != 7 && background == null)
		{
			loadMenuImages();
		}
	}

	protected synchronized void paint(Graphics g)
	{
		// Clip reset and black fill come first so no earlier frame shows where a screen draws
		// nothing.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (screenState)
		{
		case 0:
		case 2:
			painter.paint(g);
			return;
		case 7:
			// In gameState 11, or with no ride, only the black fill shows; in the other states but
			// 7 the level end is drawn over the ride.
			if (gameScreen.ride != null && gameScreen.gameState != 11)
			{
				gameScreen.ride.paint(g);
				gameScreen.paintHud(g);
				if (gameScreen.gameState != 7)
				{
					gameScreen.paintLevelEnd(g);
				}
			}
			return;
		}
		if (background != null)
		{
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		switch (screenState)
		{
		case 3:
			menuHandler.scroller.paint(g);
			paintSoftKeys(g, "Select", "Exit");
			break;
		case 8:
			levelMenu.paintLevels(g, levelMenu.pageFirst, levelMenu.pageLast, 0);
			// dragOffset is pressX minus the current x, so a positive value means the finger moved
			// left and the next page slides in on side 1; a negative one shows the previous page
			// on side -1.
			if (levelMenu.dragOffset > 0)
			{
				levelMenu.paintLevels(g, levelMenu.pageLast, levelMenu.pageLast + levelMenu.pageLevels, 1);
			}
			else if (levelMenu.dragOffset < 0)
			{
				levelMenu.paintLevels(g, levelMenu.pageFirst - levelMenu.pageLevels, levelMenu.pageFirst, -1);
			}
			paintSoftKeys(g, "Play", "Back");
			break;
		default:
			// Only states 1 and 4 ask a question; other message screens show just Back.
			boolean question = screenState == 1 || screenState == 4;
			messageBox.paintText(g);
			paintSoftKeys(g, question ? "Yes" : "", question ? "No" : "Back");
			break;
		}
	}

	private void paintSoftKeys(Graphics g, String left, String right)
	{
		// Labels sit 4 pixels in from the lower corners and 2 pixels above the bottom.
		FontRenderer.drawString(g, left, 4, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM, FontRenderer.lineHeight, 3);
		FontRenderer.drawString(g, right, screenWidth - 4, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM, FontRenderer.lineHeight, 3);
	}

	protected synchronized void keyPressed(int keyCode)
	{
		// Handlers work on the mapped code; the pointer handlers below feed -5 to them as the
		// select key.
		int key = keyMapper.translateKey(keyCode);
		paused = false;
		switch (screenState)
		{
		case 1:
		case 4:
		case 5:
		case 6:
			messageBox.handleKey(key);
			break;
		case 3:
			menuHandler.handleKey(key);
			break;
		case 7:
			gameScreen.onKeyPressed(key);
			break;
		case 8:
			levelMenu.handleKey(key);
			break;
		}
	}

	protected synchronized void keyReleased(int keyCode)
	{
		if (screenState == 7)
		{
			gameScreen.onKeyReleased(keyMapper.translateKey(keyCode));
		}
	}

	protected synchronized void pointerPressed(int x, int y)
	{
		pressX = x;
		paused = false;
		switch (screenState)
		{
		case 3:
			// A press only selects and marks the item; it opens on release, and only if the
			// release lands on the same item.
			int item = menuHandler.scroller.itemAt(x, y);
			if (item >= 0)
			{
				menuHandler.scroller.setSelected(item);
				menuHandler.itemPressed = true;
			}
			break;
		case 7:
			if (gameScreen.gameState == 7 && y >= gameScreen.touchY)
			{
				// The strip from touchY down is the touchHint image cut into three equal buttons,
				// giving the held actions -3, -1 and -4 that the ride reads from pendingAction.
				int width = gameScreen.touchHint.getWidth() / 3;
				if (x >= gameScreen.touchLeftX && x < gameScreen.touchLeftX + width)
				{
					gameScreen.pendingAction = -3;
				}
				else if (x >= gameScreen.touchMidX && x < gameScreen.touchMidX + width)
				{
					gameScreen.pendingAction = -1;
				}
				else if (x >= gameScreen.touchRightX && x < gameScreen.touchRightX + width)
				{
					gameScreen.pendingAction = -4;
				}
			}
			else if (gameScreen.gameState != 7 && gameScreen.frameCount > 20)
			{
				// Result buttons take taps only after frameCount passes 20; a hit selects the
				// button and sends the select key.
				int button = resultButtonAt(x, y);
				if (button >= 0)
				{
					gameScreen.selectedButton = button;
					gameScreen.onKeyPressed(-5);
				}
			}
			break;
		case 8:
			LevelMenu grid = levelMenu;
			// Column and row come from dividing by the cell pitch, and the remainders reject taps
			// in the gaps: with marginX 10, cellWidth 40 and spacingX 10, x 65 gives column 1 at 5
			// into the cell, a hit, while x 55 gives column 0 at 45, a gap.
			int column = (x - grid.marginX) / (grid.cellWidth + grid.spacingX);
			int row = (y - grid.startY) / (grid.cellHeight + grid.spacingY);
			int index = grid.pageFirst + row * grid.rowLength + column;
			// The lower bounds are tested apart because Java division truncates toward zero, so x
			// just left of marginX would also give column 0; taps are ignored while a page
			// animates.
			if (grid.dragDirection < 0 && x >= grid.marginX && y >= grid.startY && column < grid.rowLength && index < grid.pageLast
					&& (x - grid.marginX) % (grid.cellWidth + grid.spacingX) < grid.cellWidth && (y - grid.startY) % (grid.cellHeight + grid.spacingY) < grid.cellHeight)
			{
				grid.levelIndex = index;
				grid.focused = true;
			}
			break;
		}
	}

	// the result screen's button under the pointer: 0 level grid, 1 retry, 2 next (none on level 40), or -1
	private int resultButtonAt(int x, int y)
	{
		int spacing = gameScreen.buttonSpacing;
		for (int i = gameScreen.level < 40 ? 2 : 1; i >= 0; i--)
		{
			// With the next button the centres are 1.5 spacings apart, else one spacing either
			// side of the middle: on a 240 wide screen with spacing 48 they are 48, 120 and 192,
			// or 72 and 168 on level 40; each hit box is a square one spacing wide.
			int centerX = screenWidth / 2 + (gameScreen.level < 40 ? (i - 1) * spacing * 3 / 2 : (2 * i - 1) * spacing);
			if (Math.abs(x - centerX) <= spacing / 2 && Math.abs(y - gameScreen.buttonY) <= spacing / 2)
			{
				return i;
			}
		}
		return -1;
	}

	protected synchronized void pointerDragged(int x, int y)
	{
		if (screenState == 8 && levelMenu.dragDirection < 0)
		{
			// Past 10 pixels the touch counts as a drag, so release will not open the level
			// pressed.
			levelMenu.dragOffset = pressX - x;
			if (Math.abs(levelMenu.dragOffset) > 10)
			{
				levelMenu.focused = false;
			}
		}
	}

	protected synchronized void pointerReleased(int x, int y)
	{
		switch (screenState)
		{
		case 3:
			if (menuHandler.itemPressed)
			{
				menuHandler.itemPressed = false;
				if (menuHandler.scroller.itemAt(x, y) == menuHandler.scroller.getSelected())
				{
					menuHandler.handleKey(-5);
				}
			}
			break;
		case 7:
			if (gameScreen.gameState == 7)
			{
				// -11111 matches no action the ride reacts to, so lifting the finger ends the held
				// action.
				gameScreen.pendingAction = -11111;
			}
			else if (gameScreen.leftPressed || gameScreen.midPressed || gameScreen.rightPressed)
			{
				// On the result screen a release after a button press sends the select key's
				// release.
				gameScreen.onKeyReleased(-5);
			}
			break;
		case 8:
			LevelMenu grid = levelMenu;
			if (grid.dragDirection >= 0)
			{
				break;
			}
			// focused still set means a tap, which opens the level under it.
			if (grid.focused)
			{
				grid.dragOffset = 0;
				grid.handleKey(-5);
			}
			else if (grid.dragOffset > screenWidth / 4 && grid.currentPage < grid.pageTotal)
			{
				// Drags over a quarter of the width turn the page if there is one, next with 0 and
				// previous with 2; shorter ones, or ones past the first or last page, spring back
				// with 3 or 1. On a 240 wide screen the limit is 60, so a 30 pixel drag springs
				// back and a 100 pixel one turns.
				grid.dragDirection = 0;
			}
			else if (grid.dragOffset < -screenWidth / 4 && grid.currentPage > 1)
			{
				grid.dragDirection = 2;
			}
			else if (grid.dragOffset != 0)
			{
				grid.dragDirection = grid.dragOffset > 0 ? 3 : 1;
			}
			break;
		}
	}
}
