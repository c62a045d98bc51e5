package com.valravia.radiusandroid;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Keeps a model as JSON in a private file of the app.
 */
public class ContextUtils {

    static final String TAG = "ContextUtils";

    private Context context;
    private Gson gson;

    public ContextUtils(Context context, Gson gson) {
        this.context = context;
        this.gson = gson;
    }

    /**
     * Writes the object as JSON; null is written too, so a later read gives null.
     */
    public void writeFile(String fileName, Object object) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8")) {
            gson.toJson(object, writer);
        } catch (IOException e) {
            Log.d(TAG, "could not write " + fileName);
        }
    }

    /**
     * Reads back what writeFile kept, or null when there is no such file.
     */
    public <T> T readModelForFile(String fileName, Class<T> type) {
        try (Reader reader = new InputStreamReader(context.openFileInput(fileName), "UTF-8")) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            Log.d(TAG, "no file " + fileName);
            return null;
        }
    }
}
