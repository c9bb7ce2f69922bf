package discovery.view;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class TaskView extends Ellipse2D.Double implements Shape, ComponentView {
	
	// The upper-left corner of the ellipse's framing rectangle.
	private double xc;
	private double yc;
	
	// The width and height of the ellipse.
	private double wid;
	private double hei;
	
	private String label;
	
	private int id;
	
	/**
	 * Empty ellipse at the origin; id stays 0, unlike the point views' -1.
	 */
	public TaskView() {
		this.label = null;
	}
	
	public TaskView(String name, double xc, double yc, double w, double h, int id) {
		this.xc = xc;
		this.yc = yc;
		this.wid = w;
		this.hei = h;
		this.label = name;
		// setFrame is what gives the ellipse its bounds; the private copies alone do not.
		setFrame(this.xc, this.yc, this.wid, this.hei);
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
