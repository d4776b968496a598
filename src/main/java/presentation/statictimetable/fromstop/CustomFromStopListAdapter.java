package presentation.statictimetable.fromstop;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The Class CustomFromStopListAdapter keeps a list of rows that can be used by
 * a list when browsing stops.
 */
public class CustomFromStopListAdapter extends ArrayAdapter<FromStopData> {

    /** The m inflater. */
    private LayoutInflater mInflater;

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
    public CustomFromStopListAdapter(final Context context,
	    final int resource, final List<FromStopData> objects,
	    final LayoutInflater minflater) {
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
	FromStopData rowData = this.getItem(position);

	// Rows are recycled. A holder is created and tagged only when a new view is inflated, so a
	// reused convertView already carries the holder from an earlier call.
	if (convertView == null) {
	    convertView = this.mInflater.inflate(
		    R.layout.stop_selection_listview, null);

	    ViewHolder holder = new ViewHolder(convertView);
	    convertView.setTag(holder);
	}

	// Every row, new or recycled, gets its name and address overwritten here, so a reused view
	// never keeps the previous stop's text.
	ViewHolder holder = (ViewHolder) convertView.getTag();
	TextView name = holder.getName();
	name.setText(rowData.stop.getName());
	TextView address = holder.getAddress();
	address.setText(rowData.stop.getAddress());

	return convertView;
    }

    /**
     * The Class ViewHolder stores the data for each row in the list of items.
     */
    private class ViewHolder {
	private View mRow;
	private TextView name = null;
	private TextView address = null;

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
	 * Gets the text view for the name of the stop.
	 * 
	 * @return the text view for the name of the stop
	 */
	public TextView getName() {
	    // The view lookup runs once per row view; later calls return the cached TextView.
	    if (this.name == null) {
		this.name = (TextView) this.mRow.findViewById(R.id.name);
	    }
	    return this.name;
	}

	/**
	 * Gets the text view for the address of the stop.
	 * 
	 * @return the text view for the address of the stop
	 */
	public TextView getAddress() {
	    if (this.address == null) {
		this.address = (TextView) this.mRow.findViewById(R.id.address);
	    }
	    return this.address;
	}

    }

}
