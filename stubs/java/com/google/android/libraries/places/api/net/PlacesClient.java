// Stand-in for the Places SDK's client (com.google.android.libraries.places, not served here). The app
// only keeps a field of this type for its place search and never creates or calls one, so the
// stand-in is the bare type.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
