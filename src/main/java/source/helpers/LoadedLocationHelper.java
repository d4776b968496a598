/*
 * Checks in the background whether the stored location's timetable needs updating, and records the
 * answer as a Y or N flag on that location's loaded-location row. updateLoadedLocation reads the
 * location and its loaded-location record on the calling thread. It then starts an AsyncTask whose
 * background step asks GetMe2Servlet, and whose completion step writes the flag back through
 * LoadedLocationFactory.
 */
package source.helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import source.db.loadedlocation.LoadedLocation;
import source.db.loadedlocation.LoadedLocationFactory;
import source.db.location.Location;
import source.db.location.LocationFactory;
import source.servlets.GetMe2Servlet;

public class LoadedLocationHelper{

	private Context context;
	
	public LoadedLocationHelper(Context context){
		this.context = context;
	}
	
	public void updateLoadedLocation(){
		LocationFactory locationFac = new LocationFactory(context);
		locationFac.buildTable();
		Location location = locationFac.retrieveLocation();
		if(location != null){
			LoadedLocationFactory loadedLocFac = new LoadedLocationFactory(context);
			loadedLocFac.buildTable();
			LoadedLocation loadedLoc = loadedLocFac.retrieveLoadedLocation(location.getLocation());
			// Skipped when there is no loaded-location record or its flag is already "Y", so a
			// pending update is not checked again. The last-updated time is passed as a string
			// because the task takes String parameters.
			if(loadedLoc != null && !"Y".equals(loadedLoc.getUpdateRequired())){
				new ProcessShouldTimetableBeUpdatedTask().execute(location.getLocation(), String.valueOf(loadedLoc.getLastUpdated()));
			}
		}
	}
	
	private class ProcessShouldTimetableBeUpdatedTask extends AsyncTask<String, String, Boolean>{

		private String location;
		
		@Override
		protected Boolean doInBackground(String... params) {			
			GetMe2Servlet servlet = new GetMe2Servlet(context);
			location = params[0];
			// Reverses the String.valueOf from updateLoadedLocation, giving back the millisecond
			// timestamp that Date expects.
			long lastUpdatedLong = Long.valueOf(params[1]);
			Date lastUpdated = new Date(lastUpdatedLong);
			return servlet.getTimetableUpdateRequired(location, lastUpdated);
			
		}		
		
		@Override
		protected void onPostExecute(Boolean updateRequired){
			LoadedLocationFactory loadedLocFac = new LoadedLocationFactory(context);
			// Re-reads the row after the network call instead of reusing the earlier copy, so only
			// the flag is changed on top of the latest stored values.
			LoadedLocation ll = loadedLocFac.retrieveLoadedLocation(location);
			if(updateRequired){
				ll.setUpdateRequired("Y");
			}
			else{
				ll.setUpdateRequired("N");
			}
			loadedLocFac.addOrUpdateLoadedLocation(ll);
		}
		
	}	
	
	
	
	
}
