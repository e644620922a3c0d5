/*
 * Paints one of two full-screen images depending on the game's screenState: state 0 fills white
 * and centers the title image, state 2 centers the logo, and other states draw nothing.
 */
package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScreenPainter {

	public final void paint(Graphics g) {
		switch (game.screenState) {
			case 0 :
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, game.screenWidth, game.screenHeight);
				// A null title leaves only the white fill on screen.
				if (titleImage != null) {
					g.drawImage(titleImage, game.screenWidth / 2, game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 2:
				if (logoImage != null) {
					g.drawImage(logoImage, game.screenWidth / 2, game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
		}
	}

	public ScreenPainter(GameMidlet game) {
		this.game = game;
		timer = 0;
		duration = 60;
	}

	GameMidlet game;

	Image titleImage;

	int timer;

	int duration;
	
	Image logoImage;

}
