/*
 * Android start activity that shows two overlapping sets of menu tiles and fades between them,
 * with a list of saved favourite trips on the first set. onCreate creates the database tables and
 * refreshes the loaded location. It starts a background check for newer news, wires every tile and
 * hides the second-set tiles. It may ask for a rating, plays the opening fade and opens location
 * selection when no location is stored. The screenTwoActive flag is shared by all click, back and
 * context-menu handlers, so only the tiles of the visible set act. The more tile, the back key and
 * the title switch the sets. Favourite rows are rebuilt on every resume and open either a static
 * timetable or a trip plan. The quick-trip dialog builds an address-based trip request from two
 * typed or suggested addresses.
 */
package presentation;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Date;

import presentation.alarm.AlarmSelection;
import presentation.feedback.Feedback;
import presentation.home.Home;
import presentation.home.Trip;
import presentation.imbored.suggestions.BoredSuggestions;
import presentation.latestnews.LatestNews;
import presentation.locationselection.LocationSelection;
import presentation.locationselection.LocationSelectionDataItem;
import presentation.plannedtrip.PlannedTripTabWidget;
import presentation.settings.Settings;
import presentation.statictimetable.Timetable;
import presentation.statictimetable.management.TimetableManagement;
import presentation.statictimetable.routes.RoutesView;
import presentation.statictimetable.statictimes.StaticTimesView;

import source.Application;
import source.activities.ExtendedActivity;
import source.components.HoloAlertDialog;
import source.components.StandardTextView;
import source.db.addresssuggestions.AddressSuggestionFactory;
import source.db.favouritetrip.FavouriteTrip;
import source.db.favouritetrip.FavouriteTripFactory;
import source.db.location.Location;
import source.db.location.LocationFactory;
import source.db.routes.StoredRoute;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.helpers.LoadedLocationHelper;
import source.opentripplanner.ws.api.transit.routeData.Stop;
import source.servlets.EnquireLatestNewsResult;
import source.servlets.GetMe2Servlet;
import source.servlets.TripPlannerRequest;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.LatestNewsNotification;
import source.util.StringUtil;

/**
 * This class is the primary splash screen for the application.
 */
@SuppressWarnings("deprecation")
public class SplashScreen extends ExtendedActivity {

    /* DAO/Factory objects to use*/
    LocationFactory locationFac = new LocationFactory(this);
    /**
     * Store of saved favourites; the code calls buildTable before most reads and writes, so the
     * table exists even on first use.
     */
    FavouriteTripFactory favTripFac = new FavouriteTripFactory(this);
    /**
     * Key/value store used on the main thread for the "app_opens" counter and the "help_rate"
     * marker; the background news task opens its own instance for "latest_news".
     */
    SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(this);
    /**
     * Supplies the body text of the About dialog shown from the second tile set.
     */
    VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(this);
    /**
     * History of typed addresses; it feeds the autocomplete lists in the quick-trip dialog and
     * gains each address entered on Find, except ones DataConstants.isMyLocation accepts.
     */
    AddressSuggestionFactory addressFac = new AddressSuggestionFactory(this);

    /*Booleans to detect what splash screen is selected , and if the location is set.*/
    private boolean screenTwoActive = false;
    /**
     * Starts false in every new instance and is set just before onCreate launches location
     * selection, so that check launches it at most once per instance.
     */
    private boolean attemptedToSetLocation;

    /*UI Components*/
    private RelativeLayout plannerRL, quickTripRL, routesRL, locationRL, imBoredRL, moreRL, favouritesRL, alarmsRL, feedbackRL, latestNewsRL, settingsRL,
            timetableManagementRL, aboutRL;

    /**
     * Milliseconds added to the start offset between successive tile fades; with a base of 100 the
     * steps run 100, 250, 400, 550 and so on.
     */
    private static int ANIMATION_WAIT = 150;

    private static int TRANSITION_ANIMATION_WAIT = 150;

    /**
     * Builder of the quick-trip dialog, replaced on every enterAddress call.
     */
    private AlertDialog.Builder alert;

    /**
     * Favourite whose row was long-pressed, set in onCreateContextMenu and read by the menu
     * handlers and the rename dialog.
     */
    private FavouriteTrip selectedFavouriteTrip;

    /*Value of the from address entered by the user.*/
    private String fromAddress;

    /*Value of the to address entered by the user.*/
    private String toAddress;

    /**
     * Order matters here: tables and theme come before the layout, the layout before any
     * findViewById, and every tile must be looked up before focusScreenOne and animateAppOpen
     * touch it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be chosen before setContentView inflates the layout, or the inflated
        // views keep the old theme.
        if (DataConstants.isHoloTheme()) {
            setTheme(android.R.style.Theme_Holo_NoActionBar);
        }

        /*create the database tables if they do not exist.*/
        locationFac.buildTable();
        // Creating the tables up front lets the location, favourites and counter queries below run
        // on a fresh install.
        favTripFac.buildTable();
        sysVarsFac.buildTable();

        LoadedLocationHelper llHelper = new LoadedLocationHelper(this);
        // Refreshes the helper's notion of the current location from the stored location before
        // any screen needs it.
        llHelper.updateLoadedLocation();

        // Schedule a latest news notification if its enabled.
        new ProcessPostLatestNewsItemTask().execute();

        // Every tile below is a child of this layout, so it must be inflated before the lookups.
        setContentView(R.layout.search_selection);

        RelativeLayout titleRL = (RelativeLayout) findViewById(R.id.titleRL);
        // The title acts as a back control only while the second tile set is showing; on the first
        // set it does nothing.
        titleRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (screenTwoActive) {
                    onBackPressed();
                }

            }
        });

        alarmsRL = (RelativeLayout) findViewById(R.id.alarmsRL);
        // Second-set tile: clicks reach it at all times, but it opens alarm selection only when
        // screenTwoActive is true.
        alarmsRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (screenTwoActive) {
                    Intent myIntent = new Intent(SplashScreen.this, AlarmSelection.class);
                    startActivity(myIntent);
                }
            }
        });

        // A zero-length alpha animation from 0 to 0 with fill-after hides the tile at once while
        // keeping it in the layout, so the later fade-in can reveal it.
        AlphaAnimation alarmsAnimation = new AlphaAnimation(0.0f, 0.0f);
        alarmsAnimation.setDuration(0);
        alarmsAnimation.setFillAfter(true);
        alarmsAnimation.setStartOffset(0);

        alarmsRL.startAnimation(alarmsAnimation);

        aboutRL = (RelativeLayout) findViewById(R.id.aboutRL);
        // Also checks isFinishing so no dialog is attached to an activity that is closing.
        aboutRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (screenTwoActive && !isFinishing()) {
                    PresentationUtil.createDialog(SplashScreen.this, "About", varBasedTextConstants.getAboutText());
                }
            }
        });

        AlphaAnimation aboutAnimation = new AlphaAnimation(0.0f, 0.0f);
        aboutAnimation.setDuration(0);
        aboutAnimation.setFillAfter(true);
        aboutAnimation.setStartOffset(0);

        aboutRL.startAnimation(aboutAnimation);

        latestNewsRL = (RelativeLayout) findViewById(R.id.latestNewsRL);
        // Second-set tile opening the news list.
        latestNewsRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (screenTwoActive) {
                    Intent myIntent = new Intent(SplashScreen.this, LatestNews.class);
                    startActivity(myIntent);
                }
            }
        });

        AlphaAnimation latestNewsAnimation = new AlphaAnimation(0.0f, 0.0f);
        latestNewsAnimation.setDuration(0);
        latestNewsAnimation.setFillAfter(true);
        latestNewsAnimation.setStartOffset(0);

        latestNewsRL.startAnimation(latestNewsAnimation);

        settingsRL = (RelativeLayout) findViewById(R.id.settingsRL);
        // Second-set tile opening the settings screen.
        settingsRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (screenTwoActive) {
                    Intent myIntent = new Intent(SplashScreen.this, Settings.class);
                    startActivity(myIntent);
                }
            }
        });

        AlphaAnimation settingsAnimation = new AlphaAnimation(0.0f, 0.0f);
        settingsAnimation.setDuration(0);
        settingsAnimation.setFillAfter(true);
        settingsAnimation.setStartOffset(0);

        settingsRL.startAnimation(settingsAnimation);

        timetableManagementRL = (RelativeLayout) findViewById(R.id.timetableManagementRL);
        // Second-set tile opening timetable management.
        timetableManagementRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (screenTwoActive) {
                    Intent myIntent = new Intent(SplashScreen.this, TimetableManagement.class);
                    startActivity(myIntent);
                }
            }
        });

        AlphaAnimation timetableManagementAnimation = new AlphaAnimation(0.0f, 0.0f);
        timetableManagementAnimation.setDuration(0);
        timetableManagementAnimation.setFillAfter(true);
        timetableManagementAnimation.setStartOffset(0);

        timetableManagementRL.startAnimation(timetableManagementAnimation);

        plannerRL = (RelativeLayout) findViewById(R.id.plannerRL);
        // First-set tiles act only while screenTwoActive is false, the reverse of the second-set
        // tiles above.
        plannerRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (!screenTwoActive) {
                    Intent myIntent = new Intent(SplashScreen.this, Home.class);
                    startActivity(myIntent);
                }
            }
        });

        quickTripRL = (RelativeLayout) findViewById(R.id.quickTripRL);
        // Opens the quick-trip address dialog built in enterAddress.
        quickTripRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (!screenTwoActive) {
                    enterAddress();
                }
            }
        });

        routesRL = (RelativeLayout) findViewById(R.id.routesRL);
        routesRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (!screenTwoActive) {
                    // Route timetables need a stored location; when the table is missing or empty
                    // an error dialog is shown instead.
                    if (locationFac.doesTableExist() && locationFac.retrieveLocation() != null) {
                        Intent myIntent = new Intent(SplashScreen.this, RoutesView.class);
                        startActivity(myIntent);
                    } else {
                        PresentationUtil.createDialog(SplashScreen.this, "Error", "Please set a location before retrieving timetables.");
                    }
                }
            }
        });

        locationRL = (RelativeLayout) findViewById(R.id.locationRL);
        locationRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (!screenTwoActive) {
                    Intent myIntent = new Intent(SplashScreen.this, LocationSelection.class);
                    // Request code 100 is matched in onActivityResult, which stores the choice
                    // only when the result code is 101.
                    startActivityForResult(myIntent, 100);
                }
            }
        });

        imBoredRL = (RelativeLayout) findViewById(R.id.imBoredRL);
        // First-set tile opening the suggestions screen.
        imBoredRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (!screenTwoActive) {
                    Intent myIntent = new Intent(SplashScreen.this, BoredSuggestions.class);
                    startActivity(myIntent);
                }
            }
        });

        moreRL = (RelativeLayout) findViewById(R.id.moreRL);
        moreRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (!screenTwoActive) {
                    // The flag is set before the animation starts, so clicks during the fade
                    // already go to the second set.
                    screenTwoActive = true;
                    animateScreenTwoTransition();
                }
            }
        });

        feedbackRL = (RelativeLayout) findViewById(R.id.feedbackRL);
        // Second-set tile opening the feedback screen.
        feedbackRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewParam) {
                if (screenTwoActive) {
                    Intent myIntent = new Intent(SplashScreen.this, Feedback.class);
                    startActivity(myIntent);
                }
            }
        });

        // Hides the feedback tile at start the same way as the other second-set tiles.
        AlphaAnimation feedbackAnimation = new AlphaAnimation(0.0f, 0.0f);
        feedbackAnimation.setDuration(0);
        feedbackAnimation.setFillAfter(true);
        feedbackAnimation.setStartOffset(0);

        feedbackRL.startAnimation(feedbackAnimation);

        // The favourites block gets no click listener of its own; each row added in addTableRow
        // handles its own clicks.
        favouritesRL = (RelativeLayout) findViewById(R.id.favouritesRL);

        // Raises the first-set tiles above the overlapping second-set tiles in their parent, so
        // they take touches where the two sets overlap.
        focusScreenOne();
        // The open counter is bumped before it is read. The rating prompt shows only once the
        // count is above 20 and no "help_rate" key exists yet.
        sysVarsFac.countIncrementer("app_opens");
        if (sysVarsFac.retrieveSystemVariable("app_opens").getDescriptionAsInt() > 20 && !sysVarsFac.doesKeyExist("help_rate")) {
            AlertDialog.Builder ad = HoloAlertDialog.holoAlertDialog(SplashScreen.this);
            ad.setTitle("Rate It!");
            ad.setMessage("It looks like you've been using GetMe2 Anywhere quite a lot! Would you mind taking a few moments to rate it in the market?");
            ad.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The lite build and the full build point the store link at different
                    // listings.
                    if (Application.isLiteApplication(SplashScreen.this)) {
                        intent.setData(Uri.parse("market://details?id=MelreTo.source"));
                    } else {
                        intent.setData(Uri.parse("market://details?id=GetMe2Anywhere.source"));
                    }
                    startActivity(intent);
                }
            });
            ad.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            ad.create().show();
            // The marker is written as soon as the dialog shows, whichever button is pressed, so
            // the prompt never comes back even after "No Thanks".
            sysVarsFac.addOrUpdateVariable(new SystemVariable("help_rate", "true"));
        }

        // Fades in the first-set tiles; the second-set tiles stay hidden by the zero-alpha
        // animations above.
        animateAppOpen();

        if (!attemptedToSetLocation) {
            // Opens location selection when the table is missing or holds no location; the result
            // comes back through onActivityResult with request code 100.
            if (!locationFac.doesTableExist() || locationFac.retrieveLocation() == null) {
                attemptedToSetLocation = true;

                Intent myIntent = new Intent(this, LocationSelection.class);
                startActivityForResult(myIntent, 100);
            }
        }
    }

    /**
     * when user presses the back button - if a screen is active where both the top and bottom half are loaded onscreen, then the top half only will be focused. Otherwise, the application will be
     * closed.
     */
    public void onBackPressed() {
        // In the second set, back returns to the first set by clearing the flag and reversing the
        // fades; only from the first set does it fall through to the default behaviour that closes
        // the activity.
        if (screenTwoActive) {
            screenTwoActive = false;
            animateScreenOneTransition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up favourites added, renamed or removed while another
        // activity was on top.
        loadFavouriteTrips();
    }

    /**
     * load the most recent favourite trips from the database.
     */
    private void loadFavouriteTrips() {
        // Rebuilds the favourites table from scratch. It clears it, adds a leading spacer, then
        // each row with a spacer between rows but not after the last. Three trips give spacer,
        // row, spacer, row, spacer, row.
        favTripFac.buildTable();
        FavouriteTrip[] ft = favTripFac.retrieveAllFavourites();
        if (ft.length > 0) {
            // A block hidden earlier because no favourites existed is shown again once one
            // appears.
            if (favouritesRL.getVisibility() == android.view.View.GONE) {
                favouritesRL.setVisibility(android.view.View.VISIBLE);
            }
            TableLayout favouritesTable = (TableLayout) findViewById(R.id.favouritesTable);
            favouritesTable.removeAllViews();
            addLineSpacer(favouritesTable);
            for (int i = 0; i < ft.length; i++) {
                addTableRow(favouritesTable, ft[i], i + 1 != ft.length);
            }
        } else {
            // Any fill-after alpha left from earlier fades is dropped before the empty block is
            // hidden.
            favouritesRL.clearAnimation();
            favouritesRL.setVisibility(android.view.View.GONE);
        }
    }

    /*
     * The animations displayed when the user selects the first section of the selection screen.
     */
    private void animateScreenOneTransition() {

        // Fades the second set out and the first set in with staggered offsets. Traced from 100,
        // feedback leaves at 100, planner, quick trip and alarms at 250, and routes and news at
        // 400. Location and settings follow at 550, more, suggestions and timetable management at
        // 700, and favourites (when any exist) and about at 850.
        focusScreenOne();
        // Favourites are re-read so the block is faded back only when rows exist; an empty, hidden
        // block gets no animation.
        FavouriteTrip[] ft = favTripFac.retrieveAllFavourites();

        int animationOffset = 100;
        // Tiles fade between 0 and 0.9 rather than full opacity, and fill-after holds the end
        // value.
        AlphaAnimation feedbackAnimation = new AlphaAnimation(0.9f, 0.0f);
        feedbackAnimation.setDuration(500);
        feedbackAnimation.setFillAfter(true);
        feedbackAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        feedbackRL.startAnimation(feedbackAnimation);

        AlphaAnimation plannerAnimation = new AlphaAnimation(0.0f, 0.9f);
        plannerAnimation.setDuration(500);
        plannerAnimation.setFillAfter(true);
        plannerAnimation.setStartOffset(animationOffset);

        plannerRL.startAnimation(plannerAnimation);

        AlphaAnimation quickTripAnimation = new AlphaAnimation(0.0f, 0.9f);
        quickTripAnimation.setDuration(500);
        quickTripAnimation.setFillAfter(true);
        quickTripAnimation.setStartOffset(animationOffset);

        quickTripRL.startAnimation(quickTripAnimation);

        AlphaAnimation alarmsAnimation = new AlphaAnimation(0.9f, 0.0f);
        alarmsAnimation.setDuration(500);
        alarmsAnimation.setFillAfter(true);
        alarmsAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        alarmsRL.startAnimation(alarmsAnimation);

        AlphaAnimation routesAnimation = new AlphaAnimation(0.0f, 0.9f);
        routesAnimation.setDuration(500);
        routesAnimation.setFillAfter(true);
        routesAnimation.setStartOffset(animationOffset);

        routesRL.startAnimation(routesAnimation);

        AlphaAnimation latestNewsAnimation = new AlphaAnimation(0.9f, 0.0f);
        latestNewsAnimation.setDuration(500);
        latestNewsAnimation.setFillAfter(true);
        latestNewsAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        latestNewsRL.startAnimation(latestNewsAnimation);

        AlphaAnimation locationAnimation = new AlphaAnimation(0.0f, 0.9f);
        locationAnimation.setDuration(500);
        locationAnimation.setFillAfter(true);
        locationAnimation.setStartOffset(animationOffset);

        locationRL.startAnimation(locationAnimation);

        AlphaAnimation settingsAnimation = new AlphaAnimation(0.9f, 0.0f);
        settingsAnimation.setDuration(500);
        settingsAnimation.setFillAfter(true);
        settingsAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        settingsRL.startAnimation(settingsAnimation);

        AlphaAnimation moreAnimation = new AlphaAnimation(0.0f, 0.9f);
        moreAnimation.setDuration(500);
        moreAnimation.setFillAfter(true);
        moreAnimation.setStartOffset(animationOffset);
        // One animation object drives both the more and suggestions tiles, so they fade in step.
        moreRL.startAnimation(moreAnimation);
        imBoredRL.startAnimation(moreAnimation);

        AlphaAnimation timetableManagementAnimation = new AlphaAnimation(0.9f, 0.0f);
        timetableManagementAnimation.setDuration(500);
        timetableManagementAnimation.setFillAfter(true);
        timetableManagementAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        timetableManagementRL.startAnimation(timetableManagementAnimation);

        if (ft.length > 0) {
            AlphaAnimation favouritesAnimation = new AlphaAnimation(0.0f, 0.9f);
            favouritesAnimation.setDuration(500);
            favouritesAnimation.setFillAfter(true);
            favouritesAnimation.setStartOffset(animationOffset);

            favouritesRL.startAnimation(favouritesAnimation);
        }

        AlphaAnimation aboutAnimation = new AlphaAnimation(0.9f, 0.0f);
        aboutAnimation.setDuration(500);
        aboutAnimation.setFillAfter(true);
        aboutAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        aboutRL.startAnimation(aboutAnimation);

    }

    /**
     * Ensure the top half of the screen is focused.
     */
    private void focusScreenOne() {
        // Ensure the top half are focused;
        plannerRL.bringToFront();
        // Each bringToFront moves the tile to the top of its parent's drawing and touch order, so
        // the last one called ends up on top.
        quickTripRL.bringToFront();
        routesRL.bringToFront();
        locationRL.bringToFront();
        imBoredRL.bringToFront();
        moreRL.bringToFront();
        favouritesRL.bringToFront();
    }

    /**
     * Ensure the bottom half of the screen is focused.
     */
    private void focusScreenTwo() {
        // Ensure the bottom half are focused;
        alarmsRL.bringToFront();
        // Mirror of focusScreenOne for the second-set tiles.
        feedbackRL.bringToFront();
        latestNewsRL.bringToFront();
        settingsRL.bringToFront();
        timetableManagementRL.bringToFront();
        aboutRL.bringToFront();
    }

    /*
     * The animations displayed then the user selects the second section of the selection screen.
     */
    private void animateScreenTwoTransition() {
        // Fades the first set out and the second set in. Traced from 100, planner and quick trip
        // leave at 100, feedback and routes move at 250, and alarms and location at 400. News,
        // more and suggestions follow at 550 and settings at 700. With favourites, favourites
        // leave at 700 and timetable management and about arrive at 850; without them both arrive
        // at 700.
        focusScreenTwo();
        // Favourites are re-read so the block is faded only when it has rows.
        FavouriteTrip[] ft = favTripFac.retrieveAllFavourites();

        int animationOffset = 100;

        // planner and quick trip
        AlphaAnimation plannerAnimation = new AlphaAnimation(0.9f, 0.0f);
        plannerAnimation.setDuration(500);
        plannerAnimation.setFillAfter(true);
        plannerAnimation.setStartOffset(animationOffset);
        plannerRL.startAnimation(plannerAnimation);

        AlphaAnimation quickTripAnimation = new AlphaAnimation(0.9f, 0.0f);
        quickTripAnimation.setDuration(500);
        quickTripAnimation.setFillAfter(true);
        quickTripAnimation.setStartOffset(animationOffset);
        quickTripRL.startAnimation(quickTripAnimation);

        animationOffset += ANIMATION_WAIT;

        // feedback and routes
        AlphaAnimation feedbackAnimation = new AlphaAnimation(0.0f, 0.9f);
        feedbackAnimation.setDuration(500);
        feedbackAnimation.setFillAfter(true);
        feedbackAnimation.setStartOffset(animationOffset);
        feedbackRL.startAnimation(feedbackAnimation);

        AlphaAnimation routesAnimation = new AlphaAnimation(0.9f, 0.0f);
        routesAnimation.setDuration(500);
        routesAnimation.setFillAfter(true);
        routesAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        routesRL.startAnimation(routesAnimation);

        AlphaAnimation alarmsAnimation = new AlphaAnimation(0.0f, 0.9f);
        alarmsAnimation.setDuration(500);
        alarmsAnimation.setFillAfter(true);
        alarmsAnimation.setStartOffset(animationOffset);
        alarmsRL.startAnimation(alarmsAnimation);

        AlphaAnimation locationAnimation = new AlphaAnimation(0.9f, 0.0f);
        locationAnimation.setDuration(500);
        locationAnimation.setFillAfter(true);
        locationAnimation.setStartOffset(animationOffset);

        // The offset is bumped before location starts, but the location animation already holds
        // 400, so the step only affects the tiles after it.
        animationOffset += ANIMATION_WAIT;
        locationRL.startAnimation(locationAnimation);

        AlphaAnimation latestNewsAnimation = new AlphaAnimation(0.0f, 0.9f);
        latestNewsAnimation.setDuration(500);
        latestNewsAnimation.setFillAfter(true);
        latestNewsAnimation.setStartOffset(animationOffset);

        latestNewsRL.startAnimation(latestNewsAnimation);

        AlphaAnimation moreAnimation = new AlphaAnimation(0.9f, 0.0f);
        moreAnimation.setDuration(500);
        moreAnimation.setFillAfter(true);
        moreAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        moreRL.startAnimation(moreAnimation);
        // Shared animation, as in the reverse transition, keeps more and suggestions fading
        // together.
        imBoredRL.startAnimation(moreAnimation);

        AlphaAnimation settingsAnimation = new AlphaAnimation(0.0f, 0.9f);
        settingsAnimation.setDuration(500);
        settingsAnimation.setFillAfter(true);
        settingsAnimation.setStartOffset(animationOffset);
        settingsRL.startAnimation(settingsAnimation);

        if (ft.length > 0) {
            AlphaAnimation favouritesAnimation = new AlphaAnimation(0.9f, 0.0f);
            favouritesAnimation.setDuration(500);
            favouritesAnimation.setFillAfter(true);
            favouritesAnimation.setStartOffset(animationOffset);
            animationOffset += ANIMATION_WAIT;
            favouritesRL.startAnimation(favouritesAnimation);
        }

        AlphaAnimation timetableManagementAnimation = new AlphaAnimation(0.0f, 0.9f);
        timetableManagementAnimation.setDuration(500);
        timetableManagementAnimation.setFillAfter(true);
        timetableManagementAnimation.setStartOffset(animationOffset);
        timetableManagementRL.startAnimation(timetableManagementAnimation);

        AlphaAnimation aboutAnimation = new AlphaAnimation(0.0f, 0.9f);
        aboutAnimation.setDuration(500);
        aboutAnimation.setFillAfter(true);
        aboutAnimation.setStartOffset(animationOffset);
        aboutRL.startAnimation(aboutAnimation);
    }

    /*
     * The animations displayed when the application has started up.
     */
    private void animateAppOpen() {
        // Opening fade for the first set only, slower (1000 ms) and starting later (200 ms) than
        // the transitions. Planner and quick trip start at 200, routes at 350, location at 500,
        // more and suggestions at 650, favourites at 800.
        FavouriteTrip[] ft = favTripFac.retrieveAllFavourites();

        int animationOffset = 200;
        AlphaAnimation plannerAnimation = new AlphaAnimation(0.0f, 0.9f);
        plannerAnimation.setDuration(1000);
        plannerAnimation.setFillAfter(true);
        plannerAnimation.setStartOffset(animationOffset);

        plannerRL.startAnimation(plannerAnimation);

        AlphaAnimation quickTripAnimation = new AlphaAnimation(0.0f, 0.9f);
        quickTripAnimation.setDuration(1000);
        quickTripAnimation.setFillAfter(true);
        quickTripAnimation.setStartOffset(animationOffset);
        quickTripRL.startAnimation(quickTripAnimation);

        animationOffset += ANIMATION_WAIT;
        AlphaAnimation routesAnimation = new AlphaAnimation(0.0f, 0.9f);
        routesAnimation.setDuration(1000);
        routesAnimation.setFillAfter(true);
        routesAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        routesRL.startAnimation(routesAnimation);

        AlphaAnimation locationAnimation = new AlphaAnimation(0.0f, 0.9f);
        locationAnimation.setDuration(1000);
        locationAnimation.setFillAfter(true);
        locationAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        locationRL.startAnimation(locationAnimation);

        AlphaAnimation moreAnimation = new AlphaAnimation(0.0f, 0.9f);
        moreAnimation.setDuration(1000);
        moreAnimation.setFillAfter(true);
        moreAnimation.setStartOffset(animationOffset);
        animationOffset += ANIMATION_WAIT;
        moreRL.startAnimation(moreAnimation);
        imBoredRL.startAnimation(moreAnimation);
        if (ft.length > 0) {
            AlphaAnimation favouritesAnimation = new AlphaAnimation(0.0f, 0.9f);
            favouritesAnimation.setDuration(1000);
            favouritesAnimation.setFillAfter(true);
            favouritesAnimation.setStartOffset(animationOffset);
            animationOffset += ANIMATION_WAIT;
            favouritesRL.startAnimation(favouritesAnimation);
        } else {
            // With no favourites the block is taken out of the layout instead of animated.
            favouritesRL.setVisibility(View.GONE);
        }

        // The background image fades to half opacity over five seconds and fill-after keeps it
        // there.
        AlphaAnimation worldAnimation = new AlphaAnimation(0.0f, 0.5f);
        worldAnimation.setDuration(5000);
        worldAnimation.setFillEnabled(true);
        worldAnimation.setFillAfter(true);
        ImageView backgroundWorld = (ImageView) findViewById(R.id.backgroundWorld);
        backgroundWorld.setVisibility(View.VISIBLE);
        backgroundWorld.startAnimation(worldAnimation);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No menu while the second set is showing, so hidden favourite rows cannot be long-pressed
        // into action.
        if (screenTwoActive) {
            return;
        }
        // Only favourite rows are registered for a context menu, in addTableRow, so the cast holds
        // for every view that reaches here.
        FavouriteTableRow tr = (FavouriteTableRow) v;
        selectedFavouriteTrip = tr.getFavouriteTrip();

        StringBuffer title = new StringBuffer();
        // An empty custom name falls back to a generic header title.
        if (StringUtil.isEmpty(selectedFavouriteTrip.getCustomName())) {
            title.append("Favourite Trip");
        } else {
            title.append(selectedFavouriteTrip.getCustomName());
        }
        menu.setHeaderTitle(title.toString());

        String[] menuItems = { "View Times", "Edit Name", "Remove Favourite" };
        for (int i = 0; i < menuItems.length; i++) {
            // Item ids and order are 0 to 2, but selection is dispatched by title text, not id.
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The handler matches on the exact titles set in onCreateContextMenu, so a title changed
        // in one place must be changed in the other. Any other title is ignored but still reported
        // handled.
        String menuItem = item.getTitle().toString();

        if (menuItem.equals("View Times")) {
            viewTimes(selectedFavouriteTrip);
        } else if (menuItem.equals("Edit Name")) {
            editName();
        } else if (menuItem.equals("Remove Favourite")) {
            removeFavouriteTrip(selectedFavouriteTrip);
        }
        return true;
    }

    private void removeFavouriteTrip(FavouriteTrip ft) {
        // The favourites table is rebuilt only when the delete reports success; otherwise the list
        // stays unchanged and a failure toast shows.
        favTripFac.buildTable();

        if (favTripFac.deleteFavouriteTrip(ft.getId())) {
            loadFavouriteTrips();
            Toast.makeText(getApplicationContext(), "Removed Favourite", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to remove Favourite", Toast.LENGTH_LONG).show();
        }
    }

    private void editName() {
        // Rename dialog prefilled with the current custom name of the long-pressed favourite.
        AlertDialog.Builder alert = HoloAlertDialog.holoAlertDialog(SplashScreen.this);
        alert.setTitle("Rename Favourite");
        ScrollView sv = new ScrollView(getApplicationContext());
        LinearLayout alertLL = new LinearLayout(getApplicationContext());
        alertLL.setOrientation(LinearLayout.VERTICAL);
        alertLL.setPadding(5, 5, 5, 5);

        StandardTextView dialogMessage = new StandardTextView(getApplicationContext());
        dialogMessage.setText("Please enter a new name for your favourite.");
        alertLL.addView(dialogMessage);

        StandardTextView customNameText = new StandardTextView(getApplicationContext());
        customNameText.setText("Custom Name:");
        alertLL.addView(customNameText);
        final EditText customNameInput = new EditText(this);
        customNameInput.setSingleLine();
        customNameInput.setText(selectedFavouriteTrip.getCustomName());
        customNameInput.setHint("(optional)");
        alertLL.addView(customNameInput);

        sv.addView(alertLL);
        alert.setView(sv);

        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty field is saved as an empty name. The row then shows no header line and
                // the context menu falls back to the generic title.
                String customName = "";
                if (customNameInput.getText() != null) {
                    customName = customNameInput.getText().toString();
                }
                favTripFac.buildTable();
                // The list is rebuilt only on a successful update, so a failure leaves the old
                // name visible.
                if (favTripFac.updateFavouriteTripName(selectedFavouriteTrip.getId(), customName)) {
                    loadFavouriteTrips();
                    Toast.makeText(getApplicationContext(), "Updated Favourite Name", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to update Favourite", Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    private void addTableRow(TableLayout favouritesTable, FavouriteTrip ft, boolean spacer) {
        // Builds one clickable favourite row: an optional bold header with the custom name, then a
        // white "from to to" line.
        FavouriteTableRow row = new FavouriteTableRow(this);
        row.setBackgroundResource(R.layout.green_list_selector_background);
        row.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setMinimumHeight(PresentationUtil.getDIP(getApplicationContext(), 50));

        // The header line is added only when a custom name is set.
        if (!StringUtil.isEmpty(ft.getCustomName())) {
            StandardTextView headerView = new StandardTextView(this);
            headerView.setCustomPadding(15, 5, 15, 0);
            headerView.setText(ft.getCustomName());
            headerView.setTextSize(18);
            headerView.setTextColor(android.graphics.Color.WHITE);
            headerView.setTypeface(null, Typeface.BOLD);
            ll.addView(headerView);
        }

        StandardTextView descriptionView = new StandardTextView(this);
        descriptionView.setGravity(Gravity.LEFT);
        descriptionView.setCustomPadding(15, 0, 15, 5);
        descriptionView.setSingleLine(false);

        String from = ft.getFromName();
        // A "trip" favourite with no stored start coordinates is shown as "My Location"; route
        // favourites keep their stop names.
        if (ft.getFromLatitude() == null && ft.getFromLongitude() == null && ft.getFavouriteType().equals("trip")) {
            from = "My Location";
        }
        String to = ft.getToName();
        if (ft.getToLatitude() == null && ft.getToLongitude() == null && ft.getFavouriteType().equals("trip")) {
            to = "My Location";
        }
        // With no destination only the start is shown, so a favourite with from "A" and an empty
        // to reads "A", while "A" and "B" read "A to B".
        if (StringUtil.isEmpty(to)) {
            descriptionView.setText(from);
        } else {
            descriptionView.setText(from + " to " + to);
        }
        descriptionView.setTextColor(android.graphics.Color.WHITE);
        descriptionView.setTextSize(13);
        ll.addView(descriptionView);

        row.addView(ll);

        // The favourite is attached to the row so the click and context-menu handlers can read it
        // back.
        row.setFavouriteTrip(ft);

        favouritesTable.addView(row);
        row.setOnClickListener(new View.OnClickListener() {
            // Row taps are ignored while the second set is showing.
            public void onClick(View arg0) {
                if (screenTwoActive) {
                    return;
                }
                FavouriteTableRow tr = (FavouriteTableRow) arg0;
                viewTimes(tr.getFavouriteTrip());
            }
        });

        // The caller passes false for the last row so no spacer trails the list.
        if (spacer) {
            addLineSpacer(favouritesTable);
        }

        // Enables the long-press menu handled in onCreateContextMenu for this row.
        registerForContextMenu(row);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a location chosen in LocationSelection (request 100) with result code 101 is
        // stored; cancelled or other results change nothing.
        if (requestCode == 100 && resultCode == 101) {

            locationFac.buildTable();
            LocationSelectionDataItem selectedLocation = (LocationSelectionDataItem) data.getSerializableExtra("LocationSelected");

            // Deleting before inserting leaves exactly the new location in the table.
            locationFac.deleteLocation();
            locationFac.insert(selectedLocation.getLocation());

            LoadedLocationHelper llHelper = new LoadedLocationHelper(this);
            // The loaded location is refreshed after the change, as in onCreate, so later screens
            // see the new city.
            llHelper.updateLoadedLocation();

            Toast.makeText(getApplicationContext(), "Set Location: " + selectedLocation.getLocation().getCity(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * View streetTimes for the specified trip
     * 
     * @param ft
     */
    private void viewTimes(FavouriteTrip ft) {
        // "route" and "onestoproute" favourites open the static timetable. Every other type,
        // including a null type, opens a trip plan between the stored points for the current time.
        if (ft.getFavouriteType() != null && (ft.getFavouriteType().equals("route") || ft.getFavouriteType().equals("onestoproute"))) {
            Intent myIntent = new Intent(this, StaticTimesView.class);
            Timetable timetable = createSingleRouteStopTimesRequest(ft);
            myIntent.putExtra("RouteSelection", timetable);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(this, PlannedTripTabWidget.class);
            Trip trip = createTripPlannerRequest(ft.getFromGeoPoint(), ft.getToGeoPoint(), ft.getLocation());
            myIntent.putExtra("TimeDetails", trip);
            startActivity(myIntent);
        }
    }

    private Timetable createSingleRouteStopTimesRequest(FavouriteTrip ft) {
        // Rebuilds a single-route timetable request from the fields saved with the favourite.
        Timetable timetable = new Timetable();
        timetable.setLocation(ft.getLocation());

        StoredRoute route = new StoredRoute();
        route.setRouteId(ft.getRouteId());
        route.setAgencyId(ft.getRouteAgencyId());
        route.setRouteShortName(ft.getRouteShortName());
        route.setRouteLongName(ft.getRouteLongName());
        timetable.setRoute(route);

        Stop fromStop = new Stop();
        fromStop.setStopId(ft.getFromStopId());
        fromStop.setAgency(ft.getFromStopAgencyName());
        fromStop.setLatitude(ft.getFromLatitude());
        fromStop.setLongitude(ft.getFromLongitude());
        fromStop.setName(ft.getFromName());

        timetable.setFromStop(fromStop);

        // A one-stop route has no destination stop and asks for departures only; other routes get
        // a to-stop built the same way as the from-stop.
        if ("onestoproute".equals(ft.getFavouriteType())) {
            timetable.setDepartureOnly(true);
        } else {
            Stop toStop = new Stop();
            toStop.setStopId(ft.getToStopId());
            toStop.setAgency(ft.getToStopAgencyName());
            toStop.setLatitude(ft.getToLatitude());
            toStop.setLongitude(ft.getToLongitude());
            toStop.setName(ft.getToName());

            timetable.setToStop(toStop);
        }

        return timetable;
    }

    /**
     * method to create a trip planner request between the specified addresses.
     * 
     * @param departureAddress
     * @param arrivalAddress
     */
    private Trip createTripPlannerRequest(String departureAddress, String arrivalAddress) {
        // Address-based trip request for the current moment, as a depart-at trip rather than
        // arrive-by. The date, time and millisecond fields are each filled from their own new
        // Date.
        Trip trip = new Trip();
        TripPlannerRequest request = new TripPlannerRequest(departureAddress, arrivalAddress);
        request.setDateTime(new Date().getTime());
        request.setDate(DateUtil.dateToStringMdyy(new Date()));
        request.setTime(DateUtil.dateToStringHH24colonMM(new Date()));
        request.setArriveBy(Boolean.valueOf(false).toString());
        // The region comes from the stored location when one exists; without one the request keeps
        // whatever TripPlannerRequest sets by default.
        LocationFactory locFac = new LocationFactory(this);
        locFac.buildTable();
        Location loc = locFac.retrieveLocation();
        if (loc != null) {
            request.setLocation(loc.getLocation());
        }
        trip.setRequest(request);
        return trip;
    }

    /**
     * method to create a trip planner request between the specified points.
     * 
     * @param departurePoint
     * @param arrivalPoint
     * @param location
     */
    private Trip createTripPlannerRequest(GeoPoint departurePoint, GeoPoint arrivalPoint, String location) {
        // Point-based variant for favourites; the region comes from the favourite rather than the
        // location table.
        Trip trip = new Trip();
        TripPlannerRequest request = new TripPlannerRequest(departurePoint, arrivalPoint, location);
        request.setDateTime(new Date().getTime());
        request.setDate(DateUtil.dateToStringMdyy(new Date()));
        request.setTime(DateUtil.dateToStringHH24colonMM(new Date()));
        request.setArriveBy(Boolean.valueOf(false).toString());
        trip.setRequest(request);
        return trip;
    }


    /**
     * Add a line spacer to the existing table.
     * 
     * @param table
     */
    public void addLineSpacer(TableLayout table) {
        // Draws a thin black divider at half opacity; the zero-length fill-after animation sets
        // that alpha at once.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.5f);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        View lineSpacer = new View(this);
        // The height of 2 is in raw pixels, since layout params take pixels.
        lineSpacer.setLayoutParams(new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 2));
        lineSpacer.setBackgroundColor(getResources().getColor(R.color.Black));
        table.addView(lineSpacer);

        lineSpacer.startAnimation(alphaAnimation);
    }

    /**
     * opens a dialog that allows the user to enter a from and to street address to find a trip between.
     */
    private void enterAddress() {
        // Builds the quick-trip dialog: two autocomplete address fields, each with a button that
        // fills in "My Location".
        alert = HoloAlertDialog.holoAlertDialog(SplashScreen.this);
        alert.setTitle("Enter Street Address");
        ScrollView sv = new ScrollView(getApplicationContext());

        RelativeLayout rl = new RelativeLayout(this);
        rl.setPadding(5, 5, 5, 5);
        android.view.ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        rl.setLayoutParams(layoutParams);
        // The black background sits behind the dialog content inside the relative layout.
        rl.setBackgroundColor(getResources().getColor(R.color.Black));

        LinearLayout alertLL = new LinearLayout(getApplicationContext());
        alertLL.setOrientation(LinearLayout.VERTICAL);
        alertLL.setId(1);
        RelativeLayout.LayoutParams alertLLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertLLParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        alertLL.setLayoutParams(alertLLParams);

        StandardTextView dialogMessage = new StandardTextView(getApplicationContext());
        dialogMessage.setText("Enter a from and/or to street address to plan a trip between locations. Specifying a suburb and city will increase accuracy.");
        alertLL.addView(dialogMessage);

        StandardTextView fromAddressText = new StandardTextView(getApplicationContext());
        fromAddressText.setText("From Street Address:");
        alertLL.addView(fromAddressText);
        // The table is built before reading so a first run gets an empty suggestion list; one
        // adapter serves both fields.
        addressFac.buildTable();
        ArrayList<String> addresses = addressFac.retrieveAll();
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
        fromLocationButton.setShadowLayer(2f, 1, 1, Color.BLACK);
        fromLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Fills the field with the literal "My Location"; the Find handler then skips
                // saving it to the address history.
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
        toLocationButton.setShadowLayer(2f, 1, 1, Color.BLACK);
        toLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toAddressInput.setText("My Location");
            }
        });
        toLL.addView(toLocationButton);

        alertLL.addView(toLL);

        sv.addView(alertLL);
        rl.addView(sv);

        alert.setView(rl);

        alert.setPositiveButton("Find", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Both values are cleared on each Find so a value from an earlier use of the
                // dialog cannot carry over.
                fromAddress = null;
                toAddress = null;
                // Non-empty entries are kept and saved to the suggestion history unless
                // DataConstants.isMyLocation accepts them.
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
                // Both addresses must be non-empty to start planning; with only one filled in, an
                // error dialog shows and the dialog has already closed.
                if (!StringUtil.isEmpty(fromAddress) && !StringUtil.isEmpty(toAddress)) {
                    Intent myIntent = new Intent(SplashScreen.this, PlannedTripTabWidget.class);
                    Trip trip = createTripPlannerRequest(fromAddress, toAddress);
                    myIntent.putExtra("TimeDetails", trip);
                    startActivity(myIntent);
                } else {
                    PresentationUtil.createDialog(SplashScreen.this, "Error", "Please enter a from and to location or address");
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * execute task post latest news items - we want to process this asynchronously as it's not critical enough to warrant putting the user through this.
     */
    private class ProcessPostLatestNewsItemTask extends AsyncTask<Void, Void, String> {

        /**
         * No setup is needed before the background work.
         */
        protected void onPreExecute() {
        }

        /**
         * Runs the news check off the main thread, so onCreate does not wait on the network call.
         */
        @Override
        protected String doInBackground(Void... params) {
            // Its own factory: the activity's one is opened and closed on the main thread meanwhile.
            SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(getApplicationContext());

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // News notifications default to on when the preference has never been set.
            if (sharedPreferences.getBoolean(getBaseContext().getResources().getString(R.string.NewsNotifications), true)) {

                // the system should look at the servlet to see if there is a
                // final result newer than the current maximum one.
                GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
                // A null result or a non-empty error message skips all notification and storage
                // work.
                EnquireLatestNewsResult result = servlet.getEnquireLatestNews();
                if (result != null) {
                    if (StringUtil.isEmpty(result.getErrorMessage())) {
                        // Without a stored "latest_news" key, any successful result raises a
                        // notification and stores its version.
                        if (sysVarsFac.doesKeyExist("latest_news")) {
                            SystemVariable sv = sysVarsFac.retrieveSystemVariable("latest_news");
                            // A notification is raised only for a newer server version. Stored 3
                            // and server 4 raise it and store 4; stored 4 and server 4 do nothing.
                            if (sv.getDescriptionAsInt() < result.getVersion()) {
                                // Create a notification
                                LatestNewsNotification.createLatestNewsNotification(SplashScreen.this);

                                // The seen version is stored after notifying, so the same news
                                // does not notify again on the next start.
                                sysVarsFac.addOrUpdateVariable(new SystemVariable("latest_news", Integer.valueOf(result.getVersion()).toString()));
                            }
                        } else {
                            // Create a notification
                            LatestNewsNotification.createLatestNewsNotification(SplashScreen.this);

                            sysVarsFac.addOrUpdateVariable(new SystemVariable("latest_news", Integer.valueOf(result.getVersion()).toString()));
                        }
                    }
                }
            }

            // The empty string is only a placeholder result; onPostExecute ignores it.
            return "";
        }

        /**
         * Nothing runs back on the main thread when the check finishes.
         */
        protected void onPostExecute(String result) {
        }
    }
}
