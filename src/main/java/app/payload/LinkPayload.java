/*
 * Models a link as a required action, an optional title and subtitle, and required content. The
 * content holds an optional title, an optional subtitle and an optional list of items, and each
 * item has a name and tags. Each of the three types writes itself into a new Bundle with toBundle,
 * nesting content and item bundles inside their parents, and rebuilds itself from a Bundle with
 * fromBundle. Reading tolerates missing optional fields but returns null when a required one is
 * absent. Keys are looked up on each call through StringDecoder.decode.
 */
package app.payload;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import strings.StringDecoder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LinkPayload {
    @SuppressLint({"IntentName"})
    public static final String LINK_ACTION_KEY = null;
    public static final String LINK_TITLE_KEY = null;
    public static final String LINK_SUBTITLE_KEY = null;
    public static final String LINK_CONTENT_KEY = null;
    public static final String LINK_FIRST_OPTION = null;
    public static final String LINK_SECOND_OPTION = null;
    public static final String LINK_THIRD_OPTION = null;
    public static final String LINK_FOURTH_OPTION = null;
    @NonNull
    public final String action;
    @Nullable
    public final String title;
    @Nullable
    public final String subtitle;
    @NonNull
    public final ContentPayload content;
    static {
        // Runs once when the class is initialized, so this load happens before either conversion
        // method calls StringDecoder.decode.
        StringDecoder.load(LinkPayload.class, 552);
    }
    public LinkPayload(@NonNull String action, @Nullable String title, @Nullable String subtitle, @NonNull ContentPayload content)
    {
        this.action = action;
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
    }

    @Nullable
    public static LinkPayload fromBundle(@NonNull Bundle bundle) {
        String action = bundle.getString(StringDecoder.decode(30492));
        String title = bundle.getString(StringDecoder.decode(30493));
        String subtitle = bundle.getString(StringDecoder.decode(30494));
        ContentPayload content = ContentPayload.fromBundle(bundle.getBundle(StringDecoder.decode(30495)));
        if (action == null || content == null) {
            return null;
        }
        return new LinkPayload(action, title, subtitle, content);
    }

    @NonNull
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(30496), this.action);
        bundle.putString(StringDecoder.decode(30497), this.title);
        bundle.putString(StringDecoder.decode(30498), this.subtitle);
        Bundle contentBundle = this.content.toBundle();
        bundle.putBundle(StringDecoder.decode(30499), contentBundle);
        return bundle;
    }

    /**
     * Marker annotation limited to library scope with source retention, so it is dropped at
     * compile time.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY) @Retention(RetentionPolicy.SOURCE)
    public @interface ExperimentalScope {
    }

    public static final class ContentPayload {
        public static final String LINK_CONTENT_TITLE_KEY = null;
        public static final String LINK_CONTENT_SUBTITLE_KEY = null;
        public static final String LINK_CONTENT_ITEMS_KEY = null;
        @Nullable
        public final String title;
        @Nullable
        public final String subtitle;
        @Nullable
        public final List<ItemPayload> items;
        static {
            StringDecoder.load(ContentPayload.class, 1022);
        }
        public ContentPayload(@Nullable String title, @Nullable String subtitle, @Nullable List<ItemPayload> items)
        {
            this.title = title;
            this.subtitle = subtitle;
            this.items = items;
        }

        @Nullable
        public static ContentPayload fromBundle(@Nullable Bundle bundle) {
            if (bundle == null) {
                return null;
            }
            // Items are carried as a list of Bundles, one per item.
            ArrayList<Bundle> parcelableArrayList = bundle.getParcelableArrayList(StringDecoder.decode(703));
            // Stays null when the list key is absent, so a missing list and an empty list stay
            // distinct.
            ArrayList arrayList = null;
            if (parcelableArrayList != null) {
                ArrayList itemList = new ArrayList();
                for (Bundle itemBundle : parcelableArrayList) {
                    // ItemPayload.fromBundle returns null for a bundle that lacks a name or tags,
                    // and that null is added as is; three item bundles with one lacking tags give
                    // a three-element list holding one null.
                    itemList.add(ItemPayload.fromBundle(itemBundle));
                }
                arrayList = itemList;
            }
            return new ContentPayload(bundle.getString(StringDecoder.decode(704)), bundle.getString(StringDecoder.decode(705)), arrayList);
        }

        @NonNull
        public final Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(706), this.title);
            bundle.putString(StringDecoder.decode(707), this.subtitle);
            List<ItemPayload> list = this.items;
            // The items entry is written only for a non-null list; a null element inside it throws
            // NullPointerException at the toBundle call below.
            if (list != null) {
                ArrayList arrayList = new ArrayList();
                for (ItemPayload itemPayload : list) {
                    arrayList.add(itemPayload.toBundle());
                }
                bundle.putParcelableArrayList(StringDecoder.decode(708), arrayList);
            }
            return bundle;
        }
    }

    public static final class ItemPayload {
        public static final String LINK_ITEM_NAME_KEY = null;
        public static final String LINK_ITEM_TAGS_KEY = null;
        @NonNull
        public final String name;
        @NonNull
        public final List<String> tags;
        static {
            StringDecoder.load(ItemPayload.class, 600);
        }
        public ItemPayload(@NonNull String name, @NonNull List<String> tags)
        {
            this.name = name;
            // A read-only view over the caller's list, so later changes to that list still show
            // through. A null list throws NullPointerException.
            this.tags = Collections.unmodifiableList(tags);
        }

        @Nullable
        public static ItemPayload fromBundle(@Nullable Bundle bundle) {
            if (bundle == null) {
                return null;
            }
            String name = bundle.getString(StringDecoder.decode(715));
            ArrayList<String> stringArrayList = bundle.getStringArrayList(StringDecoder.decode(716));
            if (name == null || stringArrayList == null) {
                return null;
            }
            return new ItemPayload(name, stringArrayList);
        }

        @NonNull
        public final Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(717), this.name);
            // Copies the tags into a new ArrayList because putStringArrayList takes an ArrayList,
            // while tags is an unmodifiable List.
            ArrayList arrayList = new ArrayList(this.tags);
            bundle.putStringArrayList(StringDecoder.decode(718), arrayList);
            return bundle;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY) @Retention(RetentionPolicy.SOURCE)
    public @interface LibraryScope {
    }
}
