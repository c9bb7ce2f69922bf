/*
 * Rules checked before components or connections are stored: nameIsValid checks a proposed name's
 * characters and whether it is unique within one component type, and connectionIsValid checks
 * which component types may be linked. Both read stored state through a new ComponentDataManager
 * on each call.
 */
package discovery.model;

import discovery.data.ComponentDataManager;

import java.util.Objects;
import java.util.Set;

public class ConsistencyChecker
{
    /**
     * Determines whether the component's name is valid.
     *
     * @param name The name to be checked.
     * @param componentType The component type.
     */
    public static boolean nameIsValid(String name, String componentType)
    {
	boolean isValid = true;
	if (name.equals("") || name == null)
	    {
		isValid = false;
	    }
	for (int i = 0; i < name.length(); i++)
	    {
		Character currentChar = name.charAt(i);
		if (!Character.isLetterOrDigit(currentChar) &&
		    !Character.isWhitespace(currentChar) && 
		    !(currentChar.equals('-')) &&
		    !(currentChar.equals('_')))
		    {
			isValid = false;
		    }
	    }
	ComponentDataManager dm = new ComponentDataManager();
	// Duplicates are compared case-insensitively and only within the given type. So "pay" is
	// rejected when a task "Pay" exists, but an actor may share a task's name.
	for (String existingName : (Set<String>)dm.getComponents(componentType).keySet())
	    {
		if (existingName.equalsIgnoreCase(name))
		    {
			isValid = false;
		    }
	    }
	return isValid;
    }

    /**
     * Determines whether the connection is valid.
     *
     * @param connection The connection that is being considered.
     */
    public static boolean connectionIsValid(ConnectionModel connection)
    {
	boolean isValid = true;
	ComponentDataManager dmCD = new ComponentDataManager();
	ComponentModel term1 = dmCD.getComponent(connection.getComponent1());
	ComponentModel term2 = dmCD.getComponent(connection.getComponent2());
	// A component linked to itself fails, and so do actor-to-actor, object-to-object and
	// task-to-actor or task-to-object links. Task-to-task links pass, as do links from an actor or
	// object to a component of another type.
	if (Objects.equals(term1.getID(), term2.getID()))
	    {
		isValid = false;
	    }
	else if (term1.getType().equals(term2.getType()) &&
		 !(term1.getType().equals("task")))
	    {
		isValid = false;
	    }
	else if (term1.getType().equals("task") &&
		!(term2.getType().equals("task")))
	    {
		isValid = false;
	    }
	return isValid;
    }
}
