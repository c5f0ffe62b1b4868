/*
 * Callback through which dialogs report an action, identified by their fragment tag.
 */
package com.quarovel.tarutama.dialog;

import java.util.EventListener;

public interface DialogListener extends EventListener {
	void onDialogAction(String tag, Object result);
}
