/*
 * Holds one named place with coordinates, country code and warning id, filled from JSON through
 * Gson's serialized names, from a Geo record, or from a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order. zoomLevel and isCountryOrContinent are not
 * parcelled, so they come back as 0 and false after a round trip. The shared CURRENT_LOCATION
 * instance has only its id set, to "current", and marks the device's own position.
 */
package com.jaldavia.app.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.model.Geo;

import com.google.gson.annotations.SerializedName;

public class JaldaViaLocation implements Parcelable {

    /**
     * A marker instance whose id is "current"; its other fields keep their defaults (null strings,
     * 0 coordinates).
     */
    public static final JaldaViaLocation CURRENT_LOCATION;

    static
    {
        CURRENT_LOCATION = new JaldaViaLocation();
        CURRENT_LOCATION.id = "current";
    }

    @SerializedName("GeoId")
    public String id;
    @SerializedName("Naam")
    public String name;
    @SerializedName("Lat")
    public double latitude;
    @SerializedName("Lon")
    public double longitude;
    @SerializedName("CountryCode")
    public String countryCode;

    /**
     * These four fields have no serialized name, so Gson fills them only when the JSON uses these
     * exact field names.
     */
    public float distance;
    public float zoomLevel;
    public Location location;
    public boolean isCountryOrContinent = false;

    @SerializedName("WarningId")
    public String warningId;

    public JaldaViaLocation() {
    }

    /**
     * Copies only id, name, coordinates and country code; warningId, distance and location stay at
     * their defaults.
     */
    public JaldaViaLocation(Geo geo) {
        this.id = geo.geoId;
        this.name = geo.name;
        this.latitude = geo.latitude;
        this.longitude = geo.longitude;
        this.countryCode = geo.countryCode;
    }

    public JaldaViaLocation(String id, String name, double latitude, double longitude, String countryCode, String warningId) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
        this.warningId = warningId;
    }

    /**
     * Reads in the exact order writeToParcel writes: id, name, latitude, longitude, countryCode,
     * distance, location, warningId. Changing one side without the other shifts every later value.
     */
    protected JaldaViaLocation(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        countryCode = in.readString();
        distance = in.readFloat();
        // Uses this class's loader to rebuild the nested android Location.
        location = in.readParcelable(getClass().getClassLoader());
        warningId = in.readString();
    }

    // Turns names like "1234 AB (City)" into just the part in parentheses
    public static String getShortenedLocationName(String locationName) {
        if(locationName == null)
            return null;

        // matches needs the whole string to fit: leading digits, then any text, then a group in
        // parentheses at the very end, and replaceAll keeps only that group. A name without
        // leading digits, or one with text after the closing parenthesis such as "12 X (Y) Z", is
        // returned unchanged.
        if (locationName.matches("[0-9]+.*?\\((.*?)\\)"))
            return locationName.replaceAll("[0-9]+.*?\\((.*?)\\)", "$1");
        return locationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(countryCode);
        dest.writeFloat(distance);
        dest.writeParcelable(location, 0);
        dest.writeString(warningId);
    }

    public String getShortenedLocationName() {
        return getShortenedLocationName(this.name);
    }

    /**
     * Copies every field except zoomLevel and isCountryOrContinent. The Location goes into a new
     * object, so later changes to o.location don't reach this one. A null o.location leaves
     * this.location as it was instead of clearing it.
     */
    public void set(JaldaViaLocation o) {
        this.id = o.id;
        this.name = o.name;
        this.latitude = o.latitude;
        this.longitude = o.longitude;
        this.countryCode = o.countryCode;
        this.distance = o.distance;
        this.warningId = o.warningId;

        if(o.location != null) {
            this.location = new Location(o.location);
        }
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public Location toLocation() {
        // The provider name is empty, and only latitude and longitude are set, with no time or
        // accuracy.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        return location;
    }

    @Override
    public String toString() {
        return "JaldaViaLocation{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", countryCode='" + countryCode + '\'' +
                ", distance=" + distance +
                ", zoomLevel=" + zoomLevel +
                ", location=" + location +
                ", isCountryOrContinent=" + isCountryOrContinent +
                ", warningId='" + warningId + '\'' +
                '}';
    }

    /**
     * Parcelable requires this; Android finds it by the field name CREATOR.
     */
    public static final Creator<JaldaViaLocation> CREATOR = new Creator<JaldaViaLocation>() {
        @Override
        public JaldaViaLocation createFromParcel(Parcel parcel) {
            return new JaldaViaLocation(parcel);
        }

        @Override
        public JaldaViaLocation[] newArray(int size) {
            return new JaldaViaLocation[size];
        }
    };
}
