/*
 * Maps a layout resource id and its inflated root view to the generated data binding for that
 * layout. Only cursor_info_view is recognized; every other layout is left to the base adapters
 * mapper listed as a dependency. The single-view lookup checks the root view's tag before
 * constructing CursorPanelBindingImpl, while the multi-view lookup checks the tag but never builds
 * a binding.
 */
package com.brinodex.vds.launch;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.brinodex.vds.launch.R;

import java.util.ArrayList;
import java.util.List;

import briberio.CursorPanelBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Translates layout resource ids to small local case numbers. SparseIntArray.get returns 0 for
     * a missing key, which both lookups treat as an unknown layout.
     */
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(1);
    static {
        LAYOUT_IDS.put(R.layout.cursor_info_view, 1);
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // Only the tag of the first variant of this layout is accepted; any other
                    // non-null tag throws rather than returning null.
                    if ("layout/cursor_info_view_0".equals(tag)) {
                        return new CursorPanelBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cursor_info_view is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        if(LAYOUT_IDS.get(layoutId) > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
