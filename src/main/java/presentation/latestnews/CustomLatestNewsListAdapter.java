/*
 * Fills the rows of the news list from LatestNewsDataItem entries. getView inflates a row only
 * when no recycled view is passed in, and tags it with a holder that finds the title, description
 * and age views once. setValues then copies the item's text into them. The adapter's view fields
 * are cleared and then pointed at the current row's views on every call.
 */
package presentation.latestnews;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomLatestNewsListAdapter extends ArrayAdapter<LatestNewsDataItem> {

	private TextView title = null;
	private TextView description = null;
	private TextView age = null;
	private LayoutInflater mInflater;
    
	public CustomLatestNewsListAdapter(Context context, int resource, List<LatestNewsDataItem> objects, LayoutInflater minflater) {
        super(context, resource, objects);
		this.mInflater = minflater; 
    }
    
    /**
     * Looks up each child view on its first request and keeps it, so a recycled row skips repeated
     * findViewById calls.
     */
    private class LatestNewsViewHolder {
    	private View mRow;
    	protected TextView title;
    	protected TextView description;
    	protected TextView age;

    	public LatestNewsViewHolder( View row ) {
			this.mRow = row;
		}
    	
    	public TextView getTitle() {
    		if (title == null) {
        		title = (TextView)mRow.findViewById(R.id.title);
    		}
        	return title;
    	}
    	
    	public TextView getDescription() {
    		if (description == null) {
    			description = (TextView)mRow.findViewById(R.id.description);
    		}
        	return description;
    	}
    	
    	public TextView getAge() {
    		if (age == null) {
    			age = (TextView)mRow.findViewById(R.id.age);
    		}
        	return age;
    	}

    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		LatestNewsDataItem rowData = getItem(position);
        
		// Recycled rows keep their holder in the tag, so only new rows are inflated and given a
		// holder.
		if (convertView == null){
        	//Inflate the layout
            convertView = mInflater.inflate(R.layout.latest_news_listview, null);
            
        	//Setup the view holder
            LatestNewsViewHolder holder = new LatestNewsViewHolder(convertView);
            convertView.setTag(holder);
        }
		
		LatestNewsViewHolder holder = (LatestNewsViewHolder) convertView.getTag();
		
		//Refresh the views
		nullFields();
		setValues(rowData, holder);
		
		return convertView;
    }
	
	private void setValues(LatestNewsDataItem item, LatestNewsViewHolder holder){
		this.title = holder.getTitle();
		title.setText(item.latestNews.getTitle());
		
		this.description = holder.getDescription();
		// Every field is overwritten on each call because a recycled row may still show the
		// previous item's text.
		this.description.setText(item.latestNews.getDescription());
		
		this.age = holder.getAge();
		this.age.setText(item.latestNews.getAge());
		
	}
	
	private void nullFields(){
		title = null;
		description = null;
		age = null;
	}
}
