// Stand-in for the com.zhy flowlayout library (not served): a FlowLayout of tags from a TagAdapter
// that the user selects by tapping (one at a time unless setMaxSelectCount allows more; tapping a
// selected tag deselects it). Selected tags get the selected (and, if Checkable, checked) state.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the library, this stub reads no attributes and allows one selected tag by default, where
 * the library's max_select defaults to any number. It adds the adapter's views directly rather
 * than wrapping each in a checkable TagView, and it never calls the adapter's onSelected or
 * unSelected hooks.
 */
public class TagFlowLayout extends FlowLayout {
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private int maxSelectCount = 1;
    private final Set<Integer> selected = new HashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.onDataChanged = this::changeAdapter;
        changeAdapter();
    }

    /** A count of 0 or less allows any number of selected tags. */
    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    private void changeAdapter() {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.createView(this, i);
            tag.setOnClickListener(v -> {
                doSelect(position);
                if (onTagClickListener != null) onTagClickListener.onTagClick(v, position, this);
            });
            addView(tag);
            if (adapter.checkedPosList.contains(i)) selected.add(i);
        }
        updateTagStates();
    }

    private void doSelect(int position) {
        if (selected.contains(position)) {
            selected.remove(position);
        } else if (maxSelectCount == 1) {
            selected.clear();
            selected.add(position);
        } else if (maxSelectCount <= 0 || selected.size() < maxSelectCount) {
            selected.add(position);
        } else {
            return;
        }
        updateTagStates();
        if (onSelectListener != null) onSelectListener.onSelected(new HashSet<>(selected));
    }

    private void updateTagStates() {
        for (int i = 0; i < getChildCount(); i++) {
            View tag = getChildAt(i);
            tag.setSelected(selected.contains(i));
            if (tag instanceof Checkable) ((Checkable) tag).setChecked(selected.contains(i));
        }
    }
}
