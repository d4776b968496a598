/*
 * Serializable holder for one route variant. Location, route id and route agency identify it, and
 * stops and points are kept as raw text. VariantFactory fills id from the database and maps each
 * of the other fields to a text column.
 */
package source.db.variant;

import java.io.Serializable;
import java.util.ArrayList;

public class Variant  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 for a newly built object. VariantFactory.retrieveAll copies in the id that the
	 * database assigned through autoincrement.
	 */
	private int id;
	private String location;
	private String routeId;
	private String routeAgency;
	private String stops;
	private String points;
	
	public Variant(){}
	
	public Variant(String location, String routeId, String routeAgency, String stops, String points){
		this.location = location;
		this.routeId = routeId;
		this.routeAgency = routeAgency;
		this.stops = stops;
		this.points = points;
	}
	
	/**
	 * Splits stops on commas and parses each piece as an integer, so "12,7,30" gives [12, 7, 30].
	 * A blank or non-numeric piece, including an empty stops string, makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public ArrayList<Integer> getStopsAsArrayList(){
		ArrayList<Integer> stopsList = new ArrayList<Integer>();
		String[] stops = getStops().split(",");
		for(int i = 0;i < stops.length;i++){
			stopsList.add(Integer.valueOf(stops[i]));
		}
		return stopsList;
	}
	
    public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	public String getRouteAgency() {
		return routeAgency;
	}
	public void setRouteAgency(String routeAgency) {
		this.routeAgency = routeAgency;
	}
	public String getStops() {
		return stops;
	}
	public void setStops(String stops) {
		this.stops = stops;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	
}
