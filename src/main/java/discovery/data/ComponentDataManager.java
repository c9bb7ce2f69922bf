/*
 * Stores diagram components in components.xml, inside the workspace and project folders read from
 * Configuration. Each public method loads the whole document, reads or changes it, and after a
 * change writes the whole document back, so no state is held between calls. A component element
 * holds an id, a name, a type, one connection element per linked id and, for type "task" only, a
 * narrative id. getComponent turns a matching element back into a TaskModel, ActorModel or
 * ObjectModel through rebuildComponent.
 */
package discovery.data;

import discovery.model.ActorModel;
import discovery.model.ComponentModel;
import discovery.model.ObjectModel;
import discovery.model.TaskModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ComponentDataManager {
	
	public ComponentDataManager(){
		
	}
	
	/**
	 * A missing file yields an empty component_database root. A file that is there but cannot be
	 * read or parsed throws, so that no save writes an empty database over it.
	 */
	public Document loadDatabase() {
		SAXBuilder saxb = new SAXBuilder();
		Document doc = null;
		// Configuration reads config.xml on every call, so a change of project or workspace
		// applies from the next load.
		File file = new File(Configuration.getWorkspace() + "/" + Configuration.getProject() + "/components.xml");
		try {
			doc = saxb.build(file);
		} catch (JDOMException jde) {
			System.out.println(jde);
		} catch (IOException ioe) {
			System.out.println(ioe);
		}
		if (doc == null && file.exists()) {
			throw new IllegalStateException(file + " could not be read");
		}
		if (doc == null) {
			Element root = new Element("component_database");
			doc = new Document(root);
		}
		
		return doc;
	}
	
	/**
	 * A write failure is thrown, so callers do not go on as if the data were saved.
	 */
	public void saveDatabase(Document doc) {
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		try (FileOutputStream out = new FileOutputStream(Configuration.getWorkspace() + "/" + Configuration.getProject() + "/components.xml")) {
			outputter.output(doc, out);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
	
	public void addComponent(ComponentModel component) {
		Element root = new Element("component");
		Element id = new Element("id").setText(component.getID().toString());
		Element name = new Element("name").setText(component.getName());
		Element type = new Element("type").setText(component.getType());
		root.addContent(id);
		root.addContent(name);
		root.addContent(type);
		
		// Each list entry must be an Integer, or the cast throws ClassCastException; a null list
		// writes no connection elements.
		ArrayList connections = component.getConnections();
		if (connections != null) {
			for (int i = 0; i < connections.size(); i++) {
				Integer temp = (Integer)connections.get(i);
				Element e = new Element("connection").setText(temp.toString());
				root.addContent(e);
			}
		}
		// The cast assumes that a component whose type is "task" is a TaskModel, and its narrative
		// id must be non-null for toString.
		if (component.getType().equals("task")) {
			TaskModel tempTask = (TaskModel)component;
			Element e = new Element("narrative").setText(tempTask.getNarrative().toString());
			root.addContent(e);
		}
		
		// The new element is built before the load, so the file is read and written once; nothing
		// checks whether the id is already stored.
		Document doc = loadDatabase();
		Element e = doc.getRootElement();
		e.addContent(root);
		saveDatabase(doc);
	}
	
	public void deleteComponent(int id) {
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		Element temp = null;
		
		List components = root.getChildren();
		Iterator i = components.iterator();
		
		// The loop never stops early, so when ids repeat, the last match is removed; an element
		// whose id is not numeric throws NumberFormatException.
		while (i.hasNext()) {
			Element e = (Element)i.next();
			if (Integer.valueOf(e.getChild("id").getText()).intValue() == id) {
				temp = e;
			}
		}
		root.removeContent(temp);
		saveDatabase(doc);
	}
	
	/**
	 * Only the name and connections are rewritten; the type and the narrative id stay as first
	 * stored.
	 */
	public void updateComponent(ComponentModel component) {
		int id = component.getID();
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		
		List components = root.getChildren();
		Iterator i = components.iterator();
		
		while (i.hasNext()) {
			Element e = (Element)i.next();
			if (Integer.valueOf(e.getChild("id").getText()).intValue() == id) {
				e.getChild("name").setText(component.getName());
				// Old connection elements are removed first, so the stored list matches the model
				// instead of growing; the new ones go after any narrative element, which readers
				// tolerate because they select children by name.
				e.removeChildren("connection");
				if (component.getConnections() != null) {
					for (int j = 0; j < component.getConnections().size(); j++) {
						Integer val = (Integer)component.getConnections().get(j);
						Element temp = new Element("connection").setText(val.toString());
						e.addContent(temp);
					}
				}
			}
		}
		saveDatabase(doc);
	}
	
	public ComponentModel getComponent(int id) {
		ComponentModel result = null;
		
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		List components = root.getChildren();
		Iterator i = components.iterator();
		while (i.hasNext()) {
			Element e = (Element)i.next();
			int temp_id = Integer.valueOf(e.getChild("id").getText());
			if (temp_id == id){
				String name = e.getChild("name").getText();
				String type = e.getChild("type").getText();
				List cs = e.getChildren("connection");
				ArrayList connections = new ArrayList();
				if (cs != null) {
					for (int j = 0; j < cs.size(); j++) {
						connections.add(Integer.valueOf(((Element)cs.get(j)).getText()));
					}
				}
				
				Integer narrative = null;
				// The narrative id is read only for tasks; a task element without a narrative
				// child throws NullPointerException here.
				if (type.equals("task")) {
					narrative = Integer.valueOf(e.getChild("narrative").getText());
				}
				// The loop continues after a match, so with repeated ids the last element wins;
				// with no match the method returns null.
				result = rebuildComponent(temp_id, name, type, connections, narrative);
			}
		}
		
		return result;
	}
	
	/**
	 * Maps each name to its id text for one type, sorted by name; two components with the same
	 * name keep only the later id, and the ids come back as Strings.
	 */
	public TreeMap getComponents(String type) {
		TreeMap components = new TreeMap();
		
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		List children = root.getChildren();
		Iterator i = children.iterator();
		while (i.hasNext()) {
			Element e = (Element)i.next();
			if (e.getChild("type").getText().equals(type)) {
				components.put(e.getChild("name").getText(), e.getChild("id").getText());
			}
		}
		
		return components;
	}
	
	/**
	 * Any type other than task, actor or object gives null.
	 */
	private ComponentModel rebuildComponent(int id, String name, String type, ArrayList connections, Integer narrative) {
		ComponentModel result = null;
		
		if (type.equals("task")) {
			result = new TaskModel(Integer.valueOf(id), name, connections, narrative);
		} else if (type.equals("actor")) {
			result = new ActorModel(Integer.valueOf(id), name, connections);
		} else if (type.equals("object")) {
			result = new ObjectModel(Integer.valueOf(id), name, connections);
		}
		
		return result;
	}

}
