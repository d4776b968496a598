/*
 * Shows the steps of one walking or cycling leg as a list under a title. onCreate reads the Leg
 * from the intent and builds a RelativeLayout in code, with a title (id 1) and a ListView (id 2)
 * placed below it. It then fills the list through loadAdapterDirections. The static addDirections
 * turns a leg's steps into WalkingDirectionsDataItem rows without needing this activity, so the
 * shape of its rows affects every screen that calls it.
 */
package presentation.walkingdirections;

import SolbeDex.source.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import source.activities.ExtendedActivity;
import source.opentripplanner.ws.api.planner.plan.Leg;
import source.opentripplanner.ws.api.planner.plan.Leg.Mode;
import source.opentripplanner.ws.api.planner.plan.Step;
import source.opentripplanner.ws.api.planner.plan.Step.RelativeDirection;
import source.util.DataConstants;
import source.util.LocationUtil;

/**
 * Lists the turn by turn directions of one walking or cycling leg, passed in the intent as
 * "LegDetails". Tapping the title closes the screen.
 */
public class WalkingDirections extends ExtendedActivity {
    // The leg whose steps are listed
    private Leg leg;

    // Define instance of layout inflater
    private LayoutInflater mInflater;

    /**
     * Builds the whole screen in code: a title that doubles as a back control above the list of
     * steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Honeycomb style title
        if (DataConstants.isHoloTheme()) {
            // Set after super.onCreate but before any view is built or setContentView runs, so the
            // views created below pick up this theme.
            setTheme(android.R.style.Theme_Holo_NoActionBar);
        }

        // This key must match the extra name used by TimeDetails.
        leg = (Leg) getIntent().getSerializableExtra("LegDetails");
        // Passed to the list adapter together with the row layout.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Black fills the whole screen behind the title and the list.
        rl.setBackgroundColor(getResources().getColor(R.color.Black));

        // Create the title
        TextView title = new TextView(this);
        // The list below is placed with BELOW 1, so this id and the rule further down must stay in
        // step.
        title.setId(1);
        title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
        // Only a BICYCLE leg gets the cycling title; a missing leg, or any other mode, gets the
        // walking title.
        title.setText(leg != null && Mode.BICYCLE.equals(leg.getMode()) ? "Cycling Directions" : "Walking Directions");
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.White));
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        title.setPadding(0, 0, 0, 0);
        title.setIncludeFontPadding(false);
        title.setShadowLayer(5, 2, 2, Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        title.setOnClickListener(new FinishClickListener(this));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        title.setLayoutParams(titleParams);
        rl.addView(title);

        // Create the list of directions below the title
        ListView directionsList = new ListView(this);
        directionsList.setId(2);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // BELOW the title together with ALIGN_PARENT_BOTTOM makes the list fill the space from
        // under the title to the bottom of the screen.
        listParams.addRule(RelativeLayout.BELOW, 1);
        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        directionsList.setLayoutParams(listParams);
        directionsList.setAdapter(loadAdapterDirections());
        rl.addView(directionsList);

        setContentView(rl);
    }

    /**
     * One row for the first step (no direction icon), one per following step with its turn, and a
     * closing "Arrive at" row. Roundabout steps are left out. TimeDetails lists cycle and car
     * journeys with the same rows.
     */
    public static void addDirections(Context context, Leg leg, List<WalkingDirectionsDataItem> data) {
        // leg, its steps array and leg.getTo() must be non-null. A leg with no steps still gets
        // the closing arrival row.
        Step [] steps = leg.getSteps();
        
        // Loop through the steps and add them to the vector
        for(int i=0;i<steps.length;i++) {
            Step step = steps[i];
             
            // Roundabout steps are left out of the list altogether.
            if(step.getRelativeDirection() != null && 
            	(step.getRelativeDirection().equals(RelativeDirection.CIRCLE_CLOCKWISE) || step.getRelativeDirection().equals(RelativeDirection.CIRCLE_COUNTERCLOCKWISE))) {
            	// The skip happens before the i == 0 test, so if the first step is a roundabout,
            	// no bold header row is built. Example: steps [start, left, roundabout, right]
            	// give four rows: header, left, right, then Arrive at.
            	continue;
            }
            
            // If its the first step we dont want a directions icon but do want a bold header
            if(i == 0) {
                // The header row passes true for the header wording. The two mode flags let the
                // step text differ for cycling and for car legs; on a walk both are false.
                data.add(new WalkingDirectionsDataItem(step.getStepDescription(true, Mode.BICYCLE.equals(leg.getMode()),
                		Mode.CAR.equals(leg.getMode())), LocationUtil.formatTripDistance(context, step.getDistance()), null, true, false));
            }
            else {
                // Later rows carry the step's relative direction, from which the row shows a turn
                // icon.
                data.add(new WalkingDirectionsDataItem(step.getStepDescription(false, Mode.BICYCLE.equals(leg.getMode()),
                		Mode.CAR.equals(leg.getMode())), LocationUtil.formatTripDistance(context, step.getDistance()), step.getRelativeDirection(), false, false));
            }
        }
        
        // Add the final arrival direction
        StringBuffer finalDirections = new StringBuffer("Arrive at " + leg.getTo().getName());
        // The closing item has no distance and is the only one flagged as the last item.
        data.add(new WalkingDirectionsDataItem(finalDirections.toString(), "", null, false, true));    
    }

    /** The directions of the leg; no leg gives an empty list. */
    private CustomWalkingDirectionsListAdapter loadAdapterDirections() {
        // The list starts empty, so a missing leg leaves the screen with a title and no rows.
        List<WalkingDirectionsDataItem> data = new Vector<WalkingDirectionsDataItem>();
        if (leg != null) {
            addDirections(this, leg, data);
        }
        return new CustomWalkingDirectionsListAdapter(this, R.layout.walking_directions_listview, data, mInflater);
    }
}
