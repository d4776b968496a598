/*
 * Wraps the outcome of a things-to-do lookup as either an error message or a list of ThingToDo
 * entries. The list starts empty, and getThingsToDo puts back an empty list if the field was set
 * to null, so the getter never returns null. An error result built by the one-argument constructor
 * still carries the empty list.
 */
package source.servlets;

import java.util.ArrayList;

import source.servlets.thingstodo.ThingToDo;

/**
 * Reply listing the things to do around a point, or an error. Gson fills it, so each field name is
 * its JSON key. The list is never null, as callers sort it even on error.
 */
public class AllThingsToDo {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Error message
    private String error;
    // The things to do
    private ArrayList<ThingToDo> thingsToDo = new ArrayList<ThingToDo>();

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    // Used by Gson, so a reply without the list keeps the empty one
    public AllThingsToDo() {
    }

    // Error result
    public AllThingsToDo(String error) {
        // Only the error is set; the list keeps its empty starting value, so callers can read both
        // parts without null checks.
        this.error = error;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getError() {
        return error;
    }

    public ArrayList<ThingToDo> getThingsToDo() {
        // An explicit null in the reply is replaced so callers can sort and iterate
        if (thingsToDo == null) {
            // The new list is stored in the field, so later calls return this same list and
            // additions made through it persist.
            thingsToDo = new ArrayList<ThingToDo>();
        }
        return thingsToDo;
    }
}
