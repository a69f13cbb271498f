/*
 * Base for models that carry an id, a relation type and a list of hypermedia links, with parcel
 * support for those three values. tryGetLink searches the sanitized link list by relation, so
 * callers get lookup without touching the raw field.
 */
package com.welravel.skystore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

/**
 * Provides base class for all model objects.
 * Ensures all models provide the appropriate context and state for rendering the hypermedia aware UI.
 *
 */
public abstract class ModelBase implements Parcelable
{
    protected ModelBase()
    {
    }

    protected ModelBase( String id, RelType rel )
    {
        this.id = id;
        this.rel = rel;
    }

    public String getId()
    {
        return id;
    }

    public RelType getRel()
    {
        return rel;
    }

    protected ModelBase( Parcel in )
    {
        // The order id, rel, links must match writeToParcel; rel travels through Java
        // serialization rather than as a string.
        this.id = in.readString();
        this.rel = (RelType) in.readSerializable();
        this.links = in.createTypedArrayList( HypermediaLink.CREATOR );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.id );
        dest.writeSerializable( this.rel );
        dest.writeTypedList( this.links );
    }

    protected List<HypermediaLink> links;

    public List<HypermediaLink> getLinks()
    {
        return SanitizationUtils.sanitizeList( links );
    }

    public Optional<HypermediaLink> tryGetLink( RelType relType )
    {
        // Searches the list from getLinks, not the raw field, and the RelType overload of
        // findWithRelType runs its precondition check on relType.
        return HypermediaLink.findWithRelType( getLinks(), relType );
    }

    /**
     * Public as well as exposed by getId, so it can be reassigned directly.
     */
    public String id;
    private RelType rel;
}
