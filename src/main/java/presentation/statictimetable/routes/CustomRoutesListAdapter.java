package presentation.statictimetable.routes;

import SolbeDex.source.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import source.util.StringUtil;

/**
 * The Class CustomRoutesListAdapter keeps a list of rows that can be used by a
 * list when browsing routes.
 */
public class CustomRoutesListAdapter extends ArrayAdapter<RouteData> {

    /** The m inflater. */
    private LayoutInflater mInflater;
    
    /** An alphabet indexer of routes. */
    HashMap<String, Integer> alphaIndexer;
    
    /** Alphabet sections for indexing. */
    String[] sections; 

    /**
     * Instantiates a new custom list adapter.
     * 
     * @param context
     *            the context
     * @param resource
     *            the resource
     * @param objects
     *            the objects
     * @param minflater
     *            the layout inflater
     */
    public CustomRoutesListAdapter(final Context context, final int resource,
	    final List<RouteData> objects, final LayoutInflater minflater) {
	super(context, resource, objects);
	this.mInflater = minflater;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView,
	    final ViewGroup parent) {
	RouteData rowData = this.getItem(position);

	// Rows are recycled. A holder is created and tagged only for a newly inflated view; a reused
	// convertView keeps its holder.
	if (convertView == null) {
	    convertView = this.mInflater.inflate(
		    R.layout.route_selection_listview, null);

	    ViewHolder holder = new ViewHolder(convertView);
	    convertView.setTag(holder);
	}

	ViewHolder holder = (ViewHolder) convertView.getTag();
	TextView route = holder.getRoute();
	route.setText(rowData.getRoute().getRouteShortName());
	TextView description = holder.getDescription();
	description.setText(rowData.getRoute().getRouteLongName());
	ImageView image = holder.getImage();
	// The route colour is stored without '#'. For example "FF0000" becomes "#FF0000" before
	// parsing. An empty or malformed value clears the background instead.
	if (!StringUtil.isEmpty(rowData.getRoute().getRouteColor())) {
	    try {
    image.setBackgroundColor(Color.parseColor("#"
                + rowData.getRoute().getRouteColor()));
	    } catch (IllegalArgumentException e) {
		// Resource 0 removes the background, so a recycled row never keeps the previous route's
		// colour.
		image.setBackgroundResource(0);
	    }
	} else {
	    image.setBackgroundResource(0);
	}

	return convertView;
    }

    /**
     * The Class ViewHolder stores the data for each row in the list of items.
     */
    private class ViewHolder {
	private View mRow;
	private TextView route = null;
	private TextView description = null;
	private ImageView colour = null;

	/**
	 * Instantiates a new view holder.
	 * 
	 * @param row
	 *            the row
	 */
	public ViewHolder(final View row) {
	    this.mRow = row;
	}

	/**
	 * Gets the text view for the route.
	 * 
	 * @return the route
	 */
	public TextView getRoute() {
	    // The view lookup runs once per row view; later calls return the cached view.
	    if (this.route == null) {
		this.route = (TextView) this.mRow.findViewById(R.id.route);
	    }
	    return this.route;
	}

	/**
	 * Gets the text view for the description.
	 * 
	 * @return the description
	 */
	public TextView getDescription() {
	    if (this.description == null) {
		this.description = (TextView) this.mRow
			.findViewById(R.id.description);
	    }
	    return this.description;
	}

	/**
	 * Gets the image.
	 * 
	 * @return the image
	 */
	public ImageView getImage() {
	    if (this.colour == null) {
		this.colour = (ImageView) this.mRow.findViewById(R.id.img);
	    }
	    return this.colour;
	}
    }

}
