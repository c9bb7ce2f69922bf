/*
 * Common contract for diagram shapes, adding an id, a label and a type string.
 */
package discovery.view;

import java.awt.Shape;

public interface ComponentView extends Shape {
	
	public int getID();

	public String getLabel();

	public String getType();

	public void setLabel(String label);

}
