/*
 * Lists each downloaded timetable location with its approximate stored size and deletes a
 * location's data when its row is tapped. onCreate calls loadTimetables, which reads every
 * LoadedLocation record and hands the list to loadLocations to rebuild the table, one
 * TimetableManagementTableRow per location carrying that location. A background task then walks
 * the rows, sums each location's bytes from the route, stop and variant factories, stores the
 * total on the location and publishes the row so its "Calculating..." text is replaced.
 * removeLocation deletes from all four stores and rebuilds the table, which starts the size task
 * again.
 */
package presentation.statictimetable.management;

import SolbeDex.source.R;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import presentation.PresentationUtil;

import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.db.loadedlocation.LoadedLocation;
import source.db.loadedlocation.LoadedLocationFactory;
import source.db.routes.StoredRouteFactory;
import source.db.stops.StoredStopFactory;
import source.db.variant.VariantFactory;

public class TimetableManagement extends ExtendedActivity {

	private LoadedLocationFactory llFac = new LoadedLocationFactory(this);

	private StoredRouteFactory storedRouteFac = new StoredRouteFactory(this);

	private StoredStopFactory storedStopFac = new StoredStopFactory(this);

	private VariantFactory variantFac = new VariantFactory(this);

	/**
	 * In-memory copy of the stored locations; loadLocations renders from it and removeLocation
	 * removes from it, so it must match what the database holds.
	 */
	private ArrayList<LoadedLocation> loadedLocations = new ArrayList<LoadedLocation>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.timetable_management_layout);

		loadTimetables();
	}

	private void loadTimetables() {
		// buildTable is called on the factory before reading, the same pattern getBytesForLocation
		// follows for each factory it queries.
		this.llFac.buildTable();
		this.loadedLocations = llFac.retrieveAll();

		loadLocations();
	}

	private void loadLocations() {
		TableLayout locationsTable = (TableLayout) this
				.findViewById(R.id.locationsTable);
		// Clearing first makes every call redraw from scratch, which is how a removed location's
		// row disappears after removeLocation.
		locationsTable.removeAllViews();
		for (LoadedLocation loadedLocation : loadedLocations) {
			this.addLineSpacer(locationsTable);
			this.addTableRow(locationsTable, loadedLocation, false);
		}

		// With no locations only a single spacer is added and the hidden locationsText view is
		// made visible instead of any rows.
		if (this.loadedLocations.size() == 0) {
			this.addLineSpacer(locationsTable);
			TextView locationsText = (TextView) this
					.findViewById(R.id.locationsText);
			locationsText.setVisibility(View.VISIBLE);
		}

		// A fresh task is started on every rebuild, so sizes are recalculated after each removal
		// as well as on first load.
		new ProcessUpdateLocationsTask().execute();

	}

	/**
	 * Sums the bytes stored for one location across routes, stops and variants; for example 40000
	 * + 20000 + 4000 gives 64000, shown as 62 kilobytes after integer division by 1024.
	 */
	private int getBytesForLocation(String location) {
		storedRouteFac.buildTable();
		int total = storedRouteFac.getTotalBytesForLocation(location);

		storedStopFac.buildTable();
		total += storedStopFac.getTotalBytesForLocation(location);

		variantFac.buildTable();
		total += variantFac.getTotalBytesForLocation(location);

		return total;
	}

	/**
	 * When spacer is true a line is appended after the row; loadLocations passes false because it
	 * adds its spacer before each row.
	 */
	private void addTableRow(TableLayout table, LoadedLocation loadedLocation,
			boolean spacer) {

		TimetableManagementTableRow row = new TimetableManagementTableRow(this);
		row.setBackgroundResource(R.layout.green_list_selector_background);
		row.setOrientation(TableRow.VERTICAL);

		row.setLoadedLocation(loadedLocation);

		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setMinimumHeight(PresentationUtil.getDIP(this
				.getApplicationContext(), 50));

		StandardTextView headerView = new StandardTextView(this);
		headerView.setCustomPadding(15, 5, 15, 0);
		headerView.setText(loadedLocation.getCity());
		headerView.setTextSize(16);
		headerView.setTextColor(Color.WHITE);
		headerView.setTypeface(null, Typeface.BOLD);
		ll.addView(headerView);

		StandardTextView descriptionView = new StandardTextView(this);
		descriptionView.setGravity(Gravity.LEFT);
		descriptionView.setCustomPadding(15, 0, 15, 5);
		descriptionView.setSingleLine(false);
		// A total of zero is treated as not yet computed; the "Calculating..." text is exactly
		// what onProgressUpdate searches for, so the two strings must stay identical.
		if (loadedLocation.getTotal() == 0) {
			descriptionView.setText("Calculating...");
		} else {
			descriptionView.setText("Approximately "
					+ loadedLocation.getTotal() / 1024
					+ " kilobytes, tap to remove.");
		}

		descriptionView.setTextColor(Color.WHITE);
		descriptionView.setTextSize(13);
		ll.addView(descriptionView);

		row.addView(ll);

		table.addView(row);

		// The handler reads the location back from the tapped row itself, so each row removes the
		// location it was built with.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				TimetableManagementTableRow tableRow = (TimetableManagementTableRow) arg0;
				removeLocation(tableRow.getLoadedLocation());
			}
		});

		if (spacer)
			this.addLineSpacer(table);

		this.registerForContextMenu(row);
	}

	private void removeLocation(LoadedLocation locationToRemove) {
		Iterator<LoadedLocation> it = loadedLocations.iterator();

		while (it.hasNext()) {
			LoadedLocation location = it.next();

			// Remove the location with a matching ID along with its data.
			if (location.getId() == locationToRemove.getId()) {
				// delete variants
				variantFac.deleteVariantsForLocation(location.getLocation());

				// delete stops
				storedStopFac.deleteStopsForLocation(location.getLocation());

				// delete routes
				storedRouteFac.deleteRoutesForLocation(location.getLocation());

				// delete the location
				llFac.deleteLoadedLocation(location);

				// Removing through the iterator lets the list shrink while it is still being
				// walked.
				it.remove();

				Toast.makeText(this, "Removed " + location.getCity() + " data",
						Toast.LENGTH_LONG).show();
			}
		}

		this.loadLocations();
	}

	public void addLineSpacer(TableLayout table) {
		// Going from 0 to 0.5 alpha with zero duration and fill-after leaves the 2-pixel black
		// line drawn at half opacity straight away.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.5f);
		alphaAnimation.setDuration(0);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);

		View lineSpacer = new View(this);
		lineSpacer.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, 2));
		lineSpacer.setBackgroundColor(this.getResources().getColor(
				R.color.Black));
		table.addView(lineSpacer);
		lineSpacer.startAnimation(alphaAnimation);
	}

	private class ProcessUpdateLocationsTask extends
			AsyncTask<Void, TimetableManagementTableRow, String> {

		/**
		 * Runs for each published row; it looks inside the row's LinearLayout for the TextView
		 * still reading "Calculating..." and swaps in the kilobyte figure, leaving the city header
		 * untouched.
		 */
		@Override
		protected void onProgressUpdate(TimetableManagementTableRow... values) {

			// Check row children for linear layouts
			for (int i = 0; i < values[0].getChildCount(); i++) {
				if (values[0].getChildAt(i) != null
						&& values[0].getChildAt(i) instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout) values[0].getChildAt(i);

					// Check ll children for textviews
					for (int j = 0; j < ll.getChildCount(); j++) {
						if (ll.getChildAt(j) != null
								&& ll.getChildAt(j) instanceof TextView) {
							TextView tv = (TextView) ll.getChildAt(j);

							// Set bytes text
							if ("Calculating...".equals(tv.getText())) {

								// Set approximate kilobytes in textview
								tv.setText("Approximately "
										+ values[0].getLoadedLocation()
												.getTotal() / 1024
										+ " kilobytes, tap to remove.");
							}
						}
					}
				}
			}
		}

		/**
		 * Walks the table's children, skipping the plain spacer views by the instanceof check,
		 * computes each row's location total and publishes that row for onProgressUpdate.
		 */
		@Override
		protected String doInBackground(Void... params) {

				TableLayout locationsTable = (TableLayout) findViewById(R.id.locationsTable);
				for (int i = 0; i < locationsTable.getChildCount(); i++) {
					if (locationsTable.getChildAt(i) != null
							&& locationsTable.getChildAt(i) instanceof TimetableManagementTableRow) {

						TimetableManagementTableRow tr = (TimetableManagementTableRow) locationsTable
								.getChildAt(i);

						LoadedLocation loadedLocation = tr.getLoadedLocation();
						loadedLocation
								.setTotal(getBytesForLocation(loadedLocation
										.getLocation()));
						publishProgress(tr);
					}
				}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
		}

	}

}
