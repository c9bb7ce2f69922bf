package discovery.gui;

import discovery.data.ComponentDataManager;
import discovery.data.Configuration;
import discovery.model.ConsistencyChecker;
import discovery.model.PushPopper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class MainScreen extends JFrame{
  
  //The following is a list of variables representing the various interface components
  
  //top level panes
  private Container contentPane;
  /**
   * Tab indices are fixed by the addTab order: 0 is structure, 1 is flow and 2 is narrative.
   * Printing, export, delete and getComponentToDraw all depend on them.
   */
  private JTabbedPane drawingTabs;
  private JTabbedPane statusTabs;
  private JSplitPane structureSplit;
  private JSplitPane flowSplit;
  private JSplitPane narrativeSplit;
  
  //lists to contain the available components for the structure and flow drawing areas
  private JList sList;
  private JList fList;
  /**
   * Holds the rows last given to a list: the "New ..." placeholder followed by the sorted names.
   */
  private Vector listContents;
  /**
   * Maps component names to their ids, stored as strings. It is replaced on every showList call
   * and shared by both lists.
   */
  private TreeMap list;
  
  //scroll panes for the component lists and drawing areas
  private JScrollPane structureScroll;
  private JScrollPane flowScroll;
  private JScrollPane sListScroll;
  private JScrollPane fListScroll;
  
  //panels to contain the palette buttons for the structure and flow drawing areas
  private JPanel structurePalette;
  private JPanel flowPalette;
  private JPanel narrativePalette;
  
  //palette buttons
  private JButton sCursor;
  private JButton sTask;
  private JButton sObject;
  private JButton sActor;
  private JButton sConnector;
  private JButton fCursor;
  private JButton fTask;
  private JButton fObject;
  private JButton fActor;
  private JButton fConnector;
  private JButton fStart;
  private JButton fEnd;
  private JButton fException;
  private JButton fFail;
  private JButton fFork;
  private JButton fJoin;
  private JButton nPop;
  private JButton nPush;
  private JButton nSave;
  
  //diagram drawing areas
  private StructureDrawingArea structureArea;
  private FlowDrawingArea flowArea;
  private NarrativeScreen narrativeScreen;
  private JPanel narrativePanel;
  
  //panel to contain the toolbar buttons
  private JToolBar toolbar;
  
  //toolbar buttons
  private JButton newDia;
  private JButton save;
  private JButton load;
  private JButton print;
  private JButton export;
  private JButton back;
  private JButton next;
  private JButton up;
  private JButton undo;
  private JButton redo;
  private JButton delete;
  private JButton arrange;
  private JButton taskList;
  private JButton search;
  
  //label to display th currently select task
  private JLabel current;
  
  //the search text field
  private JTextField searchBar;
  
  //combo box for search results
  private JComboBox results;
  
  //menubar and various menus and menu items
  private JMenuBar menubar;
  private JMenu file;
  private JMenu edit;
  private JMenu view;
  private JMenu diagram;
  private JMenu tools;
  private JMenu help;
  private JMenuItem newM;
  private JMenuItem saveM;
  private JMenuItem saveAsM;
  private JMenuItem loadM;
  private JMenuItem printM;
  private JMenuItem exportM;
  private JMenuItem quitM;
  private JMenuItem helpM;
  private JMenuItem aboutM;
  private JMenuItem undoM;
  private JMenuItem redoM;
  private JMenuItem deleteM;
  private JMenuItem nextM;
  private JMenuItem backM;
  private JMenuItem upM;
  private JMenuItem taskM;
  private JMenuItem arrangeM;
  private JMenuItem newDiaM;
  private JMenuItem workspaceM;
  
  //handles events for all the main screen buttons, menus, etc.
  private ActionHandler handler;
  
  //stores the palette buttons for easy access
  private ArrayList sPaletteList;
  /**
   * Holds exactly the flow palette buttons, in the same role as sPaletteList.
   */
  private ArrayList fPaletteList;
  
  //variables for the little boat icon at the top left of the main window
  private Toolkit tk;
  /**
   * Also used as the icon of the About dialog.
   */
  private Image shipImg;
  
  //GUIFunctions contains all of the methods for adding, removing or changing the
  //main screen interface
  private GUIFunctions functions;
  
  //ComponentDataManager contains all of the methods for getting task, object and
  //actor data from the database
  private ComponentDataManager compData;
  
  //name of the currently selected task
  private String currentTask;
  
  //unique id of the currently selected task
  private int currentTaskID;
  
  //current push up / push down depth level
  private int depth;
  
  //name of the currently open project
  private String currentProject;
  
  //search results are stored in this TreeMap
  private TreeMap searchResults;
  
  //MainScreen constructor
  public MainScreen(int width, int height){
    
    //do the initial setup of the window
    setSize(width, height);
    // The window never closes by itself. Closing goes only through the confirmation in the window
    // listener added below.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    setTitle("Discovery Method Diagram Editor");
    setExtendedState(this.getExtendedState()|JFrame.MAXIMIZED_BOTH);
    
    //initialize the boat icon variables
    tk=Toolkit.getDefaultToolkit();
    // Toolkit.createImage resolves this path against the working directory. The icons below are
    // loaded with getResource, relative to this class's package.
    shipImg=tk.createImage("Images/ship.png");
    this.setIconImage(shipImg);
    
    //attempt to set the windows look and feel
    try {
      // This is set before the Swing children are created so they pick up this look and feel. If
      // the class is unavailable, for example on non-Windows platforms, the exceptions are
      // swallowed and the default look and feel stays.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch (InstantiationException e) {}
    catch (ClassNotFoundException e) {}
    catch (UnsupportedLookAndFeelException e) {}
    catch (IllegalAccessException e) {}
    
    //create a window listener to override the default window closing behavior
    this.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent event){
        
        //make sure they really want to quit
        int quit=JOptionPane.showConfirmDialog(
            MainScreen.this, "Are you sure you want to exit the Discovery Method " +
        "Diagram Editor?", "Quit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        
        //if they do, stop the program
        if(quit==JOptionPane.YES_OPTION){
          // Any other answer, including closing the dialog, keeps the program running.
          System.exit(0);
        }
      }
    });
    
    //intialize the drawing area components
    structureArea=new StructureDrawingArea(0, 0, width-190, height-110, this);
    // The drawing areas are sized from the window size. For example, a 1200x900 window gives areas
    // preferred at 1010x790.
    structureArea.setPreferredSize(new Dimension(width-190, height-110));
    flowArea=new FlowDrawingArea(0, 0, width-190, height-110, this);
    flowArea.setPreferredSize(new Dimension(width-190, height-110));
    narrativeScreen = new NarrativeScreen(this);
    narrativeScreen.setPreferredSize(new Dimension(801,601));
    narrativePanel = new JPanel();
    // GridBagLayout with a single unconstrained child centres it at its preferred size, so the
    // narrative keeps its 801x601 size instead of stretching.
    narrativePanel.setLayout(new GridBagLayout());
    narrativePanel.add(narrativeScreen);
    
    //create the structure and flow scroll panes and increase the scrolling speed
    structureScroll = new JScrollPane(structureArea);
    // A block increment of 20 pixels controls how far a click in the scrollbar track moves.
    structureScroll.getHorizontalScrollBar().setBlockIncrement(20);
    structureScroll.getVerticalScrollBar().setBlockIncrement(20);
    flowScroll = new JScrollPane(flowArea);
    flowScroll.getHorizontalScrollBar().setBlockIncrement(20);
    flowScroll.getVerticalScrollBar().setBlockIncrement(20);
    
    //initialize the component lists and set them to only allow one selection at a time
    sList = new JList(new Vector());
    fList = new JList(new Vector());
    sList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    //create the component list scroll panes
    sListScroll = new JScrollPane(sList);
    fListScroll = new JScrollPane(fList);
    
    //creates the panel for palette controls for the structure drawing area
    structurePalette = new JPanel(new GridBagLayout());
    // GridBagLayout copies the constraints on each add. Changing gridy and weighty on this one
    // object between adds does not affect components already placed.
    GridBagConstraints gbcsE = new GridBagConstraints();
    gbcsE.fill=GridBagConstraints.BOTH;
    gbcsE.weightx=1.0;
    
    //create the palette buttons and their icons
    ImageIcon cursorIcon=new ImageIcon(getClass().getResource("Images/cursor.png"));
    // getResource paths are relative to the discovery.gui package. Each image must be found there,
    // or the ImageIcon constructor fails and the window is never built.
    ImageIcon taskIcon=new ImageIcon(getClass().getResource("Images/task.png"));
    ImageIcon objectIcon=new ImageIcon(getClass().getResource("Images/object.png"));
    ImageIcon actorIcon=new ImageIcon(getClass().getResource("Images/actor.png"));
    ImageIcon connIcon=new ImageIcon(getClass().getResource("Images/connection.png"));
    sCursor = new JButton("Select", cursorIcon);
    sCursor.setToolTipText("Return to default state");
    sCursor.setHorizontalAlignment(SwingConstants.LEFT);
    sCursor.setIconTextGap(25);
    sTask = new JButton("Task", taskIcon);
    sTask.setToolTipText("Draw a task");
    sTask.setHorizontalAlignment(SwingConstants.LEFT);
    sTask.setIconTextGap(25);
    sObject = new JButton("Object", objectIcon);
    sObject.setToolTipText("Draw an object");
    sObject.setHorizontalAlignment(SwingConstants.LEFT);
    sObject.setIconTextGap(25);
    sActor = new JButton("Actor", actorIcon);
    sActor.setToolTipText("Draw an actor");
    sActor.setHorizontalAlignment(SwingConstants.LEFT);
    sActor.setIconTextGap(25);
    sConnector = new JButton("Connection", connIcon);
    sConnector.setToolTipText("Draw a connection");
    sConnector.setHorizontalAlignment(SwingConstants.LEFT);
    sConnector.setIconTextGap(25);
    // This list holds exactly the structure palette buttons, so highlightButton can clear them all
    // before selecting one. A button left out of it would stay highlighted alongside the new one.
    sPaletteList=new ArrayList();
    
    //add the buttons to the panel
    gbcsE.anchor=GridBagConstraints.NORTH;
    // Buttons get no vertical weight and are anchored to the top. The component list added after
    // them takes all extra height.
    gbcsE.weighty=0.0;
    gbcsE.gridy=0;
    structurePalette.add(sCursor, gbcsE);
    sPaletteList.add(sCursor);
    gbcsE.gridy=1;
    structurePalette.add(sTask, gbcsE);
    sPaletteList.add(sTask);
    gbcsE.gridy=2;
    structurePalette.add(sObject, gbcsE);
    sPaletteList.add(sObject);
    gbcsE.gridy=3;
    structurePalette.add(sActor, gbcsE);
    sPaletteList.add(sActor);
    gbcsE.gridy=4;
    structurePalette.add(sConnector, gbcsE);
    sPaletteList.add(sConnector);
    
    //add the component list to the panel
    gbcsE.weighty=1.0;
    // The list must sit one row below the last palette button. Five buttons use rows 0 to 4.
    gbcsE.gridy=5;
    structurePalette.add(sListScroll, gbcsE);
    
    //highlight the default button
    highlightButton(sCursor, sPaletteList);
    
    //creates the panel for palette controls for the flow drawing area
    flowPalette = new JPanel(new GridBagLayout());
    GridBagConstraints gbcfE = new GridBagConstraints();
    gbcfE.fill=GridBagConstraints.BOTH;
    gbcfE.weightx=1.0;
    
    //create the palette buttons and their icons
    ImageIcon startIcon=new ImageIcon(getClass().getResource("Images/start.png"));
    ImageIcon endIcon=new ImageIcon(getClass().getResource("Images/end.png"));
    ImageIcon failIcon=new ImageIcon(getClass().getResource("Images/fail.png"));
    ImageIcon excIcon=new ImageIcon(getClass().getResource("Images/exception.png"));
    ImageIcon forkIcon=new ImageIcon(getClass().getResource("Images/fork.png"));
    ImageIcon joinIcon=new ImageIcon(getClass().getResource("Images/join.png"));
    // The cursor, task, object, actor and connection icons are shared with the structure palette
    // rather than loaded twice.
    fCursor = new JButton("Select", cursorIcon);
    fCursor.setToolTipText("Return to default state");
    fCursor.setHorizontalAlignment(SwingConstants.LEFT);
    fCursor.setIconTextGap(25);
    fTask = new JButton("Task", taskIcon);
    fTask.setToolTipText("Draw a task");
    fTask.setHorizontalAlignment(SwingConstants.LEFT);
    fTask.setIconTextGap(25);
    fObject = new JButton("Object", objectIcon);
    fObject.setToolTipText("Draw an object");
    fObject.setHorizontalAlignment(SwingConstants.LEFT);
    fObject.setIconTextGap(25);
    fActor = new JButton("Actor", actorIcon);
    fActor.setToolTipText("Draw an actor");
    fActor.setHorizontalAlignment(SwingConstants.LEFT);
    fActor.setIconTextGap(25);
    fConnector = new JButton("Connection", connIcon);
    fConnector.setToolTipText("Draw a connection");
    fConnector.setHorizontalAlignment(SwingConstants.LEFT);
    fConnector.setIconTextGap(25);
    fStart = new JButton("Start Point", startIcon);
    fStart.setToolTipText("Draw a new flow start point");
    fStart.setHorizontalAlignment(SwingConstants.LEFT);
    fStart.setIconTextGap(25);
    fEnd = new JButton("End Point", endIcon);
    fEnd.setToolTipText("Draw a new flow end point");
    fEnd.setHorizontalAlignment(SwingConstants.LEFT);
    fEnd.setIconTextGap(25);
    fFail = new JButton("Failure Point", failIcon);
    fFail.setToolTipText("Draw a new flow failure point");
    fFail.setHorizontalAlignment(SwingConstants.LEFT);
    fFail.setIconTextGap(25);
    fException = new JButton("Exception Point", excIcon);
    fException.setToolTipText("Draw a new flow exception point");
    fException.setHorizontalAlignment(SwingConstants.LEFT);
    fException.setIconTextGap(25);
    fFork = new JButton("Parallel Fork", forkIcon);
    fFork.setToolTipText("Draw a new flow parallel fork");
    fFork.setHorizontalAlignment(SwingConstants.LEFT);
    fFork.setIconTextGap(25);
    fJoin = new JButton("Parallel Join", joinIcon);
    fJoin.setToolTipText("Draw a new flow paraellel join");
    fJoin.setHorizontalAlignment(SwingConstants.LEFT);
    fJoin.setIconTextGap(25);
    fPaletteList=new ArrayList();
    
    //add the buttons to the panel
    gbcfE.anchor=GridBagConstraints.NORTH;
    gbcfE.weighty=0.0;
    gbcfE.gridy=0;
    flowPalette.add(fCursor, gbcfE);
    fPaletteList.add(fCursor);
    gbcfE.gridy=1;
    flowPalette.add(fTask, gbcfE);
    fPaletteList.add(fTask);
    gbcfE.gridy=2;
    flowPalette.add(fObject, gbcfE);
    fPaletteList.add(fObject);
    gbcfE.gridy=3;
    flowPalette.add(fActor, gbcfE);
    fPaletteList.add(fActor);
    gbcfE.gridy=4;
    flowPalette.add(fConnector, gbcfE);
    fPaletteList.add(fConnector);
    gbcfE.gridy=5;
    flowPalette.add(fStart, gbcfE);
    fPaletteList.add(fStart);
    gbcfE.gridy=6;
    flowPalette.add(fEnd, gbcfE);
    fPaletteList.add(fEnd);
    gbcfE.gridy=7;
    flowPalette.add(fFail, gbcfE);
    fPaletteList.add(fFail);
    gbcfE.gridy=8;
    flowPalette.add(fException, gbcfE);
    fPaletteList.add(fException);
    gbcfE.gridy=9;
    flowPalette.add(fFork, gbcfE);
    fPaletteList.add(fFork);
    gbcfE.gridy=10;
    flowPalette.add(fJoin, gbcfE);
    fPaletteList.add(fJoin);
    
    //add the component list to the panel
    gbcfE.weighty=1.0;
    // Eleven flow buttons use rows 0 to 10, so the list goes in row 11. Adding a button means
    // moving this row down.
    gbcfE.gridy=11;
    flowPalette.add(fListScroll, gbcfE);
    
    //highlight the default button
    highlightButton(fCursor, fPaletteList);
    
    //creates the panel for palette controls for the narrative screen
    narrativePalette = new JPanel(new GridBagLayout());
    GridBagConstraints gbcnE = new GridBagConstraints();
    // HORIZONTAL fill keeps the narrative buttons at their natural height.
    gbcnE.fill=GridBagConstraints.HORIZONTAL;
    gbcnE.weightx=1.0;
    
    //create the palette buttons and their icons
    ImageIcon saveNImg=new ImageIcon(getClass().getResource("Images/saveNar.png"));
    ImageIcon pushImg=new ImageIcon(getClass().getResource("Images/push.png"));
    ImageIcon popImg=new ImageIcon(getClass().getResource("Images/pop.png"));
    nSave = new JButton("Save Narrative", saveNImg);
    nSave.setToolTipText("Save this narrative");
    nSave.setHorizontalAlignment(SwingConstants.LEFT);
    nSave.setIconTextGap(25);
    nPush = new JButton("Push Down", pushImg);
    nPush.setToolTipText("Split this task and create a subtask");
    nPush.setHorizontalAlignment(SwingConstants.LEFT);
    nPush.setIconTextGap(25);
    nPop = new JButton("Pop Up", popImg);
    nPop.setToolTipText("Merge this task with its parent");
    nPop.setHorizontalAlignment(SwingConstants.LEFT);
    nPop.setIconTextGap(25);
    
    //add the buttons to the panel
    gbcnE.anchor=GridBagConstraints.NORTH;
    gbcnE.weighty=0.0;
    gbcnE.gridy=0;
    narrativePalette.add(nSave, gbcnE);
    gbcnE.gridy=1;
    narrativePalette.add(nPush, gbcnE);
    gbcnE.gridy=2;
    // The last button carries all the spare height. With NORTH anchoring, the three buttons stay
    // packed at the top.
    gbcnE.weighty=1.0;
    narrativePalette.add(nPop, gbcnE);
    
    //set up the panels for the structure and flow drawing areas
    structureSplit=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, structureScroll, structurePalette);
    // The divider starts 200 pixels from the right edge. With width 1200 it sits at 1000, leaving
    // the rest to the palette.
    structureSplit.setOneTouchExpandable(true);
    structureSplit.setDividerLocation(width-200);
    structureSplit.setDividerSize(7);
    structureArea.setMinimumSize(new Dimension(width-160, 0));
    structurePalette.setMinimumSize(new Dimension(160, 0));
    flowSplit=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, flowScroll, flowPalette);
    flowSplit.setOneTouchExpandable(true);
    flowSplit.setDividerLocation(width-200);
    flowSplit.setDividerSize(7);
    flowArea.setMinimumSize(new Dimension(width-160, 0));
    flowPalette.setMinimumSize(new Dimension(160, 0));

    //set up the panel for the narrative screen
    narrativeSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, narrativePanel, narrativePalette);
    narrativeSplit.setOneTouchExpandable(true);
    narrativeSplit.setDividerLocation(width-200);
    narrativeSplit.setDividerSize(7);
    narrativePalette.setMinimumSize(new Dimension(160, 0));
    
    //creates the panel to contain the drawing area tabs
    drawingTabs=new JTabbedPane();
    // The content pane has no layout manager, so every child needs explicit bounds. With a
    // 1200x900 window the tabs take 1170x790, starting at (15,70) below the toolbar.
    drawingTabs.setBounds(15, 70, width-30, height-110);
    
    //adds the tabs to the drawing area tabbed pane
    drawingTabs.addTab("Task Structure", null, structureSplit, "View the Task Structure Diagram for the currently selected task");
    drawingTabs.addTab("Task Flow", null, flowSplit, "View the Task Flow Diagram for the currently selected task");
    drawingTabs.addTab("Narrative", null, narrativeSplit, "View the Narrative for the currently selected task");
    
    //creates the panel to contain the status information tabs
    statusTabs=new JTabbedPane();
    statusTabs.setBounds(15, 70, width-30, height-110);
    
    //creates the toolbar buttons
    ImageIcon newIcon=new ImageIcon(getClass().getResource("Images/new.png"));
    newDia=new JButton(newIcon);
    newDia.setToolTipText("Create A New Diagram");
    ImageIcon openIcon=new ImageIcon(getClass().getResource("Images/load.png"));
    load=new JButton(openIcon);
    load.setToolTipText("Load project");
    ImageIcon saveIcon=new ImageIcon(getClass().getResource("Images/save.png"));
    save=new JButton(saveIcon);
    save.setToolTipText("Save changes");
    ImageIcon printIcon=new ImageIcon(getClass().getResource("Images/print.png"));
    print=new JButton(printIcon);
    print.setToolTipText("Print this diagram");
    ImageIcon exportIcon=new ImageIcon(getClass().getResource("Images/export.png"));
    export=new JButton(exportIcon);
    export.setToolTipText("Export diagram to image file");
    ImageIcon backIcon=new ImageIcon(getClass().getResource("Images/back.png"));
    back=new JButton(backIcon);
    back.setToolTipText("Go back to the previous diagram");
    ImageIcon nextIcon=new ImageIcon(getClass().getResource("Images/next.png"));
    next=new JButton(nextIcon);
    next.setToolTipText("Go to the next diagram");
    ImageIcon upIcon=new ImageIcon(getClass().getResource("Images/up.png"));
    up=new JButton(upIcon);
    up.setToolTipText("View the parent of this task");
    ImageIcon undoIcon=new ImageIcon(getClass().getResource("Images/undo.png"));
    undo=new JButton(undoIcon);
    undo.setToolTipText("Undo the last action");
    ImageIcon redoIcon=new ImageIcon(getClass().getResource("Images/redo.png"));
    redo=new JButton(redoIcon);
    redo.setToolTipText("Redo the last undone action");
    ImageIcon deleteIcon=new ImageIcon(getClass().getResource("Images/delete.png"));
    delete=new JButton(deleteIcon);
    delete.setToolTipText("Delete the selected component");
    ImageIcon arrangeIcon=new ImageIcon(getClass().getResource("Images/arrange.png"));
    arrange=new JButton(arrangeIcon);
    arrange.setToolTipText("Arrange this diagram");
    ImageIcon taskLIcon=new ImageIcon(getClass().getResource("Images/taskList.png"));
    taskList=new JButton(taskLIcon);
    taskList.setToolTipText("View Task List");
    results = new JComboBox();
    results.setMinimumSize(new Dimension(150, 30));
    results.setPreferredSize(new Dimension(250, 30));
    results.setToolTipText("Search results");
    searchBar = new JTextField();
    searchBar.setMinimumSize(new Dimension(150, 30));
    searchBar.setPreferredSize(new Dimension(250, 30));
    searchBar.setToolTipText("Type your search query here");
    ImageIcon searchIcon=new ImageIcon(getClass().getResource("Images/search.png"));
    search=new JButton("Search", searchIcon);
    search.setToolTipText("Click to search for your query");
    
    //initializes the toolbar
    toolbar=new JToolBar();
    toolbar.setLayout(new GridBagLayout());
    // Matching the content pane background keeps the toolbar from showing as a separate block.
    toolbar.setBackground(getContentPane().getBackground());
    toolbar.setBounds(new Rectangle(15, 15, width-30, 40));
    // Not floatable, so the toolbar stays at its fixed bounds in the null layout.
    toolbar.setFloatable(false);
    toolbar.setRollover(true);
    GridBagConstraints gbcT = new GridBagConstraints();
    gbcT.weighty=1;
    gbcT.weightx=0;
    
    //adds the buttons and selection boxes to the toolbar
    gbcT.gridx=0;
    toolbar.add(newDia, gbcT);
    gbcT.gridx=1;
    toolbar.add(load, gbcT);
    gbcT.gridx=2;
    toolbar.add(save, gbcT);
    gbcT.gridx=3;
    toolbar.add(print, gbcT);
    gbcT.gridx=4;
    toolbar.add(export, gbcT);
    gbcT.gridx=5;
    toolbar.add(back, gbcT);
    gbcT.gridx=6;
    toolbar.add(next, gbcT);
    gbcT.gridx=7;
    toolbar.add(up, gbcT);
    gbcT.gridx=8;
    toolbar.add(undo, gbcT);
    gbcT.gridx=9;
    toolbar.add(redo, gbcT);
    gbcT.gridx=10;
    toolbar.add(delete, gbcT);
    gbcT.gridx=11;
    toolbar.add(arrange, gbcT);
    gbcT.gridx=12;
    toolbar.add(taskList, gbcT);
    // Only the search button's cell has horizontal weight. Anchored east, it takes all spare width
    // and pushes the search button, query field and results box to the right end.
    gbcT.weightx=1.0;
    gbcT.anchor=GridBagConstraints.EAST;
    gbcT.gridx=13;
    toolbar.add(search, gbcT);
    gbcT.weightx=0.0;
    gbcT.gridx=14;
    toolbar.add(searchBar, gbcT);
    gbcT.weightx=0.0;
    gbcT.gridx=15;
    toolbar.add(results, gbcT);
    
    //the currently selected task label
    current=new JLabel("Currently Selected Task: ");
    current.setBounds(new Rectangle(230, 65, 400, 30));
    
    //initializes the menubar and adds the menus to it
    menubar = new JMenuBar();
    file = new JMenu("File");
    file.setMnemonic(KeyEvent.VK_F);
    menubar.add(file);
    edit = new JMenu("Edit");
    edit.setMnemonic(KeyEvent.VK_E);
    menubar.add(edit);
    view = new JMenu("View");
    view.setMnemonic(KeyEvent.VK_V);
    menubar.add(view);
    diagram = new JMenu("Diagram");
    diagram.setMnemonic(KeyEvent.VK_D);
    menubar.add(diagram);
    tools = new JMenu("Tools");
    tools.setMnemonic(KeyEvent.VK_T);
    menubar.add(tools);
    help = new JMenu("Help");
    help.setMnemonic(KeyEvent.VK_H);
    menubar.add(help);
    
    //adds menu itms to the File menu
    newM = new JMenuItem("New Project...");
    newM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
    newM.setMnemonic(KeyEvent.VK_N);
    file.add(newM);
    loadM = new JMenuItem("Open...");
    loadM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
    loadM.setMnemonic(KeyEvent.VK_O);
    file.add(loadM);
    saveM = new JMenuItem("Save");
    saveM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
    saveM.setMnemonic(KeyEvent.VK_S);
    file.add(saveM);
    saveAsM = new JMenuItem("Save As...");
    // This string form gives Ctrl+Shift+S, which the numeric form above cannot express in one
    // mask.
    saveAsM.setAccelerator(KeyStroke.getKeyStroke("shift ctrl S"));
    file.add(saveAsM);
    file.addSeparator();
    printM = new JMenuItem("Print");
    printM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
    printM.setMnemonic(KeyEvent.VK_P);
    file.add(printM);
    exportM = new JMenuItem("Export To Image...");
    exportM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Event.CTRL_MASK));
    exportM.setMnemonic(KeyEvent.VK_I);
    file.add(exportM);
    file.addSeparator();
    quitM = new JMenuItem("Exit");
    quitM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK));
    // Exit uses Ctrl+Q as its shortcut but X as its menu mnemonic.
    quitM.setMnemonic(KeyEvent.VK_X);
    file.add(quitM);
    
    //adds menu itms to the Edit menu
    undoM = new JMenuItem("Undo");
    undoM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK));
    undoM.setMnemonic(KeyEvent.VK_U);
    edit.add(undoM);
    redoM = new JMenuItem("Redo");
    redoM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Event.CTRL_MASK));
    redoM.setMnemonic(KeyEvent.VK_R);
    edit.add(redoM);
    deleteM = new JMenuItem("Delete");
    // Plain Delete with no modifier triggers this item.
    deleteM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    deleteM.setMnemonic(KeyEvent.VK_D);
    edit.add(deleteM);
    
    //adds menu itms to the View menu
    nextM = new JMenuItem("Next");
    nextM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Event.CTRL_MASK));
    view.add(nextM);
    backM = new JMenuItem("Previous");
    backM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Event.CTRL_MASK));
    view.add(backM);
    upM = new JMenuItem("Up-One-Level");
    upM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, Event.CTRL_MASK));
    view.add(upM);
    view.addSeparator();
    taskM = new JMenuItem("Task List");
    taskM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK));
    view.add(taskM);
    
    //adds menu itms to the Diagram menu
    newDiaM = new JMenuItem("New Diagram");
    diagram.add(newDiaM);
    arrangeM = new JMenuItem("Auto Arrange");
    arrangeM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
    diagram.add(arrangeM);
    
    //adds menu itms to the Tools menu
    workspaceM = new JMenuItem("Set Workspace...");
    tools.add(workspaceM);
    
    //adds menu itms to the Help menu
    helpM = new JMenuItem("Help...");
    helpM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, Event.CTRL_MASK));
    help.add(helpM);
    aboutM = new JMenuItem("About...");
    help.add(aboutM);
    
    //set up the content pane with the absolute layout manager
    contentPane=getContentPane();
    // A null layout means absolute positioning. Toolbar, label and tabs are placed only by their
    // setBounds calls.
    contentPane.setLayout(null);
    contentPane.setVisible(true);
    
    //add controls to the content Pane
    contentPane.add(toolbar);
    contentPane.add(current);
    
    //add the menubar and content pane to the window
    this.setJMenuBar(menubar);
    this.setContentPane(contentPane);
    
    //create and add a unified action handler to the main window
    handler = new ActionHandler();
    sCursor.addActionListener(handler);
    sTask.addActionListener(handler);
    sObject.addActionListener(handler);
    sActor.addActionListener(handler);
    sConnector.addActionListener(handler);
    fCursor.addActionListener(handler);
    fTask.addActionListener(handler);
    fObject.addActionListener(handler);
    fActor.addActionListener(handler);
    fConnector.addActionListener(handler);
    fStart.addActionListener(handler);
    fEnd.addActionListener(handler);
    fException.addActionListener(handler);
    fFail.addActionListener(handler);
    fFork.addActionListener(handler);
    fJoin.addActionListener(handler);
    nSave.addActionListener(handler);
    nPush.addActionListener(handler);
    nPop.addActionListener(handler);
    save.addActionListener(handler);
    load.addActionListener(handler);
    print.addActionListener(handler);
    export.addActionListener(handler);
    back.addActionListener(handler);
    next.addActionListener(handler);
    up.addActionListener(handler);
    undo.addActionListener(handler);
    redo.addActionListener(handler);
    delete.addActionListener(handler);
    arrange.addActionListener(handler);
    taskList.addActionListener(handler);
    newDia.addActionListener(handler);
    search.addActionListener(handler);
    results.addActionListener(handler);
    newM.addActionListener(handler);
    loadM.addActionListener(handler);
    saveM.addActionListener(handler);
    saveAsM.addActionListener(handler);
    printM.addActionListener(handler);
    exportM.addActionListener(handler);
    quitM.addActionListener(handler);
    undoM.addActionListener(handler);
    redoM.addActionListener(handler);
    deleteM.addActionListener(handler);
    nextM.addActionListener(handler);
    backM.addActionListener(handler);
    upM.addActionListener(handler);
    taskM.addActionListener(handler);
    newDiaM.addActionListener(handler);
    arrangeM.addActionListener(handler);
    workspaceM.addActionListener(handler);
    helpM.addActionListener(handler);
    aboutM.addActionListener(handler);
    
    //set the window to be visible
    this.setVisible(true);
    
    //if no workspace has been set...
    if(Configuration.getWorkspace().equals("") || Configuration.getWorkspace()==null){
      
      //create a file chooser and set the displayed files to only be directories
      JFileChooser workspace=new JFileChooser();
      workspace.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      workspace.setDialogTitle("Please select a default workspace directory:");
      
      //show an open dialog
      int result=workspace.showOpenDialog(this);
      
      //if the use selected a file and clicked OK...
      if(result==JFileChooser.APPROVE_OPTION){
        
        //set the workspace directory and show a message dialog with the selected file 
        Configuration.setWorkspace(workspace.getSelectedFile());
        JOptionPane.showMessageDialog(this,
            "The workspace directory has been set:\n"+Configuration.getWorkspace(),
            "Set Workspace Directory", JOptionPane.INFORMATION_MESSAGE);
  
      //if the user clicked cancel...
      }else{
        
        //use the default value of "Discovery Projects" as the workspace directory
        //and show a message dialog stating that it has been used
        Configuration.setWorkspace(new File("Discovery Projects"));
        // A relative File is resolved against the working directory, so the message shows the
        // absolute path that will actually be used.
        JOptionPane.showMessageDialog(this,
            "The following default workspace directory will be used:\n"+
            new File("Discovery Projects").getAbsolutePath(),
            "Set Workspace Directory", JOptionPane.INFORMATION_MESSAGE);
      }
    }
    
    //if the workspace directory doesn't exist, create it
    if (!new File(Configuration.getWorkspace()).exists()){
      // mkdir creates only the last path element, so the parent of the workspace directory must
      // already exist.
      new File(Configuration.getWorkspace()).mkdir();
    }
    
    //if no previously open project can be restored...
    if(Configuration.getProject().equals("") || Configuration.getProject()==null ||
       !new File(Configuration.getWorkspace()+"/"+Configuration.getProject()).exists()){
      // A stored project name is dropped when its folder no longer exists in the workspace. Load,
      // New Project, Exit, Set Workspace and the Help menu stay enabled, so the user can still
      // create or open a project.
      Configuration.setProject("");
      
      //disables all of the toolbar buttons
      newDia.setEnabled(false);
      save.setEnabled(false);
      print.setEnabled(false);
      export.setEnabled(false);
      back.setEnabled(false);
      next.setEnabled(false);
      up.setEnabled(false);
      delete.setEnabled(false);
      undo.setEnabled(false);
      redo.setEnabled(false);
      arrange.setEnabled(false);
      taskList.setEnabled(false);
      search.setEnabled(false);
      
      //disables all of the menu items
      newDiaM.setEnabled(false);
      saveM.setEnabled(false);
      saveAsM.setEnabled(false);
      printM.setEnabled(false);
      exportM.setEnabled(false);
      backM.setEnabled(false);
      nextM.setEnabled(false);
      upM.setEnabled(false);
      deleteM.setEnabled(false);
      undoM.setEnabled(false);
      redoM.setEnabled(false);
      arrangeM.setEnabled(false);
      taskM.setEnabled(false);

      //show a message dialog telling the user that no project is active
      JOptionPane.showMessageDialog(this,
          "No project is currently active.\nYou must create or load a project "+
          "before you can begin creating diagrams.",
          "No Active Project", JOptionPane.INFORMATION_MESSAGE);
    }else{
      
      //calls another method that contains the necessary code to restore a project
      contentPane.add(drawingTabs);
      // Besides this call, setProject also adds drawingTabs to the content pane. Adding a child
      // that is already in the same container moves it rather than adding a second copy, so the
      // tabs appear once. This call runs before functions, compData and searchResults are created
      // further down, so nothing setProject reaches during construction may use them.
      setProject(Configuration.getProject());      
      // Children added to a visible frame with a null layout need a repaint to show.
      repaint();
    }
    
    //the delete button & menu item start disabled
    setDeleteEnabled(false);

    //creates a new GUIFunctions object so all of the main screen functionality can be used
    functions = new GUIFunctions();
    
    //creates a new ComponentDataManager object to get all component data
    compData = new ComponentDataManager();
    
    //creates a new TreeMap to contain search results
    searchResults = new TreeMap(); 
      
    //set the default currently selected task
    currentTask = "";
    currentTaskID = -1;
    
    //set the default depth
    depth = 7;
  }
  
  /**
   * Makes project the open project and stores it in the configuration. It resets the palette,
   * search results and selected task, enables the project controls and shows the drawing tabs. It
   * can be called again to switch projects.
   */
  public void setProject(String project){
    
    //set the currentProject field and set the current project in the configuration file
    currentProject = project;
    Configuration.setProject(currentProject);
    
    //if the drawing area is displayed, clear it
    if(structureArea.getGraphics()!=null){
      structureArea.clearDrawingArea();
    }
    
    //reset the component lists and palate buttons
    sCursor.doClick();
    
    //clear the search results and set the currently selected task
    results.setModel(new DefaultComboBoxModel());
    // The -1 path of setSelectedTask never touches compData. That matters because compData is
    // still null when the constructor calls setProject.
    setSelectedTask(-1);
    
    //re-enable all of the toolbar buttons
    newDia.setEnabled(true);
    save.setEnabled(true);
    print.setEnabled(true);
    export.setEnabled(true);
    back.setEnabled(true);
    next.setEnabled(true);
    up.setEnabled(true);
    delete.setEnabled(true);
    undo.setEnabled(true);
    redo.setEnabled(true);
    arrange.setEnabled(true);
    taskList.setEnabled(true);
    search.setEnabled(true);
    
    //re-enable all of the menu items
    newDiaM.setEnabled(true);
    saveM.setEnabled(true);
    saveAsM.setEnabled(true);
    printM.setEnabled(true);
    exportM.setEnabled(true);
    backM.setEnabled(true);
    nextM.setEnabled(true);
    upM.setEnabled(true);
    deleteM.setEnabled(true);
    undoM.setEnabled(true);
    redoM.setEnabled(true);
    arrangeM.setEnabled(true);
    taskM.setEnabled(true);
    
    //set the title of the project
    setTitle("Discovery Method Diagram Editor - Project: "+currentProject);

    //add the drawing screen to the content pane and repaint, as the window is already visible
    contentPane.add(drawingTabs);
    repaint();
  }
  
  public String getProject(){
    
    //returns the name of the current open project
    return currentProject;
  }
  
  /**
   * Returns the id of the component chosen in the list on the active tab, or -1 when the first
   * "New ..." entry or nothing is chosen. Only tabs 0 and 1 have lists. Names are turned into ids
   * through the map filled by the last showList call.
   */
  public int getComponentToDraw(){
    
    //creates a new Integer object to contain the id code of the component
    //to draw
    Integer compID = null;
    
    //gets the index of the currently selected tab (structure or flow)
    int tab = drawingTabs.getSelectedIndex();
    
    //if the structure tab is selected...
    if(tab==0){
      
      //if the first item or no item is selected in the component list, set compID to -1
      if(sList.getSelectedIndex()<=0){
        compID = -1;
        
      //if it isn't, get the selected list item and use it as the key to find the 
      //appropriate data for the component in the TreeMap
      }else{
        String listItem = (String)sList.getSelectedValue();
        // Map values are ids stored as strings, so they are parsed here. Keys are the names shown
        // in the list.
        compID = Integer.valueOf((String)list.get(listItem));
      }
      
      
    //if the flow tab is selected...
    }else if(tab==1){

      //if the first item or no item is selected in the component list, set compID to -1
      if(fList.getSelectedIndex()<=0){
        compID = -1;
        
      //if it isn't, get the selected list item and use it as the key to find the 
      //appropriate data for the component in the TreeMap
      }else{
        String listItem = (String)fList.getSelectedValue();
        compID = Integer.valueOf((String)list.get(listItem));
      }
    }
    
    //return the selected component id
    return compID;
  }
  
  //handles the button highlighting in the structure and flow panes
  private void highlightButton(JButton b, ArrayList list){
    
    //get all of the palate buttons in the specified panel
    for(int i=0; i<list.size(); i++){
      
      //for every button, set it to unselected
      ((JButton)list.get(i)).setSelected(false);
    }
    
    //select the button passed into the method
    b.setSelected(true);
  }

  /**
   * Fills the structure or flow component list. Index 0 is always the "New Task/Object/Actor..."
   * placeholder, and real names follow in sorted order from index 1. An unknown compType gives an
   * empty list. An unknown tab leaves both lists untouched, but the shared list map is still
   * replaced.
   */
  public void showList(String compType, String tab){

    //creates the Vector for storing the list items and the TreeMap for storing
    //component data
    listContents = new Vector();
    list = new TreeMap();

    //if the component type is task... 
    if(compType.equals("task")){
      
      //set the first item in the list to be "New Task..."
      listContents.add("New Task...");
      
      //gets a tree maip containing all of the task data
      list = compData.getComponents("task");
      // This local Vector hides the taskList toolbar button field inside this branch only.
      Vector taskList = new Vector(list.keySet());
      Collections.sort(taskList);
      listContents.addAll(taskList);
      
    //if the component type is object... 
    }else if(compType.equals("object")){
      
      //set the first item in the list to be "New Object..."
      listContents.add("New Object...");
      
      //gets a tree maip containing all of the object data
      list = compData.getComponents("object");
      Vector objectList = new Vector(list.keySet());
      Collections.sort(objectList);
      listContents.addAll(objectList);
      
    //if the component type is actor... 
    }else if(compType.equals("actor")){

      //set the first item in the list to be "New Actor..."
      listContents.add("New Actor...");

      //gets a tree maip containing all of the actor data
      list = compData.getComponents("actor");
      Vector actorList = new Vector(list.keySet());
      Collections.sort(actorList);
      listContents.addAll(actorList);
    }
  
    //if the list contents are for the structure diagram...
    if(tab.equals("structure")){
      // Selecting index 0 right after filling means a fresh list always starts on the "New ..."
      // entry. getComponentToDraw then reports -1 until the user picks a real name.
      sList.setListData(listContents);
      sList.setSelectedIndex(0);
      
    //if the list contents are for the flow diagram...
    }else if(tab.equals("flow")){
      fList.setListData(listContents);
      fList.setSelectedIndex(0);
    }
  }
  
  //sets the currently select task to whatever ID is passed in
  public void setSelectedTask(int taskID){
    
    //if taskID is -1 then it sets the current task to nothing
    if(taskID==-1){
      // -1 is the "no task" value checked by up and arrange. It clears the name and label without
      // any database lookup.
      currentTaskID=taskID;
      currentTask="";
      current.setText("Currently Selected Task: ");
      
    //otherwise, it will look for the specified task in the db and load it into
    //memory and update the current selected task label
    }else{
      // Any other id is looked up in compData, so the label always shows the name as currently
      // stored.
      currentTask=compData.getComponent(taskID).getName();
      currentTaskID=taskID;
      current.setText("Currently Selected Task: "+currentTask);
    }
  }
  
  /**
   * Redraws the structure diagram and the narrative for currentTaskID. The flow tab is not redrawn
   * here. The tab index is saved first so the user ends on the tab they were viewing, even though
   * each drawn tab is selected before its draw call.
   */
  public void drawDiagrams(){
    
    //get the currently selected tab
    int tab = drawingTabs.getSelectedIndex();
    
    //draw the structure diagram
    drawingTabs.setSelectedIndex(0);
    // depth is the push up / push down level set in the constructor. arrange passes the same
    // value.
    structureArea.drawDiagram(currentTaskID, depth);
    
    //draw the narrative
    drawingTabs.setSelectedIndex(2);
    narrativeScreen.drawDiagram(currentTaskID);
    
    //reset the original tab
    drawingTabs.setSelectedIndex(tab);
  }
  
  /**
   * Keeps the delete button and the Delete menu item in the same state.
   */
  public void setDeleteEnabled(boolean enable){
    
    //if enable is set to true enable the delete button and menu item
    if(enable){
      delete.setEnabled(true);
      deleteM.setEnabled(true);
      
    //otherwise disable it
    }else{
      delete.setEnabled(false);
      deleteM.setEnabled(false);
    }
  }
  
    
  /**
   * Dispatches on the identity of the event source, in the order written. The first matching
   * branch wins, so a source named in two branches only ever reaches the earlier one. Toolbar
   * buttons and their menu items share a branch.
   */
  private class ActionHandler implements ActionListener{
    
    //a unified implementation of all event handling for the main screen buttons, menus, etc. 
    public void actionPerformed(ActionEvent event){
      
      //palette buttons switch the drawing area to the matching drawing state
      if(event.getSource() == sCursor){
        // The cursor and connection tools have no component choices, so the list is emptied.
        sList.setListData(new Vector());
        structureArea.setState(StructureDrawingArea.START);
        highlightButton(sCursor, sPaletteList);
        
      }else if(event.getSource() == sTask){
        showList("task", "structure");
        structureArea.setState(StructureDrawingArea.TASK);
        highlightButton(sTask, sPaletteList);
        
      }else if(event.getSource() == sObject){
        showList("object", "structure");
        structureArea.setState(StructureDrawingArea.OBJECT);
        highlightButton(sObject, sPaletteList);
        
      }else if(event.getSource() == sActor){
        showList("actor", "structure");
        structureArea.setState(StructureDrawingArea.ACTOR);
        highlightButton(sActor, sPaletteList);
        
      }else if(event.getSource() == sConnector){
        sList.setListData(new Vector());
        structureArea.setState(StructureDrawingArea.CONNECTOR1);
        highlightButton(sConnector, sPaletteList);
        
      }else if(event.getSource() == fCursor){
        fList.setListData(new Vector());
        flowArea.setState(FlowDrawingArea.START);
        highlightButton(fCursor, fPaletteList);
        
      }else if(event.getSource() == fTask){
        showList("task", "flow");
        flowArea.setState(FlowDrawingArea.TASK);
        highlightButton(fTask, fPaletteList);
        
      }else if(event.getSource() == fObject){
        showList("object", "flow");
        flowArea.setState(FlowDrawingArea.OBJECT);
        highlightButton(fObject, fPaletteList);
        
      }else if(event.getSource() == fActor){
        showList("actor", "flow");
        flowArea.setState(FlowDrawingArea.ACTOR);
        highlightButton(fActor, fPaletteList);
        
      }else if(event.getSource() == fConnector){
        fList.setListData(new Vector());
        flowArea.setState(FlowDrawingArea.CONNECTOR1);
        highlightButton(fConnector, fPaletteList);
        
      }else if(event.getSource() == fStart){
        fList.setListData(new Vector());
        flowArea.setState(FlowDrawingArea.STARTPOINT);
        highlightButton(fStart, fPaletteList);
        
      }else if(event.getSource() == fEnd){
        fList.setListData(new Vector());
        flowArea.setState(FlowDrawingArea.ENDPOINT);
        highlightButton(fEnd, fPaletteList);
        
      }else if(event.getSource() == fFail){
        fList.setListData(new Vector());
        flowArea.setState(FlowDrawingArea.FAILPOINT);
        highlightButton(fFail, fPaletteList);
        
      }else if(event.getSource() == fException){
        fList.setListData(new Vector());
        highlightButton(fException, fPaletteList);
        
      }else if(event.getSource() == fFork){
        fList.setListData(new Vector());
        highlightButton(fFork, fPaletteList);
        
      }else if(event.getSource() == fJoin){
        fList.setListData(new Vector());
        highlightButton(fJoin, fPaletteList);
        
      }else if(event.getSource() == nSave){
        narrativeScreen.saveNarrative();
        // The message appears whenever saveNarrative returns without throwing.
        JOptionPane.showMessageDialog(MainScreen.this, "Narrative saved successfully", "Success", JOptionPane.INFORMATION_MESSAGE);
        
      }else if(event.getSource() == nPush){
        String name = JOptionPane.showInputDialog(MainScreen.this,"Please enter the name for this new task:", "Pushing Down", JOptionPane.QUESTION_MESSAGE);
        if(ConsistencyChecker.nameIsValid(name,"task")){
          // The push happens only when the name passes the check. Cancelling the dialog passes
          // null to nameIsValid.
          PushPopper.push(narrativeScreen.getCurrentNarrativeID(),name);
          JOptionPane.showMessageDialog(MainScreen.this, name+" pushed down successfully", "Success", JOptionPane.INFORMATION_MESSAGE);
        }
        
      }else if(event.getSource() == nPop){
        //remember the task name before the selection is cleared
        String popped = currentTask;
        // Popping works on the narrative's id, not on currentTaskID. Afterwards no task is
        // selected, and the narrative and structure views are blank.
        PushPopper.pop(narrativeScreen.getCurrentNarrativeID());
        setSelectedTask(-1);
        narrativeScreen.clearDiagram();
        structureArea.clearDrawingArea();
        JOptionPane.showMessageDialog(MainScreen.this, popped+" popped up successfully", "Success", JOptionPane.INFORMATION_MESSAGE);
      
      }else if(event.getSource() == newDia){
        // This only clears the selection and both views. Nothing is created or saved.
        setSelectedTask(-1);
        structureArea.clearDrawingArea();
        narrativeScreen.clearDiagram();
        
      }else if(event.getSource() == load || event.getSource() == loadM){
        
        //let the user pick one of the projects in the workspace folder
        String [] projects = new File(Configuration.getWorkspace()).list();
        // An empty workspace only gets a warning, and no chooser is shown.
        if(projects.length<1){
          JOptionPane.showMessageDialog(MainScreen.this, "No projects currently exist.", "Error", JOptionPane.WARNING_MESSAGE);
        }else{
          // projects[0] is preselected. The dialog returns null on cancel, and in that case the
          // open project stays unchanged.
          String fileName=(String)JOptionPane.showInputDialog(MainScreen.this,"Select a project to load:","Load Project",JOptionPane.QUESTION_MESSAGE,null,projects,projects[0]);
          if(fileName!=null){
            setProject(fileName);
          }
        }
        
      }else if(event.getSource() == save || event.getSource() == saveM){

        //not yet implemented
        JOptionPane.showMessageDialog(MainScreen.this, "This feature is not yet available. All changes are automatically saved to the database.", "Error", JOptionPane.WARNING_MESSAGE);
        
      }else if(event.getSource() == print || event.getSource() == printM){
        
        //get the index of the currently selected tab
        int tab = drawingTabs.getSelectedIndex();
        
        //if the structure drawing area is selected...
        if(tab==0){

          //print the structure drawing area
          PrintManager.printComponent(structureArea);
          
        //if the flow drawing area is selected
        }else if(tab==1){
  
          //print the flow drawing area
          PrintManager.printComponent(flowArea);
        
        //if the narrative screen is selected
        }else if(tab==2){
  
          //print the narrative screen
          PrintManager.printComponent(narrativeScreen);
        }
        
      }else if(event.getSource() == export || event.getSource() == exportM){
        
        //get the selected tab index and initialize the image to null
        int tab = drawingTabs.getSelectedIndex();
        BufferedImage diagram = null;
        
        //create a new file chooser to allow the user to select the save location
        JFileChooser imageSave = new JFileChooser();
        
        //show a save dialog
        int result=imageSave.showSaveDialog(MainScreen.this);
  
        //if the use selected a file and clicked OK...
        if(result==JFileChooser.APPROVE_OPTION){
  
          //get the selected file
          File imageFile = imageSave.getSelectedFile();
          
          //if the selected tab is the structure diagram...
          if(tab==0){
  
            //get the currently drawn Task Structure Diagram as an image
            diagram=structureArea.getImage();
          
          //if the selected tab is the flow diagram
          }else if(tab==1){

            //get the currently drawn Task Flow Diagram as an image
            diagram=flowArea.getImage();

          //if the selected tab is the narrative
          }else if(tab==2){

            //get the currently shown narrative as an image
            diagram=narrativeScreen.getImage();
          }
          
          //save the image to the file specifed by the user
          boolean success = functions.saveImage(imageFile, diagram);
          
          //notify the user whether the image was saved successfully or not
          if(success){
            JOptionPane.showMessageDialog(MainScreen.this, "Your diagram has been saved successfully.", "Success", JOptionPane.INFORMATION_MESSAGE);
          }else{
            JOptionPane.showMessageDialog(MainScreen.this, "Sorry, your diagram could not be saved.", "Error", JOptionPane.WARNING_MESSAGE);
          } 
        }

        
      }else if(event.getSource() == back || event.getSource() == backM){
        
        //not yet implemented
        JOptionPane.showMessageDialog(MainScreen.this, "This feature is not yet available", "Error", JOptionPane.WARNING_MESSAGE);
        
      }else if(event.getSource() == next || event.getSource() == nextM){
        
        //not yet implemented
        JOptionPane.showMessageDialog(MainScreen.this, "This feature is not yet available", "Error", JOptionPane.WARNING_MESSAGE);
        
      }else if(event.getSource() == up || event.getSource() == upM){
        if(currentTaskID==-1){
          JOptionPane.showMessageDialog(MainScreen.this, "No task is currently selected.", "No Task Selected", JOptionPane.INFORMATION_MESSAGE);
        }else{
          // getParent gives -1 for a root task, which is reported instead of navigated to.
          int parentID=functions.getParent(currentTaskID);
          if(parentID == -1){
            JOptionPane.showMessageDialog(MainScreen.this, "The current task is a root task. It doesn't have a parent.", "Root Task", JOptionPane.INFORMATION_MESSAGE);
          }else{
            setSelectedTask(parentID);
            // After moving up, both the structure and the narrative are redrawn for the parent.
            drawDiagrams();
          }
        }
        
      }else if(event.getSource() == undo || event.getSource() == undoM){
        
        //not yet implemented
        JOptionPane.showMessageDialog(MainScreen.this, "This feature is not yet available", "Error", JOptionPane.WARNING_MESSAGE);
        
      }else if(event.getSource() == redo || event.getSource() == redoM){
        
        //not yet implemented
        JOptionPane.showMessageDialog(MainScreen.this, "This feature is not yet available", "Error", JOptionPane.WARNING_MESSAGE);
        
      }else if(event.getSource() == delete || event.getSource() == deleteM){
        
        //if the structure drawing area is displayed
        if(drawingTabs.getSelectedIndex()==0){
          
          //if a component is currently selected, delete it
          if(structureArea.selected!=null){
            // A selected component and a selected connection are both deleted by one press when
            // both are set.
            structureArea.deleteComponent(structureArea.selected,structureArea.getGraphics());
          }
          
          //if a connection is currently selected, delete it
          if(structureArea.selectedCon!=null){
            structureArea.deleteConnection(structureArea.selectedCon,structureArea.getGraphics());
          }
        
        //if the flow drawing area is displayed
        }else if(drawingTabs.getSelectedIndex()==1){
          
          //if a component is currently selected, delete it
          if(flowArea.selected!=null){
            flowArea.deleteComponent(FlowDrawingArea.selected,flowArea.getGraphics());
          }
          
          //if a connection is currently selected, delete it
          if(flowArea.selectedCon!=null){
            flowArea.deleteConnection(flowArea.selectedCon,flowArea.getGraphics());
          }
        }
        
      }else if(event.getSource() == arrange || event.getSource() == arrangeM){
        
        //if task is currently selected, draw the diagram (unsaved changes will be lost!)
        if(currentTaskID==-1){
          JOptionPane.showMessageDialog(MainScreen.this, "No task is currently selected.", "Error", JOptionPane.WARNING_MESSAGE);
        }else{
          // Re-selecting reloads the task's name before the structure diagram is rebuilt from
          // stored data. Any unsaved layout is lost.
          setSelectedTask(currentTaskID);
          structureArea.drawDiagram(currentTaskID,depth);
        }
        
      }else if(event.getSource() == taskList || event.getSource() == taskM){
        
        //not yet implemented
        JOptionPane.showMessageDialog(MainScreen.this, "This feature is not yet available", "Error", JOptionPane.WARNING_MESSAGE);
        
      }else if(event.getSource() == newDia || event.getSource() == newDiaM){
        
        //not yet implemented
        JOptionPane.showMessageDialog(MainScreen.this, "This feature is not yet available", "Error", JOptionPane.WARNING_MESSAGE);

      }else if(event.getSource() == search){
        
        //get the search query the user input
        String searchQuery = searchBar.getText();
        
        //if the search query is blank, display an error message
        if(searchQuery.equals("")){
          JOptionPane.showMessageDialog(MainScreen.this, "Please enter a search query.", "Error", JOptionPane.WARNING_MESSAGE);
        
        //otherwise, load the search results into the combo box
        }else{
          // Only an exactly empty query is refused. A query of spaces is still searched.
          searchResults = functions.search(searchQuery);
          
          //create a Vector of the results to populate the combo box
          Vector searchItems = new Vector(searchResults.keySet());
          Collections.sort(searchItems);
          // The count is taken before the header is inserted, so it counts only real matches. For
          // 3 matches the combo shows "3 tasks found..." followed by the three sorted names. With
          // no matches only "0 tasks found..." appears.
          searchItems.add(0, (searchItems.size() + " tasks found..."));
          
          //set the results combo box to contain the default combo box model for Vector objects
          DefaultComboBoxModel newModel = new DefaultComboBoxModel(searchItems);
          results.setModel(newModel);
        }
        
      }else if(event.getSource() == results){
        
        //if an actual item is selected from the combo box
        if(results.getSelectedIndex() != 0){
          
          //find the selected item in the searchResults list
          String selected = (String)results.getSelectedItem();
          // Index 0 is the count header, so only later entries reach this lookup. The map values
          // are id strings.
          int selectedID = Integer.valueOf((String)searchResults.get(selected));
          setSelectedTask(selectedID);
          drawDiagrams();
        }
        
      }else if(event.getSource() == newM){
        String projectName=JOptionPane.showInputDialog(MainScreen.this,"Please enter the name of the project:","New Project",JOptionPane.QUESTION_MESSAGE);
        //if canceled or escape hit skip this part
        if(projectName!=null){
          // The name is checked before the existence test. The existence test runs before mkdir,
          // so an existing folder is never taken over as a new project.
          if(!functions.validateProjectName(projectName)){
            JOptionPane.showMessageDialog(MainScreen.this, "Invalid project name. Please do not use the following characters: \\ / : * ? \" | < >", "Error", JOptionPane.WARNING_MESSAGE);
          }else if (new File(Configuration.getWorkspace()+"/"+projectName).exists()){
            JOptionPane.showMessageDialog(MainScreen.this, "A project with this name already exists.", "Error", JOptionPane.WARNING_MESSAGE);
          }else{
            // The workspace folder was created at startup, so a single mkdir for the project
            // folder is enough.
            new File(Configuration.getWorkspace()+"/"+projectName).mkdir();
            setProject(projectName);
            JOptionPane.showMessageDialog(MainScreen.this, "The project '"+projectName+"' has been created successfully.", "New Project", JOptionPane.INFORMATION_MESSAGE);
          }
        }

      }else if(event.getSource() == saveAsM){
        // currentProject is empty only after setProject has been given an empty name.
        if(currentProject.equals("")){
          JOptionPane.showMessageDialog(MainScreen.this, "No project is currently open.", "Error", JOptionPane.WARNING_MESSAGE);
        }else{

          // Cancel returns null and skips everything below. A valid, unused name is required,
          // exactly as for a new project.
          String projectName=JOptionPane.showInputDialog(MainScreen.this,"Please enter the new name of the project:","Rename Project",JOptionPane.QUESTION_MESSAGE);
          //if canceled or escape hit skip this part
          if(projectName!=null){
            if(!functions.validateProjectName(projectName)){
              JOptionPane.showMessageDialog(MainScreen.this, "Invalid project name. Please do not use the following characters: \\ / : * ? \" | < >", "Error", JOptionPane.WARNING_MESSAGE);
            }else if (new File(Configuration.getWorkspace()+"/"+projectName).exists()){
              JOptionPane.showMessageDialog(MainScreen.this, "A project with this name already exists.", "Error", JOptionPane.WARNING_MESSAGE);
            }else{

              //Backup project
              File [] project = (new File(Configuration.getWorkspace()+"/"+Configuration.getProject())).listFiles();
              // The old project folder is left where it was. This branch copies the project into
              // the new folder and, when every file is copied, switches to the copy.
              new File(Configuration.getWorkspace()+"/"+projectName).mkdir();
              boolean copied=true;
              //copy files
              for (int i=0; i<project.length; i++){
                File inputFile = project[i];
                File outputFile = new File(Configuration.getWorkspace()+"/"+projectName+"/"+inputFile.getName());
                try{
                  // Each file is copied one byte at a time, unchanged, so the binary id counters
                  // stay readable. A file that fails is noted, and the copy is not opened.
                  FileInputStream in = new FileInputStream(inputFile);
                  FileOutputStream out = new FileOutputStream(outputFile);
                  int c;
                  while ((c = in.read()) != -1){
                    out.write(c);
                  }
                  in.close();
                  out.close();
                }catch(Exception e){copied=false;}
              }
              if(!copied){
                JOptionPane.showMessageDialog(MainScreen.this, "The project could not be copied in full to '"+projectName+"'.", "Error", JOptionPane.WARNING_MESSAGE);
              }else{
                //set the file as the current project
                setProject(projectName);
                JOptionPane.showMessageDialog(MainScreen.this, "The project '"+projectName+"' has been saved successfully.", "Save Project As...", JOptionPane.INFORMATION_MESSAGE);
              }

            }
          }
        }
        
      }else if(event.getSource() == quitM){
        
        //prompt the user to confirm they want to quit
        int quit=JOptionPane.showConfirmDialog(
            MainScreen.this, "Are you sure you want to exit the Discovery Method " +
              "Diagram Editor?", "Quit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        
        //if it's acutally quitting time, end the program
        if(quit==JOptionPane.YES_OPTION){
          // As with the window close button, only YES exits.
          System.exit(0);
        }
        
      }else if(event.getSource() == helpM){
          
        //not yet implemented
        JOptionPane.showMessageDialog(MainScreen.this, "This feature is not yet available", "Error", JOptionPane.WARNING_MESSAGE);
          
      }else if(event.getSource() == workspaceM){

        //so the user can move the old contents
        String oldWorkspace = Configuration.getWorkspace();
        
        //create a file chooser and set the displayed files to only be directories
        JFileChooser workspace=new JFileChooser();
        workspace.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        workspace.setDialogTitle("Please select a default workspace directory:");
        
        //show an open dialog
        int result=workspace.showOpenDialog(MainScreen.this);
        
        //if the use selected a file and clicked OK...
        if(result==JFileChooser.APPROVE_OPTION){
          
          //set the workspace directory and show a message dialog with the selected file 
          Configuration.setWorkspace(workspace.getSelectedFile());
          
          //ask the user if they want to move all the old projects to the new location
          int move=JOptionPane.showConfirmDialog(
              MainScreen.this, "Do you want to move all existing projects into the new " +
                "directory?", "Move Projects", JOptionPane.YES_NO_OPTION);
          
          //move all of the old projects to the new directory
          if(move==JOptionPane.YES_OPTION){
            
            //creates an array of all the old projects and moves them to the new location
            File [] projects = (new File(oldWorkspace)).listFiles();
            // Every entry in the old workspace is moved by rename, files as well as project
            // folders. oldWorkspace had to be read before setWorkspace, because getWorkspace now
            // returns the new location.
            for (int i=0; i<projects.length; i++){
              File project = projects[i];
              project.renameTo(new File(Configuration.getWorkspace()+"/"+project.getName()));
            }
          }
          
          //display a messagebox stating where the workspace directory is
          JOptionPane.showMessageDialog(MainScreen.this,
              "The workspace directory has been set:\n"+Configuration.getWorkspace(),
              "Set Workspace Directory", JOptionPane.INFORMATION_MESSAGE);
        }
        
      }else if(event.getSource() == aboutM){
          
          //create a new jdialog object, a jbutton with the label "Close",
          //and an ActionListener to handle the button press
          final JDialog dialog = new JDialog();
          JButton ok = new JButton("Close");
          // Close hides and disposes the dialog, releasing its window resources.
          ok.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent event){
               dialog.setVisible(false);
               dialog.dispose();
             }
          });
          
          //create a label to display the ship icon
          ImageIcon shipIcon=new ImageIcon(getClass().getResource("Images/ship.png"));
          JLabel ship = new JLabel(shipIcon);

          //create a panel to contain some information about the program
          JPanel textPanel = new JPanel();
          JLabel version = new JLabel("Version: 1.0.0");
          JLabel createdBy = new JLabel("Created By: Alex Example");
          JLabel period = new JLabel("Oct 2007 - May 2008");
          textPanel.add(version);
          textPanel.add(createdBy);
          textPanel.add(period);

          //create a content panel to contain the other controls and add them
          JPanel contentPane = new JPanel(new BorderLayout());
          // contentPane here is the local panel declared just above, which hides the frame's
          // field. The main window's content pane is not touched.
          contentPane.add(ship,BorderLayout.WEST);
          contentPane.add(textPanel,BorderLayout.CENTER);
          // AFTER_LAST_LINE puts the Close button along the bottom edge.
          contentPane.add(ok,BorderLayout.AFTER_LAST_LINE);
          
          //set dialog parameters
          dialog.setContentPane(contentPane);
          dialog.setIconImage(shipImg);
          dialog.setTitle("Discovery Method Diagram Editor");
          dialog.setResizable(false);
          // The fixed 270x115 size is kept, because the dialog is not resizable.
          dialog.setSize(new Dimension(270,115));
          // The dialog opens centred over the main window.
          dialog.setLocationRelativeTo(MainScreen.this);
          dialog.setVisible(true);
      }
    }
  }
}
