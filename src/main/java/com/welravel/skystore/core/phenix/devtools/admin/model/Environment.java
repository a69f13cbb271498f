/*
 * One environment entry from the local config, with its shops, service URLs, auth and CC types,
 * Conviva, analytics, playback and consent settings. The Parcel constructor and writeToParcel
 * share one fixed field order. The configUI string only selects a raw resource. getConfigUI reads
 * that UK or DE JSON through the application context, parses it into a ConfigUI and caches it in
 * configUIInstance. The cache is not parcelled, so an unparcelled copy rebuilds it on first use.
 */
package com.welravel.skystore.core.phenix.devtools.admin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Environment implements Parcelable {

    private ArrayList<Shop> shops;
    private String name;
    private String authType;
    private String ccType;
    private String icon;
    private String bootUrl;
    private String maintenanceUrl;
    private String adultPinCheckUrl;
    private String transactPinCheckUrl;
    private Conviva conviva;
    private String labelOverride;
    private ArrayList<AnalyticsHiddenElements> analyticsHiddenElements;
    private ArrayList<ConvivaHiddenElements> convivaHiddenElements;
    /**
     * Compared with CONFIG_UI_UK to choose the raw resource; any other value selects the DE file.
     */
    private String configUI;

    /**
     * Lazily built from the raw resource; deliberately absent from the Parcel.
     */
    private ConfigUI configUIInstance;
    private int shopSelected;
    private String analyticsJSON;
    private long playbackResume;
    private long renewLicenseBeforeEnding;
    private int cmpAccountId;
    private String chromecastAppId;
    private int cmpPropertyId;
    private String cmpPropertyName;
    private String cmpPmId;
    private boolean cmpEnabled;
    private final String CONFIG_UI_UK = "config_ui_uk.json";
    private String trackYourOrderUrl;

    public Environment() {
    }

    /**
     * Each read must sit at the same position as its write in writeToParcel. A read out of step
     * shifts every later field, so a new field has to be added at matching places in both methods.
     */
    protected Environment(Parcel in) {
        name = in.readString();
        bootUrl = in.readString();
        maintenanceUrl = in.readString();
        shops = in.createTypedArrayList(Shop.CREATOR);
        authType = in.readString();
        ccType = in.readString();
        conviva = in.readParcelable(Conviva.class.getClassLoader());
        icon = in.readString();
        labelOverride = in.readString();
        shopSelected = in.readInt();
        adultPinCheckUrl = in.readString();
        transactPinCheckUrl = in.readString();
        trackYourOrderUrl = in.readString();
        analyticsJSON = in.readString();
        configUI = in.readString();
        analyticsHiddenElements = in.createTypedArrayList(AnalyticsHiddenElements.CREATOR);
        convivaHiddenElements = in.createTypedArrayList(ConvivaHiddenElements.CREATOR);
        playbackResume = in.readLong();
        chromecastAppId = in.readString();
        renewLicenseBeforeEnding = in.readLong();
        // writeValue stored a boxed Boolean, so readValue returns an Object that is cast back to
        // Boolean and unboxed.
        cmpEnabled = (Boolean) in.readValue(getClass().getClassLoader());
        cmpPmId = in.readString();
        cmpPropertyId = in.readInt();
        cmpPropertyName = in.readString();
        cmpAccountId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(bootUrl);
        dest.writeString(maintenanceUrl);
        dest.writeTypedList(shops);
        dest.writeString(authType);
        dest.writeString(ccType);
        dest.writeParcelable(conviva, flags);
        dest.writeString(icon);
        dest.writeString(labelOverride);
        dest.writeInt(shopSelected);
        dest.writeString(adultPinCheckUrl);
        dest.writeString(transactPinCheckUrl);
        dest.writeString(trackYourOrderUrl);
        dest.writeString(analyticsJSON);
        dest.writeString(configUI);
        dest.writeTypedList(analyticsHiddenElements);
        dest.writeTypedList(convivaHiddenElements);
        dest.writeLong(playbackResume);
        dest.writeString(chromecastAppId);
        dest.writeLong(renewLicenseBeforeEnding);
        // writeValue boxes the boolean and tags it with its type, which is what lets readValue in
        // the constructor return a Boolean.
        dest.writeValue(cmpEnabled);
        dest.writeString(cmpPmId);
        dest.writeInt(cmpPropertyId);
        dest.writeString(cmpPropertyName);
        dest.writeInt(cmpAccountId);
    }

    public static final Creator<Environment> CREATOR = new Creator<Environment>() {
        @Override
        public Environment createFromParcel(Parcel in) {
            return new Environment(in);
        }

        @Override
        public Environment[] newArray(int size) {
            return new Environment[size];
        }
    };

    public String getName() {
        return name;
    }

    public ArrayList<Shop> getShops() {
        return shops;
    }

    /**
     * valueOf needs the exact, case-sensitive constant name, "Test" or "Release". Any other string
     * throws IllegalArgumentException, and null throws NullPointerException.
     */
    public AuthType getAuthType() {
        return AuthType.valueOf(authType);
    }

    /**
     * Same rule as getAuthType, with "Debug" or "Release" as the only accepted names.
     */
    public CCType getCcType() {
        return CCType.valueOf(ccType);
    }

    public Conviva getConviva() {
        return conviva;
    }

    /**
     * The first call loads and parses the resource. If parsing fails, null is stored, so each
     * later call tries the load again until one succeeds.
     */
    public ConfigUI getConfigUI() {
        if (configUIInstance == null) {
            configUIInstance = loadConfigUI();
        }
        return configUIInstance;
    }

    public String getIcon() {
        return icon;
    }

    public String getBootUrl() {
        return bootUrl;
    }

    public String getMaintenanceUrl() {
        return maintenanceUrl;
    }

    public String getAdultPinCheckUrl() {
        return adultPinCheckUrl;
    }

    public int getCmpAccountId() {
        return cmpAccountId;
    }

    public int getCmpPropertyId() {
        return cmpPropertyId;
    }

    public String getCmpPropertyName() {
        return cmpPropertyName;
    }

    public String getCmpPmId() {
        return cmpPmId;
    }

    public String getTransactPinCheckUrl() {
        return transactPinCheckUrl;
    }

    public String getTrackYourOrderUrl() {
        return trackYourOrderUrl;
    }

    /**
     * Turns a missing labelOverride into an absent Optional instead of handing back null.
     */
    public Optional<String> getLabelOverride() {
        return Optional.fromNullable(labelOverride);
    }

    public ArrayList<AnalyticsHiddenElements> getAnalyticsHiddenElements() {
        return analyticsHiddenElements;
    }

    public ArrayList<ConvivaHiddenElements> getConvivaHiddenElements() {
        return convivaHiddenElements;
    }

    public String getAnalyticsJSON() {
        return analyticsJSON;
    }

    public long getPlaybackResume() {
        return playbackResume;
    }

    public String getChromecastAppId() {
        return chromecastAppId;
    }

    public long getRenewLicenseBeforeEnding() {
        return renewLicenseBeforeEnding;
    }

    public boolean getCmpEnabled() {
        return cmpEnabled;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum AuthType {
        Test, Release
    }

    public enum CCType {
        Debug, Release
    }

    /**
     * Uses a fresh ObjectMapper on the selected JSON text. A parse error is printed and gives null
     * rather than an exception.
     */
    private ConfigUI loadConfigUI() {
        String environmentJson = getEnvironmentJson(MainAppModule.mainApp());
        ObjectMapper mapper = new ObjectMapper();
        ConfigUI configUI;
        try {
            configUI = mapper.readValue(environmentJson, ConfigUI.class);
        } catch (IOException e) {
            e.printStackTrace();
            configUI = null;
        }
        return configUI;
    }

    /**
     * Copies the whole resource into a StringWriter in 1024-char chunks. If a read fails, the
     * error is printed and whatever text was read so far is returned, possibly empty. The stream
     * is closed in finally on both paths.
     */
    private String getEnvironmentJson(Context context) {
        InputStream stream = getUIRawFile(context);
        String line;
        StringWriter writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(stream, "UTF-8"));
            int n;
            // read returns -1 at end of stream; otherwise n is how many chars were filled, and
            // only those are written.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        line = writer.toString();
        return line;
    }

    private InputStream getUIRawFile(Context context) {
        InputStream stream;
        // Exact, case-sensitive match against "config_ui_uk.json".
        if (configUI.equals(CONFIG_UI_UK)) {
            stream = context.getResources().openRawResource(R.raw.config_ui_uk);
        } else {
            stream = context.getResources().openRawResource(R.raw.config_ui_de);
        }
        return stream;
    }
}
