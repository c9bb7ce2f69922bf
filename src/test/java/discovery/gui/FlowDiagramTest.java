/*
 * Drives the Task Flow tab through Gui's simulated clicks and dialog answers, then checks both the
 * stored model and the pixels of the drawing area's image. Each test starts from a fresh workspace
 * whose only project, Shop, is open, with tab 1 selected and its FlowDrawingArea found, and every
 * window is disposed afterwards. Names typed into the placement prompts become keys in the
 * component store, which task() reads back through the name's stored ID.
 */
package discovery.gui;

import static discovery.gui.Gui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import discovery.data.ComponentDataManager;
import discovery.data.NarrativeDataManager;
import discovery.model.NarrativeModel;
import discovery.model.TaskModel;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Task Flow tab: tasks, objects, actors and the start, end and failure points, their links
 * and the pop-up menu.
 */
class FlowDiagramTest {

	@TempDir
	File dir;

	MainScreen screen;
	Container tab;
	FlowDrawingArea area;
	ComponentDataManager components = new ComponentDataManager();

	@BeforeEach
	void openProject() throws Exception {
		workspace(dir, "Shop");
		screen = open();
		tab = tab(screen, 1);
		area = find(tab, FlowDrawingArea.class, null);
	}

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	/**
	 * Selects a palette tool, then clicks the area; the optional name answers the naming prompt
	 * and is left out for points, which ask nothing, since run fails on any unused answer.
	 */
	List<String> place(String tool, int x, int y, Object... name) throws Exception {
		click(button(tab, tool));
		return press(area, x, y, name);
	}

	TaskModel task(String name) {
		// The task map holds each name against its ID as a String, hence the cast and parse before
		// the lookup.
		return (TaskModel)components.getComponent(Integer.parseInt((String)components.getComponents("task").get(name)));
	}

	@Test
	void newTaskIsDrawnAndStoredWithItsNarrative() throws Exception {
		place("Task", 200, 160, "Pack box");
		TaskModel task = task("Pack box");
		NarrativeModel narrative = new NarrativeDataManager().getNarrative(task.getNarrative());
		assertNotNull(narrative);
		assertEquals(task.getID(), narrative.getTask());
		// Tasks are 120 by 80 (see the move test), so one centred on 200,160 has its left end at
		// 140,160.
		assertTrue(inked(area.getImage(), 140, 160));
	}

	@Test
	void pointsAreDrawnSelectableAndLinked() throws Exception {
		place("Task", 200, 240, "Pack box");
		place("Start Point", 200, 80);
		place("End Point", 200, 400);
		place("Failure Point", 400, 400);
		BufferedImage image = area.getImage();
		assertTrue(inked(image, 200, 80), "start point is a filled circle");
		assertTrue(inked(image, 200, 400), "end point's inner disc");
		// The failure point's rim is inked 20 pixels left of its centre while the centre itself
		// stays light.
		assertTrue(inked(image, 380, 400) && !inked(image, 400, 400), "failure point is an open circle");

		click(button(tab, "Connection"));
		// A connection takes two presses, first end then second; the task is pressed twice because
		// it ends the first link and starts the second.
		press(area, 200, 80);
		press(area, 200, 240);
		press(area, 200, 240);
		press(area, 200, 400);
		image = area.getImage();
		assertTrue(inked(image, 200, 150), "start point to task");
		assertTrue(inked(image, 200, 320), "task to end point");

		click(button(tab, "Select"));
		press(area, 400, 400);
		assertTrue(button(screen.getContentPane(), "Delete the selected component").isEnabled());
	}

	@Test
	void placesExistingTasksObjectsAndActorsAndRetypesTheirLinks() throws Exception {
		place("Task", 200, 160, "Pack box");
		click(button(tab, "Task"));
		JList list = find(tab, JList.class, null);
		// Picking a stored name in the tool's list places that task instead of asking for a new
		// one, so the store still holds a single task.
		run(() -> list.setSelectedValue("Pack box", false));
		press(area, 500, 160);
		assertTrue(inked(area.getImage(), 440, 160), "the stored task placed again");
		assertEquals(1, components.getComponents("task").size());

		place("Actor", 60, 400, "Clerk");
		place("Object", 500, 400, "Parcel");
		click(button(tab, "Connection"));
		// The second press of each link answers the relation prompt with the given type.
		press(area, 60, 340);
		press(area, 200, 160, "Participation");
		press(area, 500, 400);
		press(area, 200, 160, "Ownership");
		click(button(tab, "Select"));
		assertTrue(inked(area.getImage(), 130, 280), "actor to task");

		// 130,280 lies on the line from the actor to the task, so the right-click reaches the
		// connection's menu.
		popup(area, 130, 280, "Set Connection Type", "Ownership");
		popup(area, 500, 400, "Rename", "Box");
		assertTrue(components.getComponents("object").containsKey("Box"));
		popup(area, 500, 400, "Delete");
		assertFalse(inked(area.getImage(), 440, 400));
	}

	@Test
	void movesAndResizesTheSelectedComponent() throws Exception {
		place("Task", 200, 160, "Pack box");
		click(button(tab, "Select"));
		press(area, 200, 160);
		drag(area, 200, 160, 400, 300);
		// The 120 by 80 task centred on the drop point 400,300 gets the corner 340,260: a move
		// keeps the size.
		assertEquals(new Rectangle(340, 260, 120, 80), FlowDrawingArea.selected.getBounds(), "moved, not shrunk");
		// the bottom-left handle dragged past the right edge leaves 20 pixels against that edge
		drag(area, 340, 340, 560, 400);
		// The right edge stays at 460 and the width stops at 20, so x is 440; the bottom follows
		// the drag to 400, making the height 140.
		assertEquals(new Rectangle(440, 260, 20, 140), FlowDrawingArea.selected.getBounds());
	}

	@Test
	void setAsRootSelectsTheFlowTask() throws Exception {
		place("Task", 200, 160, "Pack box");
		// Set As Root makes the task the one named in the main window's selected-task label.
		popup(area, 200, 160, "Set As Root");
		assertEquals("Pack box", selectedTask(screen));
	}
}
