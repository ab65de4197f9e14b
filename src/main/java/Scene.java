/*
 * Contract each game screen meets for setup, frame updates, drawing, keys and exit.
 */
import javax.microedition.lcdui.Graphics;

public interface Scene {
	void update();
	void exit();
	void paint(Graphics g);
	void keyPressed(int keycode);
	void init();
}
