/*
 * Models navigation ids as interned value objects. Each constant wraps a nav id string read from
 * app resources when the class initializes, and a static block then gathers those constants by
 * reflection into a shared registry. getInstance looks up a nav id in that registry and returns
 * the existing object, or registers a new one, so a repeated non-null nav id maps to one instance
 * from then on. Parcelling writes only the nav id and reads it back through getInstance, so
 * unparcelled values are the same objects as the constants. Comparison is by nav id through two
 * equals overloads.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ContentType implements Parcelable {
	
	//CMS 
	public static final ContentType Undefined                      = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_undefined));
	/**
	 * Like Undefined above, every constant here calls MainAppModule.mainApp().getString during
	 * class initialization. The class can therefore only be first touched once that call can
	 * succeed.
	 */
	public static final ContentType Home                           = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_home));
	public static final ContentType Configuration                  = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_configuration));
	public static final ContentType ConfigurationAuthenticate      = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_authenticate));
	public static final ContentType ConfigurationAuthorize         = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_authorize));
	public static final ContentType ConfigurationSignIn            = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_sign_in));
	public static final ContentType ConfigurationEntitlementsSync  = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_entitlements_sync));
	public static final ContentType AToZ							  = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_a_to_z));
	public static final ContentType MyLibrary                      = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_my_library));	
	public static final ContentType MyMovies                       = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_my_library_movies));
	public static final ContentType MyTV                           = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_my_library_tvs));
	public static final ContentType MyDownloads                    = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_my_library_downloads));
	public static final ContentType StructuredSettings             = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_structured_settings));
	
	public static final ContentType SettingsAboutUs                = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_about_us));
	public static final ContentType SettingsAccountUser            = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_user));
	public static final ContentType SettingsAccountLink            = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_link));
	public static final ContentType SettingsAccountSignIn          = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_sign_in));
	public static final ContentType SettingsAccountPinManagement   = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_pin_management));
	
	public static final ContentType SettingsLanguagePreferences    = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_language_preferences));
	public static final ContentType SettingsPrivacyPreferences     = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_privacy_preferences));
	public static final ContentType SettingsFAQ                    = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_faq));
	public static final ContentType SettingsEmail                  = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_email));
	
	public static final ContentType SettingsStreaming              = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_streaming));
	public static final ContentType SettingsAutoPlay               = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_auto_play));
	
	public static final ContentType SettingsRateApp                = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_rate_the_app));
	public static final ContentType SettingsOtherApps              = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_other_apps));
	public static final ContentType SettingsTermsConditions        = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_terms_conditions));
	public static final ContentType SettingsPrivacyOptions         = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_privacy_options));
	public static final ContentType SettingsLicenses               = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_licenses));
	public static final ContentType SettingsPrivacy                = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_privacy));
	public static final ContentType SettingsCookies                = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_cookies));
	public static final ContentType SettingsLegal                  = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_legal));
			
	public static final ContentType RentOnYourSkyBox               = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_rent_on_your_sky_box));
	public static final ContentType Search                         = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_search));;
	public static final ContentType Payment                        = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_payment_accounts));;
	
	//CMS content NAV_IDS
	public static final ContentType Movies                         = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_movies));;
	public static final ContentType Genre                          = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_genre));;
	public static final ContentType Menu 						 = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_menu));;
	
	//CMS filters
	public static final ContentType FilterProgramme                = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_filter_programme));;
	public static final ContentType FilterBoxset                   = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_filter_boxset));;
	public static final ContentType MyWishlist						 = new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_my_wishlist));
	public static final ContentType LandingPage					= new ContentType(MainAppModule.mainApp().getString(R.string.constant_navid_settings_landing_page));
	
    public String getNavId() {
        return navId;
    }

    /**
     * Key for equality and registry lookups. It can be null only for instances made by
     * getInstance(null) or from a parcel holding a null string.
     */
    private final String navId;
	
	private ContentType(final String navId) {
		this.navId = navId;		
	}
	
	private static final List<ContentType> navigationInstances = new ArrayList<ContentType>();
	static {
		// This block must stay below the constant declarations. Static initializers run in text
		// order, so placed above them, field.get would read fields that are still null.
		for (Field field : getStaticFields()) {
			navigationInstances.add(getTypeFromStatic(field));
		}
	}
	
	/**
	 * Scans the registry in a linear pass and, on a miss, creates and appends a new instance, so
	 * later calls with the same nav id return it. A null nav id never matches, so each null call
	 * adds another instance. The class lock makes scan-and-add atomic, so concurrent calls cannot
	 * create two instances for one id.
	 */
	public static synchronized ContentType getInstance(final String navId) {

		for (ContentType type : navigationInstances) {
			// Resolves to the equals(String) overload and compares nav ids, so Home's own resource
			// string returns Home itself.
			if (type.equals(navId)) {
				return type;
			}
		}
		
		ContentType newInstance = new ContentType(navId);
		navigationInstances.add(newInstance);
		
		return newInstance;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the nav id is written; CREATOR rebuilds identity from it.
        dest.writeString(this.navId);
    }

    public static final Parcelable.Creator<ContentType> CREATOR
            = new Parcelable.Creator<ContentType>() {
        public ContentType createFromParcel(Parcel in) {
            // Goes through getInstance rather than the constructor, so a parcelled Home comes back
            // as the Home constant and == comparisons still hold.
            return ContentType.getInstance(in.readString());
        }

        public ContentType[] newArray(int size) {
            return new ContentType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Overloads rather than overrides Object.equals, and hashCode is not overridden.
     * List.contains, HashMap and other Object-based lookups therefore compare by identity, so call
     * these overloads directly. A null other gives false.
     */
    public boolean equals(ContentType other) {
		return other != null && this.equals(other.getNavId());
	}
	
	/**
	 * True only when this nav id is non-null and equals the argument; a null on either side gives
	 * false.
	 */
	public boolean equals(String otherNavId) {
		boolean isEqual = false;
		if (this.navId != null) {
			isEqual = this.navId.equals(otherNavId);
		}
		return isEqual;
	}
	
	@Override
	public String toString() {
		// super.toString supplies the class name and identity hash, giving output such as
		// "...ContentType@1b2c3d [navId:<id>]".
		return String.format("%s [navId:%s]", super.toString(), this.navId);
	}
	
	private static List<Field> getStaticFields() {
		
		List<Field> fields = new ArrayList<Field>();
		Field[] declaredFields = ContentType.class.getDeclaredFields();
		
		for (Field field : declaredFields) {
			// Keeps only static fields typed exactly ContentType, which excludes CREATOR (a
			// Parcelable.Creator) and the registry list. getDeclaredFields returns fields in no
			// set order, so the registry order is not fixed, nor is which constant wins if two
			// share a nav id.
			if (Modifier.isStatic(field.getModifiers()) && field.getType().equals(ContentType.class)) {
				fields.add(field);
			}
		}
		
		return fields;
	}
	
    private static ContentType getTypeFromStatic(final Field field) {
		
		ContentType type = null;
		try {			
			// The receiver is null because the fields are static. Any reflection failure is
			// swallowed and yields null.
			type = ( ContentType ) field.get( null );
		} catch (Exception exception) {
			// no-op
		}
		
		return type;
	}

    public static boolean isMyLibraryRelated(ContentType type) {
		
		// Each call resolves to equals(ContentType), so this matches by nav id and returns false
		// for a null type.
		return MyLibrary.equals(type) || MyMovies.equals(type) || MyTV.equals(type) || MyDownloads.equals(type);
	}
	
}
