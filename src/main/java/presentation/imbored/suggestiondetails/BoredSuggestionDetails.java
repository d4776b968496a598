/*
 * Shows the details of the thing to do passed in the launching intent, lists its existing
 * comments, plans trips from the user's position to it, and lets the user post a rated comment.
 * onCreate fills each text field, hides any that are empty, and adds one view per comment straight
 * into a LinearLayout. onResume starts PlanTripTask the first time. That task stores the request
 * and planner fields on a background thread and then calls loadTrips on the UI thread; later
 * resumes rebuild the table from the stored planner. Tapping a trip row packs the planner's
 * itineraries into a PlannedTrip and opens the trip screen. makeComment builds the comment dialog
 * and keeps its views in fields, which ProcessSubmitCommentTask reads to swap the form for a
 * progress bar and to restore it on failure.
 */
package presentation.imbored.suggestiondetails;

import SolbeDex.source.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

import presentation.PresentationUtil;
import presentation.generic.MenuItemDataItem;
import presentation.generic.MenuItemListAdapter;
import presentation.home.NonClosingAlertDialog;
import presentation.plannedtrip.PlannedTrip;
import presentation.plannedtrip.PlannedTripTabWidget;

import source.activities.ExtendedActivity;
import source.components.HoloAlertDialog;
import source.components.StandardTextView;
import source.db.location.Location;
import source.db.location.LocationFactory;
import source.opentripplanner.ws.api.planner.Planner;
import source.opentripplanner.ws.api.planner.plan.Itinerary;
import source.servlets.GetMe2Servlet;
import source.servlets.TTDComment;
import source.servlets.TripPlannerRequest;
import source.servlets.thingstodo.ThingToDo;
import source.servlets.thingstodo.ThingsToDoCommentRequest;
import source.servlets.thingstodo.ThingsToDoCommentResponse;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.LocationUtil;
import source.util.StringUtil;
import source.util.TimeDifference;

public class BoredSuggestionDetails extends ExtendedActivity {

	private LayoutInflater mInflater;
	/**
	 * Read once in onCreate from the "BoredSelection" extra; the detail views, the trip request
	 * and the comment submission all read from it.
	 */
	private ThingToDo thingToDo;
	/**
	 * Null until PlanTripTask stores a result; onResume uses null to decide whether a new fetch is
	 * needed.
	 */
	private Planner planner;
	/**
	 * Kept so a tapped trip row can hand the same request to the PlannedTrip it opens.
	 */
	private TripPlannerRequest request;
	private ProgressBar gettingThereProgressBar;
	private TextView gettingThereProgressBarText;
	/**
	 * Backing list of commentAdapter; it is filled after the adapter is created, so the adapter's
	 * count reflects every comment added.
	 */
	private ArrayList<CommentDataItem> commentData = new ArrayList<CommentDataItem>();
	private CommentListAdapter commentAdapter;
	
	
	// comments
	private NonClosingAlertDialog alert;
	/**
	 * These dialog views are replaced on each makeComment call; the submit listener and
	 * ProcessSubmitCommentTask reach the current dialog only through these fields.
	 */
	private EditText commentInput;
	private RatingBar ratingInput;
	private RelativeLayout alertRL;
	private ProgressBar alertBar;
	private StandardTextView alertBarText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView, so the views inflated afterwards pick it up.
		if (DataConstants.isHoloTheme()) {
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Intent intent = getIntent();
		// A missing extra leaves thingToDo null, and the getters below would then throw
		// NullPointerException.
		thingToDo = (ThingToDo) intent.getSerializableExtra("BoredSelection");

		setContentView(R.layout.things_to_do_layout);

		TextView title = (TextView) findViewById(R.id.title);
		// Each detail field follows the same rule: GONE when its value is empty, so it takes no
		// space, otherwise VISIBLE with the value.
		if (StringUtil.isEmpty(thingToDo.getTitle())) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(thingToDo.getTitle());
		}

		TextView description = (TextView) findViewById(R.id.description);
		if (StringUtil.isEmpty(thingToDo.getDescription())) {
			description.setVisibility(View.GONE);
		} else {
			description.setVisibility(View.VISIBLE);
			description.setText(thingToDo.getDescription());
		}

		TextView price = (TextView) findViewById(R.id.price);
		if (StringUtil.isEmpty(thingToDo.getPrice())) {
			price.setVisibility(View.GONE);
		} else {
			price.setVisibility(View.VISIBLE);
			// Html.fromHtml renders the bold label, and it also parses the price value itself, so
			// any markup in the value is interpreted.
			price.setText(Html.fromHtml("<b>Price: </b>" + thingToDo.getPrice()));
		}

		TextView openingHours = (TextView) findViewById(R.id.openingHours);
		if (StringUtil.isEmpty(thingToDo.getOpeningHours())) {
			openingHours.setVisibility(View.GONE);
		} else {
			openingHours.setVisibility(View.VISIBLE);
			openingHours.setText(Html.fromHtml("<b>Opening hours: </b>" + thingToDo.getOpeningHours()));
		}

		TextView address = (TextView) findViewById(R.id.address);
		if (StringUtil.isEmpty(thingToDo.getAddress())) {
			address.setVisibility(View.GONE);
		} else {
			address.setVisibility(View.VISIBLE);
			address.setText(Html.fromHtml("<b>Address: </b>" + thingToDo.getAddress()));
		}

		TextView contact = (TextView) findViewById(R.id.contact);
		if (StringUtil.isEmpty(thingToDo.getContact())) {
			contact.setVisibility(View.GONE);
		} else {
			contact.setVisibility(View.VISIBLE);
			contact.setText(Html.fromHtml("<b>Contact: </b>" + thingToDo.getContact()));
		}

		TextView specialNotes = (TextView) findViewById(R.id.specialnotes);
		if (StringUtil.isEmpty(thingToDo.getSpecialNotes())) {
			specialNotes.setVisibility(View.GONE);
		} else {
			specialNotes.setVisibility(View.VISIBLE);
			specialNotes.setText(thingToDo.getSpecialNotes());
		}

		ImageView smallImage = (ImageView) findViewById(R.id.smallImage);
		// Visibility depends on the image string, but the picture comes from getSmallImageBitmap.
		if (StringUtil.isEmpty(thingToDo.getSmallImage())) {
			smallImage.setVisibility(View.GONE);
		} else {
			smallImage.setVisibility(View.VISIBLE);
			smallImage.setImageBitmap(thingToDo.getSmallImageBitmap());
		}

		// LISTVIEWS OF MENU ITEM LISTS
		ListView makeACommentLV = (ListView) findViewById(R.id.makeACommentLV);
		// ONCLICKLISTENERS FOR LIST VIEWS OF MENU ITEMS LISTS
		makeACommentLV.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list has a single "Make a Comment" entry, so any tap on it opens the comment
				// dialog.
				makeComment();
			}
		});

		ArrayList<MenuItemDataItem> makeACommentData = new ArrayList<MenuItemDataItem>();
		MenuItemListAdapter makeACommentAdapter = new MenuItemListAdapter(this,
				R.layout.menu_item_listview, makeACommentData, mInflater);
		makeACommentLV.setAdapter(makeACommentAdapter);

		makeACommentData.add(new MenuItemDataItem("Make a Comment",
				R.drawable.details));

		gettingThereProgressBar = (ProgressBar) findViewById(R.id.gettingThereProgressBar);
		gettingThereProgressBarText = (TextView) findViewById(R.id.gettingThereProgressBarText);

		// Construct the data source
		LinearLayout commentLL = (LinearLayout) findViewById(R.id.commentLL);
		// ArrayAdapter keeps the list it is given, so comments added to commentData below are
		// visible through getCount and getView.
		commentAdapter = new CommentListAdapter(BoredSuggestionDetails.this,
				R.layout.comment_listview, commentData, mInflater);
		
		for (TTDComment comment : thingToDo.getComment()) {
			commentData.add(new CommentDataItem(comment));
		}

		// Rows are built by calling getView with a null convertView, so each comment gets its own
		// new view appended to commentLL and nothing is recycled. Later changes to commentData do
		// not update what is shown.
		for (int i = 0; i < commentAdapter.getCount(); i++) {
			View listItem = commentAdapter.getView(i, null, commentLL);
			commentLL.addView(listItem);
		}

		// The "no comments" label is switched on only here, when the thing to do carries zero
		// comments.
		if (commentAdapter.getCount() == 0) {
			TextView noCommentsFound = (TextView) findViewById(R.id.noCommentsFound);
			noCommentsFound.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds the comment dialog in code. rl holds a ScrollView with the form (alertRL), plus a
	 * hidden progress bar and caption. The ids 1 to 5 inside alertRL drive the BELOW rules that
	 * stack message, label, input, label and rating. RelativeLayout rules refer only to siblings,
	 * so the reused ids 2 and 3 on the progress views in rl do not clash with the form's ids.
	 */
	private void makeComment() {

		alert = HoloAlertDialog.nonClosingHoloAlertDialog(this);
		alert.setTitle("Make a Comment");

		ScrollView sv = new ScrollView(getApplicationContext());
		RelativeLayout rl = new RelativeLayout(this);
		rl.setPadding(5, 5, 5, 5);
		rl.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));

		alertRL = new RelativeLayout(getApplicationContext());
		alertRL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		alertRL.setId(1);

		StandardTextView dialogMessage = new StandardTextView(
				getApplicationContext());
		dialogMessage.setId(1);
		dialogMessage.setText("What did you think of"
				+ thingToDo.getThe() + thingToDo.getTitle() + "?");
		LayoutParams dialogMessageParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogMessageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dialogMessageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		dialogMessage.setLayoutParams(dialogMessageParams);
		alertRL.addView(dialogMessage);

		StandardTextView commentText = new StandardTextView(
				getApplicationContext());
		commentText.setId(2);
		commentText.setText("Comment:");
		LayoutParams commentTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commentTextParams.addRule(RelativeLayout.BELOW, 1);
		commentTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		commentText.setLayoutParams(commentTextParams);
		alertRL.addView(commentText);

		commentInput = new EditText(this);
		commentInput.setId(3);
		// At least three lines tall, with text starting at the top, so the field reads as a
		// multi-line box.
		commentInput.setMinLines(3);
		commentInput.setGravity(Gravity.TOP);
		LayoutParams commentInputParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		commentInputParams.addRule(RelativeLayout.BELOW, 2);
		commentInputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		commentInput.setLayoutParams(commentInputParams);
		alertRL.addView(commentInput);

		StandardTextView ratingText = new StandardTextView(
				getApplicationContext());
		ratingText.setId(4);
		ratingText.setText("Rating:");
		LayoutParams ratingTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ratingTextParams.addRule(RelativeLayout.BELOW, 3);
		ratingTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ratingText.setLayoutParams(ratingTextParams);
		alertRL.addView(ratingText);

		ratingInput = new RatingBar(this);
		ratingInput.setId(5);
		ratingInput.setNumStars(5);
		LayoutParams ratingInputParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ratingInputParams.addRule(RelativeLayout.BELOW, 4);
		ratingInputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ratingInput.setLayoutParams(ratingInputParams);
		alertRL.addView(ratingInput);

		sv.addView(alertRL);

		rl.addView(sv);

		// progress bar shown while the comment is being sent
		alertBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		alertBar.setVisibility(View.GONE);
		alertBar.setId(2);

		LayoutParams barParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		alertBar.setLayoutParams(barParams);
		rl.addView(alertBar);

		// text telling the user what the above progress bar is actually doing...
		alertBarText = new StandardTextView(this);
		alertBarText.setText("Sending comment...");
		alertBarText.setTextSize(12);
		alertBarText.setTextColor(getResources().getColor(R.color.White));
		alertBarText.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		alertBarText.setShadowLayer(2, 1, 1, Color.BLACK);
		alertBarText.setId(3);
		alertBarText.setVisibility(View.GONE);
		// The density converts 70 dp to pixels; for example, a density of 2.0 gives a 140 px top
		// margin, which puts the caption below the large spinner.
		final float SCALE = getResources().getDisplayMetrics().density;
		LayoutParams barTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Id 2 here is alertBar, a sibling inside rl, not the "Comment:" label inside alertRL.
		barTextParams.addRule(RelativeLayout.BELOW, 2);
		barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barTextParams.setMargins(0, (int) (70 * SCALE), 0, 0);
		alertBarText.setLayoutParams(barTextParams);
		rl.addView(alertBarText);

		alert.setView(rl);

		alert.setButton(DialogInterface.BUTTON_POSITIVE, "Submit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Only non-empty text is sent. Before the task starts, the form is hidden
						// behind the progress views and both buttons are disabled, so a second
						// submit or a cancel cannot happen while the request is in flight. Empty
						// text shows an error dialog and leaves the form as it is.
						if (commentInput.getText() != null
								&& !StringUtil.isEmpty(commentInput.getText()
										.toString())) {
							alertBar.setVisibility(View.VISIBLE);
							alertBarText.setVisibility(View.VISIBLE);
							alertRL.setVisibility(View.GONE);

							alert.getButton(DialogInterface.BUTTON_POSITIVE)
									.setEnabled(false);
							alert.getButton(DialogInterface.BUTTON_NEGATIVE)
									.setEnabled(false);

							new ProcessSubmitCommentTask().execute();
						} else {
							PresentationUtil.createDialog(
									BoredSuggestionDetails.this, "Error",
									"Please enter a comment.");
						}
					}
				});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The dialog is closed explicitly through closeDialog.
						alert.closeDialog();
					}
				});
		alert.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume fetches a plan. If the fetch leaves planner null, each later resume
		// fetches again. Once planner is set, resumes only redraw the table, so the trip times
		// stay those of the first plan.
		if (planner == null) {
			new PlanTripTask().execute();
		} else {
			loadTrips();
		}
	}

	/**
	 * Stamps the request with the current date and time, requests departure rather than arrival
	 * ("false" for arriveBy), and flags it as a bored suggestion. The location text may be null
	 * when no location is stored.
	 */
	private TripPlannerRequest createTripPlannerRequest(double fromLat,
			double fromLon, double toLat, double toLon, String location) {
		TripPlannerRequest request = new TripPlannerRequest(fromLat, fromLon,
				toLat, toLon, location);
		request.setDateTime(new Date().getTime());
		request.setDate(DateUtil.dateToStringMdyy(new Date()));
		request.setTime(DateUtil.dateToStringHH24colonMM(new Date()));
		request.setArriveBy(Boolean.valueOf(false).toString());
		request.setBoredSuggestion(true);
		return request;
	}

	// Planner loading
	private void loadTrips() {
		TableLayout tripsTable = (TableLayout) findViewById(R.id.tripsTable);
		// Clearing first keeps repeated calls from onResume from stacking duplicate rows.
		tripsTable.removeAllViews();

		// add spacer
		addLineSpacer(tripsTable);

		// A null planner, a null plan, null itineraries and an empty array all take the failure
		// branch. In that branch the progress text stays visible and is reused to show the failure
		// message.
		if (planner == null || planner.getPlan() == null
				|| planner.getPlan().getItineraries() == null
				|| planner.getPlan().getItineraries().length == 0) {
			// Unable to plan trip
			gettingThereProgressBar.setVisibility(View.GONE);
			tripsTable.setVisibility(View.GONE);
			gettingThereProgressBarText
					.setText("Unable to find any trips to"
							+ thingToDo.getThe()
						    + thingToDo.getTitle() + ". Please try again later.");
		} else {
			// trips were found
			for (int i = 0; i < planner.getPlan().getItineraries().length; i++) {
				// and add to the screen
				planner.getPlan().getItineraries()[i].setRowNum(i);
				// A spacer follows every row except the last. With three itineraries the table
				// reads: spacer, row, spacer, row, spacer, row.
				addTableRow(tripsTable, planner.getPlan().getItineraries()[i],
						i + 1 < planner.getPlan().getItineraries().length);

			}
			// show the trips table and hide the progress indicators
			tripsTable.setVisibility(View.VISIBLE);
			gettingThereProgressBar.setVisibility(View.GONE);
			gettingThereProgressBarText.setVisibility(View.GONE);
		}

	}

	// Setup UI
	public void addLineSpacer(TableLayout table) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 0.5F);
		alphaAnimation.setDuration(0);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);
		View lineSpacer = new View(this);
		lineSpacer.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, 2));
		lineSpacer.setBackgroundColor(getResources().getColor(R.color.Black));
		table.addView(lineSpacer);
		lineSpacer.startAnimation(alphaAnimation);

	}

	/**
	 * Builds one tappable row for an itinerary. The header shows "Depart whenever" for walking
	 * journeys and otherwise the minutes until departure. The description depends on the case. A
	 * walk with a distance over 1000 reports that no public transport routes were found. A shorter
	 * walk gives its distance and duration. Any other journey gives its leave and arrive times and
	 * its length.
	 */
	private void addTableRow(TableLayout table, Itinerary itinerary,
			boolean spacer) {
		TripSuggestionTableRow row = new TripSuggestionTableRow(this);
		row.setBackgroundResource(R.layout.green_list_selector_background);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setItinerary(itinerary);

		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setMinimumHeight(PresentationUtil.getDIP(getApplicationContext(), 50));

		// Set Top Text
		TimeDifference durationTime = DateUtil.getTimesBetweenDates(
				itinerary.getStartTimeAsDate(), new Date());
		StandardTextView headerView = new StandardTextView(this);
		headerView.setCustomPadding(15, 5, 15, 0);
		if (itinerary.isWalkingJourney()) {
			headerView.setText("Depart " + "whenever");
		} else {
			headerView.setText("Depart in "
					+ durationTime.getTotalMinutesBetweenTimes());
		}
		headerView.setTextSize(16);
		headerView.setTextColor(Color.WHITE);
		headerView.setTypeface(null, Typeface.BOLD);
		ll.addView(headerView);

		// Set Description Text
		StandardTextView descriptionView = new StandardTextView(this);
		descriptionView.setGravity(Gravity.LEFT);
		descriptionView.setCustomPadding(15, 0, 15, 5);
		descriptionView.setSingleLine(false);

		StringBuffer buf = new StringBuffer();

		// get the difference between end time and start time
		durationTime = DateUtil.getTimesBetweenDates(
				itinerary.getEndTimeAsDate(), itinerary.getStartTimeAsDate());
		if (itinerary.isWalkingJourney()) {

			String formattedDistance = LocationUtil.formatTripDistance(this,
					itinerary.getWalkDistance());
			if (itinerary.getWalkDistance() > 1000) {
				buf.append("Unable to find any public transport routes, however you could walk "
						+ formattedDistance
						+ ". It'll take you about "
						+ durationTime.getTotalMinutes()
						+ " minutes. Tap for info.");
			} else {
				buf.append("Its a " + formattedDistance + " walk, it'll "
						+ durationTime.getTotalTripMinutesBasic()
						+ ". Tap for info.");
			}
		} else {
			buf.append("Leave your location at ");
			buf.append(itinerary.getStartTimeWithDay(this));
			buf.append(" and arrive at" + thingToDo.getThe()
					+ thingToDo.getTitle() + " at ");
			buf.append(itinerary.getEndTimeWithDay(this));
			buf.append(". " + durationTime.getTotalTripMinutes(true)
					+ ". Tap for info.");
		}

		// The description is passed through Html.fromHtml, so markup in the title or the times is
		// rendered.
		descriptionView.setText(Html.fromHtml(buf.toString()));
		descriptionView.setTextColor(Color.WHITE);
		descriptionView.setTextSize(13);
		ll.addView(descriptionView);

		row.addView(ll);
		table.addView(row);
		// The handler reads planner and request when the row is tapped, not when it was built. It
		// passes every itinerary together with the tapped row's index as the selected one.
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				TripSuggestionTableRow tr = (TripSuggestionTableRow) arg0;
				PlannedTrip trip = new PlannedTrip();
				trip.setSelectedItinerary(tr.getItinerary().getRowNum());
				trip.setRequest(request);
				trip.setItinerary(planner.getPlan().getItineraries());
				trip.setFrom(planner.getPlan().getFrom());
				trip.setTo(planner.getPlan().getTo());
				trip.setDate(planner.getPlan().getDate());
				trip.setRealtimeSupported(planner.isRealtimeSupported());

				Intent myIntent = new Intent(BoredSuggestionDetails.this,
						PlannedTripTabWidget.class);
				myIntent.putExtra("BoredSelectionTrip", trip);

				BoredSuggestionDetails.this.startActivity(myIntent);
			}
		});

		if (spacer) {
			addLineSpacer(table);
		}
		registerForContextMenu(row);

	}

	// ------------------ plan trip task ------------------//

	private class PlanTripTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs off the UI thread. It writes the request and planner fields that loadTrips later
		 * reads. The returned string is not used.
		 */
		protected String doInBackground(Void... params) {

			GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
			LocationFactory locationFac = new LocationFactory(
					BoredSuggestionDetails.this);
			Location storedLocation = locationFac.retrieveLocation();
			// The start coordinates come from thingToDo's user position. The stored location adds
			// only its location text, or null when none is stored.
			request = createTripPlannerRequest(thingToDo.getUserLatitude(),
					thingToDo.getUserLongitude(), thingToDo.getLatitude(),
					thingToDo.getLongitude(),
					storedLocation != null ? storedLocation.getLocation()
							: null);
			planner = servlet.getTripPlanner(request);

			return "";
		}

		/**
		 * Runs on the UI thread after doInBackground, so loadTrips always sees the planner that
		 * was just stored.
		 */
		protected void onPostExecute(String result) {
			loadTrips();
		}

	}

	// ------------------ send thing to do comment task -----------------//
	private class ProcessSubmitCommentTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread.
		 */
		private ThingsToDoCommentResponse response;

		protected String doInBackground(Void... params) {

			GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
			ThingsToDoCommentRequest ttdComment = new ThingsToDoCommentRequest();
			// escapeJava turns characters such as newlines and quotes into backslash escapes
			// before sending; for example, a line break becomes the two characters \n.
			ttdComment.setComment(StringEscapeUtils.escapeJava(commentInput
					.getText().toString()));
			// With five stars and RatingBar's default step of 0.5, the rating is a float from 0 to
			// 5.
			ttdComment.setRating(ratingInput.getRating());
			ttdComment.setTtdRoid(thingToDo.getTtdRoid());

			response = servlet.sendThingsToDoComment(ttdComment);
			return "";
		}

		protected void onPostExecute(String result) {
			// On success the dialog closes and a toast thanks the user, but the comments shown on
			// screen are not refreshed. On failure the server's message is shown and the form and
			// buttons come back, so the user can edit and resend.
			if (response.isSuccessful()) {
				alert.closeDialog();
				Toast.makeText(getApplicationContext(), "Comment sent, thank you!", Toast.LENGTH_LONG).show();
			} else {
				PresentationUtil.createDialog(BoredSuggestionDetails.this, "Error", response.getMessage());
				alertBar.setVisibility(View.GONE);
				alertBarText.setVisibility(View.GONE);
				alertRL.setVisibility(View.VISIBLE);

				alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
			}
		}

	}

}
