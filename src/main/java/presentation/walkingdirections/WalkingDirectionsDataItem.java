/*
 * Serializable value for one walking-direction row; the list adapter in this package reads its
 * fields directly.
 */
package presentation.walkingdirections;

import java.io.Serializable;

import source.opentripplanner.ws.api.planner.plan.Step;

public class WalkingDirectionsDataItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	protected String details=null;
	protected String distance=null;
	/**
	 * May be null. When neither flag is set, a null direction makes the adapter show no icon and
	 * hide the distance.
	 */
	protected Step.RelativeDirection direction=null;
	protected boolean isFirstStep=false;
	/**
	 * Only one of the two flags is honoured; isFirstStep wins if both are set.
	 */
	protected boolean isLastStep=false;
	
	public WalkingDirectionsDataItem(String details, String distance,
			Step.RelativeDirection direction, boolean isFirstStep, boolean isLastStep) {
		super();
		this.details = details;
		this.distance = distance;
		this.direction = direction;
		this.isFirstStep = isFirstStep;
		this.isLastStep = isLastStep;
	}
}
