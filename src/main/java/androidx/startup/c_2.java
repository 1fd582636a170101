/*
 * Holds one integer resource identifier constant in a nested class, set by a static initializer.
 */
package androidx.startup;

public final class c_2 {
    private c_2() {}

    public static final class a_2 {
        private a_2() {}

        public static final int androidx_startup;

        static {
            androidx_startup = 2131820659;
        }
    }
}
