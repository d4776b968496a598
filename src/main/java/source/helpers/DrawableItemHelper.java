/*
 * Maps a transport type string and a wanted image style to an Android drawable resource id. Mode
 * names are compared without regard to case, and several modes also accept an exact digit string.
 * The style is compared against the five int constants. A combination that matches no branch
 * returns -1, which is not a drawable id, while an empty type falls back to the bus icon.
 */
package source.helpers;

import SolbeDex.source.R;

import source.util.StringUtil;

/**
 * Helper class for getting Drawable resource items.
 * 
 *
 */
public class DrawableItemHelper {
	
	/**
	 * Style selectors compared with ==. The five values must stay distinct, or some branches
	 * become unreachable.
	 */
	public static int TRANSPORT_ICON = 1;
	public static int TRANSPORT_WITH_TIME = 2;
	public static int TRANSPORT_WITH_TIME_SELECTED_STOP = 3;
	public static int TRANSPORT_ICON_STOP_SELECTED = 4;
	public static int TRANSPORT_ICON_SELECTED = 5;
	
	/**
	 * Returns the Drawable resource id based on the transport type and image type
	 * 
	 * @param transportType
	 * @param resourceType
	 * @return
	 */
	public int getImageResourceForTransportType(String transportType, int resourceType){
		
		// -1 stays as the result when nothing matches. For example, ("TRAM",
		// TRANSPORT_ICON_SELECTED) or ("SHIP", TRANSPORT_ICON) both return -1.
		int imageResource = -1;
		
		if(!StringUtil.isEmpty(transportType)){
			// Digit codes are compared as exact strings, so "0" matches but "00" or " 0" does not.
			// Only the name comparison ignores case.
			if(transportType.equalsIgnoreCase("TRAM") || transportType.equals(Integer.toString(0))){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.tramicon;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.tramtimeicon;
				
			}else if(transportType.equalsIgnoreCase("WALK")){
				// WALK is the only type with an image for all five styles. Three of those styles
				// reuse the plain walk drawable.
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.walk;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.walktimeicon;
				else if(resourceType == TRANSPORT_WITH_TIME_SELECTED_STOP)
					imageResource = R.drawable.walk;
				else if(resourceType == TRANSPORT_ICON_STOP_SELECTED)
					imageResource = R.drawable.walk;
				else if(resourceType == TRANSPORT_ICON_SELECTED)
					imageResource = R.drawable.walk;
			}
			else if(transportType.equalsIgnoreCase("RAIL") || transportType.equals(Integer.toString(2))){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.trainicon;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.traintimeicon;
			}
			else if(transportType.equalsIgnoreCase("SUBWAY") || transportType.equals(Integer.toString(1))){
				// RAIL and SUBWAY share the same two train images.
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.trainicon;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.traintimeicon;
			}
			else if(transportType.equalsIgnoreCase("BUS") || transportType.equals(Integer.toString(3))){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.busicon;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.bustimeicon;
			}
			else if(transportType.equalsIgnoreCase("FERRY") || transportType.equals(Integer.toString(4))){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.ferryicon;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.ferrytimeicon;
			}
			else if(transportType.equalsIgnoreCase("CABLE_CAR") || transportType.equals(Integer.toString(5))){
				// CABLE_CAR, GONDOLA and FUNICULAR all reuse the tram images.
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.tramicon;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.tramtimeicon;
			}
			else if(transportType.equalsIgnoreCase("GONDOLA") || transportType.equals(Integer.toString(6))){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.tramicon;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.tramtimeicon;
			}
			else if(transportType.equalsIgnoreCase("FUNICULAR") || transportType.equals(Integer.toString(7))){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.tramicon;
				else if(resourceType == TRANSPORT_WITH_TIME)
					imageResource = R.drawable.tramtimeicon;
			}
			else if(transportType.equalsIgnoreCase("DEPART")){
				// DEPART, ARRIVE, BICYCLE and CAR use a plain else. Any style other than
				// TRANSPORT_ICON, including an unknown value, gets the timed image and never -1.
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.departureicon;
				else
					imageResource = R.drawable.departuretimeicon;
			}else if(transportType.equalsIgnoreCase("ARRIVE")){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.arrivalicon;
				else
					imageResource = R.drawable.arrivaltimeicon;
			}else if(transportType.equalsIgnoreCase("BICYCLE")){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.bicycleicon;
				else
					imageResource = R.drawable.bicycletimeicon;
			}else if(transportType.equalsIgnoreCase("CAR")){
				if(resourceType == TRANSPORT_ICON)
					imageResource = R.drawable.caricon;
				else
					imageResource = R.drawable.cartimeicon;
			}
		}
		else{
			// When StringUtil.isEmpty reports the type as empty, the bus icon is returned whatever
			// resourceType is.
			imageResource = R.drawable.busicon;
		}
		return imageResource;
	}
}
