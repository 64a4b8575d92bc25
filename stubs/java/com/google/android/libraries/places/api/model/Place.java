package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Places SDK's {@code Place}: a place with the fields that were asked for (id and
 * name here); fields not asked for are null.
 */
public final class Place implements Parcelable {

    /** The fields a caller can ask for. */
    public enum Field {
        ID,
        NAME
    }

    private final String id;
    private final String name;

    private Place(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source.readString(), source.readString());
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /** Builds a {@link Place}. */
    public static final class Builder {
        private String id;
        private String name;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Place build() {
            return new Place(id, name);
        }
    }
}
