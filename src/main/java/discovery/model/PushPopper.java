package discovery.model;

import discovery.data.ComponentDataManager;
import discovery.data.ConnectionDataManager;
import discovery.data.NarrativeDataManager;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Moves tasks one level down or up in the task hierarchy, rewriting connections, narratives and
 * components through the data managers.
 */
public class PushPopper
{
    /**
     * Adds a sub-task to a parent task; the new sub-task takes over the
     * parent task's existing connections.
     *
     * @param narrativeID The id of the parent task's narrative.
     * @param name The name to give the new sub-task.
     */
    public static void push(int narrativeID, String name)
    {
	NarrativeDataManager ndm = new NarrativeDataManager();
	NarrativeModel narrative =
	    ndm.getNarrative(narrativeID);
	
	ComponentDataManager dmCD =
	    new ComponentDataManager();
	ConnectionDataManager dmCND =
	    new ConnectionDataManager();
	TaskModel parentTask = (TaskModel)dmCD.getComponent(narrative.getTask());
	ArrayList connections =
	    parentTask.getConnections();
	TaskModel task = new TaskModel(name);
	if (connections != null &&
	    connections.size() > 0)
	    {
		for (int i = 0; i < connections.size(); i++)
		    {
			ConnectionModel currentCon =
			    dmCND.getConnection((Integer)connections.get(i));
			// Every connection leaving the parent now leaves the new sub-task instead, so the
			// parent's former children become the sub-task's children.
			currentCon.setComponent1(task.getID());
			dmCND.updateConnection(currentCon);
			task.addConnection(currentCon.getID());
		    }
	    }
	ConnectionModel con = new
	    ConnectionModel(parentTask.getID(),
			    task.getID(),
			    ConnectionModel.COMPOSITION);
	// The parent keeps only the single composition link to the new sub-task, which replaces its
	// old list.
	ArrayList newCons = new ArrayList();
	newCons.add(con.getID());
	parentTask.setConnections(newCons);
	NarrativeModel nrt = new NarrativeModel();
	nrt.setTask(task.getID());
	task.setNarrative(nrt.getID());
	// The narrative, connection and sub-task are stored only here, after all ids are linked, and
	// the parent is saved last.
	ndm.addNarrative(nrt);
	dmCND.addConnection(con);
	dmCD.addComponent(task);
	dmCD.updateComponent(parentTask);
    }

    /**
     * Deletes the current task, inserting all its sub-tasks into its parent
     * task.
     *
     * @param narrativeID The id of the task's narrative.
     */
    public static void pop(int narrativeID)
    {
	NarrativeDataManager ndm = new NarrativeDataManager();
	NarrativeModel narrative =
	    ndm.getNarrative(narrativeID);
	
	ComponentDataManager dmCD =
	    new ComponentDataManager();
	ConnectionDataManager dmCND =
	    new ConnectionDataManager();
	TaskModel task = (TaskModel)dmCD.getComponent(narrative.getTask());
	ArrayList cons = dmCND.getConnections();
	Integer component1 = null,
	    connection = null;
	// Finds the composition or generalisation link leading into this task, as getSubtasks counts
	// them; an actor's or object's link into it names no parent. If several do, the last one found
	// decides the parent.
	for (int i = 0; i < cons.size(); i++)
	    {
		ConnectionModel current = (ConnectionModel)cons.get(i);
		if (Objects.equals(current.getComponent2(), task.getID()) &&
		    (current.getRelation() == ConnectionModel.COMPOSITION ||
		     current.getRelation() == ConnectionModel.GENERALISATION))
		    {
			component1 = current.getComponent1();
			connection = current.getID();
		    }
	    }
	TaskModel parentTask = (TaskModel)dmCD.getComponent(component1);
	dmCND.deleteConnection(connection);
	// removeConnection also saves the parent at once.
	parentTask.removeConnection(connection);
	if (task.getConnections() != null &&
	    task.getConnections().size() > 0)
	    {
		for (int i = 0; i < task.getConnections().size(); i++)
		    {
			ConnectionModel con =
			    dmCND.getConnection((Integer)task.getConnections().get(i));
			// The task's outgoing connections now start at the parent, which lifts its sub-tasks
			// one level.
			con.setComponent1(parentTask.getID());
			dmCND.updateConnection(con);
			parentTask.addConnection(con.getID());
		    }
	    }
	ndm.deleteNarrative(task.getNarrative());
	dmCD.deleteComponent(task.getID());
	dmCD.updateComponent(parentTask);
    }
}
