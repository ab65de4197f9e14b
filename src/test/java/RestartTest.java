/*
 * Plays a first session on file record stores under a new user.home: sound off, a hiscore set,
 * level 1 won with hero 2. RestartProbe then runs in a second JVM on the same files, and its
 * printed line must match what was saved.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Jobs 8 and 15: options, hiscores and progress survive a restart, and CONTINUE resumes. */
public class RestartTest {
    @Test
    public void continueAfterARestartResumesTheSavedLevel() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        Phone.rms = "file";
        Phone.menu();
        // Options, confirm on sound, leave: sound is off when the probe reads record 1.
        Phone.open(1);
        Phone.key(-5);
        Phone.key(-7);
        // A hiscore as a finished game would leave it.
        Phone.menu.scores[0] = 900;
        Phone.menu.names[0] = "RST";
        // Opening and leaving the hiscores writes the set row to record 2.
        Phone.open(2);
        Phone.key(-7);
        Phone.newGame();
        Phone.play(2);
        StageScreen stage = Phone.stage;
        stage.health = 5;
        Phone.endLevel();
        // Winning level 0 leaves level 1 saved; health 5 was set just before.
        String saved = " level=1 lives=" + stage.lives + " health=5 bombs=" + stage.bombs + " score=" + stage.score + " hero=2";

        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home.getPath(),
                "-Djava.awt.headless=true", "RestartProbe").redirectErrorStream(true).start();
        InputStream in = second.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // All output is read before waiting, so the child never stalls on a full pipe; anything
        // printed before PROBE is then dropped.
        for (int n; (n = in.read(buffer)) > 0;) {
            output.write(buffer, 0, n);
        }
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        String probe = output.toString("UTF-8");
        probe = probe.substring(Math.max(0, probe.indexOf("PROBE")));
        assertTrue(probe, probe.startsWith("PROBE sound=false difficulty=0 best=900RST continue=true" + saved));
    }
}
