/*
 * Closes the given WalkingDirections screen by calling its finish() on any click of the view it is
 * attached to.
 */
package presentation.walkingdirections;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final WalkingDirections walkingDirections;
	
	FinishClickListener(WalkingDirections walkingDirections) {
		this.walkingDirections=walkingDirections;
	}
	
	@Override
	public void onClick(View v) {
		walkingDirections.finish();
	}
}
