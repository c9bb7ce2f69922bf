/*
 * Opens the main window at the full screen width and at the screen height less 45 pixels, then
 * shows it.
 */
import discovery.gui.MainScreen;

import java.awt.Dimension;
import java.awt.Toolkit;

public class Run {

	public static void main(String[] args) {	
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		MainScreen mainScreen = new MainScreen(screen.width, screen.height - 45);
		mainScreen.setVisible(true);
	}

}
