// Stands in for com.google.firebase.database.ServerValue: the placeholder the in-memory database
// replaces with the current time in milliseconds (a Long) when the write lands.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
