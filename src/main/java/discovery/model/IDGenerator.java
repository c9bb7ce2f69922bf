/*
 * Hands out increasing integer ids from three independent counters, one each for components,
 * connections and narratives. Each counter is kept as a serialized Integer in its own .dat file
 * under the current workspace and project directories. Every call reads the last issued value,
 * adds one, writes it back and returns it, so ids carry on across program runs. Because the
 * counters are separate, a component and a connection can have the same number.
 */
package discovery.model;

import discovery.data.Configuration;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IDGenerator
{
    /**
     * Returns a generated component ID (integer).
     *
     * @return The component ID.
     */
    public static int generateComponentID()
    {
	// Starts at 0, so a missing, empty or unreadable file gives a first id of 1; each read failure
	// is only logged.
	Integer id = 0;
	try
	    {
		ObjectInputStream in = 
		    new ObjectInputStream(new FileInputStream(Configuration.getWorkspace()+"/"+Configuration.getProject()+"/componentID.dat"));
		id = (Integer)in.readObject();
		in.close();
	    }
	catch (EOFException e)
	    {
		System.err.println("End of file reached: " + e);
	    }
	catch (ClassNotFoundException classNotFound)
	    {
		System.err.println("Unable to create object: " + classNotFound);
	    }
	catch (IOException ioException)
	    {
		System.err.println("Error reading from file: " + ioException);
	    }
	// For example, a stored value of 41 gives 42, which is written back before it is returned.
	id++;
	try
	    {
		ObjectOutputStream out = 
		    new ObjectOutputStream(new FileOutputStream(Configuration.getWorkspace()+"/"+Configuration.getProject()+"/componentID.dat"));
		out.writeObject(id);
		out.close();
	    }
	catch (IOException ioException)
	    {
		// A failed write is only logged; the id is still returned, and the next call reads the
		// older stored value again.
		System.out.println("IOException writing componentID.dat");
	    }
	return id;
    }
    
    /**
     * Returns a generated connection ID (integer).
     *
     * @return The connection ID.
     */
    public static int generateConnectionID()
    {
	// Same read, increment and write cycle as generateComponentID, against connectionID.dat.
	Integer id = 0;
	try
	    {
		ObjectInputStream in = 
		    new ObjectInputStream(new FileInputStream(Configuration.getWorkspace()+"/"+Configuration.getProject()+"/connectionID.dat"));
		id = (Integer)in.readObject();
		in.close();
	    }
	catch (EOFException e)
	    {
		System.err.println("End of file reached: " + e);
	    }
	catch (ClassNotFoundException classNotFound)
	    {
		System.err.println("Unable to create object: " + classNotFound);
	    }
	catch (IOException ioException)
	    {
		System.err.println("Error reading from file: " + ioException);
	    }
	id++;
	try
	    {
		ObjectOutputStream out = 
		    new ObjectOutputStream(new FileOutputStream(Configuration.getWorkspace()+"/"+Configuration.getProject()+"/connectionID.dat"));
		out.writeObject(id);
		out.close();
	    }
	catch (IOException ioException)
	    {
		System.out.println("IOException writing connectionID.dat");
	    }
	return id;
    }

    /**
     * Returns a generated narrative ID (integer).
     *
     * @return The narrative ID.
     */
    public static int generateNarrativeID()
    {
	// Same read, increment and write cycle as generateComponentID, against narrativeID.dat.
	Integer id = 0;
	try
	    {
		ObjectInputStream in = 
		    new ObjectInputStream(new FileInputStream(Configuration.getWorkspace()+"/"+Configuration.getProject()+"/narrativeID.dat"));
		id = (Integer)in.readObject();
		in.close();
	    }
	catch (EOFException e)
	    {
		System.err.println("End of file reached: " + e);
	    }
	catch (ClassNotFoundException classNotFound)
	    {
		System.err.println("Unable to create object: " + classNotFound);
	    }
	catch (IOException ioException)
	    {
		System.err.println("Error reading from file: " + ioException);
	    }
	id++;
	try
	    {
		ObjectOutputStream out = 
		    new ObjectOutputStream(new FileOutputStream(Configuration.getWorkspace()+"/"+Configuration.getProject()+"/narrativeID.dat"));
		out.writeObject(id);
		out.close();
	    }
	catch (IOException ioException)
	    {
		System.out.println("IOException writing narrativeID.dat");
	    }
	return id;
    }
}
