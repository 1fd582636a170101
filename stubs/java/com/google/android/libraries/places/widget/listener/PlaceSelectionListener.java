// Stand-in for the Places SDK's PlaceSelectionListener (com.google.android.libraries.places, not
// served here): told of the place picked in a place search, or of the search's failure.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
