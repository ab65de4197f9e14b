import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI tunes /sound0.mid .. /sound5.mid. mode is the loop count (-1 loops, 1
 * plays once). Asking again for the tune that plays leaves it playing.
 */
public class GameEngine {
    Player player;
    int tune = -1;

    public void play(int sound, int mode) {
        if (player != null && tune == sound) {
            return;
        }
        stop();
        try {
            InputStream input = getClass().getResourceAsStream("/sound" + sound + ".mid");
            player = Manager.createPlayer(input, "audio/midi");
            tune = sound;
            player.realize();
            player.setLoopCount(mode);
            player.start();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                System.out.println(e);
            }
            player.close();
            player = null;
        }
        tune = -1;
    }
}
