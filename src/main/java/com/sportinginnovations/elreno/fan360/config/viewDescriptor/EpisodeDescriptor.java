/*
 * Carries an audio episode between Android components as a Parcelable. writeToParcel flattens it
 * to four strings, and CREATOR rebuilds it through the Parcel constructor, which reads them back
 * in the same order.
 */
package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

import java.util.UUID;

/**
 * An audio episode: its id, title, image and the audio to play.
 */
public class EpisodeDescriptor extends Fan360Model implements Parcelable {
    public UUID id;
    public String title;
    public String imageUrl;
    public String audioUrl;

    public EpisodeDescriptor() {
    }

    protected EpisodeDescriptor(Parcel in) {
        // The UUID travels as its string form; a null id is written as a null string and comes
        // back null here instead of reaching UUID.fromString.
        String uuid = in.readString();
        id = uuid == null ? null : UUID.fromString(uuid);
        title = in.readString();
        imageUrl = in.readString();
        audioUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay the first string written, because the Parcel constructor reads the id first.
        dest.writeString(id == null ? null : id.toString());
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(audioUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EpisodeDescriptor> CREATOR = new Creator<EpisodeDescriptor>() {
        @Override
        public EpisodeDescriptor createFromParcel(Parcel in) {
            return new EpisodeDescriptor(in);
        }

        @Override
        public EpisodeDescriptor[] newArray(int size) {
            return new EpisodeDescriptor[size];
        }
    };
}
