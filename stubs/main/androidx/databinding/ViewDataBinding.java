// Stand-in for the databinding runtime (not served): the base of the generated binding classes,
// with the members they call. Bindings run on the root view's thread after a change.
package androidx.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the databinding library, this stub ignores the component, field count and includes
 * arguments, so an included layout maps to its root view rather than to a binding. Observables
 * hold the binding through strong callbacks rather than weak listeners. A rebind is posted with
 * View.post rather than a choreographer frame callback, with no lifecycle-owner check.
 */
public abstract class ViewDataBinding extends BaseObservable {
    public static class IncludedLayouts {
    }

    private final View root;
    private final SparseArray<Registration> registrations = new SparseArray<>();
    private boolean rebindPending;
    private final Runnable rebind = () -> {
        rebindPending = false;
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public void executePendingBindings() {
        if (hasPendingBindings()) executeBindings();
    }

    protected void requestRebind() {
        if (rebindPending) return;
        rebindPending = true;
        root.post(rebind);
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected boolean updateRegistration(int localFieldId, Observable observable) {
        Registration old = registrations.get(localFieldId);
        if (old != null) {
            if (old.observable == observable) return false;
            old.observable.removeOnPropertyChangedCallback(old);
            registrations.remove(localFieldId);
        }
        if (observable == null) return false;
        Registration registration = new Registration(localFieldId, observable);
        registrations.put(localFieldId, registration);
        observable.addOnPropertyChangedCallback(registration);
        return true;
    }

    private class Registration extends Observable.OnPropertyChangedCallback {
        final int localFieldId;
        final Observable observable;

        Registration(int localFieldId, Observable observable) {
            this.localFieldId = localFieldId;
            this.observable = observable;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (onFieldChange(localFieldId, sender, propertyId)) requestRebind();
        }
    }

    /** Finds the views of a binding layout by their tags: "layout/<name>_N" and "binding_N" give index N. */
    protected static Object[] mapBindings(DataBindingComponent component, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            String text = (String) tag;
            int index = -1;
            if (text.startsWith("layout/")) index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
            else if (text.startsWith("binding_")) index = Integer.parseInt(text.substring(8));
            if (index >= 0 && bindings[index] == null) bindings[index] = view;
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) mapBindings(group.getChildAt(i), bindings, viewsWithIds);
        }
    }
}
