/*
 * Gson adapter that turns a JSON string into a Date by trying four patterns in turn, longest
 * first, and returning the first that parses. Writing is not supported, so it only serves
 * deserialization.
 */
package com.jaldavia.app.api.gson;

import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Reads dates in several formats: with seconds, with minutes, date only, or time only.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {
    @Override
    public Date read(JsonReader reader) throws IOException {
        String textDate = reader.nextString();
        // Order matters because SimpleDateFormat.parse accepts a matching prefix: the date-only
        // pattern would also accept text with a time and quietly drop the time.
        DateFormat dfYearToSecond = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dfYearToSecond.parse(textDate);
        } catch (ParseException exc) {
        }

        DateFormat dfYearToMinute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            return dfYearToMinute.parse(textDate);
        } catch (ParseException exc) {
        }

        DateFormat dfYearToDay = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return dfYearToDay.parse(textDate);
        } catch (ParseException exc) {
        }

        // Time-only text yields a Date on the epoch's first day in the default time zone.
        DateFormat dfSecondsOnly = new SimpleDateFormat("HH:mm:ss");
        try {
            return dfSecondsOnly.parse(textDate);
        } catch (ParseException exc) {
        }

        // No pattern matched; the rejected text goes into the message.
        throw new IllegalStateException("Cannot parse " + textDate + " as a date");
    }

    @Override
    public void write(JsonWriter writer, Date date) throws IOException {
        throw new UnsupportedOperationException();
    }
}
