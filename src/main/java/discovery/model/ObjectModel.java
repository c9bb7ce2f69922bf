package discovery.model;

import discovery.data.ComponentDataManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A component of type "object". Its connections list holds connection ids and stays null until the
 * first addConnection.
 */
public class ObjectModel implements ComponentModel, Serializable
{
    private String name;
    private Integer id;
    private ArrayList connections;

    /**
     * Class constructor.
     */
    public ObjectModel()
    {
	name = null;
	// Each call draws the next value from the shared component counter file, so constructing an
	// object advances the counter even if it is never stored.
	id = IDGenerator.generateComponentID();
	connections = null;
    }

    /**
     * Class constructor.
     *
     * @param id The object's id.
     * @param name The object's name.
     * @param connections An array list of the object's connections.
     */
    public ObjectModel(Integer id, String name, ArrayList connections)
    {
	// Takes the id as given, without touching the counter, for rebuilding a stored object.
	this.name = name;
	this.id = id;
	this.connections = connections;
    }
    
    /**
     * Sets the object's id.
     *
     * @param id The id to set.
     */
    public void setID(Integer id)
    {
	this.id = id;
    }

    /**
     * Class constructor.
     *
     * @param name The object's name.
     */
    public ObjectModel(String name)
    {
	this.name = name;
	id = IDGenerator.generateComponentID();
	connections = null;
    }

    /**
     * Sets the object's name.
     *
     * @param name The name to set.
     */
    public void setName(String name)
    {
	this.name = name;
    }

    /**
     * Sets the object's connections.
     *
     * @param connections The arraylist of connections to set.
     */
    public void setConnections(ArrayList connections)
    {
	this.connections = connections;
    }

    /**
     * Returns the object's type (object).
     *
     * @return The type (object).
     */
    public String getType()
    {
	return "object";
    }

    /**
     * Returns the object's name.
     *
     * @return The object's name.
     */
    public String getName()
    {
	return name;
    }

    /**
     * Returns the object's id.
     *
     * @return The object's id.
     */
    public Integer getID()
    {
	return id;
    }

    /**
     * Returns the object's connections.
     *
     * @return The object's connections.
     */
    public ArrayList getConnections()
    {
	return connections;
    }

    /**
     * Adds to the object's connections.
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
     * Removes from the object's connections.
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
		// Unlike addConnection, removal writes the object back to storage at once.
		new ComponentDataManager().updateComponent(this);
	    }
    }
}
