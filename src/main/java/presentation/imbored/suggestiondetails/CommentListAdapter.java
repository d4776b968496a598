/*
 * Binds each CommentDataItem to a row showing its comment text, formatted date and star rating.
 * getView inflates a row only when no convertView is supplied and stores a view holder in the
 * row's tag. setValues then copies the comment's fields into the holder's views. The adapter's own
 * description, date and ratingBar fields are cleared and set again for every row, so they only
 * ever hold the most recent row's views.
 */
package presentation.imbored.suggestiondetails;

import SolbeDex.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import source.util.DateUtil;

public class CommentListAdapter extends ArrayAdapter<CommentDataItem> {

	private LayoutInflater mInflater;
	private int resource;

	private TextView description = null;
	private TextView date = null;
	private RatingBar ratingBar = null;

	public CommentListAdapter(Context context, int resource,
			List<CommentDataItem> objects, LayoutInflater mInflater) {
		super(context, resource, objects);
		this.mInflater = mInflater;
		this.resource = resource;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CommentDataItem rowData = getItem(position);
		if (convertView == null) {
			// With a null root, the layout_ attributes on the row layout's root element are not
			// applied when it is inflated.
			convertView = mInflater.inflate(resource, null);
			CommentViewHolder holder = new CommentViewHolder(convertView);
			convertView.setTag(holder);
		}
		// The tag always holds a CommentViewHolder, either the one just created or the one stored
		// when a recycled view was first inflated.
		CommentViewHolder vh = (CommentViewHolder) convertView.getTag();
		nullFields();
		setValues(rowData, vh);

		return convertView;
	}

	private void setValues(CommentDataItem item, CommentViewHolder vh) {
		description = vh.getDescription();
		description.setText(item.comment.getComment());

		date = vh.getDate();
		date.setText(DateUtil.dateToStringDMMMMMYYYY(item.comment.getDate()));
		
		ratingBar = vh.getRatingBar();
		ratingBar.setRating(item.comment.getRating());
	}

	private void nullFields() {
		description = null;
		date = null;
		ratingBar = null;
	}

	// ---------------------- classes ----------------------//

	/**
	 * cached viewholder for comment views
	 */
	private class CommentViewHolder {

		private View mRow;

		protected TextView description;
		protected TextView date;
		protected RatingBar ratingBar;

		public CommentViewHolder(View row) {
			mRow = row;
		}

		public TextView getDate() {
			if (date == null) {
				date = (TextView) mRow.findViewById(R.id.date);
			}
			return date;
		}

		public TextView getDescription() {
			if (description == null) {
				description = (TextView) mRow.findViewById(R.id.description);
			}
			return description;
		}
		
		public RatingBar getRatingBar() {
			if (ratingBar == null) {
				ratingBar = (RatingBar) mRow.findViewById(R.id.rating);
			}
			return ratingBar;
		}

	}

}
