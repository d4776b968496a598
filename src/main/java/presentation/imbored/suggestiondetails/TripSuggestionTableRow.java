/*
 * A table row that also carries an Itinerary, so code that handles the row can read back the trip
 * it shows through the getter.
 */
package presentation.imbored.suggestiondetails;

import android.content.Context;
import android.widget.TableRow;

import source.opentripplanner.ws.api.planner.plan.Itinerary;

public class TripSuggestionTableRow extends TableRow {

	private Itinerary itinerary;
	
	public TripSuggestionTableRow(Context context) {
		super(context);
	}
	
	public Itinerary getItinerary() {
		return itinerary;
	}

	public void setItinerary(Itinerary itinerary) {
		this.itinerary = itinerary;
	}
}
