/*
 * Holds one integer resource identifier constant in a nested class, assigned in its static
 * initializer.
 */
package androidx.savedstate;

public final class a_2 {
    private a_2() {}

    public static final class a_3 {
        private a_3() {}

        public static final int view_tree_saved_state_registry_owner;

        static {
            view_tree_saved_state_registry_owner = 2131298950;
        }
    }
}
