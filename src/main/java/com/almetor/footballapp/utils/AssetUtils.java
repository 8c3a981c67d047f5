/*
 * Reads a text file from the app's assets into one string.
 */
package com.almetor.footballapp.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetUtils {
    private static final String TAG = AssetUtils.class.getSimpleName();

    public static String readAssetFile(Context context, String fileName) {
        String result = "";

        // Try-with-resources closes both readers, even when reading fails.
        try (InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
             BufferedReader bufferedReader = new BufferedReader(inputReader)) {

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line breaks, so the lines are joined with no separator between
                // them.
                result += line;
            }
        } catch (Exception e) {
            // A missing or unreadable file is logged here and yields an empty string, or whatever
            // was read before the failure.
            e.printStackTrace();
        }

        return result;
    }
}
