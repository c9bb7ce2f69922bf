/*
 * Stores connections between components in connections.xml, inside the configured workspace and
 * project folders. Each method reloads the whole file, reads or edits it, and after a change
 * writes the whole file back. A connection element holds an id, a source, a destination and a
 * relation, each as integer text. getConnection and getConnections parse these back into
 * ConnectionModel objects.
 */
package discovery.data;

import discovery.model.ConnectionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ConnectionDataManager {
	
	public ConnectionDataManager(){
		
	}
	
	/**
	 * A missing file gives an empty connection_database root. A file that is there but cannot be
	 * read or parsed throws, so that no save writes an empty database over it.
	 */
	public Document loadDatabase() {
		SAXBuilder saxb = new SAXBuilder();
		Document doc = null;
		File file = new File(Configuration.getWorkspace() + "/" + Configuration.getProject() + "/connections.xml");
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
			Element root = new Element("connection_database");
			doc = new Document(root);
		}
		
		return doc;
	}
	
	/**
	 * The file is opened for writing at the same path loadDatabase reads, so each save replaces
	 * the whole database.
	 */
	public void saveDatabase(Document doc) {
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		try (FileOutputStream out = new FileOutputStream(Configuration.getWorkspace() + "/" + Configuration.getProject() + "/connections.xml")) {
			outputter.output(doc, out);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
	
	/**
	 * component1 is written as the source and component2 as the destination; nothing checks
	 * whether the id is already in use.
	 */
	public void addConnection(ConnectionModel connection) {
		Element root = new Element("connection");
		Element id = new Element("id").setText(connection.getID().toString());
		Element source = new Element("source").setText(connection.getComponent1().toString());
		Element destination = new Element("destination").setText(connection.getComponent2().toString());
		Element relation = new Element("relation").setText(connection.getRelation().toString());
		root.addContent(id);
		root.addContent(source);
		root.addContent(destination);
		root.addContent(relation);
		
		Document doc = loadDatabase();
		Element e = doc.getRootElement();
		e.addContent(root);
		saveDatabase(doc);
	}
	
	public void deleteConnection(int id) {
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		Element temp = null;
		
		List connections = root.getChildren();
		Iterator i = connections.iterator();
		
		// The loop has no early exit, so with repeated ids the last matching element is the one
		// removed.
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
	 * Source, destination and relation are all overwritten, while the id stays the same.
	 */
	public void updateConnection(ConnectionModel connection) {
		int id = connection.getID();
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		
		List connections = root.getChildren();
		Iterator i = connections.iterator();
		while (i.hasNext()) {
			Element e = (Element)i.next();
			if (Integer.valueOf(e.getChild("id").getText()).intValue() == id) {
				e.getChild("source").setText(connection.getComponent1().toString());
				e.getChild("destination").setText(connection.getComponent2().toString());
				e.getChild("relation").setText(connection.getRelation().toString());
			}
		}
		// The file is rewritten even when no id matched, leaving it unchanged.
		saveDatabase(doc);
	}
	
	public ConnectionModel getConnection(int id) {
		ConnectionModel result = null;
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		List connections = root.getChildren();
		Iterator i = connections.iterator();
		while (i.hasNext()) {
			Element e = (Element)i.next();
			// Every element's id is parsed on the way, so one non-numeric id throws
			// NumberFormatException and ends the lookup.
			int temp_id = Integer.valueOf(e.getChild("id").getText());
			if (temp_id == id) {
				int s = Integer.valueOf(e.getChild("source").getText());
				int d = Integer.valueOf(e.getChild("destination").getText());
				int r = Integer.valueOf(e.getChild("relation").getText());
				// Example: an element with id 3, source 1, destination 2 and relation 0 becomes
				// ConnectionModel(3, 1, 2, 0); with repeated ids the last one wins, and with no
				// match the method returns null.
				result = new ConnectionModel(temp_id, s, d, r);
			}
		}
		return result;
	}
	
	/**
	 * Returns every stored connection in file order, which is the order they were added, since
	 * addConnection appends.
	 */
	public ArrayList getConnections() {
		ArrayList connections = new ArrayList();
		
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		List children = root.getChildren();
		Iterator i = children.iterator();
		while (i.hasNext()) {
			Element e = (Element)i.next();
			int id = Integer.valueOf(e.getChild("id").getText());
			int s = Integer.valueOf(e.getChild("source").getText());
			int d = Integer.valueOf(e.getChild("destination").getText());
			int r = Integer.valueOf(e.getChild("relation").getText());
			connections.add(new ConnectionModel(id, s, d, r));
		}
		return connections;
	}

}
