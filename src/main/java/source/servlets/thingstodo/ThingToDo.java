/*
 * Describes one place or activity received from the server, shown to the user with its details,
 * position, picture and user comments. Gson fills the server fields through the no-argument
 * constructor. The device then sets where the user was and the distance, which the server does not
 * send. getSmallImageBitmap turns the stored text picture into a Bitmap on each call, and getThe
 * and getComment replace null so screens can use those values without checks.
 */
package source.servlets.thingstodo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;

import source.servlets.TTDComment;

/**
 * Something to do near the user, with its comments. Gson fills it, so each field name is its JSON
 * key; the user's position and distance are set on the device. smallImage holds the picture as
 * Base64 encoded image bytes (PNG or JPEG), so the item stays Serializable.
 */
public class ThingToDo implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The server's id of the thing to do, sent back with comments
    private String ttdRoid;
    // Name
    private String title;
    // Article put before the title in sentences, e.g. " the "
    private String the;
    // Details
    private String description;
    /**
     * Detail strings are returned as received and may be null when the reply lacks them; only the
     * article and the comments get a replacement.
     */
    private String price;
    private String openingHours;
    private String address;
    private String contact;
    private String specialNotes;
    // Base64 encoded picture, may be empty
    private String smallImage;
    // Position
    private double latitude;
    /**
     * Plain doubles, so a reply without a position gives 0.0, not null.
     */
    private double longitude;
    // Comments made by users
    private ArrayList<TTDComment> comment = new ArrayList<TTDComment>();
    // Where the user was when the item was chosen (device only)
    private double userLatitude;
    private double userLongitude;
    // Kilometres from the user (device only)
    private Double distanceFromUser;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    // Used by Gson, so a reply without comments keeps the empty list
    public ThingToDo() {
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Decodes the Base64 picture. Returns null when there is no picture or it cannot be decoded,
     * which an ImageView shows as no image.
     */
    public Bitmap getSmallImageBitmap() {
        // Whitespace-only text counts as no picture, so no decode is attempted.
        if (smallImage == null || smallImage.trim().length() == 0) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException for bad input, which is caught below;
            // decodeByteArray returns null for bytes that are not an image, so both failures end
            // as null.
            byte[] bytes = Base64.decode(smallImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getTtdRoid() {
        return ttdRoid;
    }

    public String getTitle() {
        return title;
    }

    public String getThe() {
        // Null would print as "null" in the sentences built around the title
        return the != null ? the : " ";
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }

    public String getSmallImage() {
        // The raw Base64 text; each getSmallImageBitmap call decodes it again, so a caller showing
        // the image often should keep the Bitmap it gets.
        return smallImage;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ArrayList<TTDComment> getComment() {
        // An explicit null in the reply is replaced so the details screen can iterate
        if (comment == null) {
            comment = new ArrayList<TTDComment>();
        }
        // Returns the list the object holds, so adding to it changes this item's comments.
        return comment;
    }

    public double getUserLatitude() {
        return userLatitude;
    }

    /**
     * 0.0 until set, which is also a valid coordinate, so callers cannot tell unset from set by
     * the value alone.
     */
    public void setUserLatitude(double userLatitude) {
        this.userLatitude = userLatitude;
    }

    public double getUserLongitude() {
        return userLongitude;
    }

    public void setUserLongitude(double userLongitude) {
        this.userLongitude = userLongitude;
    }

    public Double getDistanceFromUser() {
        return distanceFromUser;
    }

    /**
     * Takes a primitive but the field is a Double, so getDistanceFromUser returns null until this
     * is first called.
     */
    public void setDistanceFromUser(double distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }
}
