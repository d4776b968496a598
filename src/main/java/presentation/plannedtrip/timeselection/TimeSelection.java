/*
 * Shows the itineraries of a planned trip inside the tab host that owns the shared PlannedTrip,
 * and lets the user plan it again. onResume either starts a PlanTripTask, which calls the
 * trip-planner servlet in the background and writes itineraries or an error into PlannedTrip, or
 * reloads what PlannedTrip already holds. Both paths end in loadAdapterSingleTrip and
 * setClockVisibility, which choose between the spinner, the empty-state clock and the list. When
 * the request still needs the device position, the task only shows a waiting message, and the
 * location listener registered in onResume starts a fresh task on the first fix. Switching
 * direction, changing date/time and refreshing all edit or keep the request, reset the screen with
 * defaultFieldsForNewSearch and run a new task, while long-press actions and the favourite dialog
 * store trips through the saved-trip and favourite-trip factories.
 */
package presentation.plannedtrip.timeselection;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import presentation.PresentationUtil;
import presentation.plannedtrip.PlannedTrip;
import presentation.plannedtrip.PlannedTripTabWidget;

import source.Application;
import source.activities.ExtendedActivity;
import source.components.HoloAlertDialog;
import source.components.HoloDatePickerDialog;
import source.components.HoloTimePickerDialog;
import source.components.StandardTextView;
import source.db.favouritetrip.FavouriteTrip;
import source.db.favouritetrip.FavouriteTripFactory;
import source.db.location.LocationFactory;
import source.db.savedtrip.SavedTrip;
import source.db.savedtrip.SavedTripFactory;
import source.db.systemvariables.SystemVariablesFactory;
import source.opentripplanner.ws.api.planner.Planner;
import source.opentripplanner.ws.api.planner.plan.Itinerary;
import source.servlets.GetMe2Servlet;
import source.servlets.TripPlannerRequest;
import source.util.ArrayUtils;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.SharedPreferencesUtil;
import source.util.StringUtil;
import source.util.TextConverter;

/**
 * Must run as a child of PlannedTripTabWidget: getTabHost casts getParent(), and every read or
 * write of trip state goes through it.
 */
public class TimeSelection extends ExtendedActivity {

    /**
     * Its visibility doubles as the loading flag: saveAsFavourite opens its dialog only while it
     * is GONE, which holds after setClockVisibility and not after defaultFieldsForNewSearch.
     */
    private ProgressBar bar;
    private StandardTextView barText;
    private ImageView noTimesFound;
    private StandardTextView noTimesFoundText;
    private LinearLayout ll;
    private RelativeLayout buttonsRL;
    private LayoutInflater mInflater;
    private CustomTimeListAdapter adapter;
    private ListView timesList;
    /**
     * Item last long-pressed; the long-click listener sets it before the context menu opens, and
     * both context actions read its itinerary.
     */
    private TimeDataItem data;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * First fix seen by the location listener; once set it is kept for the life of the activity,
     * and PlanTripTask copies it into whatever part of the request lacks a position.
     */
    private Location userLocation;
    /**
     * Request edited by the date/time dialog; the Depart/Arrive toggle and the Set button write
     * into it, and Set hands it back to PlannedTrip.
     */
    private TripPlannerRequest newRequest;

    /**
     * Database helpers bound to this activity; the saved-trip and favourite-trip tables are built
     * on first use when doesTableExist reports them missing.
     */
    private SavedTripFactory savedTripFac = new SavedTripFactory(this);
    private FavouriteTripFactory favouriteTripFac = new FavouriteTripFactory(this);
    private LocationFactory locationFac = new LocationFactory(this);

    /**
     * Backing list handed to the adapter in onCreate; loadAdapterSingleTrip refills it in
     * itinerary order, so a list position equals the itinerary index passed to
     * setSelectedItinerary.
     */
    Vector<TimeDataItem> dataItems = new Vector<TimeDataItem>();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Display density turns dp sizes into pixels for paddings and margins; at density 2.0, 5
        // dp becomes 10 px and 7 dp becomes 14 px.
        final float SCALE = getResources().getDisplayMetrics().density;
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rl.setBackgroundColor(getResources().getColor(R.color.Black));

        RelativeLayout timesRL = new RelativeLayout(this);
        timesRL.setId(1);
        timesRL.setBackgroundColor(getResources().getColor(R.color.Black));
        RelativeLayout.LayoutParams timesRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        timesRLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // ABOVE 2 resolves among rl's children, so it anchors to buttonsRL (id 2) and not to
        // barText, which also has id 2 but lives inside timesRL; ids here only need to be unique
        // among the children of one RelativeLayout.
        timesRLParams.addRule(RelativeLayout.ABOVE, 2);
        timesRL.setLayoutParams(timesRLParams);
        // Spinner and wait text start visible, so the screen opens in the loading state;
        // setClockVisibility hides them once results or an error are in.
        bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        bar.setId(1);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(barParams);
        timesRL.addView(bar);
        barText = new StandardTextView(this);
        barText.setText("Please wait while your trip is planned...");
        barText.setTextSize(16);
        barText.setTextColor(getResources().getColor(R.color.White));
        barText.setGravity(Gravity.CENTER);
        barText.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
        barText.setCustomPadding((int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE));
        barText.setId(2);
        RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barTextParams.addRule(RelativeLayout.BELOW, bar.getId());
        barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        barText.setLayoutParams(barTextParams);
        timesRL.addView(barText);

        // Empty-state clock and its text start hidden; setClockVisibility shows them when the list
        // ends up with no rows.
        noTimesFound = new ImageView(this);
        noTimesFound.setImageResource(R.drawable.notimesclock);
        noTimesFound.setId(3);
        RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noTimesFound.setLayoutParams(noTimesFoundParams);
        timesRL.addView(noTimesFound);
        noTimesFound.setVisibility(View.GONE);

        noTimesFoundText = new StandardTextView(this);
        noTimesFoundText.setText("No services found for selected trip.");
        noTimesFoundText.setTextSize(16);
        noTimesFoundText.setTextColor(getResources().getColor(R.color.White));
        noTimesFoundText.setGravity(Gravity.CENTER);
        noTimesFoundText.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
        noTimesFoundText.setCustomPadding((int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE));
        noTimesFoundText.setId(4);
        RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noTimesFoundTextParams.addRule(RelativeLayout.BELOW, noTimesFound.getId());
        noTimesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noTimesFoundText.setLayoutParams(noTimesFoundTextParams);
        timesRL.addView(noTimesFoundText);
        noTimesFoundText.setVisibility(View.GONE);

        ll = new LinearLayout(this);
        ll.setId(5);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(getResources().getColor(R.color.Black));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        llParams.addRule(RelativeLayout.BELOW, 4);
        ll.setLayoutParams(llParams);

        timesList = new ListView(this);
        timesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The details and map tabs are made selectable only once an itinerary is chosen; the
            // position is a valid itinerary index because dataItems follows the itinerary array
            // order.
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Pass the index to the plannedTrip class.
                getPlannedTrip().setSelectedItinerary(position);
                getTabHost().setTabSelectable(PlannedTripTabWidget.TIME_DETAILS_INDEX, true);
                getTabHost().setTabSelectable(PlannedTripTabWidget.TRIP_MAP_INDEX, true);
                getTabHost().switchTab(PlannedTripTabWidget.TIME_DETAILS_INDEX);
            }
        });

        timesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
                data = (TimeDataItem) adapterView.getItemAtPosition(index);
                // Returning false leaves the long press unconsumed so the ListView goes on to open
                // the context menu registered below; data has to be set here first because
                // onContextItemSelected reads it.
                return false;
            }
        });
        adapter = new CustomTimeListAdapter (this, R.layout.time_listview, dataItems, mInflater);
        timesList.setAdapter(adapter);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(timesList);
        ll.addView(timesList);

        // The final view is just in case the list is shorter
        View filler = new View(this);
        filler.setBackgroundColor(getResources().getColor(R.color.Black));
        filler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ll.addView(filler);

        timesRL.addView(ll);
        // The list container stays hidden until setClockVisibility finds at least one row.
        ll.setVisibility(View.GONE);

        rl.addView(timesRL);

        buttonsRL= new RelativeLayout(this);
        // The bottom bar takes id 2 so that timesRL's ABOVE rule stacks the times area over it.
        buttonsRL.setId(2);        buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
        RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsRL.setLayoutParams(buttonsRLParams);

        Button favouriteTripButton = new Button(this);
        favouriteTripButton.setId(1);
        favouriteTripButton.setText("Save as Favourite Trip");
        favouriteTripButton.setTextColor(getResources().getColor(R.color.White));
        favouriteTripButton.setBackgroundResource(R.layout.buttonmedium);
        favouriteTripButton.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
        RelativeLayout.LayoutParams favouriteTripButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        favouriteTripButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        favouriteTripButtonParams.setMargins((int) (7 * SCALE), (int) (7 * SCALE), 0, 0);
        favouriteTripButton.setLayoutParams(favouriteTripButtonParams);
        favouriteTripButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveAsFavourite();
            }
        });
        buttonsRL.addView(favouriteTripButton);

        Button switchDirectionButton = new Button(this);
        switchDirectionButton.setId(2);
        switchDirectionButton.setText("Switch Direction");
        switchDirectionButton.setTextColor(getResources().getColor(R.color.White));
        switchDirectionButton.setBackgroundResource(R.layout.buttonmedium);
        switchDirectionButton.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
        RelativeLayout.LayoutParams switchDirectionButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchDirectionButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchDirectionButtonParams.setMargins(0, (int) (7 * SCALE), (int) (7 * SCALE), 0);
        switchDirectionButton.setLayoutParams(switchDirectionButtonParams);
        switchDirectionButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switchDirection();
            }
        });
        buttonsRL.addView(switchDirectionButton);
        rl.addView(buttonsRL);
        // Under the Holo theme the action bar carries the actions, so it is hidden during loading
        // and setClockVisibility shows it when results arrive for a planned trip.
        if (DataConstants.isHoloTheme())
            getTabHost().hideActionBar();
        // The bottom buttons stay hidden until results are shown, and under Holo or for saved
        // trips they never appear.
        buttonsRL.setVisibility(View.GONE);

        setContentView(rl);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A new search runs only for a fresh, unsaved trip with no stored error and no
        // itineraries; otherwise what PlannedTrip already holds is shown. For example, coming back
        // from the details tab with 3 itineraries just rebuilds the 3 rows, and a stored error is
        // shown again rather than retried until the refresh menu clears it.
        if (getPlannedTrip() != null && StringUtil.isEmpty(getPlannedTrip().getErrorMessage()) && getPlannedTrip().getItinerary().length == 0 && !getPlannedTrip().isSavedTrip()) {
            new PlanTripTask().execute();
        } else {
            loadAdapterSingleTrip();
        }
        // Registered after the task starts, and again on every resume because onPause removes it;
        // a task that found no location to use does nothing, and the one the listener starts on
        // the first fix does the planning.
        createLocationManager();
    }

    /**
     * Tells PlanTripTask whether it must wait for a fix. Once userLocation is known the answer is
     * false. Without it, an address search using My Location needs one, a plain address search
     * does not, and a coordinate search needs one when any of the four coordinates is null, since
     * PlanTripTask fills the missing end from the device position.
     */
    private boolean isLocationRequired() {
        boolean result = false;
        if (userLocation == null) {
            if (getPlannedTrip().getRequest().isFromToAddressSearchWithMyLocation()) {
                result = true;
            } else if (!getPlannedTrip().getRequest().isFromToAddressSearch()) {
                if (getPlannedTrip().getRequest().getFromLat() == null ||
                    getPlannedTrip().getRequest().getFromLon() == null ||
                    getPlannedTrip().getRequest().getToLat() == null ||
                    getPlannedTrip().getRequest().getToLon() == null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Picks what the times area shows once loading ends: the list when the adapter has rows,
     * otherwise the clock with the planner's error, the saved-trip help text or the default
     * no-services text.
     */
    private void setClockVisibility() {
        barText.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
        if (timesList.getCount() == 0) {
            noTimesFound.setVisibility(View.VISIBLE);
            if (getPlannedTrip() != null && !StringUtil.isEmpty(getPlannedTrip().getErrorMessage())) {
                noTimesFoundText.setText(getPlannedTrip().getErrorMessage());
                final float SCALE = getResources().getDisplayMetrics().density;
                RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Errors flagged as needing extra space move the clock to the top with a 25 dp
                // margin (50 px at density 2.0) so the text below it has room; other errors keep
                // it centred.
                if (getPlannedTrip().isExtraSpaceNeeded()) {
                    noTimesFoundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    noTimesFoundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    noTimesFoundParams.setMargins(0, (int) (25 * SCALE), 0, 0);
                } else {
                    noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                noTimesFound.setLayoutParams(noTimesFoundParams);
            } else {
                // Fresh params here also reset a clock that an earlier error had moved to the top
                // back to the centre.
                RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                noTimesFound.setLayoutParams(noTimesFoundParams);
                // For the saved-trips list the empty state is a help text on a green background,
                // with the clock image hidden.
                if (getPlannedTrip().isSavedTrip()) {
                    noTimesFoundText.setBackgroundResource(R.drawable.textgreenbg);
                    noTimesFoundText.setText("Individual trips can be saved here so you can refer back to times for upcoming or past trips. No temporarily saved trips were found, however you can temporarily save a trip by selecting Plan Trip on the home screen after selecting a departure and arrival point on the map. If any times are displayed on the next screen, long tap a time and select Temporarily Save Trip. These times will be displayed here.");
                    noTimesFound.setVisibility(View.GONE);
                } else {
                    noTimesFoundText.setText("No services found for selected trip.");
                }
            }
            noTimesFoundText.setVisibility(View.VISIBLE);
            timesList.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            noTimesFound.setVisibility(View.GONE);
            noTimesFoundText.setVisibility(View.GONE);
            timesList.setVisibility(View.VISIBLE);
            // Under Holo the action bar is shown only for planned trips; without Holo the bottom
            // buttons are shown only for planned trips.
            if (!getPlannedTrip().isSavedTrip() && DataConstants.isHoloTheme())
                getTabHost().showActionBar();
            if (getPlannedTrip().isSavedTrip() || DataConstants.isHoloTheme())
                buttonsRL.setVisibility(View.GONE);
            else
                buttonsRL.setVisibility(View.VISIBLE);
            // Each help hint is passed its own key. The no-reception hint is requested only after
            // the time_selections counter, bumped just below on each non-empty planned-trip
            // display, goes past 5.
            if (!getPlannedTrip().isSavedTrip()) {
                PresentationUtil.createDisplayOnceDialog(this, "Change Time", "Well that was easy, but would you like to depart or arrive at a different time? Select your menu button and choose Date/Time to change your arrival or departure time. Note you can switch the trip direction and save your trip as a favourite trip using the buttons at the bottom of the screen. Favourite trips can be accessed from the Home screen.", "help_time_selection");
                SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(getApplicationContext());
                sysVarsFac.countIncrementer("time_selections");
                if (sysVarsFac.retrieveSystemVariable("time_selections").getDescriptionAsInt() > 5) {
                    PresentationUtil.createDisplayOnceDialog(this, "No Reception?", "Are you likely to pass through areas with no mobile reception during your trip? You can temporarily save a trip by holding your finger on it and selecting Temporarily Save Trip. This will allow you to access the trip without requiring an internet connection. Select Saved Trips from the Home screen to view your Temporarily Saved Trips.", "help_no_reception");
                }
            }
        }
    }

    /**
     * Rebuilds the rows from PlannedTrip's current itineraries, one TimeDataItem per itinerary in
     * array order, then refreshes visibility; a null trip or null itinerary array leaves the list
     * empty and leads to the empty state.
     */
    private void loadAdapterSingleTrip() {
        dataItems.clear();

        if (getPlannedTrip() != null && getPlannedTrip().getItinerary() != null) {
            for (int i=0; i<getPlannedTrip().getItinerary().length; i++){
                dataItems.add(new TimeDataItem(getPlannedTrip().getItinerary()[i]));
            }
        }
        // Must come before setClockVisibility, which decides the view from the list's row count.
        adapter.notifyDataSetChanged();
        setClockVisibility();
    }

    /**
     * Any parent other than PlannedTripTabWidget fails this cast.
     */
    public PlannedTripTabWidget getTabHost() {
        return ((PlannedTripTabWidget) getParent());
    }

    public PlannedTrip getPlannedTrip() {
        return getTabHost().getPlannedTrip();
    }

    /**
     * Offers a single action that depends on the list's mode: removing an entry when showing saved
     * trips, saving one otherwise. Item ids and order are the array index, while
     * onContextItemSelected matches on the title text, so the titles must stay identical in both
     * methods.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        String[] menuItems = {};
        if (getPlannedTrip().isSavedTrip())
            menuItems = ArrayUtils.addToArray(menuItems, "Remove Saved Trip", String.class);
        else
            menuItems = ArrayUtils.addToArray(menuItems, "Temporarily Save Trip", String.class);
        if (menuItems.length > 0) {
            menu.setHeaderTitle("Time");
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final String menuItem = item.getTitle().toString();
        if (menuItem.equals("Temporarily Save Trip")){
            AlertDialog.Builder alert = HoloAlertDialog.holoAlertDialog(this);
            alert.setTitle("Temporarily Save Trip");
            alert.setMessage("During your journey you may need to refer back to this trip for transfers between services. This temporarily saves the trip and allows access from the home screen.");
            final EditText input = new EditText(this);
            input.setSingleLine();
            input.setHint("(optional)");
            alert.setView(input);

            alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String customName = "";
                    if (input.getText() != null)
                        customName = input.getText().toString();
                    // The trip stored is the one long-pressed, saved with the current time and the
                    // typed name, or an empty name when nothing is typed.
                    SavedTrip savedTrip = new SavedTrip(data.itinerary, new Date(), customName, "JSON");
                    // The table is created on the first save.
                    if (!savedTripFac.doesTableExist())
                            savedTripFac.buildTable();
                    savedTripFac.insert(savedTrip);
                    Toast.makeText(getApplicationContext(), "Temporarily Saved Trip", Toast.LENGTH_LONG).show();
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        } else if (menuItem.equals("Remove Saved Trip")){
            // On success the list is reloaded from every remaining saved itinerary, so the screen
            // reflects the database rather than just dropping one row.
            if (savedTripFac.deleteSavedTrip(data.itinerary.getId())) {
                getPlannedTrip().setItinerary(savedTripFac.retrieveAllItineraries());
                loadAdapterSingleTrip();
                Toast.makeText(getApplicationContext(), "Removed Saved Trip", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unable to remove Saved Trip", Toast.LENGTH_LONG).show();

            }
        }
        // Reports every item as handled, including titles that match neither branch.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Saved-trip lists get no options menu; planned trips get the Holo or the classic menu
        // resource.
        if (!getPlannedTrip().isSavedTrip()) {
            if (DataConstants.isHoloTheme())
                inflater.inflate(R.menu.time_selection_menu_holo, menu);
            else
                inflater.inflate(R.menu.time_selection_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh keeps the current request as it is and only clears the old results before
        // planning again.
        if (item.getItemId() == R.id.refreshText) {
            defaultFieldsForNewSearch();
            new PlanTripTask().execute();
        } else if (item.getItemId() == R.id.dateTimeText) {
            setDepartureArrivalTime();
        } else if (item.getItemId() == R.id.switchDirectionText) {
            switchDirection();
        } else if (item.getItemId() == R.id.saveAsFavouriteText) {
            saveAsFavourite();
        }
        return true;
    }

    /**
     * Puts the screen back into its loading state and empties the itinerary and the error, so a
     * finished search shows only fresh results.
     */
    private void defaultFieldsForNewSearch() {
        getPlannedTrip().setItinerary(new Itinerary[]{});
        getPlannedTrip().setErrorMessage(null);
        bar.setVisibility(View.VISIBLE);
        barText.setVisibility(View.VISIBLE);
        noTimesFound.setVisibility(View.GONE);
        noTimesFoundText.setVisibility(View.GONE);
        timesList.setVisibility(View.GONE);
        buttonsRL.setVisibility(View.GONE);
        if (DataConstants.isHoloTheme())
            getTabHost().hideActionBar();
        ll.setVisibility(View.GONE);
    }

    /**
     * Swaps the two ends of the current request in place, then clears results and plans again.
     */
    private void switchDirection() {
        if (getPlannedTrip().getRequest().isFromToAddressSearch()) {
            // An address search has no coordinates, so its two addresses change places.
            String fromAddress = getPlannedTrip().getRequest().getFromAddress();
            getPlannedTrip().getRequest().setFromAddress(getPlannedTrip().getRequest().getToAddress());
            getPlannedTrip().getRequest().setToAddress(fromAddress);
        } else {
        // A coordinate search swaps both latitude/longitude pairs; for example from (1, 2) to (3,
        // 4) becomes from (3, 4) to (1, 2).
        double fromLat = getPlannedTrip().getRequest().getFromLat();
        double fromLon = getPlannedTrip().getRequest().getFromLon();
        double toLat = getPlannedTrip().getRequest().getToLat();
        double toLon = getPlannedTrip().getRequest().getToLon();
        getPlannedTrip().getRequest().setFromLat(toLat);
        getPlannedTrip().getRequest().setFromLon(toLon);
        getPlannedTrip().getRequest().setToLat(fromLat);
        getPlannedTrip().getRequest().setToLon(fromLon);
        }
        defaultFieldsForNewSearch();
        new PlanTripTask().execute();
    }

    /**
     * Shows a dialog to choose Depart/Arrive, a time and a date, seeded from the request's stored
     * strings. The picked values live in mHour through mYear until Set, which writes them into the
     * request and starts a new search.
     */
    private void setDepartureArrivalTime() {
        newRequest = getPlannedTrip().getRequest();
        // Cancel puts back the Depart/Arrive choice that the toggle below writes straight away.
        final String arriveBy = newRequest.getArriveBy();
        // Time and date are parsed from separate strings: only hour and minute come from the
        // first, only year, month and day from the second. Calendar months are zero-based, as are
        // the GregorianCalendar constructor and the DatePicker used below, so a March date stays 2
        // throughout.
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtil.stringToDateHH24colonMM(getPlannedTrip().getRequest().getTime()));
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        c = Calendar.getInstance();
        c.setTime(DateUtil.stringToDateMdyy(getPlannedTrip().getRequest().getDate()));
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DATE);

        AlertDialog.Builder mainDialog = HoloAlertDialog.holoAlertDialog(this);
        mainDialog.setTitle("Set Departure/Arrival Date");
        // Dialog content uses ids 1 to 6 local to this layout: row one is the prompt, row two
        // Depart/Arrive, " at " and the time, row three " on " and the date.
        RelativeLayout rl = new RelativeLayout(getApplicationContext());
        rl.setPadding(5, 5, 5, 5);
        TextView text1 = new TextView(getApplicationContext());
        text1.setId(1);
        text1.setText("I would like to: ");
        RelativeLayout.LayoutParams text1LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        text1LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        text1LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        text1.setLayoutParams(text1LP);
        rl.addView(text1);
        final Button button1 = new Button(getApplicationContext());
        button1.setId(2);
        button1.setTextSize(18);
        // Boolean.valueOf yields true only for the text "true" ignoring case, so a null or any
        // other arriveBy starts as Depart.
        if (Boolean.valueOf(getPlannedTrip().getRequest().getArriveBy())){
            button1.setText("Arrive");
        } else {
            button1.setText("Depart");
        }
        button1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The toggle writes arriveBy as the strings "true" or "false" at once, unlike time
                // and date, which wait for Set.
                if (button1.getText().equals("Depart")){
                    button1.setText("Arrive");
                    newRequest.setArriveBy(Boolean.valueOf(true).toString());
                } else {
                    button1.setText("Depart");
                    newRequest.setArriveBy(Boolean.valueOf(false).toString());
                }
            }
        });
        RelativeLayout.LayoutParams button1LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        button1LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        button1LP.addRule(RelativeLayout.BELOW, 1);
        button1LP.setMargins(0, 10, 0, 0);
        button1.setLayoutParams(button1LP);
        rl.addView(button1);
        TextView text2 = new TextView(getApplicationContext());
        text2.setId(3);
        text2.setText(" at ");
        RelativeLayout.LayoutParams text2LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        text2LP.addRule(RelativeLayout.BELOW, 1);
        text2LP.addRule(RelativeLayout.RIGHT_OF, 2);
        text2LP.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
        text2LP.setMargins(0, 10, 0, 0);
        text2.setLayoutParams(text2LP);
        rl.addView(text2);
        button2 = new Button(getApplicationContext());
        button2.setId(4);
        button2.setTextSize(18);
        // Only hour and minute matter for the label; the calendar's date part is today and is not
        // displayed.
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, mHour);
        cal.set(Calendar.MINUTE, mMinute);
        if (SharedPreferencesUtil.is24HourTime(this))
            button2.setText(DateUtil.dateToStringHH24colonMM(cal.getTime()));
        else
            button2.setText(DateUtil.dateToStringHH12colonMM(cal.getTime()));
        button2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               TimePickerDialog dialog = HoloTimePickerDialog.holoTimePickerDialog(TimeSelection.this,
                        mTimeSetListener, mHour, mMinute, SharedPreferencesUtil.is24HourTime(TimeSelection.this));
                // Dismiss fires after both a pick and a cancel, so the label is redrawn from
                // mHour/mMinute, which change only when the set listener runs.
                dialog.setOnDismissListener(new OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.set(Calendar.HOUR_OF_DAY, mHour);
                        cal.set(Calendar.MINUTE, mMinute);
                        if (SharedPreferencesUtil.is24HourTime(TimeSelection.this))
                            button2.setText(DateUtil.dateToStringHH24colonMM(cal.getTime()));
                        else
                            button2.setText(DateUtil.dateToStringHH12colonMM(cal.getTime()));
                    }
                });
                dialog.show();
            }
        });
        RelativeLayout.LayoutParams button2LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        button2LP.addRule(RelativeLayout.RIGHT_OF, 3);
        button2LP.addRule(RelativeLayout.BELOW, 1);
        button2LP.setMargins(0, 10, 0, 0);
        button2.setLayoutParams(button2LP);
        rl.addView(button2);
        TextView text3 = new TextView(getApplicationContext());
        text3.setId(5);
        text3.setText(" on ");
        RelativeLayout.LayoutParams text3LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        text3LP.addRule(RelativeLayout.BELOW, 2);
        text3LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Aligns to the date button (id 6), which is added further down; RelativeLayout resolves
        // rules after all children are in, so the forward reference works.
        text3LP.addRule(RelativeLayout.ALIGN_BOTTOM, 6);
        text3LP.setMargins(0, 10, 0, 0);
        text3.setLayoutParams(text3LP);
        rl.addView(text3);
        button3 = new Button(getApplicationContext());
        button3.setId(6);
        button3.setTextSize(18);
        button3.setText(DateUtil.dateToStringEMdyyyy(new GregorianCalendar(mYear, mMonth, mDay).getTime()));
        button3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               DatePickerDialog dialog = HoloDatePickerDialog.holoDatePickerDialog(TimeSelection.this,
                        mDateSetListener, mYear, mMonth, mDay);
                 // Same pattern as the time button: the label is rebuilt from mYear/mMonth/mDay
                 // whenever the picker closes.
                 dialog.setOnDismissListener(new OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        button3.setText(DateUtil.dateToStringEMdyyyy(new GregorianCalendar(mYear, mMonth, mDay).getTime()));
                    }
                });
                dialog.show();
            }
        });
        RelativeLayout.LayoutParams button3LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        button3LP.addRule(RelativeLayout.RIGHT_OF, 5);
        button3LP.addRule(RelativeLayout.BELOW, 2);
        button3LP.setMargins(0, 10, 0, 0);
        button3.setLayoutParams(button3LP);
        rl.addView(button3);

        mainDialog.setView(rl);

        mainDialog.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Seconds and milliseconds are zero because this constructor sets only date, hour
                // and minute. The same moment is stored three ways: epoch millis plus the date and
                // HH:MM strings that the next opening of this dialog parses.
                GregorianCalendar date = new GregorianCalendar(mYear, mMonth, mDay, mHour, mMinute);
                newRequest.setDateTime(date.getTime().getTime());
                newRequest.setDate(DateUtil.dateToStringMdyy(date.getTime()));
                newRequest.setTime(DateUtil.dateToStringHH24colonMM(date.getTime()));
                getPlannedTrip().setRequest(newRequest);
                defaultFieldsForNewSearch();
                new PlanTripTask().execute();
            }
        });
        // Date and time need no undo, since they reach the request only in Set.
        mainDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                newRequest.setArriveBy(arriveBy);
            }
        });
        mainDialog.show();
    }

    /**
     * Opens the favourite-trip dialog, prefilled with readable names of the trip's two ends, and
     * stores the entry on Save.
     */
    private void saveAsFavourite() {
        if (!favouriteTripFac.doesTableExist())
            favouriteTripFac.buildTable();

        // Does nothing while the spinner shows, that is, during a search before setClockVisibility
        // has run.
        if (bar.getVisibility() == View.GONE){
            // Lite builds get an explanatory dialog instead of the form.
            if (Application.isLiteApplication(this)) {
                PresentationUtil.createDialog(this, "Trial Version", "Sorry, the trial version of GetMe2 Anywhere doesn't support favourite trips. Please see the market for the unlimited (and cheap!) full version.");
            } else {
                AlertDialog.Builder alert = HoloAlertDialog.holoAlertDialog(this);
                alert.setTitle("Favourite Trip");
                ScrollView sv = new ScrollView(getApplicationContext());
                LinearLayout alertLL = new LinearLayout(getApplicationContext());
                alertLL.setOrientation(LinearLayout.VERTICAL);
                alertLL.setPadding(5, 5, 5, 5);
                StandardTextView dialogMessage = new StandardTextView(getApplicationContext());
                dialogMessage.setText("If you would like to name this favourite trip please enter a name below, you may also modify the from and to location names.");
                alertLL.addView(dialogMessage);
                StandardTextView customNameText = new StandardTextView(getApplicationContext());
                customNameText.setText("Custom Name:");
                alertLL.addView(customNameText);
                final EditText customNameInput = new EditText(this);
                customNameInput.setSingleLine();
                customNameInput.setHint("(optional)");
                alertLL.addView(customNameInput);
                StandardTextView fromNameText = new StandardTextView(getApplicationContext());
                fromNameText.setText("From Location:");
                alertLL.addView(fromNameText);
                final EditText fromNameInput = new EditText(this);
                fromNameInput.setSingleLine();
                // Prefilled from PlannedTrip's from and to names, which a successful PlanTripTask
                // sets, passed through TextConverter.convertAddress.
                fromNameInput.setText(TextConverter.convertAddress(getPlannedTrip().getFrom().getName()));
                alertLL.addView(fromNameInput);
                LinearLayout fromLL = new LinearLayout(getApplicationContext());
                fromLL.setOrientation(LinearLayout.HORIZONTAL);
                fromLL.setGravity(Gravity.CENTER_HORIZONTAL);
                StandardTextView fromOrText = new StandardTextView(getApplicationContext());
                fromOrText.setText("OR");
                fromOrText.setPadding(0, 0, 10, 0);
                fromLL.addView(fromOrText);
                Button fromLocationButton = new Button(this);
                fromLocationButton.setText("My Location");
                fromLocationButton.setTextColor(getResources().getColor(R.color.White));
                fromLocationButton.setBackgroundResource(R.layout.buttonmedium);
                fromLocationButton.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
                // The My Location buttons only put that exact text in the field; Save treats a
                // field equal to it as the device position.
                fromLocationButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        fromNameInput.setText("My Location");
                    }
                });
                fromLL.addView(fromLocationButton);
                alertLL.addView(fromLL);
                StandardTextView toNameText = new StandardTextView(getApplicationContext());
                toNameText.setText("To Location:");
                alertLL.addView(toNameText);
                final EditText toNameInput = new EditText(this);
                toNameInput.setSingleLine();
                toNameInput.setText(TextConverter.convertAddress(getPlannedTrip().getTo().getName()));
                alertLL.addView(toNameInput);
                LinearLayout toLL = new LinearLayout(getApplicationContext());
                toLL.setOrientation(LinearLayout.HORIZONTAL);
                toLL.setGravity(Gravity.CENTER_HORIZONTAL);
                StandardTextView toOrText = new StandardTextView(getApplicationContext());
                toOrText.setText("OR");
                toOrText.setPadding(0, 0, 10, 0);
                toLL.addView(toOrText);
                Button toLocationButton = new Button(this);
                toLocationButton.setText("My Location");
                toLocationButton.setTextColor(getResources().getColor(R.color.White));
                toLocationButton.setBackgroundResource(R.layout.buttonmedium);
                toLocationButton.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
                toLocationButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        toNameInput.setText("My Location");
                    }
                });
                toLL.addView(toLocationButton);
                alertLL.addView(toLL);
                sv.addView(alertLL);
                alert.setView(sv);
                alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String customName = "";
                        boolean fromMyLocation = false;
                        boolean toMyLocation = false;
                        if (customNameInput.getText() != null)
                            customName = customNameInput.getText().toString();
                        String fromName = "";
                        // Matching is exact, so "My Location" typed by hand also counts, while "my
                        // location" does not.
                        if (fromNameInput.getText() != null) {
                            fromName = fromNameInput.getText().toString();
                            if ("My Location".equals(fromName))
                                fromMyLocation = true;
                        }
                        String toName = "";
                        if (toNameInput.getText() != null) {
                            toName = toNameInput.getText().toString();
                            if ("My Location".equals(toName))
                                toMyLocation = true;
                        }
                        source.db.location.Location location = locationFac.retrieveLocation();
                        // An end marked My Location is stored with null latitude and longitude,
                        // and the other end keeps the planned coordinates; the entry also carries
                        // the value from LocationFactory and the type "trip".
                        favouriteTripFac.insert(new FavouriteTrip(fromMyLocation ? null : getPlannedTrip().getFrom().getLat(), fromMyLocation ? null : getPlannedTrip().getFrom().getLon(), toMyLocation ? null : getPlannedTrip().getTo().getLat(), toMyLocation ? null : getPlannedTrip().getTo().getLon(), fromName, toName, customName, location.getLocation(), "trip"));
                        Toast.makeText(getApplicationContext(), "Added Favourite Trip", Toast.LENGTH_LONG).show();
                        if (!getPlannedTrip().isSavedTrip()) {
                            PresentationUtil.createDisplayOnceDialog(TimeSelection.this, "Favourite Trip", "Your favourite trip has been saved. To access your favourite trips select the Favourite Trips button from the Home screen.", "help_favourite_trip");
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Date and time picked in setDepartureArrivalTime, shared by its buttons, the picker callbacks
     * and the Set handler; they are reloaded from the request each time that dialog opens.
     */
    private int mHour;
    private int mMinute;
    private int mDay;
    private int mMonth;
    private int mYear;
    /**
     * Kept as fields so the picker dismiss listeners can relabel them.
     */
    private Button button2;
    private Button button3;

    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only stores the pick; the button label updates on dismiss and the request only
                // on Set.
                mHour = hourOfDay;
                mMinute = minute;
            }
        };

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
    };

    /**
     * Registers one listener with both the network and GPS providers with no minimum time or
     * distance, so the first fix from either one is used.
     */
    private void createLocationManager() {
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Called when a new location is found by a location provider
                if (userLocation == null && location != null) {
                    userLocation = location;
                    // A fix starts planning only when the request needs the device position; a
                    // request that is already complete ignores it.
                    if (isExecutePlanTripFromLocationManager())
                        new PlanTripTask().execute();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
          };

        // Register the listener with the Location Manager to receive location updates
        try {
            // Each registration is tried on its own and any exception ignored, so a call that
            // fails for one provider still leaves the other registered.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } catch (Exception e) {}


        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (Exception e) {}
    }

    /**
     * Same decision as isLocationRequired without the userLocation check: a My Location address
     * search plans, a plain address search does not, and a coordinate search plans only when at
     * least one of the four coordinates is still null.
     */
    private boolean isExecutePlanTripFromLocationManager() {
        boolean result = true;
        if (getPlannedTrip().getRequest().isFromToAddressSearchWithMyLocation()) {
            // do nothing, execute trip search
        } else if (getPlannedTrip().getRequest().isFromToAddressSearch()) {
            result = false;
        } else if (getPlannedTrip().getRequest().getFromLat() != null &&
                   getPlannedTrip().getRequest().getFromLon() != null &&
                   getPlannedTrip().getRequest().getToLat() != null &&
                   getPlannedTrip().getRequest().getToLon() != null) {
            result = false;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Stops updates while the activity is not in front; onResume registers a new listener.
        // locationManager stays null only if onResume never ran.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Trip Planner background task that returns a String.
     */
    private class PlanTripTask extends AsyncTask<Void, Void, String> {

        /**
         * Set in onPreExecute for this task only; when true, the background and post steps do
         * nothing and the task the listener starts does the planning.
         */
        private boolean waitingOnLocation = false;

        @Override
        protected void onPreExecute() {
            // Marks PlannedTrip's overlays for clearing as a new search begins.
            getPlannedTrip().setClearOverlays(true);
            if (isLocationRequired())
                waitingOnLocation = true;
            if (waitingOnLocation) {
                barText.setText("Waiting for location...");
            } else {
                // When not waiting, userLocation is non-null wherever it is read below:
                // isLocationRequired already returned true, with no fix known, for a My Location
                // address search and for a coordinate search with a null coordinate.
                if (getPlannedTrip().getRequest().isFromToAddressSearch()) {
                    if (getPlannedTrip().getRequest().isFromToAddressSearchWithMyLocation()) {
                        getPlannedTrip().getRequest().setCurrentLat(userLocation.getLatitude());
                        getPlannedTrip().getRequest().setCurrentLon(userLocation.getLongitude());
                    }
                } else {
                    // A coordinate search may leave one end blank, and that end becomes the device
                    // position; with only To set, From is filled with the fix.
                    if (getPlannedTrip().getRequest().getFromLat() == null || getPlannedTrip().getRequest().getFromLon() == null) {
                        getPlannedTrip().getRequest().setFromLat(userLocation.getLatitude());
                        getPlannedTrip().getRequest().setFromLon(userLocation.getLongitude());
                    }
                    if (getPlannedTrip().getRequest().getToLat() == null || getPlannedTrip().getRequest().getToLon() == null) {
                        getPlannedTrip().getRequest().setToLat(userLocation.getLatitude());
                        getPlannedTrip().getRequest().setToLon(userLocation.getLongitude());
                    }
                }
                barText.setText("Please wait while your trip is planned...");
            }
        }

        // Plan Trip, Calls webservice
        @Override
        protected String doInBackground(Void... params) {
            // Perform the WebService Call in the background
            if (!waitingOnLocation) {
                GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
                Planner planner = servlet.getTripPlanner(getPlannedTrip().getRequest());
                // An empty error message means success, and itineraries, ends, date and realtime
                // support replace those in PlannedTrip. Otherwise only the error and its layout
                // flag are set, the itinerary stays as it was, and setClockVisibility shows the
                // error in the empty state.
                if (StringUtil.isEmpty(planner.getErrorMessage())) {
                    getPlannedTrip().setItinerary(planner.getPlan().getItineraries());
                    getPlannedTrip().setFrom(planner.getPlan().getFrom());
                    getPlannedTrip().setTo(planner.getPlan().getTo());
                    getPlannedTrip().setDate(planner.getPlan().getDate());
                    getPlannedTrip().setRealtimeSupported(planner.isRealtimeSupported());
                } else { 
                    getPlannedTrip().setErrorMessage(planner.getErrorMessage());
                    getPlannedTrip().setExtraSpaceNeeded(planner.isExtraSpaceNeeded());
                }
            }
            // The result string is not used; onPostExecute reads PlannedTrip instead.
            return "";
        }

        // Refreshes the time list once the trip has been planned
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, so the rows are rebuilt from what the
            // task just stored.
            if (!waitingOnLocation)
                loadAdapterSingleTrip();
        }

    }

}
