package discovery.gui;

import discovery.data.ComponentDataManager;
import discovery.data.ConnectionDataManager;
import discovery.model.ConnectionModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * This class provides some miscellaneous functions needed in the workspace panel
 * For example, it saves the image in .JPG format and validates a string as a proper
 * project name
 */
public class GUIFunctions {
	/**  save a image to a file
	 * @param file_dest the file being stored in
	 * @param image the image to be saved
	 * @return true if success, false otherwise
	 */
	public boolean saveImage(File file_dest, BufferedImage image) {
		boolean success = false;
		File dest = null;
	
		String fname = file_dest.getAbsolutePath();
		// The check ignores case, so "a.JPG" is kept as it is, while "diagram" becomes
		// "diagram.jpg".
		if (!fname.toLowerCase().endsWith(".jpg"))
			dest = new File(file_dest.getAbsolutePath()+ ".jpg");
		else dest = new File(file_dest.getAbsolutePath());
		
		try{
			ImageIO.write(image, "jpg", dest);
			success = true;
		}catch (IOException e) { success = false; }
		return success;
	}
	
	/** search for term in a components
	 * @param term the string to be matched
	 * @return the matched search result
	 */
	public TreeMap search(String term)	{
		ComponentDataManager dataMgr = new ComponentDataManager();
		TreeMap componentList = dataMgr.getComponents("task");
		Vector keys = new Vector(componentList.keySet());
		TreeMap searchList = new TreeMap();
		
		for (int i=0; i<keys.size();i++) {
			String temp = (String)keys.get(i);
			// The match is a case-insensitive substring test on the keys; an empty term matches
			// every task.
			int result = temp.toLowerCase().indexOf(term.toLowerCase());
			if (result != -1) 
				searchList.put(temp, componentList.get(temp));
		}
		return searchList;
	}
	
	/** get the parent of a  component
	 * @param id the task id of the component
	 * @return the task id of the parent of a component
	 */
	public int getParent(int id)	{

		int parent_id = -1;
		ConnectionDataManager dataMgr = new ConnectionDataManager();
		ArrayList connections = dataMgr.getConnections();
		
		// If several connections match, the last one wins; -1 means none was found.
		for (int i=0; i < connections.size();i++) {
			ConnectionModel connection = (ConnectionModel)connections.get(i);
			// Only composition and generalisation links count as parent links.
			if ((connection.getComponent2().intValue() == id) && ((connection.getRelation().intValue() == ConnectionModel.GENERALISATION) || (connection.getRelation().intValue() == ConnectionModel.COMPOSITION)))
				parent_id = connection.getComponent1();
		}
		return parent_id;
	}
	
	/** validate a new project name against the rules
	 * @param n the project name string
	 * @return true if name is OK, false otherwise
	 */
	public boolean validateProjectName(String n) {
		boolean OK = true;
		
		if (n == null) 
			return false;
		if (n.equals("")) 
			OK = false;
		
		// The scan goes on after a bad character, but the result stays false. The rejected
		// characters are those reserved in Windows file names.
		for (int i = 0; i < n.length(); i++) {
			char c = n.charAt(i);
			if (c == '\\') 
				OK = false;
			else if (c == '/')
				OK = false;
			else if (c == ':')
				OK = false;
			else if (c == '*')
				OK = false;
			else if (c == '?')
				OK = false;
			else if (c == '\"')
				OK = false;
			else if (c == '|')
				OK = false;
			else if (c == '<')
				OK = false;
			else if (c == '>')
				OK = false;
		}
		return OK;
	}			
}
