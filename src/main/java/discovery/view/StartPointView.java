/*
 * Rectangle shape for a start point, typed as "start point". Its id stays -1, as nothing here
 * changes it, and getLabel returns null whatever setLabel is given.
 */
package discovery.view;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class StartPointView extends Rectangle2D.Double implements Shape, ComponentView {

	private String label;

	private int id;

	public StartPointView() {
		this.label = null;
		this.id = -1;
	}

	public StartPointView(double x, double y, double w, double h) {
		this.label = null;
		this.id = -1;
		setFrame(x, y, w, h);
	}

	public int getID() {
		return id;
	}

	public String getLabel() {
		return null;
	}

	public String getType() {
		return "start point";
	}

	public void setLabel(String s) {
		this.label = null;
	}
}
