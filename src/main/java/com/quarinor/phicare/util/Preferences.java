package com.quarinor.phicare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.quarinor.phicare.PhiCareApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Cached texts (home cards per member) in the app's preferences and files (member list, default
 * avatar) in its private files folder.
 */
public class Preferences {

    private static final String PREFS_NAME = "phicare_cache";

    private static Preferences instance;

    private final Context context;

    private Preferences(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences(PhiCareApp.getContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The text kept under key; null when there is none. */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    /** Keeps value under key (the value comes first). */
    public void putString(String value, String key) {
        prefs().edit().putString(key, value).apply();
    }

    /** Writes content to the private file name, replacing it. */
    public void saveFile(String content, String name) {
        if (content == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.e("Preferences", "saveFile " + name + ": " + e);
        }
    }

    /** The text of the private file name; null when it does not exist. */
    public String readFile(String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.e("Preferences", "readFile " + name + ": " + e);
            return null;
        }
    }

    public void deleteFile(String name) {
        new File(context.getFilesDir(), name).delete();
    }

    /** Where the private file name is (or would be). */
    public String getFilePath(String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /** Writes bitmap as a PNG to the private file name. */
    public void saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.e("Preferences", "saveBitmap " + name + ": " + e);
        }
    }
}
