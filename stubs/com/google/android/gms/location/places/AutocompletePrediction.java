// Stand-in for Google Play services' AutocompletePrediction: a place whose name or address matched the typed text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final Place place;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query;
    }

    // Predictions here never change, so the frozen copy is the prediction itself.
    public AutocompletePrediction freeze() {
        return this;
    }

    public String getPlaceId() {
        return place.id;
    }

    // The address with each match of the typed text styled.
    public CharSequence getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(place.address);
        if (matchStyle == null) {
            return text;
        }
        String lower = place.address.toLowerCase(Locale.ROOT);
        for (int at = lower.indexOf(query); at >= 0; at = lower.indexOf(query, at + query.length())) {
            text.setSpan(CharacterStyle.wrap(matchStyle), at, at + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
