/*
 * Starts the main window either through Run's main method or directly through Gui, then drives
 * Export, Print, About and Exit, answering their dialogs from the queue Gui consumes. Each test
 * works in its own temporary directory, and config.xml in the working directory tells the program
 * which workspace and project to open; every window is closed after each test.
 */
package discovery.gui;

import static discovery.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import discovery.data.Configuration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window as Run starts it, and its Export, Print, About and Exit commands.
 */
class MainWindowTest {

	@TempDir
	File dir;

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	@Test
	void firstStartAsksForTheWorkspaceThenReportsNoActiveProject() throws Exception {
		// Without config.xml the start behaves as a first run and asks for a workspace.
		new File("config.xml").delete();
		// Run is in the unnamed package, which other packages reach only by reflection
		Method main = Class.forName("Run").getMethod("main", String[].class);
		// The answer dir is chosen in the workspace file chooser; the program makes Discovery
		// Projects inside it, reports that, then warns that no project is open.
		List<String> messages = run(() -> {
			try {
				main.invoke(null, (Object)new String[0]);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, dir);
		File ws = new File(dir, "Discovery Projects");
		assertEquals(Arrays.asList("Please select a default workspace directory:",
				"The workspace directory has been set:\n" + ws.getPath(),
				"No project is currently active.\nYou must create or load a project before you can begin creating diagrams."), messages);
		assertEquals("Discovery Method Diagram Editor", frame().getTitle());
		assertEquals(ws.getPath(), Configuration.getWorkspace());
		assertTrue(ws.isDirectory());
	}

	@Test
	void exportSavesTheShownTabAsAJpg() throws Exception {
		workspace(dir, "Shop");
		MainScreen screen = open();
		Container structure = tab(screen, 0);
		click(button(structure, "Task"));
		press(find(structure, StructureDrawingArea.class, null), 200, 160, "Sell goods");
		popup(find(structure, StructureDrawingArea.class, null), 200, 160, "Set As Root");
		Container flow = tab(screen, 1);
		click(button(flow, "Task"));
		press(find(flow, FlowDrawingArea.class, null), 200, 160, "Pack box");
		// No answer is queued, so this press must open no naming dialog.
		press(find(flow, FlowDrawingArea.class, null), 200, 160);

		// Tab 0 exports the structure area, tab 1 the flow area and tab 2 the narrative screen;
		// each image must be as wide as what it shows.
		Component[] shown = {find(structure, StructureDrawingArea.class, null), find(flow, FlowDrawingArea.class, null),
				find(tab(screen, 2), NarrativeScreen.class, null)};
		for (int i = 0; i < 3; i++) {
			tab(screen, i);
			File file = new File(dir, "tab" + i);
			// The first dialog is the file chooser, whose title counts as its message, and the
			// second is the success notice that subList(1, 2) keeps alone; the chosen name has no
			// extension and is written with .jpg added.
			assertEquals(Arrays.asList("Your diagram has been saved successfully."),
					click(button(screen.getContentPane(), "Export diagram to image file"), file).subList(1, 2));
			BufferedImage image = ImageIO.read(new File(dir, "tab" + i + ".jpg"));
			assertEquals(shown[i].getWidth(), image.getWidth());
		}
		BufferedImage flowImage = ImageIO.read(new File(dir, "tab1.jpg"));
		// The flow task centred on 200,160 has its left end at 140,160 in the exported image too.
		assertTrue(inked(flowImage, 140, 160), "the flow task is in the flow export");
	}

	@Test
	void printDrawsTheComponentOnOnePage() throws Exception {
		workspace(dir, "Shop");
		MainScreen screen = open();
		Container structure = tab(screen, 0);
		StructureDrawingArea area = find(structure, StructureDrawingArea.class, null);
		click(button(structure, "Task"));
		press(area, 200, 160, "Sell goods");

		PageFormat page = new PageFormat();
		// The paper is 200 pixels larger each way so the drawing still fits after the page's
		// imageable offset.
		BufferedImage paper = new BufferedImage(area.getWidth() + 200, area.getHeight() + 200, BufferedImage.TYPE_INT_RGB);
		PrintManager printable = new PrintManager(area);
		int[] result = new int[2];
		run(() -> {
			// Only page 0 exists; page 1 reports NO_SUCH_PAGE, so the whole area prints on one
			// page.
			result[0] = printable.print(paper.createGraphics(), page, 0);
			result[1] = printable.print(paper.createGraphics(), page, 1);
		});
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		assertEquals(Printable.NO_SUCH_PAGE, result[1]);
		// The task's left end is sought at 140,160 shifted by the imageable origin of the default
		// page format.
		assertTrue(inked(paper, 140 + (int)page.getImageableX(), 160 + (int)page.getImageableY()), "the task on the page");
	}

	@Test
	void aboutShowsTheVersionAndPicture() throws Exception {
		// With no project names given, the workspace is empty and config.xml names no project.
		workspace(dir);
		MainScreen screen = open();
		click(menu(screen, "About..."));
		JDialog about = null;
		// The About dialog holds no option pane, so run leaves it open and it is found by title
		// among the showing windows.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "Discovery Method Diagram Editor".equals(((JDialog)w).getTitle()))
				about = (JDialog)w;
		assertNotNull(about);
		assertNotNull(find(about.getContentPane(), JLabel.class, "Version: 1.0.0"));
		assertNotNull(find(about.getContentPane(), JLabel.class, null).getIcon());
	}

	@Test
	void exitAsksFirstAndNoKeepsTheWindow() throws Exception {
		workspace(dir);
		MainScreen screen = open();
		String question = "Are you sure you want to exit the Discovery Method Diagram Editor?";
		// NO_OPTION answers the exit question; closing the window asks the same question, and both
		// answers leave the window showing.
		assertEquals(Arrays.asList(question), click(menu(screen, "Exit"), JOptionPane.NO_OPTION));
		assertEquals(Arrays.asList(question), run(() -> screen.dispatchEvent(new WindowEvent(screen, WindowEvent.WINDOW_CLOSING)), JOptionPane.NO_OPTION));
		assertTrue(screen.isShowing());
	}
}
