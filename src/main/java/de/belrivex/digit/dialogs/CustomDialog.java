/*
 * Base Android Dialog with a custom style. It inflates the layout ID given to the constructor when
 * created, with no title bar and with the DialogAnimation window animations. Touches outside the
 * dialog do not cancel it.
 */
package de.belrivex.digit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import de.belrivex.digit.R;

public class CustomDialog extends Dialog {
	protected final Context c;
	private final int layout;
	public CustomDialog(Context context, int layout) {
		super(context, R.style.customdialog);
		this.c = context;
		this.layout = layout;
		setCanceledOnTouchOutside(false);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(layout);
		getWindow().setWindowAnimations(R.style.DialogAnimation);
	}
}
