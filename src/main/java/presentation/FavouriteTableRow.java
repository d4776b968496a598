package presentation;

import android.content.Context;
import android.widget.TableRow;

import source.db.favouritetrip.FavouriteTrip;

/**
 * TableRow object that also holds a FavouriteTrip object.
 * This is used to communicate a favourite TableRow being selected.
 *
 */
public class FavouriteTableRow extends TableRow {
	
	/**
	 * Null until setFavouriteTrip is called, so a row built only through the constructor returns
	 * null from getFavouriteTrip.
	 */
	private FavouriteTrip favouriteTrip;

	public FavouriteTableRow(Context context) {
		super(context);
	}

	public FavouriteTrip getFavouriteTrip() {
		return favouriteTrip;
	}

	public void setFavouriteTrip(FavouriteTrip favouriteTrip) {
		this.favouriteTrip = favouriteTrip;
	}
	
	
}
