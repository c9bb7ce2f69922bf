/*
 * Records a link between two component shapes, with a relation code and an id. Its drawing
 * geometry (start point, end point and path) starts null and is filled in later through the
 * setters, since nothing here computes it.
 */
package discovery.view;

import java.awt.Point;
import java.awt.geom.GeneralPath;

public class ConnectionView {

	private int relation;
	private int id;

	private ComponentView c1;
	private ComponentView c2;

	private Point start;
	private Point end;

	private GeneralPath path;

	/**
	 * Relation codes kept in relation; the constructors and setRelation accept any int without
	 * checking it against these.
	 */
	public final static int COMPOSITION = 0;
	public final static int GENERALISATION = 1;
	public final static int PARTICIPATION = 2;
	public final static int OWNERSHIP = 3;
	public final static int FLOW = 4;

	/**
	 * Leaves id at the default 0, so use the four-argument form or setID when the id matters.
	 */
	public ConnectionView(ComponentView c1, ComponentView c2, int relation) {
		this.c1 = c1;
		this.c2 = c2;
		this.relation = relation;
		this.start = null;
		this.end = null;
		this.path = null;
	}

	public ConnectionView(ComponentView c1, ComponentView c2, int relation, int id) {
		this.c1 = c1;
		this.c2 = c2;
		this.relation = relation;
		this.start = null;
		this.end = null;
		this.path = null;
		this.id = id;
	}

	public ComponentView getComponent1() {
		return c1;
	}

	public ComponentView getComponent2() {
		return c2;
	}

	public int getRelation() {
		return relation;
	}

	public int getID() {
		return id;
	}

	public Point getStartPoint() {
		return start;
	}

	public Point getEndPoint() {
		return end;
	}

	public GeneralPath getPath() {
		return path;
	}

	public void setRelation(int r) {
		this.relation = r;
	}

	public void setID(int i) {
		this.id = i;
	}

	public void setStartPoint(Point p) {
		this.start = p;
	}

	public void setEndPoint(Point p) {
		this.end = p;
	}

	public void setPath(GeneralPath path) {
		this.path = path;
	}
}
