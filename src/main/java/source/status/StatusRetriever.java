package source.status;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

// Class that retrieves the anywhere status
public class StatusRetriever {
    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    public static AnywhereStatus retrieveStatus() {
        // Network and parse failures both fall back to a default available status. An empty
        // document makes Gson return null, so callers must still handle null.
        AnywhereStatus status;
        // Try to retrieve the status. Assume that Anywhere is available (versus not available) in case there's an exception.
        try {
            // Create the URL to retrieve the status
            URL url = new URL("http://status.example/getme2/anywherestatus.txt");
            // Create a buffered reader for grabbing the text and append the status document to a string buffer
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer buf = new StringBuffer();
            String line;
            // readLine drops line breaks, so lines are joined with none between them. JSON
            // whitespace is optional, so this still parses.
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
            in.close();
            // Convert JSON representation of results to a Status object
            Gson gson = new Gson();
            // Malformed JSON throws here, and the catch turns it into the available default.
            status = gson.fromJson(buf.toString(), AnywhereStatus.class);
        } catch (Exception e) {
            // Assume it's available...
            status = new AnywhereStatus();
        }
        return status;
    }
}
