/*
 * Keeps the current project name and workspace folder in config.xml in the working directory.
 * Every getter and setter loads the file again, and setters write it straight back, so the data
 * managers always see the last saved values. When the file is missing or cannot be parsed, a
 * config root with empty project and workspace elements is used.
 */
package discovery.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Configuration {
	
	public static Document loadConfig() {
		SAXBuilder saxb = new SAXBuilder();
		Document doc = null;
		try {
			doc = saxb.build("config.xml");
		} catch (JDOMException jde) {
			System.out.println(jde);
		} catch (IOException ioe) {
			System.out.println(ioe);
		}
		
		if (doc == null) {
			Element root = new Element("config");
			Element project = new Element("project");
			Element workspace = new Element("workspace");
			root.addContent(project);
			root.addContent(workspace);
			doc = new Document(root);
		}
		
		return doc;
	}
	
	public static void saveConfig(Document doc) {
		XMLOutputter xmlOut = new XMLOutputter(Format.getPrettyFormat());
		try (FileOutputStream out = new FileOutputStream("config.xml")) {
			xmlOut.output(doc, out);
		} catch (IOException ex) {
			// Unlike the data managers, a write failure here is only printed, and the caller
			// carries on.
			System.out.println(ex);
		}
	}
	
	public static String getProject() {
		Document doc = loadConfig();
		Element root = doc.getRootElement();
		Element project = root.getChild("project");
		String proj_name = project.getText();
		return proj_name;
	}
	
	public static void setProject(String proj_name) {
		Document doc = loadConfig();
		Element root = doc.getRootElement();
		Element project = root.getChild("project");
		project.setText(proj_name);
		saveConfig(doc);
	}
	
	public static String getWorkspace() {
		Document doc = loadConfig();
		Element root = doc.getRootElement();
		Element workspace = root.getChild("workspace");
		String ws = workspace.getText();
		return ws;
	}
	
	public static void setWorkspace(File f) {
		Document doc = loadConfig();
		Element root = doc.getRootElement();
		// Example: choosing C:/work stores C:/work/Discovery Projects, while choosing
		// C:/work/Discovery Projects stores that path as is, so the suffix is never added twice.
		if (f.getName().equals("Discovery Projects")) {
			root.getChild("workspace").setText(f.getPath());
		} else {
			root.getChild("workspace").setText(f.getPath() + "/Discovery Projects");
		}
		// The stored folder is created, so projects can be made or moved into it at once.
		new File(root.getChild("workspace").getText()).mkdirs();
		saveConfig(doc);
	}

}
