/*
 * Tests of the model rules for names, links, narrative content removal, the date, stored files and
 * id counters. Before each test the project workspace is pointed at a new temporary folder under
 * the name "Shop". Components are stored through one shared ComponentDataManager by the store
 * helper, and each test then asserts on the results.
 */
package discovery.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import discovery.data.ComponentDataManager;
import discovery.data.ConnectionDataManager;
import discovery.data.NarrativeDataManager;
import discovery.gui.Gui;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The naming and linking rules, the narrative's content removal, the date, the stored files and
 * the id counters.
 */
class ModelRulesTest {

	@TempDir
	File dir;

	ComponentDataManager components = new ComponentDataManager();

	@BeforeEach
	void project() throws Exception {
		Gui.workspace(dir, "Shop");
	}

	/**
	 * Gives a task narrative 0 before adding it, then returns the id read back from the component
	 * once it has been added.
	 */
	int store(ComponentModel component) {
		if (component instanceof TaskModel)
			((TaskModel)component).setNarrative(0);
		components.addComponent(component);
		return component.getID();
	}

	@Test
	void namesMustBePlainAndUnusedByTheSameKind() {
		store(new TaskModel("Clerk"));
		// The empty name and "Sell!" are refused, while letters, digits, hyphen, underscore and
		// space pass. "CLERK" is refused because the task "Clerk" exists, so the check ignores
		// case. The same name stays free for the actor kind.
		assertFalse(ConsistencyChecker.nameIsValid("", "task"));
		assertFalse(ConsistencyChecker.nameIsValid("Sell!", "task"));
		assertTrue(ConsistencyChecker.nameIsValid("Sell-goods_2 now", "task"));
		assertFalse(ConsistencyChecker.nameIsValid("CLERK", "task"));
		assertTrue(ConsistencyChecker.nameIsValid("Clerk", "actor"));
	}

	@Test
	void linksMayNotLoopJoinTwoActorsOrLeaveATaskForAnotherKind() {
		int sell = store(new TaskModel("Sell"));
		int pack = store(new TaskModel("Pack"));
		int clerk = store(new ActorModel("Clerk"));
		int boss = store(new ActorModel("Boss"));
		int parcel = store(new ObjectModel("Parcel"));
		// A component linked to itself is refused. With the fourth argument set to 2, an actor may
		// link to a task, but a task may not link to an actor and two actors may not be linked. An
		// actor may link to an object with 3.
		assertFalse(ConsistencyChecker.connectionIsValid(new ConnectionModel(0, sell, sell, 0)));
		assertTrue(ConsistencyChecker.connectionIsValid(new ConnectionModel(0, sell, pack, 0)));
		assertTrue(ConsistencyChecker.connectionIsValid(new ConnectionModel(0, clerk, sell, 2)));
		assertFalse(ConsistencyChecker.connectionIsValid(new ConnectionModel(0, sell, clerk, 2)));
		assertFalse(ConsistencyChecker.connectionIsValid(new ConnectionModel(0, clerk, boss, 2)));
		assertTrue(ConsistencyChecker.connectionIsValid(new ConnectionModel(0, clerk, parcel, 3)));
	}

	@Test
	void removingContentDropsOneNamedEntryAndIsStored() {
		NarrativeDataManager narratives = new NarrativeDataManager();
		NarrativeModel narrative = new NarrativeModel(1, 1, "", "", "", "", "Clerk, Manager, ", "Parcel, ", "", "",
				"Sell [>Pack] then [>Ship]", "", "");
		narratives.addNarrative(narrative);
		// Removing "Clerk" from "Clerk, Manager, " is expected to leave "Manager,", with the
		// trailing space gone. Removing the dispatch "Pack" drops "[>Pack]" but keeps both spaces
		// around it.
		narrative.removeContent("Clerk", NarrativeModel.ACTOR);
		narrative.removeContent("Parcel", NarrativeModel.OBJECT);
		narrative.removeContent("Pack", NarrativeModel.DISPATCH);
		// The results are read back through the manager, so the edits must reach the stored
		// narrative and not only the local object.
		NarrativeModel stored = narratives.getNarrative(1);
		assertEquals("Manager,", stored.getActors());
		assertEquals("", stored.getObjects());
		assertEquals("Sell  then [>Ship]", stored.getDescription());
	}

	@Test
	void removingALinkFromAnUnlinkedActorOrObjectDoesNothing() {
		// Passes only if neither call throws.
		new ActorModel("Clerk").removeConnection(1);
		new ObjectModel("Parcel").removeConnection(1);
	}

	@Test
	void theDateIsTodaysUnderAnyLocale() {
		Locale locale = Locale.getDefault();
		// The German default locale is set for the test, and the finally block restores it so
		// later tests do not run under it.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), DateGenerator.generateDate());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void aFileThatCannotBeReadIsNotWrittenOver() throws Exception {
		File project = new File(dir, "Discovery Projects/Shop");
		// Each file gets an unclosed tag, so none of them can be read.
		for (String name : new String[] {"components", "connections", "narratives"})
			Files.writeString(new File(project, name + ".xml").toPath(), "<" + name);
		assertThrows(IllegalStateException.class, () -> store(new ActorModel("Clerk")));
		assertThrows(IllegalStateException.class, () -> new ConnectionDataManager().addConnection(new ConnectionModel(1, 1, 2, 2)));
		assertThrows(IllegalStateException.class, () -> new NarrativeDataManager().addNarrative(
				new NarrativeModel(1, 1, "", "", "", "", "", "", "", "", "", "", "")));
		// After the three failed writes, each file must still hold exactly what was written into
		// it.
		for (String name : new String[] {"components", "connections", "narratives"})
			assertEquals("<" + name, Files.readString(new File(project, name + ".xml").toPath()));
	}

	@Test
	void eachCounterIssuesItsOwnSequence() {
		// The expected values assume the counters are unused when this test starts. The component
		// counter goes on to 3 after the other two counters have been drawn, so drawing from one
		// counter never moves another.
		assertEquals(1, IDGenerator.generateComponentID());
		assertEquals(2, IDGenerator.generateComponentID());
		assertEquals(1, IDGenerator.generateConnectionID());
		assertEquals(1, IDGenerator.generateNarrativeID());
		assertEquals(3, IDGenerator.generateComponentID());
	}
}
