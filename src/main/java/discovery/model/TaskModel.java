package discovery.model;

import discovery.data.ComponentDataManager;
import discovery.data.ConnectionDataManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A component of type "task" with a linked narrative id. Unlike actors and objects, the id-less
 * constructors start with an empty connection list, not null.
 */
public class TaskModel implements ComponentModel, Serializable
{
    private String name;
    private Integer id;
    private Integer narrative;
    private ArrayList connections;
    private ConnectionDataManager conData;

    /**
     * Class constructor.
     */
    public TaskModel()
    {
	name = null;
	// Draws the next id from the shared component counter file.
	id = IDGenerator.generateComponentID();
	connections = new ArrayList();
	narrative = null;
    }
    
    /**
     * Class constructor.
     *
     * @param name The task's name.
     */
    public TaskModel(String name)
    {
	this.name = name;
	id = IDGenerator.generateComponentID();
	connections = new ArrayList();
	narrative = null;
    }
    
    /**
     * Class constructor.
     *
     * @param id The task's id.
     * @param name The task's name.
     * @param connections An arraylist of the task's connections.
     * @param narrative The narrative associated with the task.
     */
    public TaskModel(Integer id, String name, ArrayList connections,
		     Integer narrative)
    {
	// Keeps the given id without drawing from the counter, for rebuilding a stored task.
	this.name = name;
	this.id = id;
	this.connections = connections;
	this.narrative = narrative;
    }
    
    /**
     * Sets the task's id.
     *
     * @param id The id to set.
     */
    public void setID(Integer id)
    {
	this.id = id;
    }

    /**
     * Sets the task's name.
     *
     * @param name The name to set.
     */
    public void setName(String name)
    {
	this.name = name;
    }
    
    /**
     * Sets the task's narrative.
     *
     * @param narrative The narrative to associate.
     */
    public void setNarrative(Integer narrative)
    {
	this.narrative = narrative;
    }

    /**
     * Sets the task's connections.
     *
     * @param connections The connections arraylist to set.
     */
    public void setConnections(ArrayList connections)
    {
	this.connections = connections;
    }

    /**
     * Returns the task's name.
     *
     * @return The task's name.
     */
    public String getName()
    {
	return name;
    }

    /**
     * Returns the task's type (task).
     *
     * @return The type (task).
     */
    public String getType()
    {
	return "task";
    }

    /**
     * Returns the task's id.
     *
     * @return The task's id.
     */
    public Integer getID()
    {
	return id;
    }

    /**
     * Returns the task's connections.
     *
     * @return the task's connections.
     */
    public ArrayList getConnections()
    {
	return connections;
    }

    /**
     * Returns the id of the narrative associated with the task.
     *
     * @return The associated narrative's id.
     */
    public Integer getNarrative()
    {
	return narrative;
    }
    
    /**
     * Returns an ArrayList of the task's subtasks.
     *
     * @return An ArrayList of subtasks.
     */
    public ArrayList getSubtasks()
    {
	// Returns the component2 ids of outgoing connections whose relation is COMPOSITION or
	// GENERALISATION. Other relation types are skipped.
	conData = new ConnectionDataManager();
	ArrayList subTasks = new ArrayList();

	for (int j=0; j<connections.size(); j++)
	    {
		ConnectionModel cModel =
		    conData.getConnection((Integer)connections.get(j));

		// getRelation returns an Integer, which is unboxed here, so the comparison is by value.
		if (cModel.getRelation() == ConnectionModel.COMPOSITION ||
		    cModel.getRelation() == ConnectionModel.GENERALISATION)
		    {
			subTasks.add(cModel.getComponent2());
		    }
	    }
	return subTasks;
    }

    /**
     * Adds a connection to the task's connections.
     *
     * @param connection The connection to add.
     */
    public void addConnection(Integer connection)
    {
	// Adds in memory only. Callers save the task themselves, as PushPopper does.
	connections.add(connection);
    }

    /**
     * Removes a connection from the task's connections.
     *
     * @param connection The connection to remove.
     */
    public void removeConnection(Integer connection)
    {
	Integer remove = null;
	// If the id occurs more than once, the last occurrence is removed. The int cast picks removal
	// by index, and the task is saved at once.
	for (int i = 0; i < connections.size(); i++)
	    {
		if (((Integer)connections.get(i)).intValue() == connection.intValue())
		    {
			remove = i;
		    }
	    }
	if (remove != null)
	    {
		connections.remove((int)remove);
		new ComponentDataManager().updateComponent(this);
	    }
    }
}
