package discovery.view;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * An actor's frame; DrawingArea draws the figure inside it, with the label below.
 */
public class ActorView extends Rectangle2D.Double implements Shape, ComponentView {

	private String label;

	private int id;

	public ActorView(String name, double x, double y, double w, double h, int id) {
		this.label = name;
		this.id = id;
		// setFrame is what gives the shape its bounds.
		setFrame(x, y, w, h);
	}

	public void setLabel(String s) {
		this.label = s;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return "actor";
	}

	public int getID() {
		return id;
	}
}
