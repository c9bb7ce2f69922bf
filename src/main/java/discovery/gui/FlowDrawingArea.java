/*
 * Edits a flow diagram on a Swing panel: tasks, objects, actors and start, end and fail points are
 * kept as views in componentList, and the links between them are kept as views in connectionList.
 * Mouse presses drive a small state machine. Placement states create a view, plus a model stored
 * through compData for named kinds; the two connector states pick a first and a second end and
 * build a connection; otherwise a press selects, opens a popup menu or grabs a corner handle.
 * Drags move or resize the selected view through a shadow rectangle and the view's own frame, and
 * the release commits the result and resets the drag fields. Most screen updates are drawn
 * straight onto getGraphics(): areas are painted white, then nearby components and every
 * connection are drawn again, while paintComponent draws the whole diagram. The selection lives in
 * static fields, so selectComponent and selectConnection each clear both before setting one.
 */
package discovery.gui;

import discovery.data.ComponentDataManager;
import discovery.data.ConnectionDataManager;
import discovery.data.NarrativeDataManager;
import discovery.model.ActorModel;
import discovery.model.ComponentModel;
import discovery.model.ConsistencyChecker;
import discovery.model.DateGenerator;
import discovery.model.NarrativeModel;
import discovery.model.ObjectModel;
import discovery.model.TaskModel;
import discovery.view.ActorView;
import discovery.view.ComponentView;
import discovery.view.ConnectionView;
import discovery.view.EndPointView;
import discovery.view.FailPointView;
import discovery.view.ObjectView;
import discovery.view.StartPointView;
import discovery.view.TaskView;

import java.awt.Color;
import java.awt.Cursor;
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
import java.awt.geom.Ellipse2D;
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

public class FlowDrawingArea extends DrawingArea {
   
   
   /**
    * The enclosing screen: it is asked which component to place, and told when Delete should be
    * enabled, which task is the root and when to redraw the diagrams.
    */
   private MainScreen owner;
   /**
    * Cached Graphics, written by deselectComponent and highlightComponent before they draw; the
    * other methods take their Graphics as a parameter instead.
    */
   private Graphics g;
   /**
    * ComponentView entries in insertion order. Hit tests scan the whole list and keep the last
    * match, so where two components overlap, the one added later wins.
    */
   private ArrayList componentList;
   /**
    * ConnectionView entries, each holding references to its two end views, so deleting a component
    * also has to remove these through deleteConnectionsTo.
    */
   private ArrayList connectionList;
   /**
    * Anchor for a placement drag: mouseDragged outlines a shadow from here to the pointer only
    * while this is non-null and a placement state is active, and mouseReleased sets it back to
    * null.
    */
   private Point startPoint;
   /**
    * Outline of the pending move, resize or placement. Each drag step paints the previous outline
    * white before drawing the new one, and mouseReleased replaces it with an empty rectangle.
    */
   private Rectangle shadow;
   /**
    * Static, so one selection is shared by every instance; after selectComponent or
    * selectConnection, at most one of selected and selectedCon is non-null.
    */
   public static ComponentView selected;
   /**
    * The selected connection; Delete in the popup removes it only when no component is selected.
    */
   public static ConnectionView selectedCon;
   /**
    * The view being moved or resized. The drag code sets it to the very object held in selected,
    * after changing that object's frame, and mouseReleased draws it and then clears it.
    */
   private ComponentView newPos;
   /**
    * First end chosen in CONNECTOR1; it stays highlighted until the second end is chosen or an
    * empty click cancels it.
    */
   private ComponentView connect1;
   /**
    * Second end, set in CONNECTOR2 and cleared as soon as the connection has been built or
    * refused.
    */
   private ComponentView connect2;
   /**
    * Component under the pointer in a connector state, kept so it can be drawn plain again when
    * the pointer leaves it.
    */
   private ComponentView highlighted;
   /**
    * Name of the grabbed handle, one of "topLeft", "topRight", "bottomLeft" or "bottomRight";
    * mousePressed sets it and mouseDragged reads it.
    */
   private String resizeAt;
   /**
    * Set by every drag event outside the connector states; mouseReleased commits a move or resize
    * only when this is true.
    */
   private boolean dragging;
   /**
    * True from a press on a selection handle until the release. While it is true, presses do not
    * select and drags resize instead of moving.
    */
   private boolean resizing;
   /**
    * state holds one of the constants below. toDraw is either -1 or a component ID from
    * compData.
    */
   private int state;
   private int toDraw;
   /**
    * Helper that snaps pointer positions, chooses the route of a flow connection and clips a line
    * at a component's edge.
    */
   private DrawingFunctions functions;
   /**
    * The popup and its items are rebuilt by every createPopupMenu call. ActionHandler matches the
    * event source against these fields, so they must hold the items of the menu shown last.
    */
   public JPopupMenu popup;
   public JMenuItem delete;
   public JMenuItem rename;
   public JMenuItem setAsRoot;
   public JMenuItem relation;
   /**
    * Store of component models: new tasks, objects and actors are added here, existing ones are
    * fetched by ID for placement, and renames are written back.
    */
   private ComponentDataManager compData;
   private ConnectionDataManager conData;
   
   /**
    * START only selects and moves. TASK, OBJECT, ACTOR, STARTPOINT, ENDPOINT and FAILPOINT place a
    * component on a click in empty space. CONNECTOR1 waits for the first end of a connection and
    * CONNECTOR2 for the second.
    */
   public static final int START = 0;
   public static final int TASK = 1;
   public static final int OBJECT = 2;
   public static final int ACTOR = 3;
   public static final int CONNECTOR1 = 4;
   public static final int CONNECTOR2 = 5;
   public static final int STARTPOINT = 6;
   public static final int ENDPOINT = 7;
   public static final int FAILPOINT = 8;
   
   /**
    * Sets up an empty diagram in START state at the given bounds. With the null layout, this class
    * places everything itself, and the two adapters registered here carry all mouse handling.
    */
   public FlowDrawingArea(int x, int y, int width, int height, MainScreen owner) {
     
      this.setBounds(new Rectangle(x, y, width, height));
      this.setBackground(Color.white);
      this.setBorder(BorderFactory.createLineBorder(Color.black));
      this.setLayout(null);
      this.addMouseListener(new DiscoveryMouseAdapter());
      this.addMouseMotionListener(new DiscoveryMouseMotionAdapter());
      this.owner = owner;
      
      dragging = false;
      resizing = false;
      componentList = new ArrayList();
      connectionList = new ArrayList();
      shadow = new Rectangle();
      // Resetting these static fields drops any selection another instance held.
      selected = null;
      selectedCon = null;
      newPos = null;
      connect1 = null;
      connect2 = null;
      highlighted = null;
      this.setState(START);
      // -1 is the sentinel for "nothing existing chosen", which makes the next placement ask for a
      // new name.
      this.setComponentToDraw(-1);
      functions = new DrawingFunctions();
      compData = new ComponentDataManager();
      conData = new ConnectionDataManager();
      
   }
   
   /**
    * Full repaint in layers: components first, then every connection over them, then the title,
    * then the first connector end's highlight, and the selection handles last so nothing covers
    * them.
    */
   public void paintComponent(Graphics g) {
      
      super.paintComponent(g);
      for(int i = 0; i < componentList.size(); i++) {
         drawComponent((ComponentView)componentList.get(i), g);
      }
      repaintConnections(g);
      drawTitle("Flow", "Root Task", g);
      if(connect1 != null) {
         highlightComponent(connect1, g);
      }
      if(selected != null)
         drawSelectionBoxes(selected.getBounds(), g);
      
   }
   
   /**
    * Placement states get a crosshair cursor and the rest get the default arrow; mouseReleased and
    * mouseMoved apply the same rule after a drag or while hovering.
    */
   public void setState(int newState) {
      this.state = newState;
      if(this.state == TASK || this.state == ACTOR || this.state == OBJECT || this.state == STARTPOINT || this.state == ENDPOINT || this.state == FAILPOINT) {
         this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
      } else {
         this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }
   
   public void setComponentToDraw(int type) {
      this.toDraw = type;
   }
   
    /**
     * Returns the index of the last component whose shape contains the point, or -1 for an empty
     * list or a miss. If the components at indices 0 and 2 both contain the point, 2 is returned.
     */
    private int getIndexOfComponentAt(int x, int y) {
      
      int index = -1;
      for(int i = 0; i < componentList.size(); i++) {
         if(((ComponentView)componentList.get(i)).contains(x, y)) {
            index = i;
         }
      }
      return index;
      
   }
   
   /**
    * Recomputes each connection's path, which also updates its stored end points, and tests it
    * with Shape.intersects against a 5x5 square starting at (x-2, y-2), which gives a few pixels
    * of tolerance. The last hit is returned, or -1.
    */
   private int getIndexOfConnectionAt(int x, int y) {
      
      int index = -1;
      for(int i = 0; i < connectionList.size(); i++) {
         if(calculateConnection((ConnectionView)connectionList.get(i)).intersects(x-2, y-2, 5, 5)) {
            index = i;
         }
      }
      return index;
      
   }
   
   /**
    * Finds a connection by its ordered pair of end views, compared by reference, so the reversed
    * pair does not match. Returns the last index found, or -1.
    */
   public int getIndexOfConnectionWith(ComponentView comp1, ComponentView comp2) {
      
      int index = -1;
      ConnectionView current;
      for(int i = 0; i < connectionList.size(); i++) {
         current = (ConnectionView)connectionList.get(i);
         if((current.getComponent1() == comp1) && (current.getComponent2() == comp2)) {
            index = i;
         }
      }
      return index;
      
   }
   
   //Returns whether or not the given area is free to place a new component
   public boolean areaIsEmpty(Rectangle area) {
      
      boolean empty = true;
      for(int i = 0; i < componentList.size(); i++) {
         if(((ComponentView)componentList.get(i)).intersects(area)) {
            empty = false;
         }
      }
      return empty;
      
   }
   
   /**
    * Both selections are cleared first, so only the new component ends up selected. The index must
    * be valid for componentList. The handles are drawn at once on the live Graphics rather than at
    * the next repaint.
    */
   private void selectComponent(int index) {
      
      deselectComponent(selected, this.getGraphics());
      deselectConnection(selectedCon, this.getGraphics());
      ComponentView newSelected = (ComponentView)componentList.get(index);
      selected = newSelected;
      drawSelectionBoxes(newSelected.getBounds(), this.getGraphics());
      owner.setDeleteEnabled(true);
      
   }
   
   /**
    * Works like selectComponent, but for a connection, whose handles are drawn through
    * drawConnectionSelectionBoxes.
    */
   private void selectConnection(int index) {
      
      deselectComponent(selected, this.getGraphics());
      deselectConnection(selectedCon, this.getGraphics());
      ConnectionView newConnection = (ConnectionView)connectionList.get(index);
      selectedCon = newConnection;
      drawConnectionSelectionBoxes(newConnection, this.getGraphics());
      owner.setDeleteEnabled(true);
      
   }
   
   /**
    * Paints white 7x7 squares centred on the four corners of the bounds, where the handles lie:
    * bounds (100,100,120,80) clear squares starting at (97,97), (217,97), (97,177) and (217,177).
    * The static selected is set to null whichever view is passed, and the surroundings are drawn
    * again to restore what the squares covered.
    */
   private void deselectComponent(ComponentView comp, Graphics g) {
      
      if(comp != null) {
         Rectangle bounds = comp.getBounds();
         this.g = g;
         this.g.setColor(Color.white);
         this.g.fillRect((int)(bounds.getX()-3), (int)(bounds.getY()-3), 7, 7);
         this.g.fillRect((int)(bounds.getX()+bounds.getWidth()-3), (int)(bounds.getY()-3), 7, 7);
         this.g.fillRect((int)(bounds.getX()-3), (int)(bounds.getY()+bounds.getHeight()-3), 7, 7);
         this.g.fillRect((int)(bounds.getX()+bounds.getWidth()-3), (int)(bounds.getY()+bounds.getHeight()-3), 7, 7);
         selected = null;
         repaintArea(bounds, this.getGraphics());
         owner.setDeleteEnabled(false);
      }
      
   }
   
   /**
    * Blanks the handle squares at the connection's stored start and end points, which
    * calculateConnection set last, then draws both ends and the line again.
    */
   private void deselectConnection(ConnectionView con, Graphics g) {
      
      if(con != null) {
         Point startPoint = con.getStartPoint();
         Point endPoint = con.getEndPoint();
         g.setColor(Color.white);
         g.fillRect((int)(startPoint.getX()-3), (int)(startPoint.getY()-3), 7, 7);
         g.fillRect((int)(endPoint.getX()-3), (int)(endPoint.getY()-3), 7, 7);
         selectedCon = null;
         drawComponent(con.getComponent1(), g);
         drawComponent(con.getComponent2(), g);
         drawConnection(con, g);
         owner.setDeleteEnabled(false);
      }
      
   }
   
   /**
    * The area grows by one pixel on each side before the intersection test, so (100,50,120,80)
    * becomes (99,49,122,82). Only components touching it are redrawn, but every connection and the
    * title are drawn again.
    */
   public void repaintArea(Rectangle area, Graphics g) {
      
      Rectangle temp = new Rectangle((int)(area.getX()-1), (int)(area.getY()-1), (int)(area.getWidth()+2), (int)(area.getHeight()+2));
      for(int i = 0; i < componentList.size(); i++) {
         ComponentView component = (ComponentView)componentList.get(i);
         if(component.intersects(temp)){
            drawComponent(component, g);
         }
      }
      repaintConnections(g);
      drawTitle("Flow", "Root Task", g);
      
   }
   
   /**
    * Draws every connection in list order with the Graphics' current colour; callers set black or
    * white beforehand.
    */
   public void repaintConnections(Graphics g) {
      
      for(int i = 0; i < connectionList.size(); i++) {
         drawConnection((ConnectionView)connectionList.get(i), g);
      }
      
   }
   
   /**
    * Erases by drawing the path in white. drawConnection recomputes the path from the current
    * bounds, so this has to run before the end components move or resize, or the old line stays on
    * screen.
    */
   public void clearConnection(ConnectionView con, Graphics g) {
      
      g.setColor(Color.white);
      drawConnection(con, g);
      
   }
   
   /**
    * Erases every connection; the drag code calls this before changing a frame and draws the
    * connections again afterwards.
    */
   public void clearConnections(Graphics g) {
      
      g.setColor(Color.white);
      repaintConnections(g);
      
   }
   
   //Removes a connection from the list and removes the connection by drawing over it in white
   public void deleteConnection(ConnectionView connection, Graphics g) {
      
      deselectConnection(selectedCon, g);
      for(int i = 0; i < connectionList.size(); i++) {
         if((ConnectionView)connectionList.get(i) == connection) {
            connectionList.remove(i);
            clearConnection(connection, g);
         }
      }
      g.setColor(Color.black);
      repaintConnections(g);
      
   }
   
   /**
    * Matches are gathered into a separate list first, because deleteConnection removes from
    * connectionList and would shift the indices this loop walks.
    */
   public void deleteConnectionsTo(ComponentView comp, Graphics g) {
         
      ArrayList deletions = new ArrayList();
      for(int i = 0; i < connectionList.size(); i++) {
         ConnectionView connection = (ConnectionView)(connectionList.get(i));
         if((connection.getComponent1() == comp) || (connection.getComponent2() == comp)) {
            deletions.add(connection);
         }
      }
      for(int i = 0; i < deletions.size(); i++) {
         deleteConnection((ConnectionView)deletions.get(i), g);
      }
      
   }
   
   //Removes a component from the list and removes the component by drawing over it in white
   public void deleteComponent(ComponentView component, Graphics g) {
      
      // The order of steps matters: connect1 is dropped so no connection can start from the
      // removed view, the view leaves the list before repaintArea so it is not drawn back, and its
      // connections go with it. compData is not touched here.
      for(int i = 0; i < componentList.size(); i++) {
         ComponentView current = (ComponentView)(componentList.get(i));
         if(current == component) {
            connect1 = null;
            deselectComponent(selected, g);
            componentList.remove(i);
            clearArea(current.getBounds(), g);
            deleteConnectionsTo(current, g);
            g.setColor(Color.black);
            repaintArea(current.getBounds(), g);
            repaintConnections(g);
         }
      }
      
   }
   
   //Draws the diamond shape of the decision component
   public void drawDecisionPoint(double x2, double y2, Graphics g) {
      
      Graphics2D g2 = (Graphics2D)g;
      float x1 = (float)x2;
      float y1 = (float)y2;
      GeneralPath diamond = new GeneralPath();
      diamond.moveTo(x1, y1);
      diamond.lineTo(x1+30, y1+15);
      diamond.lineTo(x1, y1+30);
      diamond.lineTo(x1-30, y1+15);
      diamond.lineTo(x1, y1);
      g2.draw(diamond);
      
   }
   
   /**
    * Computes a connection's path from the current bounds of its ends and stores it, with the
    * start and end points, on the connection. Type strings are compared with ==, which compares
    * references; Java interns string literals, so a check matches when getType returns a literal
    * with the same text.
    */
   public GeneralPath calculateConnection(ConnectionView connection) {
      
      GeneralPath path;
      ComponentView comp1 = connection.getComponent1();
      ComponentView comp2 = connection.getComponent2();
      Rectangle bounds1 = comp1.getBounds();
      Rectangle bounds2 = comp2.getBounds();
      path = new GeneralPath();
      
      if((comp1.getType() == "task" && comp2.getType() == "task" ) //Task to task
      || (comp1.getType() == "start point" && comp2.getType() == "task" ) //Start point to task
      || (comp1.getType() == "task" && comp2.getType() == "end point" )) { //Task to end point
         
         // Flow connections leave from the bottom centre of comp1 and enter at the top centre of
         // comp2. For bounds1 (100,100,120,80) and bounds2 (300,300,120,80) that is (160,180) to
         // (360,300); the int casts drop the half pixel of an odd width.
         double x1 = (int)(bounds1.getX()+bounds1.getWidth()/2);
         double y1 = bounds1.getY()+bounds1.getHeight();
         double x2 = (int)(bounds2.getX()+bounds2.getWidth()/2);
         double y2 = bounds2.getY();
         connection.setStartPoint(new Point((int)x1, (int)y1));
         connection.setEndPoint(new Point((int)x2, (int)y2));
         // connectVia picks the route. "top" goes down 20, across and then down, so the example
         // above gives (160,180), (160,200), (360,200), (360,300). "right" and "left" go down 20,
         // across to 10 pixels beyond that side of comp2, then to 10 above its top and in. Any
         // other answer leaves the path empty.
         if(functions.connectVia(connection) == "top") {
            path.moveTo(x1, y1);
            path.lineTo(x1, y1+20);
            path.lineTo(x2, y1+20);
            path.lineTo(x2, y2);
         } else if(functions.connectVia(connection) == "right") {
            path.moveTo(x1, y1);
            path.lineTo(x1, y1+20);
            path.lineTo(bounds2.getX()+bounds2.getWidth()+10, y1+20);
            path.lineTo(bounds2.getX()+bounds2.getWidth()+10, y2-10);
            path.lineTo(x2, y2-10);
            path.lineTo(x2, y2);
         } else if(functions.connectVia(connection) == "left") {
            path.moveTo(x1, y1);
            path.lineTo(x1, y1+20);
            path.lineTo(bounds2.getX()-10, y1+20);
            path.lineTo(bounds2.getX()-10, y2-10);
            path.lineTo(x2, y2-10);
            path.lineTo(x2, y2);
         } 
         
      } else if((comp1.getType() == "task" && comp2.getType() != "task") //Task to another component
      || (comp1.getType() != "task" && comp2.getType() == "task") //Another component to a task
      || (comp1.getType() == "actor" && comp2.getType() == "object") //Actor to object
      || (comp1.getType() == "object" && comp2.getType() == "actor")) { //Object to actor
         
         // Pairs that reach here get a straight line between the two centres, clipped at each
         // bound by functions.intersection. Task to end point and start point to task never get
         // here, because the first branch takes them. Pairs matching neither branch, such as start
         // point to end point or actor to actor, keep an empty path and their earlier stored
         // points.
         Line2D.Double line = new Line2D.Double(bounds1.getX()+bounds1.getWidth()/2, bounds1.getY()+bounds1.getHeight()/2, bounds2.getX()+bounds2.getWidth()/2, bounds2.getY()+bounds2.getHeight()/2);
         Point intersection1 = functions.intersection(bounds1, line);
         Point intersection2 = functions.intersection(bounds2, line);
         path.moveTo(intersection1.getX(), intersection1.getY());
         path.lineTo(intersection2.getX(), intersection2.getY());
         connection.setStartPoint(intersection1);
         connection.setEndPoint(intersection2);
         
      }
      
      // The path is stored even when empty; an empty path draws nothing and intersects no
      // rectangle, so it cannot be hit by getIndexOfConnectionAt.
      connection.setPath(path);
      return path;
      
   }
   
   //Draws the calculated path of a connection, with an arrow head or an ownership marker where needed
   public void drawConnection(ConnectionView connection, Graphics g) {
      
      Graphics2D g2 = (Graphics2D)g;
      double x1, y1, x2, y2;
      ComponentView comp1, comp2;
      comp1 = connection.getComponent1();
      comp2 = connection.getComponent2();
      Rectangle bounds1 = comp1.getBounds();
      Rectangle bounds2 = comp2.getBounds();
      
      // x2 and y2 give the arrow tip, the top centre of comp2, which is where the flow route ends.
      x1 = (int)(bounds1.getX()+bounds1.getWidth()/2);
      y1 = bounds1.getY()+bounds1.getHeight();
      x2 = (int)(bounds2.getX()+bounds2.getWidth()/2);
      y2 = bounds2.getY();
      
      // Drawing the path first also refreshes the stored end point that drawOwnership reads below.
      g2.draw(calculateConnection(connection));
      // Flow pairs get an arrowhead. A task joined to an actor or object gets the ownership marker
      // only when its relation is OWNERSHIP, so participation and flow links between them show a
      // bare line.
      if((comp1.getType() == "task" && comp2.getType() == "task" ) //Task to task
      || (comp1.getType() == "start point" && comp2.getType() ==  "task" ) //Start point to task
      || (comp1.getType() == "task" && comp2.getType() == "end point" )) { //Task to end point
         drawArrowHead((int)x2, (int)y2, g);
      } else if(((comp1.getType() == "task" && (comp2.getType() == "actor" || comp2.getType() == "object")) 
      || (comp2.getType() == "task" && (comp1.getType() == "actor" || comp1.getType() == "object")))
      && connection.getRelation() == ConnectionView.OWNERSHIP){
         // For ownership between a task and an actor or object, comp2 is redrawn
         // first so the ownership marker lands on top of it at the stored end point.
         drawComponent(connection.getComponent2(), this.getGraphics());
         drawOwnership(connection.getEndPoint().getX(), connection.getEndPoint().getY(), g2);
      } 
      
   }
   
   //Draws the arrow at the end of a connection
   public void drawArrowHead(int x2, int y2, Graphics g) {
      
      // Two strokes rise 10 pixels from the tip, 5 to each side, forming a V that points down into
      // comp2. For a tip at (360,300) they end at (355,290) and (365,290).
      Line2D.Double left = new Line2D.Double(x2, y2, x2-5, y2-10);
      Line2D.Double right = new Line2D.Double(x2, y2, x2+5, y2-10);
      Graphics2D g2 = (Graphics2D)g;
      g2.draw(left);
      g2.draw(right);
      
   }
   
   //Creates a new connection between two components, asking for the relation type where needed
   public ConnectionView setupConnection(ComponentView comp1, ComponentView comp2) {
      
      // The relation is participation or ownership, or FLOW for every connection whose first end
      // is not an actor or object. The user is asked only when comp1 is an actor or
      // object and comp2 is a task, actor or object. Returns null if that dialog is cancelled, or
      // if an actor or object is the first end and the second end is any other type.
      ConnectionView connection = null;
      if(((comp1.getType() == "actor" || comp1.getType() == "object") 
      && (comp2.getType() == "task" || comp2.getType() == "actor" || comp2.getType() == "object"))
      || ((comp1.getType() == "actor" || comp1.getType() == "object")
      && (comp2.getType() == "actor" || comp2.getType() == "object"))) {
         // The dialog returns the chosen element of the options array itself, so the identity
         // checks below compare against those same literal instances.
         String relation = (String)JOptionPane.showInputDialog(this, "Select the type of relation:", "Relation Type", JOptionPane.QUESTION_MESSAGE, null, new Object[] {"Participation", "Ownership"}, "Participation");
         if(relation == "Participation") {
            connection = new ConnectionView(comp1, comp2, ConnectionView.PARTICIPATION);
         } else if(relation == "Ownership") {
            connection = new ConnectionView(comp1, comp2, ConnectionView.OWNERSHIP);
         }
      } else if(comp1.getType() != "actor" && comp1.getType() != "object") {
         // A task to actor pair therefore becomes FLOW without a dialog and stays FLOW, since Set
         // Connection Type only switches links that are already participation or ownership.
         connection = new ConnectionView(comp1, comp2, ConnectionView.FLOW);
      }
      return connection;
      
   }
   
   /**
    * Draws a component in the highlight colour. Actors and the three point kinds have their own
    * drawing; any other type is filled light blue as a shape, outlined in black and given its
    * label centred.
    */
   public void highlightComponent(ComponentView component, Graphics g) {
      
      this.g = g;
      Graphics2D g2 = (Graphics2D)(this.g);
      if(component.getType() == "actor") {
         highlightActor((ActorView)component, this.g);
      } else if(component.getType() == "start point") {
         highlightStartPoint((StartPointView)component, this.g);
      } else if(component.getType() == "end point") {
         highlightEndPoint((EndPointView)component, this.g);
      } else if(component.getType() == "fail point") {
         highlightFailPoint((FailPointView)component, this.g);
      } else {
         g2.setColor(new Color(160, 195, 235));
         g2.fill(component);
         g2.setColor(Color.black);
         g2.draw(component);
         Rectangle area = component.getBounds();
         FontRenderContext context = g2.getFontRenderContext();
         Font font = g2.getFont();
         // The baseline goes at centreY + height + boundsCenterY. For text bounds with y = -10 and
         // height 10, so centerY = -5, the baseline lands 5 below the centre and the ink spans
         // from centre-5 to centre+5.
         TextLayout layout = new TextLayout(component.getLabel(), font, context);
		   Rectangle2D bounds = layout.getBounds();
		   layout.draw(g2, (float)(area.getCenterX()-bounds.getCenterX()), (float)(area.getCenterY()+bounds.getHeight()+bounds.getCenterY()));
      }
      
   }
   
   /**
    * Squares the bounds to the shorter side, writes that square back as the view's frame and fills
    * a light blue circle in it: a 40x60 view at (100,100) becomes a 40x40 circle at (100,100).
    * After the first check, width equals height, so at most one of the two checks changes
    * anything.
    */
   public void highlightStartPoint(StartPointView startPoint, Graphics g) {
      
      Rectangle bounds = startPoint.getBounds();
      double x = bounds.getX();
      double y = bounds.getY();
      double width = bounds.getWidth();
      double height = bounds.getHeight();
      if(width < height) {
         height = width;
      }
      if(width > height) {
         width = height;
      }
      startPoint.setFrame(new Rectangle((int)x, (int)y, (int)width, (int)height));
      Ellipse2D.Double circle = new Ellipse2D.Double(x, y, width, height);
      Graphics2D g2 = (Graphics2D)g;
      g2.setColor(new Color(160, 195, 235));
      g2.fill(circle);
      g2.setColor(Color.black);
      g2.draw(circle);
         
   }
   
   /**
    * Same squaring and frame write-back as the start point, plus a black disc of half the diameter
    * in the middle: a 40x40 view at (100,100) gets a 20x20 inner disc at (110,110).
    */
   public void highlightEndPoint(EndPointView endPoint, Graphics g) {
      
      Rectangle bounds = endPoint.getBounds();
      double x = bounds.getX();
      double y = bounds.getY();
      double width = bounds.getWidth();
      double height = bounds.getHeight();
      if(width < height) {
         height = width;
      }
      if(width > height) {
         width = height;
      }
      endPoint.setFrame(new Rectangle((int)x, (int)y, (int)width, (int)height));
      Ellipse2D.Double outer = new Ellipse2D.Double(x, y, width, height);
      Ellipse2D.Double inner = new Ellipse2D.Double(x+width/4, y+height/4, width/2, height/2);
      Graphics2D g2 = (Graphics2D)g;
      g2.setColor(new Color(160, 195, 235));
      g2.fill(outer);
      g2.setColor(Color.black);
      g2.draw(outer);
      g2.fill(inner);
         
   }
   
   /**
    * Squares the bounds like the other points but does not write the square back, so the view's
    * frame keeps its own shape.
    */
   public void highlightFailPoint(FailPointView failPoint, Graphics g) {
      
      Rectangle bounds = failPoint.getBounds();
      double x = bounds.getX();
      double y = bounds.getY();
      double width = bounds.getWidth();
      double height = bounds.getHeight();
      if(width < height) {
         height = width;
      }
      if(width > height) {
         width = height;
      }
      Ellipse2D.Double circle = new Ellipse2D.Double(x, y, width, height);
      Graphics2D g2 = (Graphics2D)g;
      g2.setColor(new Color(160, 195, 235));
      g2.fill(circle);
      g2.setColor(Color.black);
      g2.draw(circle);
         
   }
   
   /**
    * Renders the diagram into a new RGB image the size of the panel, without selection handles or
    * connector highlight, then puts both back on screen. Double buffering is switched off while
    * painting into the image and switched on again afterwards.
    */
   public BufferedImage getImage() {
      
      ComponentView oldSelected = selected;
      ComponentView oldConnect1 = connect1;
      // With connect1 cleared before the paint, paintComponent does not draw its highlight into
      // the image.
      connect1 = null;
      if(selected != null) {
         // deselectComponent also sets selected to null, so paintComponent skips the handles.
         deselectComponent(selected, this.getGraphics());
      }
      if(connect1 != null) {
         drawComponent(connect1, this.getGraphics());
      }
      BufferedImage image = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = image.createGraphics();
      RepaintManager currentManager = RepaintManager.currentManager(this);
      currentManager.setDoubleBufferingEnabled(false);
      this.paint(g2);
      currentManager.setDoubleBufferingEnabled(true);
      connect1 = oldConnect1;
      if(connect1 != null) {
         highlightComponent(connect1, this.getGraphics());
      }
      if(oldSelected != null) {
         // The old selection is selected again; the top-left corner of a task or point lies
         // outside its circle, so it is found in the list, not by that corner.
         selectComponent(componentList.indexOf(oldSelected));
      }
      return image;
      
   }
   
   /**
    * Builds a fresh menu and replaces the public item fields. Delete is always present; Rename is
    * added for objects, actors and tasks, Set As Root only for tasks, and Set Connection Type only
    * for the "connection" kind, which mousePressed passes for links touching an actor or object.
    * Point kinds and "task connection" get Delete alone.
    */
   public JPopupMenu createPopupMenu(String componentType) {
      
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
      if(componentType == "object" || componentType == "actor" || componentType == "task") {
         popup.add(rename);
      }
      if(componentType == "task") {
         popup.add(setAsRoot);
      }
      if(componentType == "connection") {
         popup.add(relation);
      }
      return popup;
      
   }
   
   /**
    * Handles the four menu items, told apart by comparing the event source with the item fields.
    */
   private class ActionHandler implements ActionListener{
      
      public void actionPerformed(ActionEvent e) {
         
         // A selected component is checked first, and a selected connection only when no component
         // is selected.
         if(e.getSource() == delete) {
            if(selected != null) {
               deleteComponent(selected, getGraphics());
            } else {
               if(selectedCon != null) {
                  deleteConnection(selectedCon, getGraphics());
               }
            }
         } else if(e.getSource() == rename) {
            
            // Rename expects selected to be non-null, since the item is shown only after a
            // right-click has selected a component. The model's own type is passed to the name
            // check.
            ComponentModel comp = compData.getComponent(selected.getID());
            String newName = (String)JOptionPane.showInputDialog(FlowDrawingArea.this, "Please enter the new name for this component:", "Rename Component", JOptionPane.QUESTION_MESSAGE, null, null, selected.getLabel());
            // With a valid name, the model, updateComponent and the view label all get the new
            // name; otherwise nothing changes and a warning is shown.
            if(ConsistencyChecker.nameIsValid(newName, comp.getType())) {
               comp.setName(newName);
               compData.updateComponent(comp);
               selected.setLabel(newName);
            } else {
               JOptionPane.showMessageDialog(FlowDrawingArea.this, "The name you entered is invalid. There may already be a component with this name.\nNames must only contain letters, numbers, spaces, underscores (_) and hyphens (-).", "Invalid Name", JOptionPane.WARNING_MESSAGE);
            }
            // The area is cleared and redrawn and the handles drawn again whether or not the
            // rename succeeded, so the current label shows cleanly.
            clearArea(selected.getBounds(), getGraphics());
            repaintArea(selected.getBounds(), getGraphics());
            drawSelectionBoxes(selected.getBounds(), getGraphics());
            
         } else if(e.getSource() == setAsRoot) {
            // The owner is told about the new root only when a component is selected, but it
            // redraws its diagrams either way.
            if(selected != null) {
               owner.setSelectedTask(selected.getID());
            }
            owner.drawDiagrams();
         } else if(e.getSource() == relation) {
            int type = selectedCon.getRelation();
            // Only participation and ownership links can be switched; flow links are left alone. A
            // cancelled dialog leaves the relation as it was, and the connections are drawn again
            // so a new ownership marker shows.
            if(type == ConnectionView.PARTICIPATION || type == ConnectionView.OWNERSHIP) {
               Object[] options = {"Participation", "Ownership"};
               String relation = (String)JOptionPane.showInputDialog(FlowDrawingArea.this, "Select the type of relation:", "Relation Type", JOptionPane.QUESTION_MESSAGE, null, options, "Participation");
               if(relation == "Participation") {
                  selectedCon.setRelation(ConnectionView.PARTICIPATION);
               } else if(relation == "Ownership") {
                  selectedCon.setRelation(ConnectionView.OWNERSHIP);
               }
               repaintConnections(getGraphics());
            }
         }
         
      }
      
   }
   
   
   /**
    * Turns presses into selection, popups, resize grabs, connection building and placement, and
    * commits moves and resizes on release.
    */
   private class DiscoveryMouseAdapter extends MouseAdapter {
      
      public void mousePressed(MouseEvent e) {
         
         dragging = false;
         // Hit tests use the raw position; only new components are placed at the snapped one.
         int x = e.getX();
         int y = e.getY();
         Point coords = functions.snapToPoint(x, y);
         int snapX = (int)coords.getX();
         int snapY = (int)coords.getY();
         // A right-click on a component opens its popup, unless a resize is under way or a
         // connector state is active. Component hits are tested before connection hits, so a click
         // on a component that a line crosses picks the component.
         if(SwingUtilities.isRightMouseButton(e) && getIndexOfComponentAt(x, y) != -1 && resizing == false && state != CONNECTOR1 && state != CONNECTOR2) {
            selectComponent(getIndexOfComponentAt(x, y));
            JPopupMenu popup = createPopupMenu(selected.getType());
            popup.show(e.getComponent(), e.getX(), e.getY());
         } else if(SwingUtilities.isRightMouseButton(e) && getIndexOfConnectionAt(x, y) != -1 && resizing == false && state != CONNECTOR1 && state != CONNECTOR2) {
            selectConnection(getIndexOfConnectionAt(x, y));
            JPopupMenu popup;
            // Links touching an actor or object get the relation item; other links get a menu with
            // Delete alone.
            if((selectedCon.getComponent1().getType() == "actor")
            || (selectedCon.getComponent1().getType() == "object")
            || (selectedCon.getComponent2().getType() == "actor")
            || (selectedCon.getComponent2().getType() == "object")) {
               popup = createPopupMenu("connection");
            } else {
               popup = createPopupMenu("task connection");
            }
            popup.show(e.getComponent(), e.getX(), e.getY());
         } else {
            // A press inside one of the selection's four 6x6 handle squares starts a resize. For
            // bounds (100,100,120,80), the top-left square spans x and y from 97 up to but not
            // including 103. mouseMoved uses the same squares for its cursor.
            if(selected != null) {
               Rectangle bounds = selected.getBounds();
               Rectangle topLeft = new Rectangle((int)(bounds.getX()-3), (int)(bounds.getY()-3), 6, 6);
               Rectangle topRight = new Rectangle((int)(bounds.getX()+bounds.getWidth()-3), (int)(bounds.getY()-3), 6, 6);
               Rectangle bottomLeft = new Rectangle((int)(bounds.getX()-3), (int)(bounds.getY()+bounds.getHeight()-3), 6, 6);
               Rectangle bottomRight = new Rectangle((int)(bounds.getX()+bounds.getWidth()-3), (int)(bounds.getY()+bounds.getHeight()-3), 6, 6);
               
               if(topLeft.contains(x, y)) {
                  resizing = true;
                  resizeAt = "topLeft";
                  setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
               } else if(topRight.contains(x, y)) {
                  resizing = true;
                  resizeAt = "topRight";
                  setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
               } else if(bottomLeft.contains(x, y)) {
                  resizing = true;
                  resizeAt = "bottomLeft";
                  setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
               } else if(bottomRight.contains(x, y)) {
                  resizing = true;
                  resizeAt = "bottomRight";
                  setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
               }
            }
            // With no resize, the cascade below decides in this order: select a component, select
            // a connection, take the first or second connector end, place a new component, or
            // clear on an empty click.
            if(getIndexOfComponentAt(x, y) != -1 && resizing == false && state != CONNECTOR1 && state != CONNECTOR2) {
               selectComponent(getIndexOfComponentAt(x, y));
            } else if(getIndexOfConnectionAt(x, y) != -1 && resizing == false && state != CONNECTOR1 && state != CONNECTOR2) {
               selectConnection(getIndexOfConnectionAt(x, y));
            } else if(getIndexOfComponentAt(x, y) != -1 && state == CONNECTOR1) {
               connect1 = (ComponentView)componentList.get(getIndexOfComponentAt(x, y));
               highlightComponent(connect1, getGraphics());
               selectComponent(getIndexOfComponentAt(x, y));
               setState(CONNECTOR2);
            } else if(getIndexOfComponentAt(x, y) != -1 && state == CONNECTOR2) {
               connect2 = (ComponentView)componentList.get(getIndexOfComponentAt(x, y));
               selectComponent(getIndexOfComponentAt(x, y));
               ConnectionView connection = setupConnection(connect1, connect2);
               if(connection != null) {
                  // Both ends are drawn after the line so the line does not cover them, and the
                  // selection is set again over the new drawing.
                  connectionList.add(connection);
                  drawConnection(connection, getGraphics());
                  drawComponent(connect1, getGraphics());
                  drawComponent(connect2, getGraphics());
                  selectComponent(getIndexOfComponentAt(x, y));
               }
               setState(CONNECTOR1);
               connect1 = null;
               connect2 = null;
            } else if(getIndexOfComponentAt(x, y) == -1 && getIndexOfConnectionAt(x, y) == -1 && resizing == false 
            && (state == TASK || state == OBJECT || state == ACTOR || state == STARTPOINT || state == ENDPOINT || state == FAILPOINT) 
            && selected == null) {
               // The owner decides what to place. -1 means a new component named
               // through a dialog; any other value is the ID of an existing model, placed again
               // under its own name.
               setComponentToDraw(owner.getComponentToDraw());
               String name;
               ComponentModel model;
               // Placement needs a click on empty space with nothing selected. When something is
               // selected, the first click falls through to the clearing branch below and only the
               // next click places.
               if(state == TASK) {
                  if(toDraw == -1) {
                     // A cancelled or invalid name creates nothing. A new task is centred on the
                     // snapped point at 120x80, so for (200,100) its frame is (140,60,120,80).
                     name = JOptionPane.showInputDialog(FlowDrawingArea.this, "Please enter the name of the task:", "Enter Task Name", JOptionPane.QUESTION_MESSAGE);
                     if(ConsistencyChecker.nameIsValid(name, "task")) {
                        TaskModel task = new TaskModel(name);
                        // A new task gets its narrative, as on the structure diagram.
                        NarrativeModel newNarrative = new NarrativeModel();
                        // The task and its narrative refer to each other by ID, and the link is
                        // set before the task is added, so the model handed to compData carries
                        // it.
                        newNarrative.setTask(task.getID());
                        newNarrative.setDate(DateGenerator.generateDate());
                        task.setNarrative(newNarrative.getID());
                        model = task;
                        compData.addComponent(model);
                        new NarrativeDataManager().addNarrative(newNarrative);
                        TaskView newTask = new TaskView(name, snapX-60, snapY-40, 120, 80, model.getID().intValue());
                        componentList.add(newTask);
                        // The placement shadow is painted out before the new view is drawn and
                        // selected.
                        clearArea(shadow, getGraphics());
                        drawComponent(newTask, getGraphics());
                        selectComponent(componentList.indexOf(newTask));
                     } else {
                     JOptionPane.showMessageDialog(FlowDrawingArea.this, "The name you entered is invalid. There may already be a task with this name.\nTask names must only contain letters, numbers, spaces, underscores (_) and hyphens (-).", "Invalid Name", JOptionPane.WARNING_MESSAGE);
                     }
                  } else {
                     // An existing model is placed again under its stored name, with no name
                     // check, as a further view of the same ID.
                     model = compData.getComponent(toDraw);
                     TaskView newTask = new TaskView(model.getName(), snapX-60, snapY-40, 120, 80, model.getID().intValue());
                     componentList.add(newTask);
                     clearArea(shadow, getGraphics());
                     drawComponent(newTask, getGraphics());
                     selectComponent(componentList.indexOf(newTask));
                  }
               } else if(state == OBJECT) {
                  if(toDraw == -1) {
                     name = JOptionPane.showInputDialog(FlowDrawingArea.this, "Please enter the name of the object:", "Enter Object Name", JOptionPane.QUESTION_MESSAGE);
                     if(ConsistencyChecker.nameIsValid(name, "object")) {
                        // Objects get the same 120x80 frame centred on the snapped point as tasks.
                        model = new ObjectModel(name);
                        compData.addComponent(model);
                        ObjectView newObject = new ObjectView(name, snapX-60, snapY-40, 120, 80, model.getID().intValue());
                        componentList.add(newObject);
                        clearArea(shadow, getGraphics());
                        drawComponent(newObject, getGraphics());
                        selectComponent(componentList.indexOf(newObject));
                     } else {
                     JOptionPane.showMessageDialog(FlowDrawingArea.this, "The name you entered is invalid. There may already be an object with this name.\nObject names must only contain letters, numbers, spaces, underscores (_) and hyphens (-).", "Invalid Name", JOptionPane.WARNING_MESSAGE);
                     }
                  } else {
                     model = compData.getComponent(toDraw);
                     ObjectView newObject = new ObjectView(model.getName(), snapX-60, snapY-40, 120, 80, model.getID().intValue());
                     componentList.add(newObject);
                     clearArea(shadow, getGraphics());
                     drawComponent(newObject, getGraphics());
                     selectComponent(componentList.indexOf(newObject));
                  }
               } else if(state == ACTOR) {
                  if(toDraw == -1) {
                     name = JOptionPane.showInputDialog(FlowDrawingArea.this, "Please enter the name of the actor:", "Enter Actor Name", JOptionPane.QUESTION_MESSAGE);
                     if(ConsistencyChecker.nameIsValid(name, "actor")) {
                        model = new ActorModel(name);
                        compData.addComponent(model);
                        // Actors are 40x160, centred on the snapped point: for (200,100) the frame
                        // is (180,20,40,160).
                        ActorView newActor = new ActorView(name, snapX-20, snapY-80, 40, 160, model.getID().intValue());
                        componentList.add(newActor);
                        clearArea(shadow, getGraphics());
                        drawComponent(newActor, getGraphics());
                        selectComponent(componentList.indexOf(newActor));
                     } else {
                     JOptionPane.showMessageDialog(FlowDrawingArea.this, "The name you entered is invalid. There may already be an actor with this name.\nActor names must only contain letters, numbers, spaces, underscores (_) and hyphens (-).", "Invalid Name", JOptionPane.WARNING_MESSAGE);
                     }
                  } else {
                     model = compData.getComponent(toDraw);
                     ActorView newActor = new ActorView(model.getName(), snapX-20, snapY-80, 40, 160, model.getID().intValue());
                     componentList.add(newActor);
                     clearArea(shadow, getGraphics());
                     drawComponent(newActor, getGraphics());
                     selectComponent(componentList.indexOf(newActor));
                  }
               } else if(state == STARTPOINT) {
                  // Start, end and fail points are 40x40, centred on the snapped point.
                  StartPointView newStartPoint = new StartPointView(snapX-20, snapY-20, 40, 40);
                  // Points have no model and no name. The repaint area adds a 2-pixel margin: for
                  // a snapped point (200,100) the view is (180,80,40,40) and the repaint covers
                  // (178,78,44,44).
                  componentList.add(newStartPoint);
                  clearArea(shadow, getGraphics());
                  drawComponent(newStartPoint, getGraphics());
                  Rectangle bounds = newStartPoint.getBounds();
                  repaintArea(new Rectangle((int)(bounds.getX()-2), (int)(bounds.getY()-2), (int)(bounds.getWidth()+4), (int)(bounds.getHeight()+4)), getGraphics());
                  selectComponent(componentList.indexOf(newStartPoint));
               } else if(state == ENDPOINT) {
                  EndPointView newEndPoint = new EndPointView(snapX-20, snapY-20, 40, 40);
                  componentList.add(newEndPoint);
                  clearArea(shadow, getGraphics());
                  drawComponent(newEndPoint, getGraphics());
                  Rectangle bounds = newEndPoint.getBounds();
                  repaintArea(new Rectangle((int)(bounds.getX()-2), (int)(bounds.getY()-2), (int)(bounds.getWidth()+4), (int)(bounds.getHeight()+4)), getGraphics());
                  selectComponent(componentList.indexOf(newEndPoint));
               } else if(state == FAILPOINT) {
                  FailPointView newFailPoint = new FailPointView(snapX-20, snapY-20, 40, 40);
                  componentList.add(newFailPoint);
                  clearArea(shadow, getGraphics());
                  drawComponent(newFailPoint, getGraphics());
                  Rectangle bounds = newFailPoint.getBounds();
                  repaintArea(new Rectangle((int)(bounds.getX()-2), (int)(bounds.getY()-2), (int)(bounds.getWidth()+4), (int)(bounds.getHeight()+4)), getGraphics());
                  selectComponent(componentList.indexOf(newFailPoint));
               }
               // The new view is deselected at once, which keeps selected null so the next click
               // on empty space places another component.
               deselectComponent(selected, getGraphics());
               deselectConnection(selectedCon, getGraphics());
            } else if(getIndexOfComponentAt(x, y) == -1 && getIndexOfConnectionAt(x, y) == -1 && resizing == false) {
               // An empty click drops both selections and any first connector end; in CONNECTOR2
               // it goes back to CONNECTOR1, abandoning the half-made connection.
               deselectComponent(selected, getGraphics());
               deselectConnection(selectedCon, getGraphics());
               connect1 = null;
               if(state == CONNECTOR2) {
                  setState(CONNECTOR1);
               }
            }
         }
            
      }
      
      /**
       * Commits only after a drag. newPos is the object held in selected, with its frame already
       * changed during the drag, so the bounds read below are the final ones. A drag with no
       * selection and no resize, such as a placement outline, commits nothing here.
       */
      public void mouseReleased(MouseEvent e) {
         
         if(dragging) {
            int x = e.getX();
            int y = e.getY();
            Point coords = functions.snapToPoint(x, y);
            int snapX = (int)coords.getX();
            int snapY = (int)coords.getY();
            if(resizing) {
               // Connections are erased and then drawn again around the commit, so their routes
               // follow the new frame.
               clearConnections(getGraphics());
               clearArea(shadow, getGraphics());
               drawComponent(newPos, getGraphics());
               Rectangle bounds = selected.getBounds();
               selected = newPos;
               repaintArea(new Rectangle((int)(bounds.getX()-2), (int)(bounds.getY()-2), (int)(bounds.getWidth()+4), (int)(bounds.getHeight()+4)), getGraphics());
               selectComponent(componentList.indexOf(selected));
               repaintConnections(getGraphics());
            } else if(selected != null && resizing == false) {
               clearArea(shadow, getGraphics());
               drawComponent(newPos, getGraphics());
               Rectangle bounds = selected.getBounds();
               selected = newPos;
               repaintArea(new Rectangle((int)(bounds.getX()-2), (int)(bounds.getY()-2), (int)(bounds.getWidth()+4), (int)(bounds.getHeight()+4)), getGraphics());
               if(connect1 != null) {
                  highlightComponent(connect1, getGraphics());
               }
               selectComponent(componentList.indexOf(selected));
               clearConnections(getGraphics());
               repaintConnections(getGraphics());
            }
         }
         // Drag state is reset on every release, dragged or not, and the cursor goes back to the
         // one the current state uses.
         shadow = new Rectangle();
         startPoint = null;
         newPos = null;
         dragging = false;
         resizing = false;
         if(state == TASK || state == ACTOR || state == OBJECT || state == STARTPOINT || state == ENDPOINT || state == FAILPOINT) {
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
         } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }
      
      }
      
   }
   /**
    * Tracks the pointer without a button held: it sets cursor shapes over selection handles and
    * highlights components while connection ends are being chosen.
    */
   private class DiscoveryMouseMotionAdapter extends MouseMotionAdapter {
          
      public void mouseMoved(MouseEvent e) {   
         
         int x = e.getX();
         int y = e.getY();
         // The handle squares match those in mousePressed, so the resize cursor shows exactly
         // where a press starts a resize.
         if(selected != null) {
            Rectangle bounds = selected.getBounds();
            Rectangle topLeft = new Rectangle((int)(bounds.getX()-3), (int)(bounds.getY()-3), 6, 6);
            Rectangle topRight = new Rectangle((int)(bounds.getX()+bounds.getWidth()-3), (int)(bounds.getY()-3), 6, 6);
            Rectangle bottomLeft = new Rectangle((int)(bounds.getX()-3), (int)(bounds.getY()+bounds.getHeight()-3), 6, 6);
            Rectangle bottomRight = new Rectangle((int)(bounds.getX()+bounds.getWidth()-3), (int)(bounds.getY()+bounds.getHeight()-3), 6, 6);
            
            if(topLeft.contains(x, y)) {
               setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
            } else if(topRight.contains(x, y)) {
               setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            } else if(bottomLeft.contains(x, y)) {
               setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
            } else if(bottomRight.contains(x, y)) {
               setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else if(state == TASK || state == ACTOR || state == OBJECT || state == STARTPOINT || state == ENDPOINT || state == FAILPOINT) {
               setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            } else {
               setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
         }
         // In a connector state, the component under the pointer is highlighted unless it is the
         // first end, which already is. The selection handles are drawn again because the
         // highlight fill covers them.
         if(dragging == false && (state == CONNECTOR1 || state == CONNECTOR2)) {
            if(getIndexOfComponentAt(x, y) != -1) {
               highlighted = (ComponentView)componentList.get(getIndexOfComponentAt(x, y));
               if(highlighted != connect1) {
                  highlightComponent(highlighted, getGraphics());
                  if(selected != null) {
                     drawSelectionBoxes(selected.getBounds(), getGraphics());
                  }
               }
            } else {
               // When the pointer leaves a component, that component is drawn plain again, unless
               // it is the first end, whose highlight has to stay.
               if(highlighted != null && highlighted != connect1) {
                  drawComponent(highlighted, getGraphics());
                  if(selected != null) {
                     drawSelectionBoxes(selected.getBounds(), getGraphics());
                  }
               }
               highlighted = null;
            }
         }
      }
      
      /**
       * Ignored in connector states. Otherwise each event snaps the pointer and then resizes
       * through the grabbed handle, draws a placement outline, or moves the selected view.
       */
      public void mouseDragged(MouseEvent e) {   
         
         if(state != CONNECTOR1 && state != CONNECTOR2) {
            dragging = true;
            int x = e.getX();
            int y = e.getY();
            Point coords = functions.snapToPoint(x, y);
            int snapX = (int)coords.getX();
            int snapY = (int)coords.getY();
            if(resizing) {
               // oldArea is the frame the previous drag step wrote, not the frame at the press.
               // Each handle keeps the two edges opposite it fixed and derives the rest from them,
               // so reading the latest frame gives the same result. newAreaBounds is the previous
               // shadow grown by 10 on each side, the area redrawn after the view changes.
               Rectangle oldArea = selected.getBounds();
               Rectangle newAreaBounds = shadow.getBounds();
               newAreaBounds.setLocation((int)(newAreaBounds.getX()-10), (int)(newAreaBounds.getY()-10));
               newAreaBounds.setSize((int)(newAreaBounds.getWidth()+20), (int)(newAreaBounds.getHeight()+20));
               if(resizeAt == "topLeft") {
                  clearConnections(getGraphics());
                  clearArea(new Rectangle((int)(shadow.getX()-10), (int)(shadow.getY()-10), (int)(shadow.getWidth()+20), (int)(shadow.getHeight()+20)), getGraphics());
                  // Top-left handle: the right edge and the bottom edge stay fixed. With old
                  // bounds (100,100,120,80), a snapped point (140,120) gives (140,120,80,60). At
                  // (210,120) the width would be 10, so it is clamped: x becomes 220-20=200 and
                  // the shadow is (200,120,20,60).
                  if((oldArea.getWidth()-(snapX-oldArea.getX())) < 20 && !((oldArea.getHeight()-(snapY-oldArea.getY())) < 20)) {
                     shadow.setBounds((int)(oldArea.getX()+oldArea.getWidth()-20), snapY, 20, (int)(oldArea.getHeight()-(snapY-oldArea.getY())));
                  } else if(!((oldArea.getWidth()-(snapX-oldArea.getX())) < 20) && (oldArea.getHeight()-(snapY-oldArea.getY())) < 20) {
                     shadow.setBounds(snapX, (int)(oldArea.getHeight()+oldArea.getY()-20), (int)(oldArea.getWidth()-(snapX-oldArea.getX())), 20);
                  } else if((oldArea.getWidth()-(snapX-oldArea.getX())) < 20 && (oldArea.getHeight()-(snapY-oldArea.getY())) < 20){
                     shadow.setBounds((int)(oldArea.getX()+oldArea.getWidth()-20), (int)(oldArea.getHeight()+oldArea.getY()-20), 20, 20);
                  } else {
                     shadow.setBounds(snapX, snapY, (int)(oldArea.getWidth()-(snapX-oldArea.getX())), (int)(oldArea.getHeight()-(snapY-oldArea.getY())));
                  }
                  // Each type's branch sets the shadow as the view's frame, makes the view newPos,
                  // redraws the neighbours, restores the connector highlight and draws the
                  // outline. Tasks use the shadow as it is, other types a shadow one pixel larger
                  // in each direction.
                  if(selected.getType() == "task") {
                     TaskView oldTask = (TaskView)selected;
                     oldTask.setFrame(shadow);
                     newPos = oldTask;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(shadow, getGraphics());
                  } else if(selected.getType() == "object") {
                     ObjectView oldObject = (ObjectView)selected;
                     oldObject.setFrame(shadow);
                     newPos = oldObject;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "actor") {
                     ActorView oldActor = (ActorView)selected;
                     oldActor.setFrame(shadow);
                     newPos = oldActor;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "start point") {
                     StartPointView oldStartPoint = (StartPointView)selected;
                     oldStartPoint.setFrame(shadow);
                     newPos = oldStartPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "end point") {
                     EndPointView oldEndPoint = (EndPointView)selected;
                     oldEndPoint.setFrame(shadow);
                     newPos = oldEndPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "fail point") {
                     FailPointView oldFailPoint = (FailPointView)selected;
                     oldFailPoint.setFrame(shadow);
                     newPos = oldFailPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  }
                  // Connections were erased at the start of this step and are drawn again against
                  // the new frame; expandPanel then gets the shadow.
                  repaintConnections(getGraphics());
                  expandPanel(shadow);
               }
               if(resizeAt == "topRight") {
                  clearConnections(getGraphics());
                  clearArea(new Rectangle((int)(shadow.getX()-10), (int)(shadow.getY()-10), (int)(shadow.getWidth()+20), (int)(shadow.getHeight()+20)), getGraphics());
                  // Top-right handle: the left edge and the bottom edge stay fixed. With old
                  // bounds (100,100,120,80) and a snapped point (180,120), the width is 80 and the
                  // height 60, giving (100,120,80,60). A width below 20 becomes 20 at x=100, and a
                  // height below 20 puts the top at 180-20=160.
                  if((snapX-oldArea.getX()) < 20 && !((oldArea.getHeight()-(snapY-oldArea.getY())) < 20)) {
                     shadow.setBounds((int)(oldArea.getX()), snapY, 20, (int)(oldArea.getHeight()-(snapY-oldArea.getY())));
                  } else if(!((snapX-oldArea.getX()) < 20) && (oldArea.getHeight()-(snapY-oldArea.getY())) < 20) {
                     shadow.setBounds((int)(oldArea.getX()), (int)(oldArea.getHeight()+oldArea.getY()-20), (int)(snapX-oldArea.getX()), 20);
                  } else if((snapX-oldArea.getX()) < 20 && (oldArea.getHeight()-(snapY-oldArea.getY())) < 20){
                     shadow.setBounds((int)(oldArea.getX()), (int)(oldArea.getHeight()+oldArea.getY()-20), 20, 20);
                  } else {
                     shadow.setBounds((int)(oldArea.getX()), snapY, (int)(snapX-oldArea.getX()), (int)(oldArea.getHeight()-(snapY-oldArea.getY())));
                  }
                  if(selected.getType() == "task") {
                     TaskView oldTask = (TaskView)selected;
                     oldTask.setFrame(shadow);
                     newPos = oldTask;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(shadow, getGraphics());
                  } else if(selected.getType() == "object") {
                     ObjectView oldObject = (ObjectView)selected;
                     oldObject.setFrame(shadow);
                     newPos = oldObject;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "actor") {
                     ActorView oldActor = (ActorView)selected;
                     oldActor.setFrame(shadow);
                     newPos = oldActor;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "start point") {
                     StartPointView oldStartPoint = (StartPointView)selected;
                     oldStartPoint.setFrame(shadow);
                     newPos = oldStartPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "end point") {
                     EndPointView oldEndPoint = (EndPointView)selected;
                     oldEndPoint.setFrame(shadow);
                     newPos = oldEndPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "fail point") {
                     FailPointView oldFailPoint = (FailPointView)selected;
                     oldFailPoint.setFrame(shadow);
                     newPos = oldFailPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  }
                  repaintConnections(getGraphics());
                  expandPanel(shadow);
               }
               if(resizeAt == "bottomLeft") {
                  clearConnections(getGraphics());
                  clearArea(new Rectangle((int)(shadow.getX()-10), (int)(shadow.getY()-10), (int)(shadow.getWidth()+20), (int)(shadow.getHeight()+20)), getGraphics());
                  // Bottom-left handle: the old top edge and right edge stay fixed. A side that
                  // would fall below 20 is clamped to 20 against those fixed edges.
                  if((oldArea.getWidth()+(oldArea.getX()-snapX)) < 20 && !((snapY-oldArea.getY()) < 20)) {
                     // With old bounds (100,100,120,80) and a snapped point (140,150), the width
                     // is 220-140=80 and the height 150-100=50, giving (140,100,80,50). At snapped
                     // x 210 the width would be 10, so the shadow starts at 200 with width 20.
                     shadow.setBounds((int)(oldArea.getX()+oldArea.getWidth()-20), (int)(oldArea.getY()), 20, (int)(snapY-oldArea.getY()));
                  } else if(!((oldArea.getWidth()+(oldArea.getX()-snapX)) < 20) && (snapY-oldArea.getY()) < 20) {
                     shadow.setBounds(snapX, (int)(oldArea.getY()), (int)(oldArea.getWidth()+(oldArea.getX()-snapX)), 20);
                  } else if((oldArea.getWidth()+(oldArea.getX()-snapX)) < 20 && (snapY-oldArea.getY()) < 20){
                     shadow.setBounds((int)(oldArea.getX()+oldArea.getWidth()-20), (int)(oldArea.getY()), 20, 20);
                  } else {
                     shadow.setBounds(snapX, (int)(oldArea.getY()), (int)(oldArea.getWidth()+(oldArea.getX()-snapX)), (int)(snapY-oldArea.getY()));
                  }
                  if(selected.getType() == "task") {
                     TaskView oldTask = (TaskView)selected;
                     oldTask.setFrame(shadow);
                     newPos = oldTask;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(shadow, getGraphics());
                  } else if(selected.getType() == "object") {
                     ObjectView oldObject = (ObjectView)selected;
                     oldObject.setFrame(shadow);
                     newPos = oldObject;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "actor") {
                     ActorView oldActor = (ActorView)selected;
                     oldActor.setFrame(shadow);
                     newPos = oldActor;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "start point") {
                     StartPointView oldStartPoint = (StartPointView)selected;
                     oldStartPoint.setFrame(shadow);
                     newPos = oldStartPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "end point") {
                     EndPointView oldEndPoint = (EndPointView)selected;
                     oldEndPoint.setFrame(shadow);
                     newPos = oldEndPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "fail point") {
                     FailPointView oldFailPoint = (FailPointView)selected;
                     oldFailPoint.setFrame(shadow);
                     newPos = oldFailPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  }
                  repaintConnections(getGraphics());
                  expandPanel(shadow);
               }
               if(resizeAt == "bottomRight") {
                  clearConnections(getGraphics());
                  clearArea(new Rectangle((int)(shadow.getX()-10), (int)(shadow.getY()-10), (int)(shadow.getWidth()+20), (int)(shadow.getHeight()+20)), getGraphics());
                  // Bottom-right handle: the left and top edges stay fixed and the size comes
                  // straight from the pointer, so old (100,100,120,80) and snapped (260,200) give
                  // (100,100,160,100). The third check is needed because the second setSize puts
                  // the raw width back: for a raw 10x10 the first makes 20x10, the second 10x20
                  // and the third 20x20.
                  shadow = new Rectangle((int)oldArea.getX(), (int)oldArea.getY(), (int)(snapX-oldArea.getX()), (int)(snapY-oldArea.getY()));
                  if((snapX-oldArea.getX()) < 20) {
                     shadow.setSize(20, (int)(snapY-oldArea.getY()));
                  }
                  if((snapY-oldArea.getY()) < 20) {
                     shadow.setSize((int)(snapX-oldArea.getX()), 20);
                  }
                  if((snapX-oldArea.getX()) < 20 && (snapY-oldArea.getY()) < 20) {
                     shadow.setSize(20, 20);
                  }
                  if(selected.getType() == "task") {
                     TaskView oldTask = (TaskView)selected;
                     oldTask.setFrame(shadow);
                     newPos = oldTask;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(shadow, getGraphics());
                  } else if(selected.getType() == "object") {
                     ObjectView oldObject = (ObjectView)selected;
                     oldObject.setFrame(shadow);
                     newPos = oldObject;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "actor") {
                     ActorView oldActor = (ActorView)selected;
                     oldActor.setFrame(shadow);
                     newPos = oldActor;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "start point") {
                     StartPointView oldStartPoint = (StartPointView)selected;
                     oldStartPoint.setFrame(shadow);
                     newPos = oldStartPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "end point") {
                     EndPointView oldEndPoint = (EndPointView)selected;
                     oldEndPoint.setFrame(shadow);
                     newPos = oldEndPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  } else if(selected.getType() == "fail point") {
                     FailPointView oldFailPoint = (FailPointView)selected;
                     oldFailPoint.setFrame(shadow);
                     newPos = oldFailPoint;
                     repaintArea(newAreaBounds, getGraphics());
                     if(connect1 != null) {
                        highlightComponent(connect1, getGraphics());
                     }
                     drawShadow(new Rectangle((int)shadow.getX(), (int)shadow.getY(), (int)(shadow.getWidth()+1), (int)(shadow.getHeight()+1)), getGraphics());
                  }
                  repaintConnections(getGraphics());
                  expandPanel(shadow);
               }
            }
            // Placement outline from the anchor to the snapped pointer, taken only when that
            // rectangle touches no component; otherwise the last free outline stays. An anchor
            // (100,100) and a pointer (220,180) give (100,100,120,80).
            if(startPoint != null && (state == TASK || state == OBJECT || state == ACTOR || state == STARTPOINT || state == ENDPOINT || state == FAILPOINT)) {
               int startX = (int)(startPoint.getX());
               int startY = (int)(startPoint.getY());
               clearArea(shadow, getGraphics());
               if(connect1 != null) {
                  highlightComponent(connect1, getGraphics());
               }
               if(areaIsEmpty(new Rectangle(startX, startY, snapX-startX, snapY-startY))) {
                  shadow = new Rectangle(startX, startY, snapX-startX, snapY-startY);
               }
               drawShadow(shadow, getGraphics());
               expandPanel(shadow);
            } else if(selected != null && resizing == false) {
               //Code for dragging a component with the mouse
               setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
               // The old connections, the view's current area and the previous shadow are painted
               // out first. recaptureArea is that previous shadow grown by 1, and it is redrawn
               // after the move to restore neighbours the shadow overlapped.
               clearConnections(getGraphics());
               clearArea(selected.getBounds(), getGraphics());
               clearArea(shadow, getGraphics());
               if(connect1 != null) {
                  highlightComponent(connect1, getGraphics());
               }
               Rectangle recaptureArea = shadow.getBounds();
               recaptureArea.setLocation((int)(recaptureArea.getX()-1), (int)(recaptureArea.getY()-1));
               recaptureArea.setSize((int)(recaptureArea.getWidth()+2), (int)(recaptureArea.getHeight()+2));
               Rectangle bounds = selected.getBounds();
               shadow = new Rectangle(snapX, snapY, (int)(bounds.getWidth()+1), (int)(bounds.getHeight()+1));
               // setFrameFromCenter takes half the width and height from the corner, so the extra
               // pixel added just above is dropped and then put back. For bounds 120x80 and a
               // snapped point (200,100), the corner is (140,60) and the shadow becomes
               // (140,60,121,81), centred on the pointer.
               shadow.setFrameFromCenter(snapX, snapY, (int)(snapX-(bounds.getWidth()/2)), (int)(snapY-(bounds.getHeight()/2)));
               shadow.setSize((int)(bounds.getWidth()+1), (int)(bounds.getHeight()+1));
               // Each coordinate gets its own remainder modulo 20 added, so 140 stays 140, 150
               // becomes 160 and 145 becomes 150.
               shadow.setLocation((int)(shadow.getX()+(shadow.getX()%20)), (int)(shadow.getY()+(shadow.getY()%20)));
               // A shadow whose x is below 20 is rebuilt at (20, snapY), so the pointer then marks
               // its top edge rather than its centre; a y below 20 rebuilds it at (snapX, 20) in
               // the same way.
               if(shadow.getX() < 20) {
               shadow = new Rectangle(20, snapY, (int)(bounds.getWidth()+1), (int)(bounds.getHeight()+1));
               }
               if(shadow.getY() < 20) {
               shadow = new Rectangle(snapX, 20, (int)(bounds.getWidth()+1), (int)(bounds.getHeight()+1));
               }
               if(selected.getType() == "task") {
                  TaskView oldTask = (TaskView)selected;
                  // The view's frame is the shadow minus the extra pixel, so shadow
                  // (140,60,121,81) gives frame (140,60,120,80). Setting the frame moves the view
                  // itself during the drag, so hit tests see the new place before the release.
                  oldTask.setFrame(new Rectangle((int)(shadow.getX()), (int)(shadow.getY()), (int)(shadow.getWidth()-1), (int)(shadow.getHeight()-1)));
                  newPos = oldTask;
                  repaintArea(recaptureArea, getGraphics());
                  if(connect1 != null) {
                     highlightComponent(connect1, getGraphics());
                  }
                  drawShadow(shadow, getGraphics());
               } else if(selected.getType() == "object") {
                  ObjectView oldObject = (ObjectView)selected;
                  oldObject.setFrame(new Rectangle((int)(shadow.getX()), (int)(shadow.getY()), (int)(shadow.getWidth()-1), (int)(shadow.getHeight()-1)));
                  newPos = oldObject;
                  repaintArea(recaptureArea, getGraphics());
                  if(connect1 != null) {
                     highlightComponent(connect1, getGraphics());
                  }
                  drawShadow(shadow, getGraphics());
               } else if(selected.getType() == "actor") {
                  ActorView oldActor = (ActorView)selected;
                  oldActor.setFrame(new Rectangle((int)(shadow.getX()), (int)(shadow.getY()), (int)(shadow.getWidth()-1), (int)(shadow.getHeight()-1)));
                  newPos = oldActor;
                  repaintArea(recaptureArea, getGraphics());
                  if(connect1 != null) {
                     highlightComponent(connect1, getGraphics());
                  }
                  drawShadow(shadow, getGraphics());
               } else if(selected.getType() == "start point") {
                  StartPointView oldStartPoint = (StartPointView)selected;
                  oldStartPoint.setFrame(new Rectangle((int)(shadow.getX()), (int)(shadow.getY()), (int)(shadow.getWidth()-1), (int)(shadow.getHeight()-1)));
                  newPos = oldStartPoint;
                  repaintArea(recaptureArea, getGraphics());
                  if(connect1 != null) {
                     highlightComponent(connect1, getGraphics());
                  }
                  drawShadow(shadow, getGraphics());
               } else if(selected.getType() == "end point") {
                  EndPointView oldEndPoint = (EndPointView)selected;
                  oldEndPoint.setFrame(new Rectangle((int)(shadow.getX()), (int)(shadow.getY()), (int)(shadow.getWidth()-1), (int)(shadow.getHeight()-1)));
                  newPos = oldEndPoint;
                  repaintArea(recaptureArea, getGraphics());
                  if(connect1 != null) {
                     highlightComponent(connect1, getGraphics());
                  }
                  drawShadow(shadow, getGraphics());
               } else if(selected.getType() == "fail point") {
                  FailPointView oldFailPoint = (FailPointView)selected;
                  oldFailPoint.setFrame(new Rectangle((int)(shadow.getX()), (int)(shadow.getY()), (int)(shadow.getWidth()-1), (int)(shadow.getHeight()-1)));
                  newPos = oldFailPoint;
                  repaintArea(recaptureArea, getGraphics());
                  if(connect1 != null) {
                     highlightComponent(connect1, getGraphics());
                  }
                  drawShadow(shadow, getGraphics());
               }
               // Connections are drawn again so they follow the moved view.
               repaintConnections(getGraphics());
               expandPanel(shadow);
            }
         }
      }
      
   }
}
