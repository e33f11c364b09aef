// Stand-in for Google Play services' Places: answers from the place list in stubs/places.json
// (or the file named by the system property "places.file"), read relative to the working directory.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();

    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_ERROR = 13;

    private static List<Place> list;

    private Places() {
    }

    /**
     * Loads the list once from a local JSON file and caches it, while the real API asks Google's
     * servers; a missing or unreadable file throws IllegalStateException.
     */
    private static synchronized List<Place> places() {
        if (list == null) {
            String file = System.getProperty("places.file", "stubs/places.json");
            try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
                list = Arrays.asList(new Gson().fromJson(in, Place[].class));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the place list " + file, e);
            }
        }
        return list;
    }

    // The bounds only bias real results, so here they change nothing.
    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            // Matches are found synchronously, so the returned PendingResult already holds them.
            List<AutocompletePrediction> found = new ArrayList<>();
            String typed = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            for (Place place : typed.isEmpty() ? new ArrayList<Place>() : places()) {
                boolean matches = place.name.toLowerCase(Locale.ROOT).contains(typed)
                        || place.address.toLowerCase(Locale.ROOT).contains(typed);
                if (matches && (filter == null || filter.country == null || filter.country.equalsIgnoreCase(place.country))) {
                    found.add(new AutocompletePrediction(place, typed));
                }
            }
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(STATUS_SUCCESS), found));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> found = new ArrayList<>();
            for (String id : placeIds) {
                for (Place place : places()) {
                    if (place.id.equals(id)) {
                        found.add(place);
                    }
                }
            }
            return new PendingResult<>(new PlaceBuffer(new Status(found.isEmpty() ? STATUS_ERROR : STATUS_SUCCESS), found));
        }
    };
}
