package discovery.gui;

import discovery.data.ComponentDataManager;
import discovery.model.TaskModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Stack;

/**
 * <p>Description:calculate task layout</p> 
 */
public class DiagramLayoutManager {
	private ComponentDataManager compData;
	
	public DiagramLayoutManager() {	
		super();
	}
	
	/* Constructs array of ArrayLists filled with the nodes for the particular depth
	 * where the index corresponds to a level of the task diagram e.g., level 1 contains
	 * all the subtasks for primary task, level 2 contains the subtasks for those subtasks, etc
	 */
	public ArrayList<ArrayList> getNodes(int parent, int depth) {
		// Index 0 holds the root alone and index N holds the nodes N levels below it, so the list
		// needs depth+1 entries.
		ArrayList levels = new ArrayList(depth+1);
		
		for (int i = 0; i < (depth+1); i++) // create ArrayList for each level
			levels.add(new ArrayList());
		
		compData = new ComponentDataManager();	
		TaskModel primaryTask = (TaskModel)compData.getComponent(parent);
		
		Node root = new Node(primaryTask, 0, null, null);
		((ArrayList)levels.get(0)).add(root);
		// Create root node in level 0	
		
		Node currentNode, child;
		TaskModel childTask;
		// Iterating (row by row) through the tree nodes/levels
		for(int level = 0; level < (depth+1); level++) { 
			// A level is only read after the level above has finished adding to it, so each list
			// is complete before it is walked.
			for (int i = 0; i < ((ArrayList)levels.get(level)).size(); i++) {
				currentNode = (Node)((ArrayList)levels.get(level)).get(i);
				ArrayList subtasks = currentNode.getTask().getSubtasks();
				// Children are added only while level+1 is at most depth, so nodes on the last
				// level are never expanded.
				if ((subtasks != null) && (subtasks.size() > 0) && ((level+1) < (depth+1))) {
					for (int j = 0; j < subtasks.size(); j++) {
						// Subtasks hold Integer component ids, which are resolved through the data
						// manager.
						childTask = (TaskModel)compData.getComponent((Integer)subtasks.get(j));
						child = new Node(childTask, level+1, currentNode, null);
						((ArrayList)levels.get(level+1)).add(child);
					}
				}
			}
		}
		return levels;
	}
	
	/* Determines and sets the bounds for each component in the workspace.
	 * Starting at the main task and traversing down to the lowest level subtasks
	 * the method relies on a depth-first search
	 */
	public ArrayList layoutDiagram(int parent, int depth) {		
		int spacing_x = 20; // establish layout variables
		int spacing_y = 100;
		int node_width = 120;
		int node_height = 80;
		ArrayList x_offsets = new ArrayList(depth+1); // create ArrayList of the next free x offset for each level
		
		// Every entry starts at zero, so inserting at the front gives the same list as appending.
		for (int i = 0; i < depth+1; i++) // initialize each level's offset to 0
			x_offsets.add(0, Integer.valueOf(0));
			
		// create stack instance for node-traversal and ordering purposes
		Stack<Node> stack = new Stack<Node>();
		ArrayList<Node> ordered = new ArrayList<Node>();
		
		compData = new ComponentDataManager();
		TaskModel parentTask = (TaskModel)compData.getComponent(parent);
		stack.push(new Node(parentTask, 0, null, null));
		
		Node current;
		Node child;
		TaskModel childTask;
	
		// This is a depth-first pre-order walk, so a parent is always added to ordered before any
		// of its children.
		while (!stack.empty()) {			
			current = stack.pop(); // get node from stack and visit
			ordered.add(current);	     
			
			if (current.getDepth() < depth) { // push all child nodes onto stack
				// getSubtasks must not return null here; getNodes checks for null but this method
				// does not.
				ArrayList subtasks = current.getTask().getSubtasks();
				if(subtasks.size() > 0) {
					// Children are pushed in reverse so that the first subtask is popped first and
					// laid out leftmost.
					for (int i = subtasks.size()-1; i > -1; i--) {
						childTask = (TaskModel)compData.getComponent((Integer)subtasks.get(i));
						child = new Node(childTask, current.getDepth()+1, current, null);
						stack.push(child);
					}
				}
			}		
			// Only leaves and nodes on the deepest drawn level get a box directly; every other
			// node takes its box from its children in the loop below.
			if ((current.getTask().getSubtasks().size() == 0)  || // node is leaf
				(current.getDepth() == depth)) // node is at deepest level
			{				
				Rectangle bounds;
				// This branch is reached only when the root itself is a leaf or depth is 0.
				if (current.getParent() == null) {
					bounds = new Rectangle(20, 40, node_width, node_height);
					current.setBounds(bounds);
				}
				else {	
					// A parent with no box yet means this is its first placed child, so this
					// level's cursor is set to the parent level's cursor.
					if (current.getParent().getBounds() == null) {
						int c = ((Integer)x_offsets.get(current.getDepth()-1)).intValue();
						x_offsets.set(current.getDepth(), Integer.valueOf(c));
					}
					// With spacing 20, height 80 and row gap 100, a node at depth 2 and offset 0
					// gets x = 20 and y = 40 + 2*180 = 400.
					int x_pos = ((Integer)x_offsets.get(current.getDepth())).intValue() + spacing_x;
					int y_pos = 40 + (current.getDepth()*(spacing_y + node_height));							
					current.setBounds(new Rectangle( x_pos, y_pos,
									node_width, node_height));
					// The cursor then moves past the node: 0 becomes 0 + 120 + 20 = 140.
					int num = ((Integer)x_offsets.get(current.getDepth())).intValue();
					x_offsets.set(current.getDepth(), Integer.valueOf(num + node_width + spacing_x));
					
				}
				Node p, c;
				// This walks up to the root, fitting every ancestor around the child just placed.
				for (c = current; c.getParent() != null; c = p) {
					p = c.getParent();
					// An ancestor seen for the first time copies the child's x and width and takes
					// its own row's y.
					if (p.getBounds() == null) {
						int p_y_pos = 40 + (p.getDepth()*(spacing_y + node_height));
						Rectangle r = new Rectangle();
						r.setLocation((int)c.getBounds().getX(), p_y_pos);
						r.setSize((int)c.getBounds().getWidth(), node_height);
						p.setBounds(r);
						int num = ((Integer)x_offsets.get(p.getDepth())).intValue();
						x_offsets.set(p.getDepth(), Integer.valueOf(num +  spacing_x+(int)r.getWidth()));
					}
					else if (c.getBounds().getX() + c.getBounds().getWidth() > p.getBounds().getX() + p.getBounds().getWidth()) {	
						p.extendRight((int)(c.getBounds().getX() + c.getBounds().getWidth()));
						x_offsets.set(p.getDepth(), Integer.valueOf((int)(p.getBounds().getX() + p.getBounds().getWidth())));
					}
					
				}
			}
		}
		// The nodes come back in visit order, which is pre-order and parent first.
		return ordered;
	}

}
