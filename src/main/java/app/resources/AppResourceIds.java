/*
 * Exposes the integer resource identifier of the app name string.
 */
package app.resources;

public final class AppResourceIds {
    private AppResourceIds() {}

    public static final class StringIds {
        private StringIds() {}

        public static final int app_name = 2131820662;
    }
}
