/*
 * Builds a transit trip planner home screen entirely in code: a map between a top bar and a bottom
 * button bar, a favourite-trips list that takes the map's place, and a sliding drawer of trip
 * options kept in shared preferences. The user sets departure and arrival by tapping the map
 * overlay or by typing addresses, which a background task geocodes and pins on that overlay. Plan
 * Trip, a favourite trip and Saved Trips each wrap their data in a Trip and start the planned-trip
 * screen with it under the "TimeDetails" extra. The fields screen, data, the date and time fields,
 * fromAddress and toAddress carry state between click handlers, dialogs and the task. onCreate
 * must build the views before onResume adds overlays, starts location updates and applies the
 * options; onPause and onDestroy stop those updates.
 */
package presentation.home;

import SolbeDex.source.R;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;
import presentation.locationselection.LocationSelectionDataItem;
import presentation.plannedtrip.PlannedTripTabWidget;

import source.Application;
import source.activities.ExtendedMapActivity;
import source.components.HoloAlertDialog;
import source.components.HoloDatePickerDialog;
import source.components.HoloTimePickerDialog;
import source.components.StandardTextView;
import source.db.addresssuggestions.AddressSuggestionFactory;
import source.db.favouritetrip.FavouriteTrip;
import source.db.favouritetrip.FavouriteTripFactory;
import source.db.location.LocationFactory;
import source.db.savedtrip.SavedTripFactory;
import source.db.systemvariables.SystemVariablesFactory;
import source.helpers.LoadedLocationHelper;
import source.servlets.GeocodedLocation;
import source.servlets.GeocoderRequest;
import source.servlets.GeofinderResponse;
import source.servlets.GetMe2Servlet;
import source.servlets.TripPlannerRequest;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.DeviceIdBuilder;
import source.util.LocationUtil;
import source.util.NumberPicker;
import source.util.SharedPreferencesUtil;
import source.util.StringUtil;

public class Home extends ExtendedMapActivity {

    static final int DATE_DIALOG_ID = 0;
    static final int TRANSFER_TIME_DIALOG_ID = 1;

    /**
     * Latest fix from the location listener; it stays null until a provider reports one, and the
     * address task reads it to place a "My Location" point.
     */
    private Location currentLocation;
    private LocationFactory locationFac = new LocationFactory(this);
    /**
     * The city row chosen by the user, read from the location table; it centres the map and its
     * location string goes into trip requests made from map points.
     */
    private source.db.location.Location storedLocation = null;
    /**
     * Container for the favourite-trips screen (title plus list); it sits over the map area and is
     * visible only while screen is TRIPS.
     */
    private LinearLayout ll;

    private TextView title;
    private RelativeLayout buttonsRL;
    private RelativeLayout topButtonsRL;
    private MapView mapView;
    private SlidingDrawer drawer;
    private Button optionsButton;

    private SavedTripFactory savedTripFac = new SavedTripFactory(this);
    private FavouriteTripFactory favouriteTripFac = new FavouriteTripFactory(this);

    /**
     * The favourite trip most recently tapped or long-pressed; the context menu, viewTimes,
     * editName and removal all read it, so it must be set before those run.
     */
    private FavouriteTripData data;
    private final int HOME = 0;
    private final int TRIPS = 1;
    /**
     * Which of the two screens is shown; setVisibility and onBackPressed branch on it, and
     * onResume reloads the list when it is TRIPS.
     */
    private int screen = HOME;

    private LayoutInflater mInflater;

    private MyPointToPointLocationOverlay myLocationOverlay;
    /**
     * Shared between enterAddress, which builds and shows it, and the address task, whose
     * onPostExecute closes it.
     */
    private NonClosingAlertDialog alert;

    private VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(this);
    private ListView favTripsList;
    private StandardTextView noFavouritesFoundText;


    // defaults for date and time
    private boolean isDeparture = true;
    /**
     * mYear to mMinute hold the chosen trip date and time; onResume fills them with the current
     * time once, and the date and time pickers overwrite them.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Set only by the Set button of the departure/arrival dialog; while false, requests use the
     * current time instead of the fields above.
     */
    private boolean hasSpecifiedDate;
    private Button button2;
    private Button button3;

    SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(this);
    AddressSuggestionFactory addressFac = new AddressSuggestionFactory(this);

    /**
     * Written by the Find button and read by the address task on its background thread and again
     * in onPostExecute; null means that field was left empty.
     */
    private String fromAddress;
    private String toAddress;
    /**
     * Guards onResume so the date and time fields are seeded from the clock only on the first
     * resume of this activity instance and keep later picker choices.
     */
    private boolean hasSetDate;
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Lays out every view in code on a RelativeLayout, wires the button handlers and shows at most
     * a chain of one-time help dialogs based on how often the app has been opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The holo theme is applied here and again decides later whether the action bar is trimmed
        // and whether the top button bar is hidden.
        if (DataConstants.isHoloTheme()) {
            setTheme(android.R.style.Theme_Holo);
        }

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Density turns dp sizes into pixels; for example a 7 dp margin at density 1.5 gives 10.5,
        // truncated to 10 pixels by the int cast.
        float SCALE = getResources().getDisplayMetrics().density;

        RelativeLayout parentRL = new RelativeLayout(this);
        parentRL.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        parentRL.setBackgroundColor(getResources().getColor(R.color.Black));

        topButtonsRL = new RelativeLayout(this);
        topButtonsRL.setPadding(0, (int) (2 * SCALE), 0, (int) (3 * SCALE));
        // Sibling rules in parentRL refer to these ids: 1 the top bar, 2 the map, 3 the favourites
        // container, 4 the empty-list text, 5 the bottom bar, 6 the drawer.
        topButtonsRL.setId(1);

        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
                R.drawable.mapbottombar);

        // the top bar reuses the bottom bar image turned upside down
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        // createBitmap with the 180 degree matrix yields a rotated copy of the whole bottom-bar
        // image, used as the top bar background.
        BitmapDrawable topBarBackground = new BitmapDrawable(Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true));
        topButtonsRL.setBackgroundDrawable(topBarBackground);

        RelativeLayout.LayoutParams topButtonsRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        topButtonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topButtonsRL.setLayoutParams(topButtonsRLParams);

        Button enterAddressButton = new Button(this);
        enterAddressButton.setId(1);
        enterAddressButton.setText("Enter Address");
        enterAddressButton.setTextColor(getResources().getColor(R.color.White));
        enterAddressButton.setBackgroundResource(R.layout.buttonmedium);
        enterAddressButton.setShadowLayer(2, 1, 1, Color.BLACK);

        // layout
        RelativeLayout.LayoutParams enterAddressButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        enterAddressButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        enterAddressButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        enterAddressButtonParams.setMargins((int) (7 * SCALE), (int) (5 * SCALE), 0, 0);
        enterAddressButton.setLayoutParams(enterAddressButtonParams);
        enterAddressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterAddress();
            }
        });

        topButtonsRL.addView(enterAddressButton);

        optionsButton = new Button(this);
        optionsButton.setId(2);
        optionsButton.setText("Show Options");
        optionsButton.setTextColor(getResources().getColor(R.color.White));
        optionsButton.setBackgroundResource(R.layout.buttonmedium);
        optionsButton.setShadowLayer(2, 1, 1, Color.BLACK);

        // layout
        RelativeLayout.LayoutParams optionsButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        optionsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        optionsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        optionsButtonParams.setMargins(0, (int) (5 * SCALE), (int) (7 * SCALE), 0);
        optionsButton.setLayoutParams(optionsButtonParams);

        optionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOrCloseDrawer();
            }
        });

        topButtonsRL.addView(optionsButton);

        parentRL.addView(topButtonsRL);

        // The map key passed to MapView depends on whether the app runs in dev mode and whether it
        // is the lite build.
        mapView = new MapView(this, DataConstants.getMapsKey(Application.isDevMode(getApplicationContext()), Application.isLiteApplication(getApplicationContext())));
        mapView.setId(2);
        mapView.setBuiltInZoomControls(true);
        mapView.setClickable(true);

        // When a location was stored earlier the map starts centred on it; without the table the
        // map keeps its default view.
        if (locationFac.doesTableExist()) {
            storedLocation = locationFac.retrieveLocation();
            updateLocationUsingStoredLocation();
        }

        // layout
        RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The map fills the space between the top bar (id 1) and the bottom bar (id 5).
        mapViewParams.addRule(RelativeLayout.BELOW, 1);
        mapViewParams.addRule(RelativeLayout.ABOVE, 5);
        mapView.setLayoutParams(mapViewParams);

        parentRL.addView(mapView);

        ll = new LinearLayout(this);
        ll.setId(3);
        ll.setOrientation(LinearLayout.VERTICAL);

        // layout
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The favourites container spans from the top down to the bottom bar, covering the map
        // area, and starts hidden.
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llParams.addRule(RelativeLayout.ABOVE, 5);
        ll.setLayoutParams(llParams);

        ll.setBackgroundColor(getResources().getColor(R.color.Black));

        RelativeLayout titleRL = new RelativeLayout(this);

        title = new TextView(this);
        title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
        title.setText("Favourite Trips");
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.White));
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        title.setPadding(0, 0, 0, 0);
        title.setIncludeFontPadding(false);
        title.setShadowLayer(5, 2, 2, Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        
		// Tapping the title behaves like the back key, which on the TRIPS screen returns to the
		// map.
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// layout
		RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleButtonLP.addRule(RelativeLayout.ALIGN_LEFT);
		title.setLayoutParams(titleButtonLP);

        titleRL.addView(title);

        ll.addView(titleRL);

        favTripsList = new ListView(this);
        favTripsList.setSelected(false);
        // A tap stores the chosen item in data and plans its trip at once through viewTimes.
        favTripsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                data = (FavouriteTripData) parent.getItemAtPosition(position);
                viewTimes();
            }
        });

        // A long press only records data; returning false lets the press go on to the context menu
        // registered below, which then reads data.
        favTripsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                data = (FavouriteTripData) parent.getItemAtPosition(position);
                return false;
            }
        });
        registerForContextMenu(favTripsList);

        ll.addView(favTripsList);

        parentRL.addView(ll);
        ll.setVisibility(View.GONE);

        noFavouritesFoundText = new StandardTextView(this);
        noFavouritesFoundText.setId(4);
        // The lite build never lists favourites, so its empty-state text explains that instead of
        // how to add one.
        if (Application.isLiteApplication(getApplicationContext())) {
        	noFavouritesFoundText.setText("Sorry, the trial version of GetMe2 Anywhere doesn't support favourite trips. Please see the market for the unlimited (and cheap!) full version.");
        }
        else {
        	noFavouritesFoundText.setText("No favourite trips found. To add a favourite trip select an arrival and departure point from the map on the home screen and select Plan Trip. A save trip button will be available on the next screen.");
        }
        noFavouritesFoundText.setTextSize(16);
        noFavouritesFoundText.setBackgroundResource(R.drawable.textgreenbg);
        noFavouritesFoundText.setTextColor(getResources().getColor(R.color.White));
        noFavouritesFoundText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        noFavouritesFoundText.setShadowLayer(2, 1, 1, Color.BLACK);
        noFavouritesFoundText.setPadding((int) (5 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE));

        parentRL.addView(noFavouritesFoundText);
        // The empty-state text stays hidden until setVisibility finds the favourites adapter empty
        // on the TRIPS screen.
        noFavouritesFoundText.setVisibility(View.GONE);

        // layout
        RelativeLayout.LayoutParams noFavouritesFoundTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noFavouritesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noFavouritesFoundTextParams.addRule(RelativeLayout.ABOVE, 5);
        noFavouritesFoundText.setLayoutParams(noFavouritesFoundTextParams);

        buttonsRL = new RelativeLayout(this);
        buttonsRL.setId(5);
        buttonsRL.setBackgroundResource(R.drawable.stopbottombar);

        // layout
        RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsRL.setLayoutParams(buttonsRLParams);

        Button favouriteTripsButton = new Button(this);
        favouriteTripsButton.setId(1);
        favouriteTripsButton.setText("Favourite Trips");
        favouriteTripsButton.setTextColor(getResources().getColor(R.color.White));
        favouriteTripsButton.setBackgroundResource(R.layout.buttonmedium);
        favouriteTripsButton.setShadowLayer(2, 1, 1, Color.BLACK);

        // layout
        RelativeLayout.LayoutParams favouriteTripsButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        favouriteTripsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        favouriteTripsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        favouriteTripsButtonParams.setMargins((int) (7 * SCALE), (int) (10 * SCALE), 0, 0);
        favouriteTripsButton.setLayoutParams(favouriteTripsButtonParams);

        // Switching to TRIPS loads the list before setVisibility, which needs the adapter to count
        // items.
        favouriteTripsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                screen = TRIPS;
                addFavouriteTrips();
                setVisibility();
            }
        });

        buttonsRL.addView(favouriteTripsButton);

        Button savedTripsButton = new Button(this);
        savedTripsButton.setId(2);
        savedTripsButton.setText("Saved Trips");
        savedTripsButton.setTextColor(getResources().getColor(R.color.White));
        savedTripsButton.setBackgroundResource(R.layout.buttonmedium);

        // layout
        RelativeLayout.LayoutParams savedTripsButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        savedTripsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        savedTripsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        savedTripsButtonParams.setMargins(0, (int) (10 * SCALE), (int) (7 * SCALE), 0);
        savedTripsButton.setLayoutParams(savedTripsButtonParams);
        savedTripsButton.setShadowLayer(2, 1, 1, Color.BLACK);

        // Builds the saved-trips table on first use, then passes every stored itinerary in one
        // Trip marked as saved to the planned-trip screen.
        savedTripsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!savedTripFac.doesTableExist()) {
                    savedTripFac.buildTable();
                }

                Trip trip = new Trip();
                trip.setItinerary(savedTripFac.retrieveAllItineraries());
                trip.setSavedTrip(true);

                Intent myIntent = new Intent(Home.this, PlannedTripTabWidget.class);
                myIntent.putExtra("TimeDetails", trip);
                startActivity(myIntent);
            }
        });

        buttonsRL.addView(savedTripsButton);

        Button planTrip = new Button(this);
        planTrip.setId(3);
        planTrip.setText("Plan Trip");
        planTrip.setTextColor(getResources().getColor(R.color.White));
        planTrip.setBackgroundResource(R.layout.button);
        planTrip.setShadowLayer(2, 2, 2, Color.BLACK);
        planTrip.setTextSize(20);
        planTrip.setPadding((int) (5 * SCALE), (int) (3 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE));

        // layout
        RelativeLayout.LayoutParams planTripParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        planTripParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        planTripParams.addRule(RelativeLayout.BELOW, 1);
        planTripParams.addRule(RelativeLayout.BELOW, 2);
        planTripParams.setMargins(0, (int) (20 * SCALE), 0, 0);
        planTrip.setLayoutParams(planTripParams);

        // Reads the points from the LocationSelectOverlayItems overlay; if several were present
        // the last in the list would win. Both points must be set, and pairs closer than 400
        // (metres, as the error text says) are refused.
        planTrip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GeoPoint departurePoint = null;
                GeoPoint arrivalPoint = null;
                for (int i = 0; i < mapView.getOverlays().size(); i++) {
                    if (mapView.getOverlays().get(i) instanceof LocationSelectOverlayItems) {
                        departurePoint = ((LocationSelectOverlayItems) mapView.getOverlays().get(i)).getDeparturePoint();
                        arrivalPoint = ((LocationSelectOverlayItems) mapView.getOverlays().get(i)).getArrivalPoint();
                    }
                }

                if (departurePoint != null && arrivalPoint != null) {
                    if (LocationUtil.findDistanceBetweenTwoGeoPoints(departurePoint, arrivalPoint) < 400) {
                        PresentationUtil.createDialog(Home.this, "Error", "Departure and arrival locations must be at least 400 metres apart.");
                    }
                    else {
	                    Intent myIntent = new Intent(Home.this, PlannedTripTabWidget.class);
	                    // The stored city's location string is sent with the request when one was
	                    // chosen; otherwise null is passed.
	                    Trip trip = createTripPlannerRequest(departurePoint, arrivalPoint, storedLocation != null ? storedLocation.getLocation() : null);
	                    myIntent.putExtra("TimeDetails", trip);
	                    startActivity(myIntent);
                    }
                }
                else {
                	PresentationUtil.createDialog(Home.this, "Error", "Please select a departure and arrival location by tapping the map, or enter street addresses by selecting the Enter Address button.");
                }
            }
        });

        buttonsRL.addView(planTrip);

        parentRL.addView(buttonsRL);

        // The options drawer comes from a layout resource and reaches from under the top bar to
        // the bottom; it stays GONE except while opening or open.
        drawer = (SlidingDrawer) mInflater.inflate(R.layout.home_sliding_drawer, null, false);
        drawer.setId(6);

        // layout
        RelativeLayout.LayoutParams drawerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        drawerParams.addRule(RelativeLayout.BELOW, 1);
        drawerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        drawer.setLayoutParams(drawerParams);
        drawer.setVisibility(View.GONE);
        
        parentRL.addView(drawer);
        
        // Closing re-enables the map, hides the drawer and resets the options label; opening
        // disables the map so it does not react behind the drawer.
        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			public void onDrawerClosed() {
				mapView.setEnabled(true);
				drawer.setVisibility(View.GONE);
				optionsButton.setText("Show Options");
			}
		});
        
        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			public void onDrawerOpened() {
				mapView.setEnabled(false);
			}
		});

        this.setContentView(parentRL);

        boolean displayedDialog = false;

        // The three help dialogs are tried in order as the "app_opens" count passes 0, 2 and 5,
        // and the boolean result of each call decides whether the next is tried. For example, at a
        // count of 4 the welcome dialog is tried, then the distance units one only if the first
        // returned false.
        if (sysVarsFac.retrieveSystemVariable("app_opens").getDescriptionAsInt() > 0) {
            // display welcome message
            displayedDialog = PresentationUtil.createDisplayOnceDialog(this, "Welcome", "Welcome to the GetMe2 Anywhere trip planner! To get started tap the map to select an arrival and departure location or select the Street Address button in the top left corner to enter street addresses.", "help_welcome");
        }

        if (!displayedDialog && sysVarsFac.retrieveSystemVariable("app_opens").getDescriptionAsInt() > 2) {
            // display distance units
            displayedDialog = PresentationUtil.createDisplayOnceDialog(this, "Distance Units", "Would you prefer to use imperial measurements (miles) instead of metric measurements? Select your menu button and choose Settings to change distance units.", "distance_units");
        }

        if (!displayedDialog && sysVarsFac.retrieveSystemVariable("app_opens").getDescriptionAsInt() > 5) {
            // display more options
            PresentationUtil.createDisplayOnceDialog(this, "More Options", "Select your menu button to reveal more options such as setting your current location as your departure location using My Location. You can also change your default location if you're travelling to one of the many other GetMe2 Anywhere supported locations by using Set Location in the More menu. The Show Options button on the Home screen allows you to set additional trip options.", "help_more_options");
        }

        // With the holo theme the action bar shows neither icon nor title; the menu items stand in
        // for the top bar, which setVisibility hides.
        if (DataConstants.isHoloTheme()) {
            ActionBar bar = getActionBar();
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Wraps a trip planner request for the two points in a new Trip. With hasSpecifiedDate the
     * chosen year, month, day, hour and minute are used, otherwise the current moment; both paths
     * set the epoch milliseconds plus a date string and a 24-hour time string. The arrive-by flag
     * is the inverse of isDeparture as a string, so departing gives "false".
     */
    private Trip createTripPlannerRequest(GeoPoint departurePoint, GeoPoint arrivalPoint, String location) {
        Trip trip = new Trip();
        TripPlannerRequest request = new TripPlannerRequest(departurePoint, arrivalPoint, location);
        if (hasSpecifiedDate) {
            GregorianCalendar date = new GregorianCalendar(mYear, mMonth, mDay, mHour, mMinute);
            request.setDateTime(date.getTime().getTime());
            request.setDate(DateUtil.dateToStringMdyy(date.getTime()));
            request.setTime(DateUtil.dateToStringHH24colonMM(date.getTime()));
        } else {
            request.setDateTime(new Date().getTime());
            request.setDate(DateUtil.dateToStringMdyy(new Date()));
            request.setTime(DateUtil.dateToStringHH24colonMM(new Date()));
        }
        request.setArriveBy(Boolean.valueOf(!isDeparture).toString());
        trip.setRequest(request);
        return trip;
    }

    /**
     * Reloads the favourites list from the database, creating the table on first use, and gives
     * the list a new adapter; callers run setVisibility afterwards when the empty-state text may
     * need to change.
     */
    private void addFavouriteTrips() {
        if (!favouriteTripFac.doesTableExist())
            favouriteTripFac.buildTable();

        FavouriteTrip[] favouriteTrip = favouriteTripFac.retrieveAllFavouriteTrips();

        Vector<FavouriteTripData> data = new Vector<FavouriteTripData>();
        for (int i = 0; i < favouriteTrip.length; i++) {
            data.add(new FavouriteTripData(favouriteTrip[i]));
        }

        FavouriteTripSelectionListAdapter adapter = new FavouriteTripSelectionListAdapter(this, R.layout.favourite_selection, data, mInflater);

        favTripsList.setAdapter(adapter);
    }

    /**
     * Gets the system location service, installs a listener that only stores each new fix in
     * currentLocation, starts updates and returns a new own-location overlay with its location
     * display turned on. onResume adds the overlay to the map, and onPause and onDestroy use
     * locationManager and locationListener to stop updates.
     */
    private MyPointToPointLocationOverlay createLocationManager() {
		
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
		    public void onLocationChanged(Location location) {
		        
		    	// Called when a new location is found by a location provider.
		    	currentLocation = location;
		    }

		    public void onStatusChanged(String provider, int status, Bundle extras) {}

		    public void onProviderEnabled(String provider) {}

		    public void onProviderDisabled(String provider) {}
		};

		requestLocationUpdates();
		
		// Overlay showing the user's own location
		MyPointToPointLocationOverlay myLocation = new MyPointToPointLocationOverlay(this, mapView);
		myLocation.enableMyLocation();

		return myLocation;
	}

	/** Registers the listener with the Location Manager to receive location updates. */
	private void requestLocationUpdates() {
		try {
			// Each provider is asked for updates at most every 60000 ms or 20 m of movement, in
			// its own try so that a missing or refused provider does not stop the other;
			// exceptions are dropped.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 20, locationListener);
		}
		catch (Exception e) {}
		
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 20, locationListener);
		}
		catch (Exception e) {}
	}

    /**
     * Runs after onCreate and on every return to this screen, so it must tolerate overlays already
     * present from an earlier resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Seeds the date and time fields with the current time only once, so choices made in the
        // date dialog survive later resumes.
        if (!hasSetDate) {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);

            hasSetDate = true;
        }

        // The list is reloaded so edits made on other screens appear, and before setVisibility
        // below counts its items.
        if (screen == TRIPS) {
            addFavouriteTrips();
        }
        // Options are reapplied from preferences on each resume, so the drawer reflects changes
        // made elsewhere, such as in Settings.
        setOptions();

        boolean hasDepartArriveOverlay = false;
        boolean hasLocationOverlay = false;
        // Adds overlays for arrival and departure
        for (int i = 0; i < mapView.getOverlays().size(); i++) {
            if (mapView.getOverlays().get(i) instanceof LocationSelectOverlayItems) {
                hasDepartArriveOverlay = true;
            } else if (mapView.getOverlays().get(i) instanceof MyPointToPointLocationOverlay) {
                hasLocationOverlay = true;
            }
        }
        // The departure and arrival overlay is added once; on later resumes the loop above finds
        // it and its points are kept.
        if (!hasDepartArriveOverlay) {
            Drawable marker = this.getResources().getDrawable(R.drawable.busicon);
            LocationSelectOverlayItems overlay = new LocationSelectOverlayItems(marker, this, mapView);
            mapView.getOverlays().add(overlay);
        }
        if (!hasLocationOverlay) {
            // The first resume creates the location manager, the listener and the own-location
            // overlay together, which onPause relies on finding set.
            myLocationOverlay = createLocationManager();
            if (myLocationOverlay != null) {
                List<Overlay> mapOverlays = mapView.getOverlays();
                mapOverlays.add(myLocationOverlay);
            }
        } else {
            // On later resumes the existing overlay and the location updates are turned back on
            // after onPause turned them off.
            myLocationOverlay.enableMyLocation();
            requestLocationUpdates();
        }

        setVisibility();
    }

    /**
     * Looks up a string preference whose key is the text of the given string resource, returning
     * defaultValue when nothing is stored.
     */
    private String getSharedPreferenceValue(int id, String defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getString(getApplicationContext().getResources().getString(id), defaultValue);
    }

    /**
     * Applies stored preferences to the drawer's controls (walking distance spinner, transport
     * mode checkboxes, transfer time) and installs listeners that write each change straight back.
     */
    private void setOptions() {
        // setup max walking distance dropdown
        Spinner maxWalkDistanceSpinner = (Spinner) findViewById(R.id.maxWalkDistance);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The stored value is matched against the spinner's value array, with "1500" when nothing
        // was saved.
        String maxWalkDistancePreference = getSharedPreferenceValue(R.string.MaxWalkDistance, "1500");

        String[] maxWalkDistanceValues = getResources().getStringArray(R.array.maxWalkDistanceValues);

        // There is no break, so the last matching index is selected; when no entry matches, the
        // spinner keeps its current selection.
        for (int i = 0; i < maxWalkDistanceValues.length; i++) {
            if (maxWalkDistanceValues[i].equals(maxWalkDistancePreference)) {
                maxWalkDistanceSpinner.setSelection(i);
            }
        }

        maxWalkDistanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            // Each selection saves the value array entry at the selected position, taken through
            // getMaxWalkDistanceValue.
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putString(getResources().getString(R.string.MaxWalkDistance), getMaxWalkDistanceValue());
                sharedPreferencesEditor.commit();
            }
        });

        // Each checkbox is tied to its own preference key and defaults to checked when no value is
        // stored.
        setCheckboxState(R.id.busCheckbox, R.string.Bus);
        setCheckboxState(R.id.ferryCheckbox, R.string.Ferry);
        setCheckboxState(R.id.tramCheckbox, R.string.Tram);
        setCheckboxState(R.id.trainCheckbox, R.string.Train);
        setCheckboxState(R.id.cableCarCheckbox, R.string.CableCar);
        setCheckboxState(R.id.gondolaCheckbox, R.string.Gondola);
        setCheckboxState(R.id.funicularCheckbox, R.string.Funicular);
        setCheckboxState(R.id.bicycleCheckbox, R.string.Bicycle);
        setCheckboxState(R.id.carCheckbox, R.string.Car);
        setCheckboxState(R.id.rentedBicycleCheckbox, R.string.RentedBicycle);
        // Walking gets the default "N", which is not "true", so it starts unchecked until the user
        // checks it and "true" is saved.
        setCheckboxState(R.id.walkCheckbox, R.string.Walk, "N");

        final TextView minTransferTimeText = (TextView) findViewById(R.id.minTransferTimeText);
        // The label shows the stored transfer time in seconds, 90 when none is saved.
        String minTransferTimeValue = getSharedPreferenceValue(R.string.MinTransferTime, "90");
        minTransferTimeText.setText("Minimum Transfer Time: " + minTransferTimeValue + " seconds");

        final Button minTransferTimeButton = (Button) findViewById(R.id.minTransferTimeButton);
        // A new dialog with its own number picker is built for every tap, starting at the stored
        // value.
        minTransferTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder transferDialog = HoloAlertDialog.holoAlertDialog(Home.this);
                transferDialog.setTitle("Minimum Transfer Time");

                RelativeLayout transferDialogRL = new RelativeLayout(getApplicationContext());
                transferDialogRL.setPadding(5, 5, 5, 5);

                TextView transferInfoText = new TextView(getApplicationContext());
                transferInfoText.setId(1);
                transferInfoText.setText("Please specify the number of seconds to allow between service transfers. eg. the minimum number of seconds between leaving a bus and boarding a train.");
                transferInfoText.setPadding(0, 0, 0, 10);

                // layout
                RelativeLayout.LayoutParams transferInfoTextParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                transferInfoTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                transferInfoTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                transferInfoText.setLayoutParams(transferInfoTextParams);
                transferDialogRL.addView(transferInfoText);

                final NumberPicker numberPicker = new NumberPicker(getApplicationContext(), null);
                numberPicker.setId(2);

                String minTransferTimeValue = getSharedPreferenceValue(R.string.MinTransferTime, "90");
                // The stored value is always written with Integer.toString below, so it parses
                // back as the same whole number of seconds.
                numberPicker.setValue(Integer.parseInt(minTransferTimeValue));

                numberPicker.setGravity(Gravity.CENTER_HORIZONTAL);

                RelativeLayout.LayoutParams numberPickerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                numberPickerParams.addRule(RelativeLayout.BELOW, 1);
                numberPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                numberPicker.setLayoutParams(numberPickerParams);
                transferDialogRL.addView(numberPicker);

                transferDialog.setView(transferDialogRL);
                // Set saves the picker's value and updates the drawer label; Cancel leaves the
                // preference unchanged.
                transferDialog.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                        sharedPreferencesEditor.putString(getResources().getString(R.string.MinTransferTime), Integer.toString(numberPicker.getValue()));
                        sharedPreferencesEditor.commit();

                        minTransferTimeText.setText("Minimum Transfer Time: " + numberPicker.getValue() + " seconds");
                    }
                });
                transferDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Canceled.
                    }
                });

                transferDialog.show();
            }
        });
    }

    /**
     * Same as the three-argument form, with checked as the default.
     */
    private void setCheckboxState(int id, final int sharedPreference) {
        setCheckboxState(id, sharedPreference, "true");
    }

    /**
     * Checks the box only when the stored or default value is exactly "true", and saves "true" or
     * "false" on every change, also showing a one-time note that options persist.
     */
    private void setCheckboxState(int id, final int sharedPreference, String defaultEnabled) {
        final CheckBox checkBox = (CheckBox) findViewById(id);

        String sharedPreferenceValue = getSharedPreferenceValue(sharedPreference, defaultEnabled);
        if (sharedPreferenceValue.equals("true")) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Save mode of transport state
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putString(getResources().getString(sharedPreference), isChecked ? "true" : "false");
                sharedPreferencesEditor.commit();

                // Let the user know the options are kept for later
                PresentationUtil.createDisplayOnceDialog(Home.this, "Options", "Please note options changed here are saved for the next time you use GetMe2 Anywhere.", "help_options");
            }
        });
    }

    // clicks the back button
    public void onBackPressed() {
        // Back leaves the favourites screen first, then closes an open drawer, and only then falls
        // through to the normal back handling.
        if (screen == TRIPS) {
            screen = HOME;
            setVisibility();
        } else if (drawer.isOpened()){
            drawer.animateClose();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the views of the current screen. On HOME the map and bottom bar show and the drawer
     * works; on TRIPS the map and both bars are hidden, the drawer is disabled and either the list
     * or the empty-state text is shown.
     */
    private void setVisibility() {
        if (screen == HOME) {
            mapView.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            buttonsRL.setVisibility(View.VISIBLE);
            noFavouritesFoundText.setVisibility(View.GONE);
            // Under the holo theme the top bar stays hidden on HOME too, since the action bar menu
            // offers the same actions.
            if (DataConstants.isHoloTheme()) {
                topButtonsRL.setVisibility(View.GONE);
            }
            else {
                topButtonsRL.setVisibility(View.VISIBLE);
            }
            drawer.setEnabled(true);
        } else if (screen == TRIPS) {
            mapView.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            buttonsRL.setVisibility(View.GONE);
            topButtonsRL.setVisibility(View.GONE);
            
            // Needs the adapter set by addFavouriteTrips, so that must run before this branch. A
            // non-empty list also triggers a one-time help dialog about long-pressing entries.
            if (favTripsList.getAdapter().getCount() == 0) {
                noFavouritesFoundText.setVisibility(View.VISIBLE);
            }
            else {
                noFavouritesFoundText.setVisibility(View.GONE);
                PresentationUtil.createDisplayOnceDialog(this, "Favourite Trips", "You can modify a favourite trip name or remove a favourite trip by holding your finger on a favourite trip.", "help_favourite_trip_screen");
            }
            drawer.setEnabled(false);
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * GeoPoint takes integer microdegrees, so the stored degrees are converted; zoom level 12 is
     * applied together with the new centre.
     */
    private void updateLocationUsingStoredLocation() {
        if (storedLocation != null) {
            GeoPoint point = new GeoPoint(LocationUtil.convertDoubleTo1E6(storedLocation.getLatitude()), LocationUtil.convertDoubleTo1E6(storedLocation.getLongitude()));
            mapView.getController().setCenter(point);
            mapView.getController().setZoom(12);
        }
    }

    /**
     * The holo theme inflates its own menu resource; both are expected to hold the item ids
     * handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        if (DataConstants.isHoloTheme()) {
            inflater.inflate(R.menu.options_menu_holo, menu);
        }
        else {
            inflater.inflate(R.menu.options_menu, menu);
        }
        return true;
    }

    /**
     * Handles only the result that carries a chosen location (request 100, result 101): the
     * location table is rebuilt, its old row replaced by the new one, the map recentred and any
     * departure and arrival points cleared.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 101) {
            locationFac.buildTable();

            LocationSelectionDataItem selectedLocation = (LocationSelectionDataItem) data.getSerializableExtra("LocationSelected");
            // Deleting before inserting leaves the newly chosen location as the one
            // retrieveLocation returns below.
            locationFac.deleteLocation();
            locationFac.insert(selectedLocation.getLocation());
            storedLocation = locationFac.retrieveLocation();

            updateLocationUsingStoredLocation();

            // Lets the helper refresh whatever depends on the newly loaded location.
            LoadedLocationHelper llHelper = new LoadedLocationHelper(this);
            llHelper.updateLoadedLocation();

            Toast.makeText(getApplicationContext(), "Set Location: " + storedLocation.getCity(), Toast.LENGTH_LONG).show();

            // Reset departure and arrival details
            for (int i = 0; i < mapView.getOverlays().size(); i++) {
                // Points picked for the previous city are removed so a trip cannot mix the two.
                if (mapView.getOverlays().get(i) instanceof LocationSelectOverlayItems) {
                    ((LocationSelectOverlayItems) mapView.getOverlays().get(i)).removeExistingArrivalPoint();
                    ((LocationSelectOverlayItems) mapView.getOverlays().get(i)).removeExistingDeparturePoint();
                }
            }
        }
    }

    /**
     * Returns true for every item, including ones not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.optionsText) {
            openOrCloseDrawer();
        } else if (item.getItemId() == R.id.enterAddressText) {
            enterAddress();
        } else if (item.getItemId() == R.id.dateTimeText) {
            setDepartureArrivalTime();
        }

        return true;
    }

    private void setDepartureArrivalTime() {
        AlertDialog.Builder mainDialog = HoloAlertDialog.holoAlertDialog(this);
        mainDialog.setTitle("Set Departure/Arrival Date");

        RelativeLayout rl = new RelativeLayout(getApplicationContext());
        rl.setPadding(5, 5, 5, 5);

        TextView text1 = new TextView(getApplicationContext());
        text1.setId(1);
        text1.setText("I would like to: ");
        // layout
        RelativeLayout.LayoutParams text1LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text1LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        text1LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        text1.setLayoutParams(text1LP);
        rl.addView(text1);

        final Button button1 = new Button(getApplicationContext());
        button1.setId(2);
        button1.setTextSize(18);

        // Until a date has been set with Set the button reads "Depart", whatever isDeparture
        // holds.
        if (hasSpecifiedDate) {
            if (isDeparture) {
                button1.setText("Depart");
            } else {
                button1.setText("Arrive");
            }
        } else {
            button1.setText("Depart");
        }

        // The toggle is driven by the button's current text, and isDeparture is flipped on every
        // tap.
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1.getText().equals("Depart")) {
                    button1.setText("Arrive");
                    isDeparture = false;
                } else {
                    button1.setText("Depart");
                    isDeparture = true;
                }
            }
        });
        // layout
        RelativeLayout.LayoutParams button1LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        button1LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        button1LP.addRule(RelativeLayout.BELOW, 1);
        button1LP.setMargins(0, 10, 0, 0);
        button1.setLayoutParams(button1LP);
        rl.addView(button1);

        TextView text2 = new TextView(getApplicationContext());
        text2.setId(3);
        text2.setText(" at ");
        // layout
        RelativeLayout.LayoutParams text2LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text2LP.addRule(RelativeLayout.BELOW, 1);
        text2LP.addRule(RelativeLayout.RIGHT_OF, 2);
        text2LP.addRule(RelativeLayout.ALIGN_BASELINE, 2);
        text2LP.setMargins(0, 10, 0, 0);
        text2.setLayoutParams(text2LP);
        rl.addView(text2);

        button2 = new Button(getApplicationContext());
        button2.setId(4);
        button2.setTextSize(18);
        // The label uses today's date with the chosen hour and minute, formatted in 12 or 24 hour
        // style to match the user's setting.
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, mHour);
        cal.set(Calendar.MINUTE, mMinute);
        if (SharedPreferencesUtil.is24HourTime(this)) {
            button2.setText(DateUtil.dateToStringHH24colonMM(cal.getTime()));
        } else {
            button2.setText(DateUtil.dateToStringHH12colonMM(cal.getTime()));
        }

        // The dismiss listener redraws the label after the picker closes, whether or not the time
        // listener changed the fields.
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePickerDialog dialog = HoloTimePickerDialog.holoTimePickerDialog(Home.this, mTimeSetListener, mHour, mMinute, SharedPreferencesUtil.is24HourTime(Home.this));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.set(Calendar.HOUR_OF_DAY, mHour);
                        cal.set(Calendar.MINUTE, mMinute);
                        if (SharedPreferencesUtil.is24HourTime(Home.this)) {
                            button2.setText(DateUtil.dateToStringHH24colonMM(cal.getTime()));
                        } else {
                            button2.setText(DateUtil.dateToStringHH12colonMM(cal.getTime()));
                        }
                    }
                });
                dialog.show();
            }
        });
        // layout
        RelativeLayout.LayoutParams button2LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        button2LP.addRule(RelativeLayout.RIGHT_OF, 3);
        button2LP.addRule(RelativeLayout.BELOW, 1);
        button2LP.setMargins(0, 10, 0, 0);
        button2.setLayoutParams(button2LP);
        rl.addView(button2);

        TextView text3 = new TextView(getApplicationContext());
        text3.setId(5);
        text3.setText(" on ");
        // layout
        RelativeLayout.LayoutParams text3LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text3LP.addRule(RelativeLayout.BELOW, 2);
        text3LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        text3LP.addRule(RelativeLayout.ALIGN_BASELINE, 6);
        text3LP.setMargins(0, 10, 0, 0);
        text3.setLayoutParams(text3LP);
        rl.addView(text3);

        button3 = new Button(getApplicationContext());
        button3.setId(6);
        button3.setTextSize(18);
        // GregorianCalendar months start at 0, the same as the stored mMonth from Calendar and
        // from the date picker, so no conversion is needed.
        button3.setText(DateUtil.dateToStringEMdyyyy(new GregorianCalendar(mYear, mMonth, mDay).getTime()));

        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the stored date; mDateSetListener writes the choice and the
                // dismiss listener relabels the button.
                DatePickerDialog dialog = HoloDatePickerDialog.holoDatePickerDialog(Home.this, mDateSetListener, mYear, mMonth, mDay);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        button3.setText(DateUtil.dateToStringEMdyyyy(new GregorianCalendar(mYear, mMonth, mDay).getTime()));
                    }
                });
                dialog.show();
            }
        });
        // layout
        RelativeLayout.LayoutParams button3LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        button3LP.addRule(RelativeLayout.RIGHT_OF, 5);
        button3LP.addRule(RelativeLayout.BELOW, 2);
        button3LP.setMargins(0, 10, 0, 0);
        button3.setLayoutParams(button3LP);
        rl.addView(button3);

        mainDialog.setView(rl);
        // Set marks the dialog's date, time and direction as the ones trip requests should use.
        mainDialog.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hasSpecifiedDate = true;
            }
        });
        mainDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });

        mainDialog.show();
    }

    /**
     * Shows a dialog with optional from and to address fields, each with a "My Location" shortcut.
     * Find swaps the form for a progress bar and starts the geocoding task, which later closes the
     * dialog and pins the results.
     */
    private void enterAddress() {
        alert = HoloAlertDialog.nonClosingHoloAlertDialog(this);

        alert.setTitle("Enter Street Address");

        ScrollView sv = new ScrollView(getApplicationContext());

        RelativeLayout rl = new RelativeLayout(this);
        rl.setPadding(5, 5, 5, 5);
        rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rl.setBackgroundColor(getResources().getColor(R.color.Black));

        final LinearLayout alertLL = new LinearLayout(getApplicationContext());
        alertLL.setOrientation(LinearLayout.VERTICAL);
        alertLL.setId(1);

        // layout
        RelativeLayout.LayoutParams alertLLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alertLLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        alertLL.setLayoutParams(alertLLParams);

        StandardTextView dialogMessage = new StandardTextView(getApplicationContext());
        dialogMessage.setText("Enter a from and/or to street address to plan a trip between locations. Specifying a suburb and city will increase accuracy.");
        alertLL.addView(dialogMessage);

        StandardTextView fromAddressText = new StandardTextView(getApplicationContext());
        fromAddressText.setText("From Street Address:");
        alertLL.addView(fromAddressText);
        // The suggestions table is built before it is read for the autocomplete entries.
        addressFac.buildTable();

        ArrayList<String> addresses = addressFac.retrieveAll();
        // Both address fields share one adapter of previously entered addresses.
        ArrayAdapter<String> suggestionsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, addresses);

        final AutoCompleteTextView fromAddressInput = new AutoCompleteTextView(this);
        fromAddressInput.setSingleLine();
        fromAddressInput.setHint("(optional)");
        fromAddressInput.setAdapter(suggestionsAdapter);
        alertLL.addView(fromAddressInput);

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
        fromLocationButton.setShadowLayer(2, 1, 1, Color.BLACK);
        // Fills the field with the "My Location" text, which later code detects with
        // DataConstants.isMyLocation to use the device fix instead of geocoding.
        fromLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fromAddressInput.setText("My Location");
            }
        });
        fromLL.addView(fromLocationButton);

        alertLL.addView(fromLL);

        StandardTextView toAddressText = new StandardTextView(getApplicationContext());
        toAddressText.setText("To Street Address:");
        alertLL.addView(toAddressText);

        final AutoCompleteTextView toAddressInput = new AutoCompleteTextView(this);
        toAddressInput.setSingleLine();
        toAddressInput.setHint("(optional)");
        toAddressInput.setAdapter(suggestionsAdapter);
        alertLL.addView(toAddressInput);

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
        toLocationButton.setShadowLayer(2, 1, 1, Color.BLACK);
        toLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toAddressInput.setText("My Location");
            }
        });
        toLL.addView(toLocationButton);

        alertLL.addView(toLL);

        sv.addView(alertLL);

        rl.addView(sv);

        // Progress bar and its caption start hidden and replace the form while the task runs.
        final ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        bar.setVisibility(View.GONE);
        bar.setId(2);

        // layout
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(barParams);

        rl.addView(bar);

        final StandardTextView barText = new StandardTextView(this);
        barText.setText("Finding street addresses, please wait...");
        barText.setTextSize(12);
        barText.setTextColor(getResources().getColor(R.color.White));
        barText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        barText.setShadowLayer(2, 1, 1, Color.BLACK);
        barText.setId(3);
        barText.setVisibility(View.GONE);

        float SCALE = getResources().getDisplayMetrics().density;

        // layout
        RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barTextParams.addRule(RelativeLayout.BELOW, 2);
        barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        barTextParams.setMargins(0, (int) (70 * SCALE), 0, 0);
        barText.setLayoutParams(barTextParams);

        rl.addView(barText);

        alert.setView(rl);

        // Disabling both buttons stops a second search or a cancel while the task holds the dialog
        // open.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Find", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                bar.setVisibility(View.VISIBLE);
                barText.setVisibility(View.VISIBLE);
                alertLL.setVisibility(View.GONE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                
                // Both addresses are cleared first, so a field left empty reaches the task as null
                // rather than a value from an earlier search.
                fromAddress = null;
                toAddress = null;
                
                // Typed addresses are added to the suggestions table, but the "My Location" marker
                // text is not.
                if (fromAddressInput.getText() != null && !StringUtil.isEmpty(fromAddressInput.getText().toString())) {
                	fromAddress = fromAddressInput.getText().toString();
                	if (!DataConstants.isMyLocation(fromAddress)) {
                		addressFac.addAddress(fromAddress);
                	}
                }
                if (toAddressInput.getText() != null && !StringUtil.isEmpty(toAddressInput.getText().toString())) {
                	toAddress = toAddressInput.getText().toString();
                	if (!DataConstants.isMyLocation(toAddress)) {
                		addressFac.addAddress(toAddress);
                	}
                }

                new ProcessFindLocationForAddressTask().execute();
            }
        });

        // Cancel closes the dialog through closeDialog.
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.closeDialog();
            }
        });

        alert.show();
    }

    /**
     * Pins one geocoded result on the departure and arrival overlay, replacing the earlier
     * departure or arrival point as the result's isFrom flag says. Results that are null or carry
     * an error message are skipped.
     */
    private void addPointViaAddress(final GeocodedLocation response) {
        if (response != null && StringUtil.isEmpty(response.getErrorMessage())) {
            // GeoPoint takes integer microdegrees, so the returned decimal degrees are converted
            // first.
            final GeoPoint point = new GeoPoint(LocationUtil.convertDoubleTo1E6(response.getLatitude().doubleValue()), LocationUtil.convertDoubleTo1E6(response.getLongitude().doubleValue()));

            // The find task calls this off the main thread, where the map draws and takes
            // touches, so the overlays are changed on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    for (int i = 0; i < mapView.getOverlays().size(); i++) {
                        if (mapView.getOverlays().get(i) instanceof LocationSelectOverlayItems) {
                            LocationSelectOverlayItems overlay = (LocationSelectOverlayItems) mapView.getOverlays().get(i);
                            if (response.isFrom()) {
                                overlay.removeExistingDeparturePoint();
                            } else {
                                overlay.removeExistingArrivalPoint();
                            }
                            overlay.addItem(point, response.isFrom());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The header uses the trip's custom name, or "Favourite Trip" when the name is empty; data
        // must already hold the long-pressed trip.
        StringBuffer title = new StringBuffer();
        if (StringUtil.isEmpty(data.favouriteTrip.getCustomName())) {
            title.append("Favourite Trip");
        } else {
            title.append(data.favouriteTrip.getCustomName());
        }

        menu.setHeaderTitle(title.toString());
        String[] menuItems = {"View Times", "Edit Name", "Remove Favourite Trip"};
        for (int i = 0; i < menuItems.length; i++) {
            // Items get ids 0 to 2, but onContextItemSelected matches on the titles, so those
            // strings must stay identical in both places.
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }

    /**
     * Dispatches on the item title for the trip held in data.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String menuItem = item.getTitle().toString();

        if (menuItem.equals("View Times")) {
            viewTimes();
        } else if (menuItem.equals("Edit Name")) {
            editName();
        } else if (menuItem.equals("Remove Favourite Trip")) {
            removeFavouriteTrip(data.favouriteTrip.getId());
        }

        return true;
    }

    /**
     * Asks for a new name for the trip in data, prefilled with its current name; an empty entry is
     * accepted and saved as an empty string.
     */
    private void editName() {
        AlertDialog.Builder alert = HoloAlertDialog.holoAlertDialog(this);

        alert.setTitle("Rename Favourite Trip");

        ScrollView sv = new ScrollView(getApplicationContext());

        LinearLayout alertLL = new LinearLayout(getApplicationContext());
        alertLL.setOrientation(LinearLayout.VERTICAL);
        alertLL.setPadding(5, 5, 5, 5);

        StandardTextView dialogMessage = new StandardTextView(getApplicationContext());
        dialogMessage.setText("Please enter a new name for your saved trip.");
        alertLL.addView(dialogMessage);

        StandardTextView customNameText = new StandardTextView(getApplicationContext());
        customNameText.setText("Custom Name:");
        alertLL.addView(customNameText);

        final EditText customNameInput = new EditText(this);
        customNameInput.setSingleLine();
        customNameInput.setText(data.favouriteTrip.getCustomName());
        customNameInput.setHint("(optional)");
        alertLL.addView(customNameInput);

        sv.addView(alertLL);

        alert.setView(sv);

        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String customName = "";
                if (customNameInput.getText() != null) {
                    customName = customNameInput.getText().toString();
                }

                // Only a successful update reloads the list so the new name shows; a failure just
                // shows a toast.
                if (favouriteTripFac.updateFavouriteTripName(data.favouriteTrip.getId(), customName)) {
                    addFavouriteTrips();
                    Toast.makeText(getApplicationContext(), "Updated Favourite Trip Name", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to update Favourite Trip", Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Deletes the trip with the given id; on success the list is reloaded and setVisibility shows
     * the empty-state text if that was the last trip.
     */
    private void removeFavouriteTrip(int id) {
        if (favouriteTripFac.deleteFavouriteTrip(id)) {
            addFavouriteTrips();
            setVisibility();
            Toast.makeText(getApplicationContext(), "Removed Favourite Trip", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to remove Favourite Trip", Toast.LENGTH_LONG).show();
        }
    }

    // returns the value for max walk distance
    private String getMaxWalkDistanceValue() {
        Spinner maxWalkDistance = (Spinner) findViewById(R.id.maxWalkDistance);
        String[] maxWalkDistanceValues = getResources().getStringArray(R.array.maxWalkDistanceValues);
        // The spinner's position indexes the value array, so its entries must line up one to one
        // with that array.
        return maxWalkDistanceValues[maxWalkDistance.getSelectedItemPosition()];
    }

    /**
     * Plans the favourite's trip between its stored points, using the trip's own location string
     * rather than the currently stored city.
     */
    private void viewTimes() {
        Intent myIntent = new Intent(this, PlannedTripTabWidget.class);
        Trip trip = createTripPlannerRequest(data.favouriteTrip.getFromGeoPoint(), data.favouriteTrip.getToGeoPoint(), data.favouriteTrip.getLocation());
        myIntent.putExtra("TimeDetails", trip);
        startActivity(myIntent);
    }

    /**
     * Opening must make the drawer visible first, because the close listener leaves it GONE;
     * closing relies on that listener to hide it and reset the label.
     */
    private void openOrCloseDrawer() {
        if (drawer.isOpened()){
        	drawer.animateClose();
        } else {
            optionsButton.setText("Hide Options");
        	drawer.setVisibility(View.VISIBLE);
        	drawer.animateOpen();
        }
    }

    /**
     * Stores the picked date; the date button's dismiss listener reads these fields to relabel
     * itself.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                }
            };

    /**
     * Stores the picked time; the time button's dismiss listener reads these fields to relabel
     * itself.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
        }
    };
    
    /**
     * Stops the overlay's location display and the listener's updates; onResume turns both back
     * on.
     */
    @Override
    protected void onPause() {
    	myLocationOverlay.disableMyLocation();
        locationManager.removeUpdates(locationListener);
    	super.onPause();
    }
    
    /**
     * Repeats the shutdown done in onPause as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
    	myLocationOverlay.disableMyLocation();
        locationManager.removeUpdates(locationListener);
    	super.onDestroy();
    }
    
    /**
     * Geocodes the typed addresses on a background thread and pins the results, then on the main
     * thread closes the address dialog and reports each outcome in a toast. "My Location" entries
     * are not sent; they are pinned from currentLocation.
     */
    private class ProcessFindLocationForAddressTask extends AsyncTask<Void, Void, String> {
        
        /**
         * Stays null when no request is sent or the servlet returns nothing; onPostExecute
         * branches on that.
         */
        private GeofinderResponse response; 
        /**
         * True when neither field holds an address to geocode, whether each is empty or "My
         * Location"; the servlet is then not called.
         */
        private boolean myLocationOnly = false;
        
        protected String doInBackground(Void... params) {
        	
			DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(Home.this);
			
			String finalFromAddress;
			// "My Location" becomes null so the server request carries only the typed addresses.
			if (DataConstants.isMyLocation(fromAddress)) {
				finalFromAddress = null;
			}
			else {
				finalFromAddress = fromAddress;
			}

			String finalToAddress;
			if (DataConstants.isMyLocation(toAddress)) {
				finalToAddress = null;
			}
			else {
				finalToAddress = toAddress;
			}
			
			// For example, from "My Location" and an empty to field gives two nulls, so no request
			// is made and only the device fix is used.
			myLocationOnly = finalFromAddress == null && finalToAddress == null;
			
			GeocoderRequest request = new GeocoderRequest(finalFromAddress, finalToAddress, Application.getApplicationType(Home.this), deviceIdBuilder.getDeviceId());
			
			LocationFactory locFac = new LocationFactory(Home.this);
			// The stored city's coordinates, when present, go with the request as its current
			// latitude and longitude.
			if (locFac.doesTableExist()) {
				source.db.location.Location location = locFac.retrieveLocation();
				if (location != null) {
					request.setCurrentLatitude(Double.valueOf(location.getLatitude()).toString());
					request.setCurrentLongitude(Double.valueOf(location.getLongitude()).toString());
				}
			}
			
			GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
			
			if (!myLocationOnly) {
				response = servlet.getGeocodedAddress(request);
			}
            
            // Each geocoded result is pinned right away; addPointViaAddress moves the overlay
            // changes onto the main thread.
            if (response != null && response.getGeocodedLocation() != null && response.getGeocodedLocation().length > 0) {
            	for (int j = 0; j < response.getGeocodedLocation().length; j++) {
                	addPointViaAddress(response.getGeocodedLocation()[j]);
                }
            }
            
			// no point can be set from the device location until a fix has arrived
			if (DataConstants.isMyLocation(fromAddress) && currentLocation != null) {
				GeocodedLocation loc = new GeocodedLocation(BigDecimal.valueOf(currentLocation.getLatitude()), BigDecimal.valueOf(currentLocation.getLongitude()), "My Location", true, false);
				addPointViaAddress(loc);
			}
			
			if (DataConstants.isMyLocation(toAddress) && currentLocation != null) {
				GeocodedLocation loc = new GeocodedLocation(BigDecimal.valueOf(currentLocation.getLatitude()), BigDecimal.valueOf(currentLocation.getLongitude()), "My Location", false, true);
				addPointViaAddress(loc);
			}
			
			return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog closes first, whatever the outcome, since its buttons were disabled when
            // the search began.
            alert.closeDialog();

            // A request that was sent but got no response gives a general retry message; a
            // top-level error message is shown as is.
            if (response == null && myLocationOnly == false) {
                Toast.makeText(getApplicationContext(), "Unable to locate address, please try again later.", Toast.LENGTH_LONG).show();
            } else if (myLocationOnly == false && !StringUtil.isEmpty(response.getErrorMessage())) {
                Toast.makeText(getApplicationContext(), "Unable to locate address: " + response.getErrorMessage(), Toast.LENGTH_LONG).show();
            } else {
            	if (myLocationOnly == false) {
	                // One toast per geocoded entry: the failed side with its input address and
	                // error, or the formatted address that was set as departure or arrival.
	                for (int i = 0; i < response.getGeocodedLocation().length; i++) {
	                    String message;
	                    if (!StringUtil.isEmpty(response.getGeocodedLocation()[i].getErrorMessage())) {
	                        StringBuffer error = new StringBuffer();
	                        error.append("Error: Unable to find ");
	                        if (response.getGeocodedLocation()[i].isFrom()) {
	                            error.append("departure");
	                        } else {
	                            error.append("arrival");
	                        }
	                        error.append(" location for " + response.getGeocodedLocation()[i].getInputAddress() + ".");
	                        if (!StringUtil.isEmpty(response.getGeocodedLocation()[i].getErrorMessage())) {
	                            error.append(" " + response.getGeocodedLocation()[i].getErrorMessage());
	                        }
	                        message = error.toString();
	                    } else {
	                        // Starts from the arrival wording and switches to departure when the
	                        // entry is flagged as the from point.
	                        message = "Set arrival address: " + response.getGeocodedLocation()[i].getFormattedAddress();
	
	                        if (response.getGeocodedLocation()[i].isFrom()) {
	                            message = "Set departure address: " + response.getGeocodedLocation()[i].getFormattedAddress();
	                        }
	                    }
	
	                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	                }
            	}

				// "My Location" entries get their own toasts, since no server result describes
				// them.
				if (DataConstants.isMyLocation(fromAddress)) {
					Toast.makeText(getApplicationContext(), "Set departure address: My Location", Toast.LENGTH_LONG).show();
				}
				if (DataConstants.isMyLocation(toAddress)) {
					Toast.makeText(getApplicationContext(), "Set arrival address: My Location", Toast.LENGTH_LONG).show();
				}
            }
        }
    }
}
