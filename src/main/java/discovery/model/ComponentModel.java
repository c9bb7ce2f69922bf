package discovery.model;

import java.util.ArrayList;

/**
 * Interface defining common component behaviour for tasks, objects and actors.
 */
public interface ComponentModel
{
    public String getName();
    public void setName(String name);
    /**
     * ConsistencyChecker compares these returned type strings ("task", "object", "actor")
     * directly.
     */
    public String getType();
    public Integer getID();
    public void addConnection(Integer connection);
    public void removeConnection(Integer connection);
    public ArrayList getConnections();
}
