package discovery.view;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class EndPointView extends Rectangle2D.Double implements Shape, ComponentView {
	private double x;
	private double y;
	private double w;
	private double h;

	private String label;

	private int id;

	/**
	 * Empty frame at the origin; id -1 means none assigned.
	 */
	public EndPointView() {
		this.label = null;
		this.id = -1;
	}

	public EndPointView(double x, double y, double w, double h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.label = null;
		this.id = -1;
		// setFrame is what gives the shape its bounds.
		setFrame(this.x, this.y, this.w, this.h);
	}

	public int getID() {
		return id;
	}

	/**
	 * Always null; setLabel discards its argument.
	 */
	public String getLabel() {
		return null;
	}

	public String getType() {
		return "end point";
	}

	public void setLabel(String s) {
		this.label = null;
	}
}
