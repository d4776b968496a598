package presentation.alarm;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import presentation.PresentationUtil;

import source.activities.ExtendedActivity;
import source.components.HoloAlertDialog;
import source.components.StandardTextView;
import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;
import source.util.AlarmUtil;

/**
 * Screen which displays the list of set alarms
 */
public class AlarmSelection extends ExtendedActivity {

    // Define instance of alarm
    private Alarm[] alarm = null;

    // Define alarm factory to store any alarms
    private AlarmFactory alarmFac = new AlarmFactory(this);

    // Define instance of layout inflator
    private LayoutInflater mInflater = null;

    // Define instance of scroll view
    private ScrollView sv = null;

    // Define instance of no alarms textview
    private StandardTextView noAlarmsFoundText = null;

    // Define instance of list view
    private ListView alarmList = null;

    // Define instance of title button
    private Button titleButton = null;

    /**
     * Builds the whole screen in code. Both the alarm list and the empty-state text are added
     * here; updateAlarms decides which one is visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create main relative layout
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rl.setGravity(Gravity.TOP);
        rl.setBackgroundColor(getResources().getColor(R.color.Black));

        // Create main linear layout for list view
        LinearLayout ll = new LinearLayout(this);
        // Gives the layout a fixed id so that sibling rules inside the RelativeLayout can anchor
        // to it.
        ll.setId(1);
        ll.setOrientation(LinearLayout.VERTICAL);

        // Set the layout parameters
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);

        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Places this layout above the view whose id is 2.
        llParams.addRule(RelativeLayout.ABOVE, 2);
        ll.setLayoutParams(llParams);

        // Set the colour
        ll.setBackgroundColor(getResources().getColor(R.color.Black));

        // Create title button
        titleButton = new Button(this);
        titleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
        titleButton.setText("Alarms");
        titleButton.setTextSize(20);
        titleButton.setTextColor(getResources().getColor(R.color.White));
        titleButton.setGravity(Gravity.CENTER);
        titleButton.setPadding(0, 0, 0, 0);
        titleButton.setIncludeFontPadding(false);
        titleButton.setShadowLayer(5, 2, 2, Color.BLACK);
        titleButton.setTypeface(null,  Typeface.BOLD);
        titleButton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The title button doubles as a back control.
        		AlarmSelection.this.finish();
        	}
        });
        ll.addView(titleButton);

        // Create the list view
        alarmList = new ListView(this);
        // Check if the alarm table exists
        if (alarmFac.doesTableExist()) {
            alarmList.setSelected(false);

            alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Items are AlarmDataItem because addAlarms builds the adapter from a list of
                    // them.
                    final AlarmDataItem data = (AlarmDataItem) parent.getItemAtPosition(position);

                    AlertDialog.Builder ad = HoloAlertDialog.holoAlertDialog(AlarmSelection.this);
                    ad.setTitle("Remove alarm");
                    ad.setMessage("Would you like to remove this alarm?");

                    ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlarmUtil alarmUtil = new AlarmUtil(AlarmSelection.this);
                            // After cancelling, the list is reloaded and rebound. If that was the
                            // last alarm, the empty-state text is shown instead.
                            alarmUtil.cancelAlarm(data.alarm);

                            // Update the alarms
                            updateAlarms();
                        }
                    });

                    ad.setNeutralButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    // Any exception from showing the dialog is swallowed, so the tap then has no
                    // visible effect.
                    try {
                        ad.create().show();
                    } catch (Exception e) {
                    }
                }
            });
        }
        registerForContextMenu(alarmList);
        ll.addView(alarmList);

        // Create no alarms layout
        LinearLayout noAlarmsLL = new LinearLayout(this);
        noAlarmsLL.setOrientation(LinearLayout.VERTICAL);
        noAlarmsLL.setGravity(Gravity.TOP);

        // Converts dp to pixels. At density 1.5, 5dp gives 7.5, which the int cast truncates to
        // 7px.
        final float SCALE = getResources().getDisplayMetrics().density;

        // Create no alarms text view
        noAlarmsFoundText = new StandardTextView(this);
        noAlarmsFoundText
                .setText("No alarms have been set, to set an alarm long press a service displayed on the times screen and select 'Add Alarm'. Use this screen to remove any alarms that have been set.");
        noAlarmsFoundText.setTextSize(16);
        noAlarmsFoundText.setTextColor(getResources().getColor(R.color.White));
        noAlarmsFoundText.setGravity(Gravity.LEFT);
        noAlarmsFoundText.setShadowLayer(2, 1, 1, Color.BLACK);
        noAlarmsFoundText.setCustomPadding((int) (5 * SCALE), (int) (5 * SCALE),
                (int) (5 * SCALE), (int) (5 * SCALE));
        noAlarmsLL.addView(noAlarmsFoundText);

        // Create scroll view
        sv = new ScrollView(this);
        sv.setScrollbarFadingEnabled(false);
        sv.addView(noAlarmsLL);
        ll.addView(sv);

        rl.addView(ll);
        setContentView(rl);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Refreshes on every resume, so alarms that expired while the screen was away are purged
        // before display.
        super.onResume();

        // Update the alarms
        updateAlarms();

    }

    /**
     * Method to update the alarms
     */
    private void updateAlarms() {

        // Check if the table exists
        if (!alarmFac.doesTableExist()) {
            // Creates the table first so that the retrieval below always has a table to read.
            alarmFac.buildTable();
        }

        // Retrieve the alarms
        alarm = alarmFac.retrieveAllAlarms();

        // One timestamp is taken for the whole pass. Alarms with a time strictly earlier than now,
        // in milliseconds, are deleted. An alarm exactly at now is kept.
        Date currentTime = new Date();
        // Loop through the alarms and remove any past alarms
        for (int i = 0; i < alarm.length; i++) {
            // Check whether the current time is > the alarm time
            if (currentTime.getTime() > alarm[i].getTime()) {
                // Delete the alarm
                alarmFac.deleteAlarm(alarm[i].getId());
            }
        }

        // Retrieve the updated alarms
        alarm = alarmFac.retrieveAllAlarms();

        // Update and enable the list view of alarms
        if ((alarm != null) && (alarm.length > 0)) {
            // If the database reports corruption, an error dialog is shown, but the list is still
            // made visible below.
            try {
                addAlarms();
            } catch (SQLiteDatabaseCorruptException e) {
                PresentationUtil
                        .createDialog(
                                this,
                                "Error",
                                "Unfortunately the database is corrupt, please reinstall the application to fix the problem.");
            }

            // Exactly one of the empty-state text or the alarm list is visible at any time.
            sv.setVisibility(View.GONE);
            alarmList.setVisibility(View.VISIBLE);
        } else {
            sv.setVisibility(View.VISIBLE);
            alarmList.setVisibility(View.GONE);
        }
    }

    /**
     * Add alarms method
     */
    private void addAlarms() {
        // Keeps the order in which retrieveAllAlarms returns the alarms.
        List<AlarmDataItem> data = new Vector<AlarmDataItem>();

        // Store all the data for each alarm
        for (int i = 0; i < alarm.length; i++) {
            AlarmDataItem adi = new AlarmDataItem(alarm[i]);
            data.add(adi);
        }

        // Set the data into the list adapter
        CustomAlarmSelectionListAdapter adapter = new CustomAlarmSelectionListAdapter(this,
                R.layout.alarm_listview, data, mInflater);
        // Each refresh replaces the adapter with a new one rather than updating the existing one.
        alarmList.setAdapter(adapter);
    }
}
