/*
 * Checks how projects live in the workspace folder: creating, opening, reopening at start, copying
 * with Save As and moving to another workspace. Each test makes a temporary workspace and
 * config.xml through Gui, opens MainScreen, and answers the prompts of menu and toolbar commands
 * with queued names, files or options. placeTask puts a named task on the structure tab so the
 * project has stored files to check.
 */
package discovery.gui;

import static discovery.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import discovery.data.ComponentDataManager;
import discovery.data.Configuration;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Projects in the workspace: New Project, Open, reopening on start, Save As and Set Workspace.
 */
class ProjectTest {

	@TempDir
	File dir;

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	void placeTask(MainScreen screen, int x, int y, String name) throws Exception {
		Container tab = tab(screen, 0);
		click(button(tab, "Task"));
		press(find(tab, StructureDrawingArea.class, null), x, y, name);
	}

	@Test
	void newProjectRefusesBadAndTakenNamesAndOpensTheNewOne() throws Exception {
		File ws = workspace(dir);
		MainScreen screen = open();
		assertEquals("Invalid project name. Please do not use the following characters: \\ / : * ? \" | < >",
				click(menu(screen, "New Project..."), "Sh:op").get(1));
		click(menu(screen, "New Project..."), "Shop");
		assertTrue(new File(ws, "Shop").isDirectory());
		assertEquals("Shop", screen.getProject());
		assertEquals("Discovery Method Diagram Editor - Project: Shop", screen.getTitle());
		// A name matching an existing project folder is refused.
		assertEquals("A project with this name already exists.", click(menu(screen, "New Project..."), "Shop").get(1));
	}

	@Test
	void projectFilesAreWrittenInsideTheProjectFolderWhichOpenThenOffers() throws Exception {
		File ws = workspace(dir);
		MainScreen screen = open();
		click(menu(screen, "New Project..."), "Shop");
		placeTask(screen, 200, 160, "Sell goods");
		List<String> files = Arrays.asList(new File(ws, "Shop").list());
		// Placing one task writes the component and narrative files and their ID counters into
		// Shop, and nothing but the project folder lands in the workspace.
		assertTrue(files.containsAll(Arrays.asList("components.xml", "narratives.xml", "componentID.dat", "narrativeID.dat")), files.toString());
		assertEquals(Arrays.asList("Shop"), Arrays.asList(ws.list()));

		click(menu(screen, "New Project..."), "Other");
		// The Load project answer must be one of the names its list offers, or run fails; choosing
		// Shop switches both the window and the stored configuration back to it.
		click(button(screen.getContentPane(), "Load project"), "Shop");
		assertEquals("Shop", screen.getProject());
		assertEquals("Shop", Configuration.getProject());
		assertTrue(new ComponentDataManager().getComponents("task").containsKey("Sell goods"));
	}

	@Test
	void openWarnsOfAnEmptyWorkspace() throws Exception {
		workspace(dir);
		MainScreen screen = open();
		assertEquals(Arrays.asList("No projects currently exist."), click(menu(screen, "Open...")));
	}

	@Test
	void startReopensTheLastProjectUnlessItsFolderIsGone() throws Exception {
		File ws = workspace(dir, "Shop");
		MainScreen screen = open();
		placeTask(screen, 200, 160, "Sell goods");
		closeAll();

		// Restarting while config.xml still names Shop opens it without any dialog.
		List<String> messages = run(() -> new MainScreen(1200, 900));
		assertEquals(List.of(), messages);
		assertEquals("Shop", frame().getProject());
		closeAll();

		// config.xml now names a project with no folder, so the start warns that none is active
		// and clears the stored project name.
		config(ws, "Gone");
		messages = run(() -> new MainScreen(1200, 900));
		assertTrue(messages.get(0).startsWith("No project is currently active."));
		assertEquals("", Configuration.getProject());
	}

	@Test
	void saveAsCopiesTheProjectAndTheCopyGivesNewIds() throws Exception {
		File ws = workspace(dir, "Shop");
		MainScreen screen = open();
		placeTask(screen, 200, 160, "Sell goods");
		placeTask(screen, 200, 400, "Take order");
		placeTask(screen, 500, 400, "Ship parcel");

		click(menu(screen, "Save As..."), "Shop2");
		assertEquals("Shop2", screen.getProject());
		// Every file of Shop must be copied byte for byte into Shop2.
		for (String file : new File(ws, "Shop").list())
			assertArrayEquals(Files.readAllBytes(new File(ws, "Shop/" + file).toPath()),
					Files.readAllBytes(new File(ws, "Shop2/" + file).toPath()), file);

		ComponentDataManager data = new ComponentDataManager();
		// These are the IDs of the three copied tasks; the next task placed in Shop2 must get an
		// ID none of them has.
		Collection<Object> ids = data.getComponents("task").values();
		placeTask(screen, 500, 160, "Restock");
		Object restock = data.getComponents("task").get("Restock");
		assertFalse(ids.contains(restock), restock + " is taken in " + ids);
	}

	@Test
	void saveAsThatCannotCopyAFileSaysSoAndStaysOnTheProject() throws Exception {
		File ws = workspace(dir, "Shop");
		// A folder inside the project is something the copy cannot carry over, so Save As reports
		// it and stays on Shop.
		new File(ws, "Shop/notes").mkdir();
		MainScreen screen = open();
		assertEquals("The project could not be copied in full to 'Shop2'.", click(menu(screen, "Save As..."), "Shop2").get(1));
		assertEquals("Shop", screen.getProject());
	}

	@Test
	void setWorkspaceMovesTheProjectsIntoTheNewFolder() throws Exception {
		File old = workspace(new File(dir, "old"), "Shop", "Other");
		File chosen = new File(dir, "new");
		chosen.mkdir();
		MainScreen screen = open();
		// The answers are the chosen folder for the file chooser, then YES to the question that
		// follows; the third dialog reports the new workspace.
		List<String> messages = click(menu(screen, "Set Workspace..."), chosen, JOptionPane.YES_OPTION);
		File ws = new File(chosen, "Discovery Projects");
		assertEquals("The workspace directory has been set:\n" + ws.getPath(), messages.get(2));
		assertEquals(ws.getPath(), Configuration.getWorkspace());
		// Both project folders end up under the new Discovery Projects, and the old workspace is
		// left empty.
		assertEquals(Arrays.asList("Other", "Shop"), Arrays.asList(ws.list()).stream().sorted().toList());
		assertEquals(0, old.list().length);
	}
}
