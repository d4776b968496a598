/*
 * Shows upcoming realtime departures for the request passed in the launching intent. onCreate
 * builds the whole screen in code, with a loading spinner showing. Every onResume and every
 * refresh menu choice starts a background task. That task fetches predictions into the shared body
 * field and flattens and sorts them into an adapter. Then, on the UI thread, it attaches the
 * adapter and swaps the spinner for either the list or a no-departures clock. Only the refresh
 * path puts the views back into the loading state before starting the task.
 */
package presentation.plannedtrip.timedetails.realtimedepartures;

import SolbeDex.source.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.nextbus.Body;
import source.nextbus.Direction;
import source.nextbus.Prediction;
import source.nextbus.Predictions;
import source.servlets.GetMe2Servlet;
import source.servlets.RealtimeRequest;
import source.util.DataConstants;
import source.util.StringUtil;

public class RealtimeDeparture extends ExtendedActivity {
	private RealtimeRequest realtimeRequest;
	private ProgressBar bar;
	private StandardTextView barText;
	private ListView timesList;
	private LinearLayout ll;
	private LayoutInflater mInflater;
	private ImageView noTimesFound;
	private StandardTextView noTimesFoundText;
	private Body body;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Honeycomb style title
		if (DataConstants.isHoloTheme()) {
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		}

		// The request arrives as a serializable extra under the key "RealtimeRequest" and is later
		// passed unchanged to the servlet call.
		realtimeRequest = (RealtimeRequest)getIntent().getSerializableExtra("RealtimeRequest");
		// Display density converts the 5dp paddings below into pixels; at density 1.5 each padding
		// is (int) 7.5 = 7 pixels.
		float SCALE = getResources().getDisplayMetrics().density;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));

		TextView title = new TextView(this);
		// View ids only matter among siblings. Id 1 here lets timesRL sit BELOW the title, while
		// inside timesRL the spinner reuses id 1 so that barText can sit below it.
		title.setId(1);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		title.setText("Realtime Departures");
		title.setTextSize(20);
		title.setTextColor(getResources().getColor(R.color.White));
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		title.setPadding(0, 0, 0, 0);
		title.setIncludeFontPadding(false);
		title.setShadowLayer(5, 2, 2, Color.BLACK);
		title.setTypeface(null, Typeface.BOLD);
		// Tapping the title closes the screen.
		title.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RealtimeDeparture.this.finish();
			}
		});
		RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title.setLayoutParams(titleButtonLP);
		rl.addView(title);

		RelativeLayout timesRL = new RelativeLayout(this);
		timesRL.setId(2);
		timesRL.setBackgroundColor(getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams timesRLParams = 
			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		timesRLParams.addRule(RelativeLayout.BELOW, 1);
		timesRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		timesRL.setLayoutParams(timesRLParams);

		// The spinner and its caption start visible, while the clock, its caption and the list
		// start GONE, so the first screen is the loading state.
		bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		bar.setId(1);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(barParams);
		timesRL.addView(bar);		

		barText = new StandardTextView(this);
		barText.setText("Please wait realtime information is retrieved.");
		barText.setTextSize(16);
		barText.setTextColor(getResources().getColor(R.color.White));
		barText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		barText.setShadowLayer(2, 1, 1, Color.BLACK);
		barText.setCustomPadding((int) (5*SCALE), (int) (5*SCALE), (int) (5*SCALE), (int) (5*SCALE));
		barText.setId(2);

		RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barTextParams.addRule(RelativeLayout.BELOW, 1);
		barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barText.setLayoutParams(barTextParams);
		timesRL.addView(barText);

		noTimesFound = new ImageView(this);
		noTimesFound.setImageResource(R.drawable.notimesclock);
		noTimesFound.setId(3);
		RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noTimesFound.setLayoutParams(noTimesFoundParams);
		timesRL.addView(noTimesFound);
		noTimesFound.setVisibility(View.GONE);		

		noTimesFoundText = new StandardTextView(this);
		noTimesFoundText.setText("No services found for selected trip.");
		noTimesFoundText.setTextSize(16);
		noTimesFoundText.setTextColor(getResources().getColor(R.color.White));
		noTimesFoundText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		noTimesFoundText.setShadowLayer(2, 1, 1, Color.BLACK);
		noTimesFoundText.setCustomPadding((int) (5*SCALE), (int) (5*SCALE), (int) (5*SCALE), (int) (5*SCALE));
		noTimesFoundText.setId(4);
		RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noTimesFoundTextParams.addRule(RelativeLayout.BELOW, 3);
		noTimesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noTimesFoundText.setLayoutParams(noTimesFoundTextParams);
		timesRL.addView(noTimesFoundText);
		noTimesFoundText.setVisibility(View.GONE);		

		ll = new LinearLayout(this);
		ll.setId(5);
		ll.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));		
		RelativeLayout.LayoutParams llParams = 
			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ll.setLayoutParams(llParams);

		timesList = new ListView(this);
		timesList.setOnItemClickListener(
				new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					}}
				);

		ll.addView(timesList);
		timesRL.addView(ll);		
		// The list container stays hidden until setClockVisibility finds at least one departure.
		ll.setVisibility(View.GONE);
		rl.addView(timesRL);	

		setContentView(rl);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not just the first, so returning to this screen fetches fresh
		// predictions. The loading views are not reset here, unlike on the refresh path.
		new ProcessRealtimeListTask().execute();    	
	}

	/**
	 * Runs on the background thread. It flattens body's Predictions, then each Direction, then
	 * each Prediction, into one item per departure, using the route tag as the route and the route
	 * title as the headsign. A null body, a non-empty error or missing predictions give an empty
	 * list. Null direction arrays and null directions are skipped.
	 */
	private CustomRealtimeDepartureListAdapter loadAdapterRealtimeDepartures() {
		ArrayList<RealtimeDepartureDataItem> data = new ArrayList<RealtimeDepartureDataItem>();
		if(body != null && StringUtil.isEmpty(body.getError()) && body.getPredictions() != null) {
			Predictions[] predictions = body.getPredictions();
			for(int i=0; i<predictions.length; i++) {
				Predictions prediction = predictions[i];
				if(prediction.getDirection() != null) {
					for(int j=0; j<prediction.getDirection().length; j++) {
						Direction direction = prediction.getDirection()[j];
						if(direction != null) {
							for(int k=0; k<direction.getPrediction().length; k++) {
								Prediction finalPrediction = direction.getPrediction()[k];
								data.add(
										new RealtimeDepartureDataItem(
												prediction.getRouteTag(),
												prediction.getRouteTitle(),
												finalPrediction.getMinutes(),
												finalPrediction.getVehicle()
										)
								);
							}
						}
					}
				}
			}             	
		}
		// Orders by minutes ascending, and equal minutes fall back to route in descending string
		// order. For example, (5,"10"), (2,"7"), (5,"12") sort to (2,"7"), (5,"12"), (5,"10").
		Collections.sort(data, new Comparator<RealtimeDepartureDataItem>() {
			public int compare(RealtimeDepartureDataItem o1,
					RealtimeDepartureDataItem o2) {        		
				return (o1.minutesToDeparture == o2.minutesToDeparture) ? 
						o2.route.compareTo(o1.route) :
							o1.minutesToDeparture - o2.minutesToDeparture ;
			}
		});

		return new CustomRealtimeDepartureListAdapter(this, R.layout.realtime_departure_listview, data, mInflater);
	}

	/**
	 * Must be called after the adapter is set, since it reads the row count from timesList.
	 */
	private void setClockVisibility() {
		bar.setVisibility(View.GONE);
		barText.setVisibility(View.GONE);

		// When the list is empty, the && stops before body.getError(), so a null body reaches the
		// else branch. A non-empty list can only come from a non-null body.
		if(timesList.getCount() > 0 && StringUtil.isEmpty(body.getError())) {
			ll.setVisibility(View.VISIBLE);
			noTimesFound.setVisibility(View.GONE);
			noTimesFoundText.setVisibility(View.GONE);
			timesList.setVisibility(View.VISIBLE);
		}
		else {
			noTimesFound.setVisibility(View.VISIBLE);
			noTimesFoundText.setText("No upcoming realtime departures found for this stop.");
			noTimesFoundText.setVisibility(View.VISIBLE);
			timesList.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.time_details_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Refresh restores the starting state from onCreate, with everything hidden except the
		// spinner and its caption, and then starts a new fetch.
		if(item.getItemId() == R.id.refreshText) {
			ll.setVisibility(View.GONE);
			noTimesFound.setVisibility(View.GONE);
			noTimesFoundText.setVisibility(View.GONE);
			timesList.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
			barText.setVisibility(View.VISIBLE);
			new ProcessRealtimeListTask().execute();
		}

		// Every item, including ones other than refresh, is reported as handled.
		return true;
	}

	/**
	 * Does the network fetch and builds the adapter in doInBackground, and changes views only in
	 * onPostExecute, which runs on the UI thread. The String result is always empty and unused.
	 */
	private class ProcessRealtimeListTask extends AsyncTask<Void, Void, String> {
		private CustomRealtimeDepartureListAdapter adapter;

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(Void... params) {
			GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
			// Overwrites the shared body field, which setClockVisibility later reads for its error
			// check.
			body = servlet.getRealtimePredictions(realtimeRequest);	    			
			adapter = loadAdapterRealtimeDepartures();

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			timesList.setAdapter(adapter);
			setClockVisibility();
		}  
	}
}
