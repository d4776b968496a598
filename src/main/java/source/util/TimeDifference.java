/*
 * Holds a duration as separate minute, hour, day and week counts and renders it as text. The total
 * methods fold all four fields into minutes, while each getFormatted method describes only its own
 * field, with a singular or plural unit and an empty string for zero. The fields are never
 * normalised, so values such as 90 minutes or negative counts are kept exactly as given.
 */
package source.util;

import java.io.Serializable;

/**
 * Simple object to represent the difference between two dates and/or times
 * that are measured in minutes
 *
 */
public class TimeDifference implements Serializable {

	private static final long serialVersionUID = 1L;

	private int days;
	private int hours;
	private int minutes;
	private int weeks;

	
	/**
	 * The arguments run from the smallest unit to the largest, which is the reverse of the order
	 * the fields are declared in.
	 */
	public TimeDifference(int minutes, int hours,int days, int weeks){
		this.minutes = minutes;
		this.hours = hours;
		this.days = days;
		this.weeks = weeks;
	}
	
	public int getMinutes() {
		return minutes;
	}
	
	public String getTotalMinutesBetweenTimes() {
		int totalMinutes = getTotalMinutes();
		
		// Only an exact zero or one gets special wording; a negative total such as -5 reads "-5
		// minutes".
		if(totalMinutes==0){
			return "under 1 minute";
		} else if(totalMinutes==1){
			return "1 minute";
		} 
		return totalMinutes + " minutes";
	}
	
	public  int getTotalMinutes() {
		// For example, 5 minutes, 2 hours, 1 day and 0 weeks gives 5 + 120 + 1440 = 1565, and the
		// sum uses int arithmetic.
		return getMinutes() + getHours()*60 + getDays()*24*60 + getWeeks()*7*24*60;
	}
	
	public String getTotalTripMinutesBasic(){
		int totalMinutes = getTotalMinutes();
		if(totalMinutes==0){
			return "take less than a minute";
		} else if(totalMinutes ==1){
			return "only take a minute";
		}
		return "only take " + totalMinutes + " minutes";
	}
	
	/**
	 * Returns the total trip length in minutes, in full words or abbreviated
	 * @param fullWords
	 * @return
	 */
	public String getTotalTripMinutes(boolean fullWords){
		int totalMinutes = getTotalMinutes();
		// Unlike the other text methods, a total of one still uses the plural-free unit, so 1
		// gives "1 min trip" and 45 gives "45 minute trip" in full words.
		if(totalMinutes ==0){
			if(fullWords){
				return "Under one minute trip";
			}
			return "< 1 min trip";
		} 
		if(fullWords){
			return totalMinutes  +" minute trip";
		} else {
			return totalMinutes  +" min trip";
		}
		
	}
	
	public String getTotalTripMinutes(){
		return getTotalTripMinutes(false);
	}


	public  String getFormattedMinutes(){
		// "Now" appears only when all four fields are zero; otherwise only the minutes field is
		// shown, so 0 minutes with 2 hours returns an empty string and leaves the hours to
		// getFormattedHours.
		if(this.getMinutes() == 0 && this.getHours()== 0&&this.getDays()==0&&this.getWeeks()==0){
			return "Now"; 
		}else if(this.getMinutes() == 1 || this.getMinutes() == -1){
			return Integer.toString(this.getMinutes()) + " min";
		}else if(this.getMinutes() > 1 || this.getMinutes() < -1){
			return Integer.toString(this.getMinutes()) + " mins";	
		}
		return "";
	}

	public  void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public  int getHours() {
		return hours;
	}
	
	public  String getFormattedHours(){
		if(this.getHours() == 1 || this.getHours() == -1){
			return Integer.toString(this.getHours()) + " hour";
		}else if(this.getHours() > 1 || this.getHours() < -1){
			return Integer.toString(this.getHours()) + " hours";
		}
		return "";
	}
	
	public  void setHours(int hours) {
		this.hours = hours;
	}

	public  int getDays() {
		return days;
	}
	
	public  String getFormattedDays(){
		if(this.getDays() == 1 || this.getDays() == -1){
			return Integer.toString(this.getDays()) + " day";
		}else if(this.getDays() > 1 || this.getDays() < -1){
			return Integer.toString(this.getDays()) + " days";
		}
		return "";
	}

	public  void setDays(int days) {
		this.days = days;
	}

	public  int getWeeks() {
		return weeks;
	}
	
	public  String getFormattedWeeks(){
		if(this.getWeeks() == 1 || this.getWeeks() == -1){
			return Integer.toString(this.getWeeks()) + " week";
		}else if(this.getWeeks() > 1 || this.getWeeks() < -1){
			return Integer.toString(this.getWeeks()) + " weeks";
		}
		return "";
	}

	public  void setWeeks(int weeks) {
		this.weeks = weeks;
	}


}
