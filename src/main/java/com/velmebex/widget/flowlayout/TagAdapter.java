package com.velmebex.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tags of a TagFlowLayout: one view per item, the items to show as selected, and the
 * callback told when the user selects or deselects a tag.
 */
public abstract class TagAdapter<T> {

    /** Told of each tag the user selects or deselects, by position. */
    public interface CallBack {
        void onSelect(int position);

        void onDisSelect(int position);
    }

    /** The same callback, under the name the screens implement. */
    public interface OnSelectListener extends CallBack {
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    private List<? extends T> mData;
    private final Set<Integer> mCheckedPositions = new HashSet<>();
    private CallBack mCallBack;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<? extends T> data) {
        mData = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /** Replaces the items; the layout redraws them with nothing selected. */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends T> data) {
        mData = data == null ? new ArrayList<>() : (List<T>) data;
        mCheckedPositions.clear();
        notifyDataChanged();
    }

    public void setSelectedList(int... positions) {
        Set<Integer> set = new HashSet<>();
        for (int position : positions) {
            set.add(position);
        }
        setSelectedList(set);
    }

    /** Marks these positions as selected and redraws the layout. */
    public void setSelectedList(Set<Integer> positions) {
        mCheckedPositions.clear();
        if (positions != null) {
            mCheckedPositions.addAll(positions);
        }
        notifyDataChanged();
    }

    Set<Integer> getPreCheckedList() {
        return mCheckedPositions;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    CallBack getCallBack() {
        return mCallBack;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }
}
