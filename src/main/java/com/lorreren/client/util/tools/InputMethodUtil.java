package com.lorreren.client.util.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

	/**
	 * Gives the view the focus and opens the soft keyboard for it.
	 */
	public static void showSoftKeyboard(View view, Context context) {
		// The keyboard opens only for the focused view, so focus must come first.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Closes the soft keyboard of the view's window.
	 */
	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the window token is used, so any view in the window will do. A view that is not
		// attached has no token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
