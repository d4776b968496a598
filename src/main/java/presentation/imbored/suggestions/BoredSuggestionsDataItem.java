/*
 * Wraps one ThingToDo as a list item; CustomBoredSuggestionsListAdapter reads its thingToDo field
 * directly to fill each row.
 */
package presentation.imbored.suggestions;

import java.io.Serializable;

import source.servlets.thingstodo.ThingToDo;

public class BoredSuggestionsDataItem implements Serializable {

	private static final long serialVersionUID = 1L; 
	protected ThingToDo thingToDo;
	
	public BoredSuggestionsDataItem(ThingToDo thingToDo) {
		this.thingToDo = thingToDo;
	}
}
