/*
 * Binds a CursorViewModel's observable text, color and visibility values onto seven text views and
 * three row layouts, refreshing only the views whose source changed. onFieldChange records a
 * change by setting one bit per observable slot in dirtyFlags, setViewModel sets 0x800 and
 * markAllDirty sets 0x1000. The last two request a rebind directly, while a true return from
 * onFieldChange lets the base binding do it. executeBindings then takes and clears the flags,
 * re-reads each affected observable, moves its listener to the current instance and writes the
 * value to its views. After construction, dirtyFlags is read and written only under the object
 * lock, since callbacks and the binding pass share it.
 */
package briberio;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brinodex.vds.launch.cursor.vm.CursorViewModel;

public class CursorPanelBindingImpl extends CursorPanelBindingBase {
	// Included layouts
	private static final ViewDataBinding.IncludedLayouts includedViews = null;
	private static final SparseIntArray viewsWithIds = null;
	private final LinearLayout firstRowLayout;
	private final LinearLayout secondRowLayout;
	private final LinearLayout thirdRowLayout;
	/**
	 * Starts at -1 so every bit is set and hasPendingBindings reports true, until the constructor
	 * replaces it with 0x1000 through markAllDirty.
	 */
	private long dirtyFlags = -1L;

	/**
	 * Collects the ten views under root (three layouts and seven text views) into an array that
	 * the private constructor unpacks by index.
	 */
	public CursorPanelBindingImpl(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root,
				mapBindings(bindingComponent, root, 10, includedViews, viewsWithIds));
	}

	private CursorPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The array index of each view is fixed by the layout's view order, for example valueText1
		// is entry 6 and valueText2 entry 2. The count 11 matches the observable slots 0 through
		// 10 used with updateRegistration.
		super(bindingComponent, root, 11,
				(TextView) bindings[6], (TextView) bindings[2], (TextView) bindings[9], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[3], (TextView) bindings[4]);
		valueText1.setTag(null);
		valueText2.setTag(null);
		valueText3.setTag(null);
		valueText4.setTag(null);
		valueText5.setTag(null);
		valueText6.setTag(null);
		valueText7.setTag(null);

		firstRowLayout = (LinearLayout) bindings[0];
		firstRowLayout.setTag(null);
		secondRowLayout = (LinearLayout) bindings[1];
		secondRowLayout.setTag(null);
		thirdRowLayout = (LinearLayout) bindings[5];
		thirdRowLayout.setTag(null);

		// Stores this binding on the root view so it can be looked up from that view later.
		setRootTag(root);
		// Makes the first executeBindings fill every view, because 0x1000 is part of every mask
		// tested there.
		markAllDirty();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
			return false;
		}
	}

	public void markAllDirty() {
		synchronized (this) {
			// Assigns rather than ORs, which loses nothing because 0x1000 alone already selects
			// every branch of executeBindings.
			dirtyFlags = 0x1000L;
		}
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// localFieldId is the slot given to updateRegistration in executeBindings: 0 CText, 1
		// BText, 2 SwitchState, 3 CursorVisible, 4 FreqText, 5 LabelColor, 6 X2Text, 7 X1Text, 8
		// AText, 9 DeltaXText, 10 DeltaVisible. The cast for each slot must match the type
		// registered there. Any other slot returns false and triggers nothing.
		switch (localFieldId) {
		case 0:
			return onField0Changed((ObservableField<String>) object, fieldId);
		case 1:
			return onField1Changed((ObservableField<String>) object, fieldId);
		case 2:
			return onField2Changed((ObservableBoolean) object, fieldId);
		case 3:
			return onField3Changed((ObservableBoolean) object, fieldId);
		case 4:
			return onField4Changed((ObservableField<String>) object, fieldId);
		case 5:
			return onField5Changed((ObservableInt) object, fieldId);
		case 6:
			return onField6Changed((ObservableField<String>) object, fieldId);
		case 7:
			return onField7Changed((ObservableField<String>) object, fieldId);
		case 8:
			return onField8Changed((ObservableField<String>) object, fieldId);
		case 9:
			return onField9Changed((ObservableField<String>) object, fieldId);
		case 10:
			return onField10Changed((ObservableBoolean) object, fieldId);
		}
		return false;
	}

	private boolean onField0Changed(ObservableField<String> ix, int fieldId) {
		// Only fieldId 0 sets this slot's bit (1 << slot, here 0x1) and returns true so the base
		// binding schedules a rebind; other ids are ignored. The handlers below follow the same
		// pattern with bits 0x2 through 0x400.
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onField1Changed(ObservableField<String> ix, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	private boolean onField2Changed(ObservableBoolean observable, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}

	private boolean onField3Changed(ObservableBoolean observable, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	private boolean onField4Changed(ObservableField<String> ix, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x10L;
			}
			return true;
		}
		return false;
	}

	private boolean onField5Changed(ObservableInt observable, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x20L;
			}
			return true;
		}
		return false;
	}

	private boolean onField6Changed(ObservableField<String> ix, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x40L;
			}
			return true;
		}
		return false;
	}

	private boolean onField7Changed(ObservableField<String> ix, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x80L;
			}
			return true;
		}
		return false;
	}

	private boolean onField8Changed(ObservableField<String> ix, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x100L;
			}
			return true;
		}
		return false;
	}

	private boolean onField9Changed(ObservableField<String> ix, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x200L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Slot 10 holds the highest field bit, 0x400, which leaves 0x800 for setViewModel and 0x1000
	 * for markAllDirty.
	 */
	private boolean onField10Changed(ObservableBoolean observable, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 0x400L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void setViewModel(CursorViewModel viewModel) {
		this.viewModel = viewModel;
		synchronized (this) {
			dirtyFlags |= 0x800L;
		}
		notifyPropertyChanged(1);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// Copying and clearing together under the lock means a change signalled while this pass
		// runs sets a fresh bit and gets its own pass instead of being lost.
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		int viewModelSwitchStateViewGONEViewVISIBLE = 0;
		String viewModelAText = null;
		int viewModelLabelColor = 0;
		String viewModelDeltaXText = null;
		String viewModelX1Text = null;
		String viewModelX2Text = null;
		String viewModelBText = null;
		ObservableBoolean viewModelDeltaVisible = null;
		String viewModelCText = null;
		String viewModelFreqText = null;
		ObservableField<String> viewModelAText1 = null;
		ObservableBoolean viewModelSwitchState = null;
		int viewModelCursorVisibleViewGONEViewVISIBLE = 0;
		ObservableField<String> viewModelX1Text1 = null;
		ObservableInt viewModelLabelColor1 = null;
		ObservableField<String> viewModelBText1 = null;
		ObservableField<String> viewModelFreqText1 = null;
		int viewModelDeltaVisibleViewGONEViewVISIBLE = 0;
		ObservableField<String> viewModelX2Text1 = null;
		ObservableBoolean viewModelCursorVisible = null;
		ObservableField<String> viewModelDeltaXText1 = null;
		ObservableField<String> viewModelCText1 = null;
		CursorViewModel viewModel = this.viewModel;

		// 0x1fff covers the field bits 0x1 to 0x400 plus 0x800 and 0x1000. Each block below tests
		// its own field bit together with those two, for example 0x1804 for SwitchState. A model
		// swap or markAllDirty therefore refreshes everything, while a single change refreshes one
		// slot.
		if ((dirtyFlags & 0x1fffL) != 0) {

			if ((dirtyFlags & 0x1801L) != 0) {
				if (viewModel != null) {
					viewModelCText1 = viewModel.getCText();
				}
				{
					// Moves slot 0's listener to the current observable, or drops it when that is
					// null. Changes to the new CText then reach onField0Changed, and the old
					// instance stops reporting.
					updateRegistration(0, viewModelCText1);
				}
				if (viewModelCText1 != null) {
					viewModelCText = viewModelCText1.get();
				}
			}
			if ((dirtyFlags & 0x1802L) != 0) {
				if (viewModel != null) {
					viewModelBText1 = viewModel.getBText();
				}
				{
					updateRegistration(1, viewModelBText1);
				}
				if (viewModelBText1 != null) {
					viewModelBText = viewModelBText1.get();
				}
			}
			if ((dirtyFlags & 0x1804L) != 0) {
				if (viewModel != null) {
					viewModelSwitchState = viewModel.getSwitchState();
				}
				{
					updateRegistration(2, viewModelSwitchState);
				}
				boolean viewModelSwitchState0 = false;
				if (viewModelSwitchState != null) {
					viewModelSwitchState0 = viewModelSwitchState.get();
				}
				if ((dirtyFlags & 0x1804L) != 0) {
					if (viewModelSwitchState0) {
						dirtyFlags |= 0x4000L;
					} else {
						dirtyFlags |= 0x2000L;
					}
				}
				// Maps true to 0x0 (View.VISIBLE) and false, including a null observable, to 0x8
				// (View.GONE). For example, a false switch state takes firstRowLayout out of the
				// layout.
				viewModelSwitchStateViewGONEViewVISIBLE = viewModelSwitchState0 ? 0x0 : 0x8;
			}
			if ((dirtyFlags & 0x1808L) != 0) {
				if (viewModel != null) {
					viewModelCursorVisible = viewModel.getCursorVisible();
				}
				{
					updateRegistration(3, viewModelCursorVisible);
				}
				boolean viewModelCursorVisible0 = false;
				if (viewModelCursorVisible != null) {
					viewModelCursorVisible0 = viewModelCursorVisible.get();
				}
				if ((dirtyFlags & 0x1808L) != 0) {
					if (viewModelCursorVisible0) {
						dirtyFlags |= 0x10000L;
					} else {
						dirtyFlags |= 0x8000L;
					}
				}
				viewModelCursorVisibleViewGONEViewVISIBLE = viewModelCursorVisible0 ? 0x0 : 0x8;
			}
			if ((dirtyFlags & 0x1810L) != 0) {
				if (viewModel != null) {
					viewModelFreqText1 = viewModel.getFreqText();
				}
				{
					updateRegistration(4, viewModelFreqText1);
				}
				if (viewModelFreqText1 != null) {
					viewModelFreqText = viewModelFreqText1.get();
				}
			}
			if ((dirtyFlags & 0x1820L) != 0) {
				if (viewModel != null) {
					viewModelLabelColor1 = viewModel.getLabelColor();
				}
				{
					updateRegistration(5, viewModelLabelColor1);
				}
				// With no observable the color stays 0, which as an ARGB int is fully transparent.
				if (viewModelLabelColor1 != null) {
					viewModelLabelColor = viewModelLabelColor1.get();
				}
			}
			if ((dirtyFlags & 0x1840L) != 0) {
				if (viewModel != null) {
					viewModelX2Text1 = viewModel.getX2Text();
				}
				{
					updateRegistration(6, viewModelX2Text1);
				}
				if (viewModelX2Text1 != null) {
					viewModelX2Text = viewModelX2Text1.get();
				}
			}
			if ((dirtyFlags & 0x1880L) != 0) {
				if (viewModel != null) {
					viewModelX1Text1 = viewModel.getX1Text();
				}
				{
					updateRegistration(7, viewModelX1Text1);
				}
				if (viewModelX1Text1 != null) {
					viewModelX1Text = viewModelX1Text1.get();
				}
			}
			if ((dirtyFlags & 0x1900L) != 0) {
				if (viewModel != null) {
					viewModelAText1 = viewModel.getAText();
				}
				{
					updateRegistration(8, viewModelAText1);
				}
				if (viewModelAText1 != null) {
					viewModelAText = viewModelAText1.get();
				}
			}
			if ((dirtyFlags & 0x1a00L) != 0) {
				if (viewModel != null) {
					viewModelDeltaXText1 = viewModel.getDeltaXText();
				}
				{
					updateRegistration(9, viewModelDeltaXText1);
				}
				if (viewModelDeltaXText1 != null) {
					viewModelDeltaXText = viewModelDeltaXText1.get();
				}
			}
			if ((dirtyFlags & 0x1c00L) != 0) {
				if (viewModel != null) {
					viewModelDeltaVisible = viewModel.getDeltaVisible();
				}
				{
					updateRegistration(10, viewModelDeltaVisible);
				}
				boolean viewModelDeltaVisible0 = false;
				if (viewModelDeltaVisible != null) {
					viewModelDeltaVisible0 = viewModelDeltaVisible.get();
				}
				if ((dirtyFlags & 0x1c00L) != 0) {
					if (viewModelDeltaVisible0) {
						dirtyFlags |= 0x40000L;
					} else {
						dirtyFlags |= 0x20000L;
					}
				}
				viewModelDeltaVisibleViewGONEViewVISIBLE = viewModelDeltaVisible0 ? 0x0 : 0x8;
			}
		}

		// All seven text views share one color, applied whenever slot 5 or a full refresh is
		// flagged.
		if ((dirtyFlags & 0x1820L) != 0) {
			valueText1.setTextColor(viewModelLabelColor);
			valueText2.setTextColor(viewModelLabelColor);
			valueText3.setTextColor(viewModelLabelColor);
			valueText4.setTextColor(viewModelLabelColor);
			valueText5.setTextColor(viewModelLabelColor);
			valueText6.setTextColor(viewModelLabelColor);
			valueText7.setTextColor(viewModelLabelColor);
		}
		// Sources differ by view: valueText1 DeltaXText, 2 AText, 3 FreqText, 4 X1Text, 5 X2Text,
		// 6 BText, 7 CText. Each write uses the same mask as its read above, so a local is written
		// only in a pass that loaded it.
		if ((dirtyFlags & 0x1a00L) != 0) {
			TextViewBindingAdapter.setText(valueText1, viewModelDeltaXText);
		}
		if ((dirtyFlags & 0x1900L) != 0) {
			TextViewBindingAdapter.setText(valueText2, viewModelAText);
		}
		if ((dirtyFlags & 0x1810L) != 0) {
			TextViewBindingAdapter.setText(valueText3, viewModelFreqText);
		}
		if ((dirtyFlags & 0x1880L) != 0) {
			TextViewBindingAdapter.setText(valueText4, viewModelX1Text);
		}
		if ((dirtyFlags & 0x1840L) != 0) {
			TextViewBindingAdapter.setText(valueText5, viewModelX2Text);
		}
		if ((dirtyFlags & 0x1802L) != 0) {
			TextViewBindingAdapter.setText(valueText6, viewModelBText);
		}
		if ((dirtyFlags & 0x1801L) != 0) {
			TextViewBindingAdapter.setText(valueText7, viewModelCText);
		}
		if ((dirtyFlags & 0x1804L) != 0) {
			// firstRowLayout follows SwitchState, secondRowLayout DeltaVisible and thirdRowLayout
			// CursorVisible.
			firstRowLayout.setVisibility(viewModelSwitchStateViewGONEViewVISIBLE);
		}
		if ((dirtyFlags & 0x1c00L) != 0) {
			secondRowLayout.setVisibility(viewModelDeltaVisibleViewGONEViewVISIBLE);
		}
		if ((dirtyFlags & 0x1808L) != 0) {
			thirdRowLayout.setVisibility(viewModelCursorVisibleViewGONEViewVISIBLE);
		}
	}
}
