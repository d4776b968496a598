/*
 * Shows a screen of news articles fetched from the GetMe2 servlet. onCreate builds the whole
 * layout in code, with a progress spinner visible and the list and empty-state views hidden. Each
 * onResume starts a background task that fetches news only when none is held or the last result
 * was an error. The task builds the list adapter, then on the UI thread attaches it and swaps the
 * spinner for either the list or a message. Tapping an article opens its link, and the first
 * article's version is saved as a system variable.
 */
package presentation.latestnews;

import SolbeDex.source.R;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import presentation.SplashScreen;

import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.servlets.GetMe2Servlet;
import source.servlets.LatestNewsResult;
import source.util.DataConstants;
import source.util.StringUtil;

public class LatestNews extends ExtendedActivity {
	private LayoutInflater mInflater;
	private ProgressBar bar;
	private StandardTextView barText;
	private ListView timesList;
	private ImageView noTimesFound;
	private StandardTextView noTimesFoundText;
	private LinearLayout ll;
	
	/**
	 * Records the version of the fetched news; its table is created on demand in
	 * loadAdapterLatestNews.
	 */
	SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(this);
	/**
	 * Starts empty so the first background run always fetches; the task replaces it, and later
	 * resumes reuse it unless its first entry carries an error.
	 */
	private LatestNewsResult[] latestNewsList = new LatestNewsResult[0];
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	//Handle the theme
		if (DataConstants.isHoloTheme()){
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
        
		// Converts dp to pixels for padding; for example, 5 dp at density 2.0 gives 10 px.
		final float SCALE = getResources().getDisplayMetrics().density;
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        //Create the main layout
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));
        
        //Add the title
        TextView title = new TextView(this);
        // RelativeLayout rules refer to sibling ids, so the title's id 1 is what the BELOW rule of
        // timesRL targets; the ids reused inside timesRL refer to that layout's own children.
        title.setId(1);
        title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
        title.setText("Latest News");
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.White));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, 0);
        title.setIncludeFontPadding(false);
        title.setShadowLayer(5, 2, 2, Color.BLACK);
        title.setTypeface(null,Typeface.BOLD);
        // Tapping the title closes the screen.
        title.setOnClickListener(new OnClickListener(){
			   public void onClick(View v) {
				   finish();
			   }
		  });
        RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        title.setLayoutParams(titleButtonLP);
        rl.addView(title);
        
        //Add the latest news page panel
        RelativeLayout timesRL = new RelativeLayout(this);
        timesRL.setId(2);
        timesRL.setBackgroundColor(getResources().getColor(R.color.Black));
        RelativeLayout.LayoutParams timesRLParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        timesRLParams.addRule(RelativeLayout.BELOW, 1);
        timesRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        timesRL.setLayoutParams(timesRLParams);
        
        //Add the progress bar
        bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        bar.setId(1);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(barParams);
        timesRL.addView(bar);
        
        //Add the progress bar text
        barText = new StandardTextView(this);
        barText.setText("Please wait while GetMe2 Anywhere news articles are found.");
        barText.setTextSize(16);
        barText.setTextColor(getResources().getColor(R.color.White));
        barText.setGravity(Gravity.CENTER);
        barText.setShadowLayer(2, 1, 1, Color.BLACK);
        barText.setCustomPadding((int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE));
        barText.setId(2);
        RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the wait text under the spinner, whose id inside timesRL is 1.
        barTextParams.addRule(RelativeLayout.BELOW, 1);
        barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        barText.setLayoutParams(barTextParams);
        timesRL.addView(barText);
        
        //Add the no route not found clock
        noTimesFound = new ImageView(this);
        noTimesFound.setImageResource(R.drawable.notimesclock);
        noTimesFound.setId(3);
        RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noTimesFound.setLayoutParams(noTimesFoundParams);
        timesRL.addView(noTimesFound);
		// The clock, its text and the list container start hidden; setClockVisibility shows the
		// right ones once the task finishes.
		noTimesFound.setVisibility(View.GONE);
		
        //Add the no route not found text
        noTimesFoundText = new StandardTextView(this);
        noTimesFoundText.setText("No services found for selected trip.");
        noTimesFoundText.setTextSize(16);
        noTimesFoundText.setTextColor(getResources().getColor(R.color.White));
        noTimesFoundText.setGravity(Gravity.CENTER);
        noTimesFoundText.setShadowLayer(2, 1, 1, Color.BLACK);
        noTimesFoundText.setCustomPadding((int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE));
        noTimesFoundText.setId(4);
        RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Positions the message under the clock image, which has id 3.
        noTimesFoundTextParams.addRule(RelativeLayout.BELOW, 3);
        noTimesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noTimesFoundText.setLayoutParams(noTimesFoundTextParams);
        timesRL.addView(noTimesFoundText);
        noTimesFoundText.setVisibility(View.GONE);
        
        //Add the linear layout which will hold the list view
        ll = new LinearLayout(this);
        ll.setId(5);
        ll.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(getResources().getColor(R.color.Black));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ll.setLayoutParams(llParams);
        
        //Add the list view
        timesList = new ListView(this);
        timesList.setOnItemClickListener(new OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//Get the selected item which should be a LatestNewsDataItem object
					LatestNewsDataItem selectedItem = (LatestNewsDataItem) parent.getAdapter().getItem(position);
					
					//Only open the article if it has a link
					if (!StringUtil.isEmpty(selectedItem.latestNews.getLink())){
						String url = selectedItem.latestNews.getLink();
						// Lets the system choose an app that can view the parsed URI.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}
        	
        });
        ll.addView(timesList);
        timesRL.addView(ll);
        // Stays hidden until results arrive, so only the spinner shows while loading.
        ll.setVisibility(View.GONE);
        
        //Add the times panel to the main screen
        rl.addView(timesRL);
        
        //Set the content view
        setContentView(rl);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new task runs on every resume; when a successful list is already held, it skips the
		// network call and only rebuilds the adapter.
		new ProcessGetLatestNewsListTask().execute();
	}
	
	/**
	 * Called from the background task. Only a non-empty list whose first entry has no error
	 * message produces rows; otherwise the adapter is empty. On success, the first entry's version
	 * is stored under the latest_news key, creating the variables table first if it does not
	 * exist, and then every result is wrapped as a row item.
	 */
	private CustomLatestNewsListAdapter loadAdapterLatestNews(){
		Vector<LatestNewsDataItem> data = new Vector<LatestNewsDataItem>();
		
		//If a version number has been returned we can store that
		if (latestNewsList.length > 0 && StringUtil.isEmpty(latestNewsList[0].getErrorMessage())){
			
			if (!sysVarsFac.doesTableExist()){
				sysVarsFac.buildTable();
			}
			sysVarsFac.addOrUpdateVariable(new SystemVariable("latest_news", new Integer(latestNewsList[0].getVersion()).toString()));
			
			for (int i = 0; i < latestNewsList.length; i ++){
				data.add(new LatestNewsDataItem(latestNewsList[i]));
			}
		}
		
		return new CustomLatestNewsListAdapter(this, R.layout.latest_news_listview,
					data, mInflater);
	}
	
	/**
	 * Runs on the UI thread after the task. The spinner and its text are always hidden. Success
	 * shows the list container and the list; failure shows the clock with a connection message
	 * when no results came back, or with the first result's error message otherwise.
	 */
	private void setClockVisibility(){
		barText.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);
		
		if (latestNewsList.length > 0 && StringUtil.isEmpty(latestNewsList[0].getErrorMessage())){
			ll.setVisibility(View.VISIBLE);
			noTimesFound.setVisibility(View.GONE);
			noTimesFoundText.setVisibility(View.GONE);
			timesList.setVisibility(View.VISIBLE);
		}
		else{
			noTimesFound.setVisibility(View.VISIBLE);
			if (latestNewsList == null || latestNewsList.length == 0){
				noTimesFoundText.setText("Connection error, please try again later.");
			}
			else{
				noTimesFoundText.setText(latestNewsList[0].getErrorMessage());
			}
			noTimesFoundText.setVisibility(View.VISIBLE);
			timesList.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// When this screen is the only activity in its task, SplashScreen is started first, so
		// backing out lands there instead of leaving the app.
		if (isOnlyActivityOnStack()){
			Intent myIntent = new Intent(this, SplashScreen.class);
            startActivity(myIntent);
		}
		
		super.onBackPressed();
	}
	
	/**
	 * Checks whether the first task from getRunningTasks has exactly one activity and this class
	 * on top; any exception, such as an empty task list, yields false.
	 */
	private boolean isOnlyActivityOnStack(){
		try
		{
			ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(10);

			if(taskList.get(0).numActivities == 1 && 
					taskList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
				return (true);
			}
		}
		catch (Exception e){
			//Suppress
		}
		return (false);
	}
	
	/**
	 * Prepares data off the UI thread, then attaches the adapter and updates visibility on the UI
	 * thread; latestNewsList is written in doInBackground and read afterwards in onPostExecute.
	 */
	private class ProcessGetLatestNewsListTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Built in doInBackground and handed to the list in onPostExecute.
		 */
		private CustomLatestNewsListAdapter adapter;

		@Override
		protected void onPreExecute(){
			//Nothing to do here
		}

		@Override
		protected String doInBackground(Void... params) {
			//Only carry out the request if there is no news yet or the last request failed
			if (latestNewsList.length == 0 || !StringUtil.isEmpty(latestNewsList[0].getErrorMessage())){
				GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
				// Replaces the whole array. An empty result is later shown as a connection error,
				// and an error message on the first entry makes the next resume fetch again.
				latestNewsList = servlet.getLatestNews();
			}
			adapter = loadAdapterLatestNews();
			return "";
		}

		@Override
		protected void onPostExecute(String result){
			timesList.setAdapter(adapter);
			setClockVisibility();
		}
	}
}
