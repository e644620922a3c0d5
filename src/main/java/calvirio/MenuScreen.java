/*
 * Rides one level: setLevel builds a track of heights from a Random seeded by the level number,
 * update moves the bike one frame from the action held in gameScreen.pendingAction, and paint
 * draws the visible track, the flag and the bike. update also keeps gameScreen's scrollX and
 * elapsedTime current. On a crash or at the flag it loads the result images into gameScreen and
 * sets its gameState to 9 or 10, saving the time and unlock on a finish. setLevel must run before
 * update or paint, which read groundY.
 */
package calvirio;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{

	/**
	 * Each track segment is 40 pixels wide, the wheels are 32 apart, and gravity adds 0.6 pixels
	 * per frame to the fall speed.
	 */
	private static final int SEGMENT = 40;
	private static final int WHEELBASE = 32;
	private static final float GRAVITY = 0.6f;

	GameMidlet game;
	/**
	 * These images are set from outside; each is checked for null before drawing.
	 */
	Image background, ringSprite, bikeSprite, flag, dummy;
	/**
	 * Track height at each segment boundary in screen y, so larger values lie lower.
	 */
	private int[] groundY;
	private int flagX, ticks;
	private float bikeX, bikeY, speedX, speedY, pitch;
	private boolean onGround;

	public MenuScreen(GameMidlet game)
	{
		this.game = game;
	}

	// builds the track of one level: the same for the same number, longer and steeper as the number grows;
	// GameScreen.startLevel makes a new MenuScreen for every ride, so the rest of the ride's state starts at zero
	public final void setLevel(int level)
	{
		Random random = new Random(level);
		// Level 1 has 45 points and steps of up to 11 pixels; from level 8 the step cap stays at
		// 30.
		int count = 40 + level * 5;
		int steep = Math.min(8 + level * 3, 30);
		int base = 240 + game.yOffset;
		groundY = new int[count];
		groundY[0] = base;
		for (int i = 1; i < count; i++)
		{
			int y = groundY[i - 1];
			// The first five points and the last nine keep the previous height, giving a flat
			// start and a flat stretch where the flag stands.
			if (i > 4 && i < count - 9)
			{
				int step = random.nextInt(2 * steep + 1) - steep;
				// A step that would leave the band from 100 above base to 40 below is reversed;
				// with a 140 pixel band and steps of at most 30, the reversed step lands inside.
				y += (y + step < base - 100 || y + step > base + 40) ? -step : step;
			}
			groundY[i] = y;
		}
		flagX = (count - 8) * SEGMENT;
		bikeX = SEGMENT;
		bikeY = base;
		onGround = true;
	}

	// the track segment under x
	private int segmentAt(float x)
	{
		// Clamped so that i + 1 is a valid index: x before the track uses segment 0, x past it the
		// last one.
		return Math.min(Math.max((int) (x / SEGMENT), 0), groundY.length - 2);
	}

	private float groundAt(float x)
	{
		int i = segmentAt(x);
		// Straight-line interpolation: with groundY[2] 240, groundY[3] 260 and x 100, i is 2 and
		// the result 240 + 20 * 20 / 40 = 250.
		return groundY[i] + (groundY[i + 1] - groundY[i]) * (x - i * SEGMENT) / SEGMENT;
	}

	private float slopeAt(float x)
	{
		int i = segmentAt(x);
		// A positive slope means the track falls to the right.
		return (groundY[i + 1] - groundY[i]) / (float) SEGMENT;
	}

	// a slope's angle in degrees, nose up positive (atan, for slopes up to 1)
	private static float angleOf(float slope)
	{
		// Negated because screen y grows downward: slope 0.5 gives -22.5 - 3.9 = -26.4, close to
		// the true 26.57 degrees, and slope 1 gives exactly -45.
		return -45 * slope - 15.6f * slope * (1 - Math.abs(slope));
	}

	// one frame of the ride, driven by the held key in gameScreen.pendingAction
	final void update()
	{
		GameScreen screen = game.gameScreen;
		int action = screen.pendingAction;
		// elapsedTime gains one per 20 frames.
		if (++ticks % 20 == 0)
		{
			screen.elapsedTime++;
		}
		float slope = slopeAt(bikeX);
		float groundAngle = angleOf(slope);
		if (onGround)
		{
			if (action == -4)
			{
				speedX += 0.3f;
			}
			else if (action == -3)
			{
				speedX -= 0.2f;
			}
			// Push, drag and gravity along the slope: holding -4 on flat ground settles where s =
			// (s + 0.3) * 0.96, at 7.2 pixels per frame.
			speedX = (speedX + GRAVITY * slope / 2) * 0.96f;
			speedY = speedX * slope;
			// Holding -1 raises the nose 4 degrees a frame from at least the ground angle,
			// otherwise it sinks 6 a frame down to it; on flat ground the 75 limit is passed after
			// 19 frames, at 76.
			pitch = action == -1 ? Math.max(pitch, groundAngle) + 4 : Math.max(groundAngle, pitch - 6);
			if (pitch - groundAngle > 75)
			{
				end(9); // tipped over backwards
				return;
			}
		}
		else
		{
			speedY += GRAVITY;
			pitch += action == -1 ? 4 : -1.5f;
		}
		bikeX = Math.max(bikeX + speedX, 0);
		bikeY += speedY;
		float y = groundAt(bikeX);
		// On the ground the bike stays down while at most GRAVITY above the track; a bigger drop,
		// such as over a crest, makes it airborne.
		if (bikeY + (onGround ? GRAVITY : 0) >= y)
		{
			float tilt = pitch - angleOf(slopeAt(bikeX));
			if (!onGround && (tilt < -40 || tilt > 75))
			{
				bikeY = y;
				end(9); // landed nose first, or beyond the tipping point on the rear wheel
				return;
			}
			bikeY = y;
			onGround = true;
		}
		else
		{
			onGround = false;
		}
		// The camera keeps the bike a third of the width from the left, clamped to the track's
		// start and last point; with width 240 and bikeX 200, scrollX is 120.
		screen.scrollX = (int) Math.min(Math.max(bikeX - game.screenWidth / 3, 0), (groundY.length - 1) * SEGMENT - game.screenWidth);
		if (bikeX >= flagX)
		{
			end(10);
		}
	}

	private void end(int state)
	{
		GameScreen screen = game.gameScreen;
		if (state == 10)
		{
			// level is 1-based, so level n's time sits at index n - 1 and finishing it unlocks
			// index n; a stored 0 counts as no time, otherwise only a strictly lower time replaces
			// it, and save runs on every finish.
			int index = screen.level - 1;
			int[] times = game.saveData.levelTimes[game.world];
			if (screen.level < 40)
			{
				game.saveData.unlockedLevels[game.world][screen.level] = 1;
			}
			if (times[index] == 0 || screen.elapsedTime < times[index])
			{
				times[index] = screen.elapsedTime;
			}
			game.saveData.save();
		}
		screen.resultBanner = GameMidlet.load(state == 9 ? "/result_crash.png" : "/result_complete.png");
		screen.leftBtn = GameMidlet.load("/btn_menu.png");
		screen.leftBtnDown = GameMidlet.load("/btn_menu_down.png");
		screen.midBtn = GameMidlet.load("/btn_retry.png");
		screen.midBtnDown = GameMidlet.load("/btn_retry_down.png");
		screen.rightBtn = GameMidlet.load("/btn_next.png");
		screen.rightBtnDown = GameMidlet.load("/btn_next_down.png");
		screen.selector = GameMidlet.load("/selector.png");
		screen.tile = GameMidlet.load("/tile.png");
		screen.resultPanel = GameMidlet.load("/result_panel.png");
		// buttonSpacing falls back to 48 when the menu button image cannot be loaded.
		screen.buttonSpacing = screen.leftBtn == null ? 48 : screen.leftBtn.getWidth();
		screen.gameState = state;
	}

	final void paint(Graphics g)
	{
		int scroll = game.gameScreen.scrollX;
		if (background != null)
		{
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x6B4226);
		// Only segments reaching into the screen are drawn, each as two triangles filling from the
		// track line down to the screen bottom.
		for (int i = scroll / SEGMENT; i < groundY.length - 1 && i * SEGMENT < scroll + game.screenWidth; i++)
		{
			int x0 = i * SEGMENT - scroll;
			g.fillTriangle(x0, groundY[i], x0 + SEGMENT, groundY[i + 1], x0 + SEGMENT, game.screenHeight);
			g.fillTriangle(x0, groundY[i], x0, game.screenHeight, x0 + SEGMENT, game.screenHeight);
		}
		if (game.gameScreen.roadStart != null)
		{
			g.drawImage(game.gameScreen.roadStart, -scroll, groundY[0], Graphics.TOP | Graphics.LEFT);
		}
		if (flag != null)
		{
			// flagX / SEGMENT is count - 8, so the flag stands on a point of the flat end stretch.
			g.drawImage(flag, flagX - scroll, groundY[flagX / SEGMENT], Graphics.BOTTOM | Graphics.HCENTER);
		}
		// the rear wheel touches the ground at bikeX, bikeY; the front one sits a wheelbase away at the bike's pitch
		double angle = Math.toRadians(pitch);
		int rearX = (int) bikeX - scroll;
		int rearY = (int) bikeY;
		int frontX = rearX + (int) (WHEELBASE * Math.cos(angle));
		// Minus because screen y grows downward: at pitch 0 the front wheel is 32 pixels right of
		// the rear one, at 90 it is 32 above.
		int frontY = rearY - (int) (WHEELBASE * Math.sin(angle));
		// Without the wheel image a radius of 8 still lifts the bike above the contact points.
		int radius = ringSprite == null ? 8 : ringSprite.getHeight() / 2;
		if (ringSprite != null)
		{
			g.drawImage(ringSprite, rearX, rearY - radius, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(ringSprite, frontX, frontY - radius, Graphics.HCENTER | Graphics.VCENTER);
		}
		int midX = (rearX + frontX) / 2;
		// The bike's bottom sits at the axle midpoint.
		int midY = (rearY + frontY) / 2 - radius;
		if (bikeSprite != null)
		{
			g.drawImage(bikeSprite, midX, midY, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (dummy != null)
		{
			g.drawImage(dummy, midX, midY - (bikeSprite == null ? 0 : bikeSprite.getHeight() / 2), Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (game.gameScreen.gameState == 9 && game.gameScreen.blast != null)
		{
			g.drawImage(game.gameScreen.blast, midX, midY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
