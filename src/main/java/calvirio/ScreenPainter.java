package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScreenPainter {

	public final void paint(Graphics g) {
		switch (game.state) {
			case 0 :
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, game.width, game.height);
				if (titleImage != null) {
					g.drawImage(titleImage, game.width / 2, game.height / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 2:
				if (logoImage != null) {
					g.drawImage(logoImage, game.width / 2, game.height / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
		}
	}

	public ScreenPainter(GameScreen game) {
		this.game = game;
		timer = 0;
		duration = 60;
	}

	GameScreen game;

	Image titleImage;

	int timer;

	int duration;
	
	Image logoImage;

}
