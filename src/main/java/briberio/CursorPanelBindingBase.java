/*
 * Holds the seven text views and the cursor view model shared by the cursor panel binding. The
 * concrete subclass supplies the views through the constructor and decides how a new view model
 * gets bound.
 */
package briberio;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.brinodex.vds.launch.cursor.vm.CursorViewModel;

public abstract class CursorPanelBindingBase extends ViewDataBinding {

	public final TextView valueText1;
	public final TextView valueText2;
	public final TextView valueText3;
	public final TextView valueText4;
	public final TextView valueText5;
	public final TextView valueText6;
	public final TextView valueText7;

	protected CursorViewModel viewModel;

	/**
	 * localFieldCount goes to the base binding as the number of observable slots it tracks, then
	 * the text views are kept in the order given.
	 */
	protected CursorPanelBindingBase(Object bindingComponent, View root, int localFieldCount,
			TextView valueText1, TextView valueText2, TextView valueText3, TextView valueText4, TextView valueText5,
			TextView valueText6, TextView valueText7) {
		super(bindingComponent, root, localFieldCount);
		this.valueText1 = valueText1;
		this.valueText2 = valueText2;
		this.valueText3 = valueText3;
		this.valueText4 = valueText4;
		this.valueText5 = valueText5;
		this.valueText6 = valueText6;
		this.valueText7 = valueText7;
	}

	public abstract void setViewModel(CursorViewModel viewModel);

}
