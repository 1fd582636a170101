// Stand-in for the Places SDK's AutocompletePrediction (com.google.android.libraries.places, not
// served here): one suggested place of a search, its id and its two lines of text, handed between
// screens as a Parcelable.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction implements Parcelable {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's name; the style, when given, spans the whole text. */
    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    /** The place's address; the style, when given, spans the whole text. */
    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    private static SpannableString styled(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (style != null) {
            spannable.setSpan(style, 0, spannable.length(), 0);
        }
        return spannable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(primaryText);
        dest.writeString(secondaryText);
    }

    public static final Creator<AutocompletePrediction> CREATOR = new Creator<AutocompletePrediction>() {
        @Override
        public AutocompletePrediction createFromParcel(Parcel source) {
            return new AutocompletePrediction(source.readString(), source.readString(), source.readString());
        }

        @Override
        public AutocompletePrediction[] newArray(int size) {
            return new AutocompletePrediction[size];
        }
    };
}
