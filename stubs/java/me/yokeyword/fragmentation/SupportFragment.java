// Stand-in for the Fragmentation library (me.yokeyword.fragmentation.SupportFragment), written from this app's calls.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * A page of a SupportActivity. start() puts another page on top in the same container,
 * startForResult() also asks for its result, and when that page is popped its
 * setFragmentResult() values reach this page's onFragmentResult() (RESULT_CANCELED when none was set).
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    private static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";
    private static final String ARG_CALLER_TAG = "fragmentation_arg_caller_tag";
    private static final String ARG_RESULT_CODE = "fragmentation_arg_result_code";
    private static final String ARG_RESULT_DATA = "fragmentation_arg_result_data";

    public SupportActivity _mActivity;

    static String newTag(Fragment fragment) {
        return fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) requireActivity();
    }

    /** Hides this page and shows toFragment above it; Back or pop() returns here. */
    public void start(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        String tag = newTag(to);
        getParentFragmentManager().beginTransaction()
                .hide(this)
                .add(getId(), to, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** Like start(), and this page's onFragmentResult(requestCode, ...) runs when toFragment is popped. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        Fragment to = (Fragment) toFragment;
        Bundle args = to.getArguments();
        if (args == null) {
            args = new Bundle();
            to.setArguments(args);
        }
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_CALLER_TAG, getTag());
        start(toFragment);
    }

    /**
     * The result that the page started for result hands back when it is popped; the only page of an
     * activity hands it to the activity's caller instead.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_CALLER_TAG)) {
            if (isOnlyPage()) requireActivity().setResult(resultCode, bundle == null ? null : new Intent().putExtras(bundle));
            return;
        }
        args.putInt(ARG_RESULT_CODE, resultCode);
        args.putBundle(ARG_RESULT_DATA, bundle);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Removes this page from the top of the stack; the only page of an activity closes it. */
    public void pop() {
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            if (!fm.isStateSaved()) fm.popBackStack();
        } else if (isOnlyPage()) {
            requireActivity().finish();
        }
    }

    private boolean isOnlyPage() {
        Activity activity = getActivity();
        return activity instanceof SupportActivity
                && ((SupportActivity) activity).getSupportFragmentManager() == getParentFragmentManager()
                && countPages(getParentFragmentManager().getFragments()) == 1;
    }

    private static int countPages(List<Fragment> fragments) {
        int pages = 0;
        for (Fragment fragment : fragments) if (fragment instanceof ISupportFragment) pages++;
        return pages;
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public boolean isSupportVisible() {
        return isResumed() && !isHidden();
    }

    /** Adds every fragment to containerId inside this page and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        SupportActivity.loadMultipleRootFragment(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows showFragment (a child page of this one) and hides the others of its container. */
    public void showHideFragment(ISupportFragment showFragment) {
        SupportActivity.showHideFragment(getChildFragmentManager(), showFragment);
    }

    /** The page below this one in its container, or null for the root page. */
    public ISupportFragment getPreFragment() {
        if (!isAdded()) return null;
        List<Fragment> fragments = getParentFragmentManager().getFragments();
        int index = fragments.indexOf(this);
        for (int i = index - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.getId() == getId()) return (ISupportFragment) fragment;
        }
        return null;
    }

    /** Closes the soft keyboard that this page's window has open. */
    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        SupportHelper.hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public void showSoftInput(View view) {
        SupportHelper.showSoftInput(view);
    }

    /** A page popped off the stack hands its result to the page that started it for one. */
    @Override
    public void onDestroy() {
        Bundle args = getArguments();
        if (isRemoving() && args != null && args.containsKey(ARG_CALLER_TAG)) {
            Fragment caller = getParentFragmentManager().findFragmentByTag(args.getString(ARG_CALLER_TAG));
            if (caller instanceof ISupportFragment) {
                ((ISupportFragment) caller).onFragmentResult(args.getInt(ARG_REQUEST_CODE),
                        args.getInt(ARG_RESULT_CODE, RESULT_CANCELED), args.getBundle(ARG_RESULT_DATA));
            }
        }
        super.onDestroy();
    }
}
