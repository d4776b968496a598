/*
 * Wraps one FavouriteTrip as a list row item; the selection list adapter reads the protected field
 * directly rather than using the getter.
 */
package presentation.home;

import source.db.favouritetrip.FavouriteTrip;

public class FavouriteTripData {
    
	protected FavouriteTrip favouriteTrip;
	
	public FavouriteTripData(FavouriteTrip favouriteTrip) {
		super();
		this.favouriteTrip = favouriteTrip;
	}

	public FavouriteTrip getFavouriteTrip() {
		return favouriteTrip;
	}

	public void setFavouriteTrip(FavouriteTrip favouriteTrip) {
		this.favouriteTrip = favouriteTrip;
	}
	
	    
}
