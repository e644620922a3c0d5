/*
 * Entry point: builds the game canvas, shows it, passes pause to the canvas, and saves progress on
 * exit. It also owns the single MIDI Player: sound_play swaps in a new player when the requested
 * sound changes, and sound_stop releases it. soundEnabled and soundPlaying together guard both
 * methods, so code that toggles sound must keep the order the menu uses.
 */
package calvirio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Mountainbiker2 extends MIDlet{


    private GameMidlet gameCanvas;

    private Player player;
    boolean soundEnabled = true;
    private boolean soundPlaying = false;
    private int currentSound;

    private Display display;

    public Mountainbiker2() {

        display = Display.getDisplay(this);
        gameCanvas = new GameMidlet(this);
        display.setCurrent(gameCanvas);

    }

    public Display getDisplay() {

        return display;
    }

    /**
     * The constructor has already shown the canvas, so starting needs no work here.
     */
    public void startApp() {

    }

    public void pauseApp() {
        gameCanvas.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        // Progress is saved before saveData is dropped and the player is released.
        gameCanvas.saveData.save();
        gameCanvas.saveData = null;
        sound_stop();
        notifyDestroyed();

    }

    public void sound_play(int sound) {
        try {
            // A new code stops the current player first. A repeat of the code already playing
            // returns at the next check without restarting.
            if (currentSound != sound) {
                sound_stop();
                currentSound = sound;
            }
            if (!soundEnabled || soundPlaying) {
                return;
            }
            // Codes 2 to 6 and 8 share the looping menu track, 7 loops the gameplay track, and 9
            // and 10 play once. Unknown codes create no player. Every exception is swallowed, so a
            // failure just leaves the game silent.
            switch (sound) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:

                case 8:
                    try {
                        player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/menu.mid")), "audio/midi");
                        player.setLoopCount(-1);
                    } catch (IOException ex) {
                    } catch (MediaException ex) {
                    }

                    break;
                case 7:
                    try {
                        player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/gamePlay.mid")), "audio/midi");
                        player.setLoopCount(-1);
                    } catch (IOException e) {
                    } catch (MediaException ex) {
                    }
                    break;
                case 9:
                    try {
                        player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/loss.mid")), "audio/midi");
                    } catch (IOException e) {
                    } catch (MediaException ex) {
                    }
                    break;
                case 10:
                    try {
                        player = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/levelcomplete.mid")), "audio/midi");
                    } catch (IOException e) {
                    } catch (MediaException ex) {
                    }
                    break;
            }
            try {
                if (player != null) {
                    // The 750 ms pause blocks the calling thread before playback starts.
                    Thread.sleep(750);
                    player.start();
                    soundPlaying = true;
                }
            } catch (InterruptedException ex) {
            } catch (MediaException ex) {
            }
        } catch (Exception e) {
        }
    }

    public void sound_stop() {
        // Stopping does nothing while sound is disabled or idle.
        if (player!=null && soundEnabled && soundPlaying) {
            soundPlaying = false;
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            } catch (MediaException me) {
                // If stopping fails, an alert is shown over the canvas, and the player is still
                // closed and dropped.
                Alert alert = new Alert("sorry for intrruption", " in stopSound", null, null);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, gameCanvas);
                System.out.println("error" + me.getMessage());
                me.printStackTrace();
                player.close();
                player = null;
            }
        }
    }
}
