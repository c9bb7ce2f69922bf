package discovery.view;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * An object, drawn as a box with its label in the middle.
 */
public class ObjectView extends Rectangle2D.Double implements Shape, ComponentView {

	private String label;

	private int id;

	public ObjectView(String name, double x, double y, double w, double h, int id) {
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
		return "object";
	}

	public int getID() {
		return id;
	}
}
