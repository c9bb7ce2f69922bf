/*
 * Shows one narrative record as a fixed-layout form: a header row with author, date and version
 * fields, a name cell, and eight labelled, line-wrapping text areas stacked down the panel.
 * drawDiagram looks up a task component, follows it to its narrative, remembers that narrative's
 * ID and fills the fields from it. saveNarrative copies the fields back into the narrative stored
 * under that remembered ID and hands it to the data manager, so it depends on drawDiagram or
 * setCurrentNarrativeID having set an ID first. clearDiagram blanks the form and resets the ID to
 * -1, and getImage renders the panel to an RGB image.
 */
package discovery.gui;

import discovery.data.ComponentDataManager;
import discovery.data.NarrativeDataManager;
import discovery.model.NarrativeModel;
import discovery.model.TaskModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class NarrativeScreen extends JPanel {

	// Owner
	private MainScreen owner;
	
	// Components
	private JLabel nameLabel;
	
	private JLabel purposeLabel;
	private JLabel actorsLabel;
	private JLabel objectsLabel;
	private JLabel preconsLabel;
	private JLabel postconsLabel;
	private JLabel concernsLabel;
	private JLabel exceptionsLabel;
	private JLabel descriptionLabel;
	
	private JTextArea purpose;
	private JTextArea actors;
	private JTextArea objects;
	private JTextArea precons;
	private JTextArea postcons;
	private JTextArea description;
	private JTextArea exceptions;
	private JTextArea concerns;
	
	private JScrollPane purposeS;
	private JScrollPane actorsS;
	private JScrollPane objectsS;
	private JScrollPane preconsS;
	private JScrollPane postconsS;
	private JScrollPane descriptionS;
	private JScrollPane exceptionsS;
	private JScrollPane concernsS;
	
	private JLabel authorLabel;
	private JTextField author;
	private JLabel dateLabel;
	private JTextField date;
	private JLabel versionLabel;
	private JTextField version;
	
	private NarrativeDataManager narData;
	private ComponentDataManager compData;
	private int currentNarrativeID;
	
	public NarrativeScreen(MainScreen o) {
		// Set properties
		setSize(800,600);
		// With no layout manager every child is placed by its own setBounds call inside the
		// 800x600 panel, so moving or resizing one cell means adjusting its neighbours by hand.
		setLayout(null);
		setBackground(Color.white);
		// Initialise owner
		owner = o;
		// Create objects
		dateLabel = new JLabel("<html><b>Date: </b></html>");
		// Header row spans y 1 to 60; each right-aligned label sits just left of its field (author
		// 170 to 449, date 466 to 615, version 631 to 800), and the white borders hide cell
		// outlines against the white background.
		dateLabel.setBounds(new Rectangle(466,1,44,59));
		dateLabel.setHorizontalAlignment(JLabel.RIGHT);
		dateLabel.setBorder(BorderFactory.createLineBorder(Color.white));
		versionLabel = new JLabel("<html><b>Version: </b></html>");
		versionLabel.setHorizontalAlignment(JLabel.RIGHT);
		versionLabel.setBounds(new Rectangle(631,1,59,59));
		versionLabel.setBorder(BorderFactory.createLineBorder(Color.white));
		authorLabel = new JLabel("<html><b>Author: </b><html>");
		authorLabel.setBounds(new Rectangle(170,1,56,59));
		authorLabel.setHorizontalAlignment(JLabel.RIGHT);
		authorLabel.setBorder(BorderFactory.createLineBorder(Color.white));
		descriptionLabel = new JLabel("<html><b>Description</b></html>");
		// Left column cells are 166 wide and placed by y rather than by creation order: purpose
		// 60, actors 120, objects 180, preconditions 240, postconditions 300, description 360 (121
		// high, a double row), exceptions 480, concerns 540. Rows step by 60 but are 61 high, so
		// neighbouring black borders overlap into a single line.
		descriptionLabel.setBounds(new Rectangle(0,360,166,121));
		descriptionLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),new EmptyBorder(10,10,10,10)));
		exceptionsLabel = new JLabel("<html><b>Exceptions</b><html>");
		exceptionsLabel.setBounds(new Rectangle(0,480,166,61));
		exceptionsLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),new EmptyBorder(10,10,10,10)));
		concernsLabel = new JLabel("<html><b>Concerns</b><html>");
		concernsLabel.setBounds(new Rectangle(0,540,166,61));
		concernsLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),new EmptyBorder(10,10,10,10)));
		postconsLabel = new JLabel("<html><b>Postconditions</b><html>");
		postconsLabel.setBounds(new Rectangle(0,300,166,61));
		postconsLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),new EmptyBorder(10,10,10,10)));
		preconsLabel = new JLabel("<html><b>Preconditions</b><html>");
		preconsLabel.setBounds(new Rectangle(0,240,166,61));
		preconsLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),new EmptyBorder(10,10,10,10)));
		actorsLabel = new JLabel("<html><b>Actors</b><html>");
		actorsLabel.setBounds(new Rectangle(0,120,166,61));
		actorsLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),new EmptyBorder(10,10,10,10)));
		objectsLabel = new JLabel("<html><b>Objects</b><html>");
		objectsLabel.setBounds(new Rectangle(0,180,166,61));
		objectsLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),new EmptyBorder(10,10,10,10)));
		purposeLabel = new JLabel("<html><b>Purpose</b><html>");
		purposeLabel.setBounds(new Rectangle(0,60,166,61));
		purposeLabel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),new EmptyBorder(10,10,10,10)));
		
		// Stays empty until drawDiagram fills it with the task name.
		nameLabel = new JLabel();
		nameLabel.setBounds(new Rectangle(0,0,166,61));
		nameLabel.setHorizontalAlignment(JLabel.CENTER);
		nameLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		
		// Wrapping here works with the scroll panes' HORIZONTAL_SCROLLBAR_NEVER policy below, so
		// long text flows onto new lines and scrolls only vertically.
		purpose = new JTextArea();
		purpose.setLineWrap(true);
		actors = new JTextArea();
		actors.setLineWrap(true);
		objects = new JTextArea();
		objects.setLineWrap(true);
		precons = new JTextArea();
		precons.setLineWrap(true);
		postcons = new JTextArea();
		postcons.setLineWrap(true);
		description = new JTextArea();
		description.setLineWrap(true);
		exceptions = new JTextArea();
		exceptions.setLineWrap(true);
		concerns = new JTextArea();
		concerns.setLineWrap(true);
		
		author = new JTextField();
		author.setBounds(new Rectangle(226,1,223,59));
		author.setBorder(BorderFactory.createLineBorder(Color.white));
		date = new JTextField();
		date.setBounds(new Rectangle(511,1,104,59));
		date.setBorder(BorderFactory.createLineBorder(Color.white));
		version = new JTextField();
		version.setBounds(new Rectangle(691,1,109,59));
		version.setBorder(BorderFactory.createLineBorder(Color.white));
		
		purposeS = new JScrollPane(purpose);
		// Scroll panes start at x 165, one pixel inside the 166-wide label column, so the label's
		// right border and the pane's left border coincide; width 636 reaches x 801.
		purposeS.setBounds(new Rectangle(165,60,636,61));
		purposeS.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		purposeS.setBorder(BorderFactory.createLineBorder(Color.black));
		actorsS = new JScrollPane(actors);
		actorsS.setBounds(new Rectangle(165,120,636,61));
		actorsS.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		actorsS.setBorder(BorderFactory.createLineBorder(Color.black));
		objectsS = new JScrollPane(objects);
		objectsS.setBounds(new Rectangle(165,180,636,61));
		objectsS.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		objectsS.setBorder(BorderFactory.createLineBorder(Color.black));
		preconsS = new JScrollPane(precons);
		preconsS.setBounds(new Rectangle(165,240,636,61));
		preconsS.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		preconsS.setBorder(BorderFactory.createLineBorder(Color.black));
		postconsS = new JScrollPane(postcons);
		postconsS.setBounds(new Rectangle(165,300,636,61));
		postconsS.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		postconsS.setBorder(BorderFactory.createLineBorder(Color.black));
		descriptionS = new JScrollPane(description);
		descriptionS.setBounds(new Rectangle(165,360,636,121));
		descriptionS.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		descriptionS.setBorder(BorderFactory.createLineBorder(Color.black));
		exceptionsS = new JScrollPane(exceptions);
		exceptionsS.setBounds(new Rectangle(165,480,636,61));
		exceptionsS.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		exceptionsS.setBorder(BorderFactory.createLineBorder(Color.black));
		concernsS = new JScrollPane(concerns);
		concernsS.setBounds(new Rectangle(165,540,636,61));
		concernsS.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		concernsS.setBorder(BorderFactory.createLineBorder(Color.black));
		
		// Add components
		add(authorLabel);
		add(author);
		add(dateLabel);
		add(date);
		add(versionLabel);
		add(version);
		
		add(nameLabel);
		
		add(purposeLabel);
		add(actorsLabel);
		add(objectsLabel);
		add(preconsLabel);
		add(postconsLabel);
		add(concernsLabel);
		add(exceptionsLabel);
		add(descriptionLabel);
		
		add(purposeS);
		add(actorsS);
		add(objectsS);
		add(preconsS);
		add(postconsS);
		add(descriptionS);
		add(exceptionsS);
		add(concernsS);
		
		this.setBorder(BorderFactory.createLineBorder(Color.black));
		
		// Each screen creates its own data managers; loading and saving both go through these two
		// instances.
		narData = new NarrativeDataManager();
		compData = new ComponentDataManager();
		
		// -1 marks that no narrative is loaded; clearDiagram restores the same value.
		currentNarrativeID = -1;
		
	}
	
	public int getCurrentNarrativeID() {
		return currentNarrativeID;
	}
	public void setCurrentNarrativeID(int nid) {
		currentNarrativeID = nid;
	}

	/**
	 * All eleven editable fields overwrite the stored values, including unchanged ones; the name
	 * label is display-only and is never written back.
	 */
	public void saveNarrative() {
		NarrativeModel n = narData.getNarrative(getCurrentNarrativeID());
		n.setAuthor(author.getText());
		n.setDate(date.getText());
		n.setVersion(version.getText());
		n.setPurpose(purpose.getText());
		n.setActors(actors.getText());
		n.setObjects(objects.getText());
		n.setPreconditions(precons.getText());
		n.setPostconditions(postcons.getText());
		n.setDescription(description.getText());
		n.setExceptions(exceptions.getText());
		n.setConcerns(concerns.getText());
		
		narData.updateNarrative(n);
	}
	
	public void clearDiagram() {

		// Resetting the ID with the fields keeps a later save from writing blank text into the
		// previously shown narrative under its old ID.
		setCurrentNarrativeID(-1);
		
		nameLabel.setText("");
		author.setText("");
		date.setText("");
		version.setText("");
		purpose.setText("");
		actors.setText("");
		objects.setText("");
		precons.setText("");
		postcons.setText("");
		description.setText("");
		exceptions.setText("");
		concerns.setText("");
	}
	
	public void drawDiagram(int componentID) {
		// The cast requires componentID to name a task component; comp.getNarrative() supplies the
		// ID of the narrative linked to that task.
		TaskModel comp = (TaskModel)compData.getComponent(componentID);
		NarrativeModel n = narData.getNarrative(comp.getNarrative());
		setCurrentNarrativeID(n.getID());
		
		// The title comes from a second lookup through the narrative's own task reference rather
		// than from comp, wrapped in HTML for bold, larger text.
		nameLabel.setText("<html><b><font size=+1>" + compData.getComponent(n.getTask()).getName() + "</font></b></html>");
		
		author.setText(n.getAuthor());
		date.setText(n.getDate());
		version.setText(n.getVersion());
		purpose.setText(n.getPurpose());
		actors.setText(n.getActors());
		objects.setText(n.getObjects());
		precons.setText(n.getPreconditions());
		postcons.setText(n.getPostconditions());
		description.setText(n.getDescription());
		exceptions.setText(n.getExceptions());
		concerns.setText(n.getConcerns());
	}
	
	public BufferedImage getImage() {
		// Image size follows the panel's current size, so the panel must already be laid out with
		// a positive width and height for BufferedImage to accept the dimensions.
		BufferedImage myImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = myImage.createGraphics();
		RepaintManager currentManager = RepaintManager.currentManager(this);
		// Double buffering is switched off so paint draws straight into g2 instead of an offscreen
		// buffer, then switched back on once painting is done.
		currentManager.setDoubleBufferingEnabled(false);
		this.paint(g2);
		currentManager.setDoubleBufferingEnabled(true);
		g2.dispose();
		return myImage;
	}
	
}
