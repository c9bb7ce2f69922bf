package discovery.gui;

import discovery.view.ActorView;
import discovery.view.ComponentView;
import discovery.view.ConnectionView;
import discovery.view.EndPointView;
import discovery.view.FailPointView;
import discovery.view.StartPointView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * This class provides the functions to draw objects on the workspace
 * In addition, functions to expand and clear the workspace are also
 * included
 *
 */
public class DrawingArea extends JPanel{
	/** reference to a Graphic element
	 */
	public Graphics g;
	
	/** expand the drawing area of the workspace panel
	 * @param box new bound of a component
	 */
	public void expandPanel(Rectangle box) {
		// if the new coordinates "box" are out of range of current drawing area
		// need to change the width or height of the underlying panel
		int new_width = getWidth();
		int new_height = getHeight();
		// The component must fit with a 10 pixel margin, and the panel grows 20 more than that.
		// For example, width 500 and a box ending at 495 give 505, so the width becomes 525.
		int temp_width = (int)(box.getX()+box.getWidth()+10);
		int temp_height = (int)(box.getY()+box.getHeight()+10);
		if (temp_width > new_width) {
			int offset = (temp_width - new_width) + 20;
			new_width = new_width + offset;
			setSize(new_width, getHeight());
			setPreferredSize(new Dimension(new_width, getHeight()));
			// Growing the panel alone would leave the box off screen inside a scroll pane.
			scrollRectToVisible(box);
		}
		// The height grows by the same rule as the width.
		if (temp_height > new_height) {
			int offset = (temp_height - new_height) + 20;
			new_height = new_height + offset;
			setSize(getWidth(), new_height );
			setPreferredSize(new Dimension(getWidth(), getHeight()));		
			scrollRectToVisible(box);
		}
	}
	
	/** clear the selection area of the workspace after drag
	 * @param box the area that the component used to occupy
	 * @param temp drawing element
	 */
	public void clearArea(Rectangle box, Graphics temp) {
		g = temp;
		g.setColor(Color.white);
		// The area reaches 3 pixels past each edge and is 7 wider and taller, so it also covers
		// the corner handles from drawSelectionBoxes.
		g.fillRect((int)(box.getX()-3), (int)(box.getY()-3), (int)(box.getWidth()+7), (int)(box.getHeight()+7));
	}
	
	/** draws the selection boxes 
	 * @param box current area that the component occupies
	 * @param temp drawing element
	 */
	public void drawSelectionBoxes(Rectangle box, Graphics temp) {
		g = temp;
		g.setColor(Color.white);
		// Each handle is a 6x6 square centred on a corner, filled white and then outlined in
		// black.
		g.fillRect((int)(box.getX()-3), (int)(box.getY()-3), 6, 6);
		g.fillRect((int)(box.getX()+box.getWidth()-3), (int)(box.getY()-3), 6, 6);
		g.fillRect((int)(box.getX()-3), (int)(box.getY()+box.getHeight()-3), 6, 6);
		g.fillRect((int)(box.getX()+box.getWidth()-3), (int)(box.getY()+
		box.getHeight()-3), 6, 6);
		g.setColor(Color.black);
		g.drawRect((int)(box.getX()-3), (int)(box.getY()-3), 6, 6);
		g.drawRect((int)(box.getX()+box.getWidth()-3), (int)(box.getY()-3), 6, 6);
		g.drawRect((int)(box.getX()-3), (int)(box.getY()+box.getHeight()-3), 6, 6);
		g.drawRect((int)(box.getX()+box.getWidth()-3), (int)(box.getY()+
		box.getHeight()-3), 6, 6);
	}
	
	/** draws the selection boxes
	 * @param connection current connection
	 * @param temp drawing element
	 */
	public void drawConnectionSelectionBoxes(ConnectionView connection, Graphics temp) {
 		// This draws on the Graphics already stored in g, so an earlier draw call must have set
 		// it.
 		Point start = connection.getStartPoint();
		Point end = connection.getEndPoint();     		
		g.setColor(Color.white);
		g.fillRect((int)(start.getX()-3),(int)(start.getY()-3), 6, 6);
		g.fillRect((int)(end.getX()-3),(int)(end.getY()-3), 6, 6);
		g.setColor(Color.black);
		g.drawRect((int)(start.getX()-3),(int)(start.getY()-3), 6, 6); 
		g.drawRect((int)(end.getX()-3),(int)(end.getY()-3), 6, 6);
	}
	
	/** draw a component 
	 * @param component the component object to be drawn
	 * @param temp drawing component
	 */
	public void drawComponent(ComponentView component, Graphics temp) {
		g = temp;
		Graphics2D g2d = (Graphics2D)g;
		
		Rectangle box = component.getBounds();	
		if (component.getType() == "actor")
			drawActor((ActorView)component, g);
		else if (component.getType() == "start point")
			drawStartPoint((StartPointView)component, g);
		else if (component.getType() == "end point") 
			drawEndPoint((EndPointView)component, g);
		else if (component.getType() == "fail point")	
			drawFailPoint((FailPointView)component, g);
		else {
			g2d.setColor(Color.white);
			g2d.fill(component);
			g2d.setColor(Color.black);
			g2d.draw(component);
			
			// Draw Text placed on component
			FontRenderContext frc = g2d.getFontRenderContext();
			Font font = g2d.getFont();
			TextLayout tl = new TextLayout(component.getLabel(), font, frc);
			Rectangle2D bounds = tl.getBounds();
			// The label is centred horizontally on the box and drawn at a baseline, not by its top
			// edge.
			tl.draw(g2d, (float)(box.getCenterX() - bounds.getCenterX()), 
			(float)((box.getCenterY() + bounds.getHeight()) + bounds.getCenterY()));
		}
	}
	
	/** draws an actor
	 * @param actor the actor object to be drawn
	 * @param g2d drawing component
	 */
	public void drawActor (ActorView actor, Graphics g2d) {
		Rectangle box = actor.getBounds();
		double x = box.getX();
		double y = box.getY();
		double width = box.getWidth();
		// The bottom 30 pixels are kept for the label.
		double height = box.getHeight()-30;
		
		// The figure is split into fifths: the head takes the top two, the body runs from 2/5 to
		// 4/5, the arms sit at 3/5 and the legs reach the bottom. A box 130 high gives a 100
		// figure with a 40 high head.
		Ellipse2D.Double head = new Ellipse2D.Double(x, y, width, height/5*2);
		Line2D.Double body = new Line2D.Double(x + width/2, y + height/5*2, 
											x + width/2, y + height/5*4);
		Line2D.Double arms = new Line2D.Double(x, y + height/5*3, x+width, y+ height/5*3);
		Line2D.Double leg1 = new Line2D.Double(x + width/2, y + height/5*4, x, y + height/5*5);
		Line2D.Double leg2 = new Line2D.Double(x + width/2, y + height/5*4, x+width, y+ height/5*5);
		
		
		g = g2d;
		Graphics2D g2dComponent = (Graphics2D)g;
		g2dComponent.setColor(Color.white);
		g2dComponent.fill(head);
		g2dComponent.setColor(Color.black);
		g2dComponent.draw(head); 
		g2dComponent.draw(body); 
		g2dComponent.draw(arms); 
		g2dComponent.draw(leg1); 
		g2dComponent.draw(leg2); 
		
		FontRenderContext frc = g2dComponent.getFontRenderContext();
		Font font = g2dComponent.getFont();
		TextLayout tl = new TextLayout(actor.getLabel(), font, frc);
		Rectangle2D bounds = tl.getBounds();
		// The label baseline sits 20 below the figure.
		tl.draw(g2dComponent, (float)(box.getCenterX() - bounds.getCenterX()), 
		(float)(y + height + 20));
	}
	
	/** draws the ownership small ball on the bottom of a task if its parent belongs to multiple owners
	 * @param x drawing location
	 * @param y drawing location
	 * @param g2d drawing component
	 */
	public void drawOwnership(double x, double y, Graphics g2d) {

		g = g2d;
		Graphics2D g2dComponent = (Graphics2D)g;
		
		// This is a circle of radius 5 centred on (x, y), filled in whatever colour g already has.
		Ellipse2D.Double circle = new Ellipse2D.Double(x-5,
				y-5,
				10,
				10);
			
		g2dComponent.draw(circle);
		g2dComponent.fill(circle);
	}
	
	/** draw a start point 
	 * @param point the start point object
	 * @param g drawing component
	 */
	public void drawStartPoint(StartPointView point, Graphics g) {
		Rectangle box = point.getBounds();
		double x = box.getX();
		double y = box.getY();
		double width = box.getWidth();
		double height = box.getHeight();
		
		// The box is squared to its shorter side so the circle is round.
		if (width < height)
			height = width;
		if (width > height)
			width = height;
		
		// The squared box is stored back on the point, so its bounds match the drawn circle.
		point.setFrame(new Rectangle((int)x, (int)y, (int)width, (int)height));
		
		Ellipse2D.Double circle = new Ellipse2D.Double(x, y, width, height);		
		Graphics2D g2dComponent = (Graphics2D)g;
		g2dComponent.setColor(Color.black);
		g2dComponent.fill(circle);
		g2dComponent.draw(circle); 
	}
	
	/** draw an end point 
	 * @param point the end point object
	 * @param g drawing component
	 */
	public void drawEndPoint(EndPointView point, Graphics g) {	
		Rectangle box = point.getBounds();
		double x = box.getX();
		double y = box.getY();
		double width = box.getWidth();
		double height = box.getHeight();
		
		if (width < height)
			height = width;
		if (width > height)
			width = height;
		
		point.setFrame(new Rectangle((int)x, (int)y, (int)width, (int)height));
		
		Ellipse2D.Double outer_circle = new Ellipse2D.Double(x, y, width, height);
		// The inner circle is half the size and centred; a 40 wide point gives an inner circle at
		// +10 that is 20 wide.
		Ellipse2D.Double inner_circle = new Ellipse2D.Double(x+(width/4), y+(height/4),width/2, height/2);
		
		Graphics2D g2dComponent = (Graphics2D)g;
		g2dComponent.setColor(Color.white);
		g2dComponent.fill(outer_circle);
		g2dComponent.setColor(Color.black);
		g2dComponent.draw(outer_circle); 
		g2dComponent.fill(inner_circle);
	}
	
	/** draw a fail point 
	 * @param point the fail point object
	 * @param g drawing component
	 */
	public void drawFailPoint(FailPointView point, Graphics g) {
		Rectangle box = point.getBounds();
		double x = box.getX();
		double y = box.getY();
		double width = box.getWidth();
		double height = box.getHeight();
		
		if (width < height)
			height = width;
		if (width > height)
			width = height;
				
		Ellipse2D.Double circle = new Ellipse2D.Double(x, y, width, height);		
		Graphics2D g2dComponent = (Graphics2D)g;
		g2dComponent.setColor(Color.white);
		g2dComponent.fill(circle);
		g2dComponent.setColor(Color.black);
		g2dComponent.draw(circle);		
	}
	
	/** draw the title of the workspace
	 * @param post the task id
	 * @param name the name of main task
	 * @param g2d drawing component
	 */
	public void drawTitle(String post, String name, Graphics g2d) {
		g = g2d;
		Graphics2D g2dComponent = (Graphics2D)g;
		
		// The white header covers the old title before it is redrawn; the outline runs along the
		// bottom and cuts the top right corner.
		Rectangle header = new Rectangle(0,0, 266, 31);		
		g2dComponent.setColor(Color.white);
		g2dComponent.fill(header);
		
		g2dComponent.setColor(Color.black);
		GeneralPath titleLine = new GeneralPath();
		titleLine.moveTo(0,30);
		titleLine.lineTo(250,30);
		titleLine.lineTo(265, 15);
		titleLine.lineTo(265, 0);		
		g2dComponent.draw(titleLine);
				
		FontRenderContext frc = g2dComponent.getFontRenderContext();
		Font font = g2dComponent.getFont();
		TextLayout tl = new TextLayout("Task "+ post +" Diagram: "+ name, font, frc);
		tl.draw(g2dComponent, 10, 20);
	}
	
	/** draw the shadow outline of a component when drag-n-drop
	 * @param box current location
	 * @param g drawing component
	 */
	public void drawShadow(Rectangle box, Graphics g) {
		this.g = g;	 
		g.setColor(new Color(160, 195, 235));
		g.fillRect((int)(box.getX()), (int)(box.getY()), (int)box.getWidth(), (int)box.getHeight());
		g.setColor(Color.black);
		
		Graphics2D g2dComponent = (Graphics2D)g;  
		// This sets a dash of 10 on and 10 off. The stroke stays on g after return, so later
		// drawing on the same Graphics is also dashed.
		g2dComponent.setStroke(new BasicStroke(1,BasicStroke.CAP_ROUND,
		BasicStroke.JOIN_ROUND, 0.5f, new float[]{10}, 0));
		g2dComponent.drawRect(((int)(box.getX())), ((int)(box.getY())), ((int)(box.getWidth())), ((int)(box.getHeight()))); 
	}
	
	/** highlight an actor component when matched while dragging
	 * @param actor the actor obeject
	 * @param g2d drawing component
	 */
	public void highlightActor(ActorView actor, Graphics g2d) {
		Rectangle box = actor.getBounds();
		double x = box.getX();
		double y = box.getY();
		double width = box.getWidth();
		double height = box.getHeight()-30;
		
		// The figure uses the same proportions as drawActor, so the highlight covers it exactly;
		// no label is drawn.
		Ellipse2D.Double head = new Ellipse2D.Double(x, y, width, height/5*2);
		Line2D.Double body = new Line2D.Double(x + width/2, y + height/5*2, 
											x + width/2, y + height/5*4);
		Line2D.Double arms = new Line2D.Double(x, y + height/5*3, x+width, y+ height/5*3);
		Line2D.Double leg1 = new Line2D.Double(x + width/2, y + height/5*4, x, y + height/5*5);
		Line2D.Double leg2 = new Line2D.Double(x + width/2, y + height/5*4, x+width, y+ height/5*5);
		
		
		g = g2d;
		Graphics2D g2dComponent = (Graphics2D)g;
		g2dComponent.setColor(new Color(160, 195, 235));
		g2dComponent.fill(head);
		g2dComponent.setColor(Color.black);
		g2dComponent.draw(head); 
		g2dComponent.draw(body); 
		g2dComponent.draw(arms); 
		g2dComponent.draw(leg1); 
		g2dComponent.draw(leg2); 		
	}
}
