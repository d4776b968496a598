/*
 * Holds one menu row's text and image resource id; the list adapter treats an id of -1 as no
 * image.
 */
package presentation.generic;

import java.io.Serializable;

public class MenuItemDataItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	protected String description;
	protected int image;
    
	public MenuItemDataItem(String description, int image) {
		super();
		this.description = description;
		this.image = image;
	}
	    
}
