/*
 * Shows the logo for the first two seconds after construction and the overlay image for the next
 * two, unless GameCanvas.logoDone is set, then asks GameCanvas for the menu screen; any key skips
 * straight to the menu. Timing compares GameCanvas.frameStart with an end time four seconds after
 * construction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen implements Scene {
    static Image logoImage;
    static Image logoOverlay;
    /**
     * Static, so each new LogoScreen resets it; switchScreen builds one every time the logo is
     * shown.
     */
    private static long logoEndTime;

    public LogoScreen() {
        logoEndTime = System.currentTimeMillis() + 4000;
        loadImages();
    }

    /**
     * The constructor and update both call this; the null checks skip images already loaded, and
     * only exit clears them so they load again.
     */
    private void loadImages() {
        try {
            if (logoImage == null) {
                logoImage = Image.createImage("/logo.png");
            }
            if (logoOverlay == null) {
                logoOverlay = Image.createImage("/ologo.png");
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("logo load res errors ").append(e).toString());
        }
    }

    private void releaseImages() {
        logoImage = null;
        logoOverlay = null;
    }

    public void init() {
        // Checked each frame through GameCanvas.tickScreen; the switch itself happens at the end
        // of that frame.
        if (GameCanvas.frameStart >= logoEndTime) {
            GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
        }
    }

    public void keyPressed(int key) {
        // 0 is the no-key value updateScreen passes on every frame, so only a real key skips the
        // logo.
        if (key != 0) {
            GameCanvas.pendingScreen = GameCanvas.SCREEN_MENU;
        }
    }

    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(MathTables.colorWhite);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // With end time E, the logo shows while frameStart is below E - 2000, and the overlay
        // after that until init asks for the menu at E.
        if (GameCanvas.frameStart < logoEndTime - 2000) {
            if (logoImage != null) {
                // Centred by hand. For example, a 100-wide image gives x = (176-100)>>1 = 38.
                graphics.drawImage(logoImage, (GameCanvas.screenWidth - logoImage.getWidth()) >> 1, (GameCanvas.screenHeight - logoImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
            }
        } else if (!GameCanvas.logoDone && logoOverlay != null) {
            graphics.drawImage(logoOverlay, (GameCanvas.screenWidth - logoOverlay.getWidth()) >> 1, (GameCanvas.screenHeight - logoOverlay.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void exit() {
        releaseImages();
    }

    public void update() {
        loadImages();
    }
}
