// Stand-in for the Fragmentation library (me.yokeyword.fragmentation.ISupportFragment), written from this app's calls.
package me.yokeyword.fragmentation;

import android.os.Bundle;

/** A page in a SupportActivity's fragment stack. */
public interface ISupportFragment {

    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    /** Called on the caller of startForResult when the started page is popped. */
    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    /** Back pressed while this page is on top: true when the page handled it. */
    boolean onBackPressedSupport();

    boolean isSupportVisible();
}
