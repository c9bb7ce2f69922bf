package discovery.gui;

import discovery.view.ComponentView;
import discovery.view.ConnectionView;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * This class provides simple function to calculate the coordinates in the Workspace window.
 * For example, when components are being drawn, the snap function will automatically adjust
 * the locations to multiples of 20
 *
 */
public class DrawingFunctions {		
	
	/** snap a coordinate to the multiples of 20 
	 * @param x x coordinate to be snapped
	 * @param y y coordinate to be snapped
	 * @return new coordinate after snapping
	 */
	public Point snapToPoint(int x, int y) {
		// A remainder above 10 rounds up and 10 or less rounds down: 31 gives 40 and 30 gives 20.
		// Java's % keeps the sign, so a negative value always moves toward zero, for example -25
		// gives -20.
		int modX = x % 20;
		int modY = y % 20;
		
		if (modX > 10)
			x = x + (20 - modX);
		else x = x - modX;
		if (modY > 10)
			y = y + (20 - modY);
		else y = y - modY;
						
		return new Point(x,y);
	}
	
	/** calculate the connection position on the two components
	 * @param connection the connection object
	 * @return the exit/entrance side of the start and end component of a connection
	 */
	public String connectVia(ConnectionView connection) {		
		ComponentView c1 = connection.getComponent1();
		ComponentView c2 = connection.getComponent2();
		Rectangle r1 = c1.getBounds();
		Rectangle r2 = c2.getBounds();
		
		double c1_x = r1.getCenterX();
		double c1_y = r1.getY()+r1.getHeight();
		double c2_x = r2.getCenterX();
		
		// "top" is chosen only when component2 starts more than 45 pixels below component1's
		// bottom edge; otherwise the side comes from the two centre x values.
		if (c1_y + 45 < r2.getY()) {
			return "top";
		}
		else if (c1_x < c2_x) {
			return "left";
		}
		else return "right";	
	}
	
	/** calculate the intersection point of a line with a rectangle
	 * @param r the rectangle 
	 * @param l the line
	 * @return the coordinate of the intersection point in a rectangle
	 */
	public Point intersection(Rectangle r, Line2D.Double l) {			
		Line2D.Double top = new Line2D.Double(r.getX(), r.getY(), r.getX()+r.getWidth(), r.getY());
		Line2D.Double bot = new Line2D.Double(r.getX(), r.getY()+r.getHeight(), r.getX()+r.getWidth(), r.getY()+r.getHeight());
		Line2D.Double left = new Line2D.Double(r.getX(), r.getY(), r.getX(), r.getY()+r.getHeight());
		Line2D.Double right = new Line2D.Double(r.getX()+r.getWidth(), r.getY(), r.getX()+r.getWidth(), r.getY()+r.getHeight());
		
		// If the line crosses no side, (0, 0) is returned.
		Point p = new Point();
		// Sides are tested in the order top, left, right, bottom and the first hit wins. The point
		// is moved 1 pixel outside the rectangle.
		if (l.intersectsLine(top)) {
			p = getIntersectionPoint(l, top); 
			p.translate(0, -1);
		}			
		else if (l.intersectsLine(left)) {
			p = getIntersectionPoint(l, left);
			p.translate(-1,0);
		}
		else if (l.intersectsLine(right)) {
			p = getIntersectionPoint(l, right);
			p.translate(1,0);
		}
		else if (l.intersectsLine(bot)) {
			p = getIntersectionPoint(l, bot);
			p.translate(0,1);
		}
		return p;	
	}
	
	/*	Used by intersection method in DrawingFunctions	*/
	public Point getIntersectionPoint(Line2D.Double l1, Line2D.Double l2) {
		double x11 = l1.getX1();
		double y11 = l1.getY1();
		double x12 = l1.getX2();
		double y12 = l1.getY2();
		double x21 = l2.getX1();
		double y21 = l2.getY1();
		double x22 = l2.getX2();
		double y22 = l2.getY2();
		
		// This solves where the two infinite lines through the segments cross, using determinants.
		double px = det(det(x11,y11,x12,y12), x11 - x12, det(x21, y21, x22, y22), x21 - x22) / 
					det(x11 - x12, y11 - y12, x21 - x22, y21 - y22);
		double py = det(det(x11,y11,x12,y12), y11-y12, det(x21, y21, x22, y22), y21 - y22) / 
					det(x11 - x12, y11 - y12, x21 - x22, y21 - y22); 
					
		// For parallel lines the divisor is zero and the result is infinite or NaN; the int cast
		// turns NaN into 0 and infinity into the int limits. Other values are cut toward zero.
		return new Point((int)px,(int)py);
	}
	
	/*	Used by getIntersectionPoint	*/
	private double det(double a, double b, double c, double d) {
		return (a*d) - (b*c);
	}	
}
