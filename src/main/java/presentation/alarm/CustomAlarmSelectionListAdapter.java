/*
 * Binds each AlarmDataItem to a row built from R.layout.alarm_listview, showing an icon for the
 * alarm's route type, its time, date, title and description. Rows are recycled: a row is inflated
 * only when the list passes no convertView, and a ViewHolder stored as the row's tag caches its
 * child views. The holder looks each child up lazily on first request, so a reused row skips
 * findViewById. The inflater comes from the caller.
 */
package presentation.alarm;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import source.helpers.DrawableItemHelper;
import source.util.DateUtil;
import source.util.SharedPreferencesUtil;

/**
 * Custom list adapter for the alarm selection screen
 */
public class CustomAlarmSelectionListAdapter extends ArrayAdapter<AlarmDataItem> {

    // Define drawable item helper class
    DrawableItemHelper drawableItemHelper = new DrawableItemHelper();

    /**
     * Kept so getView can read the 24-hour time preference for each row.
     */
    Context context = null;

    private LayoutInflater mInflater = null;

    /**
     * Constructor to create the adapter
     */
    public CustomAlarmSelectionListAdapter(Context context, int resource,
            List<AlarmDataItem> objects, LayoutInflater minflater) {
        super(context, resource, objects);

        // Set the layout inflater
        mInflater = minflater;

        this.context = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        final AlarmDataItem rowData = getItem(position);

        // Only a freshly inflated row gets a new holder; a recycled row already carries the one
        // attached on an earlier call, so the tag read below works in both cases.
        if (null == convertView) {
        	convertView = mInflater.inflate(R.layout.alarm_listview, null);
        	holder = new ViewHolder(convertView);
        	convertView.setTag(holder);
        }
        
        holder = (ViewHolder) convertView.getTag();
        
        // Set the image
        ImageView routeTypeImage = holder.getRouteTypeImage();
        // Set as the background rather than the image source, using the transport-icon variant for
        // this alarm's route type.
        routeTypeImage.setBackgroundResource(drawableItemHelper.getImageResourceForTransportType(
        			rowData.alarm.getRouteType(), DrawableItemHelper.TRANSPORT_ICON));
        
        // Set the time label
        Date alarmDate = new Date(rowData.alarm.getTime());
        TextView time = holder.getTime();
        // Check whether the phone is set to 24 hour time
        if (SharedPreferencesUtil.is24HourTime(context)) {
            time.setText(DateUtil.dateToStringHH24colonMM(alarmDate));
        } else {
            time.setText(DateUtil.dateToStringHH12colonMM(alarmDate));
        }
        
        // date
        TextView date = holder.getDate();
        date.setText(DateUtil.dateToStringDMMMMMYYYY(alarmDate));
        
        // title
        TextView title = holder.getTitle();
        title.setText(rowData.alarm.getTitle());
        
        // description
        TextView description = holder.getDescription();
        description.setText(rowData.alarm.getDescription());
        
        // Returns the same view object that was passed in when recycling, now refilled with this
        // position's data.
        return convertView;
    }
    
    /**
     * Holds the list row views
     */
    private class ViewHolder {
    	private ImageView routeTypeImage = null;
    	private TextView time = null;
    	private TextView date = null;
    	private TextView title = null;
    	private TextView description = null;
    	private View mRow;
    	
    	/**
    	 * Holds only the row; each getter below calls findViewById once and reuses the cached view
    	 * on later calls.
    	 */
    	public ViewHolder(View row) {
    		mRow = row;
    	}
    	
    	public ImageView getRouteTypeImage() {
    		if (routeTypeImage==null) {
    			routeTypeImage = (ImageView) mRow.findViewById(R.id.routeTypeImage);
    		}
    		return routeTypeImage;
    	}
    	
    	public TextView getTime() {
    		if (time==null) {
    			time = (TextView) mRow.findViewById(R.id.time);
    		}
    		return time;
    	}
    	
    	public TextView getDate() {
    		if (date==null) {
    			date = (TextView) mRow.findViewById(R.id.date);
    		}
    		return date;
    	}
    	
    	public TextView getTitle() {
    		if (title==null) {
    			title = (TextView) mRow.findViewById(R.id.title);
    		}
    		return title;
    	}
    	
    	public TextView getDescription() {
    		if (description==null) {
    			description = (TextView) mRow.findViewById(R.id.description);
    		}
    		return description;
    	}
    }
}
