/*
 * Describes one transit route and turns its numeric route type and its alert texts into display
 * strings. getRouteTypeString maps the number through ROUTE_TYPE_NAMES, whose order must match the
 * type numbers 0 to 7. hasAlert and constructAlert both go through joinAlerts, so a route whose
 * alerts are null, empty or only whitespace counts as having none. The fields have no setters and
 * are read-only to callers.
 */
package source.opentripplanner.ws.api.transit;

import java.io.Serializable;

/**
 * One route as the server describes it. Gson fills it, so each field name is its JSON key.
 * routeType is the GTFS route type (0 tram, 1 subway, 2 rail, 3 bus, 4 ferry, 5 cable car,
 * 6 gondola, 7 funicular).
 */
public class RouteType implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Route id and agency
    private AgencyAndId id;
    // Short name, e.g. "42"
    private String routeShortName;
    // Long name
    private String routeLongName;
    // Description
    private String routeDesc;
    // Web page of the route
    private String routeUrl;
    // Colour as RRGGBB
    private String routeColor;
    // GTFS route type
    private int routeType;
    // Service alerts for the route, may be null
    private String[] alerts;

    //-----------------------------------------------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------------------------------------------
    // Names of the GTFS route types 0 to 7, as DrawableItemHelper and Leg.Mode spell them
    private static final String[] ROUTE_TYPE_NAMES = { "TRAM", "SUBWAY", "RAIL", "BUS", "FERRY", "CABLE_CAR",
            "GONDOLA", "FUNICULAR" };

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Returns the transport type name of routeType, e.g. "BUS" for 3. A type outside 0 to 7 is
     * returned as its number.
     */
    public String getRouteTypeString() {
        // The bounds check stops a negative or larger type number from indexing past the array: 3
        // passes and gives "BUS", while 700 falls through and gives "700".
        if (routeType >= 0 && routeType < ROUTE_TYPE_NAMES.length) {
            return ROUTE_TYPE_NAMES[routeType];
        }
        return Integer.toString(routeType);
    }

    // True when the route carries at least one non-empty alert
    public boolean hasAlert() {
        // Builds the whole joined text just to test its length, so alerts that are only blanks,
        // such as "  ", give false.
        return constructAlert().length() > 0;
    }

    // Joins the route's alerts into one message, one alert per paragraph
    public String constructAlert() {
        return joinAlerts(alerts);
    }

    /**
     * Joins the non-empty texts with a blank line between them; null gives "".
     */
    public static String joinAlerts(String[] alerts) {
        StringBuffer buf = new StringBuffer();
        if (alerts != null) {
            for (int i = 0; i < alerts.length; i++) {
                if (alerts[i] != null && alerts[i].trim().length() > 0) {
                    // The separator goes in only after something is already in the buffer, so
                    // skipped blanks never leave leading or doubled gaps: {"A", " ", null, " B "}
                    // gives "A\n\nB".
                    if (buf.length() > 0) {
                        buf.append("\n\n");
                    }
                    // Each alert is trimmed before it is appended, so spaces or newlines around an
                    // alert never widen the blank line between paragraphs.
                    buf.append(alerts[i].trim());
                }
            }
        }
        return buf.toString();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public AgencyAndId getId() {
        return id;
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public String getRouteLongName() {
        return routeLongName;
    }

    public String getRouteDesc() {
        return routeDesc;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public String getRouteColor() {
        return routeColor;
    }

    public int getRouteType() {
        // Returns the raw number, including values outside 0 to 7 that getRouteTypeString leaves
        // as digits.
        return routeType;
    }
}
