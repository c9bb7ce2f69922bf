package discovery.gui;

import discovery.model.TaskModel;

import java.awt.Rectangle;

// Defines functionality for a tree node
public class Node {

	/**
	 * A tree layout node: bounds is the area given to the node, and position is the 120x80 box
	 * drawn for its task.
	 */
	private TaskModel task;			// Task
	
	private int depth;				// Depth for this node
	private Node parent;			// Parent of this node
	
	private Rectangle bounds;		// Boundary for this node
	/**
	 * Null until calculatePosition runs.
	 */
	private Rectangle position;		// Area of component for this node
	
	// Create new Node
	public Node(TaskModel t, int d, Node p, Rectangle r) {
		        // Initialise task
        task = t;
        // Initialise depth
        depth = d;
        // Initialise parent
        parent = p;
        // Initialise boundary
        bounds = r;
        // Initialise position
        position = null;
	}
	
	// Set task
	public void setTask(TaskModel t) {
		task = t;
	}
	
	// Set depth
	public void setDepth(int d) {
		depth = d;
	}
	
	// Set parent
	public void setParent(Node p) {
		parent = p;
	}
	
	// Set bounds
	public void setBounds(Rectangle b) {
		bounds = b;
	}
	
	// Set width
	public void setWidth(int w) {
		// These resize the same Rectangle in place, so anyone holding getBounds sees the change.
		// extendLeft and extendRight replace it instead.
		bounds.setSize(w,(int)bounds.getHeight());
	}
	public void setHeight(int h) {
		bounds.setSize((int)bounds.getWidth(),h);
	}
	
	// Increase width
	public void increaseWidth(int w) {
		// Increase width
		bounds.setSize((int)bounds.getWidth()+w,(int)bounds.getHeight());
	}
	public void increaseHeight(int h) {
		bounds.setSize((int)bounds.getWidth(),(int)bounds.getHeight()+h);
	}
	
	// Move left edge of boundary to x, keeping the right edge
	public void extendLeft(int x) {
		// Declare
		Rectangle r = new Rectangle();
		// Set dimensions of new boundary
		r.setLocation(x,(int)bounds.getY());
		// Width grows by how far the left edge moves. For example, x=100 and w=200 with
		// extendLeft(40) gives x=40 and w=260, and the right edge stays at 300.
		r.setSize((int)(bounds.getWidth()+(bounds.getX()-x)),(int)bounds.getHeight());
		// Set boundary
		bounds = r;
	}
	public void extendRight(int x) {
		// Declare
		Rectangle r = new Rectangle();
		// Set dimensions of new boundary
		r.setLocation((int)bounds.getX(),(int)bounds.getY());
		// Width becomes x minus the left edge. For example, x=100 with extendRight(350) gives
		// w=250.
		r.setSize((int)(x-bounds.getX()),(int)bounds.getHeight());
		// Set boundary
		bounds = r;
	}
	
	// Calculate position
	public Rectangle calculatePosition() {
		// Centre component horizontally at the top of the boundary
		position = new Rectangle((int)((bounds.getX()+bounds.getWidth()/2)-60),(int)bounds.getY(),120,80);
		// Return position
		return position;
	}
	
	// Get task
	public TaskModel getTask() {
		return task;
	}
	
	// Get depth
	public int getDepth() {
		return depth;
	}
	
	// Get parent
	public Node getParent() {
		return parent;
	}
	
	// Get bounds
	public Rectangle getBounds() {
		return bounds;
	}
	
	// Get position
	public Rectangle getPosition() {
		return position;
	}
	
}
