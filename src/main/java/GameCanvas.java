/*
 * Hosts the game on a full-screen canvas and drives it from one background thread, started by the
 * constructor, that loads saved records and then runs a frame loop paced to about 80 ms. Each
 * running frame hands the latest key to the current Scene, calls its init, and then performs any
 * switch a scene asked for by writing the static pendingScreen. paint draws the scene, or a pause
 * notice, inside a fixed 176 by 208 area and then redraws the frame image around it. One record
 * store keeps three records: 1 holds ready and the difficulty, 2 the high scores, and 3 the saved
 * progress.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    GameMIDlet midlet;
    /**
     * Static and never set back to null here, so startThread creates the loop thread only once,
     * even if a second canvas is built.
     */
    static Thread gameThread = null;
    static Random random = null;
    /**
     * Screen a scene has asked for; run compares it with screenId after each running frame and
     * calls switchScreen when they differ.
     */
    static byte pendingScreen;
    /**
     * Screen now shown, one of the SCREEN_ constants once the first switch has happened.
     */
    static byte screenId;
    /**
     * Latest key code from keyPressed, written on the event thread and read and cleared by
     * updateScreen under the canvas lock.
     */
    int keyCode;
    static long elapsedMillis = 0L;
    /**
     * Start time of the current running frame; LogoScreen also reads it as its clock.
     */
    static long frameStart = 0L;
    static final long frameInterval = 80L;
    static int frameCount;
    /**
     * Name of the single record store that every load and save method opens, creating it if
     * absent.
     */
    public static String storeName = "hotstore";
    /**
     * Stored as the first value of record 1; playSound does nothing while it is false, and each
     * running frame stops the engine.
     */
    static boolean ready;
    static GameEngine engine = new GameEngine();
    /**
     * Level from record 3; a value above 0 marks a saved game to resume.
     */
    public byte savedProgress = 0;
    public final int runningState = 0;
    public final int pausedState = 1;
    /**
     * Either runningState or pausedState; hideNotify sets paused, and only a star key press in
     * keyPressed sets running again.
     */
    public int pauseState = 0;
    private boolean stopped;
    Scene screen;
    MenuScreen highScores;
    StageScreen gameScreen;
    static boolean logoDone = false;
    static final byte SCREEN_LOGO = 0;
    static final byte SCREEN_GAME = 3;
    static final byte SCREEN_MENU = 7;
    /**
     * Direction flags held while an arrow or 4/6/2/8 key is down on the game screen; set by
     * keyPressed and cleared by keyReleased.
     */
    static boolean leftPressed = false;
    static boolean rightPressed = false;
    static boolean upPressed = false;
    static boolean downPressed = false;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Frame image shared by all canvases, loaded by loadBackground and drawn around the game area
     * in paint.
     */
    private static Image background = null;  // bg image

    public GameCanvas(GameMIDlet gameMIDlet) {
        this.midlet = gameMIDlet;
        random = new Random(System.currentTimeMillis());
        this.highScores = new MenuScreen(this);
        this.gameScreen = new StageScreen(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // fixed game area size, drawn inside the frame image
        screenWidth = 176;
        screenHeight = 208;
        this.stopped = false;
        ready = true;
        // -1 matches no screen constant, so the first running frame calls
        // switchScreen(SCREEN_LOGO).
        screenId = -1;
        pendingScreen = SCREEN_LOGO;
        frameCount = 0;
        DialogBox.init();
        startThread();
        loadBackground();
    }

    private void loadBackground() {
        try {
            if (background == null) {
                // A failed load is ignored and leaves background null; the null check means a
                // later canvas reuses an image already loaded.
                background = Image.createImage("/kuan.png");
            }
        } catch (Exception e) {
        }
    }

    public void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public void exitGame() {
        this.gameScreen.releaseImages();
        this.screen = null;
        engine.stop();
        this.midlet.quit();
    }

    /**
     * Called when the canvas leaves the display; it forces the paused state, so run stops updating
     * scenes until star is pressed, and stops the engine.
     */
    public void hideNotify() {
        if (this.pauseState != pausedState) {
            this.pauseState = pausedState;
        }
        engine.stop();
        System.gc();
    }

    protected void paint(Graphics graphics) {
        graphics.translate(31, 51);  // offset for bg image
        if (this.pauseState == runningState) {
            if (this.screen != null) {
                this.screen.paint(graphics);
            }
        } else {
            drawPaused(graphics);
        }
        // The frame is not drawn on the logo screen. Each clip below covers one strip outside the
        // 176 by 208 area, in translated coordinates: above (y -51 to 0), left (x -31 to 0), right
        // (x 176 to 209) and below (y 208 to 269). The image is drawn at the canvas origin each
        // time, so only those strips are overwritten.
        if (screenId != SCREEN_LOGO && this.screen != null) {
            graphics.setClip(-31, -51, 240, 51);
            graphics.drawImage(background, -31, -51, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(-31, 0, 31, 208);
            graphics.drawImage(background, -31, -51, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(176, 0, 33, 208);
            graphics.drawImage(background, -31, -51, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(-31, 208, 240, 61);
            graphics.drawImage(background, -31, -51, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawPaused(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(MathTables.colorBlack);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(MathTables.backgroundColor);
        graphics.drawString("中断状态", screenWidth >> 1, (screenHeight >> 1) - 30, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("请按'*'键返回", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
    }

    public void playSound(int sound, int mode) {
        // Sound requests are silently dropped while ready is false.
        if (!ready) {
            return;
        }
        if (engine != null) {
            engine.play(sound, mode);
        }
    }

    /**
     * Only stops the engine; unlike hideNotify it leaves pauseState as it is.
     */
    public void pauseGame() {
        if (engine != null) {
            engine.stop();
        }
    }

    public void run() {
        // Runs on this thread before the first frame, so saved scores and progress are in place
        // before the logo screen is built.
        loadRecords();
        while (!this.stopped) {
            // While paused, no scene is updated or switched, but repaint still runs so paint shows
            // the pause notice.
            if (this.pauseState == runningState) {
                frameStart = System.currentTimeMillis();
                if (!ready) {
                    engine.stop();
                }
                frameCount++;
                // Order within a frame: key delivery, then the scene's per-frame init, then any
                // switch, so a switch requested during this frame takes effect before the next one
                // begins.
                updateScreen();
                tickScreen();
                if (screenId != pendingScreen) {
                    switchScreen(pendingScreen);
                }
            }
            repaint();
            // The sleep pads each frame to 80 ms, so a frame that took 30 ms sleeps 50; a frame
            // over 80 ms gets no sleep and the next starts at once.
            elapsedMillis = System.currentTimeMillis() - frameStart;
            if (elapsedMillis < frameInterval) {
                try {
                    Thread.sleep(frameInterval - elapsedMillis);
                } catch (InterruptedException e) {
                    System.out.println(e);
                }
            }
        }
    }

    /**
     * The old scene's exit runs before the new one is chosen. The logo scene is built fresh each
     * time, while the game and menu scenes are the instances made in the constructor and keep
     * their fields across switches. update is called on the new scene before screenId changes.
     */
    public void switchScreen(byte newScreen) {
        if (this.screen != null) {
            this.screen.exit();
        }
        this.screen = null;
        System.gc();
        switch (newScreen) {
            case SCREEN_LOGO:
                this.screen = new LogoScreen();
                break;
            case SCREEN_GAME:
                this.screen = this.gameScreen;
                break;
            case SCREEN_MENU:
                this.screen = this.highScores;
                break;
        }
        this.screen.update();
        screenId = newScreen;
    }

    /**
     * Delivers at most one key per frame, the most recent one, clearing it to 0 first, so a key
     * pressed meanwhile waits for the next frame. 0 means no key.
     */
    public void updateScreen() {
        if (this.screen != null) {
            int key;
            synchronized (this) {
                key = this.keyCode;
                this.keyCode = 0;
            }
            this.screen.keyPressed(key);
        }
    }

    /**
     * The key is stored before the pause check, so the star that ends a pause is also handed to
     * the scene on the first running frame.
     */
    public void keyPressed(int key) {
        synchronized (this) {
            this.keyCode = key;
        }
        if (this.pauseState == pausedState) {
            if (key == KEY_STAR) {
                this.pauseState = runningState;
            }
        } else if (screenId == SCREEN_GAME) {
            // -1 to -4 are the FullCanvas arrow codes. The direction flags are tracked only on the
            // game screen.
            if (key == -3 || key == KEY_NUM4) {
                leftPressed = true;
            } else if (key == -4 || key == KEY_NUM6) {
                rightPressed = true;
            } else if (key == -1 || key == KEY_NUM2) {
                upPressed = true;
            } else if (key == -2 || key == KEY_NUM8) {
                downPressed = true;
            }
        }
    }

    public void keyReleased(int key) {
        // Releases off the game screen are ignored, so a flag set earlier stays set until that key
        // is pressed and released again. A release while paused clears its flag.
        if (screenId == SCREEN_GAME) {
            if (key == -3 || key == KEY_NUM4) {
                leftPressed = false;
            } else if (key == -4 || key == KEY_NUM6) {
                rightPressed = false;
            } else if (key == -1 || key == KEY_NUM2) {
                upPressed = false;
            } else if (key == -2 || key == KEY_NUM8) {
                downPressed = false;
            }
        }
    }

    /**
     * Calls the scene's init on every running frame, so scenes use it as their per-frame step, as
     * LogoScreen does for its timer; any exception is printed and swallowed so the loop keeps
     * going.
     */
    public void tickScreen() {
        try {
            if (this.screen != null) {
                this.screen.init();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Reads records by ID from 1 up to getNextRecordID minus 1, decoding each by its ID. An
     * exception from any read ends the loop and leaves later fields at their current values, and
     * the store is closed on each path.
     */
    private void loadRecords() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() > 0) {
                int i;
                ByteArrayInputStream byteArrayInputStream;
                DataInputStream dataInputStream;
                for (i = 1; i < recordStore.getNextRecordID(); i++) {
                    byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(i), 0, recordStore.getRecordSize(i));
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                    if (i == 1) {
                        ready = dataInputStream.readBoolean();
                        this.highScores.savedDifficulty = dataInputStream.readInt();
                    }
                    if (i == 2) {
                        // Record 2 holds hiscoreSize pairs of int score and UTF name; the count is
                        // not stored, so it must match the size used when the record was written.
                        for (byte index = 0; index < this.highScores.hiscoreSize; index++) {
                            this.highScores.scores[index] = dataInputStream.readInt();
                            this.highScores.names[index] = dataInputStream.readUTF();
                        }
                    }
                    if (i == 3) {
                        this.savedProgress = dataInputStream.readByte();
                        // Only a positive level is followed by the other fields, read in the order
                        // saveSettings writes them: level byte, lives and health ints, weapon type
                        // and weapon level bytes, then bombs, score and hero type ints.
                        if (this.savedProgress > 0) {
                            MenuScreen.hasSaveData = true;
                            this.gameScreen.restartPending = true;
                            this.gameScreen.level = this.savedProgress;
                            this.gameScreen.lives = dataInputStream.readInt();
                            this.gameScreen.health = dataInputStream.readInt();
                            this.gameScreen.weaponType = dataInputStream.readByte();
                            this.gameScreen.weaponLevel = dataInputStream.readByte();
                            this.gameScreen.bombs = dataInputStream.readInt();
                            this.gameScreen.score = dataInputStream.readInt();
                            this.gameScreen.heroType = dataInputStream.readInt();
                        }
                    }
                }
            } else {
                // On first run the three records are added in order, so they get IDs 1, 2 and 3.
                // The defaults are the current ready and difficulty, scores of 0 named "XXX", and
                // progress 0. Record 3 then holds only the progress byte.
                for (int recordId = 1; recordId <= 3; recordId++) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    if (recordId == 1) {
                        dataOutputStream.writeBoolean(ready);
                        dataOutputStream.writeInt(this.highScores.savedDifficulty);
                    }
                    if (recordId == 2) {
                        for (byte index = 0; index < this.highScores.hiscoreSize; index++) {
                            this.highScores.scores[index] = 0;
                            this.highScores.names[index] = "XXX";
                            dataOutputStream.writeInt(this.highScores.scores[index]);
                            dataOutputStream.writeUTF(this.highScores.names[index]);
                        }
                    }
                    if (recordId == 3) {
                        dataOutputStream.writeByte(this.savedProgress);
                    }
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    byte[] data = byteArrayOutputStream.toByteArray();
                    recordStore.addRecord(data, 0, data.length);
                }
            }
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        } catch (Exception e2) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e3) {
                    return;
                }
            }
        } catch (Throwable error) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e4) {
                }
            }
            throw error;
        }
    }

    /**
     * Rewrites record 2 whole, in the format loadRecords reads. setRecord needs the record to
     * exist, which the first-run branch of loadRecords ensures, and any failure is ignored once
     * the store is closed.
     */
    public void saveScores() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (byte index = 0; index < this.highScores.hiscoreSize; index++) {
                dataOutputStream.writeInt(this.highScores.scores[index]);
                dataOutputStream.writeUTF(this.highScores.names[index]);
            }
            dataOutputStream.flush();
            dataOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            recordStore.setRecord(2, data, 0, data.length);
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e3) {
                }
            }
        } catch (Throwable error) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e4) {
                }
            }
            throw error;
        }
    }

    /**
     * Rewrites record 3 in the order loadRecords reads it; passing level 0 makes the next load
     * read only that byte and treat the game as having no save.
     */
    public void saveSettings(byte level, int lives, int health, byte weaponType, byte weaponLevel, int bombs, int score, int heroType) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(level);
            dataOutputStream.writeInt(lives);
            dataOutputStream.writeInt(health);
            dataOutputStream.writeByte(weaponType);
            dataOutputStream.writeByte(weaponLevel);
            dataOutputStream.writeInt(bombs);
            dataOutputStream.writeInt(score);
            dataOutputStream.writeInt(heroType);
            dataOutputStream.flush();
            dataOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            recordStore.setRecord(3, data, 0, data.length);
            // savedProgress changes only after setRecord succeeds, so a failed write leaves it as
            // it was.
            this.savedProgress = level;
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e3) {
                }
            }
        } catch (Throwable error) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e4) {
                }
            }
            throw error;
        }
    }

    /**
     * Writes ready and savedDifficulty as record 1; on an empty store, addRecord gives the record
     * ID 1, the ID loadRecords reads them from. The finally block closes the store on each path.
     */
    public void saveOptions() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(ready);
            dataOutputStream.writeInt(this.highScores.savedDifficulty);
            dataOutputStream.flush();
            dataOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e2) {
                    System.out.println(new StringBuffer().append("closeRecordStroe fail!").append(e2).toString());
                }
            }
            System.out.println(new StringBuffer().append("Error:").append(e.getMessage()).toString());
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e3) {
                    System.out.println(new StringBuffer().append("Error:").append(e3.getMessage()).toString());
                }
            }
        }
    }
}
