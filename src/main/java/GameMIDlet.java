/*
 * Shows one game canvas, created on the first startApp and reused afterwards. quit drops the
 * canvas, asks for garbage collection, then ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	private Display display;
	private GameCanvas gameScreen;
	
	public GameMIDlet() {
		display = Display.getDisplay(this);	
	}
	
	public void startApp()
	{
			showGame();
	}
	
	public void pauseApp()
	{
		if(gameScreen!=null){
		}
	}
	
	public void destroyApp(boolean unconditional)
	{
	}
	
	public void quit(){
		gameScreen = null;
		System.gc();
		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.destroyApp(false);
		notifyDestroyed();
	}
	
	public void showGame(){
		if(gameScreen==null){
			try {
				gameScreen = new GameCanvas(this);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		display.setCurrent(gameScreen);
	}
}
