/*
 * Provides the interactive structure diagram: a white Swing panel on which the user places task,
 * actor and object shapes and joins them with composition, generalisation, participation or
 * ownership links. componentList and connectionList hold the on-screen views.
 * ComponentDataManager, ConnectionDataManager and NarrativeDataManager hold the models that each
 * add, relink, rename or delete is written to, so a view and its model must be changed together.
 * Mouse presses are routed by the state field: the placement states create shapes at the snapped
 * pointer, and CONNECTOR1 then CONNECTOR2 pick the two ends of a new link. Most drawing is done at
 * once through getGraphics rather than by scheduling a repaint, while paintComponent redraws
 * everything from the two lists. The selected component and connection are static, so every
 * instance of the class shares them.
 */
package discovery.gui;

import discovery.data.ComponentDataManager;
import discovery.data.ConnectionDataManager;
import discovery.data.NarrativeDataManager;
import discovery.model.ActorModel;
import discovery.model.ComponentModel;
import discovery.model.ConnectionModel;
import discovery.model.ConsistencyChecker;
import discovery.model.DateGenerator;
import discovery.model.NarrativeModel;
import discovery.model.ObjectModel;
import discovery.model.TaskModel;
import discovery.view.ActorView;
import discovery.view.ComponentView;
import discovery.view.ConnectionView;
import discovery.view.ObjectView;
import discovery.view.TaskView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class StructureDrawingArea extends DrawingArea {

	/**
	 * The owning screen is told when Delete should be enabled, supplies the ID of an existing
	 * component to place, receives the root task when it changes, and redraws the diagrams on
	 * request.
	 */
	private MainScreen owner;
	/**
	 * Holds whichever Graphics was last passed to deselectComponent, highlightComponent or one of
	 * the marker methods; each such call overwrites it and reads it only within that call.
	 */
	private Graphics g;
	/**
	 * Component views in the order they were added. Hit tests scan the whole list and keep the
	 * last match, so where views overlap the later one wins.
	 */
	private ArrayList componentList;
	/**
	 * Connection views, each holding references to its two ComponentView ends, so removing a
	 * component view also means removing its links here, as deleteComponent does.
	 */
	private ArrayList connectionList;
	private Point startPoint;
	/**
	 * Outline rectangle drawn while a component is moved or resized; mouseReleased replaces it
	 * with an empty Rectangle after each gesture.
	 */
	private Rectangle shadow;
	/**
	 * Shared across instances. selectComponent and selectConnection clear both this field and
	 * selectedCon before setting one, so after a click at most one of them is set.
	 */
	public static ComponentView selected;
	public static ConnectionView selectedCon;
	/**
	 * During a move or resize this is the same object as selected, cast to its concrete type, so
	 * setting its frame moves the selected view at once; mouseReleased then redraws and reselects
	 * it.
	 */
	private ComponentView newPos;
	/**
	 * First end picked in CONNECTOR1 state; it stays highlighted in light blue, even across full
	 * repaints, until the link is made or the pick is abandoned.
	 */
	private ComponentView connect1;
	/**
	 * Second end picked in CONNECTOR2 state; it is cleared again once setupConnection has run.
	 */
	private ComponentView connect2;
	/**
	 * Component currently lit under the pointer while link ends are picked, so it can be redrawn
	 * plainly when the pointer leaves it.
	 */
	private ComponentView highlighted;
	/**
	 * Corner being dragged: topLeft, topRight, bottomLeft or bottomRight, set in mousePressed and
	 * compared in mouseDragged.
	 */
	private String resizeAt;
	private boolean dragging;
	private boolean resizing;
	/**
	 * One of the START to CONNECTOR2 constants below; it decides what a left click does.
	 */
	private int state;
	/**
	 * ID of an existing component to place again, or -1 to prompt for a name and create a new
	 * model.
	 */
	private int toDraw;
	/**
	 * Name shown in the title; it comes from the first task placed or from the task passed to
	 * drawDiagram.
	 */
	private String root;

	/**
	 * Supplies grid snapping, the point where a line leaves a rectangle, and the route chosen
	 * between two tasks.
	 */
	private DrawingFunctions functions;

	/**
	 * Rebuilt by every createPopupMenu call. ActionHandler compares event sources with these
	 * fields, so they must belong to the menu currently shown.
	 */
	private JPopupMenu popup;
	private JMenuItem delete;
	private JMenuItem rename;
	private JMenuItem setAsRoot;
	private JMenuItem relation;

	private ComponentDataManager compData;
	private ConnectionDataManager conData;
	private NarrativeDataManager narData;

	/**
	 * TASK, OBJECT and ACTOR place shapes, CONNECTOR1 and CONNECTOR2 pick the two ends of a link
	 * in turn, and START neither places shapes nor picks link ends.
	 */
	public static final int START = 0;
	public static final int TASK = 1;
	public static final int OBJECT = 2;
	public static final int ACTOR = 3;
	public static final int CONNECTOR1 = 4;
	public static final int CONNECTOR2 = 5;
	
	/**
	 * Starts in START with nothing queued to place and the title set to New Task. Because selected
	 * and selectedCon are static, building a second area also clears the selection seen by any
	 * other instance.
	 */
	public StructureDrawingArea(int x, int y, int width, int height, MainScreen owner) {
		setBounds(new Rectangle(x,y,width,height));
		setPreferredSize(new Dimension(width,height));
		setBackground(Color.white);
		setBorder(BorderFactory.createLineBorder(Color.black));
		setLayout(null);
		addMouseListener(new DiscoveryMouseAdapter());
		addMouseMotionListener(new DiscoveryMouseMotionAdapter());
		this.owner = owner;
		dragging = false;
		resizing = false;
		componentList = new ArrayList();
		connectionList = new ArrayList();
		shadow = new Rectangle();
		selected = null;
		selectedCon = null;
		newPos = null;
		connect1 = null;
		connect2 = null;
		highlighted = null;
		root = "New Task";
		setState(START);
		setComponentToDraw(-1);
		functions = new DrawingFunctions();
		compData = new ComponentDataManager();
		conData = new ConnectionDataManager();
		narData = new NarrativeDataManager();
	}

	/**
	 * Full redraw from the two lists. Components go first and links over them, then the title and
	 * the connector highlight, and the selection handles last so nothing covers them.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (int i = 0; i < componentList.size(); i++)
			drawComponent((ComponentView)componentList.get(i), g);
		repaintConnections(g);
		drawTitle("Structure",root,g);
		if (connect1 != null)
			highlightComponent(connect1,g);
		if (selected != null)
			drawSelectionBoxes(selected.getBounds(),g);
	}

	/**
	 * Paints the whole panel white at once and drops every view. The deselect calls run after the
	 * lists are replaced, so their repaint finds no components or links and only redraws the
	 * title. The models in the data managers are left as they are.
	 */
	public void clearDrawingArea() {
		Graphics g = getGraphics();
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.white);
		g2.fill(new Rectangle(0,0,getWidth(),getHeight()));
		g2.setColor(Color.black);
		componentList = new ArrayList();
		connectionList = new ArrayList();
		deselectComponent(selected,g);
		deselectConnection(selectedCon,g);
		connect1 = null;
		root = "";
	}
	
	/**
	 * Rebuilds the diagram for one task tree. DiagramLayoutManager positions the nodes to the
	 * given depth, and each node gets a TaskView at its computed rectangle. A second pass then
	 * adds the links between views already placed. The links wait until every view exists because
	 * each end is looked up by ID in componentList.
	 */
	public void drawDiagram(int taskID, int depth) {
		Graphics g = getGraphics();
		clearDrawingArea();
		// The root task must exist in compData, since getName is called on the result directly.
		root = compData.getComponent(taskID).getName();
		drawTitle("Structure",root,g);
		DiagramLayoutManager manager = new DiagramLayoutManager();
		ArrayList nodes = manager.layoutDiagram(taskID, depth);
		// Draw the components to the drawing area and add them to the componentList
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node)nodes.get(i);
			Rectangle position = node.calculatePosition();
			expandPanel(position);
			// The node's task gives the label and model ID, and its computed rectangle gives the
			// position and size.
			TaskView view = new TaskView(node.getTask().getName(), (int)position.getX(), (int)position.getY(), (int)position.getWidth(), (int)position.getHeight(), node.getTask().getID());
			componentList.add(view);
			drawComponent(view,g);
		} // end for
		// Draw the connections for the components
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node)nodes.get(i);
			ArrayList connections = node.getTask().getConnections();
			// Nodes with no links, and nodes at or past the requested depth, add no lines, so the
			// deepest row shows no outgoing links.
			if(connections.size() == 0 || node.getDepth() >= depth)
				continue;
			for (int j = 0; j < connections.size(); j++) {
				// The list holds boxed Integer IDs, unboxed here.
				int conID = (Integer)connections.get(j);
				ConnectionModel model = conData.getConnection(conID);
				// Only composition and generalisation links are drawn in the task tree;
				// participation and ownership are passed over.
				if (!(model.getRelation() == ConnectionModel.GENERALISATION || model.getRelation() == ConnectionModel.COMPOSITION))
					continue;
				ComponentView view1 = null;
				ComponentView view2 = null;
				// Matches both ends by model ID in one pass over the views.
				for (int k = 0; k < componentList.size(); k++) {
					ComponentView view = (ComponentView)componentList.get(k);
					if (view.getID() == model.getComponent1())
						view1 = view;
					if (view.getID() == model.getComponent2())
						view2 = view;
				}
				// The view keeps the model's ID so a later delete or relation change can find the
				// model in conData.
				ConnectionView view = new ConnectionView(view1,view2,model.getRelation(),model.getID());
				connectionList.add(view);
				drawConnection(view,g);
			} // end connection for loop
		} // end node for loop
	}
	
	/**
	 * The placement states show a crosshair; START and the two connector states show the default
	 * arrow.
	 */
	public void setState(int state) {
		this.state = state;
		if (this.state == TASK || this.state == ACTOR || this.state == OBJECT)
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void setComponentToDraw(int componentID) {
		toDraw = componentID;
	}

	/**
	 * Returns the index of the last view whose shape contains the point, or -1. If the views at
	 * indexes 2 and 5 both contain (50,60), the result is 5.
	 */
	private int getIndexOfComponentAt(int x, int y) {
		int componentIndex = -1;
		for (int i = 0; i < componentList.size(); i++) {
			if (((ComponentView)componentList.get(i)).contains(x,y))
				componentIndex = i;
		}
		return componentIndex;
	}
	
	/**
	 * Recomputes each path before testing it, which also refreshes the view's stored start and end
	 * points. The test square runs from x-2 to x+2 and y-2 to y+2, so a click within two pixels of
	 * a line hits it. The last match wins and -1 means none.
	 */
	private int getIndexOfConnectionAt(int x, int y) {
		int connectionIndex = -1;
		GeneralPath path;
		for (int i = 0; i < connectionList.size(); i++) {
			path = calculateConnectionPath((ConnectionView)connectionList.get(i));
			if (path.intersects(x-2,y-2,5,5))
				connectionIndex = i;
		}
		return connectionIndex;
	}

	/**
	 * The match is directional and by identity, so a link from view2 to view1 is not found.
	 * Returns the last matching index, or -1.
	 */
	public int getIndexOfConnectionWith(ComponentView view1, ComponentView view2) {
		int connectionIndex = -1;
		ConnectionView cView;
		for (int i = 0; i < connectionList.size(); i++) {
			cView = (ConnectionView)connectionList.get(i);
			if (cView.getComponent1() == view1 && cView.getComponent2() == view2)
				connectionIndex = i;
		}
		return connectionIndex;
	}
	
	/**
	 * True when no component view intersects the rectangle, which includes the case of an empty
	 * list.
	 */
	public boolean areaIsEmpty(Rectangle temp) {
		boolean allClear = true;
		for (int i = 0; i < componentList.size(); i++) {
			if (((ComponentView)componentList.get(i)).intersects(temp))
				allClear = false;
		}
		return allClear;
	}

	/**
	 * The index must be valid for componentList, or get throws; for instance, it throws when
	 * indexOf has returned -1. Both old selections are cleared first, then the handles are drawn
	 * and Delete is enabled.
	 */
	private void selectComponent(int componentIndex) {
		deselectComponent(selected,getGraphics());
		deselectConnection(selectedCon,getGraphics());
		ComponentView view = (ComponentView)componentList.get(componentIndex);
		selected = view;
		drawSelectionBoxes(view.getBounds(),getGraphics());
		owner.setDeleteEnabled(true);
	}
	
	/**
	 * Follows the same order as selectComponent but draws the handles at the link's end points.
	 */
	private void selectConnection(int connectionIndex) {
		deselectComponent(selected,getGraphics());
		deselectConnection(selectedCon,getGraphics());
		ConnectionView view = (ConnectionView)connectionList.get(connectionIndex);
		selectedCon = view;
		drawConnectionSelectionBoxes(view,getGraphics());
		owner.setDeleteEnabled(true);
	}
	
	/**
	 * Paints four white 7 by 7 squares over the rectangle's corners, each from corner-3 to
	 * corner+3, then redraws whatever overlaps the rectangle. It sets selected to null whichever
	 * view is passed in, and does nothing for null.
	 */
	private void deselectComponent(ComponentView component, Graphics g) {
		if (component != null) {
			Rectangle oldPos = component.getBounds();
			this.g = g;
			this.g.setColor(Color.white);
			this.g.fillRect((int)(oldPos.getX() - 3),(int)(oldPos.getY() - 3),7,7);
			this.g.fillRect((int)(oldPos.getX() + oldPos.getWidth() - 3),(int)(oldPos.getY() - 3),7,7);
			this.g.fillRect((int)(oldPos.getX() - 3),(int)(oldPos.getY() + oldPos.getHeight() - 3),7,7);
			this.g.fillRect((int)(oldPos.getX() + oldPos.getWidth() - 3),(int)(oldPos.getY() + oldPos.getHeight() - 3),7,7);
			selected = null;
			// The repaint uses a fresh Graphics from the panel rather than the one passed in, and
			// also redraws every link and the title.
			repaintArea(oldPos,getGraphics());
			owner.setDeleteEnabled(false);
		}
	}
	
	/**
	 * Whites out the handles at both end points, then redraws the two end components and the line,
	 * because the white squares may cut into them.
	 */
	private void deselectConnection(ConnectionView connection, Graphics g) {
		if (connection != null) {
			Point p1 = connection.getStartPoint();
			Point p2 = connection.getEndPoint();
			g.setColor(Color.white);
			g.fillRect((int)(p1.getX() - 3),(int)(p1.getY() - 3),7,7);
			g.fillRect((int)(p2.getX() - 3),(int)(p2.getY() - 3),7,7);
			selectedCon = null;
			drawComponent(connection.getComponent1(),g);
			drawComponent(connection.getComponent2(),g);
			drawConnection(connection,g);
			owner.setDeleteEnabled(false);
		}
	}
	
	/**
	 * Grows the rectangle by one pixel on each side before testing for overlap, so (10,10,100,50)
	 * becomes (9,9,102,52). Only components touching it are redrawn, but every link and the title
	 * are redrawn too.
	 */
	public void repaintArea(Rectangle r, Graphics g) {
		Rectangle area = new Rectangle((int)(r.getX() - 1),(int)(r.getY() - 1),(int)(r.getWidth() + 2),(int)(r.getHeight() + 2));
		for (int i = 0; i < componentList.size(); i++) {
			ComponentView temp = (ComponentView)componentList.get(i);
			if (temp.intersects(area))
				drawComponent(temp,g);
		}
		repaintConnections(g);
		drawTitle("Structure",root,g);
	}

	/**
	 * The paths are drawn in the Graphics' current colour, which lets the two clear methods below
	 * erase links by drawing them in white.
	 */
	public void repaintConnections(Graphics g) {
		for (int i = 0; i < connectionList.size(); i++)
			drawConnection((ConnectionView)connectionList.get(i),g);
	}
	
	/**
	 * Leaves the Graphics set to white; a caller must set black again before drawing anything
	 * else, as deleteConnection does.
	 */
	public void clearConnection(ConnectionView view, Graphics g) {
		g.setColor(Color.white);
		drawConnection(view,g);
	}

	/**
	 * Erases every link by drawing it in white and, like clearConnection, leaves the colour white.
	 */
	public void clearConnections(Graphics g) {
		g.setColor(Color.white);
		repaintConnections(g);
	}
	
	/**
	 * A task parent drops the child's name from its DISPATCH content. An actor or object linked to
	 * a task has its name removed from the task's ACTOR or OBJECT content; a link between an actor
	 * and an object is in no narrative, as when it was made.
	 */
	public void deleteConnection(ConnectionView connection, Graphics g) {
		// Clears whichever connection is selected, which need not be this one, before removing the
		// model from conData.
		deselectConnection(selectedCon,g);
		conData.deleteConnection(connection.getID());
		ComponentModel component1 = compData.getComponent(connection.getComponent1().getID());
		// Only the first end's model lists the link's ID, which matches how mousePressed adds it,
		// so only that end drops it.
		component1.removeConnection(connection.getID());
		ComponentModel component2 = compData.getComponent(connection.getComponent2().getID());
		// component1 is checked first, so a task-to-task link only edits the parent's narrative.
		if (component1.getType().equals("task")) {
			TaskModel temp = (TaskModel)component1;
			NarrativeModel nm = narData.getNarrative(temp.getNarrative());
			nm.removeContent(component2.getName(), NarrativeModel.DISPATCH);
		} else if (component2.getType().equals("task")) {
			TaskModel temp = (TaskModel)component2;
			NarrativeModel nm = narData.getNarrative(temp.getNarrative());
			if (component1.getType().equals("actor"))
				nm.removeContent(component1.getName(), NarrativeModel.ACTOR);
			else
				nm.removeContent(component1.getName(), NarrativeModel.OBJECT);
		}
		// Removes the view by identity. The white redraw erases the line before the black repaint
		// below draws the remaining links.
		for (int i = 0; i < connectionList.size(); i++) {
			if ((ConnectionView)connectionList.get(i) == connection) {
				connectionList.remove(i);
				clearConnection(connection,g);
			}
		}
		// clearConnection left the colour white, so black is restored before the remaining links
		// are drawn again.
		g.setColor(Color.black);
		repaintConnections(g);
	}

	/**
	 * Collects the matching links first and deletes them afterwards. deleteConnection removes from
	 * connectionList, and removing entries while scanning that list would skip some.
	 */
	public void deleteConnectionsTo(ComponentView component, Graphics g) {
		ArrayList temp = new ArrayList();
		ConnectionView view;
		for (int i = 0; i < connectionList.size(); i++) {
			view = (ConnectionView)connectionList.get(i);
			if (view.getComponent1() == component || view.getComponent2() == component) {
				temp.add(view);
			}
		}
		for (int i = 0; i < temp.size(); i++) {
			deleteConnection((ConnectionView)temp.get(i),g);
		}
	}
	
	/**
	 * Finds the view by identity. Its model stays in compData, while deleteConnectionsTo removes
	 * its links from conData, from the narratives and from the screen.
	 */
	public void deleteComponent(ComponentView component, Graphics g) {
		for (int i = 0; i < componentList.size(); i++) {
			ComponentView temp = (ComponentView)componentList.get(i);
			if (temp == component) {
				// Any pending first link end is dropped, since it might be the view being removed.
				connect1 = null;
				deselectComponent(selected,g);
				// The view leaves the list before its area is cleared and repainted, so the
				// repaint only redraws the neighbours it overlapped.
				componentList.remove(i);
				clearArea(temp.getBounds(),g);
				deleteConnectionsTo(temp,g);
				g.setColor(Color.black);
				repaintArea(temp.getBounds(),g);
				repaintConnections(g);
			}
		}
	}

	/**
	 * Actors are drawn by highlightActor; every other view is filled light blue, outlined in black
	 * and labelled again. The baseline is chosen to centre the text: for text bounds with y -10
	 * and height 10 the bounds centre is -5, so the baseline is centreY + 10 - 5, and the text
	 * spans centreY - 5 to centreY + 5.
	 */
	public void highlightComponent(ComponentView component, Graphics g) {
		this.g = g;
		Graphics2D g2 = (Graphics2D)this.g;
		if (component.getType() == "actor")
			highlightActor((ActorView)component,this.g);
		else {
			g2.setColor(new Color(160,195,235));
			g2.fill(component);
			g2.setColor(Color.black);
			g2.draw(component);
			Rectangle curPos = component.getBounds();
			FontRenderContext context = g2.getFontRenderContext();
			Font f = g2.getFont();
			TextLayout layout = new TextLayout(component.getLabel(),f,context);
			Rectangle2D bounds = layout.getBounds();
			layout.draw(g2,(float)(curPos.getCenterX() - bounds.getCenterX()),(float)(curPos.getCenterY() + bounds.getHeight() + bounds.getCenterY()));
		}
	}

	/**
	 * Draws a diamond 20 wide and 30 tall with its top point at (x, y), so it ends 30 pixels
	 * lower, which is where calculateConnectionPath starts a task link.
	 */
	public void drawComposition(double x, double y, Graphics g) {
		this.g = g;
		Graphics2D g2 = (Graphics2D)this.g;
		float fX = (float)x;
		float fY = (float)y;
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(fX,fY);
		arrow.lineTo(fX + 10,fY + 15);
		arrow.lineTo(fX,fY + 30);
		arrow.lineTo(fX - 10,fY + 15);
		arrow.lineTo(fX,fY);
		g2.draw(arrow);
	}

	/**
	 * Draws a triangle with its apex at (x, y) and a 24-pixel base 25 pixels lower, then a 5-pixel
	 * stem down to y + 30. That is the same depth as the composition diamond, so both relations
	 * start their line at one point.
	 */
	public void drawGeneralisation(double x, double y, Graphics g) {
		this.g = g;
		Graphics2D g2 = (Graphics2D)this.g;
		float fX = (float)x;
		float fY = (float)y;
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(fX,fY);
		arrow.lineTo(fX + 12,fY + 25);
		arrow.lineTo(fX - 12,fY + 25);
		arrow.lineTo(fX,fY);
		arrow.moveTo(fX,fY + 25);
		arrow.lineTo(fX,fY + 30);
		g2.draw(arrow);
	}

	/**
	 * Builds the path for a link and stores it, with its start and end points, on the view. A
	 * task-to-task link leaves the parent's bottom centre 30 pixels down, below the relation
	 * marker, and drops to 45 pixels. It then runs across and down to the child's top centre. For
	 * a parent at (100,100,120,80) the line starts at (160,210) and runs across at y 225.
	 */
	public GeneralPath calculateConnectionPath(ConnectionView connection) {
		ComponentView component1 = connection.getComponent1();
		ComponentView component2 = connection.getComponent2();
		Rectangle curComp1 = component1.getBounds();
		Rectangle curComp2 = component2.getBounds();
		GeneralPath path = new GeneralPath();
		double x1,y1,x2,y2;
		if (component1.getType() == "task" && component2.getType() == "task") {
			// The centre is truncated to an int, so a width of 121 at x 100 gives 160, not 160.5.
			x1 = (int)(curComp1.getX() + curComp1.getWidth() / 2);
			y1 = curComp1.getY() + curComp1.getHeight();
			x2 = (int)(curComp2.getX() + curComp2.getWidth() / 2);
			y2 = curComp2.getY();
			connection.setStartPoint(new Point((int)x1,(int)(y1 + 30)));
			connection.setEndPoint(new Point((int)x2,(int)y2));
			// connectVia picks the route. The top route runs straight across and down onto the
			// child. The right and left routes detour 10 pixels beside the child and come down
			// onto it from 10 pixels above its top. Any other answer leaves the path empty.
			if (functions.connectVia(connection) == "top") {
				path.moveTo(x1,(y1 + 30));
				path.lineTo(x1,y1 + 45);
				path.lineTo(x2,y1 + 45);
				path.lineTo(x2,y2);
			} else if (functions.connectVia(connection) == "right") {
				path.moveTo(x1,(y1 + 30));
				path.lineTo(x1,(y1 + 45));
				path.lineTo(curComp2.getX() + curComp2.getWidth() + 10,(y1 + 45));
				path.lineTo(curComp2.getX() + curComp2.getWidth() + 10,(y2 - 10));
				path.lineTo(x2,(y2 - 10));
				path.lineTo(x2,y2);
			} else if (functions.connectVia(connection) == "left") {
				path.moveTo(x1,(y1 + 30));
				path.lineTo(x1,(y1 + 45));
				path.lineTo(curComp2.getX() - 10,(y1 + 45));
				path.lineTo(curComp2.getX() - 10,(y2 - 10));
				path.lineTo(x2,(y2 - 10));
				path.lineTo(x2,y2);
			}
		} if ((component1.getType() == "task" && component2.getType() != "task") ||
				(component1.getType() != "task" && component2.getType() == "task") ||
				(component1.getType() == "actor" && component2.getType() == "object") ||
				(component1.getType() == "object" && component2.getType() == "actor")) {
			// Links that involve an actor or object run straight between the two centres and are
			// clipped where functions.intersection meets each rectangle's edge. A pair that
			// matches neither test, such as two actors, gets an empty path.
			Line2D.Double line = new Line2D.Double(curComp1.getX() + (curComp1.getWidth() / 2),curComp1.getY() + (curComp1.getHeight() / 2),curComp2.getX() + (curComp2.getWidth() / 2),curComp2.getY() + (curComp2.getHeight() / 2));
			Point p1 = functions.intersection(curComp1,line);
			Point p2 = functions.intersection(curComp2,line);
			path.moveTo(p1.getX(),p1.getY());
			path.lineTo(p2.getX(),p2.getY());
			connection.setStartPoint(p1);
			connection.setEndPoint(p2);
		}
		connection.setPath(path);
		return path;
	}

	/**
	 * The relation marker is drawn at the first end's bottom centre, where task links begin.
	 * Ownership instead redraws the second end and draws its marker at the end point.
	 * calculateConnectionPath must run first, since it sets that end point. A participation link
	 * gets the line alone.
	 */
	public void drawConnection(ConnectionView connection, Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		ComponentView component1 = connection.getComponent1();
		ComponentView component2 = connection.getComponent2();
		Rectangle curComp1 = component1.getBounds();
		Rectangle curComp2 = component2.getBounds();
		double x1 = (int)(curComp1.getX() + curComp1.getWidth() / 2);
		double y1 = curComp1.getY() + curComp1.getHeight();
		double x2 = (int)(curComp2.getX() + curComp2.getWidth() / 2);
		double y2 = curComp2.getY();
		GeneralPath path = calculateConnectionPath(connection);
		g2.draw(path);
		int relationship = connection.getRelation();
		if (relationship == ConnectionView.COMPOSITION)
			drawComposition(x1,y1,g2);
		else if (relationship == ConnectionView.GENERALISATION)
			drawGeneralisation(x1,y1,g2);
		else if (relationship == ConnectionView.OWNERSHIP) {
			drawComponent(connection.getComponent2(),getGraphics());
			drawOwnership(connection.getEndPoint().getX(),connection.getEndPoint().getY(),g2);
		}
	}

	/**
	 * Returns a view without an ID, or null when the checker rejects the pair, when the dialog is
	 * cancelled, or when the pair fits neither branch (for instance a task followed by an actor).
	 */
	public ConnectionView setupConnection(ComponentView component1, ComponentView component2) {
		ConnectionView view = null;
		// This model is only used by the checker and is not stored; the caller builds its own
		// model once a view comes back.
		ConnectionModel model = new ConnectionModel();
		model.setComponent1(component1.getID());
		model.setComponent2(component2.getID());
		if (ConsistencyChecker.connectionIsValid(model)) {
			// A link from an actor or object to any component asks for participation or ownership,
			// so the actor or object must be picked first.
			if ((component1.getType() == "actor" || component1.getType() == "object") && (component2.getType() == "task" || component2.getType() == "actor" || component2.getType() == "object")) {
				String style = (String)JOptionPane.showInputDialog(this,"Select the type of relation:","Relation Type",JOptionPane.QUESTION_MESSAGE,null,new Object[] {"Participation","Ownership"},"Participation");
				// The dialog returns one of the option objects, or null on cancel; null matches
				// neither test and leaves the view null.
				if (style == "Participation")
					view = new ConnectionView(component1,component2,ConnectionView.PARTICIPATION);
				else if (style == "Ownership")
					view = new ConnectionView(component1,component2,ConnectionView.OWNERSHIP);
			} else if (component1.getType() == "task" && component2.getType() == "task") {
				// All children of one task share a relation. If the parent already has outgoing
				// links, the first one's relation is reused and no dialog appears.
				ArrayList temp = new ArrayList();
				for (int i = 0; i < connectionList.size(); i++) {
					ConnectionView cur = (ConnectionView)connectionList.get(i);
					if (cur.getComponent1() == component1)
						temp.add(cur.getRelation());
				}
				if (temp.size() > 0) {
					int previous = (Integer)temp.get(0);
					if (previous == ConnectionView.COMPOSITION)
						view = new ConnectionView(component1,component2,ConnectionView.COMPOSITION);
					else if (previous == ConnectionView.GENERALISATION)
						view = new ConnectionView(component1,component2,ConnectionView.GENERALISATION);
				} else {
					String style = (String)JOptionPane.showInputDialog(this,"Select the type of relation:","Relation Type",JOptionPane.QUESTION_MESSAGE,null,new Object[] {"Composition","Generalisation"},"Composition");
					if (style == "Composition")
						view = new ConnectionView(component1,component2,ConnectionView.COMPOSITION);
					else if (style == "Generalisation")
						view = new ConnectionView(component1,component2,ConnectionView.GENERALISATION);
				}
			}
		}
		return view;
	}
	
	/**
	 * Sets the relation on every link that leaves the component, both in conData and on the views.
	 * It then repaints the component's rectangle grown 60 pixels downward to cover the markers and
	 * the corners of the lines. For a task at (100,100,120,80) that area is (100,100,120,140),
	 * which repaintArea grows one more pixel on each side.
	 */
	public void updateConnectionsFrom(ComponentView component, int relationship) {
		ArrayList temp = new ArrayList();
		for (int i = 0; i < connectionList.size(); i++) {
			ConnectionView curCon = (ConnectionView)connectionList.get(i);
			if (curCon.getComponent1() == component)
				temp.add(curCon);
		}
		ConnectionModel conModel;
		for (int i = 0; i < temp.size(); i++) {
			ConnectionView cur = (ConnectionView)temp.get(i);
			conModel = conData.getConnection(cur.getID());
			conModel.setRelation(relationship);
			conData.updateConnection(conModel);
			cur.setRelation(relationship);
		}
		Rectangle curPos = component.getBounds();
		curPos.setSize((int)curPos.getWidth(),(int)(curPos.getHeight() + 60));
		repaintArea(curPos,getGraphics());
		repaintConnections(getGraphics());
	}
	
	/**
	 * Clears the connector highlight and the selection so neither appears in the image, and
	 * restores both afterwards. It paints with double buffering switched off and turns it back on
	 * afterwards.
	 */
	public BufferedImage getImage() {
		// Both are saved so they can be put back once the image is painted.
		ComponentView prevSelected = selected;
		ComponentView prevConnect = connect1;
		connect1 = null;
		if (selected != null)
			deselectComponent(selected,getGraphics());
		if (connect1 != null)
			drawComponent(connect1,getGraphics());
		// The image has the panel's current size. paint runs paintComponent with selected and
		// connect1 both null, so the image shows the components, links and title with no handles
		// or highlight.
		BufferedImage image = new BufferedImage(getWidth(),getHeight(),BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		RepaintManager currentManager = RepaintManager.currentManager(this);
		currentManager.setDoubleBufferingEnabled(false);
		paint(g);
		currentManager.setDoubleBufferingEnabled(true);
		connect1 = prevConnect;
		if (connect1 != null)
			highlightComponent(connect1,getGraphics());
		// The selection is restored by index, so the saved view must still be in componentList.
		if (prevSelected != null)
			selectComponent(componentList.indexOf(prevSelected));
		return image;
	}
	
	/**
	 * Every menu gets Delete. Rename goes to tasks, actors and objects, Set As Root only to tasks,
	 * and Set Connection Type only to links. All four items are created even when not added, so
	 * ActionHandler always has fields to compare against.
	 */
	public JPopupMenu createPopupMenu(String menuType) {
		ActionHandler handler = new ActionHandler();
		popup = new JPopupMenu();
		delete = new JMenuItem("Delete");
		delete.addActionListener(handler);
		rename = new JMenuItem("Rename");
		rename.addActionListener(handler);
		setAsRoot = new JMenuItem("Set As Root");
		setAsRoot.addActionListener(handler);
		relation = new JMenuItem("Set Connection Type");
		relation.addActionListener(handler);
		popup.add(delete);
		if (menuType == "object" || menuType == "actor" || menuType == "task")
			popup.add(rename);
		if (menuType == "task")
			popup.add(setAsRoot);
		if (menuType == "connection")
			popup.add(relation);
		return popup;
	}

	/**
	 * Acts on whatever is selected. The menu is only shown after selectComponent or
	 * selectConnection has set that target.
	 */
	private class ActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// A selected component takes priority over a selected connection.
			if (event.getSource() == delete) {
				if (selected != null)
					deleteComponent(selected,getGraphics());
				else if (selectedCon != null)
					deleteConnection(selectedCon,getGraphics());
			} else if (event.getSource() == rename) {
				ComponentModel temp = compData.getComponent(selected.getID());
				// The dialog is prefilled with the current label; the model and the view's label
				// change only when the checker accepts the new name.
				String newName = (String)JOptionPane.showInputDialog(StructureDrawingArea.this,"Please enter the new name for this component:","Rename Component",JOptionPane.QUESTION_MESSAGE,null,null,selected.getLabel());
				if (ConsistencyChecker.nameIsValid(newName,temp.getType())) {
					temp.setName(newName);
					compData.updateComponent(temp);
					selected.setLabel(newName);
				} else
					JOptionPane.showMessageDialog(StructureDrawingArea.this,"The name you entered is invalid. There may already be a component with this name.\nNames must only contain letters, numbers, spaces, underscores (_) and hyphens (-).","Invalid Name",JOptionPane.WARNING_MESSAGE);
				// The area is redrawn after an accepted or a refused rename alike, so the screen
				// matches the view's label.
				clearArea(selected.getBounds(),getGraphics());
				repaintArea(selected.getBounds(),getGraphics());
				drawSelectionBoxes(selected.getBounds(),getGraphics());
			} else if (event.getSource() == setAsRoot) {
				// The owner is asked to redraw the diagrams even when nothing is selected.
				if (selected != null)
					owner.setSelectedTask(selected.getID());
				owner.drawDiagrams();
			} else if (event.getSource() == relation) {
				ConnectionModel conModel = conData.getConnection(selectedCon.getID());
				int relationship = selectedCon.getRelation();
				// A change between participation and ownership affects only this one link.
				if (relationship == ConnectionView.PARTICIPATION || relationship == ConnectionView.OWNERSHIP) {
					Object[] options = {"Participation","Ownership"};
					String style = (String)JOptionPane.showInputDialog(StructureDrawingArea.this,"Select the type of relation:","Relation Type",JOptionPane.QUESTION_MESSAGE,null,options,"Participation");
					if (style == "Participation") {
						conModel.setRelation(ConnectionModel.PARTICIPATION);
						conData.updateConnection(conModel);
						selectedCon.setRelation(ConnectionView.PARTICIPATION);
					} else if (style == "Ownership") {
						conModel.setRelation(ConnectionModel.OWNERSHIP);
						conData.updateConnection(conModel);
						selectedCon.setRelation(ConnectionView.OWNERSHIP);
					}
					repaintConnections(getGraphics());
				} else if (relationship == ConnectionView.COMPOSITION || relationship == ConnectionView.GENERALISATION) {
					Object[] options = {"Composition","Generalisation"};
					String style = (String)JOptionPane.showInputDialog(StructureDrawingArea.this,"Select the type of relation:","Relation Type",JOptionPane.QUESTION_MESSAGE,null,options,"Composition");
					if (style == "Composition") {
						conModel.setRelation(ConnectionModel.COMPOSITION);
						conData.updateConnection(conModel);
						updateConnectionsFrom(selectedCon.getComponent1(),ConnectionView.COMPOSITION);
					} else if (style == "Generalisation") {
						conModel.setRelation(ConnectionModel.GENERALISATION);
						conData.updateConnection(conModel);
						updateConnectionsFrom(selectedCon.getComponent1(),ConnectionView.GENERALISATION);
					}
					repaintConnections(getGraphics());
				}
			}
		}
	}

	/**
	 * Turns presses into selection, popup menus, resize starts, link picking or shape placement,
	 * and turns releases into committed moves and resizes.
	 */
	private class DiscoveryMouseAdapter extends MouseAdapter {
		public void mousePressed(MouseEvent event) {
			// Every press starts a fresh gesture; dragging becomes true only once mouseDragged
			// runs.
			dragging = false;
			int x = event.getX();
			int y = event.getY();
			// The snapped point is only used to place new shapes; hit tests use the raw pointer
			// position.
			Point snapPoint = functions.snapToPoint(x,y);
			int pointX = (int)snapPoint.getX();
			int pointY = (int)snapPoint.getY();
			// A right click on a component shows the menu for its type, and a right click on a
			// link shows the link menu; a component wins where both are hit. Neither happens
			// during a resize or while link ends are being picked.
			if (SwingUtilities.isRightMouseButton(event) && getIndexOfComponentAt(x,y) != -1 && resizing == false && state != CONNECTOR1 && state != CONNECTOR2) {
				selectComponent(getIndexOfComponentAt(x,y));
				JPopupMenu popup = createPopupMenu(selected.getType());
				popup.show(event.getComponent(),event.getX(),event.getY());
			} else if (SwingUtilities.isRightMouseButton(event) && getIndexOfConnectionAt(x,y) != -1 && resizing == false && state != CONNECTOR1 && state != CONNECTOR2) {
				selectConnection(getIndexOfConnectionAt(x,y));
				JPopupMenu popup = createPopupMenu("connection");
				popup.show(event.getComponent(),event.getX(),event.getY());
			} else {
				// Check if the user is trying to resize
				if (selected != null) {
					// The handle hit squares span corner-3 to corner+2 and must stay in step with
					// the same squares in mouseMoved.
					Rectangle curPos = selected.getBounds();
					Rectangle cRect1 = new Rectangle((int)(curPos.getX() - 3),(int)(curPos.getY() - 3),6,6);
					Rectangle cRect2 = new Rectangle((int)(curPos.getX() + curPos.getWidth() - 3),(int)(curPos.getY() - 3),6,6);
					Rectangle cRect3 = new Rectangle((int)(curPos.getX() - 3),(int)(curPos.getY() + curPos.getHeight() - 3),6,6);
					Rectangle cRect4 = new Rectangle((int)(curPos.getX() + curPos.getWidth() - 3),(int)(curPos.getY() + curPos.getHeight() - 3),6,6);
					// Set resize position and cursor
					if (cRect1.contains(x,y)) {
						// Once resizing is set, only the connector branches below can still run,
						// so the press just arms the resize for mouseDragged.
						resizing = true;
						resizeAt = "topLeft";
						setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
					} else if (cRect2.contains(x,y)) {
						resizing = true;
						resizeAt = "topRight";
						setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
					} else if (cRect3.contains(x,y)) {
						resizing = true;
						resizeAt = "bottomLeft";
						setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
					} else if (cRect4.contains(x,y)) {
						resizing = true;
						resizeAt = "bottomRight";
						setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
					}
				}
				// If the user clicks on a component in select mode, select it
				if (getIndexOfComponentAt(x,y) != -1 && resizing == false && state != CONNECTOR1 && state != CONNECTOR2)
					// Select the component in the user's view
					selectComponent(getIndexOfComponentAt(x,y));
				else if (getIndexOfConnectionAt(x,y) != -1 && resizing == false && state != CONNECTOR1 && state != CONNECTOR2)
					// Select the connection in the user's view
					selectConnection(getIndexOfConnectionAt(x,y));
				// If the user clicks on a component in connector1 mode, highlight it and set it as connect1
				else if (getIndexOfComponentAt(x,y) != -1 && state == CONNECTOR1) {
					// The first pick is highlighted and also selected, then the area waits for the
					// second end.
					connect1 = (ComponentView)componentList.get(getIndexOfComponentAt(x,y));
					highlightComponent(connect1,getGraphics());
					selectComponent(getIndexOfComponentAt(x,y));
					setState(CONNECTOR2);
				}
				// If the user clicks on a component in connector2 mode, set connect2 and get the relation type from the user
				else if (getIndexOfComponentAt(x,y) != -1 && state == CONNECTOR2) {
					// The second pick is selected and passed with the first to setupConnection,
					// which may show a dialog and may return null.
					connect2 = (ComponentView)componentList.get(getIndexOfComponentAt(x,y));
					selectComponent(getIndexOfComponentAt(x,y));
					ConnectionView view = setupConnection(connect1,connect2);
					if (view != null) {
						// A separate model is built and stored, and its ID is then given to the
						// view so later lookups in conData find it.
						ConnectionModel newCon = new ConnectionModel();
						newCon.setComponent1(connect1.getID());
						newCon.setComponent2(connect2.getID());
						newCon.setRelation(view.getRelation());
						conData.addConnection(newCon);
						view.setID(newCon.getID());
						// Views with ID -1 skip the model and narrative bookkeeping; the link view
						// is still added below.
						if (connect1.getID() != -1) {
							ComponentModel compModel1 = compData.getComponent(connect1.getID());
							compModel1.addConnection(newCon.getID());
							compData.updateComponent(compModel1);
							// A task-to-task link appends a marker such as [>Check Stock] to the
							// parent's narrative description. A link from an actor or object to a
							// task appends its name and a comma to that task's actor or object
							// list, so an empty actor list becomes Clerk followed by a comma and a
							// space.
							if (compModel1.getType().equals("task")) {
								TaskModel tempTask = (TaskModel)compModel1;
								NarrativeModel nm = narData.getNarrative(tempTask.getNarrative());
								ComponentModel temp2 = compData.getComponent(connect2.getID());
								nm.setDescription(nm.getDescription() + " [>" + temp2.getName() + "]");
								narData.updateNarrative(nm);
							} else if (compData.getComponent(connect2.getID()).getType().equals("task")) {
								TaskModel tempTask = (TaskModel)compData.getComponent(connect2.getID());
								NarrativeModel nm = narData.getNarrative(tempTask.getNarrative());
								if (compModel1.getType().equals("actor"))
									nm.setActors(nm.getActors() + compModel1.getName() + ", ");
								else if (compModel1.getType().equals("object"))
									nm.setObjects(nm.getObjects() + compModel1.getName() + ", ");
								narData.updateNarrative(nm);
							}
						}
						// The link is drawn before its two ends are redrawn over its end points,
						// and then the view under the click is selected again.
						connectionList.add(view);
						drawConnection(view,getGraphics());
						drawComponent(connect1,getGraphics());
						drawComponent(connect2,getGraphics());
						selectComponent(getIndexOfComponentAt(x,y));
					}
					// Picking starts over at CONNECTOR1 whether or not a link was made.
					setState(CONNECTOR1);
					connect1 = null;
					connect2 = null;
				} else if (getIndexOfComponentAt(x,y) == -1 && getIndexOfConnectionAt(x,y) == -1 && resizing == false && (state == TASK || state == OBJECT || state == ACTOR) && selected == null) {
					// The owner's current choice is read on every placement; -1 means a new
					// component is created.
					setComponentToDraw(owner.getComponentToDraw());
					if (state == TASK) {
						if (toDraw == -1) {
							String label = JOptionPane.showInputDialog(StructureDrawingArea.this,"Please enter the name of the task:","Enter Task Name",JOptionPane.QUESTION_MESSAGE);
							if (ConsistencyChecker.nameIsValid(label, "task")) {
								// A new task gets its own narrative, linked to it both ways by ID
								// and dated, and both are stored before the view is built.
								TaskModel newTask = new TaskModel(label);
								NarrativeModel newNarrative = new NarrativeModel();
								newNarrative.setTask(newTask.getID());
								newNarrative.setDate(DateGenerator.generateDate());
								newTask.setNarrative(newNarrative.getID());
								compData.addComponent(newTask);
								narData.addNarrative(newNarrative);
								// Task views are 120 by 80 and centred on the snapped point, so a
								// snap to (200,160) gives a view at (140,120).
								TaskView newPosition = new TaskView(label,(pointX - 60),(pointY - 40),120,80,newTask.getID());
								// The first task placed on a diagram with no task views becomes
								// the root, both in the title and as the owner's selected task.
								int taskCount = 0;
								for (int i = 0; i < componentList.size(); i++)
									if (((ComponentView)componentList.get(i)).getType().equals("task"))
										++taskCount;
								if (taskCount < 1) {
									owner.setSelectedTask(newTask.getID());
									drawTitle("structure",label,getGraphics());
									root = newTask.getName();
								}
								componentList.add(newPosition);
								clearArea(shadow,getGraphics());
								drawComponent(newPosition,getGraphics());
								selectComponent(componentList.indexOf(newPosition));
							} else {
								JOptionPane.showMessageDialog(StructureDrawingArea.this,"The name you entered is invalid. There may already be a task with this name.\nTask names must only contain letters, numbers, spaces, underscores (_) and hyphens (-).","Invalid Name",JOptionPane.WARNING_MESSAGE);
							}
						} else {
							// Placing an existing component reuses its model's name and ID, so no
							// new model or narrative is created.
							ComponentModel component = compData.getComponent(toDraw);
							TaskView newPosition = new TaskView(component.getName(),(pointX - 60),(pointY - 40),120,80,component.getID());
							int taskCount = 0;
							for (int i = 0; i < componentList.size(); i++)
								if (((ComponentView)componentList.get(i)).getType().equals("task"))
									++taskCount;
							if (taskCount < 1) {
								owner.setSelectedTask(component.getID());
								drawTitle("structure",component.getName(),getGraphics());
								root = component.getName();
							}
							componentList.add(newPosition);
							clearArea(shadow,getGraphics());
							drawComponent(newPosition,getGraphics());
							selectComponent(componentList.indexOf(newPosition));
						}
					} else if (state == ACTOR) {
						if (toDraw == -1) {
							String label = JOptionPane.showInputDialog(StructureDrawingArea.this,"Please enter the name of the actor:","Enter Actor Name",JOptionPane.QUESTION_MESSAGE);
							if (ConsistencyChecker.nameIsValid(label,"actor")) {
								ActorModel newActor = new ActorModel(label);
								compData.addComponent(newActor);
								// Actor views are 40 by 160 and centred the same way, so a snap to
								// (200,160) gives a view at (180,80).
								ActorView newPosition = new ActorView(label,(pointX - 20),(pointY - 80),40,160,newActor.getID());
								componentList.add(newPosition);
								clearArea(shadow,getGraphics());
								drawComponent(newPosition,getGraphics());
								selectComponent(componentList.indexOf(newPosition));
							} else {
								JOptionPane.showMessageDialog(StructureDrawingArea.this,"The name you entered is invalid. There may already be an actor with this name.\nActor names must only contain letters, numbers, spaces, underscores (_) and hyphens (-).","Invalid Name",JOptionPane.WARNING_MESSAGE);
							}
						} else {
							ComponentModel component = compData.getComponent(toDraw);
							ActorView newPosition = new ActorView(component.getName(),(pointX - 20),(pointY - 80),40,160,component.getID());
							componentList.add(newPosition);
							clearArea(shadow,getGraphics());
							drawComponent(newPosition,getGraphics());
							selectComponent(componentList.indexOf(newPosition));
						}
					} else if (state == OBJECT) {
						if (toDraw == -1) {
							String label = JOptionPane.showInputDialog(StructureDrawingArea.this,"Please enter the name of the object:","Enter Object Name",JOptionPane.QUESTION_MESSAGE);
							if (ConsistencyChecker.nameIsValid(label, "object")) {
								ObjectModel newObject = new ObjectModel(label);
								compData.addComponent(newObject);
								// Object views use the same 120 by 80 size and centring as task
								// views.
								ObjectView newPosition = new ObjectView(label,(pointX - 60),(pointY - 40),120,80,newObject.getID());
								componentList.add(newPosition);
								clearArea(shadow,getGraphics());
								drawComponent(newPosition,getGraphics());
								selectComponent(componentList.indexOf(newPosition));
							} else {
								JOptionPane.showMessageDialog(StructureDrawingArea.this,"The name you entered is invalid. There may already be an object with this name.\nObject names must only contain letters, numbers, spaces, underscores (_) and hyphens (-).","Invalid Name",JOptionPane.WARNING_MESSAGE);
							}
						} else {
							ComponentModel component = compData.getComponent(toDraw);
							ObjectView newPosition = new ObjectView(component.getName(),(pointX - 60),(pointY - 40),120,80,component.getID());
							componentList.add(newPosition);
							clearArea(shadow,getGraphics());
							drawComponent(newPosition,getGraphics());
							selectComponent(componentList.indexOf(newPosition));
						}
					}
					// The new shape was selected above and is deselected at once here, so the next
					// click on empty space places another shape instead of only clearing a
					// selection.
					deselectComponent(selected,getGraphics());
					deselectConnection(selectedCon,getGraphics());
				} else if (getIndexOfComponentAt(x,y) == -1 && getIndexOfConnectionAt(x,y) == -1 && resizing == false) {
					deselectComponent(selected,getGraphics());
					deselectConnection(selectedCon,getGraphics());
					connect1 = null;
					if (state == CONNECTOR2)
						setState(CONNECTOR1);
				}
			}
		}
		public void mouseReleased(MouseEvent event) {
			// Only a drag commits anything. newPos is the selected view itself, already given its
			// new frame during the drag, so the commit redraws it and repaints a rectangle 2
			// pixels larger on each side. For bounds (100,100,120,80) that is (98,98,124,84). It
			// then selects the view again.
			if (dragging == true) {
				int x = event.getX();
				int y = event.getY();
				Point snapPoint = functions.snapToPoint(x,y);
				int pointX = (int)snapPoint.getX();
				int pointY = (int)snapPoint.getY();
				if (resizing == true) {
					// The links are erased before the shadow is cleared and drawn again after
					// reselection, so they follow the new size.
					clearConnections(getGraphics());
					clearArea(shadow,getGraphics());
					drawComponent(newPos,getGraphics());
					Rectangle oldPos = selected.getBounds();
					selected = newPos;
					repaintArea(new Rectangle((int)(oldPos.getX() - 2),(int)(oldPos.getY() - 2),(int)(oldPos.getWidth() + 4),(int)(oldPos.getHeight() + 4)),getGraphics());
					selectComponent(componentList.indexOf(selected));
					repaintConnections(getGraphics());
				} else if (selected != null && resizing == false) {
					clearArea(shadow,getGraphics());
					drawComponent(newPos,getGraphics());
					Rectangle oldPos = selected.getBounds();
					selected = newPos;
					repaintArea(new Rectangle((int)(oldPos.getX() - 2),(int)(oldPos.getY() - 2),(int)(oldPos.getWidth() + 4),(int)(oldPos.getHeight() + 4)),getGraphics());
					if (connect1 != null)
						highlightComponent(connect1,getGraphics());
					selectComponent(componentList.indexOf(selected));
					clearConnections(getGraphics());
					repaintConnections(getGraphics());
				}
			}
			// Every release, with or without a drag, resets the gesture state and restores the
			// cursor for the current state.
			shadow = new Rectangle();
			startPoint = null;
			newPos = null;
			dragging = false;
			resizing = false;
			if (state == TASK || state == ACTOR || state == OBJECT)
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			else
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Keeps the cursor and highlights up to date as the pointer moves, and redraws the shadow and
	 * the selected view while a component is moved or resized.
	 */
	private class DiscoveryMouseMotionAdapter extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent event) {
			int x = event.getX();
			int y = event.getY();
			// Over a handle square of the selected view the cursor shows a resize arrow; elsewhere
			// it falls back to the cursor for the current state.
			if (selected != null) {
				Rectangle curPos = selected.getBounds();
				Rectangle cRect1 = new Rectangle((int)(curPos.getX() - 3),(int)(curPos.getY() - 3),6,6);
				Rectangle cRect2 = new Rectangle((int)(curPos.getX() + curPos.getWidth() - 3),(int)(curPos.getY() - 3),6,6);
				Rectangle cRect3 = new Rectangle((int)(curPos.getX() - 3),(int)(curPos.getY() + curPos.getHeight() - 3),6,6);
				Rectangle cRect4 = new Rectangle((int)(curPos.getX() + curPos.getWidth() - 3),(int)(curPos.getY() + curPos.getHeight() - 3),6,6);
				if (cRect1.contains(x,y))
					setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				else if (cRect2.contains(x,y))
					setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				else if (cRect3.contains(x,y))
					setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				else if (cRect4.contains(x,y))
					setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				else if (state == TASK || state == ACTOR || state == OBJECT)
					setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				else
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			// While link ends are picked, the component under the pointer is lit unless it is
			// already the first pick, and leaving it redraws it plainly. The selection handles are
			// drawn again each time because the fill covers them.
			if (dragging == false && (state == CONNECTOR1 || state == CONNECTOR2)) {
				if (getIndexOfComponentAt(x,y) != -1) {
					highlighted = (ComponentView)componentList.get(getIndexOfComponentAt(x,y));
					if (highlighted != connect1) {
						highlightComponent(highlighted,getGraphics());
						if (selected != null)
							drawSelectionBoxes(selected.getBounds(),getGraphics());
					}
				} else {
					if (highlighted != null && highlighted != connect1) {
						drawComponent(highlighted,getGraphics());
						if (selected != null)
							drawSelectionBoxes(selected.getBounds(),getGraphics());
					}
					highlighted = null;
				}
			}
		}
		public void mouseDragged(MouseEvent event) {
			// Drags are ignored while link ends are picked. Each call either reshapes the shadow
			// from a resize handle or moves the shadow and the selected view, redrawing around
			// them at once.
			if (state != CONNECTOR1 && state != CONNECTOR2) {
				dragging = true;
				int x = event.getX();
				int y = event.getY();
				Point snapPoint = functions.snapToPoint(x,y);
				int pointX = (int)snapPoint.getX();
				int pointY = (int)snapPoint.getY();
				if (resizing == true) {
					// temp is the previous shadow grown 10 pixels on each side, which is the area
					// repainted after the shadow changes.
					Rectangle comp = selected.getBounds();
					Rectangle temp = shadow.getBounds();
					temp.setLocation((int)(temp.getX() - 10),(int)(temp.getY() - 10));
					temp.setSize((int)(temp.getWidth() + 20),(int)(temp.getHeight() + 20));
					// Top-left resizing keeps the right and bottom edges fixed. The width is the
					// old width minus the pointer's shift from the left edge, and a side under 20
					// is set to 20 against its fixed edge. For a view at (100,100,120,80) and a
					// pointer snapped to (210,120), the width 120 - 110 = 10 is too small, so the
					// shadow becomes (200,120,20,60).
					if (resizeAt == "topLeft") {
						clearConnections(getGraphics());
						clearArea(new Rectangle((int)(shadow.getX() - 10),(int)(shadow.getY() - 10),(int)(shadow.getWidth() + 20),(int)(shadow.getHeight() + 20)),getGraphics());
						if (comp.getWidth() - (pointX - comp.getX()) < 20 && !(comp.getHeight() - (pointY - comp.getY()) < 20))
							shadow.setBounds((int)(comp.getX() + comp.getWidth() - 20),pointY,20,(int)(comp.getHeight() - (pointY - comp.getY())));
						else if (!(comp.getWidth() - (pointX - comp.getX()) < 20) && comp.getHeight() - (pointY - comp.getY()) < 20)
							shadow.setBounds(pointX,(int)(comp.getHeight() + comp.getY() - 20),(int)(comp.getWidth() - (pointX - comp.getX())),20);
						else if (comp.getWidth() - (pointX - comp.getX()) < 20 && comp.getHeight() - (pointY - comp.getY()) < 20)
							shadow.setBounds((int)(comp.getX() + comp.getWidth() - 20),(int)(comp.getHeight() + comp.getY() - 20),20,20);
						else
							shadow.setBounds(pointX,pointY,(int)(comp.getWidth() - (pointX - comp.getX())),(int)(comp.getHeight() - (pointY - comp.getY())));
						// Setting the frame resizes the selected view itself, so the links
						// repainted below already follow it. Object and actor shadows are drawn
						// one pixel larger than task shadows.
						if (selected.getType() == "task") {
							TaskView tempView = (TaskView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(shadow,getGraphics());
						} else if (selected.getType() == "object") {
							ObjectView tempView = (ObjectView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() + 1),(int)(shadow.getHeight() + 1)),getGraphics());
						} else if (selected.getType() == "actor") {
							ActorView tempView = (ActorView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() + 1),(int)(shadow.getHeight() + 1)),getGraphics());
						}
						repaintConnections(getGraphics());
						expandPanel(shadow);
					}
					// Top-right resizing keeps the left and bottom edges fixed. A view at
					// (100,100,120,80) with the pointer at (260,60) becomes (100,60,160,120), with
					// width 260 - 100 and height 80 + 40.
					if (resizeAt == "topRight") {
						clearConnections(getGraphics());
						clearArea(new Rectangle((int)(shadow.getX() - 10),(int)(shadow.getY() - 10),(int)(shadow.getWidth() + 20),(int)(shadow.getHeight() + 20)),getGraphics());
						if (pointX - comp.getX() < 20 && !(comp.getHeight() - (pointY - comp.getY()) < 20))
							shadow.setBounds((int)comp.getX(),pointY,20,(int)(comp.getHeight() - (pointY - comp.getY())));
						else if (!(pointX - comp.getX() < 20) && comp.getHeight() - (pointY - comp.getY()) < 20)
							shadow.setBounds((int)comp.getX(),(int)(comp.getY() + comp.getHeight() - 20),(int)(pointX - comp.getX()),20);
						else if (pointX - comp.getX() < 20 && comp.getHeight() - (pointY - comp.getY()) < 20)
							shadow.setBounds((int)comp.getX(),(int)(comp.getY() + comp.getHeight() - 20),20,20);
						else
							shadow.setBounds((int)comp.getX(),pointY,(int)(pointX - comp.getX()),(int)(comp.getHeight() - (pointY - comp.getY())));
						if (selected.getType() == "task") {
							TaskView tempView = (TaskView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(shadow,getGraphics());
						} else if (selected.getType() == "object") {
							ObjectView tempView = (ObjectView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() + 1),(int)(shadow.getHeight() + 1)),getGraphics());
						} else if (selected.getType() == "actor") {
							ActorView tempView = (ActorView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() + 1),(int)(shadow.getHeight() + 1)),getGraphics());
						}
						repaintConnections(getGraphics());
						expandPanel(shadow);
					}
					// For a view at (100,100,120,80) and a pointer at (230,150), the width 120 +
					// (100 - 230) = -10 falls under 20, so the shadow becomes (200,100,20,50).
					if (resizeAt == "bottomLeft") {
						clearConnections(getGraphics());
						clearArea(new Rectangle((int)(shadow.getX() - 10),(int)(shadow.getY() - 10),(int)(shadow.getWidth() + 20),(int)(shadow.getHeight() + 20)),getGraphics());
						// Bottom-left resizing measures the width back from the right edge and the
						// height down from the top. When a side falls under 20 it is set to 20
						// against the fixed right or top edge.
						if (comp.getWidth() + (comp.getX() - pointX) < 20 && !(pointY - comp.getY() < 20))
							shadow.setBounds((int)(comp.getX() + comp.getWidth() - 20),(int)comp.getY(),20,(int)(pointY - comp.getY()));
						else if (!(comp.getWidth() + (comp.getX() - pointX) < 20) && pointY - comp.getY() < 20)
							shadow.setBounds(pointX,(int)comp.getY(),(int)(comp.getWidth() + (comp.getX() - pointX)),20);
						else if (comp.getWidth() + (comp.getX() - pointX) < 20 && pointY - comp.getY() < 20)
							shadow.setBounds((int)(comp.getX() + comp.getWidth() - 20),(int)comp.getY(),20,20);
						else
							shadow.setBounds(pointX,(int)comp.getY(),(int)(comp.getWidth() + (comp.getX() - pointX)),(int)(pointY - comp.getY()));
						if (selected.getType() == "task") {
							TaskView tempView = (TaskView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(shadow,getGraphics());
						} else if (selected.getType() == "object") {
							ObjectView tempView = (ObjectView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() + 1),(int)(shadow.getHeight() + 1)),getGraphics());
						} else if (selected.getType() == "actor") {
							ActorView tempView = (ActorView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() + 1),(int)(shadow.getHeight() + 1)),getGraphics());
						}
						repaintConnections(getGraphics());
						expandPanel(shadow);
					}
					// Bottom-right resizing keeps the top-left corner fixed and takes each side
					// from the pointer, raising either side to 20 when it is smaller. A view at
					// (100,100,120,80) with the pointer at (110,300) becomes (100,100,20,200).
					if (resizeAt == "bottomRight") {
						clearConnections(getGraphics());
						clearArea(new Rectangle((int)(shadow.getX() - 10),(int)(shadow.getY() - 10),(int)(shadow.getWidth() + 20),(int)(shadow.getHeight() + 20)),getGraphics());
						shadow = new Rectangle((int)comp.getX(),(int)comp.getY(),(int)(pointX - comp.getX()),(int)(pointY - comp.getY()));
						if (pointX - comp.getX() < 20)
							shadow.setSize(20,(int)(pointY - comp.getY()));
						if (pointY - comp.getY() < 20)
							shadow.setSize((int)(pointX - comp.getX()),20);
						if (pointX - comp.getX() < 20 && pointY - comp.getY() < 20)
							shadow.setSize(20,20);
						if (selected.getType() == "task") {
							TaskView tempView = (TaskView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(shadow,getGraphics());
						} else if (selected.getType() == "object") {
							ObjectView tempView = (ObjectView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() + 1),(int)(shadow.getHeight() + 1)),getGraphics());
						} else if (selected.getType() == "actor") {
							ActorView tempView = (ActorView)selected;
							tempView.setFrame(shadow);
							newPos = tempView;
							repaintArea(temp,getGraphics());
							if (connect1 != null)
								highlightComponent(connect1,getGraphics());
							drawShadow(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() + 1),(int)(shadow.getHeight() + 1)),getGraphics());
						}
						repaintConnections(getGraphics());
						expandPanel(shadow);
					}
				}
				// areaIsEmpty keeps the previous shadow whenever the new rectangle would overlap a
				// component.
				if (startPoint != null && (state == TASK || state == OBJECT || state == ACTOR)) {
					int x1 = (int)startPoint.getX();
					int y1 = (int)startPoint.getY();
					// Clear the old area
					clearArea(shadow,getGraphics());
					if (connect1 != null)
						highlightComponent(connect1,getGraphics());
					// Check if the area requested is currently empty (no overlaps)
					if (areaIsEmpty(new Rectangle(x1,y1,(pointX - x1),(pointY - y1))))
						shadow = new Rectangle(x1,y1,(pointX - x1),(pointY - y1));
					// Draw the shadow
					drawShadow(shadow,getGraphics());
					expandPanel(shadow);
				} else if (selected != null && resizing == false) {
					// For a move, the links, the view's old position and the old shadow are erased
					// before the shadow is rebuilt around the pointer.
					setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					clearConnections(getGraphics());
					clearArea(selected.getBounds(),getGraphics());
					clearArea(shadow,getGraphics());
					if (connect1 != null)
						highlightComponent(connect1,getGraphics());
					// expand is the old shadow grown one pixel on each side, which is the area
					// repainted once the view has moved.
					Rectangle expand = shadow.getBounds();
					expand.setLocation((int)(expand.getX() - 1),(int)(expand.getY() - 1));
					expand.setSize((int)(expand.getWidth() + 2),(int)(expand.getHeight() + 2));
					Rectangle tempShadow = selected.getBounds();
					shadow = new Rectangle(pointX,pointY,(int)(tempShadow.getWidth() + 1),(int)(tempShadow.getHeight() + 1));
					// Centres the shadow on the snapped pointer, then shifts it by its own
					// remainder modulo 20. An x of 130 becomes 140, while 140 stays 140.
					// Centring leaves it the component's own size, so the extra pixel is put back.
					shadow.setFrameFromCenter(pointX,pointY,(int)(pointX - tempShadow.getWidth() / 2),(int)(pointY - tempShadow.getHeight() / 2));
					shadow.setSize((int)(tempShadow.getWidth() + 1),(int)(tempShadow.getHeight() + 1));
					shadow.setLocation((int)(shadow.getX() + shadow.getX() % 20),(int)(shadow.getY() + shadow.getY() % 20));
					// A position left of or above 20 is pulled back to 20, but the other
					// coordinate is then taken from the pointer itself rather than from the
					// centred and rounded shadow. A shadow x of 10 with the pointer at (30,200)
					// gives a shadow at (20,200).
					if (shadow.getX() < 20)
						shadow = new Rectangle(20,pointY,(int)(tempShadow.getWidth() + 1),(int)(tempShadow.getHeight() + 1));
					if (shadow.getY() < 20)
						shadow = new Rectangle(pointX,20,(int)(tempShadow.getWidth() + 1),(int)(tempShadow.getHeight() + 1));
					if (selected.getType() == "task") {
						TaskView tempView = (TaskView)selected;
						// The shadow carries one extra pixel in each direction, so the view gets
						// the shadow's size minus one, which is its own original size.
						tempView.setFrame(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() - 1),(int)(shadow.getHeight() - 1)));
						newPos = tempView;
						repaintArea(expand,getGraphics());
						if (connect1 != null)
							highlightComponent(connect1,getGraphics());
						drawShadow(shadow,getGraphics());
					} else if (selected.getType() == "object") {
						ObjectView tempView = (ObjectView)selected;
						tempView.setFrame(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() - 1),(int)(shadow.getHeight() - 1)));
						newPos = tempView;
						repaintArea(expand,getGraphics());
						if (connect1 != null)
							highlightComponent(connect1,getGraphics());
						drawShadow(shadow,getGraphics());
					} else if (selected.getType() == "actor") {
						ActorView tempView = (ActorView)selected;
						tempView.setFrame(new Rectangle((int)shadow.getX(),(int)shadow.getY(),(int)(shadow.getWidth() - 1),(int)(shadow.getHeight() - 1)));
						newPos = tempView;
						repaintArea(expand,getGraphics());
						if (connect1 != null)
							highlightComponent(connect1,getGraphics());
						drawShadow(shadow,getGraphics());
					}
					repaintConnections(getGraphics());
					expandPanel(shadow);
				}
			}
		}
	}
}
