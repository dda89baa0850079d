/*
 * Collects view helpers: inset-driven padding, dp conversion, finding a view's content root,
 * summing a per-view value over ancestors, mapping integer codes to PorterDuff modes and showing
 * the soft keyboard. For insets, a reads which sides to pad from styled attributes and wraps a
 * caller's e_2. b snapshots the view's padding, installs the listener that feeds each dispatch a
 * copy of it, then calls j, which runs ViewCompat.p0 at once or on first attach depending on
 * ViewCompat.V.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

public class r_2 {
	
	/**
	 * Mutable padding in relative order, start, top, end, bottom as a, b, c, d; a(view) writes
	 * them back through setPaddingRelative.
	 */
	public static class f_2 {
		public int a;
		public int b;
		public int c;
		public int d;
		public f_2(int start,int top, int end, int bottom) {
			super();
			this.a = start;
			this.b = top;
			this.c = end;
			this.d = bottom;
		}
		
		public void a(View view) {
			 ViewCompat.setPaddingRelative(
					 view, 
					 a, 
					 b, 
					 c, 
					 d);
		}
		
		public f_2(f_2 other) {
			a = other.a;
			b = other.b;
			c = other.c;
			d = other.d;
		}
	}
	
	/**
	 * The returned insets become the result of the view's insets listener.
	 */
	public static interface e_2 {
		public WindowInsetsCompat a(
				View v,
				WindowInsetsCompat insets, f_2 state);
	}

	// Adds the system window insets selected by the Insets attributes to the view's padding.
	public static void a(
			final View view,final AttributeSet attr,int defStyleRes,int defStyleRes2,final e_2 listener) {
		// Each flag defaults to false, so a side is padded only when its attribute enables it;
		// only these booleans outlive the recycled array.
		TypedArray a = view.getContext().obtainStyledAttributes(attr,R.styleable.Insets, defStyleRes, defStyleRes2);
		final boolean applyBottom  = a.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets,false);
		final boolean applyLeft  = a.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets,false);
		final boolean applyRight  = a.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets,false);
		a.recycle();
		
		b(view,new e_2() {

			@Override
			public WindowInsetsCompat a(View v, WindowInsetsCompat insets,f_2 state) {
				if (applyBottom) {
					state.d += insets.i();
				}
				// When h is true, left and right swap fields: with applyLeft and insets.j() of 24,
				// c grows by 24 rather than a.
				final boolean isRtl = h(v);
				if (applyLeft) {
					if (isRtl) {
						state.c += insets.j();
					}
					else {
						state.a += insets.j();
					} 
				}
				if (applyRight) {
					if (isRtl) {
						state.a += insets.k();
					} 
					else {
						state.c += insets.k();
					}
				}
				// Padding is set before the caller's listener sees the adjusted state; with no
				// listener the insets pass through as given.
				state.a(v);
				return listener !=null?listener.a(v, insets, state):insets;
			}
			
		});
		
	}

	// Each insets dispatch starts from a copy of the padding the view had when the listener was set.
	public static void b(View view,final e_2 listener) {
		// Captured once; without the per-dispatch copy, the += in a would add insets again on
		// every dispatch.
		final f_2 initialState = new f_2(
				ViewCompat.J(view),
				view.getPaddingTop(),
				ViewCompat.I(view),
				view.getPaddingBottom());
		ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {

			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				return listener.a(v, insets, new f_2(initialState));
			}
		});
		j(view);
	}
	public static float c(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Prefers the android.R.id.content view, then the root if it is a ViewGroup other than view
	 * itself, otherwise null.
	 */
	public static ViewGroup d(View view) {
		if (view == null)
			return null;
		View rootView = view.getRootView();
		ViewGroup content = (ViewGroup) rootView.findViewById(android.R.id.content);
		if (content != null) {
			return content;
		} else {
			if (rootView != view && rootView instanceof ViewGroup) {
				return (ViewGroup) rootView;
			}
		}
		return null;
	}

	public static q_2 e(View view) {
		ViewGroup root = d(view);
		return f(root);
	}

	/**
	 * Null in gives null out; from API 18 on it builds p_2, below that it uses o_2.c.
	 */
	public static q_2 f(View view) {
		if (view == null)
			return null;
		if (Build.VERSION.SDK_INT >= 18) {
			return new p_2(view);
		} 
		return o_2.c(view);
	}

	/**
	 * Adds ViewCompat.y for each ancestor that is a View and stops at the first that is not, so a
	 * parentless view gives 0.
	 */
	public static float g(View view) {
		float total = 0;
		ViewParent parent = view.getParent();
		while (parent instanceof View) {
			View parentView = (View)parent;
			total += ViewCompat.y(parentView);
			parent = parent.getParent();
		}
		return total;
	}

	public static boolean h(View view) {
		return ViewCompat.E(view) == 1;
	}

	// Maps a tint mode attribute value to its PorterDuff mode.
	public static PorterDuff.Mode i(int value,PorterDuff.Mode default_value) {
		// Unlisted codes, e.g. 4, return default_value.
		switch (value)
		{
		case 3:
			return PorterDuff.Mode.SRC_OVER;
		case 5:
			return PorterDuff.Mode.SRC_IN;
		case 9:
			return PorterDuff.Mode.SRC_ATOP;
		case 14:
			return PorterDuff.Mode.MULTIPLY;
		case 15:
			return PorterDuff.Mode.SCREEN;
		case 16:
			return PorterDuff.Mode.ADD;
		default:
			return default_value;
		}
	}
	
	/**
	 * The attach listener removes itself before calling p0, so it fires once; detach is ignored.
	 */
	public static void j(final View view) {
		if(ViewCompat.V(view)) {
			ViewCompat.p0(view);
		} 
		else {
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				
				@Override
				public void onViewDetachedFromWindow(View v) {
					 
				}
				
				@Override
				public void onViewAttachedToWindow(View v) {
					v.removeOnAttachStateChangeListener(this);
					ViewCompat.p0(v);
				}
			});
		}
	}
	public static void k(final View view) {
		view.requestFocus();
		// The keyboard request is posted to run later on the view's thread, after this call has
		// requested focus.
		view.post(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 1);
			}
		});
	}
}
