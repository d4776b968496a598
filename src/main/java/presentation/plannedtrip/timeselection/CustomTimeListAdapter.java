/*
 * Binds each planned itinerary in a list to a row view. The row shows its optional custom name,
 * start and end times with places, total duration, distance, the time between the itinerary's
 * start and now, and a strip of transport icons. getView picks one of two row layouts and attaches
 * a TimeViewHolder that looks up child views lazily. It then resets the adapter's per-row fields
 * through nullFields and fills the row through setValues. The time text and the icon strip are
 * filled left to right by handing out the next free slot, tracked by flags kept on the adapter
 * itself, so those flags must be cleared before each row is bound.
 */
package presentation.plannedtrip.timeselection;

import SolbeDex.source.R;

import android.content.Context;
import android.graphics.Color;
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
import source.util.LocationUtil;
import source.util.StringUtil;
import source.util.TextConverter;
import source.util.TimeDifference;

public class CustomTimeListAdapter extends ArrayAdapter<TimeDataItem> {

	private LayoutInflater mInflater;

	/**
	 * Flags marking which of the five time text slots the row being bound has already filled;
	 * getNextAvailableSlot hands them out in order from 1 to 5.
	 */
	private boolean leftSlot1Used = false;
	private boolean leftSlot2Used = false;
	private boolean leftSlot3Used = false;
	private boolean leftSlot4Used = false;
	private boolean leftSlot5Used = false;

	/**
	 * Flags for the ten transport icon slots, handed out in order by getNextAvailableImageSlot.
	 */
	private boolean legImageSlot1Used = false;
	private boolean legImageSlot2Used = false;
	private boolean legImageSlot3Used = false;
	private boolean legImageSlot4Used = false;
	private boolean legImageSlot5Used = false;
	private boolean legImageSlot6Used = false;
	private boolean legImageSlot7Used = false;
	private boolean legImageSlot8Used = false;
	private boolean legImageSlot9Used = false;
	private boolean legImageSlot10Used = false;

	/**
	 * Set when any time unit is negative, so setValues appends a red "ago" after the units.
	 */
	private boolean setAgo = false;

	/**
	 * Views of the row currently being bound; they are overwritten for every row and cleared by
	 * nullFields, so they hold nothing across rows.
	 */
	private TextView leftSlot1 = null;
	private TextView leftSlot2 = null;
	private TextView leftSlot3 = null;
	private TextView leftSlot4 = null;
	private TextView leftSlot5 = null;
	private TextView name = null;
	private TextView departureTime = null;
	private TextView arrivalTime = null;
	private TextView duration = null;
	private TextView distance = null;
	private TextView departureLocation = null;
	private TextView arrivalLocation = null;

	private ImageView legImage1 = null;
	private ImageView legImage2 = null;
	private ImageView legImage3 = null;
	private ImageView legImage4 = null;
	private ImageView legImage5 = null;
	private ImageView legImage6 = null;
	private ImageView legImage7 = null;
	private ImageView legImage8 = null;
	private ImageView legImage9 = null;
	private ImageView legImage10 = null;

	private ImageView departureImage = null;
	private ImageView arrivalImage = null;

	/**
	 * Caches the child views of one inflated row: each getter runs findViewById only on its first
	 * call and reuses the result afterwards, so a holder must stay tied to the row it was built
	 * for, which is why it is kept as that row's tag.
	 */
	private class TimeViewHolder {
		private View mRow;

		protected TextView name, departureTime, arrivalTime, duration, distance, departureLocation, arrivalLocation, leftSlot1,
				leftSlot2, leftSlot3, leftSlot4, leftSlot5;

		private ImageView legImage1 = null;
		private ImageView legImage2 = null;
		private ImageView legImage3 = null;
		private ImageView legImage4 = null;
		private ImageView legImage5 = null;
		private ImageView legImage6 = null;
		private ImageView legImage7 = null;
		private ImageView legImage8 = null;
		private ImageView legImage9 = null;
		private ImageView legImage10 = null;

		private ImageView departureImage = null;
		private ImageView arrivalImage = null;

		public TimeViewHolder(View row) {
			mRow = row;
		}

		/**
		 * Only the layout used for itineraries with a custom name has this view, and setValues
		 * asks for it only in that case.
		 */
		public TextView getName() {
			if (name == null) {
				name = (TextView) mRow.findViewById(R.id.name);
			}
			return name;
		}

		public TextView getDepartureTime() {
			if (departureTime == null) {
				departureTime = (TextView) mRow.findViewById(R.id.departureTime);
			}
			return departureTime;
		}

		public TextView getArrivalTime() {
			if (arrivalTime == null) {
				arrivalTime = (TextView) mRow.findViewById(R.id.arrivalTime);
			}
			return arrivalTime;
		}

		public TextView getDuration() {
			if (duration == null) {
				duration = (TextView) mRow.findViewById(R.id.duration);
			}
			return duration;
		}

		public TextView getDistance() {
			if (distance == null) {
				distance = (TextView) mRow.findViewById(R.id.distance);
			}
			return distance;
		}

		public TextView getLeftSlot1() {
			if (leftSlot1 == null) {
				leftSlot1 = (TextView) mRow.findViewById(R.id.leftSlot1);
			}
			return leftSlot1;
		}

		public TextView getLeftSlot2() {
			if (leftSlot2 == null) {
				leftSlot2 = (TextView) mRow.findViewById(R.id.leftSlot2);
			}
			return leftSlot2;
		}

		public TextView getLeftSlot3() {
			if (leftSlot3 == null) {
				leftSlot3 = (TextView) mRow.findViewById(R.id.leftSlot3);
			}
			return leftSlot3;
		}

		public TextView getLeftSlot4() {
			if (leftSlot4 == null) {
				leftSlot4 = (TextView) mRow.findViewById(R.id.leftSlot4);
			}
			return leftSlot4;
		}

		public TextView getLeftSlot5() {
			if (leftSlot5 == null) {
				leftSlot5 = (TextView) mRow.findViewById(R.id.leftSlot5);
			}
			return leftSlot5;
		}

		public TextView getDepartureLocation() {
			if (departureLocation == null) {
				departureLocation = (TextView) mRow.findViewById(R.id.departureLocation);
			}
			return departureLocation;
		}

		public TextView getArrivalLocation() {
			if (arrivalLocation == null) {
				arrivalLocation = (TextView) mRow.findViewById(R.id.arrivalLocation);
			}
			return arrivalLocation;
		}

		public ImageView getLegImage1() {
			if (legImage1 == null) {
				legImage1 = (ImageView) mRow.findViewById(R.id.legImage1);
			}
			return legImage1;
		}

		public ImageView getLegImage2() {
			if (legImage2 == null) {
				legImage2 = (ImageView) mRow.findViewById(R.id.legImage2);
			}
			return legImage2;
		}

		public ImageView getLegImage3() {
			if (legImage3 == null) {
				legImage3 = (ImageView) mRow.findViewById(R.id.legImage3);
			}
			return legImage3;
		}

		public ImageView getLegImage4() {
			if (legImage4 == null) {
				legImage4 = (ImageView) mRow.findViewById(R.id.legImage4);
			}
			return legImage4;
		}

		public ImageView getLegImage5() {
			if (legImage5 == null) {
				legImage5 = (ImageView) mRow.findViewById(R.id.legImage5);
			}
			return legImage5;
		}

		public ImageView getLegImage6() {
			if (legImage6 == null) {
				legImage6 = (ImageView) mRow.findViewById(R.id.legImage6);
			}
			return legImage6;
		}

		public ImageView getLegImage7() {
			if (legImage7 == null) {
				legImage7 = (ImageView) mRow.findViewById(R.id.legImage7);
			}
			return legImage7;
		}

		public ImageView getLegImage8() {
			if (legImage8 == null) {
				legImage8 = (ImageView) mRow.findViewById(R.id.legImage8);
			}
			return legImage8;
		}

		public ImageView getLegImage9() {
			if (legImage9 == null) {
				legImage9 = (ImageView) mRow.findViewById(R.id.legImage9);
			}
			return legImage9;
		}

		public ImageView getLegImage10() {
			if (legImage10 == null) {
				legImage10 = (ImageView) mRow.findViewById(R.id.legImage10);
			}
			return legImage10;
		}

		public ImageView getDepartureImage() {
			if (departureImage == null) {
				departureImage = (ImageView) mRow.findViewById(R.id.departureImage);
			}
			return departureImage;
		}

		public ImageView getArrivalImage() {
			if (arrivalImage == null) {
				arrivalImage = (ImageView) mRow.findViewById(R.id.arrivalImage);
			}
			return arrivalImage;
		}

	}

	/**
	 * textViewResourceId goes only to the base ArrayAdapter; getView inflates rows from its own
	 * two layouts with the given inflater.
	 */
	public CustomTimeListAdapter(Context context, int textViewResourceId, List<TimeDataItem> objects, LayoutInflater minflater) {
		super(context, textViewResourceId, objects);
		mInflater = minflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TimeDataItem rowData = getItem(position);

		// The layout is chosen when a fresh row is inflated, and again when a recycled convertView
		// was built with the other layout (only the named layout has the name view).
		if (convertView == null || StringUtil.isEmpty(rowData.itinerary.getCustomName()) == (convertView.findViewById(R.id.name) != null)) {
			if (StringUtil.isEmpty(rowData.itinerary.getCustomName())) {
				// Inflated without a parent; the holder created below is stored as the tag so
				// later recycles of this row reuse its cached lookups.
				convertView = mInflater.inflate(R.layout.time_listview_small, null);
			} else {
				convertView = mInflater.inflate(R.layout.time_listview, null);
			}
			TimeViewHolder holder = new TimeViewHolder(convertView);
			convertView.setTag(holder);
		}
		TimeViewHolder holder = (TimeViewHolder) convertView.getTag();

		// reset the per-row state before binding the row
		nullFields();
		setValues(rowData, holder);

		return convertView;

	}

	/**
	 * Clears every slot flag, the ago flag and the view references so nothing from the previously
	 * bound row carries into the next; the text and images in the views themselves are cleared
	 * inside setValues.
	 */
	private void nullFields() {

		leftSlot1Used = false;
		leftSlot2Used = false;
		leftSlot3Used = false;
		leftSlot4Used = false;
		leftSlot5Used = false;

		legImageSlot1Used = false;
		legImageSlot2Used = false;
		legImageSlot3Used = false;
		legImageSlot4Used = false;
		legImageSlot5Used = false;
		legImageSlot6Used = false;
		legImageSlot7Used = false;
		legImageSlot8Used = false;
		legImageSlot9Used = false;
		legImageSlot10Used = false;

		setAgo = false;

		leftSlot1 = null;
		leftSlot2 = null;
		leftSlot3 = null;
		leftSlot4 = null;
		leftSlot5 = null;
		name = null;
		departureTime = null;
		arrivalTime = null;
		duration = null;
		distance = null;
		departureLocation = null;
		arrivalLocation = null;

		legImage1 = null;
		legImage2 = null;
		legImage3 = null;
		legImage4 = null;
		legImage5 = null;
		legImage6 = null;
		legImage7 = null;
		legImage8 = null;
		legImage9 = null;
		legImage10 = null;

		departureImage = null;
		arrivalImage = null;

	}

	/**
	 * Fills every view in the row from the itinerary; the leg array must hold at least one leg,
	 * since the first leg's origin and the last leg's destination give the two place names.
	 */
	private void setValues(TimeDataItem item, TimeViewHolder holder) {

		// The name view is only touched when there is a custom name, since only that case uses
		// the layout with the larger name area.
		if (!StringUtil.isEmpty(item.itinerary.getCustomName())) {
			name = holder.getName();
			name.setText(item.itinerary.getCustomName());
		}

		departureTime = holder.getDepartureTime();
		departureTime.setText(item.itinerary.getStartTimeWithDay(getContext()));

		arrivalTime = holder.getArrivalTime();
		arrivalTime.setText(item.itinerary.getEndTimeWithDay(getContext()));

		departureLocation = holder.getDepartureLocation();
		departureLocation.setText(TextConverter.convertAddress(item.itinerary.getLegs()[0].getFrom().getName()));

		arrivalLocation = holder.getArrivalLocation();
		arrivalLocation.setText(TextConverter.convertAddress(item.itinerary.getLegs()[item.itinerary.getLegs().length - 1].getTo().getName()));

		duration = holder.getDuration();
		// The duration is taken from end back to start, and getTotalTripMinutes supplies the text
		// shown.
		TimeDifference durationTime = DateUtil.getTimesBetweenDates(item.itinerary.getEndTimeAsDate(), item.itinerary.getStartTimeAsDate());
		duration.setText(durationTime.getTotalTripMinutes());

		// Sums the distance of every leg, transfers included.
		double totalDistance = 0;
		int i;
		for (i = 0; i < item.itinerary.getLegs().length; i++) {
			totalDistance = totalDistance + item.itinerary.getLegs()[i].getDistance();
		}

		// With a rented bicycle the cycled part is taken out of the walking figure, e.g. a walk of
		// 1200 and a cycle of 800 leave 400.
		double walkDistance = item.itinerary.getWalkDistance();
		if (item.itinerary.isRentedBicycle()) {
			walkDistance = walkDistance - item.itinerary.getCycleDistance();
		}

		distance = holder.getDistance();

		// Cycle and car trips show only the total with a ride or drive suffix; all others add the
		// walk figure in parentheses.
		if (item.itinerary.isCycleJourney()) {
			distance.setText(LocationUtil.formatTripDistance(getContext(), totalDistance) + " ride");
		} else if (item.itinerary.isCarJourney()) {
			distance.setText(LocationUtil.formatTripDistance(getContext(), totalDistance) + " drive");
		} else {
			distance.setText(LocationUtil.formatTripDistance(getContext(), totalDistance) + " (" + LocationUtil.formatTripDistance(getContext(), walkDistance) + " walk)");
		}

		// Set the time left
		leftSlot1Used = false;
		// nullFields has already cleared these flags; clearing them here as well keeps setValues
		// correct on its own.
		leftSlot2Used = false;
		leftSlot3Used = false;
		leftSlot4Used = false;
		leftSlot5Used = false;
		setAgo = false;

		// Recycled rows keep their old text, so all five slots are blanked before only the needed
		// ones are refilled.
		holder.getLeftSlot1().setText(null);
		holder.getLeftSlot2().setText(null);
		holder.getLeftSlot3().setText(null);
		holder.getLeftSlot4().setText(null);
		holder.getLeftSlot5().setText(null);

		// The gap between the itinerary's start and now is split into weeks, days, hours and
		// minutes and written in that order into consecutive slots, e.g. 0 weeks, 0 days, 2 hours
		// and 15 minutes put hours in slot 1 and minutes in slot 2.
		TimeDifference arrival = DateUtil.getTimesBetweenDates(item.itinerary.getStartTimeAsDate(), new Date());
		if (arrival != null) {

			TextView currentTextView;

			setSlotValue(holder, arrival.getFormattedWeeks(), arrival.getWeeks());
			setSlotValue(holder, arrival.getFormattedDays(), arrival.getDays());
			setSlotValue(holder, arrival.getFormattedHours(), arrival.getHours());
			setSlotValue(holder, arrival.getFormattedMinutes(), arrival.getMinutes());

			// The four units use at most four slots, so the fifth is always free for "ago" here.
			if (setAgo) {
				currentTextView = getNextAvailableSlot(holder);
				currentTextView.setTextColor(Color.RED);
				currentTextView.setText("ago");
			}

		}

		// Icons left over from a recycled row are removed before the slots are handed out again.
		holder.getLegImage1().setBackgroundDrawable(null);
		holder.getLegImage2().setBackgroundDrawable(null);
		holder.getLegImage3().setBackgroundDrawable(null);
		holder.getLegImage4().setBackgroundDrawable(null);
		holder.getLegImage5().setBackgroundDrawable(null);
		holder.getLegImage6().setBackgroundDrawable(null);
		holder.getLegImage7().setBackgroundDrawable(null);
		holder.getLegImage8().setBackgroundDrawable(null);
		holder.getLegImage9().setBackgroundDrawable(null);
		holder.getLegImage10().setBackgroundDrawable(null);

		DrawableItemHelper drawableItemHelper = new DrawableItemHelper();

		// When any leg has an alert, the alert icon takes the first slot, ahead of the leg icons.
		if (item.itinerary.doesLegContainAlert()) {
			ImageView transportTypeimage = getNextAvailableImageSlot(holder);
			transportTypeimage.setBackgroundResource(R.drawable.alert);
		}

		// Each non-transfer leg gets one icon in leg order, chosen from its mode name.
		for (i = 0; i < item.itinerary.getLegs().length; i++) {
			if (!item.itinerary.getLegs()[i].isTransfer()) {
				ImageView transportTypeimage = getNextAvailableImageSlot(holder);
				// Once the ten slots are taken, the remaining legs get no icon.
				if (transportTypeimage != null)
					transportTypeimage.setBackgroundResource(drawableItemHelper.getImageResourceForTransportType(item.itinerary.getLegs()[i].getMode().name(),
							DrawableItemHelper.TRANSPORT_ICON));
			}
		}

		// The arrival and departure markers use fixed drawables on every row.
		arrivalImage = holder.getArrivalImage();
		arrivalImage.setBackgroundResource(R.drawable.arrivalicon);

		departureImage = holder.getDepartureImage();
		departureImage.setBackgroundResource(R.drawable.departureicon);

	}

	/**
	 * Writes one time unit into the next free slot. A negative value is shown in red with the
	 * first character of its text dropped and flags the row for "ago". A positive value, or a zero
	 * whose text is "Now", is shown in white. Any other zero takes no slot, so later units shift
	 * left.
	 */
	private void setSlotValue(TimeViewHolder holder, String formattedTime, int time) {
		TextView currentTextView;
		if (time < 0) {
			currentTextView = getNextAvailableSlot(holder);
			currentTextView.setTextColor(Color.RED);
			currentTextView.setText(formattedTime.substring(1));
			setAgo = true;
		} else if (time > 0 || "Now".equals(formattedTime)) {
			currentTextView = getNextAvailableSlot(holder);
			currentTextView.setTextColor(Color.WHITE);
			currentTextView.setText(formattedTime);
		}
	}

	/**
	 * Returns the lowest-numbered unused time slot, marks it used and fetches its view from the
	 * holder; once all five are used it returns null.
	 */
	private TextView getNextAvailableSlot(TimeViewHolder holder) {
		TextView currentTextView;
		if (!leftSlot1Used) {
			leftSlot1Used = true;
			leftSlot1 = holder.getLeftSlot1();
			currentTextView = leftSlot1;
		} else if (!leftSlot2Used) {
			leftSlot2Used = true;
			leftSlot2 = holder.getLeftSlot2();
			currentTextView = leftSlot2;
		} else if (!leftSlot3Used) {
			leftSlot3Used = true;
			leftSlot3 = holder.getLeftSlot3();
			currentTextView = leftSlot3;
		} else if (!leftSlot4Used) {
			leftSlot4Used = true;
			leftSlot4 = holder.getLeftSlot4();
			currentTextView = leftSlot4;
		} else if (!leftSlot5Used) {
			leftSlot5Used = true;
			leftSlot5 = holder.getLeftSlot5();
			currentTextView = leftSlot5;
		} else {
			currentTextView = null;
		}
		return currentTextView;
	}

	/**
	 * Hands out the ten icon slots the same way, returning null once all ten are taken, which the
	 * leg loop checks for.
	 */
	private ImageView getNextAvailableImageSlot(TimeViewHolder holder) {
		ImageView currentImageView;
		if (!legImageSlot1Used) {
			legImageSlot1Used = true;
			legImage1 = holder.getLegImage1();
			currentImageView = legImage1;
		} else if (!legImageSlot2Used) {
			legImageSlot2Used = true;
			legImage2 = holder.getLegImage2();
			currentImageView = legImage2;
		} else if (!legImageSlot3Used) {
			legImageSlot3Used = true;
			legImage3 = holder.getLegImage3();
			currentImageView = legImage3;
		} else if (!legImageSlot4Used) {
			legImageSlot4Used = true;
			legImage4 = holder.getLegImage4();
			currentImageView = legImage4;
		} else if (!legImageSlot5Used) {
			legImageSlot5Used = true;
			legImage5 = holder.getLegImage5();
			currentImageView = legImage5;
		} else if (!legImageSlot6Used) {
			legImageSlot6Used = true;
			legImage6 = holder.getLegImage6();
			currentImageView = legImage6;
		} else if (!legImageSlot7Used) {
			legImageSlot7Used = true;
			legImage7 = holder.getLegImage7();
			currentImageView = legImage7;
		} else if (!legImageSlot8Used) {
			legImageSlot8Used = true;
			legImage8 = holder.getLegImage8();
			currentImageView = legImage8;
		} else if (!legImageSlot9Used) {
			legImageSlot9Used = true;
			legImage9 = holder.getLegImage9();
			currentImageView = legImage9;
		} else if (!legImageSlot10Used) {
			legImageSlot10Used = true;
			legImage10 = holder.getLegImage10();
			currentImageView = legImage10;
		} else {
			currentImageView = null;
		}
		return currentImageView;
	}
}
