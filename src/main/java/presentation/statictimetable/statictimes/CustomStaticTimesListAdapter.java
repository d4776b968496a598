/*
 * Binds a list of StaticTimesData entries to rows of the single_trip_listview layout for a static
 * timetable list. getView inflates a row only when no recycled view is passed in, attaches a
 * TimeViewHolder that finds and caches each child view the first time it is asked for, and passes
 * both to setValues. setValues fills in the route names, departure and arrival times, trip
 * duration, stops, transfer text, route type icon and alert button. It hides any view whose data
 * is missing, so a recycled row keeps nothing from its previous item. The time until departure is
 * spread over up to five left slots, which getNextAvailableSlot hands out in order using flags
 * kept on the adapter and reset at the start of every row.
 */
package presentation.statictimetable.statictimes;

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
import source.util.DateUtil;
import source.util.StringUtil;
import source.util.TextConverter;
import source.util.TimeDifference;

/**
 * This is the adapter for the static times list view. It uses a ViewHolder
 * for displaying information via the StaticTimesData.
 * 
 * @see StaticTimesData
 * 
 */
public class CustomStaticTimesListAdapter extends ArrayAdapter<StaticTimesData> {

    /**
     * Flags marking which of the five left slots the current row has already filled. They live on
     * the adapter rather than the holder, so setValues must clear them before filling each row.
     */
    private boolean leftSlot1Used = false;
    private boolean leftSlot2Used = false;
    private boolean leftSlot3Used = false;
    private boolean leftSlot4Used = false;
    private boolean leftSlot5Used = false;
    /**
     * Set when any time component is negative, so that an extra "ago" slot is appended after the
     * minutes.
     */
    private boolean setAgo = false;
    /**
     * Last slot view handed out by getNextAvailableSlot. These fields are overwritten for each row
     * and are read only inside that method.
     */
    private TextView leftSlot1 = null;
    private TextView leftSlot2 = null;
    private TextView leftSlot3 = null;
    private TextView leftSlot4 = null;
    private TextView leftSlot5 = null;
    /**
     * Alert views of the row most recently bound. Each setValues call replaces them.
     */
    private ImageView alertImage = null;
    private Button alertButton = null;

    /**
     * Inflater used by getView to create new rows. It is supplied by the caller, not taken from
     * the context.
     */
    private LayoutInflater mInflater;

    public CustomStaticTimesListAdapter(Context context, int textViewResourceId, List<StaticTimesData> objects, LayoutInflater minflater) {
	super(context, textViewResourceId, objects);
	mInflater = minflater;
	    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// Item at this position in the list the constructor was given.
	StaticTimesData rowData = getItem(position);
	    TimeViewHolder holder;
	    // A null convertView means there is no recycled row, so the layout is inflated and a fresh
	    // holder is stored as its tag. A recycled row already carries its holder, so no view
	    // lookups are repeated.
	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.single_trip_listview, null);
		holder = new TimeViewHolder(convertView);
		convertView.setTag(holder);
	    }
	    // Read back from the tag in both cases, so new and recycled rows go through the same path.
	    holder = (TimeViewHolder) convertView.getTag();
	    setValues(rowData, holder);
	    return convertView;
	}

    private void setValues(StaticTimesData item, TimeViewHolder holder) {

	/*
	 * Displays the long name of the route, hidden when there is none.
	 */
        TextView headsign = holder.getHeadsign();
	
	// An empty long name hides the headsign and also clears its text, so a recycled row does not
	// briefly show the previous route's name.
	if (StringUtil.isEmpty(item.getRoute().getRouteLongName()))
	    {
	    headsign.setVisibility(View.GONE);
	    headsign.setText("");
	    }
	else
	    {
	    headsign.setVisibility(View.VISIBLE);
	    headsign.setText(item.getRoute().getRouteLongName());
	    }

    /*
     *  Displays the Short Name of the route.
     */
        TextView route = holder.getRoute();
        route.setText(item.getRoute().getRouteShortName());

        /*
         *  TODO: We need to figure out what this field is for, and what to do with it.
         */
        TextView realtime = holder.getRealtime();
        // The realtime text and icon are always hidden here, whatever the item holds.
        ImageView realtimeImage = holder.getRealtimeImage();
        realtime.setVisibility(View.GONE);
        realtimeImage.setVisibility(View.GONE);

        /*
         *  This field displays the time of departure.
         */
        TextView departureTime = holder.getDepartureTime();
        // The departure time is always shown, because every row is expected to have one.
        departureTime.setText(item.getProcessedStopTime().getDepartureTimeWithDay(getContext()));

        /*
         *  This field is for the arrival time for the route. It is hidden if no time is supplied.
         */
        TextView arrivalTime = holder.getArrivalTime();
        
        TextView duration = holder.getDuration();
        ImageView divider3 = holder.getDivider3();
        // A null arrival time hides the arrival time, duration and divider3 together. The same
        // null check is repeated further down for the arrival stop views.
        if (item.getProcessedStopTime().getArrivalTime() == null)
	    {
            arrivalTime.setVisibility(View.GONE);
            duration.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
	    }
        else
	{
        arrivalTime.setVisibility(View.VISIBLE);
        arrivalTime.setText(item.getProcessedStopTime().getArrivalTimeWithDay(getContext()));

        /*
         *  This field is for the duration of the route - the time between leaving and arriving.
         */
        duration.setVisibility(View.VISIBLE);
        // Duration is the difference between arrival and departure, reported as total trip
        // minutes. Both dates must be available once an arrival time exists.
        duration.setText(DateUtil.getTimesBetweenDates(
                item.getProcessedStopTime().getArrivalTimeAsDate(), 
                item.getProcessedStopTime().getDepartureTimeAsDate()).getTotalTripMinutes());

        divider3.setVisibility(View.VISIBLE);
        }

        TextView distance = holder.getDistance();
        // Distance is hidden on every row.
        distance.setVisibility(View.GONE);

        /**
         * The slots display information 
         * related to how long from now the route leaves.
         */
        leftSlot1Used = false;
        // Clearing the flags makes getNextAvailableSlot start again at slot 1 for this row.
        leftSlot2Used = false;
        leftSlot3Used = false;
        leftSlot4Used = false;
        leftSlot5Used = false;
        setAgo = false;

        // Reset the slots, as rows are reused.
        holder.getLeftSlot1().setText(null);
        // Every slot is cleared and hidden first, so only the slots this row fills become visible
        // again.
        holder.getLeftSlot1().setVisibility(View.GONE);
        holder.getLeftSlot2().setText(null);
        holder.getLeftSlot2().setVisibility(View.GONE);
        holder.getLeftSlot3().setText(null);
        holder.getLeftSlot3().setVisibility(View.GONE);
        holder.getLeftSlot4().setText(null);
        holder.getLeftSlot4().setVisibility(View.GONE);
        holder.getLeftSlot5().setText(null);
        holder.getLeftSlot5().setVisibility(View.GONE);

        // Reset the transfer fields
        holder.getTransferInformation().setText(null);
        // Transfer text and bitmap are cleared before the transfer check below sets them again or
        // hides them.
        holder.getTransferImage().setImageBitmap(null);

        // Difference between the departure and the current moment, split into weeks, days, hours
        // and minutes. A null result leaves all five slots hidden.
        TimeDifference arrival = DateUtil.getTimesBetweenDates(item.getProcessedStopTime().getDepartureTimeAsDate(), new Date());

        if (arrival != null) {
            // Components go into slots largest first. For example, 0 weeks, 0 days, 2 hours and 15
            // minutes skips weeks and days and puts hours in slot 1 and minutes in slot 2. With
            // hours -1 and minutes -5, slot 1 shows hours in red, slot 2 shows minutes in red, and
            // slot 3 shows "ago".
            setSlotValue(holder, arrival.getFormattedWeeks(), arrival.getWeeks());
            setSlotValue(holder, arrival.getFormattedDays(), arrival.getDays());
            setSlotValue(holder, arrival.getFormattedHours(), arrival.getHours());
            setSlotValue(holder, arrival.getFormattedMinutes(), arrival.getMinutes());
            // At most four slots can be taken by the components above, so the "ago" label always
            // finds a free slot among the five.
            if (setAgo) {
                TextView currentTextView = getNextAvailableSlot(holder);
                currentTextView.setVisibility(View.VISIBLE);
                currentTextView.setTextColor(Color.RED);
                currentTextView.setText("ago");
            }

        }

        // Reset the TextView and then populate it
        TextView departureStop = holder.getDepartureStop();
        // Stop names pass through TextConverter.convertAddress before display. An empty name shows
        // blank text, but the view stays visible.
        if (!StringUtil.isEmpty(item.getFromStop().getName())) {
            departureStop.setText(TextConverter.convertAddress(item.getFromStop().getName()));
            } else {
            departureStop.setText("");
        }

        TextView departureStopAddress = holder.getDepartureStopAddress();
        // The departure address is hidden, not just blanked, when it is empty.
        if (!StringUtil.isEmpty(item.getFromStop().getAddress())) {
            departureStopAddress.setVisibility(View.VISIBLE);
            departureStopAddress.setText(item.getFromStop().getAddress());
            } else {
            departureStopAddress.setText("");
            departureStopAddress.setVisibility(View.GONE);
        }

        TextView arrivalStop = holder.getArrivalStop();
        // Only shown if a row has an arrival time
        TextView arrivalStopAddress = holder.getArrivalStopAddress();

        ImageView arrivalImage = holder.getArrivalImage();

        // Arrival stop, address and icon are shown only for rows with an arrival time, matching
        // the arrival time block above.
        if (item.getProcessedStopTime().getArrivalTime() == null)
	    {
            arrivalStop.setVisibility(View.GONE);
            arrivalStopAddress.setVisibility(View.GONE);
            arrivalImage.setVisibility(View.GONE);
            }
	else
	    {
        arrivalStop.setVisibility(View.VISIBLE);
        arrivalStopAddress.setVisibility(View.VISIBLE);
        arrivalImage.setVisibility(View.VISIBLE);

        if (!StringUtil.isEmpty(item.getToStop().getName()))
	    {
            arrivalStop.setText(TextConverter.convertAddress(item.getToStop().getName()));
	    }
        else
	    {
            arrivalStop.setText("");
        }
        // Even with an arrival time, an empty arrival address is hidden.
        if (!StringUtil.isEmpty(item.getToStop().getAddress()))
	    {
            arrivalStopAddress.setText(item.getToStop().getAddress());
	    }
        else
	    {
            arrivalStopAddress.setText("");
            arrivalStopAddress.setVisibility(View.GONE);
	    }
        arrivalImage.setBackgroundResource(R.drawable.arrivalicon);
        }
            
        ImageView departureImage = holder.getDepartureImage();
        departureImage.setBackgroundResource(R.drawable.departureicon);
        TextView transferInformation = holder.getTransferInformation();
        ImageView transferImage = holder.getTransferImage();
        ImageView divider2 = holder.getDivider2();
        // A non-null transfer stop marks a transfer. The transfer route must then also be
        // non-null, because its short name is read to build the text.
        if (item.getTransferStop() != null) {
            transferImage.setBackgroundResource(R.drawable.transfericon);
            transferInformation = holder.getTransferInformation();
            // Builds text of the form "<route> becomes route <transfer route> at <stop name>".
            transferInformation.setText(item.getRoute().getRouteShortName() + " becomes route "
                    + item.getTransferRoute().getRouteShortName() + " at " + item.getTransferStop().getName());
            transferInformation.setVisibility(View.VISIBLE);
            transferImage.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            } else {
            transferInformation.setVisibility(View.GONE);
            transferImage.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }

        ImageView routeTypeImage = holder.getRouteTypeImage();
        DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
        // A result of -1 means the helper has no icon for this route type, and the background is
        // then cleared so a recycled row does not show the old icon.
        int resource = drawableItemHelper.getImageResourceForTransportType(item.getRoute().getRouteTypeString(), DrawableItemHelper.TRANSPORT_ICON);
        if (resource != -1) {
            routeTypeImage.setBackgroundResource(resource);
            } else {
            routeTypeImage.setBackgroundDrawable(null);
        }

        alertImage = holder.getAlertImage();
        alertButton = holder.getAlertButton();
        if (item.getRoute().hasAlert())
	    {
            alertImage.setVisibility(View.VISIBLE);
            alertButton.setVisibility(View.VISIBLE);
            // The alert message is built once when the row is bound and captured by the click
            // listener. A click then shows that text in an "Alert" dialog, even if the route
            // changes later.
            final String message = item.getRoute().constructAlert();
            alertButton.setOnClickListener(new View.OnClickListener()
	        {
                @Override
                public void onClick(View v)
		    {
                    PresentationUtil.createDialog(getContext(), "Alert", message);
		    }
            });
	    }
        else
	    {
            alertImage.setVisibility(View.GONE);
            alertButton.setVisibility(View.GONE);
	    }
    }

    /**
     * Fills the next free slot for one time component. A negative count shows in red with the
     * first character of its formatted text dropped, and sets setAgo. A positive count shows in
     * white. Zero is skipped unless its formatted text is exactly "Now". Each call uses at most
     * one slot.
     */
    private void setSlotValue(TimeViewHolder holder, String formattedTime, int time) {
	TextView currentTextView;
        if (time < 0)
	    {
            currentTextView = getNextAvailableSlot(holder);
            currentTextView.setVisibility(View.VISIBLE);
            currentTextView.setTextColor(Color.RED);
            currentTextView.setText(formattedTime.substring(1));
            setAgo = true;
	    }
	else if (time > 0 || "Now".equals(formattedTime))
	    {
            currentTextView = getNextAvailableSlot(holder);
            currentTextView.setVisibility(View.VISIBLE);
            currentTextView.setTextColor(Color.WHITE);
            currentTextView.setText(formattedTime);
	    }
        }

    /**
     * Returns the lowest-numbered slot not yet used for this row and marks it used. It would
     * return null if all five were already taken, but setValues never asks for more than five.
     */
    private TextView getNextAvailableSlot(TimeViewHolder holder) {
        TextView textView = null;
        if (!leftSlot1Used)
	    {
            leftSlot1Used = true;
            leftSlot1 = holder.getLeftSlot1();
            textView = leftSlot1;
	    }
        else if (!leftSlot2Used)
	    {
            leftSlot2Used = true;
            leftSlot2 = holder.getLeftSlot2();
            textView = leftSlot2;
	    }
        else if (!leftSlot3Used)
	    {
            leftSlot3Used = true;
            leftSlot3 = holder.getLeftSlot3();
            textView = leftSlot3;
	    }
        else if (!leftSlot4Used)
	    {
            leftSlot4Used = true;
            leftSlot4 = holder.getLeftSlot4();
            textView = leftSlot4;
	    }
        else if (!leftSlot5Used)
	    {
            leftSlot5Used = true;
            leftSlot5 = holder.getLeftSlot5();
            textView = leftSlot5;
            }
        return textView;
	    }

    /**
     * Holds one row's child views. Each getter looks its view up by id on first use and caches it,
     * so later binds of a recycled row reuse the same references.
     */
    private class TimeViewHolder {
        protected TextView route;
        protected TextView realtime;
        protected TextView headsign;
        protected TextView departureTime;
        protected TextView arrivalTime;
        protected TextView duration;
        protected TextView distance;
        protected TextView leftSlot1;
        protected TextView leftSlot2;
        protected TextView leftSlot3;
        protected TextView leftSlot4;
        protected TextView leftSlot5;
        protected TextView departureStop;
        protected TextView departureStopAddress;
        protected TextView arrivalStop;
        protected TextView arrivalStopAddress;

        protected TextView transferInformation;

        private Button alertButton = null;

        private ImageView divider3 = null;
        private ImageView alertImage = null;
        private ImageView routeTypeImage = null;
        private ImageView realtimeImage = null;
        private ImageView departureImage = null;
        private ImageView arrivalImage = null;
        private ImageView transferImage = null;
        private ImageView divider2 = null;
        private View mRow;

        /**
         * Only the row is stored here; child views are found lazily through the getters.
         */
        public TimeViewHolder(View row) {
            mRow = row;
	    }

        public TextView getRoute() {
            if (route == null)
        	{
                route = (TextView) mRow.findViewById(R.id.route);
        	}
            return route;
	    }

        public TextView getRealtime() {
            if (realtime == null)
        	{
                realtime = (TextView) mRow.findViewById(R.id.realtime);
        	}
            return realtime;
	    }

        public TextView getHeadsign() {
            if (headsign == null)
        	{
                headsign = (TextView) mRow.findViewById(R.id.headsign);
        	}
            return headsign;
	    }

        public TextView getDepartureTime() {
            if (departureTime == null)
        	{
                departureTime = (TextView) mRow.findViewById(R.id.departureTime);
        	}
            return departureTime;
	    }

        public TextView getArrivalTime() {
            if (arrivalTime == null)
        	{
                arrivalTime = (TextView) mRow.findViewById(R.id.arrivalTime);
        	}
            return arrivalTime;
	    }

        public TextView getDuration() {
            if (duration == null)
        	{
                duration = (TextView) mRow.findViewById(R.id.duration);
        	}
            return duration;
	    }

        public TextView getDistance() {
            if (distance == null)
        	{
                distance = (TextView) mRow.findViewById(R.id.distance);
        	}
            return distance;
	    }

        public TextView getLeftSlot1() {
            if (leftSlot1 == null)
        	{
                leftSlot1 = (TextView) mRow.findViewById(R.id.leftSlot1);
        	}
            return leftSlot1;
	    }

        public TextView getLeftSlot2() {
            if (leftSlot2 == null)
        	{
                leftSlot2 = (TextView) mRow.findViewById(R.id.leftSlot2);
        	}
            return leftSlot2;
	    }

        public TextView getLeftSlot3() {
            if (leftSlot3 == null)
        	{
                leftSlot3 = (TextView) mRow.findViewById(R.id.leftSlot3);
        	}
            return leftSlot3;
	    }

        public TextView getLeftSlot4() {
            if (leftSlot4 == null)
        	{
                leftSlot4 = (TextView) mRow.findViewById(R.id.leftSlot4);
        	}
            return leftSlot4;
	    }

        public TextView getLeftSlot5() {
            if (leftSlot5 == null)
        	{
                leftSlot5 = (TextView) mRow.findViewById(R.id.leftSlot5);
        	}
            return leftSlot5;
	    }

        public TextView getDepartureStop() {
            if (departureStop == null)
        	{
                departureStop = (TextView) mRow.findViewById(R.id.departureStop);
        	}
            return departureStop;
	    }

        public TextView getDepartureStopAddress() {
            if (departureStopAddress == null)
        	{
                departureStopAddress = (TextView) mRow.findViewById(R.id.departureStopAddress);
        	}
            return departureStopAddress;
	    }

        public TextView getArrivalStop() {
            if (arrivalStop == null)
        	{
                arrivalStop = (TextView) mRow.findViewById(R.id.arrivalStop);
        	}
            return arrivalStop;
	    }

        public TextView getArrivalStopAddress() {
            if (arrivalStopAddress == null)
        	{
                arrivalStopAddress = (TextView) mRow.findViewById(R.id.arrivalStopAddress);
        	}
            return arrivalStopAddress;
	    }

        public TextView getTransferInformation() {
            if (transferInformation == null)
        	{
                transferInformation = (TextView) mRow.findViewById(R.id.transferInformation);
        	}
            return transferInformation;
	    }

        public ImageView getDivider2() {
            if (divider2 == null)
        	{
                divider2 = (ImageView) mRow.findViewById(R.id.divider2);
        	}
            return divider2;
	    }

        public ImageView getRouteTypeImage() {
            if (routeTypeImage == null)
        	{
                routeTypeImage = (ImageView) mRow.findViewById(R.id.routeTypeImage);
        	}
            return routeTypeImage;
	    }

        public ImageView getRealtimeImage() {
            if (realtimeImage == null)
        	{
                realtimeImage = (ImageView) mRow.findViewById(R.id.realtimeImage);
        	}
            return realtimeImage;
	    }

        public ImageView getDepartureImage() {
            if (departureImage == null)
        	{
                departureImage = (ImageView) mRow.findViewById(R.id.departureImage);
        	}
            return departureImage;
	    }

        public ImageView getArrivalImage() {
            if (arrivalImage == null)
        	{
                arrivalImage = (ImageView) mRow.findViewById(R.id.arrivalImage);
        	}
            return arrivalImage;
	    }

        public ImageView getTransferImage() {
            if (transferImage == null)
        	{
                transferImage = (ImageView) mRow.findViewById(R.id.transferImage);
        	}
            return transferImage;
	    }

        public Button getAlertButton() {
            if (alertButton == null)
        	{
                alertButton = (Button) mRow.findViewById(R.id.alertButton);
        	}
            return alertButton;
	    }

        public ImageView getAlertImage() {
            if (alertImage == null) {
                alertImage = (ImageView) mRow.findViewById(R.id.alertImage);
            }
            return alertImage;
	}

        public ImageView getDivider3() {
            if (divider3 == null) {
                divider3 = (ImageView) mRow.findViewById(R.id.divider3);
            }
            return divider3;
	}
    }
}
