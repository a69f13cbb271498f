/*
 * Models one hypermedia link: a relation name, an href template, an HTTP method, two flags,
 * free-form parameters, navigation ids and href variables. Links move between components as
 * Parcels and as JSON through a Jackson ObjectMapper, and are found in lists by their relation.
 * getHRef turns an href with double-brace placeholders into a concrete address using a dictionary.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HypermediaLink implements Parcelable
{
    public static final String SELF = "self";
    public static final String IMAGE_REL = "image";
    public static final String PLAYBACK_POSITON_REL = "playbackPosition";

    public static final String VIDEO_OPTIONS_REL = "videoOptions";
    public static final String START_PLAYBACK_REL = "startPlayback";
    public static final String REMOTE_DOWNLOAD_REL = "remoteDownload";
    public static final String PAY_WITH_ACCOUNT_REL = "payWithAccount";

    // Payment Account Relations
    public static final String PAYMENT_ACCOUNTS_REL = "paymentAccounts";
    public static final String PAYMENT_ACCOUNT_DETAILS = "paymentAccountDetail";
    public static final String SETUP_PAYMENT_ACCOUNT = "paymentAccountSetup";
    public static final String DEVICE_STATUS_REL = "deviceStatus";
    public static final String DOWNLOAD_STATE = "downloadState";

    // Pending Actions
    public static final String PENDING_ACTIONS_REL = "pendingActions";

    // Concurrency Control
    public static final String CONCURRENCY_CONTROL_REL = "concurrencyControl";
    public static final String CONCURRENCY_CONTROL_RELEASE_REL = "concurrencyControlRelease";

    /**
     * Shared placeholder link with empty strings and null href variables. Its parameters wrap
     * Collections.emptyMap(), which is immutable, so adding a dynamic property to them throws
     * UnsupportedOperationException.
     */
    public static final HypermediaLink EMPTY = new HypermediaLink(
            "",
            "",
            "",
            false,
            new Parameters( Collections.<String, Object>emptyMap() ),
            "",
            "",
            false,
            null );

    private String rel;
    private String href;
    private String method;
    private boolean needsAuthentication;
    private boolean external;
    private Parameters parameters;
    private String navId;
    private String navClass;
    private HrefVars hrefVars;

    public HypermediaLink( String rel, String href, String method, boolean needsAuthentication, Parameters parameters, String navId, String navClass, boolean external, HrefVars hrefVars )
    {
        this.rel = rel;
        this.href = href;
        this.method = method;
        this.external = external;
        this.needsAuthentication = needsAuthentication;
        this.parameters = parameters;
        this.navId = navId;
        this.navClass = navClass;
        this.hrefVars = hrefVars;
    }

    // Parcel implementation -----------------------------------------------------------------------------------------
    protected HypermediaLink( Parcel in )
    {
        // Fields must be read in exactly the order writeToParcel writes them: rel, href, method,
        // the two flag bytes, parameters, navId, navClass, hrefVars.
        this.rel = in.readString();
        this.href = in.readString();
        this.method = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        this.needsAuthentication = in.readByte() != 0;
        this.external = in.readByte() != 0;
        // Parameters go through Java serialization, so every value in its map must be serializable
        // or writing the parcel fails.
        this.parameters = (Parameters) in.readSerializable();
        this.navId = in.readString();
        this.navClass = in.readString();
        this.hrefVars = in.readParcelable( HrefVars.class.getClassLoader() );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.rel );
        dest.writeString( this.href );
        dest.writeString( this.method );
        dest.writeByte( (byte) (this.needsAuthentication ? 1 : 0) );
        dest.writeByte( (byte) (this.external ? 1 : 0) );
        dest.writeSerializable( this.parameters );
        dest.writeString( this.navId );
        dest.writeString( this.navClass );
        dest.writeParcelable( this.hrefVars, 0 );
    }

    public static final Creator<HypermediaLink> CREATOR = new Creator<HypermediaLink>()
    {
        @Override
        public HypermediaLink createFromParcel( Parcel source )
        {
            return new HypermediaLink( source );
        }

        @Override
        public HypermediaLink[] newArray( int size )
        {
            return new HypermediaLink[size];
        }
    };

    public String getRel()
    {
        return rel;
    }

    public String getMethod()
    {
        return method;
    }

    public boolean getNeedsAuthentication()
    {
        return needsAuthentication;
    }

    public boolean isExternal()
    {
        return external;
    }

    public String getHRef()
    {
        return href;
    }

    /**
     * JsonIgnore keeps this derived value out of the JSON that toJson writes.
     */
    @JsonIgnore
    public String getConcreteHRef()
    {
        // An empty dictionary makes getHRef return href unchanged, so any {{...}} placeholders
        // remain in the result.
        return getHRef( Collections.<String, String>emptyMap() );
    }

    public String getHRef( Map<String, String> dictionary )
    {
        // A null or empty dictionary skips substitution and returns href as stored.
        if ( dictionary != null && dictionary.size() > 0 )
        {
            StringBuilder hrefBuilder = new StringBuilder( href.length() );
            // Splitting on "{{" or "}}" alternates literal text and placeholder names:
            // "/a/{{id}}/b" gives ["/a/", "id", "/b"], and with id mapped to "42" the loop builds
            // "/a/42/b".
            String hrefParts[] = href.split( "\\{\\{|\\}\\}" );
            for ( String key : hrefParts )
            {
                // Every piece is looked up, literal text included, so a literal segment that
                // equals a key is replaced too. A key mapped to null appends "null". An unmatched
                // placeholder keeps its name but loses its braces, because the split already
                // removed them, so "{{x}}" becomes "x".
                if ( dictionary.containsKey( key ) )
                {
                    hrefBuilder.append( dictionary.get( key ) );
                }
                else
                {
                    hrefBuilder.append( key );
                }
            }
            return hrefBuilder.toString();
        }
        return href;
    }

    public Parameters getParameters()
    {
        return parameters;
    }

    public String getNavId()
    {
        return SanitizationUtils.sanitizeString( navId );
    }

    public String getNavClass()
    {
        return SanitizationUtils.sanitizeString( navClass );
    }

    public HrefVars getHrefVars()
    {
        return hrefVars;
    }

    @Deprecated
    public static HypermediaLink findWithRelType( List<HypermediaLink> links, String relType )
    {
        // Returns the first link whose rel matches ignoring case. It returns null for a null list,
        // for no match, or for a null relType, since equalsIgnoreCase(null) is false.
        if ( links != null )
        {
            for ( HypermediaLink link : links )
            {
                if ( link.getRel().equalsIgnoreCase( relType ) )
                {
                    return link;
                }
            }
        }

        return null;
    }

    public static Optional<HypermediaLink> findWithRelType( List<HypermediaLink> links, RelType relType )
    {
        // Both arguments go through the precondition checks before the string overload runs with
        // relType.toString(); no match gives an empty Optional.
        Preconditions.checkNotNull( links );
        Preconditions.checkNotNull( relType );

        return Optional.fromNullable( findWithRelType( links, relType.toString() ) );
    }

    /**
     * Collects JSON properties that have no mapped field: JsonAnySetter routes each one into
     * values. The default HashMap accepts null keys and values, so a null value is kept.
     */
    public static class Parameters implements Serializable
    {
        public static final String HOOK_NAME_KEY = "hookName";
        public static final String CONCURRENCY_VALUES_KEY = "keyValues";

        private Map<String, Object> values = new HashMap<>();

        private Parameters()
        {
        }

        public Parameters( Map<String, Object> values )
        {
            // The map is stored as passed, not copied, so later dynamic properties land in the
            // caller's map and fail if that map is immutable.
            this.values = values;
        }

        @JsonAnySetter
        public void setDynamicProperty( String key, Object value )
        {
            values.put( key, value );
        }

        public Map<String, Object> getValues()
        {
            return values;
        }

        public void setValues( Map<String, Object> values )
        {
            this.values = values;
        }
    }

    private HypermediaLink()
    {
    }

    public static String toJson( ObjectMapper objectMapper, HypermediaLink hypermediaLink )
    {
        // Returns null for a null link, and also when serialization throws; the exception is only
        // printed.
        String jsonString = null;
        if ( hypermediaLink != null )
        {
            try
            {
                jsonString = objectMapper.writer().writeValueAsString( hypermediaLink );
            }
            catch ( JsonProcessingException e )
            {
                e.printStackTrace();
            }
        }

        return jsonString;
    }

    public static HypermediaLink fromJson( ObjectMapper objectMapper, String jsonString )
    {
        HypermediaLink hypermediaLink = null;

        // TextUtils.isEmpty covers both null and "", so either returns null without parsing.
        if ( !TextUtils.isEmpty( jsonString ) )
        {
            try
            {
                ObjectReader reader = objectMapper.readerFor( HypermediaLink.class );
                hypermediaLink = reader.readValue( jsonString );
            }
            catch ( Exception e )
            {
                // Any exception, not only JSON errors, is printed and becomes a null result, so
                // callers get the same null for bad input and for no input.
                e.printStackTrace();
            }
        }

        return hypermediaLink;
    }
}
