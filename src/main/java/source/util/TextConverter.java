/*
 * Prefixes "Unknown " to an address that is just a generic way type, compared ignoring case, so
 * "Road" becomes "Unknown Road". Input that StringUtil.isEmpty rejects, or that matches none of
 * the types, is returned unchanged.
 */
package source.util;

public class TextConverter {
	
	private static String UNKNOWN= "Unknown ";
	private static String PATH = "path";
	private static String SERVICE_ROAD="service road";
	private static String ALLEY = "alley";
	private static String ROAD = "road";
	private static String PLATFORM = "platform";
	
	public static String convertAddress(String input){
		if(!StringUtil.isEmpty(input)){
			if(PATH.equalsIgnoreCase(input)
					||SERVICE_ROAD.equalsIgnoreCase(input)
					||ROAD.equalsIgnoreCase(input)					
					||PLATFORM.equalsIgnoreCase(input)
					||ALLEY.equalsIgnoreCase(input)){
				return UNKNOWN + input;
			}
			
		}
		return input;
	}

}
