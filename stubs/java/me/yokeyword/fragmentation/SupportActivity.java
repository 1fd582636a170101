// Stand-in for the Fragmentation library (me.yokeyword.fragmentation.SupportActivity), written from this app's calls.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * An activity whose pages are SupportFragments stacked in one container: start() hides the current
 * page and adds the next on the back stack, pop() and Back remove the top page again.
 */
public class SupportActivity extends AppCompatActivity {

    /** Shows toFragment as the first page in containerId. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Fragment fragment = (Fragment) toFragment;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, SupportFragment.newTag(fragment))
                .commit();
    }

    /** Adds every fragment to containerId and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        loadMultipleRootFragment(getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows showFragment and hides every other page of its container. */
    public void showHideFragment(ISupportFragment showFragment) {
        showHideFragment(getSupportFragmentManager(), showFragment);
    }

    static void loadMultipleRootFragment(FragmentManager fm, int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            ft.add(containerId, fragment, SupportFragment.newTag(fragment));
            if (i != showPosition) ft.hide(fragment);
        }
        ft.commit();
    }

    static void showHideFragment(FragmentManager fm, ISupportFragment showFragment) {
        Fragment show = (Fragment) showFragment;
        FragmentTransaction ft = fm.beginTransaction().show(show);
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != show && fragment.getId() == show.getId()) ft.hide(fragment);
        }
        ft.commit();
    }

    /** The page on top: the last added page that is not hidden. */
    public ISupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && !fragment.isHidden()) return (ISupportFragment) fragment;
        }
        return null;
    }

    /** Puts toFragment above the page in front, in that page's container (Back returns to it). */
    public void start(ISupportFragment toFragment) {
        ISupportFragment top = getTopFragment();
        if (top instanceof SupportFragment) ((SupportFragment) top).start(toFragment);
    }

    /** Back goes first to the top page; when it does not take it, onBackPressedSupport() runs. */
    @Override
    public void onBackPressed() {
        ISupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) return;
        onBackPressedSupport();
    }

    /** Closes the top page: pops it when a page is beneath it, else closes the activity. */
    public void pop() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            if (!fm.isStateSaved()) fm.popBackStack();
        } else {
            finish();
        }
    }

    /** Pops the top page while there is one above the root; on the root page closes the activity. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            if (!fm.isStateSaved()) fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
