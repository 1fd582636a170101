package com.velmebex.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of tags from a TagAdapter. A tap on a tag toggles its selection (the tag view's
 * selected state), tells the adapter's callback and the OnSelectListener, and calls the
 * OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    /** Told of the whole selection after each change. */
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> mAdapter;
    private final Set<Integer> mSelected = new LinkedHashSet<>();
    private OnSelectListener mOnSelectListener;
    private OnTagClickListener mOnTagClickListener;
    private boolean mSelectable = true;
    private int mSelectMax = -1;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(this);
        }
        onChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /** With false, the tags only show their selection and taps no longer change it. */
    public void setDisplay(boolean selectable) {
        mSelectable = selectable;
    }

    /** At most [count] tags stay selected (-1: no limit); with 1, a tap on another tag moves the selection to it. */
    public void setMaxSelectCount(int count) {
        mSelectMax = count;
    }

    /** The selected positions, in the order they were selected. */
    public Set<Integer> getSelectedList() {
        return new LinkedHashSet<>(mSelected);
    }

    /** Rebuilds the tags from the adapter; the selection goes back to the adapter's own. */
    @Override
    public void onChanged() {
        removeAllViews();
        mSelected.clear();
        if (mAdapter == null) return;
        mSelected.addAll(mAdapter.getPreCheckedList());
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tag = createTag(i);
            tag.setSelected(mSelected.contains(i));
            final int position = i;
            tag.setOnClickListener(v -> onTagClick(v, position));
            addView(tag);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View createTag(int position) {
        TagAdapter adapter = mAdapter;
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void onTagClick(View tag, int position) {
        if (mSelectable) {
            TagAdapter.CallBack callBack = mAdapter.getCallBack();
            if (mSelected.remove(position)) {
                tag.setSelected(false);
                if (callBack != null) callBack.onDisSelect(position);
            } else {
                if (mSelectMax == 1 && mSelected.size() == 1) {
                    int old = mSelected.iterator().next();
                    mSelected.clear();
                    getChildAt(old).setSelected(false);
                    if (callBack != null) callBack.onDisSelect(old);
                } else if (mSelectMax > 0 && mSelected.size() >= mSelectMax) {
                    return;
                }
                mSelected.add(position);
                tag.setSelected(true);
                if (callBack != null) callBack.onSelect(position);
            }
            if (mOnSelectListener != null) {
                mOnSelectListener.onSelected(new HashSet<>(mSelected));
            }
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(tag, position, this);
        }
    }
}
