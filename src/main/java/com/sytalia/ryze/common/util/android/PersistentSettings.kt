/*
 * Wraps SharedPreferences with typed getters and setters plus Gson-backed object storage, with
 * each access locked on the preferences instance so that reads and edits from different threads do
 * not interleave. Writes go through apply(), which changes the in-memory value at once and writes
 * to disk asynchronously, so a get right after a set already sees the new value.
 */
package com.sytalia.ryze.common.util.android

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class PersistentSettings(private val preferences: SharedPreferences) {

    /**
     * Each setter opens its own editor and applies a single change, so there is no batching across
     * keys.
     */
    fun setBoolean(key: String, value: Boolean) {
        synchronized(preferences) {
            val editor = preferences.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }
    }

    /**
     * A key stored under a different type makes SharedPreferences throw ClassCastException instead
     * of returning the default.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        synchronized(preferences) {
            return preferences.getBoolean(key, defaultValue)
        }
    }

    fun setInt(key: String, value: Int) {
        synchronized(preferences) {
            val editor = preferences.edit()
            editor.putInt(key, value)
            editor.apply()
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        synchronized(preferences) {
            return preferences.getInt(key, defaultValue)
        }
    }

    fun setFloat(key: String, value: Float) {
        synchronized(preferences) {
            val editor = preferences.edit()
            editor.putFloat(key, value)
            editor.apply()
        }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        synchronized(preferences) {
            return preferences.getFloat(key, defaultValue)
        }
    }

    fun setLong(key: String, value: Long) {
        synchronized(preferences) {
            val editor = preferences.edit()
            editor.putLong(key, value)
            editor.apply()
        }
    }

    fun getLong(key: String, defaultValue: Long): Long {
        synchronized(preferences) {
            return preferences.getLong(key, defaultValue)
        }
    }

    fun setString(key: String, value: String) {
        synchronized(preferences) {
            val editor = preferences.edit()
            editor.putString(key, value)
            editor.apply()
        }
    }

    fun getString(key: String, defaultValue: String): String {
        synchronized(preferences) {
            // With a non-null default, a missing key yields that default, so the non-null
            // assertion holds for absent keys.
            return preferences.getString(key, defaultValue)!!
        }
    }

    /**
     * Serialises value to a JSON string with a new Gson each call, so an object with field id = 1
     * is stored as {"id":1} and read back through getObject.
     */
    fun setObject(key: String, value: Any) {
        synchronized(preferences) {
            val editor = preferences.edit()
            editor.putString(key, Gson().toJson(value))
            editor.apply()
        }
    }

    /**
     * Returns defaultValue only when the key is absent. Stored text that Gson cannot parse into
     * cls raises IllegalStateException rather than falling back to the default. The result is
     * typed Any?, so callers cast it to cls themselves.
     */
    fun getObject(key: String, cls: Class<*>, defaultValue: Any?): Any? {
        var result: Any? = defaultValue
        synchronized(preferences) {
            val data = preferences.getString(key, null)
            if(data != null) {
                val gson = Gson()
                try {
                    result = gson.fromJson(data, cls)
                } catch (e: JsonSyntaxException) {
                    throw IllegalStateException("Couldn't interpret stored object state")
                }
            }
        }
        return result
    }

    fun hasKey(key: String): Boolean {
        synchronized(preferences) {
            return preferences.contains(key)
        }
    }

    /**
     * Removing a key that is not present leaves the preferences unchanged.
     */
    fun removeItemForKey(key: String) {
        synchronized(preferences) {
            val editor = preferences.edit()
            editor.remove(key)
            editor.apply()
        }
    }

    /**
     * Clears every key in this preferences file, including keys not written through this class.
     */
    fun resetAll() {
        synchronized(preferences) {
            val editor = preferences.edit()
            editor.clear()
            editor.apply()
        }
    }
}
