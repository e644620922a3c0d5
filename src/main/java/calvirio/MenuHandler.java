/*
 * Routes main-menu keys. Each key first goes to the pager to move the highlight. Then -7 and the
 * select keys -5 and -6 change the game's screen state, open the message box or toggle sound.
 * scroller and menuItems are not set here and must be assigned before handleKey runs.
 */
package calvirio;

final class MenuHandler {

    GameMidlet game;
    LevelPager scroller;
    int selectedIndex;
    String[] menuItems;
 boolean itemPressed = false;
    public MenuHandler(GameMidlet game) {
        this.game = game;
    }

    public final void handleKey(int keyCode) {
        scroller.moveSelection(keyCode);
        switch (keyCode){
            case -7:
                game.screenState = 4;
                game.messageBox.loadBoard();
                game.messageBox.message = "Exit App";
                game.messageBox.setText(Messages.messages[1]);
                break;
              case -6:
                case -5:
        switch (scroller.getSelected()) {
            case 0: //START NEW

                // The level menu opens only when the first level of world 0 is unlocked; otherwise
                // the key does nothing.
                if (game.saveData.unlockedLevels[0][0] != 0) {
                    game.screenState = 8; // level menu
                    game.world = 0;
                    game.levelMenu.loadImages();
                }
                break;

            case 1: //help
                game.screenState = 5;
                game.messageBox.loadBoard();
                game.messageBox.message = "HELP";
                if (!game.touchEnabled) {
                    game.messageBox.setText(Messages.messages[3]);
                } else {
                    game.messageBox.setText(Messages.messages[4]);
                }
                break;

            case 2://about us
                game.screenState = 6;
                game.messageBox.loadBoard();
                game.messageBox.message = "About Us";
                game.messageBox.setText(Messages.messages[2]);
                break;

            case 3: //sound
                        // The label names what the next press will do. soundEnabled is set before
                        // sound_play, which returns early while sound is off. It is cleared only
                        // after sound_stop, which likewise does nothing while sound is disabled.
                        if (!game.midlet.soundEnabled) {
                             menuItems[3] = "Sound Off";

                            game.midlet.soundEnabled = true;
                            game.midlet.sound_play(2);
                        } else {
                             menuItems[3] = "Sound On";
                            game.midlet.sound_stop();
                            game.midlet.soundEnabled = false;
                        }
                break;
            case 4: //exit
                game.screenState = 4;
                game.messageBox.loadBoard();
                game.messageBox.message = "Exit App";
                game.messageBox.setText(Messages.messages[1]);
                break;
            }
        }
    }
}
