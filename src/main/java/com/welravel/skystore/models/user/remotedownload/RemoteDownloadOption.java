/*
 * Holds a remote-download offer as two parts: a RemoteDownloadOptionElement that carries the video
 * definitions, and a list of hypermedia links from which the remote-download action is looked up
 * by rel type. Instances come from the public constructor, from Jackson through the "options" key,
 * or from a Parcel through CREATOR. In a Parcel the element travels as a nested Parcelable and the
 * links as a typed list.
 */
package com.welravel.skystore.models.user.remotedownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RemoteDownloadOption implements Parcelable {

    @JsonProperty("options")
    private RemoteDownloadOptionElement options;

    private List<HypermediaLink> links;

    public RemoteDownloadOption(final RemoteDownloadOptionElement options, final List<HypermediaLink> links) {
        this.options = options;
        this.links = links;
    }

    private RemoteDownloadOption() {
        super();
    }

    public RemoteDownloadOptionElement getContent() {
        return options;
    }

    /**
     * Passes the stored links and the rel type "remoteDownload" to HypermediaLink.findWithRelType
     * and returns its result unchanged.
     */
    public HypermediaLink tryGetRemoteDownloadAction() {
        return HypermediaLink.findWithRelType(links, "remoteDownload");
    }

    /**
     * Returns the stored list itself, which is null when no links were given.
     */
    public Iterable<HypermediaLink> getLinks() {
        return links;
    }

    /**
     * Reads the element first and the links second, which is the order writeToParcel writes them.
     * Swapping either side would misread the stream.
     */
    protected RemoteDownloadOption(final Parcel in) {
        options = in.readParcelable(RemoteDownloadOptionElement.class.getClassLoader());
        links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeParcelable(options, flags);
        dest.writeTypedList(links);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteDownloadOption> CREATOR = new Creator<RemoteDownloadOption>() {
        @Override
        public RemoteDownloadOption createFromParcel(final Parcel in) {
            return new RemoteDownloadOption(in);
        }

        @Override
        public RemoteDownloadOption[] newArray(final int size) {
            return new RemoteDownloadOption[size];
        }
    };
}
