package discovery.model;

import discovery.data.ComponentDataManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A component of type "actor". Its connections list holds connection ids and stays null until the
 * first addConnection.
 */
public class ActorModel implements ComponentModel, Serializable
{
    private String name;
    private Integer id;
    private ArrayList connections;

    /**
     * Class constructor.
     */
    public ActorModel()
    {
	name = null;
	// Each call draws the next value from the shared component counter file, so constructing an
	// actor advances the counter even if the actor is never stored.
	id = IDGenerator.generateComponentID();
	connections = null;
    }

    /**
     * Class constructor.
     *
     * @param name The actor's name.
     */
    public ActorModel(String name)
    {
	this.name = name;
	id = IDGenerator.generateComponentID();
	connections = null;
    }

    /**
     * Class constructor.
     *
     * @param id The actor's id.
     * @param name The actor's name.
     * @param connections An arraylist of the actor's connections.
     */
    public ActorModel(Integer id, String name, ArrayList connections)
    {
	// Takes the id as given, without touching the counter, for rebuilding a stored actor.
	this.name = name;
	this.id = id;
	this.connections = connections;
    }
    
    /**
     * Sets the actor's id.
     *
     * @param id The id to set.
     */
    public void setID(Integer id)
    {
	this.id = id;
    }

    /**
     * Sets the actor's name.
     *
     * @param name The name to set.
     */
    public void setName(String name)
    {
	this.name = name;
    }

    /**
     * Sets the actor's connections.
     *
     * @param connections The arraylist of connections to set.
     */
    public void setConnections(ArrayList connections)
    {
	this.connections = connections;
    }

    /**
     * Returns the actor's type (actor).
     *
     * @return The type (actor).
     */
    public String getType()
    {
	return "actor";
    }

    /**
     * Returns the actor's name.
     *
     * @return The actor's name.
     */
    public String getName()
    {
	return name;
    }

    /**
     * Returns the actor's id.
     *
     * @return The actor's id.
     */
    public Integer getID()
    {
	return id;
    }

    /**
     * Returns the actor's connections.
     *
     * @return The actor's connections.
     */
    public ArrayList getConnections()
    {
	return connections;
    }

    /**
     * Adds to the actor's connections.
     *
     * @param connection The connection to add.
     */
    public void addConnection(Integer connection)
    {
	if (connections == null)
	    {
		connections = new ArrayList();
	    }
	connections.add(connection);
	setConnections(connections);
    }

    /**
     * Removes from the actor's connections.
     *
     * @param connection The connection to remove.
     */
    public void removeConnection(Integer connection)
    {
	Integer remove = null;
	// If the id occurs more than once, the last occurrence is the one removed. A list that was
	// never made holds nothing to remove.
	for (int i = 0; connections != null && i < connections.size(); i++)
	    {
		if (((Integer)connections.get(i)).intValue() == connection.intValue())
		    {
			remove = i;
		    }
	    }
	if (remove != null)
	    {
		// The int cast selects remove by index rather than remove by value.
		connections.remove((int)remove);
		// Unlike addConnection, removal writes the actor back to storage at once.
		new ComponentDataManager().updateComponent(this);
	    }
    }
}
