/*
 * An AlertDialog that also keeps the Context it was built with in a field.
 */
package com.belnelia.inner.widget;

import android.app.AlertDialog;
import android.content.Context;

public class ContextAlertDialog extends AlertDialog {

	Context context;
	public ContextAlertDialog(Context context) {
		super(context);
		this.context = context;
	}

}
