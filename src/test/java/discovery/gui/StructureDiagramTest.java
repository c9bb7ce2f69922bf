/*
 * Exercises the Task Structure tab end to end: placing tasks, actors and objects, linking them,
 * the pop-up menu, moving and resizing, and the toolbar and narrative-tab commands that act on the
 * selected task. Each test opens a fresh Shop project and keeps its folder to read files. It
 * checks results three ways: the stored components, connections and narratives, the messages of
 * the dialogs answered through Gui, and dark pixels in the area's image. Helpers place and link
 * through the palette just as a user does, and tree() builds the three-task hierarchy several
 * tests share.
 */
package discovery.gui;

import static discovery.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import discovery.data.ComponentDataManager;
import discovery.data.ConnectionDataManager;
import discovery.data.NarrativeDataManager;
import discovery.model.ConnectionModel;
import discovery.model.NarrativeModel;
import discovery.model.TaskModel;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Task Structure tab and the jobs built on it: placing and linking, the pop-up menu, moving
 * and resizing, Auto Arrange, Up, Search, the narrative, Push Down / Pop Up and Clear.
 */
class StructureDiagramTest {

	@TempDir
	File dir;

	MainScreen screen;
	Container tab;
	StructureDrawingArea area;
	File project;
	ComponentDataManager components = new ComponentDataManager();

	@BeforeEach
	void openProject() throws Exception {
		project = new File(workspace(dir, "Shop"), "Shop");
		screen = open();
		tab = tab(screen, 0);
		area = find(tab, StructureDrawingArea.class, null);
	}

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	/**
	 * Returns every dialog message, so callers can check the naming prompt or the refusal that
	 * comes second.
	 */
	List<String> place(String tool, int x, int y, String name) throws Exception {
		click(button(tab, tool));
		return press(area, x, y, name);
	}

	/**
	 * The first press picks the start, the second the end, where the relation prompt takes the
	 * optional answer; switching back to Select leaves later presses selecting and dragging.
	 */
	void link(int x1, int y1, int x2, int y2, Object... relation) throws Exception {
		click(button(tab, "Connection"));
		press(area, x1, y1);
		press(area, x2, y2, relation);
		click(button(tab, "Select"));
	}

	int id(String task) {
		// Names map to IDs stored as Strings, hence the parse.
		return Integer.parseInt((String)components.getComponents("task").get(task));
	}

	/** Sell goods with the sub-tasks Take order and Ship parcel, linked by composition. */
	void tree() throws Exception {
		place("Task", 200, 160, "Sell goods");
		place("Task", 200, 400, "Take order");
		place("Task", 500, 400, "Ship parcel");
		link(200, 160, 200, 400, "Composition");
		// This link gets no answer, so it must open no relation prompt; later tests still find
		// Ship parcel among Sell goods' sub-tasks.
		link(200, 160, 500, 400);
	}

	void search(String query, Object... answers) throws Exception {
		JToolBar toolbar = find(screen.getContentPane(), JToolBar.class, null);
		// The query is set on the event thread before Search is clicked.
		SwingUtilities.invokeAndWait(() -> find(toolbar, JTextField.class, null).setText(query));
		click(button(toolbar, "Search"), answers);
	}

	void chooseResult(int index) throws Exception {
		JComboBox results = find(screen.getContentPane(), JComboBox.class, null);
		// Index 0 of the results box is the count line, so tasks start at index 1.
		run(() -> results.setSelectedIndex(index));
	}

	@Test
	void placesNamesAndLinksComponentsAndStoresThem() throws Exception {
		assertTrue(place("Task", 200, 160, "Sell goods").contains("Please enter the name of the task:"));
		place("Actor", 60, 300, "Clerk");
		place("Object", 400, 160, "Parcel");
		// a bad name and a name taken by another task, in another case, are refused
		assertTrue(place("Task", 200, 420, "Bad!").get(1).startsWith("The name you entered is invalid"));
		assertTrue(place("Task", 200, 420, "sell GOODS").get(1).startsWith("The name you entered is invalid"));
		// Both refused names left only the first task stored.
		assertEquals(1, components.getComponents("task").size());

		link(60, 240, 200, 160, "Participation");
		// exporting the diagram while the link's second end is awaited keeps the first end
		click(button(tab, "Connection"));
		press(area, 400, 160);
		click(button(screen.getContentPane(), "Export diagram to image file"), new File(dir, "shop.jpg"));
		press(area, 200, 160, "Ownership");
		click(button(tab, "Select"));

		// The actor's name is already written to components.xml once it is placed.
		assertTrue(read(new File(project, "components.xml")).contains("<name>Clerk</name>"));
		List<ConnectionModel> links = new ConnectionDataManager().getConnections();
		assertEquals(2, links.size());
		// Connections come back in the order made: participation from the actor, then ownership
		// from the object.
		assertEquals(ConnectionModel.PARTICIPATION, links.get(0).getRelation());
		assertEquals(ConnectionModel.OWNERSHIP, links.get(1).getRelation());
		NarrativeModel narrative = new NarrativeDataManager().getNarrative(((TaskModel)components.getComponent(id("Sell goods"))).getNarrative());
		// Linking an actor or object to a task appends its name, followed by a comma, to that
		// task's narrative.
		assertEquals("Clerk,", narrative.getActors().trim());
		assertEquals("Parcel,", narrative.getObjects().trim());
		// The linked task becomes the selected one without Set As Root.
		assertEquals("Sell goods", selectedTask(screen));

		BufferedImage image = area.getImage();
		assertTrue(inked(image, 140, 160), "task ellipse");
		assertTrue(inked(image, 40, 246), "actor's head");
		assertTrue(inked(image, 340, 130), "object box");
		assertTrue(inked(image, 130, 230), "link from the actor");
	}

	@Test
	void popupMenuRenamesRetypesDeletesAndSetsRoot() throws Exception {
		place("Task", 200, 160, "Sell goods");
		place("Actor", 60, 300, "Clerk");
		place("Task", 500, 160, "Pack");
		link(60, 240, 200, 160, "Participation");

		// Renaming replaces the task's key in the store; renaming the other task to the now-taken
		// name is refused.
		popup(area, 200, 160, "Rename", "Sell things");
		assertEquals("[Pack, Sell things]", components.getComponents("task").keySet().toString());
		assertTrue(popup(area, 500, 160, "Rename", "Sell things").get(1).startsWith("The name you entered is invalid"));

		// 130,230 lies on the line from the actor pressed at 60,240 to the task at 200,160, so the
		// right-click reaches the connection.
		popup(area, 130, 230, "Set Connection Type", "Ownership");
		assertEquals(ConnectionModel.OWNERSHIP, ((ConnectionModel)new ConnectionDataManager().getConnections().get(0)).getRelation());

		popup(area, 130, 230, "Delete");
		assertTrue(new ConnectionDataManager().getConnections().isEmpty());
		TaskModel task = (TaskModel)components.getComponent(id("Sell things"));
		// Deleting the participation link also takes Clerk out of the task's narrative.
		assertEquals("", new NarrativeDataManager().getNarrative(task.getNarrative()).getActors().trim());
		assertFalse(inked(area.getImage(), 130, 230));
		// a link from an actor to an object is in no narrative, and is deleted all the same
		place("Object", 400, 300, "Parcel");
		link(60, 240, 400, 300, "Ownership");
		// 200,300 lies on the line from the actor to the object.
		popup(area, 200, 300, "Delete");
		assertTrue(new ConnectionDataManager().getConnections().isEmpty());
		assertFalse(inked(area.getImage(), 200, 300));

		popup(area, 500, 160, "Set As Root");
		assertEquals("Pack", selectedTask(screen));

		// the Delete button removes the selected component from the diagram
		press(area, 60, 240);
		click(button(screen.getContentPane(), "Delete the selected component"));
		assertFalse(inked(area.getImage(), 40, 246));
	}

	@Test
	void movesAndResizesTheSelectedComponent() throws Exception {
		place("Task", 200, 160, "Sell goods");
		drag(area, 200, 160, 400, 300);
		// The 120 by 80 task centred on the drop point 400,300 gets the corner 340,260 and keeps
		// its size.
		assertEquals(new Rectangle(340, 260, 120, 80), area.selected.getBounds(), "moved, not shrunk");
		BufferedImage image = area.getImage();
		assertFalse(inked(image, 140, 160));
		assertTrue(inked(image, 340, 300));

		press(area, 400, 300);
		// 459,339 is just inside the bottom-right corner at 460,340; dragged to 500,380 the bounds
		// become 160 by 120, so the ellipse's right end sits at 500,320.
		drag(area, 459, 339, 500, 380);
		assertTrue(inked(area.getImage(), 500, 320), "right end of the grown ellipse");
		// the bottom-left handle dragged past the right edge leaves 20 pixels against that edge
		press(area, 420, 320);
		drag(area, 340, 380, 560, 400);
		// The right edge stays at 500 and the width stops at 20, giving x 480; the bottom follows
		// the drag to 400, so the height is 140.
		assertEquals(new Rectangle(480, 260, 20, 140), area.selected.getBounds());

		// moved past the bottom edge, the area grows downwards and keeps its width
		drag(area, 490, 330, 490, area.getHeight());
		// Only the height grows: the preferred width still equals the shown width.
		assertEquals(area.getWidth(), area.getPreferredSize().width);
	}

	@Test
	void autoArrangeLaysOutTheSelectedTasksTree() throws Exception {
		tree();
		click(button(screen.getContentPane(), "Arrange this diagram"));
		BufferedImage image = area.getImage();
		// The layout puts the root at x 90, y 40 and the sub-tasks at x 20 and 160, y 220 (as in
		// FunctionsTest), so each left end lies 40 below the top.
		assertTrue(inked(image, 90, 80), "root centred over its sub-tasks");
		assertTrue(inked(image, 20, 260), "first sub-task");
		assertTrue(inked(image, 160, 260), "second sub-task");
		assertTrue(inked(image, 160, 135), "composition mark under the root");
		// Ship parcel's old left end at 440,400 must be blank after the redraw.
		assertFalse(inked(image, 440, 400), "the old place is cleared");
	}

	@Test
	void upOneLevelSelectsTheParentUntilTheRoot() throws Exception {
		tree();
		JButton up = button(screen.getContentPane(), "View the parent of this task");
		// Choosing the result makes Take order the selected task, from which Up can climb.
		search("order");
		chooseResult(1);
		assertEquals("Take order", selectedTask(screen));
		click(up);
		assertEquals("Sell goods", selectedTask(screen));
		// At the root Up only reports that there is no parent; with nothing selected it says that
		// instead.
		assertEquals(Arrays.asList("The current task is a root task. It doesn't have a parent."), click(up));
		click(button(screen.getContentPane(), "Create A New Diagram"));
		assertEquals(Arrays.asList("No task is currently selected."), click(up));
	}

	@Test
	void searchListsMatchingTasksAndDrawsTheChosenOne() throws Exception {
		tree();
		// An empty query is refused before any search.
		assertEquals(Arrays.asList("Please enter a search query."), click(button(screen.getContentPane(), "Search")));
		search("ORDER");
		JComboBox results = find(screen.getContentPane(), JComboBox.class, null);
		assertEquals(2, results.getItemCount());
		// Matching ignores case: ORDER finds Take order, listed below a line giving the count.
		assertEquals("1 tasks found...", results.getItemAt(0));
		assertEquals("Take order", results.getItemAt(1));
		chooseResult(1);
		assertEquals("Take order", selectedTask(screen));
		BufferedImage image = area.getImage();
		// The chosen task is drawn as the root of its own diagram at the layout's 20,40 corner,
		// with nothing below it.
		assertTrue(inked(image, 20, 80), "Take order drawn alone as the root");
		assertFalse(inked(image, 20, 260));
	}

	@Test
	void narrativeShowsTheSelectedTaskAndSavesEdits() throws Exception {
		place("Task", 200, 160, "Sell goods");
		popup(area, 200, 160, "Set As Root");
		Container narrativeTab = tab(screen, 2);
		NarrativeScreen narrative = find(narrativeTab, NarrativeScreen.class, null);
		JTextArea purpose = find(narrative, JTextArea.class, null);
		// The first text area of the narrative screen is the one saved as the purpose.
		SwingUtilities.invokeAndWait(() -> purpose.setText("Trade stock for money"));
		assertEquals(Arrays.asList("Narrative saved successfully"), click(button(narrativeTab, "Save Narrative")));
		TaskModel task = (TaskModel)components.getComponent(id("Sell goods"));
		assertEquals("Trade stock for money", new NarrativeDataManager().getNarrative(task.getNarrative()).getPurpose());
		// The screen keeps the ID of the narrative it shows, the one stored on the task.
		assertEquals(task.getNarrative().intValue(), narrative.getCurrentNarrativeID());
	}

	@Test
	void pushDownInsertsASubTaskAndPopUpMergesItBack() throws Exception {
		tree();
		List<Integer> children = Arrays.asList(id("Take order"), id("Ship parcel"));
		popup(area, 200, 160, "Set As Root");
		Container narrativeTab = tab(screen, 2);
		// Push Down asks for the new task's name, makes it the root's only sub-task and hands it
		// the root's former sub-tasks in order.
		click(button(narrativeTab, "Push Down"), "Handle sale");
		TaskModel root = (TaskModel)components.getComponent(id("Sell goods"));
		assertEquals(Arrays.asList(id("Handle sale")), root.getSubtasks());
		assertEquals(children, ((TaskModel)components.getComponent(id("Handle sale"))).getSubtasks());

		search("Handle");
		chooseResult(1);
		// an actor taking part in the task is not its parent
		tab(screen, 0);
		place("Actor", 600, 300, "Clerk");
		// With two sub-tasks Handle sale is drawn from x 90 to 210 and y 40 to 120, so 150,80 hits
		// it.
		link(600, 240, 150, 80, "Participation");
		// Pop Up removes Handle sale and returns its sub-tasks to Sell goods, reached through
		// composition, not to Clerk.
		assertEquals(Arrays.asList("Handle sale popped up successfully"), click(button(narrativeTab, "Pop Up")));
		assertNull(components.getComponents("task").get("Handle sale"));
		assertEquals(children, ((TaskModel)components.getComponent(id("Sell goods"))).getSubtasks());
	}

	@Test
	void deletingALinkMadeByPushDownRemovesItFromTheDiagramAndFile() throws Exception {
		place("Task", 200, 160, "Sell goods");
		place("Task", 200, 400, "Take order");
		link(200, 160, 200, 400, "Composition");
		popup(area, 200, 160, "Set As Root");
		click(button(tab(screen, 2), "Push Down"), "Handle sale");
		tab(screen, 0);
		click(button(screen.getContentPane(), "Arrange this diagram"));
		// After Push Down and Auto Arrange, 80,365 lies on the link from Handle sale to Take
		// order; two connections are stored before the delete.
		assertTrue(inked(area.getImage(), 80, 365), "link Handle sale > Take order");
		assertEquals(2, new ConnectionDataManager().getConnections().size());

		// Deleting that link removes it from the connection file as well as from the picture.
		popup(area, 80, 365, "Delete");
		assertEquals(1, new ConnectionDataManager().getConnections().size());
		assertFalse(inked(area.getImage(), 80, 365));
	}

	@Test
	void newButtonClearsTheSelectionAndDiagram() throws Exception {
		place("Task", 200, 160, "Sell goods");
		click(button(screen.getContentPane(), "Create A New Diagram"));
		// The selected-task label is emptied and the drawing cleared.
		assertEquals("", selectedTask(screen));
		assertFalse(inked(area.getImage(), 140, 160));
	}
}
