/*
 * Sets up a level by building a new MenuScreen, named ride, and loading its images. It draws the
 * in-level HUD and a result screen, and turns key events into movement actions or result-screen
 * choices. gameState drives both key handlers: startLevel leaves it at 7, where presses only
 * record pendingAction, while in 9 and 10 the left/right keys move selectedButton and the fire and
 * -6 keys mark a button on press and act on it on release. paintLevelEnd sets maxButton, which
 * onKeyReleased uses to wrap the selection. Returning to the level menu drops every image held
 * here through releaseRide before game.freeResources runs.
 */
package calvirio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{

	GameMidlet game;
	Image roadStart;
	Image resultBanner, leftBtnDown, leftBtn, rightBtnDown, rightBtn, midBtnDown, midBtn, selector, tile, blast;
	private Image topBar;
	Image resultPanel;
	Image touchHint;
	int level;
	/**
	 * elapsedTime is shown through formatTime, so it counts seconds: 65 shows as 01:05.
	 */
	int elapsedTime, scrollX;
	private int baseY;
	int buttonY, buttonSpacing, startY, idleTicks;
	private int titleY;
	/**
	 * Observed gameState values: 11 while startLevel loads, 7 after it finishes, 9 and 10 for the
	 * result screen, and 5, in which onKeyReleased does nothing after clearing the pressed flags.
	 */
	int gameState, selectedButton, frameCount, pendingAction;
	/**
	 * Highest selectable result-screen button index: 2 for the three-button layout, 1 for the
	 * two-button layout, set by paintLevelEnd.
	 */
	private int maxButton;
	/**
	 * These HUD positions are only initial values; startLevel overwrites all four.
	 */
	private int topBarX = 10;
	private int hudY = 3;
	private int levelX = 90;
	private int timeX = 160;
	/**
	 * The pressed flags select the "down" image for a button between key press and release;
	 * showSelector draws the highlight frame only when touch input is off.
	 */
	boolean leftPressed, rightPressed, midPressed, showSelector;
	boolean debugFlag = false;
	MenuScreen ride;
	/**
	 * Touch button positions are recomputed on every paintHud call from the current screen size
	 * and the touch image width.
	 */
	int touchLeftX, touchMidX, touchRightX, touchY;
	int activeTouchX, activeTouchY;


	public GameScreen(GameMidlet game)
	{
		this.game = game;
	}
	

	/**
	 * Resets all per-level state for levelIndex and builds a fresh MenuScreen with its images,
	 * ending in gameState 7. It is also called from onKeyReleased to restart the level or start
	 * the next one.
	 */
	public final void startLevel(int levelIndex)
	{
		System.out.println("init Start");
		gameState = 11;
		level = levelIndex;
		// -11111 means no direction is held; onKeyReleased resets it to the same value.
		pendingAction = -11111;
		selectedButton = 0;
		maxButton = 2;
		frameCount = 0;
		scrollX = 0;
		elapsedTime = 0;
		leftPressed = false;
		rightPressed = false;
		midPressed = false;
		debugFlag = false;
		showSelector = !game.touchEnabled;
		// Drops result-screen images left over from a previous level so the garbage collector can
		// reclaim them before the new sprites are loaded.
		releaseImages();
		// Vertical layout hangs off baseY, so a larger game.yOffset moves the title and buttons
		// down by half that amount.
		baseY = 180 + game.yOffset / 2;
		titleY = baseY - 80;
		buttonY = baseY + 30;
		hudY = 5;
		topBarX = -80;
		levelX = 10;
		timeX = 85;
		// Any previous MenuScreen is discarded, so the null check below always passes and each
		// level starts with a newly built ride.
		if (ride != null)
		{
			ride = null;
		}
		if (ride == null)
		{
			ride = new MenuScreen(game);
			ride.setLevel(levelIndex);
			// Each image loads in its own try block, so one missing resource leaves only that
			// field null and the rest still load.
			try
			{
				ride.background = Image.createImage("/menu.jpg");
			}
			catch (Exception exception)
			{
			}
			try
			{
				if (ride.ringSprite == null)
				{
					ride.ringSprite = Image.createImage("/ringsprite.png");
				}
			}
			catch (Exception exception1)
			{
			}
			try
			{
				if (ride.bikeSprite == null)
				{
					ride.bikeSprite = Image.createImage("/bikesprite01.png");
				}
			}
			catch (Exception exception2)
			{
			}
			try
			{
				ride.flag = Image.createImage("/flag.png");
			}
			catch (Exception exception3)
			{
			}
			try
			{
				if (ride.dummy == null)
				{
					ride.dummy = Image.createImage("/dummy.png");
				}
			}
			catch (Exception exception4)
			{
			}
		}
		// Collects garbage between loading and entering state 7, since the old ride and its images
		// have just been dropped.
		System.gc();
		gameState = 7;
		System.out.println("init End");
	}

	/**
	 * Lazily loads the HUD images, keeping any that are already loaded. A failed load is ignored
	 * and leaves the field null, which paintHud does not check, so call this before painting the
	 * HUD.
	 */
	public final void loadHud()
	{
		try
		{
			if (roadStart == null)
			{
				roadStart = Image.createImage("/road_start.png");
			}
		}
		catch (Exception exception)
		{
		}
		try
		{
			if (blast == null)
			{
				blast = Image.createImage("/blast1.png");
			}
		}
		catch (Exception exception1)
		{
		}
		try
		{
			if (topBar == null)
			{
				topBar = Image.createImage("/top_bar.png");
			}
		}
		catch (Exception exception2)
		{
		}
		try
		{
			// The touch button sheet is loaded only on touch devices, matching the check in
			// paintHud.
			if (game.touchEnabled && touchHint == null)
			{
				touchHint = Image.createImage("/touch.png");
			}
		}
		catch (Exception exception3)
		{
		}
	}

	/**
	 * Drops only the result-screen images; HUD images and the ride sprites stay loaded.
	 */
	private void releaseImages()
	{
		resultBanner = null;
		leftBtnDown = null;
		leftBtn = null;
		midBtnDown = null;
		midBtn = null;
		selector = null;
		tile = null;
		rightBtnDown = null;
		rightBtn = null;
		resultPanel = null;
		System.gc();
	}

	/**
	 * Releases everything this screen holds, including the HUD images and the MenuScreen itself;
	 * ride must be non-null, as it is after startLevel.
	 */
	private void releaseRide()
	{
		ride.ringSprite = null;
		ride.bikeSprite = null;
		ride.background = null;
		ride = null;
		roadStart = null;
		blast = null;
		topBar = null;
		touchHint = null;
		releaseImages();
		System.gc();
	}

	/**
	 * Draws the top bar, the level number and the elapsed time, and on touch devices three buttons
	 * cut from one sheet. Needs topBar, and touchHint when touch is on, to be loaded by loadHud.
	 */
	public final void paintHud(Graphics g)
	{
		game.drawImageRegion(g, topBar, topBar.getWidth(), topBar.getHeight(), topBarX, 0, 0, 0);
		// The bar is drawn twice: once shifted by topBarX (-80 after startLevel) and once as a
		// 20-pixel strip at x 0, which covers the left edge the shifted copy leaves empty.
		game.drawImageRegion(g, topBar, 20, topBar.getHeight(), 0, 0, 0, 0);

		// Levels are numbered within blocks of 40, so level 41 shows as 1 and level 40 as 40.
		FontRenderer.drawString(g, "LEVEL: " + ((level - 1) % 40 + 1), levelX, hudY, Graphics.TOP | Graphics.LEFT, FontRenderer.lineHeight, 3);
		FontRenderer.drawString(g, "TIME: " + formatTime(elapsedTime), timeX, hudY, Graphics.TOP | Graphics.LEFT, FontRenderer.lineHeight, 3);

        if (game.touchEnabled){
        	// The sheet holds three equal frames side by side; the left, middle and right buttons
        	// take the frames starting at 2*btnW, 0 and btnW.
        	int btnW = touchHint.getWidth() / 3;
			int btnH = touchHint.getHeight();
			int centerX = game.screenWidth / 2;
			// three touch buttons along the bottom edge: left, middle and right
			touchLeftX  = centerX + btnW / 2 - btnW * 7 / 4 - btnW;
			// With btnW 40 on a 240-wide screen, the left button starts at 30, the middle at 120
			// and the right at 170.
			touchMidX   = centerX + btnW / 2 - btnW / 2;
			touchRightX = centerX + btnW / 2 + btnW * 3 / 4;
			touchY = game.screenHeight - btnH;

			game.drawImageRegion(g, touchHint, btnW, btnH, touchLeftX,  touchY, btnW * 2, 0);
			game.drawImageRegion(g, touchHint, btnW, btnH, touchMidX,   touchY, 0, 0);
			game.drawImageRegion(g, touchHint, btnW, btnH, touchRightX, touchY, btnW, 0);
        }
	}

	/**
	 * Formats seconds as minutes:seconds with each part padded to at least two digits: 65 gives
	 * "01:05", 600 gives "10:00", and minutes above 99 keep all their digits.
	 */
	private static String formatTime(int totalSeconds) {
		int minutes = totalSeconds / 60;
		int secs = totalSeconds % 60;
		String timeStr = null;
		if (minutes < 10 && secs < 10) {
			timeStr = "0" + minutes + ":" + "0" + secs;
		} else if (minutes < 10) {
			timeStr = "0" + minutes + ":" + secs;
		} else if (secs < 10) {
			timeStr = minutes + ":" + "0" + secs;
		} else {
			timeStr = minutes + ":" + secs;
		}
		return timeStr;
	}

	/**
	 * Draws the result screen: a tiled backdrop, the run time and the stored best time, then the
	 * buttons and the selection frame. Each draw has its own try block, so a missing image skips
	 * only that element.
	 */
	public final void paintLevelEnd(Graphics g) {
		frameCount++;
		// frameCount is reset by startLevel and rises once per call, so nothing is drawn for the
		// first 20 frames.
		if (frameCount > 20) {
			try {
				int tx = 0;
				// Covers the screen with 10-pixel tiles, with one extra column and row so sizes
				// that aren't multiples of 10 are filled.
				for (; tx < game.screenWidth/10 + 1; tx++) {
					for (int ty = 0; ty < game.screenHeight/10 + 1; ty++) {
						g.drawImage(tile, tx * 10, ty * 10, Graphics.TOP | Graphics.LEFT);
					}
				}
			} catch (Exception e) {
			}
			try {
				g.drawImage(resultBanner, game.screenWidth / 2, baseY - FontRenderer.lineHeight * 3 / 2, Graphics.HCENTER | Graphics.VCENTER);
			} catch (Exception e) {
			}
			FontRenderer.drawString(g, "Your Time : " + formatTime(elapsedTime), game.screenWidth / 2 - 1, baseY - FontRenderer.lineHeight * 5 / 2, Graphics.HCENTER | Graphics.TOP, FontRenderer.lineHeight, 3);
			
			// Best times are stored per block of 40 levels: level 45 reads levelTimes[1][4].
			int bestIdx = (level - 1) % 40;
			int bestBlock = (level - 1) / 40;
			FontRenderer.drawString(g, "Best Time : " + formatTime(game.saveData.levelTimes[bestBlock][bestIdx]), game.screenWidth / 2 - 1, baseY - FontRenderer.lineHeight, Graphics.HCENTER | Graphics.TOP, FontRenderer.lineHeight, 3);

			// Below level 40 the top half of resultPanel is shown with three buttons; otherwise
			// the bottom half is shown with two buttons at plus and minus buttonSpacing.
			if (level < 40) {
				try {
					game.drawImageRegion(g, resultPanel, resultPanel.getWidth(), resultPanel.getHeight() / 2, game.screenWidth / 2 - resultPanel.getWidth() / 2, titleY, 0, 0);
				} catch (Exception e) {
				}
				// Setting maxButton here keeps the selection wrap in onKeyReleased matched to the
				// number of buttons drawn.
				maxButton = 2;
				try {
					if (leftPressed) {
						g.drawImage(leftBtnDown, game.screenWidth / 2 - buttonSpacing * 3 / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(leftBtn, game.screenWidth / 2 - buttonSpacing * 3 / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					}
				} catch (Exception e) {
				}
				try {
					if (midPressed) {
						g.drawImage(midBtnDown, game.screenWidth / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(midBtn, game.screenWidth / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					}
				} catch (Exception e) {
				}
				try {
					if (rightPressed) {
						g.drawImage(rightBtnDown, game.screenWidth / 2 + buttonSpacing * 3 / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(rightBtn, game.screenWidth / 2 + buttonSpacing * 3 / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					}
				} catch (Exception e) {
				}
				try {
					if (showSelector) {
						if (selectedButton == 0) {
							g.drawImage(selector, game.screenWidth / 2 - buttonSpacing * 3 / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
						} else if (selectedButton == 1) {
							g.drawImage(selector, game.screenWidth / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
						} else if (selectedButton == 2) {
							g.drawImage(selector, game.screenWidth / 2 + buttonSpacing * 3 / 2, buttonY, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				} catch (Exception e) {
				}
			} else {
				try {
					game.drawImageRegion(g, resultPanel, resultPanel.getWidth(), resultPanel.getHeight() / 2, game.screenWidth / 2 - resultPanel.getWidth() / 2, titleY, 0, resultPanel.getHeight() / 2);
				} catch (Exception e) {
				}
				// In this layout index 1 is the button drawn with the middle images, which
				// onKeyReleased treats as restart.
				maxButton = 1;
				try {
					if (leftPressed) {
						g.drawImage(leftBtnDown, game.screenWidth / 2 - buttonSpacing, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(leftBtn, game.screenWidth / 2 - buttonSpacing, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					}
				} catch (Exception e) {
				}
				try {
					if (midPressed) {
						g.drawImage(midBtnDown, game.screenWidth / 2 + buttonSpacing, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(midBtn, game.screenWidth / 2 + buttonSpacing, buttonY, Graphics.HCENTER | Graphics.VCENTER);
					}
				} catch (Exception e) {
				}
				try {
					if (showSelector) {
						if (selectedButton == 0) {
							g.drawImage(selector, game.screenWidth / 2 - buttonSpacing, buttonY, Graphics.HCENTER | Graphics.VCENTER);
						} else if (selectedButton == 1) {
							g.drawImage(selector, game.screenWidth / 2 + buttonSpacing, buttonY, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * On press, directions only record pendingAction in state 7; fire and -6 only mark the
	 * selected result button pressed in states 9 and 10. Every action happens in onKeyReleased.
	 */
	public final void onKeyPressed(int keyCode){

		switch (keyCode) {

		// Each direction is accepted both as its number key and as the negative key code paired
		// with it in the same case.
		case Canvas.KEY_NUM4:
		case -3:
			switch (gameState) {
			case 7:
				pendingAction = -3;
				break;

			}
			break;

		case Canvas.KEY_NUM6:
		case -4:
			switch (gameState) {
			case 7:
				pendingAction = -4;
				break;

			}
			break;

		case Canvas.KEY_NUM2:
		case -1:
			switch (gameState) {
			case 7:
				pendingAction = -1;
				break;

			}
			break;

		case Canvas.KEY_NUM8:
		case -2:
			switch (gameState) {
			case 7:
				pendingAction = -2;
				break;
			}
			break;

		// In state 7 the fire keys are ignored.
		case -5:
		case Canvas.KEY_NUM5:
			switch (gameState) {
			case 7:
				break;

			case 9:
			case 10:
				switch (selectedButton) {
				case 0:
					leftPressed = true;
					break;
				case 1:
					midPressed = true;
					break;
				case 2:
					rightPressed = true;
					break;
				}
				break;

			}
			break;

		case -6:
			switch (gameState) {
			case 7:
				break;

			case 9:
			case 10:
				switch (selectedButton) {
				case 0:
					leftPressed = true;
					break;
				case 1:
					midPressed = true;
					break;
				case 2:
					rightPressed = true;
					break;
				}
				break;
			}
			break;

		case -7:
		default:
			break;
		}
	}

	/**
	 * Performs the result-screen action on key release. Pressed flags and pendingAction are
	 * cleared first for every key and state, so a held direction stops even in state 5.
	 */
	public final void onKeyReleased(int keyCode)
	{

		leftPressed = false;
		midPressed = false;
		rightPressed = false;
		pendingAction = -11111;
		
		if (gameState == 5){
			return;
		}
		
		switch (keyCode) {
			// -7 returns to the level menu from any state except 5, positioned on the current
			// level's slot within its block of 40.
			case -7: {
				releaseRide();
				game.freeResources();
				game.levelMenu.loadImages();
				game.levelMenu.levelIndex = (level - 1) % 40;
				game.screenState = 8;
				break;
			}
	
			// -6 and -5 behave identically: button 0 goes to the menu, button 1 restarts the level
			// and button 2 starts the next level.
			case -6: {
				switch (gameState) {
				case 7: {
					break;
				}
				case 9:
				case 10:
					switch (selectedButton) {
						case 0: {
							releaseRide();
							game.freeResources();
							game.levelMenu.loadImages();
							// State 10 points the menu at the following slot: level 12 gives index
							// 12, that is level 13. Level 40 wraps to 0.
							if (gameState == 10) {
								game.levelMenu.levelIndex = level % 40;
							} else {
								game.levelMenu.levelIndex = (level - 1) % 40;
							}
							game.screenState = 8;
							break;
						}
	
						case 1: {
							startLevel(level);
							break;
						}
	
						case 2: {
							startLevel(level + 1);
							break;
						}
					}
					break;
				}
				break;
			}
	
			case -5: {
				switch (gameState) {
				case 7: {
					break;
				}
				case 9:
				case 10:
					switch (selectedButton) {
						case 0: {
							releaseRide();
							game.freeResources();
							game.levelMenu.loadImages();
							if (gameState == 10) {
								game.levelMenu.levelIndex = level % 40;
							} else {
								game.levelMenu.levelIndex = (level - 1) % 40;
							}
							game.screenState = 8;
							break;
						}
	
						case 1: {
							startLevel(level);
							break;
						}
	
						case 2: {
							startLevel(level + 1);
							break;
						}
					}
					break;
				}
				break;
			}

			// Right and left move the selection cyclically between 0 and maxButton: from 2 right
			// goes to 0, and from 0 left goes to maxButton.
			case -4:
				switch (gameState) {
				case 7:
					break;
	
				case 9:
				case 10:
					selectedButton++;
					if (selectedButton > maxButton) {
						selectedButton = 0;
					}
					break;
				}
				break;
	
			case -3:
				switch (gameState) {
				case 7:
					break;
	
				case 9:
				case 10:
					selectedButton--;
					if (selectedButton < 0) {
						selectedButton = maxButton;
					}
					break;
				}
				break;
		}
	}

}
