/*
 * Tests the rules in GUIFunctions, DiagramLayoutManager and DrawingFunctions directly, without
 * opening a window: project-name checks, task search, parent lookup through connections, tree
 * layout and grid snapping. Tests that read stored data first create a temporary workspace with
 * the project Shop open, and task() stores each TaskModel with narrative 0 and the given
 * connection IDs.
 */
package discovery.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import discovery.data.ComponentDataManager;
import discovery.data.ConnectionDataManager;
import discovery.model.ActorModel;
import discovery.model.ConnectionModel;
import discovery.model.TaskModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules behind New Project, Search, Up, Auto Arrange and placing on the grid.
 */
class FunctionsTest {

	@TempDir
	File dir;

	GUIFunctions functions = new GUIFunctions();

	/**
	 * links are the IDs of connections recorded on the task itself, as the layout test records
	 * each parent's outgoing links.
	 */
	TaskModel task(String name, int... links) {
		TaskModel task = new TaskModel(name);
		task.setNarrative(0);
		for (int link : links)
			task.addConnection(link);
		new ComponentDataManager().addComponent(task);
		return task;
	}

	@Test
	void projectNamesRefuseCharactersThatFileNamesReserve() {
		// Each of the nine reserved characters is tried inside an otherwise valid name.
		for (char c : "\\/:*?\"|<>".toCharArray())
			assertFalse(functions.validateProjectName("Sh" + c + "op"), "with " + c);
		assertFalse(functions.validateProjectName(""));
		assertFalse(functions.validateProjectName(null));
		assertTrue(functions.validateProjectName("Shop 2.0"));
	}

	@Test
	void searchFindsTaskNamesContainingTheTermInAnyCase() throws Exception {
		Gui.workspace(dir, "Shop");
		task("Sell goods");
		task("Take order");
		new ComponentDataManager().addComponent(new ActorModel("Goods clerk"));
		// Only tasks are searched: the actor's name also contains goods, and matching ignores
		// case; the result maps each name to its stored ID.
		assertEquals("{Sell goods=1}", functions.search("GOODS").toString());
	}

	@Test
	void parentFollowsCompositionAndGeneralisationOnly() throws Exception {
		Gui.workspace(dir, "Shop");
		ConnectionDataManager links = new ConnectionDataManager();
		// The second argument is the parent and the third the child: getParent(20) gives 10, while
		// 10 itself, and a child reached only by participation, give -1.
		links.addConnection(new ConnectionModel(1, 10, 20, ConnectionModel.COMPOSITION));
		links.addConnection(new ConnectionModel(2, 30, 40, ConnectionModel.PARTICIPATION));
		links.addConnection(new ConnectionModel(3, 50, 60, ConnectionModel.GENERALISATION));
		assertEquals(10, functions.getParent(20));
		assertEquals(-1, functions.getParent(40));
		assertEquals(50, functions.getParent(60));
		assertEquals(-1, functions.getParent(10));
	}

	@Test
	void layoutStopsAtTheDepthAndCentresParentsOverChildren() throws Exception {
		Gui.workspace(dir, "Shop");
		ConnectionDataManager links = new ConnectionDataManager();
		TaskModel grandchild = task("Wrap");
		TaskModel child = task("Pack", 2);
		TaskModel sibling = task("Ship");
		TaskModel root = task("Sell", 1, 3);
		links.addConnection(new ConnectionModel(1, root.getID(), child.getID(), ConnectionModel.COMPOSITION));
		links.addConnection(new ConnectionModel(2, child.getID(), grandchild.getID(), ConnectionModel.COMPOSITION));
		links.addConnection(new ConnectionModel(3, root.getID(), sibling.getID(), ConnectionModel.GENERALISATION));

		List<String> placed = new ArrayList<>();
		// Depth 1 keeps the root and its direct sub-tasks, so Wrap under Pack is not placed.
		for (Object o : new DiagramLayoutManager().layoutDiagram(root.getID(), 1)) {
			Node node = (Node)o;
			Rectangle r = node.calculatePosition();
			placed.add(node.getTask().getName() + "@" + r.x + "," + r.y);
		}
		// Children sit 140 apart (120 wide plus 20); they span 20 to 280, whose centre 150 less
		// half a width gives the root's x of 90, and each level is 180 lower.
		assertEquals(List.of("Sell@90,40", "Pack@20,220", "Ship@160,220"), placed);
	}

	@Test
	void pointsSnapToTheNearestMultipleOfTwenty() {
		DrawingFunctions drawing = new DrawingFunctions();
		// Each coordinate goes to the nearest multiple of 20 and a tie goes down: 31 to 40, 30 and
		// 11 to 20, 10 to 0.
		assertEquals(new Point(40, 20), drawing.snapToPoint(31, 30));
		assertEquals(new Point(0, 20), drawing.snapToPoint(10, 11));
	}
}
