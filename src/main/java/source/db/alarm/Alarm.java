/*
 * Serializable alarm for one trip event. It is built either from trip details, to generate display
 * text, or from a stored row that already holds generated text. eventType is DEPARTING, ARRIVING
 * or TRANSFER; the generator methods branch on it and on whether routeType equals "WALK". They
 * call routeType.equals, so routeType must be non-null.
 */
package source.db.alarm;

import java.io.Serializable;

public class Alarm implements Serializable {

	public final static int DEPARTING = 1;
	public final static int ARRIVING = 2;
	public final static int TRANSFER = 3;

	private static final long serialVersionUID = 1L;

	private long time=0;

	private int alarmId;
	
	private int eventType;

	private String title=null;
	private String description=null;
	
	private String routeType;
	
	private int id;

	private int minutesToEvent;
	
	private String stopName=null;
	private String routeName=null;
	
	/**
	 * Constructor for a new alarm: id stays 0, and title and description stay null, since the
	 * generator methods supply the text.
	 */
	public Alarm(long time, int alarmId, int eventType, String routeType, String routeName, String stopName, int minutesToEvent) {
		this.time=time;
		this.alarmId=alarmId;
		this.eventType=eventType;
		this.minutesToEvent=minutesToEvent;
		this.routeType=routeType;
		this.stopName=stopName;
		this.routeName=routeName;
	}
	
	/**
	 * Constructor for a stored row. routeName, stopName and minutesToEvent are not set, so text
	 * generated from this instance contains "null" and 0.
	 */
	public Alarm(int id, long time, String title, String description, int alarmId, int eventType, String routeType) {
		this.id=id;
		this.time=time;
		this.title=title;
		this.description=description;
		this.alarmId=alarmId;
		this.eventType=eventType;
		this.routeType=routeType;
	}
	
	public String getRouteType() {
		return routeType;
	}

	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}

	public String getGeneratedMessageType() {

		// Any type other than DEPARTING or TRANSFER, including ARRIVING and unknown values, gives
		// "Arrival".
		String message="Arrival";
		
		if (eventType==DEPARTING) {
			message="Departure";
		} else if (eventType==TRANSFER) {
			message="Transfer";
		}

		return message;
	}

	
	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getGeneratedTitle() {
		String title="";
		
		// For example, WALK with DEPARTING and 5 minutes gives "Depart in 5 minutes". A WALK
		// transfer falls into the arrive branch.
		if (routeType.equals("WALK")) {
			if (eventType==DEPARTING) {
				title = "Depart in "+minutesToEvent+" minutes";
			} else {
				title = "Arrive in "+minutesToEvent+" minutes";
			}
		} else {
			if (eventType==DEPARTING) {
				title = "Service departing in "+minutesToEvent+"  minutes";
			} else if (eventType==TRANSFER) {
				// For example, route type BUS with TRANSFER and 3 minutes gives "Transfer service
				// in 3 minutes".
				title = "Transfer service in "+minutesToEvent+" minutes";
			} else {
				title = "Service arriving in "+minutesToEvent+" minutes";
			}
		}
		
		return title;
	}
	
	public String getGeneratedDescription() {
		
		// Starts from the route name; walking replaces it with "Walk". Route "42", TRANSFER, stop
		// "Main St" gives "42 at Main St". Walking ARRIVING gives "Walk to Main St".
		String description = routeName;
		
		if (routeType.equals("WALK")) {
			description = "Walk";
			
			if (eventType==ARRIVING) {
				return description+" to "+stopName;
			}
		} 
		
		if (eventType==DEPARTING) {
			return description+" from "+stopName;
		} else if (eventType==TRANSFER) {
			return description+" at "+stopName;
		} else {
			return description+" at "+stopName;
		}
	}
	
	public String getGeneratedPostMessage() {
		
		// For example, WALK with DEPARTING gives "Departure alarm added for walking".
		String type=routeName;
		if (routeType.equals("WALK")) {
			type="walking";
		}
		
		// Every branch below overwrites this initial value.
		String message="Departure";

		if (eventType==DEPARTING) {
			message = "Departure alarm added for "+type;	
		} else if (eventType==TRANSFER) {
			message="Transfer alarm added for "+type;
		} else {
			message="Arrival alarm added for "+type;
		}

		return message;
	}
	
	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
