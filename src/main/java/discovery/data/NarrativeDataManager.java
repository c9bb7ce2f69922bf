/*
 * Stores task narratives in narratives.xml, inside the configured workspace and project folders. A
 * narrative element holds its own id, the id of its task, and eleven text fields from author to
 * concerns. Each method reloads the whole file, reads or edits it, and after a change writes the
 * whole file back. getNarrative collects the fields by name and builds a NarrativeModel through
 * rebuildNarrative.
 */
package discovery.data;

import discovery.model.NarrativeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class NarrativeDataManager {
	
	public NarrativeDataManager(){
		
	}
	
	/**
	 * A missing file gives an empty narrative_database root. A file that is there but cannot be
	 * read or parsed throws, so that no save writes an empty database over it.
	 */
	public Document loadDatabase() {
		SAXBuilder saxb = new SAXBuilder();
		Document doc = null;
		File file = new File(Configuration.getWorkspace() + "/" + Configuration.getProject() + "/narratives.xml");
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
			Element root = new Element("narrative_database");
			doc = new Document(root);
		}
		
		return doc;
	}
	
	/**
	 * Write failures are thrown as UncheckedIOException, so callers cannot go on as if the
	 * narrative had been saved.
	 */
	public void saveDatabase(Document doc) {
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		try (FileOutputStream out = new FileOutputStream(Configuration.getWorkspace() + "/" + Configuration.getProject() + "/narratives.xml")) {
			outputter.output(doc, out);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
	
	/**
	 * The new element is built before the load, so the file is read and written once, and nothing
	 * checks whether the id is already stored.
	 */
	public void addNarrative(NarrativeModel narrative) {
		Element root = new Element("narrative");
		Element id = new Element("id").setText(narrative.getID().toString());
		// The task id must be non-null for toString; it links the narrative to the task component
		// whose narrative element holds this narrative's id.
		Element task = new Element("task").setText(narrative.getTask().toString());
		Element author = new Element("author").setText(narrative.getAuthor());
		Element version = new Element("version").setText(narrative.getVersion());
		Element date = new Element("date").setText(narrative.getDate());
		Element purpose = new Element("purpose").setText(narrative.getPurpose());
		Element actors = new Element("actors").setText(narrative.getActors());
		Element objects = new Element("objects").setText(narrative.getObjects());
		Element preconditions = new Element("preconditions").setText(narrative.getPreconditions());
		Element postconditions = new Element("postconditions").setText(narrative.getPostconditions());
		Element description = new Element("description").setText(narrative.getDescription());
		Element exceptions = new Element("exceptions").setText(narrative.getExceptions());
		Element concerns = new Element("concerns").setText(narrative.getConcerns());
		// The child elements are written with version before date, but readers select them by
		// name, so this order is not relied on.
		root.addContent(id);
		root.addContent(task);
		root.addContent(author);
		root.addContent(version);
		root.addContent(date);
		root.addContent(purpose);
		root.addContent(actors);
		root.addContent(objects);
		root.addContent(preconditions);
		root.addContent(postconditions);
		root.addContent(description);
		root.addContent(exceptions);
		root.addContent(concerns);
		
		Document doc = loadDatabase();
		Element e = doc.getRootElement();
		e.addContent(root);
		saveDatabase(doc);
	}
	
	public void deleteNarrative(int id) {
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		Element temp = null;
		
		List narratives = root.getChildren();
		Iterator i = narratives.iterator();
		
		while (i.hasNext()) {
			Element e = (Element)i.next();
			// The loop never stops early, so with repeated ids the last matching element is
			// removed; an id that is not numeric throws NumberFormatException.
			if (Integer.valueOf(e.getChild("id").getText()).intValue() == id) {
				temp = e;
			}
		}
		root.removeContent(temp);
		saveDatabase(doc);
	}
	
	/**
	 * Only the text fields other than date are rewritten; the id, the task id and the date keep
	 * the values written by addNarrative.
	 */
	public void updateNarrative(NarrativeModel narrative) {
		int id = narrative.getID();
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		
		List components = root.getChildren();
		Iterator i = components.iterator();
		
		while (i.hasNext()) {
			Element e = (Element)i.next();
			if (Integer.valueOf(e.getChild("id").getText()).intValue() == id) {
				e.getChild("author").setText(narrative.getAuthor());
				e.getChild("version").setText(narrative.getVersion());
				e.getChild("purpose").setText(narrative.getPurpose());
				e.getChild("actors").setText(narrative.getActors());
				e.getChild("objects").setText(narrative.getObjects());
				e.getChild("preconditions").setText(narrative.getPreconditions());
				e.getChild("postconditions").setText(narrative.getPostconditions());
				e.getChild("description").setText(narrative.getDescription());
				e.getChild("exceptions").setText(narrative.getExceptions());
				e.getChild("concerns").setText(narrative.getConcerns());
			}
		}
		// The file is rewritten even when no element matched.
		saveDatabase(doc);
	}
	
	public NarrativeModel getNarrative(int id) {
		NarrativeModel result = null;
		Document doc = loadDatabase();
		Element root = doc.getRootElement();
		List narratives = root.getChildren();
		Iterator i = narratives.iterator();
		while (i.hasNext()) {
			Element e = (Element)i.next();
			// Every element's id is parsed while scanning, so one malformed entry makes the lookup
			// throw.
			int temp_id = Integer.valueOf(e.getChild("id").getText());
			if (temp_id == id) {
				// The task text must be numeric, and it is unboxed to int when passed to
				// rebuildNarrative.
				Integer task = Integer.valueOf(e.getChild("task").getText());
				String author = e.getChild("author").getText();
				String version = e.getChild("version").getText();
				String date = e.getChild("date").getText();
				String purpose = e.getChild("purpose").getText();
				String actors = e.getChild("actors").getText();
				String objects = e.getChild("objects").getText();
				String preconditions = e.getChild("preconditions").getText();
				String postconditions = e.getChild("postconditions").getText();
				String description = e.getChild("description").getText();
				String exceptions = e.getChild("exceptions").getText();
				String concerns = e.getChild("concerns").getText();
				
				// Arguments follow rebuildNarrative's parameter order, with date before version,
				// which is the reverse of their order in the file.
				result = rebuildNarrative(temp_id, task, author, date, version,
						purpose, actors, objects, preconditions, postconditions,
						description, exceptions, concerns);
			}
		}
		return result;
	}
	
	/**
	 * Boxes the id and task id back into Integers, and passes the other fields in the same order
	 * as the NarrativeModel constructor takes them.
	 */
	private NarrativeModel rebuildNarrative(int id, int task, String author,
			String date, String version, String purpose, String actors,
			String objects, String preconditions, String postconditions,
			String description, String exceptions, String concerns) {
		NarrativeModel result = new NarrativeModel(Integer.valueOf(id), Integer.valueOf(task), author, date, version,
				purpose, actors, objects, preconditions, postconditions,
				description, exceptions, concerns);
		
		return result;
	}

}
