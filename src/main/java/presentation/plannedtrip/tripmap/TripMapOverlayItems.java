package presentation.plannedtrip.tripmap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

import source.util.StringUtil;

/**
 * Markers for the transitions of a planned trip. Each item usually carries its own marker (an icon
 * with the time); the default marker is anchored at its bottom centre. Tapping a marker shows its
 * title and snippet.
 */
public class TripMapOverlayItems extends ItemizedOverlay<TripMapOverlayItem> {
	private ArrayList<TripMapOverlayItem> mOverlays = new ArrayList<TripMapOverlayItem>();
	private Context context;

	public TripMapOverlayItems(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		// Reads the still empty list, so drawing before the first add finds no items.
		populate();
	}

	/**
	 * populate() runs after every add so the base class reads the new item.
	 */
	public void addOverlay(TripMapOverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected TripMapOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	/**
	 * Shows the tapped item's title, with its snippet on a second line when there is one. An item
	 * with neither leaves the tap to other overlays.
	 */
	@Override
	protected boolean onTap(int index) {
		TripMapOverlayItem item = getItem(index);
		StringBuffer text = new StringBuffer();
		if (!StringUtil.isEmpty(item.getTitle())) {
			text.append(item.getTitle());
		}
		if (!StringUtil.isEmpty(item.getSnippet())) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(item.getSnippet());
		}
		if (text.length() == 0) {
			return false;
		}
		Toast.makeText(context, text.toString(), Toast.LENGTH_SHORT).show();
		return true;
	}
}
