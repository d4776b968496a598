/*
 * Keeps the application's user-facing text as public static final String fields, grouped under
 * short heading comments by screen or purpose, with no methods or state; callers read the fields
 * directly, as PresentationUtil.createDialog does with OK. Every field is set from literals alone,
 * so each is a constant expression that Java copies into each class reading it, and those classes
 * need rebuilding after a value changes here. Several names hold identical text, and many messages
 * spell out other labels word for word, so editing one field never updates the others.
 */
package presentation;

/**
 * Constants used for displayed text.
 *
 */
public class TextConstants {

	/**
	 * PresentationUtil.createDialog puts this on its only button, a neutral one whose click
	 * listener has an empty body, so pressing it just closes the dialog.
	 */
	public static final String OK = "Ok";
	
	/**
	 * Wording for the first fetch of routes; UPDATING_ROUTES_MSG on the next line is the variant
	 * for a later refresh, and both end with the sentence that THIS_MAY_TAKE_A_FEW_MOMENTS holds
	 * without the trailing dots.
	 */
	public static final String RETRIEVING_ROUTES_MSG = "Please wait while GetMe2 Anywhere finds your routes for the first time. This may take a few moments...";
	public static final String UPDATING_ROUTES_MSG = "Please wait while GetMe2 Anywhere updates your routes. This may take a few moments...";
	public static final String NO_REALTIME_DEPARTURES_FOUND = "No upcoming realtime departures found for this stop.";
	public static final String UNABLE_TO_FIND_SUPPORTED_LOCATION = "Sorry, unable to find a supported nearby location.";
	public static final String RETRIEVING_TIMES_MSG = "Retrieving times...";
	
	// Dialog types
	public static final String KEY = "Key";
	/**
	 * ERROR sits with KEY, ALARMS and ALERT under the dialog type heading; createDialog passes its
	 * dialogType argument to setTitle, so whichever of these a caller hands it appears as the
	 * dialog title.
	 */
	public static final String ERROR = "Error";
	public static final String ALARMS = "Alarms";
	public static final String ALERT = "Alert";
	
	// Menu Items
	public static final String LATEST_NEWS = "Latest News";
	public static final String ABOUT = "About";
	/**
	 * The labels My Location and Set Location are also written out inside HELP_MORE_OPTIONS_TEXT
	 * as separate literals, so renaming either menu item leaves that help text naming the old one.
	 */
	public static final String MY_LOCATION = "My Location";
	public static final String SET_LOCATION = "Set Location";
	public static final String MAKE_A_SUGGESTION = "Make a Suggestion";
	public static final String SUGGESTIONS = "Suggestions";
	public static final String MAKE_A_COMMENT = "Make a Comment";
	public static final String ADD_FAVOURITE_ROUTE = "Add Favourite Route";
	
	public static final String EMPTY = "";
	/**
	 * Title form with no punctuation; MIN_TRANSFER_TIME in the trip planning group holds the same
	 * words ending in a colon and space so a value can follow directly.
	 */
	public static final String MINIMUM_TRANSFER_TIME = "Minimum Transfer Time";
	
	public static final String NOW = "Now";
	/**
	 * DEPART and ARRIVE are verb forms; DEPARTURE and ARRIVAL further down are separate noun forms
	 * with their own fields, so changing one pair does not touch the other.
	 */
	public static final String DEPART = "Depart";
	public static final String ARRIVE = "Arrive";
	
	// Location Selection
	public static final String SELECT_FROM_TO_LOCATION = "Please select a departure and arrival location by tapping the map, or enter street addresses by selecting the Enter Address button.";
	/**
	 * Its short counterpart is DISTANCE_UNITS in the Dialogs group; the message points to a
	 * Settings menu choice for which this class holds no label.
	 */
	public static final String DISTANCE_UNITS_TEXT = "Would you prefer to use imperial measurements (miles) instead of metric measurements? Select your menu button and choose Settings to change distance units.";
	public static final String NO_TO_STOP_MSG = "No arrival stops found, does the service terminate at your selected departure stop?";
	/**
	 * Group heading text; SELECT_FROM_TO_LOCATION above quotes the Enter Address button with the
	 * same words as ENTER_ADDRESS, but as part of its own literal.
	 */
	public static final String LOCATION_SELECTION = "Location Selection";
	
	// Dialogs
	public static final String TRIAL_VERSION = "Trial Version";
	public static final String DISTANCE_UNITS = "Distance Units";
	public static final String INFORMATION = "Information";
	public static final String CANCEL = "Cancel";
	public static final String CLEAR = "Clear";
	public static final String NO_ARRIVAL_STOP = "No Arrival Stop";
	/**
	 * The 400 metre minimum exists here only as words; no numeric constant in this class carries
	 * it, so a change to the distance rule means editing this sentence by hand.
	 */
	public static final String MIN_POINT_TO_POINT_DISTANCE = "Departure and arrival locations must be at least 400 metres apart.";
	/**
	 * Short form; FINDING_LOCATIONS_MSG under the status messages is the full sentence for the
	 * same wait.
	 */
	public static final String FINDING_LOCATIONS = "Finding Locations";
	public static final String NO_THANKS = "No Thanks";
	public static final String RATE = "Rate";
	public static final String SAVE = "Save";
	public static final String UPDATE = "Update";
	public static final String SUBMIT = "Submit";
	public static final String EDIT_NAME = "Edit Name";
	public static final String DETAILS = "Details";
	public static final String CONNECTION_ERROR = "Connection error, please try again later.";
	
	// Route Selection Screen
	public static final String SET_STOPS = "Set Stops";
	
	// Status Messages
	public static final String RETRIEVING_LATEST_NEWS_MSG = "Please wait while GetMe2 Anywhere news articles are found.";
	public static final String NO_SUGGESTIONS_FOUND_MSG = "Unable to find anything to do, check back another time as suggestions are constantly added";
	public static final String RETRIEVING_SUGGESTIONS_MSG = "Finding things to do...";
	public static final String WAITING_FOR_LOCATION_MSG = "Waiting for location...";
	public static final String RETRIEVING_REALTIME_INFORMATION_MSG = "Please wait realtime information is retrieved.";
	public static final String CALCULATING = "Calculating...";
	public static final String DISPLAYING_TIMES = "Displaying Times";
	public static final String PLANNING_TRIP = "Please wait while your trip is planned...";
	/**
	 * Short form of a pair whose longer sentence is SENDING_FEEDBACK_PLEASE_WAIT on the next line;
	 * ERROR_SENDING_FEEDBACK and FEEDBACK_SENT in the email group give the two outcomes.
	 */
	public static final String SENDING_FEEDBACK = "Sending Feedback";
	public static final String SENDING_FEEDBACK_PLEASE_WAIT = "Please wait while feedback is sent";
	public static final String FINDING_LOCATIONS_MSG = "Please wait while all available locations are found.";
	public static final String THIS_MAY_TAKE_A_FEW_MOMENTS = "This may take a few moments";
    /**
     * These short progress strings end in three dots, as RETRIEVING_TIMES_MSG, CALCULATING and
     * WAITING_FOR_LOCATION_MSG also do.
     */
    public static final String SENDING_SUGGESTION ="Sending suggestion...";
    public static final String SENDING_COMMENT ="Sending comment...";
    public static final String FINDING_ADDRESSES = "Finding street addresses, please wait...";
    public static final String RETRIEVING_STOPS_MSG = "Retrieving stops...";
    public static final String LOADING_ROUTES_MSG = "Loading routes...";
	
	// Menu Options
	public static final String SWITCH_DIRECTION = "Switch Direction";
	public static final String VIEW_ON_MAP = "View On Map";
	public static final String VIEW_TIMES = "View Times";
	public static final String WALKING_DIRECTIONS = "Walking Directions";
	public static final String RIDING_DIRECTIONS = "Riding Directions";
	public static final String STOPS_MAP = "Stops Map";
	public static final String STOPS_LIST = "Stops List";
	public static final String REALTIME_DEPARTURES = "Realtime Departures";
	public static final String SET_ALARM = "Set Alarm";
	/**
	 * REMOVE_ALARM names the action and REMOVE_ALARM_TEXT on the next line is the matching
	 * question, worded for a yes or no answer.
	 */
	public static final String REMOVE_ALARM = "Remove alarm";
	public static final String REMOVE_ALARM_TEXT = "Would you like to remove this alarm?";
	public static final String MAP = "Map";
	public static final String TIMES = "Times";
	public static final String SAVE_AS_FAVOURITE_ROUTE = "Save as Favourite Route";
	public static final String REMOVE_FAVOURITE_ROUTE = "Remove Favourite Route";
	/**
	 * Removal text comes in threes per item kind: the action (REMOVE_...), the success note
	 * (REMOVED_...) and the failure note (UNABLE_TO_REMOVE_...); the same set repeats below for
	 * saved trips and for favourite trips.
	 */
	public static final String REMOVE_FAVOURITE = "Remove Favourite";
	public static final String REMOVED_FAVOURITE = "Removed Favourite";
	public static final String UNABLE_TO_REMOVE_FAVOURITE = "Unable to remove Favourite";
	public static final String RENAME_FAVOURITE = "Rename Favourite";
	public static final String RENAME_FAVOURITE_TRIP = "Rename Favourite Trip";
	public static final String SAVE_AS_FAVOURITE_TRIP = "Save as Favourite Trip";
	/**
	 * This label is quoted word for word inside NO_SAVED_TRIPS_FOUND and HELP_NO_RECEPTION_TEXT,
	 * so a rename here must be repeated in both.
	 */
	public static final String TEMPORARILY_SAVE_TRIP = "Temporarily Save Trip";
	public static final String REMOVE_SAVED_TRIP = "Remove Saved Trip";
	public static final String REMOVED_SAVED_TRIP = "Removed Saved Trip";
	public static final String UNABLE_TO_REMOVE_SAVED_TRIP = "Unable to remove Saved Trip";
	public static final String REMOVE_FAVOURITE_TRIP = "Remove Favourite Trip";
	public static final String REMOVED_FAVOURITE_TRIP = "Removed Favourite Trip";
	public static final String UNABLE_TO_REMOVE_FAVOURITE_TRIP = "Unable to remove Favourite Trip";
	public static final String SAVED_TRIPS = "Saved Trips";
	public static final String REVERSE_TRIP = "Reverse Trip";
	public static final String FAVOURITE_TRIPS = "Favourite Trips";
	public static final String UPDATED_FAVOURITE_NAME = "Updated Favourite Name";
	public static final String ADDED_FAVOURITE_ROUTE = "Added Favourite Route";
	/**
	 * Renaming uses three strings per kind: the prompt (UPDATE_..._NAME_MSG), the success note
	 * (UPDATED_..._NAME) and the failure note (UNABLE_TO_UPDATE_...), one set for favourites and
	 * one for favourite trips.
	 */
	public static final String UPDATE_FAVOURITE_NAME_MSG = "Please enter a new name for your favourite.";
	public static final String UPDATED_FAVOURITE_TRIP_NAME = "Updated Favourite Trip Name";
	public static final String UPDATE_FAVOURITE_TRIP_NAME_MSG = "Please enter a new name for your saved trip.";
	public static final String UNABLE_TO_UPDATE_FAVOURITE = "Unable to update Favourite";
	public static final String UNABLE_TO_UPDATE_FAVOURITE_TRIP = "Unable to update Favourite Trip";
	/**
	 * Tells the user to select Plan Trip, the same words PLAN_TRIP holds.
	 */
	public static final String NO_FAVOURITE_TRIPS_FOUND = "No favourite trips found. To add a favourite trip select an arrival and departure point from the map on the home screen and select Plan Trip. A save trip button will be available on the next screen.";
	public static final String TEMPORARILY_SAVED_TRIP = "Temporarily Saved Trip";
	public static final String FAVOURITE_TRIP = "Favourite Trip";
	public static final String FAVOURITE_TRIP_MSG = "If you would like to name this favourite trip please enter a name below, you may also modify the from and to location names.";
	public static final String ADDED_FAVOURITE_TRIP = "Added Favourite Trip";
	/**
	 * NO_FAVOURITE_TRIPS_TRIAL_VERSION on the next line differs only in saying favourite trips
	 * instead of favourite routes; TRIAL_VERSION in the Dialogs group holds the short form.
	 */
	public static final String NO_FAVOURITE_ROUTES_TRIAL_VERSION = "Sorry, the trial version of GetMe2 Anywhere doesn't support favourite routes. Please see the market for the unlimited (and cheap!) full version."; 
	public static final String NO_FAVOURITE_TRIPS_TRIAL_VERSION = "Sorry, the trial version of GetMe2 Anywhere doesn't support favourite trips. Please see the market for the unlimited (and cheap!) full version.";
	public static final String INVALID_EMAIL = "Invalid Email";
	public static final String REALTIME_DEPARTURES_NOT_AVAILABLE = "Sorry, realtime departures aren't supported in your area. If you'd like realtime information added for your location please make a suggestion to your transport agency!";
	public static final String NO_SERVICES_AVAILABLE = "No services found for selected trip.";
	/**
	 * The longest message here; it quotes Plan Trip and Temporarily Save Trip, both of which also
	 * exist as their own label fields.
	 */
	public static final String NO_SAVED_TRIPS_FOUND = "Individual trips can be saved here so you can refer back to times for upcoming or past trips. No temporarily saved trips were found, however you can temporarily save a trip by selecting Plan Trip on the home screen after selecting a departure and arrival point on the map. If any times are displayed on the next screen, long tap a time and select Temporarily Save Trip. These times will be displayed here.";
	public static final String SAVE_TRIP_MSG = "During your journey you may need to refer back to this trip for transfers between services. This temporarily saves the trip and allows access from the home screen.";
	public static final String FAVOURITE_ROUTE = "Favourite Route";
	public static final String FAVOURITE_ROUTE_MSG = "If you would like to name this favourite route please enter a name below, you may also modify the from and to stop names.";
	/**
	 * The short forms of these three messages are COMMENT_REQUIRED and EMAIL_REQUIRED in the email
	 * group and INVALID_EMAIL above.
	 */
	public static final String PLEASE_ENTER_COMMENT = "Please enter a comment in the comment text box.";
	public static final String PLEASE_ENTER_EMAIL = "Please enter a email address in the email text box.";
    public static final String PLEASE_ENTER_VALID_EMAIL ="Please check the email address you have entered as it is not valid.";
    /**
     * NO_ALARMS_FOUND quotes this label in single quotes as 'Add Alarm', so the two must change
     * together to stay in step.
     */
    public static final String ADD_ALARM = "Add Alarm";
	
	// Email Text (for contacting developer with comments, issues etc)
	public static final String SOMEWHERE_INTERESTING = "Do you know somewhere interesting to go that's accessible by public transport? Suggestions are most welcome, fill out the following details and your suggestion will be reviewed!";
	public static final String WHERE_IS_IT = "Where is it? (street, city, etc):";
	public static final String SUGGESTION = "Suggestion:";
	public static final String ADDITIONAL_COMMENTS = "Additional Comments:";
	/**
	 * A bare parenthesised word with no leading space, so text placed before it must supply its
	 * own separator.
	 */
	public static final String OPTIONAL = "(optional)";
	public static final String CONTACT_ADDRESS = "Contact Email (if you're affiliated with this suggestion please enter an email so I can contact you for a display image):";
	public static final String SUGGESTION_SENT = "Suggestion sent, thank you!";
	public static final String UNABLE_TO_SEND_SUGGESTION = "Unable to send suggestion, please try again.";
	public static final String UNABLE_TO_SEND_COMMENT = "Unable to send comment, please try again.";
	/**
	 * The failure and success notes for feedback are this field and FEEDBACK_SENT below;
	 * suggestions and comments have their own pairs on the lines above.
	 */
	public static final String ERROR_SENDING_FEEDBACK = "Unable to send feedback, please try again later.";
	public static final String THANKYOU = "Thank you for your contribution.";
    public static final String RATING = "Rating:";
    public static final String COMMENT = "Comment:";
    public static final String FEEDBACK_SENT = "Feedback Sent!";
    public static final String COMMENT_REQUIRED = "Comment Required";
    public static final String EMAIL_REQUIRED = "Email Required";
    
    // Trip Planning Screen
	public static final String CUSTOM_NAME = "Custom Name:";
	public static final String FROM_LOCATION = "From Location:";
	public static final String TO_LOCATION = "To Location:";
	public static final String FROM_STREET_ADDRESS = "From Street Address:";
	public static final String TO_STREET_ADDRESS = "To Street Address:";
	/**
	 * HIDE_OPTIONS on the next line is the opposite wording; SHOW_OPTIONS is also quoted as the
	 * Show Options button inside HELP_MORE_OPTIONS_TEXT.
	 */
	public static final String SHOW_OPTIONS = "Show Options";
	public static final String HIDE_OPTIONS = "Hide Options";
	public static final String ENTER_ADDRESS = "Enter Address";
	public static final String PLAN_TRIP = "Plan Trip";
	public static final String FIND = "Find";
	/**
	 * Built from two literals joined with +, which still yields one constant string; the second
	 * part starts with a space so the two sentences don't run together.
	 */
	public static final String ENTER_ADDRESS_MSG = "Enter a from and/or to street address to plan a trip between locations."
	+ " Specifying a suburb and city will increase accuracy.";
	public static final String SET_DEPARTURE_ARRIVAL_DATE = "Set Departure/Arrival Date";
	public static final String DEPARTURE = "Departure";
	public static final String ARRIVAL = "Arrival";
	public static final String DEPARTURE_TEXT = "Departure point";
	public static final String ARRIVAL_TEXT = "Arrival point";
	public static final String TIME = "Time";
	public static final String SET_DATE = "Set Date";
	public static final String SET_DEPARTURE_DATE = "Set Departure Date";
	public static final String SET = "Set";
	public static final String DEPARTURE_STOP = "Departure Stop";
	public static final String FROM_STOP = "From Stop";
	public static final String ARRIVAL_STOP = "Arrival Stop";
	public static final String TO_STOP = "To Stop";
	public static final String ROUTES = "Routes";
	/**
	 * This and MIN_TRANSFER_TIME end in a colon and a space, so a number can be appended straight
	 * after the label.
	 */
	public static final String MAX_WALKING_DISTANCE = "Max Walking Distance: ";
	public static final String MIN_TRANSFER_TIME = "Minimum Transfer Time: ";
	public static final String ADD = "Add";
	/**
	 * The unit given is seconds, so an entry of 120 stands for two minutes; no bound on the value
	 * is stated here.
	 */
	public static final String TRANSFER_INFO_TEXT = "Please specify the number of seconds to allow between service transfers. eg. the minimum number of seconds between leaving a bus and boarding a train.";
	public static final String TRANSFER = "Transfer";
	public static final String OR = "OR";
	public static final String ENTER_ROUTE_HERE = "Enter route here";
	public static final String ENTER_STOP_HERE = "Enter stop here";
	public static final String YES = "Yes";
	public static final String NO = "No";
	public static final String ENTER_STREET_ADDRESS = "Enter Street Address";
	public static final String FROM_OR_TO_HERE = "Please select if you would like to depart from or arrive here";
	/**
	 * The five-minute lead is fixed inside each of these three literals, so a different lead time
	 * means editing all three.
	 */
	public static final String BEFORE_DEPARTURE_LOCATION = "5 minutes before departure location";
	public static final String BEFORE_ARRIVAL_LOCATION = "5 minutes before arrival location";
	public static final String BEFORE_TRANSFER_LOCATION = "5 minutes before transfer location";
	/**
	 * Pairs with the MY_LOCATION menu label; it offers the same departure-or-arrival choice as
	 * FROM_OR_TO_HERE above.
	 */
	public static final String MY_LOCATION_TEXT = "Please select if you would like to set your current location as your departure or arrival location.";
    
	// Alarms
	public static final String NO_ALARMS_FOUND = "No alarms have been set, to set an alarm long press a service displayed on the times screen and select 'Add Alarm'. Use this screen to remove any alarms that have been set.";
	
	// Alarms Dialog
	public static final String ADD_ALARM_DESCRIPTION = "Please select when the alarm should sound: ";
	/**
	 * A complete sentence ending in a full stop, unlike ADD_ALARM_DESCRIPTION above, which ends in
	 * a colon and space for text to follow.
	 */
	public static final String NO_LOCATION_SET = "Please set a location before retrieving timetables.";
	
	// Help content
	public static final String HELP_WELCOME = "Welcome";
	/**
	 * From here each help entry is a title X followed by X_TEXT, starting with HELP_WELCOME and
	 * this text; keeping that naming keeps each pair findable.
	 */
	public static final String HELP_WELCOME_TEXT = "Welcome to the GetMe2 Anywhere trip planner! To get started tap the map to select an arrival and departure location or select the Street Address button in the top left corner to enter street addresses.";
	public static final String HELP_OPTIONS = "Options";
	public static final String HELP_OPTIONS_TEXT = "Please note options changed here are saved for the next time you use GetMe2 Anywhere.";
	/**
	 * Same words as PLAN_TRIP but a separate field, so the help title and the button label can
	 * differ; HELP_SET_ALARM and SET_ALARM are split the same way.
	 */
	public static final String HELP_PLAN_TRIP = "Plan Trip";
	public static final String HELP_PLAN_TRIP_TEXT = "Now that you've selected a departure and arrival location select Plan Trip at the bottom of the screen to get your times.";
	public static final String HELP_SET_ALARM = "Set Alarm";
	public static final String HELP_SET_ALARM_TEXT = "Would you like to be notified about your trip? Hold your finger on any segment of your trip to add an arrival or departure alarm.";
	public static final String HELP_NO_RECEPTION = "No Reception?";
	/**
	 * Quotes both Temporarily Save Trip and Saved Trips, which exist as label fields of their own.
	 */
	public static final String HELP_NO_RECEPTION_TEXT = "Are you likely to pass through areas with no mobile reception during your trip? You can temporarily save a trip by holding your finger on it and selecting Temporarily Save Trip. This will allow you to access the trip without requiring an internet connection. Select Saved Trips from the Home screen to view your Temporarily Saved Trips.";
	public static final String HELP_RATE = "Rate It!";
	public static final String HELP_RATE_TEXT = "It looks like you've been using GetMe2 Anywhere quite a lot! Would you mind taking a few moments to rate it in the market?";
	public static final String HELP_REALTIME = "Realtime Information";
	public static final String HELP_REALTIME_TEXT = "Guess what? Realtime information is available for your location! Look for the RT symbol above the departure time of a service for predicted departure times based on a tracker located in the vehicle.";
	public static final String HELP_ALARM_SET = "Alarm Set";
	/**
	 * Names the Alarms menu choice with the same word as ALARMS among the dialog types.
	 */
	public static final String HELP_ALARM_SET_TEXT = "Your alarm has been set. To view upcoming alarms (and to cancel them) select the Menu button from the Home screen and choose Alarms.";
	public static final String HELP_MAP_KEY = "Map Key";
	/**
	 * Names the Key menu choice, the same word as KEY among the dialog types.
	 */
	public static final String HELP_MAP_KEY_TEXT = "Wondering what parts of the map mean? Select your menu button and choose Key to view the key for this map.";
	public static final String HELP_TIME_SELECTION = "Change Time";
	public static final String HELP_TIME_SELECTION_TEXT = "Well that was easy, but would you like to depart or arrive at a different time? Select your menu button and choose Date/Time to change your arrival or departure time. Note you can switch the trip direction and save your trip as a favourite trip using the buttons at the bottom of the screen. Favourite trips can be accessed from the Home screen.";
	public static final String HELP_MORE_OPTIONS = "More Options";
	public static final String HELP_MORE_OPTIONS_TEXT = "Select your menu button to reveal more options such as setting your current location as your departure location using My Location. You can also change your default location if you're travelling to one of the many other GetMe2 Anywhere supported locations by using Set Location in the More menu. The Show Options button on the Home screen allows you to set additional trip options.";
	/**
	 * HELP_FAVOURITE_TRIP repeats FAVOURITE_TRIP and HELP_FAVOURITE_TRIP_SCREEN repeats
	 * FAVOURITE_TRIPS; the text below also quotes the Favourite Trips button.
	 */
	public static final String HELP_FAVOURITE_TRIP = "Favourite Trip";
	public static final String HELP_FAVOURITE_TRIP_TEXT = "Your favourite trip has been saved. To access your favourite trips select the Favourite Trips button from the Home screen.";
	public static final String HELP_FAVOURITE_TRIP_SCREEN = "Favourite Trips";
	public static final String HELP_FAVOURITE_TRIP_SCREEN_TEXT = "You can modify a favourite trip name or remove a favourite trip by holding your finger on a favourite trip.";
	

}
