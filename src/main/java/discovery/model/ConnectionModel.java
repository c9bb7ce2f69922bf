package discovery.model;

import java.io.Serializable;

/**
 * A directed link from component1 to component2. It holds a relation type code and its own id from
 * the connection counter.
 */
public class ConnectionModel implements Serializable
{
    /**
     * Relation type codes held in type and returned by getRelation. TaskModel counts COMPOSITION
     * and GENERALISATION as sub-task links.
     */
    public static final int COMPOSITION = 0,
	GENERALISATION = 1,
	PARTICIPATION = 2,
	OWNERSHIP = 3,
	FLOW = 4;
    private Integer component1, component2, type, id;

    /**
     * Class constructor.
     */
    public ConnectionModel()
    {
	// All three stay null until set. Only the id is drawn at once.
	component1 = null;
	component2 = null;
	type = null;
	id = IDGenerator.generateConnectionID();
    }

    /**
     * Class constructor.
     *
     * @param component1 The task the connection originates from.
     * @param component2 The task the connection leads to.
     * @param type The type of relationship (composition etc.) from component1
     * to component2.
     */
    public ConnectionModel(int component1, int component2, int type)
    {
	this.component1 = component1;
	this.component2 = component2;
	this.type = type;
	id = IDGenerator.generateConnectionID();
    }
    
    /**
     * Class constructor.
     *
     * @param id The connection's id.
     * @param component1 The task the connection originates from.
     * @param component2 The task the connection leads to.
     * @param type The type of relationship (composition etc.) from component1
     * to component2.
     */
    public ConnectionModel(int id, int component1, int component2, int type)
    {
	// Keeps the given id without drawing from the counter, for rebuilding a stored connection.
	this.component1 = component1;
	this.component2 = component2;
	this.type = type;
	this.id = id;
    }

    /**
     * Returns the originating task's id.
     *
     * @return The originating task's id.
     */
    public Integer getComponent1()
    {
	return component1;
    }
    
    /**
     * Returns the terminating task's id.
     *
     * @return The terminating task's id.
     */
    public Integer getComponent2()
    {
	return component2;
    }

    /**
     * Returns the relationship type.
     *
     * @return The relationship type (composition etc.).
     */
    public Integer getRelation()
    {
	return type;
    }

    /**
     * Returns the connection's id.
     *
     * @return The connection's id.
     */
    public Integer getID()
    {
	return id;
    }

    /**
     * Sets the originating task's id.
     *
     * @param component1 The task's id to set.
     */
    public void setComponent1(Integer component1)
    {
	// PushPopper uses this setter to give existing connections a new origin.
	this.component1 = component1;
    }

    /**
     * Sets the terminating task's id.
     *
     * @param component2 The task's id to set.
     */
    public void setComponent2(Integer component2)
    {
	this.component2 = component2;
    }

    /**
     * Sets the relationship type.
     *
     * @param type The relationship type to set.
     */
    public void setRelation(Integer type)
    {
	this.type = type;
    }
}
