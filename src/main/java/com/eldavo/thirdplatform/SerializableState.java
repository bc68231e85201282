/*
 * Holds the fields of one local notification and converts it to and from a single-line Base64
 * string of Java serialization. That string is the form kept in shared preferences and put into
 * the alarm's extras.
 */
package com.eldavo.thirdplatform;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One local notification, passed to AlarmService as a string.
 */
public class SerializableState implements Serializable {
    /**
     * A fixed version id lets strings stored earlier still be read after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public String message;
    public String ticker;
    public boolean showTime;
    /**
     * Repeats every day.
     */
    public boolean repeat;
    /**
     * When it is due, in milliseconds since the epoch.
     */
    public long timestamp;
    /**
     * The notification id.
     */
    public int notifyId;
    /**
     * The alarm id.
     */
    public int alarmId;

    public static String serialize(SerializableState state) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(state);
        // Closing before toByteArray flushes the object stream's buffered bytes into the array.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static SerializableState deserialize(String string) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
        try {
            // The cast throws ClassCastException if the string held an object of another type.
            return (SerializableState) in.readObject();
        } finally {
            in.close();
        }
    }
}
