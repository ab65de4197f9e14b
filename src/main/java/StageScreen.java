/*
 * Runs one stage of a vertical scrolling shooter as a state machine keyed on state: 0 loads images
 * in steps, 1 shows the ready text, 7 picks the hero, 2 shows the level-name talk, 3 plays and 6
 * shows the win text. init advances one tick per call, paint draws the current state and
 * keyPressed reacts per state; all three share the instance fields and many static images and
 * positions. Positions and speeds are fixed point with 8 fraction bits, so >> 8 gives pixels.
 * During play, init spawns, moves, fires, applies bombs and hits, then decides the round through
 * checkOutcome.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class StageScreen implements Scene {
    private GameCanvas canvas;
    /**
     * Starts at -1, which matches no case in init, paint or keyPressed, so the screen stays idle
     * until resetRound sets it to 0 and loading begins.
     */
    byte state = -1;
    private final byte modeIdle;
    private final byte modeFire;
    private final byte modeCharge;
    private final byte modeBurst;
    private final byte modeHurt;
    private final byte modeDown;
    private final byte modeWin;
    private final byte modeExit;
    /**
     * Counts init calls, separately from GameCanvas.frameCount; drawHero takes its walking-frame
     * parity from it and drawBackground its scroll offset.
     */
    static int frameCount = 0;
    /**
     * When set, update calls resetRound, which then restarts from level 0 with a fresh hero and a
     * new-game save. update clears it first when the menu reports saved data, so that path keeps
     * the level and stats.
     */
    static boolean restartPending;
    /**
     * Makes the loading state end on the ready text (state 1) instead of the level-name talk
     * (state 2); update sets it after a reset and init clears it once used.
     */
    static boolean showReady;
    int level;
    final int maxLevel;
    /**
     * 0 while the round is undecided, 1 for a win and -1 for a loss, as returned by checkOutcome.
     * Once it is nonzero, init stops firing, damage and outcome checks and only runs the banner
     * and exit motion.
     */
    int outcome;
    /**
     * Screen x of the result banner's center. It starts 150 px left of the screen and moves 25 px
     * per play tick, pausing at the screen center; on a win drawBanner switches to the score table
     * once the banner's left edge passes the right side.
     */
    int resultX;
    /**
     * Play ticks counted after the scroll has reached the top on levels 0, 2 and 4, or after a
     * boss finished dying; checkOutcome declares a win once it exceeds 10.
     */
    int survivalTicks;
    /**
     * Score that earns the next extra life; each life gained in keyPressed moves it up by 30000.
     */
    int nextLifeScore;
    int score;
    /**
     * Counts drawTalk calls since the level-name panel opened; drawTalk derives the panel's
     * opening animation from it and shows the text from 10 on.
     */
    int introTicks;
    /**
     * Loading step counter advanced by loadPhaseImages; resetRound sets it back to 0.
     */
    private byte phase;
    /**
     * Incremented only when the hero picks up item 12 in heroHitMonster; 10 or more earns the 6000
     * bonus at the end of a won level.
     */
    int kills;
    public StageScreen(GameCanvas canvas) {
        this.modeIdle = 0;
        this.modeFire = 1;
        this.modeCharge = 2;
        this.modeBurst = 3;
        this.modeHurt = 4;
        this.modeDown = 5;
        this.modeWin = 6;
        this.modeExit = 7;
        // Zero-based stage index, 0 to 5; levels 1, 3 and 5 end in a boss, and keyPressed shows
        // the win text after level 5.
        this.level = 0;
        this.maxLevel = 6;
        this.outcome = 0;
        this.resultX = -150;
        this.survivalTicks = 0;
        this.nextLifeScore = 30000;
        this.score = 0;
        this.introTicks = 0;
        this.phase = 0;
        this.kills = 0;
        this.phaseStartTick = 0;
        // Ten ticks of standstill at the start of each round: init's play branch counts this down
        // before anything moves, and drawGame shows the level number while it is above 0.
        this.pauseTicks = 10;
        this.selectSpacing = 18;
        // Pixels scrolled per play tick. Shifted left by 8 it also serves as a falling speed, so
        // dying monsters and spent hero bullets drift with the background.
        this.scrollSpeed = 2;
        this.scrollStep = 0;
        this.spawnTable = null;
        // Hero hit box as byte offsets from the hero's center in pixels, in the order left, top,
        // right, bottom, giving a 10 x 14 px box for hitBox.
        this.heroHitbox = new byte[] { -5, -7, 5, 7 };
        this.weaponType = 0;
        this.weaponLevel = 0;
        this.chargeTicks = 0;
        // Damage per hit from weaponType 0, picked by heroType and subtracted from the target's
        // maxSpeed field, which the hit code uses as remaining hit points.
        this.heroDamage = new int[] { 1024, 1536, 768 };
        // Damage per hit from weaponType 1, indexed 3 * heroType + weaponLevel; for example
        // heroType 2 at weaponLevel 1 uses index 7, which is 1280.
        this.weaponDamage = new int[] { 1280, 1792, 2304, 1792, 2304, 2816, 768, 1280, 1792 };
        // Damage a bomb area deals through laserHitMonsters on every tick the area overlaps a
        // target, so a target inside it for several ticks takes it several times.
        this.laserDamage = 7680;
        // Ticks between volleys, indexed by weaponType: heroFire counts fireCooldown down and
        // refills it from here after each volley.
        this.fireIntervals = new byte[] { 3, 2, 1 };
        this.fireCooldown = this.fireIntervals[this.weaponType];
        // Slot counts of the two bullet pools; the spawn, move and draw loops scan exactly this
        // many slots.
        this.maxHeroBullets = 100;
        this.heroBullets = null;
        // Hero bullet speed per weaponType in fixed point: 2560 >> 8 is 10 px per tick.
        this.weaponSpeed = new int[] { 2560, 2560, 2560 };
        this.lives = 3;
        this.hitTimer = 0;
        this.hurtFlag = 0;
        this.maxBombs = 6;
        // Starting health; pickups can raise it to 6, the value the HUD bar treats as full.
        this.health = 4;
        // Starts at 200, so on screens narrower than 200 px slideBanner draws nothing until
        // updateSpawns moves it to -50 before a boss.
        this.titleX = 200;
        this.maxEnemyBullets = 70;
        this.enemyBullets = null;
        // rainY below 0 marks the heroType 0 bomb as idle.
        this.rainY = -1;
        // laneAX below 0 together with laneBX beyond the screen width marks the heroType 2 bomb as
        // idle; these start values meet that test on screens narrower than 200 px.
        this.laneAX = -1;
        this.laneBX = 200;
        // Height in pixels of each step of the heroType 0 rain bomb, used both for drawing and for
        // its hit box.
        this.laneSpacing = 35;
        this.pendingBonus = 0;
        this.laneFrame = 0;
        this.bombs = 6;
        this.laneTicks = 0;
        // The heroType 1 bomb divides the screen into 24 px cells; each cell plays an 8-frame
        // animation and the bomb lasts gridPeriod ticks. Starting gridTimer at gridPeriod marks
        // the bomb as idle.
        this.gridCell = 24;
        this.gridFrames = 8;
        this.gridPeriod = 30;
        this.gridTimer = this.gridPeriod;
        this.lostMonster = false;
        this.bossActive = false;
        this.splashRays = null;
        // Height reserved at the bottom of the screen for the level-name talk panel; drawTalk and
        // the panel setup place the panel relative to it.
        this.hudHeight = 45;
        this.savedPage = 0;
        this.talker = 0;
        // -1 matches no speaker, so the first drawTalkBubble call restarts talkFrame.
        this.talkSide = -1;
        this.talkFrame = 0;
        this.canvas = canvas;
    }
    /**
     * Loads the selected hero's sheet only if absent. The sheet holds six frames side by side, so
     * the frame width is a sixth of the image; both sizes are stored as bytes, which hold values
     * up to 127. drawHeroSelect calls this on every paint, so it reloads right after changeHero
     * clears the sheet.
     */
    private void loadHeroImages() {
        try {
            if (StageScreen.heroImage == null) {
                StageScreen.heroImage = Image.createImage("/hero" + StageScreen.heroType + ".png");
                StageScreen.heroFrameWidth = (byte)(StageScreen.heroImage.getWidth() / 6);
                StageScreen.heroFrameHeight = (byte)StageScreen.heroImage.getHeight();
            }
        }
        catch (Exception e) {
            // On failure heroImage stays null, drawHero draws a red rectangle in its place and the
            // next call tries again.
            System.out.println("load hero res errors!! " + e);
        }
    }
    /**
     * Reloads the bullet, laser and bomb-effect sheets for the current heroType when the hero
     * choice is confirmed; clearing all three first replaces the sheets of a previously chosen
     * hero.
     */
    private void loadBulletImages() {
        try {
            StageScreen.heroBulletImage = null;
            StageScreen.laserImage = null;
            StageScreen.shieldImage = null;
            if (StageScreen.heroBulletImage == null) {
                StageScreen.heroBulletImage = Image.createImage("/herobullet" + StageScreen.heroType + ".png");
            }
            if (StageScreen.laserImage == null) {
                StageScreen.laserImage = Image.createImage("/laser" + StageScreen.heroType + ".png");
            }
            if (StageScreen.shieldImage == null) {
                StageScreen.shieldImage = Image.createImage("/insurance" + StageScreen.heroType + ".png");
            }
        }
        catch (Exception e) {
            System.out.println("load hero buttlet res errors!! " + e);
        }
    }
    /**
     * One loading step per call. phase advances even when a step throws, which leaves that step's
     * images null. init waits for phase 17, and drawLoadingBar fills phase / 17 of the bar, so the
     * steps past 6 only pad the bar.
     */
    private void loadPhaseImages() {
        try {
            switch (this.phase) {
                case 0: {
                    try {
                        // Step 0 drops all stage images and both bullet pools, with gc calls
                        // around a one-second sleep, before anything new is loaded.
                        this.releaseImages();
                        System.gc();
                        Thread.sleep(1000L);
                        System.gc();
                    }
                    catch (Exception ex) {}
                    System.gc();
                    break;
                }
                case 1: {
                    // Step 1 loads the frame, number, item, background, star and health-bar
                    // images, each only if it is not already held.
                    if (StageScreen.gridImage == null) {
                        StageScreen.gridImage = Image.createImage("/grid.png");
                    }
                    if (StageScreen.numberImage == null) {
                        StageScreen.numberImage = Image.createImage("/number.png");
                    }
                    if (StageScreen.itemImage == null) {
                        StageScreen.itemImage = Image.createImage("/item.png");
                    }
                    if (StageScreen.bgImage == null) {
                        // The background cycles with the level: levels 0 and 3 use bg1, 1 and 4
                        // bg2, 2 and 5 bg3.
                        StageScreen.bgImage = Image.createImage("/bg" + (this.level % 3 + 1) + ".png");
                    }
                    if (StageScreen.starImage == null) {
                        StageScreen.starImage = Image.createImage("/star.png");
                    }
                    if (StageScreen.bloodImage == null) {
                        StageScreen.bloodImage = Image.createImage("/blood.png");
                        break;
                    }
                    break;
                }
                case 2: {
                    // Step 2 loads the hero, its effect sheet, the talk portraits and the hero's
                    // bullet sheets; the file names carry heroType 0, 1 or 2.
                    if (StageScreen.heroImage == null) {
                        StageScreen.heroImage = Image.createImage("/hero" + StageScreen.heroType + ".png");
                        StageScreen.heroFrameWidth = (byte)(StageScreen.heroImage.getWidth() / 6);
                        StageScreen.heroFrameHeight = (byte)StageScreen.heroImage.getHeight();
                    }
                    if (StageScreen.heroEffectImage == null) {
                        StageScreen.heroEffectImage = Image.createImage("/heroeffect.png");
                    }
                    if (StageScreen.headImage == null) {
                        StageScreen.headImage = Image.createImage("/head.png");
                    }
                    if (StageScreen.heroBulletImage == null) {
                        StageScreen.heroBulletImage = Image.createImage("/herobullet" + StageScreen.heroType + ".png");
                    }
                    if (StageScreen.laserImage == null) {
                        StageScreen.laserImage = Image.createImage("/laser" + StageScreen.heroType + ".png");
                    }
                    if (StageScreen.shieldImage == null) {
                        StageScreen.shieldImage = Image.createImage("/insurance" + StageScreen.heroType + ".png");
                    }
                    break;
                }
                case 3: {
                    // releaseImages in step 0 sets both pools to null, so each loading run builds
                    // them again here.
                    if (this.heroBullets == null) {
                        // The pools are made once and reused.
                        this.heroBullets = new Bullet(this.maxHeroBullets);
                    }
                    if (this.enemyBullets == null) {
                        this.enemyBullets = new Bullet(this.maxEnemyBullets);
                    }
                    // Enemy bullet, explosion, death and banner sheets, read directly by
                    // drawEnemyBullets, drawMonsters, drawHero and drawBanner.
                    if (StageScreen.enemyBulletImage == null) {
                        StageScreen.enemyBulletImage = Image.createImage("/mBullet.png");
                    }
                    if (StageScreen.enemyBullet1Image == null) {
                        StageScreen.enemyBullet1Image = Image.createImage("/mBullet1.png");
                    }
                    if (StageScreen.enemyBullet4Image == null) {
                        StageScreen.enemyBullet4Image = Image.createImage("/mBullet4.png");
                    }
                    if (StageScreen.enemyBullet3Image == null) {
                        StageScreen.enemyBullet3Image = Image.createImage("/mBullet3.png");
                    }
                    if (StageScreen.enemyLaserImage == null) {
                        StageScreen.enemyLaserImage = Image.createImage("/laser1.png");
                    }
                    if (StageScreen.enemyBullet6Image == null) {
                        StageScreen.enemyBullet6Image = Image.createImage("/mBullet6.png");
                    }
                    if (StageScreen.bombImage == null) {
                        StageScreen.bombImage = Image.createImage("/bomb0.png");
                    }
                    if (StageScreen.bombFlashImage == null) {
                        StageScreen.bombFlashImage = Image.createImage("/bomb1.png");
                    }
                    if (StageScreen.monsterDeadImage == null) {
                        StageScreen.monsterDeadImage = Image.createImage("/mDead.png");
                    }
                    if (StageScreen.monsterDead1Image == null) {
                        StageScreen.monsterDead1Image = Image.createImage("/mDead1.png");
                    }
                    if (StageScreen.heroDeadEffectImage == null) {
                        StageScreen.heroDeadEffectImage = Image.createImage("/hDead.png");
                    }
                    if (StageScreen.heroDeadImage == null) {
                        StageScreen.heroDeadImage = Image.createImage("/heroDead.png");
                    }
                    if (StageScreen.resultImage == null) {
                        StageScreen.resultImage = Image.createImage("/winfailure.png");
                        break;
                    }
                    break;
                }
                case 4: {
                    // Step 4 follows step 0 so initStage makes a new monster pool after
                    // releaseImages dropped the old one; then the regular monster sheets load.
                    this.initStage();
                    this.loadMonsterImages();
                    break;
                }
                case 6: {
                    // Step 6 sizes per-round arrays: six stars with five values each, and one
                    // [state, frame] pair per grid cell. A 176 x 208 screen, for example, gives
                    // 176 / 24 = 7 columns and 208 / 24 = 8 rows, so 56 cells.
                    StageScreen.starData = null;
                    StageScreen.starData = new int[6][5];
                    this.gridCells = null;
                    this.gridCols = GameCanvas.screenWidth / this.gridCell;
                    this.gridRows = GameCanvas.screenHeight / this.gridCell;
                    this.cellCount = this.gridCols * this.gridRows;
                    this.gridCells = new int[this.cellCount][2];
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception ex2) {}
        ++this.phase;
    }
    private void unloadReadyImage() {
        StageScreen.readyImage = null;
    }
    /**
     * Loads the hero-select art when the ready text is confirmed; unloadSelectImages drops it
     * again when the choice is confirmed.
     */
    private void loadSelectImages() {
        try {
            if (StageScreen.selectHeroImage == null) {
                StageScreen.selectHeroImage = Image.createImage("/selecthero.png");
            }
            if (StageScreen.airImage == null) {
                StageScreen.airImage = Image.createImage("/air.png");
            }
            if (StageScreen.selectCircleImage == null) {
                StageScreen.selectCircleImage = Image.createImage("/selectcircle.png");
            }
            if (StageScreen.selectArrowImage == null) {
                StageScreen.selectArrowImage = Image.createImage("/selectarrow.png");
            }
            if (StageScreen.selectDicImage == null) {
                StageScreen.selectDicImage = Image.createImage("/selectdic.png");
            }
        }
        catch (Exception e) {
            System.out.println("load select hero res err" + e);
        }
    }
    private void unloadSelectImages() {
        StageScreen.selectHeroImage = null;
        StageScreen.airImage = null;
        StageScreen.selectCircleImage = null;
        StageScreen.selectArrowImage = null;
        StageScreen.selectDicImage = null;
    }
    /**
     * Builds the tile map once, then loads the current level's map and spawn table and places the
     * camera. It must run after loadPhaseImages step 0 so the monster pool, cleared there, is made
     * anew.
     */
    private void initStage() {
        if (this.levelMap == null) {
            this.levelMap = new TileMap();
            this.levelMap.buildImage();
        }
        this.levelMap.loadMap(this.level);
        this.spawnTable = null;
        this.spawnTable = this.levelMap.loadMonsters(this.level);
        // Centers the map horizontally: the subtraction binds before the shift, so a 192 px wide
        // map on a 176 px screen gives (192 - 176) >> 1 = 8.
        StageScreen.cameraX = TileMap.tileSize * TileMap.mapWidth - GameCanvas.screenWidth >> 1;
        // Pixels left to scroll before the top of the map shows. For example mapHeight 100,
        // blockSize 16 and a 208 px screen give (100 - 13 - 1) * 16 = 1376 px, which at 2 px per
        // tick takes 688 ticks.
        StageScreen.scrollRemaining = (TileMap.mapHeight - GameCanvas.screenHeight / TileMap.blockSize - 1) * TileMap.blockSize;
        this.scrollStep = 0;
        if (StageScreen.monsters == null) {
            StageScreen.monsters = new ActorPool(StageScreen.maxMonsters);
        }
        this.splashRays = null;
        // Sixteen [x offset, y offset, age] slots for explosion effects: slots 0 to 7 for small
        // blasts, 8 to 15 for larger ones. Every dying boss and each boss-2 side part draws
        // through this one array.
        this.splashRays = new int[16][3];
    }
    /**
     * Loads the regular monster sheets; failures are swallowed and drawMonsters skips any type
     * whose sheet is still null. clearMonsters drops them all again when a boss appears.
     */
    private void loadMonsterImages() {
        try {
            if (StageScreen.monsterImage0 == null) {
                StageScreen.monsterImage0 = Image.createImage("/monster0.png");
            }
            if (StageScreen.monsterImage1 == null) {
                StageScreen.monsterImage1 = Image.createImage("/monster1.png");
            }
            if (StageScreen.monsterImage2 == null) {
                StageScreen.monsterImage2 = Image.createImage("/monster2.png");
            }
            if (StageScreen.monsterImage3 == null) {
                StageScreen.monsterImage3 = Image.createImage("/monster3.png");
            }
            if (StageScreen.monsterImage5 == null) {
                StageScreen.monsterImage5 = Image.createImage("/monster5.png");
            }
            if (StageScreen.monsterImage6 == null) {
                StageScreen.monsterImage6 = Image.createImage("/monster6.png");
            }
            if (StageScreen.monsterImage7 == null) {
                StageScreen.monsterImage7 = Image.createImage("/monster7.png");
            }
            if (StageScreen.monsterImage8 == null) {
                StageScreen.monsterImage8 = Image.createImage("/monster8.png");
            }
            if (StageScreen.monsterImage9 == null) {
                StageScreen.monsterImage9 = Image.createImage("/monster9.png");
            }
            if (StageScreen.monsterImage10 == null) {
                StageScreen.monsterImage10 = Image.createImage("/monster10.png");
            }
            if (StageScreen.monsterImage11 == null) {
                StageScreen.monsterImage11 = Image.createImage("/monster11.png");
            }
        }
        catch (Exception ex) {}
    }
    /**
     * Drops the monster pool, both bullet pools and the stage images. The frame, star, health-bar,
     * hero-effect, hero-bullet, ready, win and select images are kept.
     */
    public void releaseImages() {
        StageScreen.monsters = null;
        this.enemyBullets = null;
        this.heroBullets = null;
        StageScreen.bgImage = null;
        StageScreen.heroImage = null;
        StageScreen.bombImage = null;
        StageScreen.bombFlashImage = null;
        StageScreen.monsterDeadImage = null;
        StageScreen.monsterDead1Image = null;
        StageScreen.monsterTagImage = null;
        StageScreen.laserImage = null;
        StageScreen.numberImage = null;
        StageScreen.itemImage = null;
        StageScreen.monsterImage0 = null;
        StageScreen.monsterImage1 = null;
        StageScreen.monsterImage2 = null;
        StageScreen.monsterImage3 = null;
        StageScreen.monsterImage5 = null;
        StageScreen.monsterImage6 = null;
        StageScreen.monsterImage7 = null;
        StageScreen.monsterImage8 = null;
        StageScreen.monsterImage9 = null;
        StageScreen.monsterImage10 = null;
        StageScreen.monsterImage11 = null;
        StageScreen.shieldImage = null;
        StageScreen.heroDeadEffectImage = null;
        StageScreen.resultImage = null;
        StageScreen.heroDeadImage = null;
        StageScreen.boss0Image = null;
        StageScreen.boss1Image = null;
        StageScreen.boss2Image = null;
        StageScreen.boss2HeadImage = null;
        StageScreen.boss2FaceImage = null;
        StageScreen.enemyBulletImage = null;
        StageScreen.enemyBullet1Image = null;
        StageScreen.enemyBullet4Image = null;
        StageScreen.enemyBullet3Image = null;
        StageScreen.enemyLaserImage = null;
        StageScreen.enemyBullet6Image = null;
        StageScreen.boss0SubImage = null;
        StageScreen.headImage = null;
    }
    /**
     * Resets lives, score and weapon for a new game; bombs depend on the saved difficulty, 2 when
     * it is 1 and 6 otherwise.
     */
    private void resetHero() {
        this.hitTimer = 0;
        this.hurtFlag = 0;
        this.lives = 3;
        this.score = 0;
        this.nextLifeScore = 30000;
        this.health = 4;
        this.weaponType = 0;
        this.weaponLevel = 0;
        if (this.canvas.highScores.savedDifficulty == 1) {
            this.bombs = 2;
        }
        else {
            this.bombs = 6;
        }
    }
    /**
     * Prepares a round and sets state 0 so init starts loading again. With restartPending set it
     * first returns to level 0, resets the hero and writes a new-game save.
     */
    private void resetRound() {
        if (StageScreen.restartPending) {
            this.level = 0;
            this.resetHero();
            // The arguments follow the order of init's save after a win: level, lives, health,
            // weapon type, weapon level, bombs, score, hero type.
            this.canvas.saveSettings((byte)0, 3, 6, (byte)0, (byte)0, 6, 0, StageScreen.heroType);
        }
        this.chargeTicks = 0;
        // The hero starts at the bottom center: x = (screenWidth / 2) << 8 and y = (screenHeight -
        // 20) << 8, since - binds tighter than << and shifts group left to right.
        StageScreen.heroX = GameCanvas.screenWidth >> 1 << 8;
        StageScreen.heroY = GameCanvas.screenHeight - 20 << 8;
        // -1 hides the pickup blast, which drawGame draws while this is 0 or more.
        this.bombEffectFrame = -1;
        this.lostMonster = false;
        this.bossActive = false;
        StageScreen.heroFlash = false;
        this.gridTimer = this.gridPeriod;
        this.shakeTicks = 0;
        this.titleX = 200;
        // phase 0 makes the next loading run begin by releasing images.
        this.phase = 0;
        this.outcome = 0;
        this.survivalTicks = 0;
        this.resultX = -150;
        this.kills = 0;
        this.pauseTicks = 10;
        this.introTicks = 0;
        StageScreen.restartPending = false;
        this.state = 0;
    }
    /**
     * keyPressed calls this only while level + 1 <= 5, so level stays within the six levelNames.
     */
    private void nextLevel() {
        ++this.level;
        this.resetRound();
    }
    /**
     * A loss is tested first, so a hero out of health and lives loses even when the scroll is
     * done. A win needs the scroll finished and more than 10 counted survival ticks.
     */
    private int checkOutcome() {
        if (this.health <= 0 && this.lives <= 0) {
            return -1;
        }
        if (StageScreen.scrollRemaining == 0 && this.survivalTicks > 10) {
            return 1;
        }
        return 0;
    }
    /**
     * Each call advances the stage by one tick. States 1 and 6 do nothing here and wait for keys.
     */
    public void init() {
        ++StageScreen.frameCount;
        switch (this.state) {
            // Runs one loading step per tick; once phase reaches 17 the screen moves on to either
            // the ready text or the level-name talk.
            case 0: {
                this.loadPhaseImages();
                if (this.phase >= 17) {
                    if (StageScreen.showReady) {
                        this.state = 1;
                        DialogBox.startPanel(10, 95, 156, 110, 255, 0, -1);
                        DialogBox.setPagedText(StageScreen.readyText, true);
                        StageScreen.showReady = false;
                        break;
                    }
                    // introTicks restarts so drawTalk replays the panel's opening animation.
                    this.state = 2;
                    this.introTicks = 0;
                    DialogBox.startPanel(10, GameCanvas.screenHeight - this.hudHeight, GameCanvas.screenHeight - 20, 40, 255, 0, -1);
                    DialogBox.setPagedText(StageScreen.levelNames[this.level], false);
                }
                break;
            }
            case 2: {
                // While the level name shows, keeps the music going: track 5 during a boss,
                // otherwise track 0 on even levels and 1 on odd ones.
                if (this.bossActive) {
                    this.canvas.playSound(5, -1);
                    break;
                }
                this.canvas.playSound(this.level % 2, -1);
                break;
            }
            case 3: {
                // Nothing moves until pauseTicks runs out.
                if (this.pauseTicks > 0) {
                    --this.pauseTicks;
                    break;
                }
                // Scrolls by scrollSpeed and clamps at 0 so the checks for exactly 0 fire: with 1
                // px left, 1 - 2 = -1 becomes 0.
                if (StageScreen.scrollRemaining > 0) {
                    StageScreen.scrollRemaining -= this.scrollSpeed;
                }
                if (StageScreen.scrollRemaining < 0) {
                    StageScreen.scrollRemaining = 0;
                }
                // Order matters: spawns join before moving, monsters move before they fire, and
                // hero bullets test hits against positions already updated this tick.
                this.updateSpawns();
                this.moveMonsters();
                this.monsterFire();
                this.moveEnemyBullets();
                this.applyBombArea();
                this.moveHeroBullets();
                // hitTimer counts down every play tick and stops at 0; reaching 0 also ends the
                // respawn glow.
                if (--this.hitTimer <= 0) {
                    this.hitTimer = 0;
                    StageScreen.heroFlash = false;
                }
                // A fatal hit sets hitTimer to 42, so 17 ticks later it reaches 25 and, if a life
                // is left, the hero returns with health 4, bombs refilled by difficulty and the
                // basic weapon, placed 20 px below the screen. A non-fatal hit sets only 20, which
                // never reaches this check.
                if (this.hitTimer == 25 && this.lives > 0) {
                    --this.lives;
                    this.health = 4;
                    if (this.canvas.highScores.savedDifficulty == 1) {
                        this.bombs = 2;
                    }
                    else {
                        this.bombs = 6;
                    }
                    this.weaponLevel = 0;
                    this.chargeTicks = 0;
                    this.weaponType = 0;
                    StageScreen.heroFlash = true;
                    StageScreen.heroX = GameCanvas.screenWidth >> 1 << 8;
                    // While hitTimer is 21 to 24, scrollCamera lifts the hero back up 12 px per
                    // call.
                    StageScreen.heroY = GameCanvas.screenHeight + 20 << 8;
                }
                if (this.outcome == 0) {
                    this.heroFire();
                    // weaponLevel 2 is temporary: after 100 ticks at level 2 it falls back to 1
                    // and the count restarts.
                    if (this.weaponLevel == 2) {
                        if (this.chargeTicks < 100) {
                            ++this.chargeTicks;
                        }
                        else {
                            this.chargeTicks = 0;
                            this.weaponLevel = 1;
                        }
                    }
                    // Both checks run every tick. Each skips its damage while hitTimer is above 0,
                    // but heroHitMonster still collects items then.
                    final boolean hitHero = this.enemyBulletHitsHero();
                    final int hitId = this.heroHitMonster();
                    // Damage comes from a bullet hit or from touching a monster of type 0 to 8 or
                    // a boss (20 and up); results 9 to 19 and -1 cause none, and heroHitMonster
                    // returns item numbers for pickups.
                    if ((hitId >= 0 && hitId < 9) || hitId >= 20 || hitHero) {
                        this.hurtFlag = 1;
                        // At 0 health the hit is fatal: the screen shakes and hitTimer is set to
                        // 42 for the death sequence. Otherwise hitTimer 20 gives a spell in which
                        // neither bullets nor contact can hurt.
                        if (this.health > 0) {
                            --this.health;
                            if (this.health == 0) {
                                this.shakeTicks = 5;
                                this.hitTimer = 42;
                            }
                            else {
                                this.hitTimer = 20;
                            }
                        }
                    }
                    // Levels 0, 2 and 4 count survival as soon as the scroll ends; boss levels
                    // only after moveMonsters sets lostMonster on removing the boss.
                    if (StageScreen.scrollRemaining == 0 && (this.level == 0 || this.level == 2 || this.level == 4 || this.lostMonster)) {
                        ++this.survivalTicks;
                    }
                    if (this.bossActive) {
                        this.canvas.playSound(5, -1);
                    }
                    else {
                        this.canvas.playSound(this.level % 2, -1);
                    }
                    // On a win the next level is saved if there is one (level + 1 < 6), with the
                    // current stats, and phaseStartTick marks the start of the banner timing used
                    // below and in keyPressed.
                    this.outcome = this.checkOutcome();
                    if (this.outcome == 1) {
                        if (this.level + 1 < this.maxLevel) {
                            this.canvas.saveSettings((byte)(this.level + 1), this.lives, this.health, this.weaponType, this.weaponLevel, this.bombs, this.score, StageScreen.heroType);
                        }
                        this.phaseStartTick = GameCanvas.frameCount;
                        this.canvas.playSound(2, 1);
                    }
                    if (this.outcome == -1) {
                        this.phaseStartTick = GameCanvas.frameCount;
                        this.canvas.playSound(3, 1);
                    }
                    break;
                }
                // After a loss the banner waits 20 ticks, then slides in 25 px per tick and stops
                // at the screen center. On a 176 px screen it goes -150, -125, ... 100, clamped to
                // 88 on the tenth move.
                if (this.outcome == -1 && GameCanvas.frameCount - this.phaseStartTick >= 20) {
                    if (GameCanvas.frameCount - this.phaseStartTick < 50) {
                        if ((this.resultX += 25) > GameCanvas.screenWidth >> 1) {
                            this.resultX = GameCanvas.screenWidth >> 1;
                        }
                    }
                    else if (this.outcome == 1) {
                        this.resultX += 25;
                    }
                }
                // On a win the hero flies up 5 px per tick until 100 px above the screen, while
                // the banner slides to the center for 30 ticks and then keeps moving right until
                // drawBanner replaces it with the score table.
                if (this.outcome == 1) {
                    if (StageScreen.heroY > -25600) {
                        StageScreen.heroY -= 1280;
                    }
                    if (GameCanvas.frameCount - this.phaseStartTick < 30) {
                        if ((this.resultX += 25) > GameCanvas.screenWidth >> 1) {
                            this.resultX = GameCanvas.screenWidth >> 1;
                        }
                    }
                    else if (this.outcome == 1) {
                        this.resultX += 25;
                    }
                }
                break;
            }
            // Hero select plays track 1.
            case 7: {
                this.canvas.playSound(1, -1);
                break;
            }
            default:
                break;
        }
    }
    /**
     * Negative codes are device keys paired with the number keys: -1/-2 with 2/8, -3/-4 with 4/6,
     * -5 with 5. -6 also confirms, and -7 leaves.
     */
    public void keyPressed(final int key) {
        switch (this.state) {
            // Ready text: -7 returns to the menu with saved data flagged; confirming moves to hero
            // select, and 2 and 8 page through the text.
            case 1: {
                if (key == -7) {
                    GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
                    MenuScreen.hasSaveData = true;
                }
                if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
                    this.unloadReadyImage();
                    this.loadSelectImages();
                    this.state = 7;
                    // changeHero(0) keeps the current hero and only restarts the select animation.
                    this.changeHero(0);
                    this.canvas.playSound(1, -1);
                }
                if (key == -2 || key == Canvas.KEY_NUM8) {
                    DialogBox.scrollBy(1);
                }
                if (key == -1 || key == Canvas.KEY_NUM2) {
                    DialogBox.scrollBy(-1);
                }
                break;
            }
            // Level-name talk: confirming starts play; only paging down is offered here.
            case 2: {
                if (key == -7) {
                    GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
                    MenuScreen.hasSaveData = true;
                }
                if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
                    this.state = 3;
                }
                if (key == -2 || key == Canvas.KEY_NUM8) {
                    DialogBox.scrollBy(1);
                }
                break;
            }
            case 3: {
                if (key == -7) {
                    GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
                    MenuScreen.hasSaveData = true;
                }
                // Every key event in play passes through scrollCamera, which fires bombs and moves
                // the hero from the direction flags.
                this.scrollCamera(key);
                // Stops here unless the key is 5 or -5 (not -6) and more than 50 ticks have passed
                // since phaseStartTick, such as the tick the outcome was decided. While outcome is
                // 0 neither branch below applies.
                if ((key != -5 && key != Canvas.KEY_NUM5) || GameCanvas.frameCount - this.phaseStartTick <= 50) {
                    break;
                }
                if (this.outcome == 1) {
                    // End-of-level bonus: 300 per health point and 500 per bomb left, so health 4
                    // and 3 bombs add 1200 + 1500 = 2700, plus 6000 for 10 or more item-12
                    // pickups.
                    this.score = this.score + this.health * 300 + this.bombs * 500;
                    if (this.kills >= 10) {
                        this.score += 6000;
                    }
                    // One life per 30000 threshold passed: a score of 65000 with the threshold at
                    // 30000 gives two lives and moves it to 90000. The test is strictly greater,
                    // so exactly 30000 earns nothing.
                    while (this.score > this.nextLifeScore) {
                        ++this.lives;
                        this.nextLifeScore += 30000;
                    }
                    // Levels 0 to 4 lead to the next level; winning level 5 opens the win text in
                    // state 6.
                    if (this.level + 1 <= 5) {
                        this.nextLevel();
                        break;
                    }
                    this.state = 6;
                    DialogBox.startPanel(10, 95, 156, 110, 255, 0, -1);
                    DialogBox.setPagedText(StageScreen.winText, true);
                    this.canvas.playSound(4, -1);
                    break;
                }
                // A loss returns to the menu and writes a new-game save; restartPending makes the
                // next update restart from level 0.
                if (this.outcome == -1) {
                    GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
                    this.resetHero();
                    StageScreen.restartPending = true;
                    this.resetHero();
                    this.canvas.saveSettings((byte)0, 3, 6, (byte)0, (byte)0, 6, 0, StageScreen.heroType);
                    this.canvas.savedProgress = 0;
                    MenuScreen.hasSaveData = false;
                }
                break;
            }
            case 5: {
                if (key == -7) {
                    GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
                }
                break;
            }
            // Win text: confirming returns to the menu and, if the score ranks, adds it with an
            // empty name and opens name editing in the menu.
            case 6: {
                if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
                    GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
                    if (this.canvas.highScores.isHiscore(this.score)) {
                        this.canvas.highScores.addScore(this.score, "");
                        this.canvas.highScores.editing = true;
                        MenuScreen.state = 3;
                        MenuScreen.hasSaveData = false;
                    }
                    // The game is over after the final win: the save is wiped to a new game.
                    StageScreen.restartPending = true;
                    this.canvas.saveSettings((byte)0, 3, 6, (byte)0, (byte)0, 6, 0, StageScreen.heroType);
                    this.canvas.savedProgress = 0;
                    MenuScreen.hasSaveData = false;
                }
                if (key == -2 || key == Canvas.KEY_NUM8) {
                    DialogBox.scrollBy(1);
                }
                if (key == -1 || key == Canvas.KEY_NUM2) {
                    DialogBox.scrollBy(-1);
                }
                break;
            }
            // Hero select: confirming frees the select art, opens the level-name talk and loads
            // the chosen hero's bullet sheets; 4 and 6 cycle through the three heroes.
            case 7: {
                if (key == -7) {
                    GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
                    MenuScreen.hasSaveData = true;
                }
                if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
                    this.state = 2;
                    this.unloadSelectImages();
                    this.introTicks = 0;
                    DialogBox.startPanel(10, GameCanvas.screenHeight - this.hudHeight, GameCanvas.screenHeight - 20, 40, 255, 0, -1);
                    DialogBox.setPagedText(StageScreen.levelNames[this.level], false);
                    this.loadBulletImages();
                }
                if (key == -3 || key == Canvas.KEY_NUM4) {
                    this.changeHero(-1);
                }
                if (key == -4 || key == Canvas.KEY_NUM6) {
                    this.changeHero(1);
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * x and y arrive in pixels, as monsterFire shifts positions right by 8 before passing them,
     * while the velocities are fixed point. With all maxMonsters slots active the call does
     * nothing.
     */
    static void spawnMonster(final int type, final int x, final int y, final int vx, final int vy, final int maxHp, final int bounty) {
        // Types 0, 2 and 4 take the lowest free slot, all others the highest
        if (type != 0 && type != 2 && type != 4) {
            for (int i = StageScreen.maxMonsters - 1; i >= 0; --i) {
                if (StageScreen.monsters.active[i] == 0) {
                    StageScreen.monsters.configure(i, type, x, y, vx, vy, maxHp, bounty);
                    return;
                }
            }
        }
        else {
            for (int i = 0; i < StageScreen.maxMonsters; ++i) {
                if (StageScreen.monsters.active[i] == 0) {
                    StageScreen.monsters.configure(i, type, x, y, vx, vy, maxHp, bounty);
                    return;
                }
            }
        }
    }
    /**
     * Runs once per play tick: arms the boss warning banner, brings in the boss when the scroll
     * ends, then fires the spawn-table entries of the current map row.
     */
    private void updateSpawns() {
        // On boss levels, about 16 px before the scroll ends, the warning banner restarts its
        // slide. At 2 px per tick the four-value window is hit twice, which only restarts the same
        // slide.
        if (StageScreen.scrollRemaining >= 15 && StageScreen.scrollRemaining <= 18 && (this.level == 1 || this.level == 3 || this.level == 5)) {
            this.phaseStartTick = GameCanvas.frameCount;
            this.titleX = -50;
        }
        // bossActive makes this happen once per round. The regular monsters and their sheets are
        // cleared, the boss art loads with errors swallowed, and the boss enters at the top center
        // falling 2 px per tick.
        if (StageScreen.scrollRemaining == 0 && !this.bossActive) {
            if (this.level == 1) {
                try {
                    this.clearMonsters();
                    Thread.sleep(1L);
                    if (this.level == 1) {
                        if (StageScreen.boss0Image == null) {
                            StageScreen.boss0Image = Image.createImage("/boss_0.png");
                        }
                        StageScreen.boss0SubImage = null;
                        StageScreen.boss0SubImage = Image.createImage("/boss_0_1.png");
                    }
                }
                catch (Exception ex) {}
                spawnMonster(20, GameCanvas.screenWidth >> 1, 0, 0, 512, 0, 0);
                this.bossActive = true;
                this.canvas.playSound(5, -1);
            }
            if (this.level == 3) {
                try {
                    this.clearMonsters();
                    Thread.sleep(1L);
                    if (this.level == 3 && StageScreen.boss1Image == null) {
                        StageScreen.boss1Image = Image.createImage("/boss_1.png");
                    }
                }
                catch (Exception ex2) {}
                spawnMonster(21, GameCanvas.screenWidth >> 1, 0, 0, 512, 0, 0);
                this.bossActive = true;
                this.canvas.playSound(5, -1);
            }
            if (this.level == 5) {
                try {
                    this.clearMonsters();
                    Thread.sleep(1L);
                    if (this.level == 5) {
                        if (StageScreen.boss2Image == null) {
                            StageScreen.boss2Image = Image.createImage("/boss_2_0.png");
                        }
                        if (StageScreen.boss2HeadImage == null) {
                            StageScreen.boss2HeadImage = Image.createImage("/boss_2_1.png");
                        }
                        if (StageScreen.boss2FaceImage == null) {
                            StageScreen.boss2FaceImage = Image.createImage("/boss_2_3.png");
                        }
                        StageScreen.boss0SubImage = null;
                        StageScreen.boss0SubImage = Image.createImage("/boss_2_4.png");
                    }
                }
                catch (Exception ex3) {}
                spawnMonster(22, GameCanvas.screenWidth >> 1, 0, 0, 512, 0, 0);
                this.bossActive = true;
                this.canvas.playSound(5, -1);
            }
        }
        // Each spawn-table row holds groups of four ints: monster type, x in pixels, a countdown
        // and a period. The row comes from the scroll position, so it stays current for blockSize
        // / scrollSpeed ticks, and row 0 stays current once the scroll ends.
        final int row = StageScreen.scrollRemaining / TileMap.blockSize;
        if (row >= 0 && row < this.spawnTable.length && this.spawnTable[row].length > 0) {
            for (int i = 0; i < this.spawnTable[row].length / 4; ++i) {
                // An entry spawns while its countdown is 0 or more and divisible by the period.
                // Countdown 6 with period 3 spawns at 6, 3 and 0, then goes negative and stops,
                // giving spawns period ticks apart.
                if (this.spawnTable[row][i * 4 + 2] >= 0 && this.spawnTable[row][i * 4 + 2] % this.spawnTable[row][i * 4 + 3] == 0) {
                    switch (this.spawnTable[row][i * 4]) {
                        case 0: {
                            // Falling speed depends on the tile column: columns 1, 3, 7 and 9 fall
                            // 8 px per tick, 0, 4, 6 and 11 fall 6, the rest 10. With 16 px tiles,
                            // x = 40 is column 2 and falls 10 px.
                            final int tileCol = this.spawnTable[row][i * 4 + 1] / TileMap.tileSize;
                            int slowdown = 0;
                            if (tileCol == 1 || tileCol == 3 || tileCol == 7 || tileCol == 9) {
                                slowdown = 2;
                            }
                            else if (tileCol == 0 || tileCol == 4 || tileCol == 6 || tileCol == 11) {
                                slowdown = 4;
                            }
                            spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, 10 - slowdown << 8, 0, 0);
                            break;
                        }
                        case 1: {
                            int dx = 0;
                            int hp = 0;
                            // Moves toward the middle at 1 px per tick from whichever half it
                            // appears in, while falling 3 px per tick.
                            if (this.spawnTable[row][i * 4 + 1] >= GameCanvas.screenWidth >> 1) {
                                dx = -256;
                                hp = -50;
                            }
                            else {
                                dx = 256;
                                hp = 50;
                            }
                            spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, dx, 768, hp, 0);
                            break;
                        }
                        case 2: {
                            // Falls at the scroll speed, so it keeps its place on the background.
                            spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, this.scrollSpeed << 8, 0, 0);
                            break;
                        }
                        case 3: {
                            spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, 768, 0, 0);
                            break;
                        }
                        case 4: {
                            int vx = 0;
                            int hp = 0;
                            if (this.spawnTable[row][i * 4 + 1] <= GameCanvas.screenWidth >> 1) {
                                vx = 1280;
                                hp = 256;
                            }
                            else {
                                vx = -1280;
                                hp = -256;
                            }
                            break;
                        }
                        case 5: {
                            spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, 768, 0, 0);
                            break;
                        }
                        case 6: {
                            // Table type 6 spawns monster type 7, which later releases type 8
                            // monsters in monsterFire.
                            spawnMonster(7, this.spawnTable[row][i * 4 + 1], 0, 0, 512, 0, 0);
                            break;
                        }
                        case 10: {
                            // On difficulty 1 this pickup appears only when a draw from 0 to 999
                            // exceeds 500, about half the time; other difficulties always spawn
                            // it.
                            if (this.canvas.highScores.savedDifficulty == 1) {
                                if (Math.abs(GameCanvas.random.nextInt()) % 1000 > 500) {
                                    spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, this.scrollSpeed << 8, 0, 0);
                                }
                            }
                            else {
                                spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, this.scrollSpeed << 8, 0, 0);
                            }
                            break;
                        }
                        case 11: {
                            // On difficulty 1 this one needs a draw above 700, about three times
                            // in ten.
                            if (this.canvas.highScores.savedDifficulty == 1) {
                                if (Math.abs(GameCanvas.random.nextInt()) % 1000 > 700) {
                                    spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, this.scrollSpeed << 8, 0, 0);
                                }
                            }
                            else {
                                spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, this.scrollSpeed << 8, 0, 0);
                            }
                            break;
                        }
                        case 12:
                        case 13: {
                            spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, this.scrollSpeed << 8, 0, 0);
                            break;
                        }
                        case 30: {
                            spawnMonster(30, this.spawnTable[row][i * 4 + 1], 0, 0, 768, 0, 0);
                            break;
                        }
                        case 31: {
                            spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, 768, 0, 0);
                            break;
                        }
                        case 32: {
                            spawnMonster(this.spawnTable[row][i * 4], this.spawnTable[row][i * 4 + 1], 0, 0, 768, 0, 0);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // The countdown drops on every tick the row is current, whether or not it spawned.
                this.spawnTable[row][i * 4 + 2]--;
            }
        }
    }
    /**
     * Deactivates every monster and drops the regular monster sheets before a boss appears;
     * drawMonsters skips those types while their sheets are null.
     */
    private void clearMonsters() {
        for (int i = 0; i < StageScreen.maxMonsters; ++i) {
            if (StageScreen.monsters.active[i] != 0) {
                StageScreen.monsters.active[i] = 0;
            }
        }
        StageScreen.monsterImage0 = null;
        StageScreen.monsterImage1 = null;
        StageScreen.monsterImage2 = null;
        StageScreen.monsterImage3 = null;
        StageScreen.monsterImage5 = null;
        StageScreen.monsterImage6 = null;
        StageScreen.monsterImage7 = null;
        StageScreen.monsterImage8 = null;
        StageScreen.monsterImage9 = null;
        StageScreen.monsterImage10 = null;
        StageScreen.monsterImage11 = null;
        System.gc();
    }
    private void moveMonsters() {
        try {
            for (int i = 0; i < StageScreen.maxMonsters; ++i) {
                if (StageScreen.monsters.active[i] != 0) {
                    // Type 8 and types 10 to 19 stop falling once the scroll ends, so they stay on
                    // screen.
                    if (StageScreen.scrollRemaining == 0 && (StageScreen.monsters.type[i] == 8 || (StageScreen.monsters.type[i] > 9 && StageScreen.monsters.type[i] < 20))) {
                        StageScreen.monsters.velocity[i][1] = 0;
                    }
                    StageScreen.monsters.update(i);
                    // A monster leaves the pool only when it is past an edge and moving outward or
                    // standing still, so one that starts off screen and moves in is kept.
                    if ((StageScreen.monsters.position[i][0] >> 8 < 0 && StageScreen.monsters.velocity[i][0] <= 0) || (StageScreen.monsters.position[i][0] >> 8 > GameCanvas.screenWidth + StageScreen.cameraX && StageScreen.monsters.velocity[i][0] >= 0) || (StageScreen.monsters.position[i][1] >> 8 < 0 && StageScreen.monsters.velocity[i][1] <= 0) || (StageScreen.monsters.position[i][1] >> 8 > GameCanvas.screenHeight && StageScreen.monsters.velocity[i][1] >= 0)) {
                        StageScreen.monsters.active[i] = 0;
                    }
                    else if (StageScreen.monsters.age[i] > StageScreen.monsters.reward[i]) {
                        if (StageScreen.monsters.type[i] >= 20 && StageScreen.monsters.type[i] <= 22) {
                            this.lostMonster = true;
                        }
                        StageScreen.monsters.active[i] = 0;
                    }
                    // Type 2 is also removed when it reaches the bottom fifth of the screen: on a
                    // 208 px screen, below y = 208 - 41 = 167.
                    if (StageScreen.monsters.active[i] != 0 && StageScreen.monsters.type[i] == 2 && StageScreen.monsters.position[i][1] >> 8 > GameCanvas.screenHeight - GameCanvas.screenHeight / 5) {
                        StageScreen.monsters.active[i] = 0;
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("move monsters ERROR " + e);
        }
    }
    /**
     * For kind 3 pickups, shows the points given, rising 10 px per tick for the first five ticks
     * after heroHitMonster set age to 0: 1000 for type 10, 300 for type 12 and 500 for 13 and up,
     * the amounts heroHitMonster adds.
     */
    private void drawMonsterEffects(final Graphics g) {
        for (int i = 0; i < StageScreen.maxMonsters; ++i) {
            if (StageScreen.monsters.active[i] != 0 && StageScreen.monsters.type[i] > 9 && StageScreen.monsters.type[i] < 20 && StageScreen.monsters.age[i] >= 0 && StageScreen.monsters.kind[i] == 3) {
                if (StageScreen.monsters.age[i] < 5) {
                    if (StageScreen.monsters.type[i] == 10) {
                        DialogBox.drawNumber(g, (StageScreen.monsters.position[i][0] >> 8) - StageScreen.cameraX, (StageScreen.monsters.position[i][1] >> 8) - StageScreen.monsters.age[i] * 10, 1000, StageScreen.numberImage, 12, 0, 0);
                    }
                    if (StageScreen.monsters.type[i] == 12) {
                        DialogBox.drawNumber(g, (StageScreen.monsters.position[i][0] >> 8) - StageScreen.cameraX, (StageScreen.monsters.position[i][1] >> 8) - StageScreen.monsters.age[i] * 10, 300, StageScreen.numberImage, 12, 0, 0);
                    }
                    if (StageScreen.monsters.type[i] >= 13) {
                        DialogBox.drawNumber(g, (StageScreen.monsters.position[i][0] >> 8) - StageScreen.cameraX, (StageScreen.monsters.position[i][1] >> 8) - StageScreen.monsters.age[i] * 10, 500, StageScreen.numberImage, 12, 0, 0);
                    }
                }
            }
        }
    }
    /**
     * Draws living monsters (age < 0) from their sheets and dying ones (age >= 0) by kind. Sheets
     * are horizontal frame strips: the clip is set to one frame and the image is shifted left by
     * frame * width. An exception is logged and ends the monster drawing for that frame.
     */
    private void drawMonsters(final Graphics g) {
        try {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(MathTables.colorRed);
            for (int i = 0; i < StageScreen.maxMonsters; ++i) {
                if (StageScreen.monsters.active[i] != 0) {
                    if (StageScreen.monsters.age[i] < 0) {
                        switch (StageScreen.monsters.type[i]) {
                            case 0: {
                                if (StageScreen.monsterImage0 != null) {
                                    // Frame width is a quarter of the sheet; animState[i][0] picks
                                    // the frame by shifting the sheet left while the clip stays on
                                    // one frame.
                                    final int w = StageScreen.monsterImage0.getWidth() >> 2;
                                    final int h = StageScreen.monsterImage0.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage0, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 1: {
                                if (StageScreen.monsterImage1 != null) {
                                    final int w = StageScreen.monsterImage1.getWidth() >> 1;
                                    final int h = StageScreen.monsterImage1.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage1, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 2: {
                                // Types 2 and 31 are drawn only while life is 0 or less; the hit
                                // tests and contact test skip them under the same condition, so
                                // until then they can be neither seen, hit nor touched.
                                if (StageScreen.monsterImage2 != null && StageScreen.monsters.life[i] <= 0) {
                                    final int w = StageScreen.monsterImage2.getWidth() >> 2;
                                    final int h = StageScreen.monsterImage2.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage2, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 3: {
                                if (StageScreen.monsterImage3 != null) {
                                    final int w = StageScreen.monsterImage3.getWidth() >> 1;
                                    final int h = StageScreen.monsterImage3.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage3, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                    if (StageScreen.monsterTagImage != null) {
                                        final int tagY = y + ((h >> 1) + 20);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        g.drawImage(StageScreen.monsterTagImage, (StageScreen.monsters.position[i][0] >> 8) - StageScreen.cameraX, tagY, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                                break;
                            }
                            case 5: {
                                if (StageScreen.monsterImage5 != null) {
                                    final int w = StageScreen.monsterImage5.getWidth();
                                    final int h = StageScreen.monsterImage5.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage5, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                    if (StageScreen.monsterTagImage != null) {
                                        final int tagY = y + ((h >> 1) + 20);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        g.drawImage(StageScreen.monsterTagImage, (StageScreen.monsters.position[i][0] >> 8) - StageScreen.cameraX, tagY, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                                break;
                            }
                            case 6: {
                                if (StageScreen.monsterImage6 != null) {
                                    final int w = StageScreen.monsterImage6.getWidth() / 2;
                                    final int h = StageScreen.monsterImage6.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage6, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                    if (StageScreen.monsterTagImage != null) {
                                        final int tagY = y + ((h >> 1) + 20);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        g.drawImage(StageScreen.monsterTagImage, (StageScreen.monsters.position[i][0] >> 8) - StageScreen.cameraX, tagY, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                                break;
                            }
                            case 7: {
                                if (StageScreen.monsterImage7 != null) {
                                    final int w = StageScreen.monsterImage7.getWidth() / 2;
                                    final int h = StageScreen.monsterImage7.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage7, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                    if (StageScreen.monsterTagImage != null) {
                                        final int tagY = y + ((h >> 1) + 10);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        g.drawImage(StageScreen.monsterTagImage, (StageScreen.monsters.position[i][0] >> 8) - StageScreen.cameraX, tagY, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                                break;
                            }
                            case 8: {
                                if (StageScreen.monsterImage8 != null) {
                                    final int w = StageScreen.monsterImage8.getWidth() / 2;
                                    final int h = StageScreen.monsterImage8.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage8, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 10:
                            case 11:
                            case 12:
                            case 13: {
                                if (StageScreen.itemImage != null) {
                                    final int w = StageScreen.itemImage.getWidth() / 11;
                                    final int h = StageScreen.itemImage.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    // Each item has two frames alternating every 4 ticks: frame =
                                    // 2 * (type - 10 + animState) + blink. Type 13 with animState
                                    // 1 uses frames 8 and 9.
                                    g.drawImage(StageScreen.itemImage, x - ((StageScreen.monsters.type[i] - 10 + StageScreen.monsters.animState[i][0] << 1) + (GameCanvas.frameCount >> 2) % 2) * w, y, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 20: {
                                if (StageScreen.boss0Image != null) {
                                    final int w = StageScreen.boss0Image.getWidth() / 4;
                                    final int h = StageScreen.boss0Image.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.boss0Image, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                    // heroBulletHitsMonster sets dead on a hit that does not kill
                                    // and the end of this loop clears it, so the extra image shows
                                    // for one frame per hit.
                                    if (StageScreen.monsters.dead[i]) {
                                        final int a = (StageScreen.monsters.position[i][0] >> 8) - (StageScreen.boss0SubImage.getWidth() >> 1) - StageScreen.cameraX;
                                        final int b = (StageScreen.monsters.position[i][1] >> 8) - StageScreen.boss0SubImage.getHeight() + 5;
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        g.drawImage(StageScreen.boss0SubImage, a, b, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                                break;
                            }
                            case 21: {
                                if (StageScreen.boss1Image != null) {
                                    final int w = StageScreen.boss1Image.getWidth();
                                    // This sheet stacks its two frames vertically, so the frame
                                    // index shifts the image up instead of left.
                                    final int h = StageScreen.boss1Image.getHeight() >> 1;
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.boss1Image, x, y - StageScreen.monsters.animState[i][0] * h, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 22: {
                                if (StageScreen.boss2Image != null) {
                                    final int w = StageScreen.boss2Image.getWidth();
                                    final int h = StageScreen.boss2Image.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.boss2Image, x, y, Graphics.TOP | Graphics.LEFT);
                                }
                                // Boss 2 has two side parts at leftTarget and rightTarget with
                                // their own hit points. hitTimer below 0 draws the intact left
                                // part; from 0 up to reward its explosion plays instead.
                                if (StageScreen.boss2HeadImage != null) {
                                    if (StageScreen.monsters.hitTimer[i] < 0) {
                                        final int w = StageScreen.boss2HeadImage.getWidth() >> 1;
                                        final int h = StageScreen.boss2HeadImage.getHeight();
                                        final int x = (StageScreen.monsters.leftTarget[i][0] >> 8) - StageScreen.cameraX;
                                        final int y = StageScreen.monsters.leftTarget[i][1] >> 8;
                                        g.setClip(x, y, w, h);
                                        g.drawImage(StageScreen.boss2HeadImage, x, y, Graphics.TOP | Graphics.LEFT);
                                    }
                                    else if (StageScreen.monsters.hitTimer[i] < StageScreen.monsters.reward[i]) {
                                        final int w = StageScreen.monsterDeadImage.getWidth() / 4;
                                        final int h = StageScreen.monsterDeadImage.getHeight();
                                        int x = (StageScreen.monsters.leftTarget[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                        int y = (StageScreen.monsters.leftTarget[i][1] >> 8) - (h >> 1);
                                        final int cw = StageScreen.monsterDead1Image.getWidth() / 3;
                                        StageScreen.monsterDead1Image.getHeight();
                                        // On even steps a small blast starts in slot hitTimer / 2
                                        // while that is under 8, at a random offset up to 79 px
                                        // right and 39 px down from the part.
                                        final int smallSlot = StageScreen.monsters.hitTimer[i] / 2;
                                        if (StageScreen.monsters.hitTimer[i] % 2 == 0 && smallSlot < 8) {
                                            final int sx = Math.abs(GameCanvas.random.nextInt() % 80);
                                            final int sy = Math.abs(GameCanvas.random.nextInt() % 40);
                                            this.splashRays[smallSlot][0] = sx;
                                            this.splashRays[smallSlot][1] = sy;
                                            this.splashRays[smallSlot][2] = 1;
                                        }
                                        // During the first 20 steps a larger effect also starts
                                        // each step, cycling through slots 8 to 15.
                                        if (StageScreen.monsters.hitTimer[i] < 20) {
                                            final int slot = StageScreen.monsters.hitTimer[i] % 8;
                                            final int sx = Math.abs(GameCanvas.random.nextInt() % 80);
                                            final int sy = Math.abs(GameCanvas.random.nextInt() % 40);
                                            this.splashRays[slot + 8][0] = sx;
                                            this.splashRays[slot + 8][1] = sy;
                                            this.splashRays[slot + 8][2] = 1;
                                        }
                                        // Each slot's age rises by one per draw before use: age 2
                                        // shows frame 1, 3 to 9 frame 2, 10 to 25 frame 3, and
                                        // later ages are skipped, so each blast plays once.
                                        for (int p = 0; p < 8; ++p) {
                                            if (this.splashRays[p][2] > 0) {
                                                this.splashRays[p][2]++;
                                                final int a = x + this.splashRays[p][0];
                                                final int b = y + this.splashRays[p][1];
                                                int frame = this.splashRays[p][2] - 1;
                                                if (this.splashRays[p][2] > 2 && this.splashRays[p][2] < 10) {
                                                    frame = 2;
                                                }
                                                else if (this.splashRays[p][2] >= 10 && this.splashRays[p][2] <= 25) {
                                                    frame = 3;
                                                }
                                                else if (this.splashRays[p][2] >= 25) {
                                                    continue;
                                                }
                                                g.setClip(a, b, w, h);
                                                g.drawImage(StageScreen.monsterDeadImage, a - frame * w, b, Graphics.TOP | Graphics.LEFT);
                                            }
                                        }
                                        // For its first 20 steps the part stays drawn over the
                                        // small blasts; this also moves x and y to the part's
                                        // top-left corner, which the larger effects below then
                                        // use.
                                        if (StageScreen.monsters.hitTimer[i] < 20) {
                                            final int hw = StageScreen.boss2HeadImage.getWidth() >> 1;
                                            final int hh = StageScreen.boss2HeadImage.getHeight();
                                            x = (StageScreen.monsters.leftTarget[i][0] >> 8) - StageScreen.cameraX;
                                            y = StageScreen.monsters.leftTarget[i][1] >> 8;
                                            g.setClip(x, y, hw, hh);
                                            g.drawImage(StageScreen.boss2HeadImage, x, y, Graphics.TOP | Graphics.LEFT);
                                        }
                                        // Larger effects use a four-frame sheet; a new slot
                                        // reaches age 2 in its first draw, so frames 1, 2 and 3
                                        // show over three draws.
                                        for (int p = 8; p < this.splashRays.length; ++p) {
                                            if (this.splashRays[p][2] > 0) {
                                                final int ew = StageScreen.heroDeadEffectImage.getWidth() / 4;
                                                final int eh = StageScreen.heroDeadEffectImage.getHeight();
                                                this.splashRays[p][2]++;
                                                final int a = x + this.splashRays[p][0];
                                                final int b = y + this.splashRays[p][1];
                                                final int frame = this.splashRays[p][2] - 1;
                                                if (frame <= 3) {
                                                    g.setClip(a, b, ew, eh);
                                                    g.drawImage(StageScreen.heroDeadEffectImage, a - frame * ew, b, Graphics.TOP | Graphics.LEFT);
                                                }
                                            }
                                        }
                                    }
                                    if (StageScreen.monsters.hitTimerB[i] < 0) {
                                        final int w = StageScreen.boss2HeadImage.getWidth() >> 1;
                                        final int h = StageScreen.boss2HeadImage.getHeight();
                                        final int x = (StageScreen.monsters.rightTarget[i][0] >> 8) - StageScreen.cameraX;
                                        final int y = StageScreen.monsters.rightTarget[i][1] >> 8;
                                        // The right part is drawn anchored at its right edge, so
                                        // its clip starts w px left of x.
                                        g.setClip(x - w, y, w, h);
                                        g.drawImage(StageScreen.boss2HeadImage, x, y, Graphics.TOP | Graphics.RIGHT);
                                    }
                                    else if (StageScreen.monsters.hitTimerB[i] < StageScreen.monsters.reward[i]) {
                                        final int w = StageScreen.monsterDeadImage.getWidth() / 4;
                                        final int h = StageScreen.monsterDeadImage.getHeight();
                                        int x = (StageScreen.monsters.rightTarget[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                        int y = (StageScreen.monsters.rightTarget[i][1] >> 8) - (h >> 1);
                                        final int cw = StageScreen.monsterDead1Image.getWidth() / 3;
                                        StageScreen.monsterDead1Image.getHeight();
                                        final int smallSlot = StageScreen.monsters.hitTimerB[i] / 2;
                                        if (StageScreen.monsters.hitTimerB[i] % 2 == 0 && smallSlot < 8) {
                                            // Offsets are negated so the right part's blasts
                                            // spread leftward.
                                            final int sx = -Math.abs(GameCanvas.random.nextInt() % 80);
                                            final int sy = Math.abs(GameCanvas.random.nextInt() % 40);
                                            this.splashRays[smallSlot][0] = sx;
                                            this.splashRays[smallSlot][1] = sy;
                                            this.splashRays[smallSlot][2] = 1;
                                        }
                                        if (StageScreen.monsters.hitTimerB[i] < 20) {
                                            final int slot = StageScreen.monsters.hitTimerB[i] % 8;
                                            final int sx = -Math.abs(GameCanvas.random.nextInt() % 80);
                                            final int sy = Math.abs(GameCanvas.random.nextInt() % 40);
                                            this.splashRays[slot + 8][0] = sx;
                                            this.splashRays[slot + 8][1] = sy;
                                            this.splashRays[slot + 8][2] = 1;
                                        }
                                        for (int p = 0; p < 8; ++p) {
                                            if (this.splashRays[p][2] > 0) {
                                                this.splashRays[p][2]++;
                                                final int a = x + this.splashRays[p][0];
                                                final int b = y + this.splashRays[p][1];
                                                int frame = this.splashRays[p][2] - 1;
                                                if (this.splashRays[p][2] > 2 && this.splashRays[p][2] < 10) {
                                                    frame = 2;
                                                }
                                                else if (this.splashRays[p][2] >= 10 && this.splashRays[p][2] <= 25) {
                                                    frame = 3;
                                                }
                                                else if (this.splashRays[p][2] >= 25) {
                                                    continue;
                                                }
                                                g.setClip(a, b, w, h);
                                                g.drawImage(StageScreen.monsterDeadImage, a - frame * w, b, Graphics.TOP | Graphics.LEFT);
                                            }
                                        }
                                        if (StageScreen.monsters.hitTimerB[i] < 20) {
                                            final int hw = StageScreen.boss2HeadImage.getWidth() >> 1;
                                            final int hh = StageScreen.boss2HeadImage.getHeight();
                                            x = (StageScreen.monsters.rightTarget[i][0] >> 8) - StageScreen.cameraX;
                                            y = StageScreen.monsters.rightTarget[i][1] >> 8;
                                            g.setClip(x - hw, y, hw, hh);
                                            g.drawImage(StageScreen.boss2HeadImage, x, y, Graphics.TOP | Graphics.RIGHT);
                                        }
                                        for (int p = 8; p < this.splashRays.length; ++p) {
                                            if (this.splashRays[p][2] > 0) {
                                                final int ew = StageScreen.heroDeadEffectImage.getWidth() / 4;
                                                final int eh = StageScreen.heroDeadEffectImage.getHeight();
                                                this.splashRays[p][2]++;
                                                final int a = x + this.splashRays[p][0];
                                                final int b = y + this.splashRays[p][1];
                                                final int frame = this.splashRays[p][2] - 1;
                                                if (frame <= 3) {
                                                    g.setClip(a, b, ew, eh);
                                                    g.drawImage(StageScreen.heroDeadEffectImage, a - frame * ew, b, Graphics.TOP | Graphics.LEFT);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The face shows while forced is set, which monsterFire does
                                // during the boss's attack windows.
                                if (StageScreen.monsters.forced[i] && StageScreen.boss2FaceImage != null) {
                                    final int w = StageScreen.boss2FaceImage.getWidth();
                                    final int h = StageScreen.boss2FaceImage.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) + 28 - h;
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    g.drawImage(StageScreen.boss2FaceImage, x, y, Graphics.TOP | Graphics.LEFT);
                                }
                                // boss0SubImage holds a different image per boss: updateSpawns
                                // loads boss_2_4 into it for this boss.
                                if (StageScreen.monsters.dead[i]) {
                                    final int a = (StageScreen.monsters.position[i][0] >> 8) - (StageScreen.boss0SubImage.getWidth() >> 1) - StageScreen.cameraX;
                                    final int b = StageScreen.monsters.position[i][1] >> 8;
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    g.drawImage(StageScreen.boss0SubImage, a, b, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 30: {
                                if (StageScreen.monsterImage9 != null) {
                                    final int w = StageScreen.monsterImage9.getWidth() >> 2;
                                    final int h = StageScreen.monsterImage9.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage9, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 31: {
                                if (StageScreen.monsterImage10 != null && StageScreen.monsters.life[i] <= 0) {
                                    final int w = StageScreen.monsterImage10.getWidth() >> 2;
                                    final int h = StageScreen.monsterImage10.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage10, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            case 32: {
                                if (StageScreen.monsterImage11 != null) {
                                    final int w = StageScreen.monsterImage11.getWidth() >> 1;
                                    final int h = StageScreen.monsterImage11.getHeight();
                                    final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                                    final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterImage11, x - StageScreen.monsters.animState[i][0] * w, y, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    else {
                        // Dying monsters draw by kind. Kind 0 plays a small blast: ages 0 and 1
                        // are frames 0 and 1, 2 to 4 frame 2, 5 on frame 3; bosses are skipped
                        // here.
                        if (StageScreen.monsters.kind[i] == 0) {
                            final int w = StageScreen.monsterDeadImage.getWidth() / 4;
                            final int h = StageScreen.monsterDeadImage.getHeight();
                            final int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                            final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                            int frame = StageScreen.monsters.age[i];
                            if (StageScreen.monsters.type[i] < 20) {
                                if (StageScreen.monsters.age[i] > 1 && StageScreen.monsters.age[i] < 5) {
                                    frame = 2;
                                }
                                else if (StageScreen.monsters.age[i] >= 5) {
                                    frame = 3;
                                }
                                g.setClip(x, y, w, h);
                                g.drawImage(StageScreen.monsterDeadImage, x - frame * w, y, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (StageScreen.monsters.kind[i] == 1) {
                            final int w = StageScreen.monsterDead1Image.getWidth() / 5;
                            final int h = StageScreen.monsterDead1Image.getHeight();
                            int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                            final int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                            // Type 4 draws a trail of puffs, each 2/3 of a frame further to one
                            // side: age 0 draws one puff, age 1 two, age 2 on three, and from age
                            // 3 the trail's start moves one frame width per age step.
                            if (StageScreen.monsters.type[i] == 4) {
                                int sk = StageScreen.monsters.age[i] - 2;
                                if (sk < 0) {
                                    sk = 0;
                                }
                                int frame = 2;
                                if (StageScreen.monsters.age[i] < 2) {
                                    frame = StageScreen.monsters.age[i];
                                }
                                int side = 1;
                                // The trail runs left when the collision box reaches further left
                                // than right, else right.
                                if (Math.abs(StageScreen.monsters.collisionBox[i][0]) > StageScreen.monsters.collisionBox[i][2]) {
                                    side = -1;
                                }
                                x += side * sk * w;
                                for (int p = 0; p < 4; ++p) {
                                    x += side * (w * 2 / 3);
                                    g.setClip(x, y, w, h);
                                    g.drawImage(StageScreen.monsterDead1Image, x - frame * w, y, Graphics.TOP | Graphics.LEFT);
                                    --frame;
                                    if (frame < 0) {
                                        break;
                                    }
                                }
                            }
                            else {
                                g.setClip(x, y, w, h);
                                // Other kind 1 deaths advance one frame per two ages.
                                g.drawImage(StageScreen.monsterDead1Image, x - StageScreen.monsters.age[i] / 2 * w, y, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        // Kind 2 is the big death: the same small and large blast slots as the
                        // boss-2 parts, run for 80 age steps, with offsets inside the monster's
                        // bodyBox.
                        if (StageScreen.monsters.kind[i] == 2) {
                            final int w = StageScreen.monsterDeadImage.getWidth() / 4;
                            final int h = StageScreen.monsterDeadImage.getHeight();
                            int x = (StageScreen.monsters.position[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                            int y = (StageScreen.monsters.position[i][1] >> 8) - (h >> 1);
                            final int cw = StageScreen.monsterDead1Image.getWidth() / 3;
                            StageScreen.monsterDead1Image.getHeight();
                            final int smallSlot = StageScreen.monsters.age[i] / 2;
                            if (StageScreen.monsters.age[i] % 2 == 0 && smallSlot < 8) {
                                // nextInt() % n lies between -(n - 1) and n - 1, so blasts spread
                                // both ways around x and y.
                                final int sx = GameCanvas.random.nextInt() % StageScreen.monsters.bodyBox[i][2];
                                final int sy = GameCanvas.random.nextInt() % StageScreen.monsters.bodyBox[i][3];
                                this.splashRays[smallSlot][0] = sx;
                                this.splashRays[smallSlot][1] = sy;
                                this.splashRays[smallSlot][2] = 1;
                            }
                            if (StageScreen.monsters.age[i] < 80) {
                                final int slot = StageScreen.monsters.age[i] % 8;
                                final int sx = GameCanvas.random.nextInt() % StageScreen.monsters.bodyBox[i][2];
                                final int sy = GameCanvas.random.nextInt() % StageScreen.monsters.bodyBox[i][3];
                                this.splashRays[slot + 8][0] = sx;
                                this.splashRays[slot + 8][1] = sy;
                                this.splashRays[slot + 8][2] = 1;
                            }
                            for (int p = 0; p < 8; ++p) {
                                if (this.splashRays[p][2] > 0) {
                                    this.splashRays[p][2]++;
                                    final int a = x + this.splashRays[p][0];
                                    final int b = y + this.splashRays[p][1];
                                    int frame = this.splashRays[p][2] - 1;
                                    if (this.splashRays[p][2] > 2 && this.splashRays[p][2] < 10) {
                                        frame = 2;
                                    }
                                    else if (this.splashRays[p][2] >= 10 && this.splashRays[p][2] <= 25) {
                                        frame = 3;
                                    }
                                    else if (this.splashRays[p][2] >= 25) {
                                        continue;
                                    }
                                    g.setClip(a, b, w, h);
                                    g.drawImage(StageScreen.monsterDeadImage, a - frame * w, b, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            // While the blasts run, the boss is drawn in its first frame, over the
                            // small blasts and under the larger effects.
                            if (StageScreen.monsters.age[i] < 80) {
                                if (StageScreen.monsters.type[i] == 20) {
                                    final int bw = StageScreen.boss0Image.getWidth() / 4;
                                    final int bh = StageScreen.boss0Image.getHeight();
                                    final int bx = (StageScreen.monsters.position[i][0] >> 8) - (bw >> 1) - StageScreen.cameraX;
                                    final int by = (StageScreen.monsters.position[i][1] >> 8) - (bh >> 1);
                                    g.setClip(bx, by, bw, bh);
                                    g.drawImage(StageScreen.boss0Image, bx, by, Graphics.TOP | Graphics.LEFT);
                                }
                                if (StageScreen.monsters.type[i] == 21) {
                                    final int bw = StageScreen.boss1Image.getWidth();
                                    final int bh = StageScreen.boss1Image.getHeight() >> 1;
                                    final int bx = (StageScreen.monsters.position[i][0] >> 8) - (bw >> 1) - StageScreen.cameraX;
                                    final int by = (StageScreen.monsters.position[i][1] >> 8) - (bh >> 1);
                                    g.setClip(bx, by, bw, bh);
                                    g.drawImage(StageScreen.boss1Image, bx, by, Graphics.TOP | Graphics.LEFT);
                                }
                                if (StageScreen.monsters.type[i] == 22) {
                                    final int bw = StageScreen.boss2Image.getWidth();
                                    final int bh = StageScreen.boss2Image.getHeight();
                                    x = (StageScreen.monsters.position[i][0] >> 8) - (bw >> 1) - StageScreen.cameraX;
                                    y = (StageScreen.monsters.position[i][1] >> 8) - (bh >> 1);
                                    g.setClip(x, y, bw, bh);
                                    g.drawImage(StageScreen.boss2Image, x, y, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            for (int p = 8; p < this.splashRays.length; ++p) {
                                if (this.splashRays[p][2] > 0) {
                                    final int ew = StageScreen.heroDeadEffectImage.getWidth() / 4;
                                    final int eh = StageScreen.heroDeadEffectImage.getHeight();
                                    this.splashRays[p][2]++;
                                    final int a = x + this.splashRays[p][0];
                                    final int b = y + this.splashRays[p][1];
                                    final int frame = this.splashRays[p][2] - 1;
                                    if (frame <= 3) {
                                        g.setClip(a, b, ew, eh);
                                        g.drawImage(StageScreen.heroDeadEffectImage, a - frame * ew, b, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                        }
                    }
                }
                // Clears the one-frame hit marker after the monster is drawn.
                if (StageScreen.monsters.active[i] != 0) {
                    StageScreen.monsters.dead[i] = false;
                }
            }
        }
        catch (Exception e) {
            System.out.println("drawMonsters ERROR " + e);
        }
    }
    /**
     * Fires at the hero's position plus a horizontal fixed-point offset, which boss 22 uses to
     * spread five shots. Takes the first free slot and does nothing when the pool is full.
     */
    private void spawnEnemyShot(final int type, final int wx, final int wy, final int angle) {
        for (int i = 0; i < this.maxEnemyBullets; ++i) {
            if (this.enemyBullets.alive[i] == 0) {
                this.enemyBullets.initTargeted(i, type, wx, wy, StageScreen.heroX + angle, StageScreen.heroY, 2048);
                return;
            }
        }
    }
    /**
     * Fires with a fixed velocity into the first free slot, or not at all when the pool is full.
     */
    private void spawnEnemyBullet(final int type, final int wx, final int wy, final int dx, final int dy) {
        for (int i = 0; i < this.maxEnemyBullets; ++i) {
            if (this.enemyBullets.alive[i] == 0) {
                this.enemyBullets.initBullet(i, type, wx, wy, dx, dy);
                return;
            }
        }
    }
    private void spawnAimedShot(final int type, final int wx, final int wy) {
        for (int i = 0; i < this.maxEnemyBullets; ++i) {
            if (this.enemyBullets.alive[i] == 0) {
                final int rad = Math.abs(GameCanvas.random.nextInt()) % 30 + 30;
                this.enemyBullets.initWave(i, type, wx, wy, rad << 8);
                return;
            }
        }
    }
    /**
     * Fires one bullet per angle from angle to endAngle inclusive, stepping by step; with the y
     * term negated, 90 points up and 270 down. Angles 250 to 280 by 10 give four bullets fanning
     * downward. Stops early once no slot is free.
     */
    private void spawnEnemyFan(final int type, final int wx, final int wy, int angle, final int endAngle, final int step, final int speed) {
        while (angle <= endAngle) {
            boolean found = false;
            for (int i = 0; i < this.maxEnemyBullets; ++i) {
                if (this.enemyBullets.alive[i] == 0) {
                    this.enemyBullets.initBullet(i, type, wx, wy, speed * MathTables.cos(angle) >> 12, -speed * MathTables.sin(angle) >> 12);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return;
            }
            angle += step;
        }
    }
    /**
     * Moves each live enemy bullet and retires it. Type 3 bullets are never retired by an edge
     * here; they end only after being hit, once hitTimers passes 3.
     */
    private void moveEnemyBullets() {
        try {
            for (int i = 0; i < this.maxEnemyBullets; ++i) {
                if (this.enemyBullets.alive[i] != 0) {
                    this.enemyBullets.move(i);
                    if (this.enemyBullets.types[i] == 3) {
                        if (this.enemyBullets.hitTimers[i] < 0) {
                            // Homing bullets re-aim at the hero every fifth frame
                            if (++this.enemyBullets.phases[i] == 5) {
                                // Re-aiming stops once the round is decided.
                                if (this.outcome == 0) {
                                    this.enemyBullets.aimAt(i, StageScreen.heroX, StageScreen.heroY);
                                }
                                this.enemyBullets.phases[i] = 0;
                            }
                        }
                        else if (this.enemyBullets.hitTimers[i] > 3) {
                            this.enemyBullets.alive[i] = 0;
                        }
                    }
                    else if ((this.enemyBullets.positions[i][0] >> 8 < 0 && this.enemyBullets.motion[i][0] < 0) || (this.enemyBullets.positions[i][0] >> 8 > GameCanvas.screenWidth + StageScreen.cameraX && this.enemyBullets.motion[i][0] > 0) || (this.enemyBullets.positions[i][1] >> 8 < 0 && this.enemyBullets.motion[i][1] < 0) || (this.enemyBullets.positions[i][1] >> 8 > GameCanvas.screenHeight && this.enemyBullets.motion[i][1] > 0)) {
                        this.enemyBullets.alive[i] = 0;
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("moveMonsterBullets ERROR " + e);
        }
    }
    private void monsterFire() {
        try {
            for (int i = 0; i < StageScreen.maxMonsters; ++i) {
                // Only living monsters (age below 0) attack; most types count cooldown down each
                // tick and refill it from duration.
                if (StageScreen.monsters.active[i] != 0 && StageScreen.monsters.age[i] < 0) {
                    switch (StageScreen.monsters.type[i]) {
                        case 1: {
                            StageScreen.monsters.cooldown[i]--;
                            if (StageScreen.monsters.cooldown[i] <= 0 && GameCanvas.frameCount % 3 == 0) {
                                // Shoots at the hero on every third global tick while phaseCount
                                // stays positive, then resets phaseCount to 1 and waits duration
                                // ticks. After a reset the post-decrement allows one shot per
                                // burst: 1 fires, 0 ends it.
                                if (StageScreen.monsters.phaseCount[i]-- > 0) {
                                    this.spawnEnemyShot(0, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], 0);
                                    break;
                                }
                                StageScreen.monsters.phaseCount[i] = 1;
                                StageScreen.monsters.cooldown[i] = StageScreen.monsters.duration[i];
                            }
                            break;
                        }
                        case 2: {
                            // The && stops early, so cooldown counts down only while life is 0 or
                            // less. Once it runs out, homing bullets spray on every third tick
                            // until phaseCount is used up; this case never refills cooldown.
                            // Vertical speed is 256 to 383 for a roll of 0 or more, else -255 to
                            // -129.
                            if (StageScreen.monsters.life[i] <= 0 && (--StageScreen.monsters.cooldown[i] <= 0 && GameCanvas.frameCount % 3 == 0 && StageScreen.monsters.phaseCount[i]-- > 0)) {
                                int dy = 0;
                                final int roll = GameCanvas.random.nextInt() % 128;
                                if (roll >= 0) {
                                    dy = roll + 256;
                                }
                                else {
                                    dy = roll - 128;
                                }
                                int dx = 0;
                                // In the left third the horizontal speed points right (128 to
                                // 383), in the right third left, and in the middle it is 0 to 255.
                                if (StageScreen.monsters.position[i][0] >> 8 < GameCanvas.screenWidth / 3) {
                                    dx = Math.abs(GameCanvas.random.nextInt() % 256) + 128;
                                }
                                else if (StageScreen.monsters.position[i][0] >> 8 > GameCanvas.screenWidth * 2 / 3) {
                                    dx = -(Math.abs(GameCanvas.random.nextInt() % 256) + 128);
                                }
                                else {
                                    dx = Math.abs(GameCanvas.random.nextInt() % 256);
                                }
                                this.spawnEnemyBullet(3, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], dx, dy);
                            }
                            break;
                        }
                        case 3: {
                            StageScreen.monsters.cooldown[i]--;
                            // Drops a straight bullet at 10 px per tick, starting 5 px below, only
                            // when the hero is within its collision box horizontally, and switches
                            // to firing frame 1.
                            if (StageScreen.monsters.cooldown[i] <= 0 && StageScreen.heroX >> 8 > (StageScreen.monsters.position[i][0] >> 8) + StageScreen.monsters.collisionBox[i][0] && StageScreen.heroX >> 8 < (StageScreen.monsters.position[i][0] >> 8) + StageScreen.monsters.collisionBox[i][2]) {
                                this.spawnEnemyBullet(4, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1] + 1280, 0, 2560);
                                StageScreen.monsters.cooldown[i] = StageScreen.monsters.duration[i];
                                StageScreen.monsters.animState[i][0] = 1;
                            }
                            break;
                        }
                        case 5: {
                            StageScreen.monsters.cooldown[i]--;
                            if (StageScreen.monsters.cooldown[i] <= 0) {
                                this.spawnEnemyFan(0, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], 250, 280, 10, 2560);
                                StageScreen.monsters.cooldown[i] = StageScreen.monsters.duration[i];
                            }
                            break;
                        }
                        case 7: {
                            StageScreen.monsters.cooldown[i]--;
                            if (StageScreen.monsters.cooldown[i] <= 0) {
                                // Releases a type 8 monster 10 px below itself, falling with the
                                // scroll. Hero bullets skip type 8, and touching it hurts the
                                // hero.
                                spawnMonster(8, StageScreen.monsters.position[i][0] >> 8, (StageScreen.monsters.position[i][1] >> 8) + 10, 0, this.scrollSpeed << 8, 0, 0);
                                StageScreen.monsters.cooldown[i] = StageScreen.monsters.duration[i];
                            }
                            break;
                        }
                        case 20: {
                            StageScreen.monsters.cooldown[i]--;
                            // After its cooldown the boss fires a full ring on every even tick
                            // while variant counts down. After a reset to 2 the rings start at -3
                            // and then 0 degrees, 20 degrees apart up to 360; at -1 variant
                            // returns to 2, cooldown refills and the boss drifts sideways 3 px per
                            // tick.
                            if (StageScreen.monsters.cooldown[i] <= 0) {
                                StageScreen.monsters.forced[i] = true;
                                if (GameCanvas.frameCount % 2 == 0) {
                                    if (--StageScreen.monsters.variant[i] >= 0) {
                                        this.spawnEnemyFan(0, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], 0 - 3 * StageScreen.monsters.variant[i], 360, 20, 2560);
                                    }
                                    else {
                                        StageScreen.monsters.cooldown[i] = StageScreen.monsters.duration[i];
                                        StageScreen.monsters.variant[i] = 2;
                                        StageScreen.monsters.forced[i] = false;
                                        int x = 0;
                                        // The sign of nextInt() % 360 picks the drift: positive
                                        // goes right, 0 or negative left.
                                        if (GameCanvas.random.nextInt() % 360 > 0) {
                                            x = 1;
                                        }
                                        else {
                                            x = -1;
                                        }
                                        StageScreen.monsters.setVelocity(i, x * 3 << 8, 0);
                                    }
                                }
                            }
                            // When the hero is below it and within its collision box horizontally,
                            // the boss dives at 16 px per tick, provided timer is 0 and at least
                            // 10 cooldown ticks remain.
                            if (StageScreen.monsters.timer[i] == 0 && StageScreen.heroX >> 8 > (StageScreen.monsters.position[i][0] >> 8) + StageScreen.monsters.collisionBox[i][0] && StageScreen.heroX >> 8 < (StageScreen.monsters.position[i][0] >> 8) + StageScreen.monsters.collisionBox[i][2] && StageScreen.heroY >> 8 > StageScreen.monsters.position[i][1] >> 8 && StageScreen.monsters.cooldown[i] >= 10) {
                                StageScreen.monsters.setVelocity(i, 0, 4096);
                                StageScreen.monsters.cooldown[i] = StageScreen.monsters.duration[i];
                            }
                            break;
                        }
                        case 21: {
                            StageScreen.monsters.cooldown[i]--;
                            // Attack windows as cooldown counts down: at 57 two bullets drop 40 px
                            // either side; at 42 two rings fire from guns 13 px either side; from
                            // 34 to 21 both guns shoot at the hero on even ticks. forced stays
                            // true only inside these windows.
                            if (StageScreen.monsters.cooldown[i] < 35 && StageScreen.monsters.cooldown[i] > 20) {
                                StageScreen.monsters.forced[i] = true;
                                if (GameCanvas.frameCount % 2 == 0) {
                                    for (int k = -1; k <= 1; k += 2) {
                                        this.spawnEnemyShot(0, StageScreen.monsters.position[i][0] + (k * 13 << 8), StageScreen.monsters.position[i][1] + 1280, 0);
                                    }
                                }
                            }
                            else if (StageScreen.monsters.cooldown[i] > 40 && StageScreen.monsters.cooldown[i] <= 45) {
                                StageScreen.monsters.forced[i] = true;
                                if (StageScreen.monsters.cooldown[i] % 5 == 2) {
                                    for (int k = -1; k <= 1; k += 2) {
                                        this.spawnEnemyFan(0, StageScreen.monsters.position[i][0] + (k * 13 << 8), StageScreen.monsters.position[i][1] + 1280, 0 - 3 * StageScreen.monsters.variant[i], 360, 20, 2560);
                                    }
                                }
                            }
                            else if (StageScreen.monsters.cooldown[i] >= 55 && StageScreen.monsters.cooldown[i] < 60) {
                                StageScreen.monsters.forced[i] = true;
                                if (StageScreen.monsters.cooldown[i] % 5 == 2) {
                                    this.spawnEnemyBullet(4, StageScreen.monsters.position[i][0] - 10240, StageScreen.monsters.position[i][1] + 5120, 0, 2560);
                                    this.spawnEnemyBullet(4, StageScreen.monsters.position[i][0] + 10240, StageScreen.monsters.position[i][1] + 5120, 0, 2560);
                                }
                            }
                            else {
                                StageScreen.monsters.forced[i] = false;
                            }
                            // At cooldown 0 or less the boss dives at 16 px per tick if it was
                            // still, and on every eighth timer value below timerReset scatters six
                            // homing bullets from a 2 by 3 grid 10 px apart.
                            if (StageScreen.monsters.cooldown[i] <= 0) {
                                if (StageScreen.monsters.velocity[i][1] == 0) {
                                    StageScreen.monsters.setVelocity(i, 0, 4096);
                                }
                                if (StageScreen.monsters.timer[i] < StageScreen.monsters.timerReset[i] && StageScreen.monsters.timer[i] % 8 == 0) {
                                    final int sx = (StageScreen.monsters.position[i][0] >> 8) - 5;
                                    final int sy = (StageScreen.monsters.position[i][1] >> 8) - 5;
                                    for (int p = 0; p < 6; ++p) {
                                        int dy = 0;
                                        // Here the roll spans -255 to 255, giving 256 to 511
                                        // downward or -383 to -129 upward.
                                        final int roll = GameCanvas.random.nextInt() % 256;
                                        if (roll >= 0) {
                                            dy = roll + 256;
                                        }
                                        else {
                                            dy = roll - 128;
                                        }
                                        int dx = 0;
                                        if (StageScreen.monsters.position[i][0] >> 8 < GameCanvas.screenWidth / 3) {
                                            dx = Math.abs(GameCanvas.random.nextInt() % 256) + 128;
                                        }
                                        else if (StageScreen.monsters.position[i][0] >> 8 > GameCanvas.screenWidth * 2 / 3) {
                                            dx = -(Math.abs(GameCanvas.random.nextInt() % 256) + 128);
                                        }
                                        else {
                                            dx = Math.abs(GameCanvas.random.nextInt() % 256);
                                        }
                                        this.spawnEnemyBullet(3, sx + p % 2 * 10 << 8, sy + p / 2 * 10 << 8, dx, dy);
                                    }
                                }
                            }
                            break;
                        }
                        case 22: {
                            StageScreen.monsters.cooldown[i]--;
                            // From 39 to 21 it fires an aimed type 1 shot on even ticks; from 74
                            // to 61, every third tick, five aimed shots spread 30 px apart with up
                            // to 9 px of jitter.
                            if (StageScreen.monsters.cooldown[i] < 40 && StageScreen.monsters.cooldown[i] > 20) {
                                StageScreen.monsters.forced[i] = true;
                                if (GameCanvas.frameCount % 2 == 0) {
                                    this.spawnEnemyShot(1, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], 0);
                                }
                            }
                            else if (StageScreen.monsters.cooldown[i] > 60 && StageScreen.monsters.cooldown[i] < 75) {
                                StageScreen.monsters.forced[i] = true;
                                if (GameCanvas.frameCount % 3 == 0) {
                                    for (int p = -2; p < 3; ++p) {
                                        final int jitter = GameCanvas.random.nextInt() % 10;
                                        this.spawnEnemyShot(1, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], p * 30 + jitter << 8);
                                    }
                                }
                            }
                            else {
                                StageScreen.monsters.forced[i] = false;
                            }
                            // After the cooldown it fires downward arcs of about 11 bullets, 10
                            // degrees apart between 220 and 320, on even ticks while variant
                            // counts down, then resets variant to 3 and refills cooldown.
                            if (StageScreen.monsters.cooldown[i] <= 0) {
                                StageScreen.monsters.forced[i] = true;
                                if (GameCanvas.frameCount % 2 == 0) {
                                    if (--StageScreen.monsters.variant[i] >= 0) {
                                        this.spawnEnemyFan(0, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], 220 - 3 * StageScreen.monsters.variant[i], 320, 10, 2560);
                                        break;
                                    }
                                    StageScreen.monsters.cooldown[i] = StageScreen.monsters.duration[i];
                                    StageScreen.monsters.variant[i] = 3;
                                    StageScreen.monsters.forced[i] = false;
                                }
                            }
                            break;
                        }
                        case 30: {
                            StageScreen.monsters.cooldown[i]--;
                            // Once cooldown is used up it fires a downward type 5 bullet every
                            // tick, as this case does not refill it.
                            if (StageScreen.monsters.cooldown[i] <= 0) {
                                this.spawnEnemyBullet(5, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1] + 1280, 0, 2560);
                            }
                            break;
                        }
                        case 31: {
                            // Fires its fan only on a tick when cooldown is exactly 0; this method
                            // does not change that counter for type 31.
                            if (StageScreen.monsters.life[i] <= 0 && StageScreen.monsters.cooldown[i] == 0) {
                                this.spawnEnemyFan(6, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], 250, 280, 10, 2560);
                            }
                            break;
                        }
                        case 32: {
                            StageScreen.monsters.cooldown[i]--;
                            if (StageScreen.monsters.cooldown[i] <= 0) {
                                // Spiral: the angle grows 30 degrees per tick past zero, so
                                // cooldown 0 fires at 0, -1 at 30 and -12 at 360, which refills
                                // cooldown after 13 bullets.
                                final int angle = 30 * (0 - StageScreen.monsters.cooldown[i]);
                                this.spawnEnemyBullet(1, StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], 2560 * MathTables.cos(angle) >> 12, -2560 * MathTables.sin(angle) >> 12);
                                if (angle >= 360) {
                                    StageScreen.monsters.cooldown[i] = StageScreen.monsters.duration[i];
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("monsters Fire ERROR " + e);
        }
    }
    /**
     * Draws each live enemy bullet from its type's sheet; type 2 has no drawing here.
     */
    private void drawEnemyBullets(final Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < this.maxEnemyBullets; ++i) {
            if (this.enemyBullets.alive[i] != 0) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                switch (this.enemyBullets.types[i]) {
                    case 0: {
                        final int w = StageScreen.enemyBulletImage.getWidth() / 2;
                        final int h = StageScreen.enemyBulletImage.getHeight();
                        // Types 0 and 1 are placed by their top-left corner 5 px up and left of
                        // the position and animate with the global tick.
                        g.setClip((this.enemyBullets.positions[i][0] >> 8) - 5 - StageScreen.cameraX, (this.enemyBullets.positions[i][1] >> 8) - 5, w, h);
                        g.drawImage(StageScreen.enemyBulletImage, (this.enemyBullets.positions[i][0] >> 8) - 5 - StageScreen.cameraX - GameCanvas.frameCount % 2 * w, (this.enemyBullets.positions[i][1] >> 8) - 5, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 1: {
                        final int w = StageScreen.enemyBullet1Image.getWidth() >> 2;
                        final int h = StageScreen.enemyBullet1Image.getHeight();
                        g.setClip((this.enemyBullets.positions[i][0] >> 8) - 5 - StageScreen.cameraX, (this.enemyBullets.positions[i][1] >> 8) - 5, w, h);
                        g.drawImage(StageScreen.enemyBullet1Image, (this.enemyBullets.positions[i][0] >> 8) - 5 - StageScreen.cameraX - GameCanvas.frameCount % 4 * w, (this.enemyBullets.positions[i][1] >> 8) - 5, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 3: {
                        final int w = StageScreen.enemyBullet3Image.getWidth() / 5;
                        final int h = StageScreen.enemyBullet3Image.getHeight();
                        final int a = (this.enemyBullets.positions[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                        final int b = (this.enemyBullets.positions[i][1] >> 8) - (h >> 1);
                        g.setClip(a, b, w, h);
                        // A flying homing bullet cycles frames 2 to 4, one step every 5 ticks;
                        // after a hit it shows frame 1 for hitTimers 0 and 1, then frame 0.
                        if (this.enemyBullets.hitTimers[i] < 0) {
                            if (GameCanvas.frameCount % 5 == 0) {
                                this.enemyBullets.states[i]++;
                            }
                            if (this.enemyBullets.states[i] > 4) {
                                this.enemyBullets.states[i] = 2;
                            }
                            g.drawImage(StageScreen.enemyBullet3Image, a - this.enemyBullets.states[i] * w, b, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        g.drawImage(StageScreen.enemyBullet3Image, a - (1 - this.enemyBullets.hitTimers[i] / 2) * w, b, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 4: {
                        final int w = StageScreen.enemyBullet4Image.getWidth();
                        final int h = StageScreen.enemyBullet4Image.getHeight();
                        final int a = (this.enemyBullets.positions[i][0] >> 8) - StageScreen.cameraX - (w >> 1);
                        final int b = (this.enemyBullets.positions[i][1] >> 8) - (h >> 1);
                        g.setClip(a, b, w, h);
                        g.drawImage(StageScreen.enemyBullet4Image, a, b, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 5: {
                        final int w = StageScreen.enemyLaserImage.getWidth() / 3;
                        final int h = StageScreen.enemyLaserImage.getHeight();
                        final int a = (this.enemyBullets.positions[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                        final int b = (this.enemyBullets.positions[i][1] >> 8) - (h >> 1);
                        g.setClip(a, b, w, h);
                        g.drawImage(StageScreen.enemyLaserImage, a - GameCanvas.frameCount % 3 * w, b, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 6: {
                        final int w = StageScreen.enemyBullet6Image.getWidth() >> 1;
                        final int h = StageScreen.enemyBullet6Image.getHeight();
                        final int a = (this.enemyBullets.positions[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                        final int b = (this.enemyBullets.positions[i][1] >> 8) - (h >> 1);
                        g.setClip(a, b, w, h);
                        g.drawImage(StageScreen.enemyBullet6Image, a - GameCanvas.frameCount % 2 * w, b, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Takes the first free slot; the shot is dropped if the pool is full.
     */
    private void spawnHeroBullet(final int type, final int wx, final int wy, final int dx, final int dy) {
        for (int i = 0; i < this.maxHeroBullets; ++i) {
            if (this.heroBullets.alive[i] == 0) {
                this.heroBullets.initBullet(i, type, wx, wy, dx, dy);
                break;
            }
        }
    }
    /**
     * Only hero bullet types 0 to 2 move here. A bullet stops on its first monster or homing
     * bullet, drifts down with the scroll while its hit frames play, and leaves once hitTimers
     * passes 2.
     */
    private void moveHeroBullets() {
        for (int i = 0; i < this.maxHeroBullets; ++i) {
            if (this.heroBullets.alive[i] != 0 && (this.heroBullets.types[i] == 0 || this.heroBullets.types[i] == 1 || this.heroBullets.types[i] == 2)) {
                this.heroBullets.move(i);
                if ((this.heroBullets.positions[i][0] >> 8 < 0 && this.heroBullets.motion[i][0] < 0) || (this.heroBullets.positions[i][0] >> 8 > GameCanvas.screenWidth + StageScreen.cameraX && this.heroBullets.motion[i][0] > 0) || (this.heroBullets.positions[i][1] >> 8 < 0 && this.heroBullets.positions[i][1] < 0) || (this.heroBullets.positions[i][1] >> 8 > GameCanvas.screenHeight && this.heroBullets.motion[i][0] > 0)) {
                    this.heroBullets.alive[i] = 0;
                }
                else if (this.heroBullets.hitTimers[i] < 0) {
                    // The || tests monsters first and skips the homing bullets once a monster was
                    // hit.
                    if (this.heroBulletHitsMonster(this.heroBullets, i) || this.enemyBulletHitsHeroBullet(this.heroBullets, i)) {
                        this.heroBullets.hitTimers[i] = 0;
                        this.heroBullets.motion[i][0] = 0;
                        this.heroBullets.motion[i][1] = this.scrollSpeed << 8;
                    }
                }
                else if (this.heroBullets.hitTimers[i] > 2) {
                    this.heroBullets.alive[i] = 0;
                }
            }
        }
    }
    private void heroFire() {
        // No firing from hitTimer 21 up, which covers the death sequence and the respawn lift.
        if (this.hitTimer > 20) {
            return;
        }
        try {
            --this.fireCooldown;
            if (this.fireCooldown <= 0) {
                switch (this.weaponType) {
                    case 0: {
                        // Weapon 0: level 0 fires two straight shots from 1 px left and 5 px right
                        // of center; level 1 fires at 105 and 90 degrees from the left and 90 and
                        // 75 from the right.
                        int shots = 2;
                        if (this.weaponLevel == 1) {
                            shots = 4;
                            for (int p = 0; p < shots; ++p) {
                                if (p < 2) {
                                    this.spawnHeroBullet(0, StageScreen.heroX - 256, StageScreen.heroY, this.weaponSpeed[this.weaponType] * MathTables.cos(90 - 15 * (p - 1)) >> 12, -this.weaponSpeed[this.weaponType] * MathTables.sin(90 - 15 * (p - 1)) >> 12);
                                }
                                else {
                                    this.spawnHeroBullet(0, StageScreen.heroX + 1280, StageScreen.heroY, this.weaponSpeed[this.weaponType] * MathTables.cos(90 - 15 * (p - 2)) >> 12, -this.weaponSpeed[this.weaponType] * MathTables.sin(90 - 15 * (p - 2)) >> 12);
                                }
                            }
                            break;
                        }
                        if (this.weaponLevel == 2) {
                            // Level 2: six shots, 120, 105 and 90 degrees from 3 px left, 90, 75
                            // and 60 from 3 px right.
                            shots = 6;
                            for (int p = 0; p < shots; ++p) {
                                if (p < 3) {
                                    this.spawnHeroBullet(0, StageScreen.heroX - 768, StageScreen.heroY, this.weaponSpeed[this.weaponType] * MathTables.cos(90 - 15 * (p - 2)) >> 12, -this.weaponSpeed[this.weaponType] * MathTables.sin(90 - 15 * (p - 2)) >> 12);
                                }
                                else {
                                    this.spawnHeroBullet(0, StageScreen.heroX + 768, StageScreen.heroY, this.weaponSpeed[this.weaponType] * MathTables.cos(90 - 15 * (p - 3)) >> 12, -this.weaponSpeed[this.weaponType] * MathTables.sin(90 - 15 * (p - 3)) >> 12);
                                }
                            }
                            break;
                        }
                        this.spawnHeroBullet(0, StageScreen.heroX - 256, StageScreen.heroY, 0, -this.weaponSpeed[this.weaponType]);
                        this.spawnHeroBullet(0, StageScreen.heroX + 1280, StageScreen.heroY, 0, -this.weaponSpeed[this.weaponType]);
                        break;
                    }
                    case 1: {
                        // Weapon 1: level 0 is one type 1 laser; level 1 two type 2 shots 12 px
                        // either side; level 2 two type 2 shots 20 px either side and 8 px ahead
                        // plus a type 1 laser 18 px ahead.
                        if (this.weaponLevel == 0) {
                            this.spawnHeroBullet(1, StageScreen.heroX, StageScreen.heroY, 0, -this.weaponSpeed[this.weaponType]);
                        }
                        if (this.weaponLevel == 1) {
                            this.spawnHeroBullet(2, StageScreen.heroX - 3072, StageScreen.heroY, 0, -this.weaponSpeed[this.weaponType]);
                            this.spawnHeroBullet(2, StageScreen.heroX + 3072, StageScreen.heroY, 0, -this.weaponSpeed[this.weaponType]);
                        }
                        if (this.weaponLevel == 2) {
                            this.spawnHeroBullet(2, StageScreen.heroX - 5120, StageScreen.heroY - 2048, 0, -this.weaponSpeed[this.weaponType]);
                            this.spawnHeroBullet(2, StageScreen.heroX + 5120, StageScreen.heroY - 2048, 0, -this.weaponSpeed[this.weaponType]);
                            this.spawnHeroBullet(1, StageScreen.heroX, StageScreen.heroY - 4608, 0, -this.weaponSpeed[this.weaponType]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The breaks inside the weapon 0 branches leave only the switch, so every volley
                // refills the cooldown.
                this.fireCooldown = this.fireIntervals[this.weaponType];
            }
        }
        catch (Exception e) {
            System.out.println("heroFire ERROR " + e);
        }
    }
    private void drawHeroBullets(final Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < this.maxHeroBullets; ++i) {
            if (this.heroBullets.alive[i] != 0) {
                // Type 0 shots: the sheet has four frames for heroType 1 and two otherwise, and
                // only the first two alternate; after a hit an 11 x 11 px flash sheet plays by
                // hitTimers.
                if (this.heroBullets.types[i] == 0) {
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    if (this.heroBullets.hitTimers[i] < 0) {
                        int w = 0;
                        int h = 0;
                        if (StageScreen.heroType == 1) {
                            w = StageScreen.heroBulletImage.getWidth() >> 2;
                            h = StageScreen.heroBulletImage.getHeight();
                        }
                        else {
                            w = StageScreen.heroBulletImage.getWidth() >> 1;
                            h = StageScreen.heroBulletImage.getHeight();
                        }
                        final int x = (this.heroBullets.positions[i][0] >> 8) - ((w >> 1) + 2) - StageScreen.cameraX;
                        final int y = (this.heroBullets.positions[i][1] >> 8) - (h >> 1);
                        g.setClip(x, y, w, h);
                        g.drawImage(StageScreen.heroBulletImage, x - GameCanvas.frameCount % 2 * w, y, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        g.setClip((this.heroBullets.positions[i][0] >> 8) - 9 - StageScreen.cameraX, (this.heroBullets.positions[i][1] >> 8) - 9, 11, 11);
                        g.drawImage(StageScreen.bombFlashImage, (this.heroBullets.positions[i][0] >> 8) - 9 - StageScreen.cameraX - this.heroBullets.hitTimers[i] * 11, (this.heroBullets.positions[i][1] >> 8) - 9, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Laser shots: three frames for heroType 1, two otherwise, and type 2 always shows
                // the first; after a hit the bomb sheet plays by hitTimers.
                if (this.heroBullets.types[i] == 1 || this.heroBullets.types[i] == 2) {
                    if (this.heroBullets.hitTimers[i] < 0) {
                        int w = 0;
                        int frame = 0;
                        int h = 0;
                        if (StageScreen.heroType == 1) {
                            w = StageScreen.laserImage.getWidth() / 3;
                            h = StageScreen.laserImage.getHeight();
                            frame = GameCanvas.frameCount % 3;
                        }
                        else {
                            w = StageScreen.laserImage.getWidth() >> 1;
                            h = StageScreen.laserImage.getHeight();
                            frame = GameCanvas.frameCount % 2;
                        }
                        final int x = (this.heroBullets.positions[i][0] >> 8) - (w >> 1) - StageScreen.cameraX;
                        final int y = (this.heroBullets.positions[i][1] >> 8) - (h >> 1);
                        if (this.heroBullets.types[i] == 1) {
                            g.setClip(x, y, w, h);
                            g.drawImage(StageScreen.laserImage, x - frame * w, y, Graphics.TOP | Graphics.LEFT);
                        }
                        if (this.heroBullets.types[i] == 2) {
                            g.setClip(x, y, w, h);
                            g.drawImage(StageScreen.laserImage, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else {
                        final int w = StageScreen.bombImage.getWidth() >> 2;
                        final int h = StageScreen.bombImage.getHeight();
                        g.setClip((this.heroBullets.positions[i][0] >> 8) - 9 - StageScreen.cameraX, (this.heroBullets.positions[i][1] >> 8) - 9, w, h);
                        g.drawImage(StageScreen.bombImage, (this.heroBullets.positions[i][0] >> 8) - 9 - StageScreen.cameraX - this.heroBullets.hitTimers[i] * w, (this.heroBullets.positions[i][1] >> 8) - 9, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }
    /**
     * Applies a bomb area at a point; unlike a bullet it hits every overlapping target on every
     * call. Items, monsters with life above 0, marked or dying ones are skipped, but type 8 is
     * not. Boss 22's body takes damage only after both side parts are gone.
     */
    private void laserHitMonsters(final int wx, final int wy, final byte[] lbox) {
        for (int i = 0; i < StageScreen.maxMonsters; ++i) {
            if (StageScreen.monsters.active[i] != 0 && (StageScreen.monsters.type[i] < 10 || StageScreen.monsters.type[i] >= 20) && StageScreen.monsters.life[i] <= 0 && !StageScreen.monsters.hit[i] && StageScreen.monsters.age[i] < 0) {
                if (StageScreen.monsters.type[i] != 22) {
                    if (this.hitBox(StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], StageScreen.monsters.collisionBox[i], wx, wy, lbox, 0)) {
                        StageScreen.monsters.maxSpeed[i] -= this.laserDamage;
                        // A kill starts the death at age 0, stops sideways motion, lets regular
                        // monsters fall with the scroll, holds bosses still and awards the
                        // monster's points.
                        if (StageScreen.monsters.maxSpeed[i] <= 0) {
                            StageScreen.monsters.age[i] = 0;
                            StageScreen.monsters.velocity[i][0] = 0;
                            StageScreen.monsters.velocity[i][2] = 0;
                            StageScreen.monsters.velocity[i][3] = 0;
                            if (StageScreen.monsters.type[i] < 20) {
                                StageScreen.monsters.velocity[i][1] = this.scrollSpeed << 8;
                            }
                            else {
                                StageScreen.monsters.velocity[i][1] = 0;
                            }
                            this.score += StageScreen.monsters.points[i];
                        }
                    }
                }
                else {
                    if (StageScreen.monsters.maxSpeedX[i] > 0 && this.hitBox(StageScreen.monsters.leftTarget[i][0], StageScreen.monsters.leftTarget[i][1], StageScreen.monsters.hurtBox[i], wx, wy, lbox, 0)) {
                        StageScreen.monsters.maxSpeedX[i] -= this.laserDamage;
                        if (StageScreen.monsters.maxSpeedX[i] <= 0) {
                            StageScreen.monsters.hitTimer[i] = 0;
                        }
                    }
                    if (StageScreen.monsters.maxSpeedY[i] > 0 && this.hitBox(StageScreen.monsters.rightTarget[i][0], StageScreen.monsters.rightTarget[i][1], StageScreen.monsters.grazeBox[i], wx, wy, lbox, 0)) {
                        StageScreen.monsters.maxSpeedY[i] -= this.laserDamage;
                        if (StageScreen.monsters.maxSpeedY[i] <= 0) {
                            StageScreen.monsters.hitTimerB[i] = 0;
                        }
                    }
                    if (StageScreen.monsters.maxSpeedX[i] <= 0 && StageScreen.monsters.maxSpeedY[i] <= 0 && this.hitBox(StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], StageScreen.monsters.collisionBox[i], wx, wy, lbox, 0)) {
                        StageScreen.monsters.maxSpeed[i] -= this.laserDamage;
                        if (StageScreen.monsters.maxSpeed[i] <= 0) {
                            StageScreen.monsters.age[i] = 0;
                            StageScreen.monsters.velocity[i][0] = 0;
                            StageScreen.monsters.velocity[i][2] = 0;
                            StageScreen.monsters.velocity[i][3] = 0;
                            StageScreen.monsters.velocity[i][1] = 0;
                            this.score += StageScreen.monsters.points[i];
                        }
                    }
                }
            }
        }
        // The area also clears enemy bullets: homing ones start their burst, others vanish.
        for (int i = 0; i < this.maxEnemyBullets; ++i) {
            if (this.enemyBullets.alive[i] != 0 && this.enemyBullets.hitTimers[i] < 0 && this.hitBox(this.enemyBullets.positions[i][0], this.enemyBullets.positions[i][1], this.enemyBullets.bounds[i], wx, wy, lbox, 0)) {
                if (this.enemyBullets.types[i] == 3) {
                    this.enemyBullets.hitTimers[i] = 0;
                }
                else {
                    this.enemyBullets.alive[i] = 0;
                }
            }
        }
    }
    /**
     * Called for each key event in play. During the respawn lift it only raises the hero 12 px.
     * Otherwise, while the round is undecided and before the death sequence, key 5 fires the bomb
     * and the held direction flags move the hero.
     */
    private void scrollCamera(final int key) {
        if (this.hitTimer > 20 && this.hitTimer < 25) {
            StageScreen.heroY -= 3072;
            return;
        }
        if (this.outcome == 0 && this.hitTimer < 25) {
            if ((-5 == key || key == Canvas.KEY_NUM5) && this.bombs > 0) {
                // Each hero has one bomb style, and a new bomb is refused while the last one still
                // runs: the rain for heroType 0, the two lanes for 2 and the grid for 1.
                if (StageScreen.heroType == 0 && this.rainY < 0) {
                    this.rainY = GameCanvas.screenHeight;
                    --this.bombs;
                    this.shakeTicks = 5;
                }
                if (StageScreen.heroType == 2 && this.laneAX < 0 && this.laneBX > GameCanvas.screenWidth) {
                    this.laneTicks = 0;
                    this.laneAX = StageScreen.heroX >> 8;
                    this.laneBX = StageScreen.heroX >> 8;
                    --this.bombs;
                    this.shakeTicks = 5;
                }
                if (StageScreen.heroType == 1 && this.gridTimer >= this.gridPeriod) {
                    this.gridTimer = 0;
                    this.resetGrid();
                    --this.bombs;
                    this.shakeTicks = 5;
                }
            }
            // Hero speeds are 6, 4 and 9 px per move for heroTypes 0, 1 and 2. The camera moves by
            // scrollStep, which initStage sets to 0, and the hero is then held half a frame inside
            // the visible edge.
            if (GameCanvas.leftPressed) {
                if (StageScreen.cameraX < 0) {
                    StageScreen.cameraX = 0;
                }
                StageScreen.heroX -= StageScreen.heroSpeed[StageScreen.heroType];
                StageScreen.cameraX -= this.scrollStep;
                if ((StageScreen.heroX >> 8) - StageScreen.cameraX - (StageScreen.heroFrameWidth >> 1) < 0) {
                    StageScreen.heroX = StageScreen.cameraX + (StageScreen.heroFrameWidth >> 1) << 8;
                }
            }
            if (GameCanvas.rightPressed) {
                StageScreen.heroX += StageScreen.heroSpeed[StageScreen.heroType];
                StageScreen.cameraX += this.scrollStep;
                // Keeps the camera from showing past the right end of the map.
                if (TileMap.tileSize * TileMap.mapWidth - StageScreen.cameraX < GameCanvas.screenWidth) {
                    StageScreen.cameraX = TileMap.tileSize * TileMap.mapWidth - GameCanvas.screenWidth;
                }
                if ((StageScreen.heroX >> 8) - StageScreen.cameraX + (StageScreen.heroFrameWidth >> 1) > GameCanvas.screenWidth) {
                    StageScreen.heroX = StageScreen.cameraX + GameCanvas.screenWidth - (StageScreen.heroFrameWidth >> 1) << 8;
                }
            }
            // A vertical move is allowed only while the frame is inside the screen, so it can pass
            // the edge by at most one step.
            if (GameCanvas.upPressed && (StageScreen.heroY >> 8) - (StageScreen.heroFrameHeight >> 1) > 0) {
                StageScreen.heroY -= StageScreen.heroSpeed[StageScreen.heroType];
            }
            if (GameCanvas.downPressed && (StageScreen.heroY >> 8) + (StageScreen.heroFrameHeight >> 1) < GameCanvas.screenHeight) {
                StageScreen.heroY += StageScreen.heroSpeed[StageScreen.heroType];
            }
        }
    }
    /**
     * After a loss the hero is hidden except during the death sequence, hitTimer 25 and up.
     */
    private void drawHero(final Graphics g) {
        if (this.outcome == -1 && this.hitTimer < 25) {
            return;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (StageScreen.heroImage == null) {
            g.setColor(MathTables.colorRed);
            g.drawRect((StageScreen.heroX >> 8) - StageScreen.cameraX - 10, (StageScreen.heroY >> 8) - 12, 20, 24);
        }
        else {
            int c = (StageScreen.heroX >> 8) - 12 - StageScreen.cameraX;
            int d = (StageScreen.heroY >> 8) + 6;
            // hitTimer above 35 plays the four-frame death sheet with frame = 3 - (39 - hitTimer),
            // so 39 shows frame 3 and 36 frame 0.
            if (this.hitTimer > 35) {
                final int w = StageScreen.heroDeadImage.getWidth() / 4;
                final int h = StageScreen.heroDeadImage.getHeight();
                final int x = (StageScreen.heroX >> 8) - (w >> 1) - StageScreen.cameraX;
                final int y = (StageScreen.heroY >> 8) - (h >> 1);
                g.setClip(x, y, w, h);
                g.drawImage(StageScreen.heroDeadImage, x - (3 - (39 - this.hitTimer)) * w, y, Graphics.TOP | Graphics.LEFT);
                this.hurtFlag = 0;
            }
            else if (this.hitTimer > 25 && this.hitTimer < 35) {
                final int w = StageScreen.monsterDeadImage.getWidth() >> 2;
                final int h = StageScreen.monsterDeadImage.getHeight();
                int x = (StageScreen.heroX >> 8) - (w >> 1) - StageScreen.cameraX;
                int y = (StageScreen.heroY >> 8) - (h >> 1);
                for (int r = 0; r < 5; ++r) {
                    final int dx = GameCanvas.random.nextInt() % 10;
                    final int dy = GameCanvas.random.nextInt() % 10;
                    x += dx;
                    y += dy;
                    g.setClip(x, y, w, h);
                    g.drawImage(StageScreen.monsterDeadImage, x - (Math.abs(dx) + r) % 4 * w, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            else if (this.hitTimer <= 0 || this.hitTimer % 2 != 0) {
                final int x = (StageScreen.heroX >> 8) - (StageScreen.heroFrameWidth >> 1) - StageScreen.cameraX;
                final int y = (StageScreen.heroY >> 8) - (StageScreen.heroFrameHeight >> 1);
                int p = 0;
                if (GameCanvas.leftPressed) {
                    p = 4;
                }
                else if (GameCanvas.rightPressed) {
                    p = 2;
                }
                final int q = p + StageScreen.frameCount % 2;
                g.setClip(x, y, StageScreen.heroFrameWidth, StageScreen.heroFrameHeight);
                g.drawImage(StageScreen.heroImage, x - q * StageScreen.heroFrameWidth, y, Graphics.TOP | Graphics.LEFT);
            }
            // heroFlash adds the five-frame glow until hitTimer runs out.
            if (StageScreen.heroFlash) {
                final int w2 = StageScreen.heroEffectImage.getWidth() / 5;
                final int h = StageScreen.heroEffectImage.getHeight();
                final int x2 = (StageScreen.heroX >> 8) - (w2 >> 1);
                final int y2 = (StageScreen.heroY >> 8) - (h >> 1);
                g.setClip(x2, y2, w2, h);
                g.drawImage(StageScreen.heroEffectImage, x2 - GameCanvas.frameCount % 5 * w2, y2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    /**
     * Tests one hero bullet against monsters and returns on the first hit. Type 8, items, monsters
     * with life above 0, marked or dying ones are skipped. Damage comes from heroDamage by hero
     * for weaponType 0 and from weaponDamage by hero and level for 1.
     */
    private boolean heroBulletHitsMonster(final Bullet pool, final int i) {
        try {
            if (pool.alive[i] == 0) {
                return false;
            }
            switch (pool.types[i]) {
                case 0:
                case 1:
                case 2: {
                    for (int j = 0; j < StageScreen.maxMonsters; ++j) {
                        if (StageScreen.monsters.active[j] != 0 && StageScreen.monsters.type[j] != 8 && (StageScreen.monsters.type[j] < 10 || StageScreen.monsters.type[j] >= 20) && StageScreen.monsters.life[j] <= 0 && !StageScreen.monsters.hit[j] && StageScreen.monsters.age[j] < 0) {
                            if (StageScreen.monsters.type[j] != 22) {
                                if (this.hitBox(StageScreen.monsters.position[j][0], StageScreen.monsters.position[j][1], StageScreen.monsters.collisionBox[j], pool.positions[i][0], pool.positions[i][1], pool.bounds[i], 0)) {
                                    if (this.weaponType == 0) {
                                        StageScreen.monsters.maxSpeed[j] -= this.heroDamage[StageScreen.heroType];
                                    }
                                    if (this.weaponType == 1) {
                                        StageScreen.monsters.maxSpeed[j] -= this.weaponDamage[3 * StageScreen.heroType + this.weaponLevel];
                                    }
                                    // On a kill, death starts at age 0, regular monsters fall with
                                    // the scroll and bosses stop, type 5 releases a type 6 monster
                                    // falling 16 px per tick, a boss kill shakes the screen, and
                                    // the points are added. A hit that does not kill sets dead,
                                    // the one-frame hit marker.
                                    if (StageScreen.monsters.maxSpeed[j] <= 0) {
                                        StageScreen.monsters.age[j] = 0;
                                        StageScreen.monsters.velocity[j][0] = 0;
                                        StageScreen.monsters.velocity[j][2] = 0;
                                        StageScreen.monsters.velocity[j][3] = 0;
                                        if (StageScreen.monsters.type[j] < 20) {
                                            StageScreen.monsters.velocity[j][1] = this.scrollSpeed << 8;
                                        }
                                        else {
                                            StageScreen.monsters.velocity[j][1] = 0;
                                        }
                                        if (StageScreen.monsters.type[j] == 5) {
                                            spawnMonster(6, StageScreen.monsters.position[j][0] >> 8, StageScreen.monsters.position[j][1] >> 8, 0, 4096, 0, 0);
                                        }
                                        if (StageScreen.monsters.type[j] >= 20 && StageScreen.monsters.type[j] <= 22) {
                                            this.shakeTicks = 5;
                                        }
                                        this.score += StageScreen.monsters.points[j];
                                        return true;
                                    }
                                    StageScreen.monsters.dead[j] = true;
                                    return true;
                                }
                            }
                            else {
                                // Boss 22: the left part uses hurtBox with hit points in
                                // maxSpeedX, the right grazeBox with maxSpeedY; a part at 0 starts
                                // its explosion through hitTimer or hitTimerB. The body can be hit
                                // only after both parts are gone.
                                if (StageScreen.monsters.maxSpeedX[j] > 0 && this.hitBox(StageScreen.monsters.leftTarget[j][0], StageScreen.monsters.leftTarget[j][1], StageScreen.monsters.hurtBox[j], pool.positions[i][0], pool.positions[i][1], pool.bounds[i], 0)) {
                                    if (this.weaponType == 0) {
                                        StageScreen.monsters.maxSpeedX[j] -= this.heroDamage[StageScreen.heroType];
                                    }
                                    if (this.weaponType == 1) {
                                        StageScreen.monsters.maxSpeedX[j] -= this.weaponDamage[3 * StageScreen.heroType + this.weaponLevel];
                                    }
                                    if (StageScreen.monsters.maxSpeedX[j] <= 0) {
                                        StageScreen.monsters.hitTimer[j] = 0;
                                    }
                                    return true;
                                }
                                if (StageScreen.monsters.maxSpeedY[j] > 0 && this.hitBox(StageScreen.monsters.rightTarget[j][0], StageScreen.monsters.rightTarget[j][1], StageScreen.monsters.grazeBox[j], pool.positions[i][0], pool.positions[i][1], pool.bounds[i], 0)) {
                                    if (this.weaponType == 0) {
                                        StageScreen.monsters.maxSpeedY[j] -= this.heroDamage[StageScreen.heroType];
                                    }
                                    if (this.weaponType == 1) {
                                        StageScreen.monsters.maxSpeedY[j] -= this.weaponDamage[3 * StageScreen.heroType + this.weaponLevel];
                                    }
                                    if (StageScreen.monsters.maxSpeedY[j] <= 0) {
                                        StageScreen.monsters.hitTimerB[j] = 0;
                                    }
                                    return true;
                                }
                                if (StageScreen.monsters.maxSpeedX[j] <= 0 && StageScreen.monsters.maxSpeedY[j] <= 0 && this.hitBox(StageScreen.monsters.position[j][0], StageScreen.monsters.position[j][1], StageScreen.monsters.collisionBox[j], pool.positions[i][0], pool.positions[i][1], pool.bounds[i], 0)) {
                                    if (this.weaponType == 0) {
                                        StageScreen.monsters.maxSpeed[j] -= this.heroDamage[StageScreen.heroType];
                                    }
                                    if (this.weaponType == 1) {
                                        StageScreen.monsters.maxSpeed[j] -= this.weaponDamage[3 * StageScreen.heroType + this.weaponLevel];
                                    }
                                    if (StageScreen.monsters.maxSpeed[j] <= 0) {
                                        StageScreen.monsters.age[j] = 0;
                                        StageScreen.monsters.velocity[j][0] = 0;
                                        StageScreen.monsters.velocity[j][2] = 0;
                                        StageScreen.monsters.velocity[j][3] = 0;
                                        StageScreen.monsters.velocity[j][1] = 0;
                                        if (StageScreen.monsters.type[j] >= 20 && StageScreen.monsters.type[j] <= 22) {
                                            this.shakeTicks = 5;
                                        }
                                        this.score += StageScreen.monsters.points[j];
                                        return true;
                                    }
                                    StageScreen.monsters.dead[j] = true;
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
                default:
                    return false;
            }
        }
        catch (Exception e) {
            System.out.println("hitMonsters ERROR " + e);
            return false;
        }
    }
    /**
     * Draws a track line half the screen wide near the bottom and fills phase / 17 of it; on a 176
     * px screen the track is 88 px and phase 8 fills 8 * 88 / 17 = 41 px.
     */
    private void drawLoadingBar(final Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(MathTables.colorBlack);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        final int sw = GameCanvas.screenWidth;
        final int sh = GameCanvas.screenHeight;
        final int width = sw >> 1;
        final int y1 = sh - sh / 15;
        final int x1 = sw - width >> 1;
        g.setColor(8947848);
        g.drawLine(x1, y1, x1 + width, y1);
        if (this.phase == 0) {
            return;
        }
        g.setColor(178670);
        g.drawLine(x1, y1, x1 + this.phase * width / 17, y1);
    }
    /**
     * Lets hero shots destroy homing (type 3) enemy bullets: the first live one overlapping starts
     * its burst and the shot counts as spent.
     */
    private boolean enemyBulletHitsHeroBullet(final Bullet pool, final int i) {
        if (pool.alive[i] == 0) {
            return false;
        }
        switch (pool.types[i]) {
            case 0:
            case 1:
            case 2: {
                for (int j = 0; j < this.maxEnemyBullets; ++j) {
                    if (this.enemyBullets.alive[j] != 0 && this.enemyBullets.types[j] == 3 && this.enemyBullets.hitTimers[j] < 0 && this.hitBox(this.enemyBullets.positions[j][0], this.enemyBullets.positions[j][1], this.enemyBullets.bounds[j], pool.positions[i][0], pool.positions[i][1], pool.bounds[i], 0)) {
                        this.enemyBullets.hitTimers[j] = 0;
                        return true;
                    }
                    if (this.enemyBullets.alive[j] != 0 && this.enemyBullets.types[j] == 2 && this.enemyBullets.hitTimers[j] < 0) {
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }
    /**
     * At most one hit per tick, and none while hitTimer is above 0. A homing bullet starts its
     * burst; any other bullet vanishes.
     */
    private boolean enemyBulletHitsHero() {
        if (this.hitTimer > 0) {
            return false;
        }
        for (int i = 0; i < this.maxEnemyBullets; ++i) {
            if (this.enemyBullets.alive[i] != 0 && this.enemyBullets.hitTimers[i] < 0 && this.hitBox(this.enemyBullets.positions[i][0], this.enemyBullets.positions[i][1], this.enemyBullets.bounds[i], StageScreen.heroX, StageScreen.heroY, this.heroHitbox, 0)) {
                if (this.enemyBullets.types[i] == 3) {
                    this.enemyBullets.hitTimers[i] = 0;
                }
                else {
                    this.enemyBullets.alive[i] = 0;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the type of the first monster the hero touches, the item number for a pickup, or -1.
     * Boss 22 is also checked by body and both side parts with their own boxes. Contact with
     * non-items counts only while hitTimer is 0 or less; pickups are taken at any time.
     */
    private int heroHitMonster() {
        for (int i = 0; i < StageScreen.maxMonsters; ++i) {
            if (StageScreen.monsters.active[i] != 0 && StageScreen.monsters.life[i] <= 0 && !StageScreen.monsters.hit[i] && StageScreen.monsters.age[i] < 0) {
                if (StageScreen.monsters.type[i] == 22) {
                    if (this.hitBox(StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], StageScreen.monsters.bodyBox[i], StageScreen.heroX, StageScreen.heroY, this.heroHitbox, 0) && this.hitTimer <= 0) {
                        return StageScreen.monsters.type[i];
                    }
                    if (StageScreen.monsters.maxSpeedX[i] > 0 && this.hitBox(StageScreen.monsters.leftTarget[i][0], StageScreen.monsters.leftTarget[i][1], StageScreen.monsters.shieldBox[i], StageScreen.heroX, StageScreen.heroY, this.heroHitbox, 0) && this.hitTimer <= 0) {
                        return StageScreen.monsters.type[i];
                    }
                    if (StageScreen.monsters.maxSpeedY[i] > 0 && this.hitBox(StageScreen.monsters.rightTarget[i][0], StageScreen.monsters.rightTarget[i][1], StageScreen.monsters.dashBox[i], StageScreen.heroX, StageScreen.heroY, this.heroHitbox, 0) && this.hitTimer <= 0) {
                        return StageScreen.monsters.type[i];
                    }
                }
                if (this.hitBox(StageScreen.monsters.position[i][0], StageScreen.monsters.position[i][1], StageScreen.monsters.bodyBox[i], StageScreen.heroX, StageScreen.heroY, this.heroHitbox, 0)) {
                    if (StageScreen.monsters.type[i] > 9 && StageScreen.monsters.type[i] < 20) {
                        // Every pickup restarts the blast drawn by drawBombBlast. The item number
                        // is type + animState, so one monster type can stand for two items.
                        this.bombEffectFrame = 0;
                        final int itemType = StageScreen.monsters.type[i] + StageScreen.monsters.animState[i][0];
                        // Item 10: at health 6 it gives 1000 points and shows the number;
                        // otherwise health rises by 3, capped at 6, so 4 becomes 6.
                        if (itemType == 10) {
                            if (this.health >= 6) {
                                this.score += 1000;
                                StageScreen.monsters.age[i] = 0;
                            }
                            else {
                                this.health = Math.min(6, this.health + 3);
                            }
                        }
                        // Item 11 adds one bomb, with no cap here.
                        if (itemType == 11) {
                            ++this.bombs;
                        }
                        if (itemType == 12) {
                            this.score += 300;
                            ++this.kills;
                            StageScreen.monsters.age[i] = 0;
                        }
                        // Items 13 and up choose weapon itemType - 13. The same weapon goes up a
                        // level, or at level 2 gives 500 points instead. A different weapon
                        // switches at once, keeping the level, with fireCooldown 0 so it fires
                        // next tick.
                        if (itemType >= 13) {
                            final int weapon = itemType - 13;
                            if (this.weaponType == weapon) {
                                if (++this.weaponLevel > 2) {
                                    this.weaponLevel = 2;
                                    this.score += 500;
                                    StageScreen.monsters.age[i] = 0;
                                }
                            }
                            else {
                                this.weaponType = (byte)weapon;
                                this.fireCooldown = 0;
                            }
                        }
                        // Items that set age to 0 stay to show their points through
                        // drawMonsterEffects; all others disappear now.
                        if (StageScreen.monsters.age[i] < 0) {
                            StageScreen.monsters.active[i] = 0;
                        }
                        return itemType;
                    }
                    if (this.hitTimer <= 0) {
                        // Touching a type 8 starts its death.
                        if (StageScreen.monsters.type[i] == 8) {
                            StageScreen.monsters.age[i] = 0;
                        }
                        return StageScreen.monsters.type[i];
                    }
                }
            }
        }
        return -1;
    }
    /**
     * Runs each play tick and applies the running bomb's area through laserHitMonsters; an idle
     * bomb returns at once.
     */
    private void applyBombArea() {
        final byte[] areaBox = new byte[4];
        if (StageScreen.heroType == 0) {
            if (this.rainY < 0) {
                return;
            }
            // Rain bomb: a band 176 px wide around the screen center, from rainY down laneSpacing
            // px; drawLaneEffects raises rainY one step every third draw until it drops below 0.
            final int x = GameCanvas.screenWidth / 2 << 8;
            final int y = this.rainY << 8;
            areaBox[0] = -88;
            areaBox[1] = 0;
            areaBox[2] = 88;
            areaBox[3] = (byte)this.laneSpacing;
            this.laserHitMonsters(x, y, areaBox);
        }
        if (StageScreen.heroType == 2) {
            if (this.laneAX < 0 && this.laneBX > GameCanvas.screenWidth) {
                return;
            }
            // Lane bomb: two 8 px wide strips spanning the screen height at laneAX and laneBX. The
            // half-height is stored in a byte, which holds up to 127 px.
            int x = this.laneAX << 8;
            final int y = GameCanvas.screenHeight >> 1 << 8;
            areaBox[0] = -4;
            areaBox[1] = (byte)-(GameCanvas.screenHeight >> 1);
            areaBox[2] = 4;
            areaBox[3] = (byte)(GameCanvas.screenHeight >> 1);
            for (int s = 0; s < 2; ++s) {
                if (s == 1) {
                    x = this.laneBX << 8;
                }
                this.laserHitMonsters(x, y, areaBox);
            }
        }
        // Grid bomb: for gridPeriod ticks, each tick picks four random cells, repeats allowed, to
        // start. A cell strikes with a 32 x 32 px box at its center only while its frame is 1,
        // just after its first draw, so each cell strikes once.
        if (StageScreen.heroType == 1 && this.gridTimer < this.gridPeriod) {
            final int half = this.gridCell >> 1;
            areaBox[0] = -16;
            areaBox[1] = -16;
            areaBox[2] = 16;
            areaBox[3] = 16;
            for (int s = 0; s < 4; ++s) {
                final int cell = Math.abs(GameCanvas.random.nextInt() % this.cellCount);
                if (this.gridCells[cell][0] == 0) {
                    this.gridCells[cell][0] = 1;
                }
            }
            for (int cell = 0; cell < this.cellCount; ++cell) {
                if (this.gridCells[cell][0] == 1 && this.gridCells[cell][1] == 1) {
                    this.laserHitMonsters(cell % this.gridCols * this.gridCell + half << 8, cell / this.gridCols * this.gridCell + half << 8, areaBox);
                }
            }
            ++this.gridTimer;
        }
    }
    /**
     * Returns every cell to idle before a new grid bomb.
     */
    private void resetGrid() {
        for (int i = 0; i < this.cellCount; ++i) {
            this.gridCells[i][0] = 0;
            this.gridCells[i][1] = 0;
        }
    }
    /**
     * Draws by state: 0 loading bar, 1 ready text, 2 play scene with the talk panel, 3 play scene,
     * 6 win text, 7 hero select.
     */
    public void paint(final Graphics g) {
        switch (this.state) {
            case 0: {
                this.drawLoadingBar(g);
                break;
            }
            case 1: {
                this.drawIntro(g, false);
                MenuScreen.drawArrows(g, 1);
                break;
            }
            case 2: {
                this.drawGame(g);
                this.drawTalk(g);
                MenuScreen.drawArrows(g, 1);
                break;
            }
            case 3: {
                this.drawGame(g);
                MenuScreen.drawArrows(g, 0);
                break;
            }
            case 6: {
                this.drawIntro(g, true);
                MenuScreen.drawArrows(g, 1);
                break;
            }
            case 7: {
                this.drawHeroSelect(g);
                MenuScreen.drawArrows(g, 1);
                break;
            }
            default:
                break;
        }
    }
    private int laneDeltaCompute(final int a, final int b) {
        int p = 0;
        if (b >= a) {
            p = b - a;
        }
        else {
            p = b + 3 - a;
        }
        return p;
    }
    /**
     * Cycles heroType through 0, 1, 2 in either direction with wraparound; dir 0 keeps it. A
     * change clears the hero and bullet sheets so drawHeroSelect loads the new ones and starts the
     * bracket shake. Every call restarts the entry animation.
     */
    private void changeHero(final int dir) {
        if (dir == -1 && StageScreen.heroType >= 0) {
            --StageScreen.heroType;
            if (StageScreen.heroType < 0) {
                StageScreen.heroType = 2;
            }
        }
        if (dir == 1 && StageScreen.heroType <= 2) {
            ++StageScreen.heroType;
            if (StageScreen.heroType > 2) {
                StageScreen.heroType = 0;
            }
        }
        if (dir != 0) {
            StageScreen.selectShake = 30;
            StageScreen.heroImage = null;
            StageScreen.heroBulletImage = null;
        }
        this.phaseStartTick = GameCanvas.frameCount;
        this.selectX = 135;
        this.selectY = 90;
    }
    /**
     * Paints hero select and also moves selectX, selectY and selectShake, so the animation speed
     * follows the paint rate.
     */
    private void drawHeroSelect(final Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(StageScreen.selectHeroImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.loadHeroImages();
        final int j = GameCanvas.frameCount - this.phaseStartTick;
        final int step = 1;
        int frame = 0;
        // Entry path by ticks since changeHero: up 20 px, down 10, left 10 showing frame 4, right
        // 20 showing frame 2, left 10, then a bob of 10 px up and down in a 20-tick cycle.
        if (j < 20) {
            this.selectY -= step;
            frame = 0;
        }
        else if (j < 30) {
            this.selectY += step;
            frame = 0;
        }
        else if (j < 40) {
            this.selectX -= step;
            frame = 4;
        }
        else if (j < 60) {
            this.selectX += step;
            frame = ((j == 40) ? 0 : 2);
        }
        else if (j < 70) {
            this.selectX -= step;
            frame = ((j == 60) ? 0 : 4);
        }
        else {
            final int v = GameCanvas.frameCount % 20;
            if (v >= 0 && v < 10) {
                this.selectY += step;
            }
            else {
                this.selectY -= step;
            }
            frame = 0;
        }
        final int x = this.selectX - (StageScreen.heroFrameWidth >> 1);
        final int y = this.selectY - (StageScreen.heroFrameHeight >> 1);
        g.setClip(x, y, StageScreen.heroFrameWidth, StageScreen.heroFrameHeight);
        g.drawImage(StageScreen.heroImage, x - (GameCanvas.frameCount % 2 + frame) * StageScreen.heroFrameWidth, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(31, 48, 59, 70);
        g.setColor(3329181);
        final int barX = 31;
        final int gap = 1;
        final int rw = 2;
        final int rh = 11;
        int barY = 48;
        // Three stat bars, one 2 px bar per point of ammoRows with 1 px gaps, at y 48, 75 and 102.
        // The 59 px clip fits exactly 20 bars: 20 * 3 - 1 = 59.
        for (int q = 0; q < StageScreen.ammoRows[StageScreen.heroType][0]; ++q) {
            g.fillRect(barX + (rw + gap) * q, barY, rw, rh);
        }
        barY = 75;
        for (int q = 0; q < StageScreen.ammoRows[StageScreen.heroType][1]; ++q) {
            g.fillRect(barX + (rw + gap) * q, barY, rw, rh);
        }
        barY = 102;
        for (int q = 0; q < StageScreen.ammoRows[StageScreen.heroType][2]; ++q) {
            g.fillRect(barX + (rw + gap) * q, barY, rw, rh);
        }
        DialogBox.drawText(g, StageScreen.heroNames[StageScreen.heroType], 134, 112);
        // The plane strip holds three frames: frame 0 is drawn in the middle, frame 1 to its right
        // and frame 2 to its left, each clipped to one frame within the row.
        final int sw = StageScreen.airImage.getWidth() / 3;
        final int sh = StageScreen.airImage.getHeight();
        final int padW = 18;
        this.selectSpacing = sw + padW;
        StageScreen.selectOffset = 0;
        final int centerX = GameCanvas.screenWidth - sw >> 1;
        final int midX = centerX + StageScreen.selectOffset;
        final int leftX = centerX - sw - padW;
        final int airY = 140;
        g.setClip(leftX, airY, sw * 3 + (padW << 1), sh);
        g.clipRect(midX, airY, sw, sh);
        g.drawImage(StageScreen.airImage, midX, airY, Graphics.TOP | Graphics.LEFT);
        final int rightX = centerX + sw + padW + StageScreen.selectOffset;
        g.setClip(leftX, airY, sw * 3 + (padW << 1), sh);
        g.clipRect(rightX, airY, sw, sh);
        g.drawImage(StageScreen.airImage, rightX - sw, airY, Graphics.TOP | Graphics.LEFT);
        final int farX = leftX + StageScreen.selectOffset;
        g.setClip(leftX, airY, sw * 3 + (padW << 1), sh);
        g.clipRect(farX, airY, sw, sh);
        g.drawImage(StageScreen.airImage, farX - 2 * sw, airY, Graphics.TOP | Graphics.LEFT);
        final int baseY = 80;
        int selectX = 0;
        // The highlight moves 49 px right for heroType 1 and 49 px left for heroType 2.
        if (StageScreen.heroType == 1) {
            selectX = centerX - 34 + 49;
        }
        else if (StageScreen.heroType == 2) {
            selectX = centerX - 34 - 49;
        }
        else {
            selectX = centerX - 34;
        }
        final int cw = StageScreen.selectCircleImage.getWidth() >> 1;
        final int ch = StageScreen.selectCircleImage.getHeight();
        final int cx = 27 + selectX;
        final int cy = 52 + baseY;
        g.setClip(cx, cy, cw, ch);
        g.drawImage(StageScreen.selectCircleImage, cx - GameCanvas.frameCount % 2 * cw, cy, Graphics.TOP | Graphics.LEFT);
        final int aw = StageScreen.selectArrowImage.getWidth() >> 1;
        final int ah = StageScreen.selectArrowImage.getHeight();
        final int leftArrowX = 16 + selectX - GameCanvas.frameCount % 4 * 1;
        final int arrowY = 67 + baseY;
        g.setClip(leftArrowX, arrowY, aw, ah);
        g.drawImage(StageScreen.selectArrowImage, leftArrowX, arrowY, Graphics.TOP | Graphics.LEFT);
        final int rightArrowX = 73 + selectX + GameCanvas.frameCount % 4 * 1;
        g.setClip(rightArrowX, arrowY, aw, ah);
        g.drawImage(StageScreen.selectArrowImage, rightArrowX - aw, arrowY, Graphics.TOP | Graphics.LEFT);
        final int dw = StageScreen.selectDicImage.getWidth() >> 2;
        final int dh = StageScreen.selectDicImage.getHeight();
        // The four corner brackets start pushed 30 px outward after a change and close in 5 px per
        // draw.
        final int x1 = 24 + selectX - StageScreen.selectShake;
        final int y1 = 54 + baseY - StageScreen.selectShake;
        g.setClip(x1, y1, dw, dh);
        g.drawImage(StageScreen.selectDicImage, x1, y1, Graphics.TOP | Graphics.LEFT);
        final int x2 = 65 + selectX + StageScreen.selectShake;
        final int y2 = 54 + baseY - StageScreen.selectShake;
        g.setClip(x2, y2, dw, dh);
        g.drawImage(StageScreen.selectDicImage, x2 - dw, y2, Graphics.TOP | Graphics.LEFT);
        final int x3 = 24 + selectX - StageScreen.selectShake;
        final int y3 = 85 + baseY + StageScreen.selectShake;
        g.setClip(x3, y3, dw, dh);
        g.drawImage(StageScreen.selectDicImage, x3 - 2 * dw, y3, Graphics.TOP | Graphics.LEFT);
        final int x4 = 65 + selectX + StageScreen.selectShake;
        final int y4 = 85 + baseY + StageScreen.selectShake;
        g.setClip(x4, y4, dw, dh);
        g.drawImage(StageScreen.selectDicImage, x4 - 3 * dw, y4, Graphics.TOP | Graphics.LEFT);
        if (StageScreen.selectShake > 0) {
            StageScreen.selectShake -= 5;
            if (StageScreen.selectShake < 0) {
                StageScreen.selectShake = 0;
            }
        }
    }
    /**
     * Draws the running bomb and advances its animation; applyBombArea reads the positions and
     * cell states this leaves.
     */
    private void drawLaneEffects(final Graphics g) {
        if (StageScreen.heroType == 0) {
            if (this.rainY < 0) {
                return;
            }
            final int rW = StageScreen.shieldImage.getWidth() / 3;
            final int rH = StageScreen.shieldImage.getHeight();
            // The rain draws one row of tiles above rainY, 45 px apart: four tiles on even steps,
            // three shifted 20 px right on odd ones, where the step is how many laneSpacing units
            // it has risen.
            final int row = (GameCanvas.screenHeight - this.rainY) / this.laneSpacing;
            for (int j = 0; j < 1; ++j) {
                final int shifted = (row + j) % 2;
                final int yy = this.rainY - rH - j * this.laneSpacing;
                for (int rs = 0; rs < 4 - shifted; ++rs) {
                    int tileX = 0;
                    if (shifted == 1) {
                        tileX = 20 + rs * 45;
                    }
                    else {
                        tileX = 0 + rs * 45;
                    }
                    g.setClip(tileX, yy, rW, rH);
                    int frame = this.laneFrame;
                    if (j == 0) {
                        g.drawImage(StageScreen.shieldImage, tileX - frame * rW, yy, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        if (++frame > 2) {
                            frame = 0;
                        }
                        g.drawImage(StageScreen.shieldImage, tileX - frame * rW, yy, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // Every third draw the rain rises one step; it ends once rainY drops below 0, e.g.
            // 208, 173, ..., 3, -32 on a 208 px screen.
            if (++this.laneFrame > 2) {
                this.laneFrame = 0;
                this.rainY -= this.laneSpacing;
            }
        }
        if (StageScreen.heroType == 2) {
            if (this.laneAX < 0 && this.laneBX > GameCanvas.screenWidth) {
                return;
            }
            final int laneW = StageScreen.shieldImage.getWidth() / 3;
            final int laneH = StageScreen.shieldImage.getHeight();
            final int lx1 = this.laneAX - (laneW >> 1);
            final int lx2 = this.laneBX - (laneW >> 1);
            int frame = 0;
            // The lanes open at the hero's x over six draws with frames 0 to 2, drawing one
            // column; then each moves 8 px outward per draw and both show frame 1. Odd ticks draw
            // mirrored. The bomb ends once laneAX < 0 and laneBX exceeds the screen width.
            if (this.laneTicks < 6) {
                frame = this.laneTicks >> 1;
            }
            else {
                this.laneAX -= 8;
                this.laneBX += 8;
                frame = 1;
            }
            // Tiles are stacked down the screen, overlapping by 10 px.
            for (int i = 0; i < GameCanvas.screenHeight; i += laneH - 10) {
                final int initY = i;
                g.setClip(lx1, initY, laneW, laneH);
                if (this.laneTicks % 2 == 0) {
                    g.drawImage(StageScreen.shieldImage, lx1 - frame * laneW, initY, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    g.drawRegion(StageScreen.shieldImage, frame * laneW, 0, laneW, laneH, Sprite.TRANS_MIRROR, lx1, initY, Graphics.TOP | Graphics.LEFT);
                }
                if (this.laneTicks >= 6) {
                    g.setClip(lx2, initY, laneW, laneH);
                    if (this.laneTicks % 2 == 0) {
                        g.drawImage(StageScreen.shieldImage, lx2 - frame * laneW, initY, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        g.drawRegion(StageScreen.shieldImage, frame * laneW, 0, laneW, laneH, Sprite.TRANS_MIRROR, lx2, initY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            ++this.laneTicks;
        }
        if (StageScreen.heroType == 1 && this.gridTimer < this.gridPeriod) {
            final int cellW = StageScreen.shieldImage.getWidth() / this.gridFrames;
            final int cellH = StageScreen.shieldImage.getHeight();
            // Each started cell plays gridFrames frames, one per draw, then goes to state 2 and
            // stops.
            for (int j = 0; j < this.cellCount; ++j) {
                if (this.gridCells[j][0] != 2 && this.gridCells[j][0] == 1) {
                    final int cellX = j % this.gridCols * this.gridCell;
                    final int cellY = j / this.gridCols * this.gridCell;
                    g.setClip(cellX, cellY, cellW, cellH);
                    g.drawImage(StageScreen.shieldImage, cellX - this.gridCells[j][1] * cellW, cellY, Graphics.TOP | Graphics.LEFT);
                    this.gridCells[j][1]++;
                    if (this.gridCells[j][1] > this.gridFrames - 1) {
                        this.gridCells[j][0] = 2;
                    }
                }
            }
        }
    }
    /**
     * Shakes by moving the whole scene ±shakeTicks px on both axes on alternate ticks; shakeTicks
     * drops by one every fifth tick, so 5 lasts about 25 ticks. The HUD, level label and banner
     * are drawn after the translation is undone, so they stay still.
     */
    private void drawGame(final Graphics g) {
        int p = 0;
        if (this.shakeTicks > 0) {
            if (GameCanvas.frameCount % 2 == 0) {
                p = -this.shakeTicks;
            }
            if (GameCanvas.frameCount % 2 == 1) {
                p = this.shakeTicks;
            }
        }
        g.translate(p, p);
        this.drawBackground(g);
        // Draw order sets the overlap: enemy bullets cover the hero, and bomb effects and point
        // numbers cover both.
        this.drawMonsters(g);
        this.drawHeroBullets(g);
        this.drawHero(g);
        if (this.bombEffectFrame > -1) {
            this.drawBombBlast(g);
        }
        this.drawEnemyBullets(g);
        this.drawLaneEffects(g);
        this.drawMonsterEffects(g);
        this.slideBanner(g);
        g.translate(-p, -p);
        this.drawHud(g);
        if (this.pauseTicks > 0) {
            this.drawLevelLabel(g);
        }
        this.drawBanner(g);
        if (this.shakeTicks > 0 && GameCanvas.frameCount % 5 == 0) {
            --this.shakeTicks;
        }
    }
    /**
     * Ready or win page: a black screen, a framed panel and the matching image, loaded on first
     * use. It keeps the dialog page index for reopenDialog.
     */
    private void drawIntro(final Graphics g, final boolean isSuccess) {
        this.savedPage = DialogBox.pageIndex;
        g.setColor(MathTables.colorBlack);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        DialogBox.drawNineSlice(g, StageScreen.gridImage, 3, 4, 170, 200);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (isSuccess) {
            try {
                if (StageScreen.winImage == null) {
                    StageScreen.winImage = Image.createImage("/win.png");
                }
            }
            catch (Exception e) {
                System.out.println("laod win img err");
            }
            if (StageScreen.winImage != null) {
                g.drawImage(StageScreen.winImage, GameCanvas.screenWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);
            }
        }
        else {
            try {
                if (StageScreen.readyImage == null) {
                    StageScreen.readyImage = Image.createImage("/ready.png");
                }
            }
            catch (Exception e) {
                System.out.println("laod win img err");
            }
            if (StageScreen.readyImage != null) {
                g.drawImage(StageScreen.readyImage, GameCanvas.screenWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);
            }
        }
        DialogBox.paintTextPage(g, false, true);
    }
    private void drawLevelLabel(final Graphics g) {
        final int cx = GameCanvas.screenWidth >> 1;
        final int cy = GameCanvas.screenHeight >> 1;
        // Draws the 1-based level number between two fixed characters.
        DialogBox.drawText(g, "\u7b2c " + (this.level + 1) + " \u5173", cx, cy);
    }
    /**
     * The pickup blast plays from the frame set in heroHitMonster, one per draw; after drawing
     * frame 6 it resets to -1.
     */
    private void drawBombBlast(final Graphics g) {
        final int w = StageScreen.heroEffectImage.getWidth() / 5;
        final int h = StageScreen.heroEffectImage.getHeight();
        final int x = (StageScreen.heroX >> 8) - (w >> 1);
        final int y = (StageScreen.heroY >> 8) - (h >> 1);
        g.setClip(x, y, w, h);
        g.drawImage(StageScreen.heroEffectImage, x - this.bombEffectFrame * w, y, Graphics.TOP | Graphics.LEFT);
        if (this.bombEffectFrame++ > 5) {
            this.bombEffectFrame = -1;
        }
    }
    /**
     * resultImage holds three banners stacked vertically: win in row 0, loss in row 1 and the boss
     * warning in row 2, used by slideBanner.
     */
    private void drawBanner(final Graphics g) {
        if (this.outcome == 0) {
            return;
        }
        final int w = StageScreen.resultImage.getWidth();
        final int h = StageScreen.resultImage.getHeight() / 3;
        final int x = this.resultX - (w >> 1);
        // Once the win banner has left the screen, the score table replaces it.
        if (x > GameCanvas.screenWidth && this.outcome == 1) {
            this.drawResultScore(g);
            return;
        }
        if (this.outcome == 1) {
            final int y = GameCanvas.screenHeight - h >> 1;
            g.setClip(x, y, w, h);
            g.drawImage(StageScreen.resultImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (this.outcome == -1) {
            final int y = GameCanvas.screenHeight - h >> 1;
            g.setClip(x, y, w, h);
            g.drawImage(StageScreen.resultImage, x, y - h, Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * The warning banner slides right 35 px per draw, stops at the center until 10 ticks after
     * phaseStartTick, then leaves to the right and stops drawing.
     */
    private void slideBanner(final Graphics g) {
        if (this.titleX > GameCanvas.screenWidth) {
            return;
        }
        if (GameCanvas.frameCount - this.phaseStartTick < 10) {
            if ((this.titleX += 35) > GameCanvas.screenWidth >> 1) {
                this.titleX = GameCanvas.screenWidth >> 1;
            }
        }
        else {
            this.titleX += 35;
        }
        final int w = StageScreen.resultImage.getWidth();
        final int h = StageScreen.resultImage.getHeight() / 3;
        final int x = this.titleX - (w >> 1);
        final int y = GameCanvas.screenHeight - h >> 1;
        g.setClip(x, y, w, h);
        g.drawImage(StageScreen.resultImage, x, y - (h << 1), Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Win table: item icons from frames 0, 2 and 4 of the item sheet, each with a glyph, its count
     * and its value at 300, 500 and 300 each.
     */
    private void drawResultScore(final Graphics g) {
        DialogBox.drawNineSlice(g, StageScreen.gridImage, 8, 24, 160, 140);
        final int sp = 20;
        final int itemX = 30;
        final int itemY = 50;
        int x = itemX;
        final int w = StageScreen.itemImage.getWidth() / 11;
        final int h = StageScreen.itemImage.getHeight();
        g.setClip(x, itemY, w, h);
        g.drawImage(StageScreen.itemImage, x - 0 * w, itemY, Graphics.TOP | Graphics.LEFT);
        final int row2 = itemY + sp;
        g.setClip(x, row2, w, h);
        g.drawImage(StageScreen.itemImage, x - 2 * w, row2, Graphics.TOP | Graphics.LEFT);
        final int row3 = row2 + sp;
        g.setClip(x, row3, w, h);
        g.drawImage(StageScreen.itemImage, x - 4 * w, row3, Graphics.TOP | Graphics.LEFT);
        final int y = itemY + 2;
        x += 18;
        final int nw = StageScreen.numberImage.getWidth() / 12;
        final int nh = StageScreen.numberImage.getHeight();
        for (int r = 0; r < 3; ++r) {
            g.setClip(x, y + r * sp, nw, nh);
            g.drawImage(StageScreen.numberImage, x - 10 * nw, y + r * sp, Graphics.TOP | Graphics.LEFT);
        }
        x += 15;
        for (int r = 0; r < 3; ++r) {
            if (r == 0) {
                // The counts are health, bombs and item-12 pickups; the score line does not yet
                // hold the health and bomb bonus, which keyPressed adds on the confirm key.
                DialogBox.drawNumber(g, x, y + r * sp, this.health, StageScreen.numberImage, 12, 0, -1);
            }
            if (r == 1) {
                DialogBox.drawNumber(g, x, y + r * sp, this.bombs, StageScreen.numberImage, 12, 0, -1);
            }
            if (r == 2) {
                DialogBox.drawNumber(g, x, y + r * sp, this.kills, StageScreen.numberImage, 12, 0, -1);
            }
        }
        x += 40;
        for (int r = 0; r < 3; ++r) {
            if (r == 0) {
                DialogBox.drawNumber(g, x, y + r * sp, this.health * 300, StageScreen.numberImage, 12, 0, -1);
            }
            if (r == 1) {
                DialogBox.drawNumber(g, x, y + r * sp, this.bombs * 500, StageScreen.numberImage, 12, 0, -1);
            }
            if (r == 2) {
                DialogBox.drawNumber(g, x, y + r * sp, this.kills * 300, StageScreen.numberImage, 12, 0, -1);
            }
        }
        final int textX = itemX;
        g.setColor(-1);
        g.setFont(MathTables.smallFont);
        // The bonus line shows only with 10 or more item-12 pickups, the same rule keyPressed
        // applies.
        if (this.kills >= 10) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            DialogBox.drawText(g, StringRes.TextRes("BONUS"), textX + 25, y + 3 * sp);
            DialogBox.drawNumber(g, textX + 70, y + 3 * sp, 6000, StageScreen.numberImage, 12, 0, -1);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        DialogBox.drawText(g, StringRes.TextRes("SCORE"), textX + 25, y + 4 * sp);
        DialogBox.drawNumber(g, textX + 70, y + 4 * sp, this.score, StageScreen.numberImage, 12, 0, -1);
    }
    /**
     * Tiles the background three times over, shifted down by frameCount % h, so it scrolls 1 px
     * per init tick and wraps. With h = 256 and frameCount 300 the copies sit at -212, 44 and 300.
     */
    private void drawBackground(final Graphics g) {
        final int w = StageScreen.bgImage.getWidth();
        final int h = StageScreen.bgImage.getHeight();
        final int p = StageScreen.frameCount % h;
        final int x_offset = -5;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.clipRect(0, -h + p, w, h);
        g.drawImage(StageScreen.bgImage, x_offset, -h + p, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.clipRect(0, p, w, h);
        g.drawImage(StageScreen.bgImage, x_offset, p, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.clipRect(0, h + p, w, h);
        g.drawImage(StageScreen.bgImage, x_offset, h + p, Graphics.TOP | Graphics.LEFT);
        // On levels 0 and 3, six stars fall: each draw picks a number from 0 to 8 and restarts
        // that star if it is idle, so an idle star returns with chance 1 in 9 per draw.
        if (this.level == 0 || this.level == 3) {
            final int w2 = StageScreen.starImage.getWidth() / 3;
            final int h2 = StageScreen.starImage.getHeight();
            final int restartStar = Math.abs(GameCanvas.random.nextInt()) % 9;
            for (int j = 0; j < 6; ++j) {
                if (StageScreen.starData[j][4] == 0 && restartStar == j) {
                    // Stars 0 and 1 fall 0.5 px per tick with frame 0, 2 and 3 fall 1 px with
                    // frame 1, 4 and 5 fall 1.5 px with frame 2; each starts above the screen at a
                    // random x.
                    if (j < 2) {
                        StageScreen.starData[j][1] = -(h2 + Math.abs(GameCanvas.random.nextInt() % (GameCanvas.screenHeight >> 1)) << 8);
                        StageScreen.starData[j][0] = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.screenWidth - w2));
                        StageScreen.starData[j][2] = 0;
                        StageScreen.starData[j][3] = 128;
                        StageScreen.starData[j][4] = 1;
                    }
                    else if (j < 4) {
                        StageScreen.starData[j][1] = -(h2 + Math.abs(GameCanvas.random.nextInt() % (GameCanvas.screenHeight >> 1)) << 8);
                        StageScreen.starData[j][0] = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.screenWidth - w2));
                        StageScreen.starData[j][2] = 1;
                        StageScreen.starData[j][3] = 256;
                        StageScreen.starData[j][4] = 1;
                    }
                    else {
                        StageScreen.starData[j][1] = -(h2 + Math.abs(GameCanvas.random.nextInt() % (GameCanvas.screenHeight >> 1)) << 8);
                        StageScreen.starData[j][0] = Math.abs(GameCanvas.random.nextInt() % (GameCanvas.screenWidth - w2));
                        StageScreen.starData[j][2] = 2;
                        StageScreen.starData[j][3] = 384;
                        StageScreen.starData[j][4] = 1;
                    }
                }
                g.setClip(StageScreen.starData[j][0], StageScreen.starData[j][1] >> 8, w2, h2);
                g.drawImage(StageScreen.starImage, StageScreen.starData[j][0] - StageScreen.starData[j][2] * w2, StageScreen.starData[j][1] >> 8, Graphics.TOP | Graphics.LEFT);
                StageScreen.starData[j][1] += StageScreen.starData[j][3];
                // A star past the bottom becomes idle.
                if (StageScreen.starData[j][1] > GameCanvas.screenHeight << 8) {
                    StageScreen.starData[j][4] = 0;
                }
            }
        }
    }
    /**
     * HUD: lives icon and count top left, the health bar beside them, the score right-aligned at
     * the top, bombs bottom left.
     */
    private void drawHud(final Graphics g) {
        final int x = 5;
        int y = 5;
        final int w = StageScreen.itemImage.getWidth() / 11;
        g.setClip(x, y, w, StageScreen.itemImage.getHeight());
        g.drawImage(StageScreen.itemImage, x - 10 * w, y, Graphics.TOP | Graphics.LEFT);
        final int nx = x + (w + 1);
        final int nw = StageScreen.numberImage.getWidth() / 12;
        g.setClip(nx, y + 2, nw, StageScreen.numberImage.getHeight());
        g.drawImage(StageScreen.numberImage, nx - 10 * nw, y + 2, Graphics.TOP | Graphics.LEFT);
        final int livesX = nx + (nw + 1);
        DialogBox.drawNumber(g, livesX, y + 2, this.lives, StageScreen.numberImage, 12, 0, -1);
        final int barX = livesX + (nw + 1);
        final int barW = 52;
        g.setClip(barX, y, barW, StageScreen.bloodImage.getHeight());
        g.drawImage(StageScreen.bloodImage, barX, y, Graphics.TOP | Graphics.LEFT);
        y += 5;
        // Empty part of the health bar, drawn from the right end
        final int tw = (6 - this.health) * 35 / 6;
        // For example health 4 gives tw = 2 * 35 / 6 = 11, so strips at 0, 4 and 8 start at barX +
        // 39; health 0 covers 35 px. Each strip copies the part of bloodImage right of its first
        // 52 px, 5 px down.
        final int sx = barX + (50 - tw);
        for (int z = 0; z < tw; z += 4) {
            g.setClip(sx + z, y, 4, 3);
            g.drawImage(StageScreen.bloodImage, sx + z - barW, y - 5, Graphics.TOP | Graphics.LEFT);
        }
        DialogBox.drawNumber(g, GameCanvas.screenWidth - 5, 7, this.score, StageScreen.numberImage, 12, 7, 1);
        final int bx = 5;
        int by = GameCanvas.screenHeight - 20;
        final int bw = StageScreen.itemImage.getWidth() / 11;
        g.setClip(bx, by, bw, StageScreen.itemImage.getHeight());
        g.drawImage(StageScreen.itemImage, bx - 2 * bw, by, Graphics.TOP | Graphics.LEFT);
        final int bnx = bx + (bw + 1);
        by += 2;
        final int bnw = StageScreen.numberImage.getWidth() / 12;
        g.setClip(bnx, by, bnw, StageScreen.numberImage.getHeight());
        g.drawImage(StageScreen.numberImage, bnx - 10 * bnw, by, Graphics.TOP | Graphics.LEFT);
        DialogBox.drawNumber(g, bnx + (bnw + 1), by, this.bombs, StageScreen.numberImage, 12, 0, -1);
    }
    /**
     * Opens the level-name panel from the center: ix narrows by 20 px per draw to 0, and from draw
     * 7 the top rises 5 px per draw until 5 px above the HUD band. With a 208 px screen and
     * hudHeight 45 the top starts at 178 and reaches 158 by draw 11.
     */
    private void drawTalk(final Graphics g) {
        ++this.introTicks;
        // When the dialog has no pages left, restoreLevelText reopens the level-name text.
        if (DialogBox.pageLines == null) {
            this.restoreLevelText();
        }
        this.savedPage = DialogBox.pageIndex;
        final String name = DialogBox.getSpeakerFullwidth();
        // The speaker of the current page picks the portrait side: TALK_ONE left, TALK_TWO right;
        // any other name keeps the last side.
        if (name != null) {
            if (name.equals(StringRes.TextRes("TALK_ONE"))) {
                this.talker = 0;
            }
            if (name.equals(StringRes.TextRes("TALK_TWO"))) {
                this.talker = 1;
            }
        }
        int ix = GameCanvas.screenWidth / 2 - this.introTicks * 20;
        if (ix < 0) {
            ix = 0;
        }
        int iy = GameCanvas.screenHeight - this.hudHeight + 15;
        if (this.introTicks >= 7) {
            iy = GameCanvas.screenHeight - this.hudHeight + 15 - (this.introTicks - 7) * 5;
        }
        if (iy < GameCanvas.screenHeight - this.hudHeight - 5) {
            iy = GameCanvas.screenHeight - this.hudHeight - 5;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The portrait appears only once the panel is fully open.
        if (iy == GameCanvas.screenHeight - this.hudHeight - 5) {
            this.drawTalkBubble(g, this.talker, 0, GameCanvas.screenHeight - 97);
        }
        DialogBox.drawNineSlice(g, StageScreen.gridImage, ix, iy, (GameCanvas.screenWidth / 2 - ix) * 2, 10 + 2 * (GameCanvas.screenHeight - this.hudHeight + 15 - iy));
        // The text shows from the tenth draw.
        if (this.introTicks >= 10) {
            DialogBox.paintTextPage(g, false, false);
        }
    }
    /**
     * Reopens the level-name text in state 2 and returns to the saved page, so reading resumes
     * where it was.
     */
    private void restoreLevelText() {
        if (this.state == 2) {
            DialogBox.startPanel(10, GameCanvas.screenHeight - this.hudHeight, GameCanvas.screenHeight - 20, 40, 255, 0, 0);
            DialogBox.setPagedText(StageScreen.levelNames[this.level], false);
        }
        DialogBox.pageIndex = this.savedPage;
    }
    /**
     * Boxes are byte offsets left, top, right, bottom from each center, with the centers in fixed
     * point; a box with equal left and right never hits, and fw widens every side. Example: a at
     * 100 px with -8..8 against b at 110 px with -5..5 gives dx = -10, and -18 <= 5 and -2 >= -5,
     * so they overlap horizontally.
     */
    boolean hitBox(final int x1, final int y1, final byte[] a, final int x2, final int y2, final byte[] b, final int fw) {
        if (a[0] == a[2]) {
            return false;
        }
        final int dx = (x1 >> 8) - (x2 >> 8);
        final int dy = (y1 >> 8) - (y2 >> 8);
        return dx + a[0] <= b[2] + fw && dy + a[1] <= b[3] + fw && dx + a[2] >= b[0] - fw && dy + a[3] >= b[1] - fw;
    }
    /**
     * Portrait of speaker (0 left, 1 right) from a 4-frame sheet, two frames per speaker. A
     * new speaker restarts talkFrame. Frames 1 to 6 draw the two halves 3, 3, 2, 2, 1 and 1 px
     * apart, swapping each frame. After that both halves overlap.
     */
    private void drawTalkBubble(final Graphics g, final int speaker, final int x_offset, final int y_offset) {
        if (speaker < 0) {
            return;
        }
        if (StageScreen.headImage == null) {
            return;
        }
        if (speaker != this.talkSide) {
            this.talkSide = speaker;
            this.talkFrame = 0;
        }
        final int iw = StageScreen.headImage.getWidth() >> 2;
        final int ih = StageScreen.headImage.getHeight();
        int ix = 10;
        if (speaker == 1) {
            ix = GameCanvas.screenWidth - 10 - iw;
        }
        if (this.talkFrame == 0) {
            g.setClip(ix, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - speaker * 2 * iw, y_offset, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.talkFrame == 1) {
            g.setClip(ix - 3, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - 3 - speaker * 2 * iw, y_offset, Graphics.TOP | Graphics.LEFT);
            g.setClip(ix + 3, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix + 3 - (speaker * 2 + 1) * iw, y_offset, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.talkFrame == 2) {
            g.setClip(ix - 3, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - 3 - (speaker * 2 + 1) * iw, y_offset, Graphics.TOP | Graphics.LEFT);
            g.setClip(ix + 3, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix + 3 - speaker * 2 * iw, y_offset, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.talkFrame == 3) {
            g.setClip(ix - 2, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - 2 - speaker * 2 * iw, y_offset, Graphics.TOP | Graphics.LEFT);
            g.setClip(ix + 2, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix + 2 - (speaker * 2 + 1) * iw, y_offset, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.talkFrame == 4) {
            g.setClip(ix - 2, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - 2 - (speaker * 2 + 1) * iw, y_offset, Graphics.TOP | Graphics.LEFT);
            g.setClip(ix + 2, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix + 2 - speaker * 2 * iw, y_offset, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.talkFrame == 5) {
            g.setClip(ix - 1, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - 1 - speaker * 2 * iw, y_offset, Graphics.TOP | Graphics.LEFT);
            g.setClip(ix + 1, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix + 1 - (speaker * 2 + 1) * iw, y_offset, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.talkFrame == 6) {
            g.setClip(ix - 1, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - 1 - (speaker * 2 + 1) * iw, y_offset, Graphics.TOP | Graphics.LEFT);
            g.setClip(ix + 1, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix + 1 - speaker * 2 * iw, y_offset, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.setClip(ix, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - (speaker * 2 + 1) * iw, y_offset, Graphics.TOP | Graphics.LEFT);
            g.setClip(ix, y_offset, iw, ih);
            g.drawImage(StageScreen.headImage, ix - speaker * 2 * iw, y_offset, Graphics.TOP | Graphics.LEFT);
        }
        ++this.talkFrame;
    }
    public void exit() {
    }
    /**
     * On restart it resets the round and shows the ready text first; with saved data it clears the
     * flag before resetRound, so the new-game reset is skipped. Otherwise it rebuilds the current
     * state's text panel.
     */
    public void update() {
        if (StageScreen.restartPending) {
            if (MenuScreen.hasSaveData) {
                StageScreen.restartPending = false;
            }
            this.resetRound();
            StageScreen.showReady = true;
        }
        else {
            this.reopenDialog();
        }
    }
    /**
     * Rebuilds the dialog for states 1, 2 and 6 and returns to the page last drawn.
     */
    private void reopenDialog() {
        switch (this.state) {
            case 1: {
                DialogBox.startPanel(10, 95, 156, 110, 255, 0, -1);
                DialogBox.setPagedText(StageScreen.readyText, true);
                break;
            }
            case 2: {
                DialogBox.startPanel(10, GameCanvas.screenHeight - this.hudHeight, GameCanvas.screenHeight - 20, 40, 255, 0, -1);
                DialogBox.setPagedText(StageScreen.levelNames[this.level], false);
                break;
            }
            case 6: {
                DialogBox.startPanel(10, 95, 156, 110, 255, 0, -1);
                DialogBox.setPagedText(StageScreen.winText, true);
                break;
            }
            default:
                break;
        }
        DialogBox.pageIndex = this.savedPage;
    }
    /**
     * Set when the hero respawns; drawHero adds the glow while it is on, and init clears it when
     * hitTimer reaches 0.
     */
    static boolean heroFlash = false;
    /**
     * GameCanvas.frameCount at the start of a timed sequence: the outcome, the warning banner or
     * the hero-select animation.
     */
    int phaseStartTick;
    int pauseTicks;
    static Image bgImage;
    static Image starImage;
    /**
     * Per star: x in pixels, y in fixed point, frame column, fall speed in fixed point and an
     * active flag.
     */
    static int[][] starData;
    static Image gridImage;
    static Image readyImage;
    static Image numberImage;
    static Image bloodImage;
    static Image heroImage;
    static Image heroDeadImage = null;
    static Image headImage = null;
    static byte heroFrameWidth;
    static byte heroFrameHeight;
    static Image heroBulletImage;
    static Image bombImage;
    static Image laserImage;
    static Image bombFlashImage;
    static Image itemImage = null;
    static Image monsterDeadImage = null;
    static Image monsterDead1Image = null;
    static Image heroDeadEffectImage = null;
    static Image monsterTagImage = null;
    static Image shieldImage = null;
    static Image resultImage = null;
    static Image winImage;
    static Image selectHeroImage;
    static Image airImage;
    static Image selectCircleImage;
    static Image selectArrowImage;
    static Image selectDicImage;
    static int selectShake = 0;
    static Image heroEffectImage;
    static int selectOffset = 0;
    int selectSpacing;
    int selectX;
    int selectY;
    TileMap levelMap;
    /**
     * Horizontal scroll in pixels; world x minus cameraX gives screen x in every draw.
     */
    static int cameraX = 0;
    /**
     * Pixels still to scroll; spawns, boss entry and the win check key off it, several at exactly
     * 0.
     */
    static int scrollRemaining = 0;
    int scrollSpeed;
    int scrollStep;
    /**
     * Spawn entries per map row from TileMap.loadMonsters; updateSpawns decrements their
     * countdowns in place.
     */
    int[][] spawnTable;
    /**
     * Chosen hero, 0 to 2: picks image files, bomb style, speed, damage and the select-screen
     * stats.
     */
    static int heroType = 0;
    /**
     * Stat bar lengths per hero for the select screen; the largest, 20, exactly fills the bar
     * clip.
     */
    static int[][] ammoRows = { { 14, 14, 16 }, { 8, 20, 12 }, { 20, 8, 14 } };
    static String[] heroNames = { StringRes.TextRes("WIND"), StringRes.TextRes("RAIDEN"), StringRes.TextRes("FLASH") };
    /**
     * Hero center in fixed-point world coordinates.
     */
    static int heroX;
    static int heroY;
    byte[] heroHitbox;
    static int[] heroSpeed = { 1536, 1024, 2304 };
    byte weaponType;
    byte weaponLevel;
    byte chargeTicks;
    int[] heroDamage;
    int[] weaponDamage;
    int laserDamage;
    byte[] fireIntervals;
    /**
     * Ticks left until the next volley.
     */
    byte fireCooldown;
    final int maxHeroBullets;
    Bullet heroBullets;
    int[] weaponSpeed;
    int lives;
    /**
     * Hit countdown in play ticks: 20 after a hit, 42 after a fatal one. Above 0 it blocks bullet
     * and contact damage, from 21 it also stops firing, and reaching 25 triggers the respawn.
     */
    int hitTimer;
    int hurtFlag;
    final int maxBombs;
    int health;
    /**
     * Screen shake strength in pixels; drawGame reduces it.
     */
    int shakeTicks;
    /**
     * Frame of the pickup blast, -1 when none.
     */
    int bombEffectFrame;
    /**
     * Warning banner center x; beyond the screen width means hidden.
     */
    int titleX;
    /**
     * Size of the shared monster pool; spawnMonster fills it from the low or high end by type.
     */
    static final int maxMonsters = 50;
    static ActorPool monsters = null;
    final int maxEnemyBullets;
    Bullet enemyBullets;
    /**
     * Top of the rain band in pixels, below 0 when idle.
     */
    int rainY;
    int laneAX;
    int laneBX;
    int laneSpacing;
    int pendingBonus;
    int laneFrame;
    int bombs;
    int laneTicks;
    /**
     * Per cell: state (0 idle, 1 running, 2 done) and current frame.
     */
    int[][] gridCells;
    int gridCell;
    int gridCols;
    int gridRows;
    int cellCount;
    int gridFrames;
    int gridPeriod;
    int gridTimer;
    /**
     * Set when a boss is removed at the end of its dying; lets boss levels count survival ticks.
     */
    boolean lostMonster;
    /**
     * Set once this round's boss has been spawned, so updateSpawns brings it in once.
     */
    boolean bossActive;
    int[][] splashRays;
    static Image monsterImage0 = null;
    static Image monsterImage1 = null;
    static Image monsterImage2 = null;
    static Image monsterImage3 = null;
    static Image monsterImage5 = null;
    static Image monsterImage6 = null;
    static Image monsterImage7 = null;
    static Image monsterImage8 = null;
    static Image monsterImage9 = null;
    static Image monsterImage10 = null;
    static Image monsterImage11 = null;
    static Image boss0Image = null;
    static Image boss1Image = null;
    static Image boss2Image = null;
    static Image boss2HeadImage = null;
    static Image boss2FaceImage = null;
    static Image boss0SubImage = null;
    static Image enemyBulletImage = null;
    static Image enemyBullet1Image = null;
    static Image enemyBullet4Image = null;
    static Image enemyBullet3Image = null;
    static Image enemyLaserImage = null;
    static Image enemyBullet6Image = null;
    static String readyText = StringRes.TextRes("READY");
    static String winText = StringRes.TextRes("WIN");
    /**
     * One name per level, so level must stay within 0 to 5.
     */
    static String[] levelNames = { StringRes.TextRes("LEV_1"), StringRes.TextRes("LEV_2"), StringRes.TextRes("LEV_3"), StringRes.TextRes("LEV_4"), StringRes.TextRes("LEV_5"), StringRes.TextRes("LEV_6") };
    int hudHeight;
    /**
     * Dialog page remembered across redraws, so a rebuilt panel reopens on the same page.
     */
    int savedPage;
    /**
     * Side of the current speaker's portrait, 0 left or 1 right.
     */
    int talker;
    int talkSide;
    /**
     * Portrait animation frames drawn since the speaker last changed.
     */
    int talkFrame;
}
