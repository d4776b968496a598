/*
 * Binds each MenuItemDataItem to a row inflated from the layout id given to the constructor,
 * setting its text and showing or hiding its image. getView inflates a row only when no recycled
 * view is passed, tagging it with a holder that looks each child view up once and keeps it.
 * setValues then writes the item into those views.
 */
package presentation.generic;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MenuItemListAdapter extends ArrayAdapter<MenuItemDataItem> {
	
	private LayoutInflater mInflater;
	private int resource;

	/**
	 * Scratch references set during each bind and cleared first by nullFields; they carry nothing
	 * from one getView call to the next.
	 */
	private TextView description = null;
	private ImageView image = null;
	
	public MenuItemListAdapter(Context context, int resource, List<MenuItemDataItem> objects, LayoutInflater minflater) {
		super(context, resource, objects);
		mInflater = minflater;
		this.resource = resource;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemDataItem rowData = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(resource, null);
			MenuItemViewHolder holder = new MenuItemViewHolder(convertView);
			convertView.setTag(holder);

		}

		MenuItemViewHolder holder = (MenuItemViewHolder)convertView.getTag();

		nullFields();
		setValues(rowData, holder);

		return convertView;
	}
	
	private void setValues(MenuItemDataItem item, MenuItemViewHolder holder) {
		description = holder.getDescription();
		description.setText(item.description);

		image = holder.getImage();
		// An image id of -1 means no picture, so the view is set to GONE; any other id sets it
		// VISIBLE again, which a recycled row that was hidden needs.
		if(item.image == -1)
			image.setVisibility(View.GONE);
		else{
			image.setVisibility(View.VISIBLE);
			image.setImageResource(item.image);
		}
	}

	
	private void nullFields(){
		description = null;
		image = null;
	}
	private class MenuItemViewHolder {

		private View mRow;
		protected TextView description;
		protected ImageView image;

		public MenuItemViewHolder(View row) {
			mRow = row;
		}

		public ImageView getImage() {
			if(image == null)
			{
				image = (ImageView) mRow
				.findViewById(R.id.image);
			}

			return image;
		}

		public TextView getDescription() {
			if(description == null)
			{
				description = (TextView) mRow
				.findViewById(R.id.description);			
			}

			return description;
		}
		
	}
}
