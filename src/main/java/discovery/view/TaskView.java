/*
 * Ellipse shape for a task, typed as "task", with a label and id that can both be changed.
 */
package discovery.view;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class TaskView extends Ellipse2D.Double implements Shape, ComponentView {
	
	private String label;
	
	private int id;
	
	/**
	 * Leaves id at 0 and the frame empty until setID and setFrame are called.
	 */
	public TaskView() {
		this.label = null;
	}
	
	/**
	 * xc and yc go to setFrame as the top-left corner of the bounding box, not its centre.
	 */
	public TaskView(String name, double xc, double yc, double w, double h, int id) {
		this.label = name;
		// setFrame is what gives the ellipse its bounds.
		setFrame(xc, yc, w, h);
		this.id = id;
	}
	
	public void setID(int id) {
		this.id = id;
	}

	public void setLabel(String s) {
		this.label = s;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getType() {
		return "task";
	}
	
	public int getID() {
		return id;
	}
}
