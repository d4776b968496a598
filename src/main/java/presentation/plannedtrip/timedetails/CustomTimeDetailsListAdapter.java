/*
 * Binds each leg of a planned trip to one row of the trip list. getView reuses or inflates a row
 * and attaches a TimeViewHolder, which looks up each child view on first request and caches it. It
 * then clears the adapter's scratch fields with nullFields and calls setValues to fill the row
 * from the leg. setValues lays out the countdown to the leg's start through setSlotValue and
 * getNextAvailableSlot. Those two share the leftSlotNUsed flags and setAgo, so these fields only
 * mean something during a single setValues call and must be reset before each one.
 */
package presentation.plannedtrip.timedetails;

import SolbeDex.source.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import presentation.PresentationUtil;

import source.helpers.DrawableItemHelper;
import source.nextbus.Prediction;
import source.opentripplanner.ws.api.planner.plan.Leg;
import source.util.DateUtil;
import source.util.LocationUtil;
import source.util.StringUtil;
import source.util.TextConverter;
import source.util.TimeDifference;

/**
 * Row views are recycled, so each branch in setValues sets both the content and the visibility of
 * its views. Leaving either out would let a recycled row show the previous leg's values.
 */
public class CustomTimeDetailsListAdapter extends ArrayAdapter<TimeDetailsDataItem> {

	/**
	 * Record which of the five countdown slots in the row being bound already hold text.
	 * getNextAvailableSlot claims them strictly in order from 1 to 5.
	 */
	private boolean leftSlot1Used = false;
	private boolean leftSlot2Used = false;
	private boolean leftSlot3Used = false;
	private boolean leftSlot4Used = false;
	private boolean leftSlot5Used = false;

	/**
	 * Set by setSlotValue when any time unit is negative, which marks the leg's start as past.
	 * setValues then writes "ago" into the slot after the last filled one.
	 */
	private boolean setAgo = false;
	
	/**
	 * References into the row currently being bound, assigned from the holder as setValues works
	 * through the row. They carry nothing from one row to the next, because nullFields clears them
	 * first.
	 */
	private TextView leftSlot1 = null;
	private TextView leftSlot2 = null;
	private TextView leftSlot3 = null;
	private TextView leftSlot4 = null;
	private TextView leftSlot5 = null;
	private TextView route = null;
	private TextView realtime = null;
	private TextView headsign = null;
	private TextView departureTime = null;
	private TextView arrivalTime = null;
	private TextView duration = null;
	private TextView distance = null;
	private TextView departureStop = null;
	private TextView departureStopAddress = null;
	private TextView arrivalStop = null;
	private TextView arrivalStopAddress = null;
	private TextView transferInformation = null;
	private ImageView alertImage = null;
	private ImageView routeTypeImage = null;
	private ImageView realtimeImage = null;
	private ImageView departureImage = null;
	private ImageView arrivalImage = null;
	private ImageView transferImage = null;
	private ImageView divider2 = null;

	private Button alertButton = null;

	/**
	 * Context used to build the realtime prediction text. The inflater is used by getView to
	 * create rows when none can be recycled.
	 */
	private Context context = null;
	private LayoutInflater mInflater;

	public CustomTimeDetailsListAdapter(Context context, int resource, List<TimeDetailsDataItem> objects, LayoutInflater minflater) {
		super(context, resource, objects);
		this.mInflater = minflater;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The leg for this position is fetched before the row is prepared, and this same rowData
		// drives all of setValues.
		TimeDetailsDataItem rowData = getItem(position);

		TimeViewHolder holder = null;

		// A null convertView means no recycled row is available. A new row is inflated without a
		// parent and given a fresh holder stored in its tag. A recycled row already carries its
		// holder, and the tag read below recovers it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.single_trip_listview,
					null);
			holder = new TimeViewHolder(convertView);
			convertView.setTag(holder);
		}
		// Reading the tag in both cases means setValues always gets the holder tied to this exact
		// row, whose cached views belong to it.
		holder = (TimeViewHolder) convertView.getTag();

		// Reset all the fields
		nullFields();
		
		// Set the field values
		setValues(rowData, holder);
		
		return convertView;
	}

	/**
	 * Resets all the class fields to null
	 */
	private void nullFields() {
		// reset the variables
		leftSlot1Used = false;
		leftSlot2Used = false;
		leftSlot3Used = false;
		leftSlot4Used = false;
		leftSlot5Used = false;
		// setSlotValue and getNextAvailableSlot read these flags. A stale true flag would skip
		// slots or add a spurious "ago" to the next row.
		setAgo = false;
		leftSlot1 = null;
		leftSlot2 = null;
		leftSlot3 = null;
		leftSlot4 = null;
		leftSlot5 = null;
		route = null;
		realtime = null;
		headsign = null;
		departureTime = null;
		arrivalTime = null;
		duration = null;
		distance = null;
		departureStop = null;
		departureStopAddress = null;
		arrivalStop = null;
		arrivalStopAddress = null;
		transferInformation = null;
		routeTypeImage = null;
		alertImage = null;
		realtimeImage = null;
		departureImage = null;
		arrivalImage = null;
		transferImage = null;
	}

	/**
	 * Sets the field values 
	 * 
	 * @param rowData - A row of data to get values from
	 * @param holder - The holder object, used to speed up population of views
	 */
	private void setValues(TimeDetailsDataItem rowData,
			TimeViewHolder holder) {
				
		// Set the headsign (if present)
		headsign = holder.getHeadsign();
		// An empty headsign hides the view and also clears its text, so a recycled row cannot show
		// an old headsign. The bicycle branch below may show the view again with its own message.
		if (StringUtil.isEmpty(rowData.leg.getHeadsign())) {
			headsign.setVisibility(View.GONE);
			headsign.setText("");
		} else {
			headsign.setText(rowData.leg.getHeadsign());
			headsign.setVisibility(View.VISIBLE);
		}

		// Set the route
		route = holder.getRoute();
		// A walking leg always reads "Walk". A bicycle leg reads "Bicycle" only when the bike is
		// rented; otherwise it falls through to the route name like any other mode. The full route
		// name wins over the short name whenever it is non-empty.
		if (Leg.Mode.WALK.equals(rowData.leg.getMode())) {			
			route.setText("Walk");
		} else if (Leg.Mode.BICYCLE.equals(rowData.leg.getMode()) && rowData.leg.isRentedBike()) {
			route.setText("Bicycle");
			// Runs after the headsign block, so a rented bike replaces any headsign and forces the
			// view visible.
			headsign.setVisibility(View.VISIBLE);
			headsign.setText("Rent a bike from the " + rowData.leg.getBikeProvider() + " docking station");
		} else if (! StringUtil.isEmpty(rowData.leg.getRoute())) {
			route.setText(rowData.leg.getRoute());			
		} else {
			route.setText(rowData.leg.getRouteShortName());
		}

		realtime = holder.getRealtime();
		realtimeImage = holder.getRealtimeImage();
		// Realtime text and its icon appear only when a prediction exists and carries no error
		// message. The prediction builds its text from the context and the leg's scheduled start.
		if (rowData.leg.getPrediction() != null && rowData.leg.getPrediction().getErrorMessage() == null) {
			Prediction prediction = rowData.leg.getPrediction();
			realtime.setVisibility(View.VISIBLE);
			realtime.setText(prediction.getPredictionText(context, rowData.leg.getStartTimeAsDate()));
			realtimeImage.setBackgroundResource(R.drawable.realtime);
			realtimeImage.setVisibility(View.VISIBLE);
		} else {
			realtime.setVisibility(View.GONE);
			realtimeImage.setVisibility(View.GONE);
		}

		// Set the departure and arrival time
		departureTime = holder.getDepartureTime();
		departureTime.setText(rowData.leg.getStartTimeWithDay(getContext()));
		arrivalTime = holder.getArrivalTime();
		arrivalTime.setText(rowData.leg.getEndTimeWithDay(getContext()));

		// Get and set the total trip durations
		duration = holder.getDuration();
		// The end time is passed first and the start second. The resulting difference supplies the
		// minutes text shown as the leg's duration.
		TimeDifference durationTime = DateUtil.getTimesBetweenDates(rowData.leg.getEndTimeAsDate(), rowData.leg.getStartTimeAsDate());
		duration.setText(durationTime.getTotalTripMinutes());

		// Set the distance
		distance = holder.getDistance();
		distance.setText(LocationUtil.formatTripDistance(getContext(), rowData.leg.getDistance()));

		// Reset the slot used variables
		leftSlot1Used = false;
		leftSlot2Used = false;
		leftSlot3Used = false;
		leftSlot4Used = false;
		leftSlot5Used = false;

		setAgo = false;

		// NULL the slot values
		holder.getLeftSlot1().setText(null);
		holder.getLeftSlot2().setText(null);
		holder.getLeftSlot3().setText(null);
		holder.getLeftSlot4().setText(null);
		holder.getLeftSlot5().setText(null);
		holder.getTransferInformation().setText(null);
		holder.getTransferImage().setImageBitmap(null);

		// Calculate the time between now and the start of the trip
		TimeDifference arrival = DateUtil.getTimesBetweenDates(rowData.leg.getStartTimeAsDate(), new Date());

		// A null difference leaves every slot blank. Otherwise the four calls run from the largest
		// unit to the smallest, so slots read left to right as weeks, days, hours and minutes,
		// skipping units that are zero. Each call takes at most one slot and "ago" takes one more,
		// so at most five are needed, matching the five slots. Example: weeks, days and hours are
		// 0 (and their text is not "Now"), and minutes is -15 with text "-15 mins". Slot 1 gets
		// "15 mins" in red, setAgo is set, and slot 2 gets "ago".
		if(arrival != null) {
			// if one of the following is positive, then set a field with the value, if negative also set the 'setAgo' variable
			setSlotValue(holder, arrival.getFormattedWeeks(), arrival.getWeeks());
			setSlotValue(holder, arrival.getFormattedDays(), arrival.getDays());
			setSlotValue(holder, arrival.getFormattedHours(), arrival.getHours());
			setSlotValue(holder, arrival.getFormattedMinutes(), arrival.getMinutes());

			// Only reached after at least one negative unit has filled a slot, so "ago" lands
			// directly after the last time value.
			if(setAgo == true) {	
				TextView currentTextView = getNextAvailableSlot(holder);
				currentTextView.setTextColor(Color.RED);
				currentTextView.setText("ago");
			}
		}

		// Set the departure stop
		departureStop = holder.getDepartureStop();
		// Stop names go through TextConverter.convertAddress before display. An empty name clears
		// the view rather than leaving a recycled row's stop name.
		if (! StringUtil.isEmpty(rowData.leg.getFrom().getName())) {
			departureStop.setText(TextConverter.convertAddress(rowData.leg.getFrom().getName()));
		} else {
			departureStop.setText("");
		}

		// Set the departure stop address
		departureStopAddress = holder.getDepartureStopAddress();
		// The stop id can be null, so it is checked before its address is read. Without an
		// address, the line is hidden so it takes no space.
		if (rowData.leg.getFrom().getStopId() != null && ! StringUtil.isEmpty(rowData.leg.getFrom().getStopId().getStopAddress())) {
			departureStopAddress.setText(rowData.leg.getFrom().getStopId().getStopAddress());
			departureStopAddress.setVisibility(View.VISIBLE);
		} else {
			departureStopAddress.setText("");
			departureStopAddress.setVisibility(View.GONE);
		}

		// Set the arrival stop 
		arrivalStop = holder.getArrivalStop();
		if (! StringUtil.isEmpty(rowData.leg.getTo().getName())) {
			arrivalStop.setText(TextConverter.convertAddress(rowData.leg.getTo().getName()));
		} else {
			arrivalStop.setText("");
		}

		// Set the arrival stop address
		arrivalStopAddress = holder.getArrivalStopAddress();
		// Same rule as the departure address: a null stop id or an empty address hides the line
		// and clears its text.
		if (rowData.leg.getTo().getStopId() != null && ! StringUtil.isEmpty(rowData.leg.getTo().getStopId().getStopAddress())) {
			arrivalStopAddress.setText(rowData.leg.getTo().getStopId().getStopAddress());
			arrivalStopAddress.setVisibility(View.VISIBLE);
		} else {
			arrivalStopAddress.setText("");
			arrivalStopAddress.setVisibility(View.GONE);
		}

		// Set the images for the arrival and departure points
		arrivalImage = holder.getArrivalImage();
		arrivalImage.setBackgroundResource(R.drawable.arrivalicon);

		departureImage = holder.getDepartureImage();
		departureImage.setBackgroundResource(R.drawable.departureicon);

		transferInformation = holder.getTransferInformation();
		transferImage = holder.getTransferImage();

		// Get the divider for between the depart/arrival and transfer information
		divider2 = holder.getDivider2();

		// Add the transfer image and transfer information if present
		if (StringUtil.isEmpty(rowData.leg.getTransferText())) {

			// With no transfer text, the divider is hidden along with the transfer views, so the
			// row ends after the arrival block.
			transferInformation.setVisibility(View.GONE);
			transferImage.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);

		} else {

			transferInformation.setText(rowData.leg.getTransferText());
			transferImage.setBackgroundResource(R.drawable.transfericon);

			transferInformation.setVisibility(View.VISIBLE);
			transferImage.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		}


		alertImage = holder.getAlertImage();
		alertButton = holder.getAlertButton();
		// The alert image and button are shown or hidden together. On each bind a new listener
		// replaces any earlier one. The message is built once here and captured, so the dialog
		// shows the alert as it stood when the row was bound.
		if (rowData.leg.hasAlert()) {	
			alertImage.setVisibility(View.VISIBLE);
			alertButton.setVisibility(View.VISIBLE);
			final String message = rowData.leg.constructAlert();
			alertButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					PresentationUtil.createDialog(getContext(), "Alert", message);
				}
			});
		} else {
			alertImage.setVisibility(View.GONE);
			alertButton.setVisibility(View.GONE);
		}

		routeTypeImage = holder.getRouteTypeImage();
		DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
		// The mode's enum name selects the icon, and -1 means no icon exists for that mode. In
		// that case the background is cleared so a recycled row does not keep the previous leg's
		// icon.
		int resource = drawableItemHelper.getImageResourceForTransportType(rowData.leg.getMode().name(), DrawableItemHelper.TRANSPORT_ICON);
		if (resource != -1) {
			routeTypeImage.setBackgroundResource(resource);
		} else {
			routeTypeImage.setBackgroundDrawable(null);
		}
	}

	/**
	 * Sets the next free slot with the time value if it is non-zero (or "Now");
	 * negative values are shown in red and mark the time as past
	 *  
	 * @param holder - The holder of the view
	 * @param formattedTime - The formatted time (XX wk, X days, XX mins)
	 * @param time - The integer time value
	 */
	private void setSlotValue(TimeViewHolder holder, String formattedTime, int time) {
		TextView currentTextView;
		// For negative values, formattedTime must begin with the single sign character that
		// substring(1) drops; for example "-15 mins" shows "15 mins". The colour is set on every
		// use because a recycled slot may still be red from an earlier row.
		if(time < 0) {
			currentTextView = getNextAvailableSlot(holder);
			currentTextView.setTextColor(Color.RED);
			// drop the leading minus sign
			currentTextView.setText(formattedTime.substring(1));
			setAgo = true;
		} else if (time > 0 || "Now".equals(formattedTime)) {
			currentTextView = getNextAvailableSlot(holder);
			currentTextView.setTextColor(Color.WHITE);
			currentTextView.setText(formattedTime);
		}
	}

	/**
	 * Used to find the next unused text view that can contain
	 * the time more/less time information before the start of the trip
	 * @param holder - used to reduce view re-creation and speed up the program 
	 * 
	 * @return TextView - Returns a text view that has been unused, or null if all are used
	 */
	private TextView getNextAvailableSlot(TimeViewHolder holder) {
		// Checks the flags in order and claims the first free slot, marking it used and fetching
		// it from the holder. Once all five are used it returns null, so callers depend on never
		// requesting more than five slots per row.
		TextView currentTextView = null;
		if(!leftSlot1Used) {
			leftSlot1Used = true;
			leftSlot1 = holder.getLeftSlot1();
			currentTextView = leftSlot1;
		} else if(!leftSlot2Used) {
			leftSlot2Used = true;
			leftSlot2 = holder.getLeftSlot2();
			currentTextView = leftSlot2;
		} else if(!leftSlot3Used) {
			leftSlot3Used = true;
			leftSlot3 = holder.getLeftSlot3();
			currentTextView = leftSlot3;
		} else if(!leftSlot4Used) {
			leftSlot4Used = true;
			leftSlot4 = holder.getLeftSlot4();
			currentTextView = leftSlot4;
		} else if(!leftSlot5Used) {
			leftSlot5Used = true;
			leftSlot5 = holder.getLeftSlot5();
			currentTextView = leftSlot5;
		}
		return currentTextView;
	}

	/**
	 * Used as a view holder class to reduce number of times views need 
	 * to be looked up and thus speeds up the program
	 */
	private class TimeViewHolder {

		/**
		 * The row whose children are looked up. Each getter calls findViewById once, caches the
		 * result in its field and returns that cache afterwards, so a recycled row skips the
		 * lookups.
		 */
		private View mRow = null;

		protected TextView leftSlot1;
		protected TextView leftSlot2;
		protected TextView leftSlot3;
		protected TextView leftSlot4;
		protected TextView leftSlot5;
		protected TextView route;
		protected TextView realtime;
		protected TextView headsign;
		protected TextView departureTime;
		protected TextView arrivalTime;
		protected TextView duration;
		protected TextView distance;
		protected TextView departureStop;
		protected TextView departureStopAddress;
		protected TextView arrivalStop;
		protected TextView arrivalStopAddress;
		protected TextView transferInformation;
		private ImageView alertImage = null;
		private ImageView routeTypeImage = null;
		private ImageView realtimeImage = null;
		private ImageView departureImage = null;
		private ImageView arrivalImage = null;
		private ImageView transferImage = null;
		private ImageView divider2 = null;
		private Button alertButton = null;

		/**
		 * Only records the row; no view is looked up until a getter first asks for it.
		 */
		public TimeViewHolder(View row) {
			this.mRow = row;
		}

		public TextView getRoute() 
		{
			if (this.route == null) {
				this.route = (TextView) mRow.findViewById(R.id.route);
			}
			return this.route;
		}

		public TextView getRealtime() {
			if (this.realtime == null) {
				this.realtime = (TextView) mRow.findViewById(R.id.realtime);
			}
			return this.realtime;
		}

		public TextView getHeadsign() {
			if (this.headsign == null) {
				this.headsign = (TextView) mRow.findViewById(R.id.headsign);
			}
			return this.headsign;
		}

		public TextView getDepartureTime() {
			if (this.departureTime == null) {
				this.departureTime = (TextView) mRow.findViewById(R.id.departureTime);
			}
			return this.departureTime;
		}

		public TextView getArrivalTime() {
			if (this.arrivalTime == null) {
				this.arrivalTime = (TextView) mRow.findViewById(R.id.arrivalTime);
			}
			return this.arrivalTime;
		}

		public TextView getDuration() {
			if (this.duration == null) {
				this.duration = (TextView) mRow.findViewById(R.id.duration);
			}
			return this.duration;
		}

		public TextView getDistance() {
			if (this.distance == null) {
				this.distance = (TextView) mRow.findViewById(R.id.distance);
			}
			return this.distance;
		}

		/**
		 * The countdown slots follow the same lazy pattern. setValues clears them through these
		 * getters, and getNextAvailableSlot claims them through the same getters.
		 */
		public TextView getLeftSlot1() {
			if (this.leftSlot1 == null) {
				this.leftSlot1 = (TextView) mRow.findViewById(R.id.leftSlot1);
			}
			return this.leftSlot1;
		}

		public TextView getLeftSlot2() {
			if (this.leftSlot2 == null) {
				this.leftSlot2 = (TextView) mRow.findViewById(R.id.leftSlot2);
			}
			return this.leftSlot2;
		}

		public TextView getLeftSlot3() {
			if (this.leftSlot3 == null) {
				this.leftSlot3 = (TextView) mRow.findViewById(R.id.leftSlot3);
			}
			return this.leftSlot3;
		}

		public TextView getLeftSlot4() {
			if (this.leftSlot4 == null) {
				this.leftSlot4 = (TextView) mRow.findViewById(R.id.leftSlot4);
			}
			return this.leftSlot4;
		}

		public TextView getLeftSlot5() {
			if (this.leftSlot5 == null) {
				this.leftSlot5 = (TextView) mRow.findViewById(R.id.leftSlot5);
			}
			return this.leftSlot5;
		}

		public TextView getDepartureStop() {
			if (this.departureStop == null) {
				this.departureStop = (TextView) mRow.findViewById(R.id.departureStop);
			}
			return this.departureStop;
		}

		public TextView getDepartureStopAddress() {
			if (this.departureStopAddress == null) {
				this.departureStopAddress = (TextView) mRow.findViewById(R.id.departureStopAddress);
			}
			return this.departureStopAddress;
		}

		public TextView getArrivalStop() {
			if (this.arrivalStop == null) {
				this.arrivalStop = (TextView) mRow.findViewById(R.id.arrivalStop);
			}
			return this.arrivalStop;
		}

		public TextView getArrivalStopAddress() {
			if (this.arrivalStopAddress == null) {
				this.arrivalStopAddress = (TextView) mRow.findViewById(R.id.arrivalStopAddress);
			}
			return this.arrivalStopAddress;
		}

		public TextView getTransferInformation()
		{
			if(this.transferInformation == null)
			{
				this.transferInformation = (TextView)mRow.findViewById(R.id.transferInformation);
			}
			return this.transferInformation;
		}

		/**
		 * Separates the arrival block from the transfer information. setValues shows it only when
		 * the leg has transfer text.
		 */
		public ImageView getDivider2()
		{
			if(this.divider2 == null)
			{
				this.divider2 = (ImageView)mRow.findViewById(R.id.divider2);
			}
			return this.divider2;
		}

		/**
		 * The alert button and alert image are looked up independently, but setValues always
		 * toggles them together.
		 */
		public Button getAlertButton() {
			if(this.alertButton == null) {
				this.alertButton = (Button)mRow.findViewById(R.id.alertButton);
			}
			return this.alertButton;
		}

		public ImageView getAlertImage() {
			if(this.alertImage == null) {
				this.alertImage = (ImageView)mRow.findViewById(R.id.alertImage);
			}
			return this.alertImage;
		}

		public ImageView getRouteTypeImage() {
			if (this.routeTypeImage == null) {
				this.routeTypeImage = (ImageView)mRow.findViewById(R.id.routeTypeImage);
			}
			return this.routeTypeImage;
		}

		public ImageView getRealtimeImage() {
			if (this.realtimeImage == null) {
				this.realtimeImage = (ImageView)mRow.findViewById(R.id.realtimeImage);
			}
			return this.realtimeImage;
		}

		public ImageView getDepartureImage() {
			if (this.departureImage == null) {
				this.departureImage = (ImageView)mRow.findViewById(R.id.departureImage);
			}
			return this.departureImage;
		}

		public ImageView getArrivalImage() {
			if (this.arrivalImage == null) {
				this.arrivalImage = (ImageView)mRow.findViewById(R.id.arrivalImage);
			}
			return this.arrivalImage;
		}

		public ImageView getTransferImage() {
			if (this.transferImage == null) {
				this.transferImage = (ImageView)mRow.findViewById(R.id.transferImage);
			}
			return this.transferImage;
		}

	}
}
