/*
 * Sends every request the Android client makes to one backend web server, builds each request from
 * the caller's arguments and stored preferences, and parses the JSON reply with Gson into a result
 * object. Almost every public method first asks StatusRetriever for a service status and stops
 * early with a message-bearing result when that status says the service is unavailable. The read
 * methods build a GET query string and read the reply body, while the three send methods fill
 * device and app details into the caller's request object and POST it as JSON. Failures are not
 * thrown: caught exceptions and most null or empty replies become a result carrying a user-facing
 * message, or false for the timetable check. The only shared state is the Context, through which
 * preferences, string resources, the app version and the device id are reached.
 */
package source.servlets;

import SolbeDex.source.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import presentation.VariableBasedTextConstants;

import source.Application;
import source.db.location.Location;
import source.db.routes.StoredRouteFactory;
import source.nextbus.Body;
import source.nextbus.Prediction;
import source.opentripplanner.ws.api.planner.Planner;
import source.opentripplanner.ws.api.planner.plan.Leg;
import source.opentripplanner.ws.api.transit.RouteList;
import source.opentripplanner.ws.api.transit.routeData.StopList;
import source.opentripplanner.ws.api.transit.stoptimes.ProcessedStopTimes;
import source.servlets.feedback.FeedbackRequest;
import source.servlets.feedback.FeedbackResponse;
import source.servlets.thingstodo.ThingsToDoCommentRequest;
import source.servlets.thingstodo.ThingsToDoCommentResponse;
import source.servlets.thingstodo.ThingsToDoSuggestionRequest;
import source.servlets.thingstodo.ThingsToDoSuggestionResponse;
import source.status.AnywhereStatus;
import source.status.StatusRetriever;
import source.util.DateUtil;
import source.util.DeviceIdBuilder;
import source.util.StringUtil;

/**
 * Contains all the different interaction methods with the backend server, e.g.
 * get routes, get stops etc...
 */
public class GetMe2Servlet {

    // Stores the application's context (allows access to the application's
    // resources)
    private Context context;

    /**
     * Constructor - pass in the application's context
     */
    public GetMe2Servlet(Context context) {
        // The context is the only field and is never replaced. Each public method hands it to
        // DeviceIdBuilder or VariableBasedTextConstants, and the preference helpers read
        // SharedPreferences and resource strings through it.
        this.context = context;
    }

    /**
     * Build up and call to the server so that we can get a prediction for the
     * given realtime request.
     */
    public Prediction getRealtimePrediction(RealtimeRequest req) {
        // A null status counts as available, so the request goes ahead. Only a status that reports
        // itself unavailable stops the call, and its own message is wrapped in a Prediction
        // instead of contacting the server.
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        if (status != null && !status.isAvailable())
            return new Prediction(status.constructErrorMessage());

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);

        // The query is joined by hand. location, routeId, tripId, paperTime and agencyId are
        // appended without encoding, and string concatenation writes a null value among them as
        // the text null.
        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("SingleRealtimePrediction");
        inputBuf.append("?location=" + req.getLocation());
        // stopId and stopCode are the only optional parameters. Each is left out entirely when
        // null, so a request may carry one, both or neither.
        if (req.getStopId() != null)
            inputBuf.append("&stopId=" + req.getStopId());
        if (req.getStopCode() != null)
            inputBuf.append("&stopCode=" + req.getStopCode());
        inputBuf.append("&routeId=" + req.getRouteId());
        inputBuf.append("&tripId=" + req.getTripId());
        inputBuf.append("&paperTime=" + req.getStartTime());
        inputBuf.append("&agencyId=" + req.getAgencyId());
        inputBuf.append("&androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());

        try {
            // A malformed URL, a connect or read timeout of 45000 milliseconds, or an HTTP error
            // status (which makes getInputStream throw) all end in the catch below with the same
            // connection-error message.
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            // The first readLine sits outside the inner try. An IOException before any data
            // arrives therefore reaches the outer catch and yields the connection-error
            // Prediction, not a partial parse.
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            // Lines are joined with no separator, which JSON tolerates. An IOException after the
            // first line only breaks the loop, and the text read so far is still handed to Gson.
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            // Gson returns null for an empty body, and this method returns that null unchanged
            // instead of substituting a message. Malformed JSON throws and becomes the
            // connection-error Prediction.
            Gson gson = new Gson();
            return gson.fromJson(buf.toString(),
                    Prediction.class);
        } catch (Exception e) {
            // Every exception, including parse errors and runtime errors raised while reading,
            // maps to this one message string.
            return new Prediction("Connection error, please try again later.");
        }
    }

    /**
     * Build up and call to the server so that we can get all the predictions
     * for the given realtime request.
     */
    public Body getRealtimePredictions(RealtimeRequest req) {
        // Follows the same status check, query building and parse as getRealtimePrediction. The
        // differences are the MultipleRealtimePredictions endpoint and the absence of routeId,
        // tripId and paperTime, so only stop, location and agency are sent.
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        if (status != null && !status.isAvailable())
            return new Body(status.constructErrorMessage());

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        // Without a route or trip in the query, the reply is a Body holding whatever predictions
        // the server returns for the stop rather than a single Prediction.
        inputBuf.append("MultipleRealtimePredictions");
        inputBuf.append("?location=" + req.getLocation());
        if (req.getStopId() != null)
            inputBuf.append("&stopId=" + req.getStopId());
        if (req.getStopCode() != null)
            inputBuf.append("&stopCode=" + req.getStopCode());
        inputBuf.append("&agencyId=" + req.getAgencyId());
        inputBuf.append("&androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();
            // As with the single prediction, an empty body parses to null and that null goes
            // straight back to the caller.
            return gson.fromJson(buf.toString(), Body.class);
        } catch (Exception e) {
            return new Body("Connection error, please try again later.");
        }
    }

    /**
     * Build up and call to the server so that we can find the closest location
     * based on the given latitude and longitude.
     */
    public Location getNearestLocation(double latitude, double longitude) {
        // The status check matches the other methods. The error is wrapped in a Location built
        // from the message, so callers must inspect the Location itself to tell an error from a
        // place.
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        if (status != null && !status.isAvailable())
            return new Location(status.constructErrorMessage());

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("ClosestLocation");
        // Coordinates go out as raw double text joined by a comma. For example, latitude -36.85
        // and longitude 174.75 give location=-36.85,174.75. Very small values print in exponent
        // form, as 0.0001 becomes 1.0E-4, and are sent that way.
        inputBuf.append("?location=" + latitude + "," + longitude);
        inputBuf.append("&androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");

        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();

            // A null parse from an empty body is returned unchanged. Malformed JSON throws and
            // becomes the connection-error Location.
            return gson.fromJson(buf.toString(), Location.class);
        } catch (Exception e) {
            return new Location("Connection error, please try again later.");
        }
    }

    /**
     * Build up and call to the server so that we can geocode the given from
     * and to addresses.
     */
    public GeofinderResponse getGeocodedAddress(GeocoderRequest request) {
        // No DeviceIdBuilder is used here. The device id sent further down comes from the request
        // object instead.
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        if (status != null && !status.isAvailable())
            return new GeofinderResponse(status.constructErrorMessage());

        // Unlike the other GET methods, this query starts with app_version. Every optional
        // parameter after it can then open with '&', whichever of them are present.
        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("Geocoder");

        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("?app_version="
                + varBasedTextConstants.getApplicationVersion());

        if (!StringUtil.isEmpty(request.getFrom())) {
            // '&' becomes "and" and the address is then URL-encoded, so "Smith & Jones St #2" is
            // sent as "Smith%20and%20Jones%20St%20%232". replaceAll takes a regex, but the pattern
            // holds no special character.
            inputBuf.append("&from="
                    + Uri.encode(request.getFrom().replaceAll("&", "and")));
        }
        // Each address is sent only when StringUtil.isEmpty reports it non-empty, so a request may
        // carry the from address, the to address, both or neither.
        if (!StringUtil.isEmpty(request.getTo())) {
            inputBuf.append("&to="
                    + Uri.encode(request.getTo().replaceAll("&", "and")));
        }
        // Latitude and longitude are strings on the request, and each is checked separately. One
        // can be sent without the other.
        if (!StringUtil.isEmpty(request.getCurrentLatitude())) {
            inputBuf.append("&currentLatitude=" + request.getCurrentLatitude());
        }
        if (!StringUtil.isEmpty(request.getCurrentLongitude())) {
            inputBuf.append("&currentLongitude="
                    + request.getCurrentLongitude());
        }

        // version and androidId come straight from the request, unencoded. Concatenation writes a
        // null in either as the text null.
        inputBuf.append("&version=" + request.getVersion());
        inputBuf.append("&androidId=" + request.getAndroidId());
        inputBuf.append("&channel=android");

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();
            GeofinderResponse response = gson.fromJson(buf.toString(),
                    GeofinderResponse.class);
            // The generic no-match message replaces the reply only when there are no geocoded
            // locations and StringUtil.isEmpty reports the server's errorMessage empty. A reply
            // carrying an errorMessage but no locations is returned as-is, so the server's wording
            // reaches the user. A null reply takes the fallback through both null checks.
            if ((response == null
                    || response.getGeocodedLocation() == null || response
                    .getGeocodedLocation().length == 0)
                    && (response == null || StringUtil.isEmpty(response
                            .getErrorMessage()))) {
                return new GeofinderResponse(
                        "Unable to find any matches for the entered address(es)");
            }

            return response;
        } catch (Exception e) {
            // Connection, timeout and parse failures all collapse into this one message.
            return new GeofinderResponse("Connection error, please try again later.");
        }
    }

    /**
     * Build up and call to the server so that we can get the stop times
     * between the requested stops.
     */
    public ProcessedStopTimes getStopTimesForStops(StopTimesForStopsRequest req) {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // This status path passes true as the second constructor argument, while both error paths
        // further down pass false. The flag is the only thing that separates the status case from
        // the others.
        if (status != null && !status.isAvailable())
            return new ProcessedStopTimes(status.constructErrorMessage(), true);

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("StopTimesForStops");
        // location goes out as given; the other stop and route values are each URL-encoded
        // first, so a space, '&' or quote in a name reaches the server as typed.
        inputBuf.append("?location=" + req.getLocation());
        inputBuf.append("&fromStopAgencyName="
                + Uri.encode(req.getFromStopAgencyName()));
        inputBuf.append("&fromStopId="
                + Uri.encode(req.getFromStopId()));
        inputBuf.append("&fromStopLat="
                + Uri.encode(req.getFromStopLat()));
        inputBuf.append("&fromStopLon="
                + Uri.encode(req.getFromStopLon()));
        // When departureOnly is set, all four to-stop parameters are left out rather than sent
        // empty. The server then receives only the origin stop and the route.
        if (!req.isDepartureOnly()) {
            inputBuf.append("&toStopAgencyName="
                    + Uri.encode(req.getToStopAgencyName()));
            inputBuf.append("&toStopId="
                    + Uri.encode(req.getToStopId()));
            inputBuf.append("&toStopLat="
                    + Uri.encode(req.getToStopLat()));
            inputBuf.append("&toStopLon="
                    + Uri.encode(req.getToStopLon()));
        }
        inputBuf.append("&routeId="
                + Uri.encode(req.getRouteId()));
        inputBuf.append("&routeAgencyId="
                + Uri.encode(req.getRouteAgencyId()));
        inputBuf.append("&routeShortName="
                + Uri.encode(req.getRouteShortName()));
        inputBuf.append("&routeLongName="
                + Uri.encode(req.getRouteLongName()));
        inputBuf.append("&androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());
        // version comes from Application.getApplicationType, whereas getGeocodedAddress takes its
        // version from the request.
        inputBuf.append("&version=" + Application.getApplicationType(context));

        // Time functionality
        Date date = new Date(req.getDateTime());
        // getDateTime is an epoch-millisecond value because it feeds new Date. The date, time,
        // offset, zone id and daylight flag are all derived from that one instant, so they
        // describe the requested moment, not the current time.
        int offset = DateUtil.getOffset(req.getDateTime());

        inputBuf.append("&date=" + DateUtil.dateToStringMdyy(date));
        inputBuf.append("&time=" + DateUtil.dateToStringHH24colonMM(date));
        inputBuf.append("&timezone_offset=" + offset);
        inputBuf.append("&timezone="
                + DateUtil.getTimezoneId(req.getDateTime()));

        // daylight_savings is decided for the requested date. A trip asked for across a clock
        // change gets the flag for its own day.
        if (DateUtil.isDaylightSavings(date))
            inputBuf.append("&daylight_savings=Y");
        else
            inputBuf.append("&daylight_savings=N");

        // The preference key is the RealtimeData string resource, and its default is true. A user
        // who never changed the setting therefore sends realtime=Y.
        if (sharedPreferences.getBoolean(context.getResources().getString(
                R.string.RealtimeData), true))
            inputBuf.append("&realtime=Y");
        else
            inputBuf.append("&realtime=N");

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();
            ProcessedStopTimes response = gson.fromJson(buf.toString(),
                    ProcessedStopTimes.class);
            // processedStopTimes is a collection checked with size(), not an array. As elsewhere,
            // a server errorMessage with no times is passed through unchanged, and only a silent
            // empty reply gets the generic message.
            if ((response == null
                    || response.getProcessedStopTimes() == null || response
                    .getProcessedStopTimes().size() == 0)
                    && (response == null || StringUtil.isEmpty(response
                            .getErrorMessage()))) {
                return new ProcessedStopTimes(
                        "Unable to find any times for the selected stops.",
                        false);
            }

            return response;
        } catch (Exception e) {
            // Every failure here passes false as the flag, matching the no-times fallback above.
            return new ProcessedStopTimes("Connection error, please try again later.", false);
        }
    }

    /**
     * Get all the routes for a location
     */
    public RouteList getRoutes(String location) {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // The status case again passes true as the flag, and the fallback and exception cases
        // below pass false.
        if (status != null && !status.isAvailable())
            return new RouteList(status.constructErrorMessage(), true);

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("Routes");
        // location is appended raw, so a value containing '&', '=' or a space changes the query as
        // sent.
        inputBuf.append("?location=" + location);
        inputBuf.append("&androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());
        inputBuf.append("&version=" + Application.getApplicationType(context));
        if (sharedPreferences.getBoolean(context.getResources().getString(
                R.string.RealtimeData), true))
            inputBuf.append("&realtime=Y");
        else
            inputBuf.append("&realtime=N");

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();

            RouteList response = gson.fromJson(buf.toString(), RouteList.class);
            // The fallback fires for a null reply, or for a null or zero-length routes array with
            // an empty errorMessage. A server errorMessage is returned untouched.
            if ((response == null || response.getRoutes() == null || response
                    .getRoutes().length == 0)
                    && (response == null || StringUtil.isEmpty(response
                            .getErrorMessage()))) {
                return new RouteList("Unable to find any routes for the selected location.", false);
            }

            return response;
        } catch (Exception e) {
            // Any exception, including a parse error, becomes this message.
            return new RouteList("Connection error, please try again later.", false);
        }
    }

    /**
     * Checks with the server to determine if a timetable update is due or not.
     * 
     * @return true if timetable update required, false otherwise.
     */
    public boolean getTimetableUpdateRequired(String location,
            Date lastUpdated) {
        // An unavailable service reports no update. Callers receive false both when no update is
        // needed and when the server could not be asked.
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        if (status != null && !status.isAvailable())
            return false;

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);

        // The number of stored routes for this location comes from StoredRouteFactory before any
        // network work and is sent as routeNum.
        StoredRouteFactory routeFac = new StoredRouteFactory(context);

        // Determine how many routes are stored for the user, so we can send this
        // information
        int numRoutes = routeFac.getRouteNumForLocation(location);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("TimetableUpdateRequired");
        inputBuf.append("?location=" + location);
        inputBuf.append("&routeNum=" + String.valueOf(numRoutes));
        // lastUpdated is formatted with the same DateUtil helper that the stop-time and trip
        // queries use for their date parameter.
        inputBuf.append("&lastUpdated=" + DateUtil.dateToStringMdyy(lastUpdated));
        inputBuf.append("&androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());
        inputBuf.append("&version=" + Application.getApplicationType(context));

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();
            TimetableUpdateResponse data = gson.fromJson(buf.toString(),
                    TimetableUpdateResponse.class);
            // A null parse, as from an empty body, reads as no update. Otherwise the server's
            // isUpdate flag alone decides the result.
            if (data == null) {
                return false;
            } else {
                return data.isUpdate();
            }
        } catch (Exception e) {
            // Every exception returns false, so a failed check never triggers a timetable
            // download.
            return false;
        }
    }

    /**
     * Get all the stops for a route
     */
    public StopList getStops(String location, String routeId, String agencyId) {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // The status case passes true as the flag, and the fallback and exception cases below pass
        // false.
        if (status != null && !status.isAvailable())
            return new StopList(status.constructErrorMessage(), true);

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("Stops");
        inputBuf.append("?location=" + location);
        // routeId and agencyId are URL-encoded before being joined into the query; location is
        // not.
        inputBuf.append("&routeId=" + Uri.encode(routeId));
        inputBuf.append("&agencyId=" + Uri.encode(agencyId));
        inputBuf.append("&androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());
        inputBuf.append("&version=" + Application.getApplicationType(context));

        if (sharedPreferences.getBoolean(context.getResources().getString(
                R.string.RealtimeData), true))
            inputBuf.append("&realtime=Y");
        else
            inputBuf.append("&realtime=N");

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));

            Gson gson = new Gson();
            // Gson reads the stream directly instead of a pre-joined string. An IOException in
            // mid-body is therefore not swallowed and becomes the connection-error StopList.
            StopList response = gson.fromJson(reader, StopList.class);

            reader.close();

            // tripVariant is a collection checked with size(). A reply with no trip variants and
            // no errorMessage gets the generic no-stops message.
            if ((response == null || response.getTripVariant() == null || response
                    .getTripVariant().size() == 0)
                    && (response == null || StringUtil.isEmpty(response
                            .getErrorMessage()))) {
                return new StopList("Unable to find any stops for the selected route.", false);
            }

            return response;
        } catch (Exception e) {
            return new StopList("Connection error, please try again later.", false);
        }
    }

    /**
     * Build up and call to the server so that we can plan a trip between the
     * requested places.
     */
    public Planner getTripPlanner(TripPlannerRequest request) {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // The status case passes true as the flag, and the fallback and exception cases below pass
        // false.
        if (status != null && !status.isAvailable())
            return new Planner(status.constructErrorMessage(), true);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("TripPlanner");
        // The origin and destination come in one of two forms. Either they are free-text
        // addresses, optionally with the device position as currentLocation, or they are explicit
        // coordinate pairs sent as fromPlace and toPlace.
        if (request.isFromToAddressSearch()) {
            // '&' becomes "and", as for the geocoder, since encodeQuery below would leave it to
            // split the query.
            inputBuf.append("?fromAddress=" + request.getFromAddress().replaceAll("&", "and"));
            inputBuf.append("&toAddress=" + request.getToAddress().replaceAll("&", "and"));

            if (request.isFromToAddressSearchWithMyLocation()) {
                inputBuf.append("&currentLocation=" + request.getCurrentLat()
                        + "," + request.getCurrentLon());
            }
        } else {
            // Coordinates are joined with a comma, so fromLat -36.8 and fromLon 174.7 give
            // fromPlace=-36.8,174.7.
            inputBuf.append("?fromPlace=" + request.getFromLat() + "," + request.getFromLon());
            inputBuf.append("&toPlace=" + request.getToLat() + "," + request.getToLon());
        }
        // location is optional here and is sent only when StringUtil.isEmpty reports it non-empty.
        if (!StringUtil.isEmpty(request.getLocation()))
            inputBuf.append("&location=" + request.getLocation());

        // The date, time, offset, zone and daylight flag all come from the single requested
        // instant, as in getStopTimesForStops.
        Date date = new Date(request.getDateTime());
        int offset = DateUtil.getOffset(request.getDateTime());
        inputBuf.append("&date=" + DateUtil.dateToStringMdyy(date));
        inputBuf.append("&time=" + DateUtil.dateToStringHH24colonMM(date));
        inputBuf.append("&timezone_offset=" + offset);
        inputBuf.append("&timezone="
                + DateUtil.getTimezoneId(request.getDateTime()));
        if (DateUtil.isDaylightSavings(date))
            inputBuf.append("&daylight_savings=Y");
        else
            inputBuf.append("&daylight_savings=N");

        // bored_suggestion is always sent as Y or N, and it also controls whether the per-mode
        // flags below are added.
        if (request.isBoredSuggestion()) {
            inputBuf.append("&bored_suggestion=Y");
        } else {
            inputBuf.append("&bored_suggestion=N");
        }

        inputBuf.append("&timezone_offset=" + offset);
        inputBuf.append("&format=JSON");

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // maxWalkDistance is the stored string preference with default "1500". It is sent exactly
        // as stored, with no parsing or range check. These preference reads run before the try
        // block, so any exception they raise reaches the caller instead of becoming a Planner
        // message.
        inputBuf.append("&maxWalkDistance="
                + sharedPreferences
                        .getString(context.getResources().getString(
                                R.string.MaxWalkDistance), "1500"));

        // getModes always begins with WALK and then adds only the transit modes whose preferences
        // read exactly "true".
        inputBuf.append("&mode=" + getModes());

        // For a bored suggestion, none of the rentedBicycles, bicycle, car or walk flags are sent.
        // Otherwise each is sent only as Y, and leaving it out means off. Walk defaults to "false"
        // and the others to "true", so with nothing stored the query gains rentedBicycles, bicycle
        // and car but not walk.
        if (!request.isBoredSuggestion()) {
            if (getMode(R.string.RentedBicycle)) {
                inputBuf.append("&rentedBicycles=Y");
            }
            if (getMode(R.string.Bicycle)) {
                inputBuf.append("&bicycle=Y");
            }
            if (getMode(R.string.Car)) {
                inputBuf.append("&car=Y");
            }
            if (getMode(R.string.Walk, "false")) {
                inputBuf.append("&walk=Y");
            }
        }

        // minTransferTime defaults to "90" and is sent as stored. optimize is fixed to TRANSFERS
        // whatever the preferences say.
        inputBuf.append("&minTransferTime=" + getMinimumTransferTime());
        inputBuf.append("&optimize=TRANSFERS");
        // arriveBy is appended as whatever text getArriveBy yields, with no translation.
        inputBuf.append("&arriveBy=" + request.getArriveBy());
        inputBuf.append("&version=" + Application.getApplicationType(context));

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);
        inputBuf.append("&androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());
        if (sharedPreferences.getBoolean(context.getResources().getString(
                R.string.RealtimeData), true))
            inputBuf.append("&realtime=Y");
        else
            inputBuf.append("&realtime=N");

        try {
            // Only this call passes the URL through URIUtil.encodeQuery, which escapes characters
            // a query may not hold; the addresses above rely on it for everything but '&'.
            URL url = new URL(URIUtil.encodeQuery(inputBuf.toString()));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();

            Planner response = gson.fromJson(buf.toString(), Planner.class);
            // The fallback needs a missing plan, missing itineraries or a zero-length itineraries
            // array, together with an empty errorMessage. A plan that has itineraries is returned
            // even when the server also set an error message.
            if ((response == null
                    || response.getPlan() == null
                    || response.getPlan().getItineraries() == null || response
                    .getPlan().getItineraries().length == 0)
                    && (response == null || StringUtil.isEmpty(response
                            .getErrorMessage()))) {
                return new Planner("Unable to find any trips between the selected locations.", false);
            }

            return response;
        } catch (Exception e) {
            // Encoding, connection, timeout and parse failures all become this message with the
            // flag false.
            return new Planner("Connection error, please try again later.", false);
        }
    }

    /**
     * Retrieve a shared preference
     */
    private String getSharedPreferenceValue(int id, String defaultValue) {
        // Preference keys are string resources looked up by id. Values are read with getString,
        // which throws ClassCastException when a preference under that key was stored with another
        // type.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sharedPreferences.getString(context
                .getResources().getString(id), defaultValue);
    }

    /**
     * Retrieves the users's minimum transfer time
     * 
     * @return The user's minimum transfer time
     */
    private String getMinimumTransferTime() {
        // The default "90" applies only when no value is stored. A stored value is returned as-is,
        // including an empty string.
        return getSharedPreferenceValue(
                R.string.MinTransferTime, "90");
    }

    /**
     * Retrieve the supplied modes all as a comma separated list.
     * 
     * @return A comma separated list of the selected modes.
     */
    private String getModes() {
        // WALK is appended first, so the buffer is never empty when the checked modes follow and
        // every later entry is preceded by a comma. With Bus and Train on and all others off, the
        // result is WALK,BUS,RAIL,SUBWAY. With nothing stored, every mode defaults on.
        StringBuffer modes = new StringBuffer();

        appendMode(modes, Leg.Mode.WALK);

        if (getMode(R.string.Bus)) {
            appendMode(modes, Leg.Mode.BUS);
        }
        if (getMode(R.string.Ferry)) {
            appendMode(modes, Leg.Mode.FERRY);
        }
        if (getMode(R.string.Tram)) {
            appendMode(modes, Leg.Mode.TRAM);
        }
        if (getMode(R.string.Train)) {
            // The single Train preference enables two server modes, RAIL and SUBWAY, and turning
            // it off removes both.
            appendMode(modes, Leg.Mode.RAIL);
            appendMode(modes, Leg.Mode.SUBWAY);
        }
        if (getMode(R.string.CableCar)) {
            appendMode(modes, Leg.Mode.CABLE_CAR);
        }
        if (getMode(R.string.Gondola)) {
            appendMode(modes, Leg.Mode.GONDOLA);
        }
        if (getMode(R.string.Funicular)) {
            appendMode(modes, Leg.Mode.FUNICULAR);
        }

        return modes.toString();
    }

    /**
     * Append a mode to the supplied StringBuffer, will insert a comma if there
     * is already content in the StringBuffer.
     * 
     * @param modes
     *            The buffer for the modes
     * @param mode
     *            The mode to append
     */
    private void appendMode(StringBuffer modes, Leg.Mode mode) {
        // A comma goes in only when something is already present, which avoids a leading comma.
        // Since getModes always writes WALK first, only the first call skips it.
        if (modes.length() > 0) {
            modes.append(",");
        }

        // The enum constant's name is sent verbatim, for example CABLE_CAR, so the server's mode
        // names must match Leg.Mode.
        modes.append(mode.name());
    }

    /**
     * Retrieves whether a mode is enabled/disabled by looking up the shared
     * preference.
     * 
     * @param id
     *            The resource id to lookup
     * @return The value of the shared preference
     */
    private boolean getMode(int id) {
        // Transit modes default to enabled. A mode stays on until its preference holds something
        // other than "true".
        return getMode(id, "true");
    }

    /**
     * Retrieves whether a mode is enabled/disabled by looking up the shared
     * preference.
     * 
     * @param id
     *            The resource id to look up
     * @param defaultValue
     *            The default value for the shared preference
     * @return The value of the shared preference
     */
    private boolean getMode(int id, String defaultValue) {
        // Only the exact string "true" counts as enabled. "TRUE", "yes" or any other text reads as
        // disabled.
        return getSharedPreferenceValue(id, defaultValue).equals("true");
    }

    /**
     * Build up and call to the server so that we can find the all the locations
     */
    public Location[] getAllLocations() {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // Errors come back as a one-element array holding a Location built from the message. The
        // return value is never null, but an empty JSON array is returned as a zero-length array.
        if (status != null && !status.isAvailable())
            return new Location[] { new Location(
                status.constructErrorMessage()) };

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("AllLocations");
        // No location or coordinate is sent, only the device id, channel and app version.
        inputBuf.append("?androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();
            Location[] locations = gson.fromJson(buf.toString(),
                    Location[].class);

            // A null parse, as from an empty body, is replaced with the one-element error array
            // rather than returned as null.
            if (locations == null) {
                locations = new Location[] { new Location(
                        "Connection error, please try again later.") };
            }

            return locations;
        } catch (Exception e) {
            // Exceptions produce the same one-element array shape, so callers handle every failure
            // by reading that single Location.
            return new Location[] { new Location(
                    "Connection error, please try again later.") };
        }
    }

    /**
     * Enquire with the server about the latest news.
     * 
     * @return the latest news enquiry result
     */
    public EnquireLatestNewsResult getEnquireLatestNews() {
        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);

        // The query carries no location or content parameters, only the device id, channel and app
        // version. No StatusRetriever check runs before it, so the request is sent whatever the
        // service status.
        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("EnquireLatestNews");
        inputBuf.append("?androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();
            EnquireLatestNewsResult result = gson.fromJson(buf.toString(),
                    EnquireLatestNewsResult.class);

            // A null parse is replaced with an error result, so the return value is never null.
            if (result == null) {
                result = new EnquireLatestNewsResult(
                        "Connection error, please try again later.");
            }

            return result;
        } catch (Exception e) {
            return new EnquireLatestNewsResult(
                    "Connection error, please try again later.");
        }
    }

    /**
     * Retrieve the latest news from the server.
     * 
     * @return the latest news
     */
    public LatestNewsResult[] getLatestNews() {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // An unavailable status gives a one-element array holding the status message, matching the
        // shape used by getAllLocations.
        if (status != null && !status.isAvailable())
            return new LatestNewsResult[] { new LatestNewsResult(
                status.constructErrorMessage()) };

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("LatestNews");
        inputBuf.append("?androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();
            LatestNewsResult[] results = gson.fromJson(buf.toString(),
                    LatestNewsResult[].class);

            // A null parse becomes a one-element error array. An empty JSON array passes through
            // with zero length.
            if (results == null) {
                results = new LatestNewsResult[] { new LatestNewsResult(
                        "Connection error, please try again later.") };
            }

            return results;
        } catch (Exception e) {
            return new LatestNewsResult[] { new LatestNewsResult(
                    "Connection error, please try again later.") };
        }
    }

    /**
     * Build up and call the server to get all the things to do around the
     * given latitude and longitude.
     */
    public AllThingsToDo getThingsToDo(double latitude, double longitude) {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // The status message is wrapped in an AllThingsToDo rather than in a separate error type.
        if (status != null && !status.isAvailable())
            return new AllThingsToDo(status.constructErrorMessage());

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("ThingsToDo");
        inputBuf.append("?androidId=" + deviceIdBuilder.getDeviceId());
        inputBuf.append("&channel=android");
        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        inputBuf.append("&app_version="
                + varBasedTextConstants.getApplicationVersion());
        // Coordinates are appended last, after app_version, as a raw comma-joined pair in the same
        // form getNearestLocation uses.
        inputBuf.append("&location=" + latitude + "," + longitude);

        try {
            URL url = new URL(inputBuf.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(45000);
            conn.setConnectTimeout(45000);
            conn.setRequestProperty("Content-Type", "application/json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = reader.readLine();

            StringBuffer buf = new StringBuffer();
            while (line != null) {
                buf.append(line);
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
            }

            Gson gson = new Gson();
            AllThingsToDo thingsToDo = gson.fromJson(buf.toString(),
                    AllThingsToDo.class);

            // A null parse is replaced with an error result, so callers never receive null.
            if (thingsToDo == null) {
                thingsToDo = new AllThingsToDo(
                        "Connection error, please try again later.");
            }

            return thingsToDo;
        } catch (Exception e) {
            return new AllThingsToDo("Connection error, please try again later.");
        }
    }

    /**
     * Send a comment to the server.
     */
    public ThingsToDoCommentResponse sendThingsToDoComment(
            ThingsToDoCommentRequest comment) {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // The status case reports false with the status message, the same shape the failure paths
        // below use.
        if (status != null && !status.isAvailable())
            return new ThingsToDoCommentResponse(false,
                    status.constructErrorMessage());

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);
        // The caller's request object is changed in place. androidId, appVersion and channel are
        // set on it before it is serialized, so these three fields always carry this device's
        // values, whatever the caller put there.
        comment.setAndroidId(deviceIdBuilder.getDeviceId());

        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        comment.setAppVersion(varBasedTextConstants.getApplicationVersion());
        comment.setChannel("android");

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("ThingsToDoComment");

        try {
            // Apache HttpClient is used for the POST, with connection and socket timeouts of 45000
            // milliseconds each, matching the GET calls. A new client is created on every call.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    45000);
            HttpConnectionParams.setSoTimeout(httpParams, 45000);
            HttpClient client = new DefaultHttpClient(httpParams);

            // The endpoint URL has no query string. Everything the server receives travels in the
            // JSON body.
            HttpPost request = new HttpPost(inputBuf.toString());

            Gson gson = new Gson();
            String payload = gson.toJson(comment);

            // The whole request object, including the fields just set, is serialized to JSON and
            // sent as UTF-8 bytes. UTF8 is a charset name Java accepts.
            request.setEntity(new ByteArrayEntity(payload.getBytes("UTF8")));
            // Any HTTP status reaches the parse step, so the reply body alone decides the result.
            // A body that is not valid JSON for the response type throws and becomes the failure
            // response.
            HttpResponse response = client.execute(request);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));

            // Gson reads the response stream directly. An empty body parses to null and is handled
            // just below.
            ThingsToDoCommentResponse returnResponse = gson.fromJson(reader,
                    ThingsToDoCommentResponse.class);
            reader.close();

            // A null parse becomes a failed response with the send-comment message, so the return
            // value is never null.
            if (returnResponse == null) {
                returnResponse = new ThingsToDoCommentResponse(false,
                        "Unable to send comment, please try again.");
            }

            return returnResponse;
        } catch (Exception e) {
            return new ThingsToDoCommentResponse(false,
                    "Unable to send comment, please try again.");
        }
    }

    /**
     * Send some feedback to the server.
     */
    public FeedbackResponse sendFeedback(FeedbackRequest req) {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // The status case reports false with the status message, the same shape the failure paths
        // below use.
        if (status != null && !status.isAvailable())
            return new FeedbackResponse(false, status.constructErrorMessage());

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);
        // As with comments, the caller's feedback object gains androidId, appVersion and channel
        // before serialization, overwriting any values already set.
        req.setAndroidId(deviceIdBuilder.getDeviceId());

        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        req.setAppVersion(varBasedTextConstants.getApplicationVersion());
        req.setChannel("android");

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("Feedback");

        try {
            // The timeouts, one client per call and the bare endpoint URL are the same as in
            // sendThingsToDoComment.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    45000);
            HttpConnectionParams.setSoTimeout(httpParams, 45000);
            HttpClient client = new DefaultHttpClient(httpParams);

            HttpPost request = new HttpPost(inputBuf.toString());

            Gson gson = new Gson();
            String payload = gson.toJson(req);

            // The feedback object is sent as UTF-8 JSON, and the reply is parsed straight from the
            // response stream below.
            request.setEntity(new ByteArrayEntity(payload.getBytes("UTF8")));
            HttpResponse response = client.execute(request);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));

            FeedbackResponse returnResponse = gson.fromJson(reader,
                    FeedbackResponse.class);
            reader.close();

            // A null parse, as from an empty body, becomes a failed FeedbackResponse with the
            // fixed retry message.
            if (returnResponse == null) {
                returnResponse = new FeedbackResponse(false,
                        "Unable to send feedback, please try again later.");
            }

            return returnResponse;
        } catch (Exception e) {
            // Every exception, including a parse error or a failed UTF8 lookup, returns false with
            // this message.
            return new FeedbackResponse(false,
                    "Unable to send feedback, please try again later.");
        }
    }

    /**
     * Send a suggestion to the server.
     */
    public ThingsToDoSuggestionResponse sendThingsToDoSuggestion(
            ThingsToDoSuggestionRequest suggestion) {
        AnywhereStatus status = StatusRetriever.retrieveStatus();

        // The status case reports false with the status message, the same shape the failure paths
        // below use.
        if (status != null && !status.isAvailable())
            return new ThingsToDoSuggestionResponse(false,
                status.constructErrorMessage());

        // Get a unique id for this device for demographics/statistics
        // information
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(context);
        // The caller's suggestion object is filled with androidId, appVersion and channel in place
        // before it is serialized.
        suggestion.setAndroidId(deviceIdBuilder.getDeviceId());

        VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(
                context);
        suggestion.setAppVersion(varBasedTextConstants.getApplicationVersion());
        suggestion.setChannel("android");

        StringBuffer inputBuf = new StringBuffer();
        inputBuf.append("http://server.example:8083/GetMe2OnlineServer/");
        inputBuf.append("ThingsToDoSuggestion");

        try {
            // The timeouts, one client per call and the bare endpoint URL are the same as in
            // sendThingsToDoComment.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    45000);
            HttpConnectionParams.setSoTimeout(httpParams, 45000);
            HttpClient client = new DefaultHttpClient(httpParams);

            HttpPost request = new HttpPost(inputBuf.toString());

            Gson gson = new Gson();
            String payload = gson.toJson(suggestion);

            // The suggestion is sent as UTF-8 JSON. Whatever body the server returns is parsed as
            // a ThingsToDoSuggestionResponse.
            request.setEntity(new ByteArrayEntity(payload.getBytes("UTF8")));
            HttpResponse response = client.execute(request);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));

            ThingsToDoSuggestionResponse returnResponse = gson.fromJson(reader,
                    ThingsToDoSuggestionResponse.class);
            reader.close();

            // A null parse becomes a failed response with the send-suggestion message, so the
            // return value is never null.
            if (returnResponse == null) {
                returnResponse = new ThingsToDoSuggestionResponse(false,
                        "Unable to send suggestion, please try again.");
            }

            return returnResponse;
        } catch (Exception e) {
            // Connection, timeout and parse failures all return false with this one message.
            return new ThingsToDoSuggestionResponse(false,
                    "Unable to send suggestion, please try again.");
        }
    }
}
