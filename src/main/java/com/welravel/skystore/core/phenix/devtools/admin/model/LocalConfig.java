/*
 * Reads the app's raw config resource as UTF-8 text and maps it with Jackson into a list of
 * Environment entries. loadFromFile returns null when the text cannot be parsed. Each call rereads
 * and reparses the resource, with no caching.
 */
package com.welravel.skystore.core.phenix.devtools.admin.model;

import android.content.Context;

import com.welravel.skystore.core.R;
import com.welravel.skystore.support.util.FileUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LocalConfig {

    /**
     * Filled by Jackson from the top-level "environments" array of the config JSON.
     */
    public ArrayList<Environment> environments;

    public static LocalConfig loadFromFile(Context context) {
        String environmentJson = getEnvironmentJson(context);
        ObjectMapper mapper = new ObjectMapper();
        LocalConfig config;
        try {
            // A parse failure is printed and turned into a null result instead of being thrown.
            config = mapper.readValue(environmentJson, LocalConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
            config = null;
        }
        return config;
    }

    private static String getEnvironmentJson(Context context) {
        String line;
        InputStream stream = context.getResources().openRawResource(R.raw.config);
        // The text is read through FileUtils. An IOException is printed and leaves the text null.
        try (InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            line = FileUtils.getInputStreamReaderData(reader);
        } catch (IOException e) {
            e.printStackTrace();
            line = null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }
}
