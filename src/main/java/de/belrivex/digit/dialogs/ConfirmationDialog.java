/*
 * An Android confirmation dialog with a caption, content text, an OK button and a second button.
 * OK runs the callback and then dismisses; the other button only dismisses. One factory shows the
 * dialog straight away. The other first relabels the OK button, and runs the callback without
 * asking if that setup cannot be done.
 */
package de.belrivex.digit.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.digit.AndroidLauncher;
import de.belrivex.digit.GamesBase;
import de.belrivex.digit.R;

public class ConfirmationDialog extends CustomDialog {
	private final GamesBase context;
	private final String content;
	private final String caption;
	private final Runnable onOk;
	
	public static ConfirmationDialog create(GamesBase context, String caption, String content, Runnable onOk){
		ConfirmationDialog dialog = new ConfirmationDialog(context, caption, content, onOk);
		dialog.show();
		return dialog;
	}
	
	public ConfirmationDialog(GamesBase context, String caption, String content, Runnable onOk) {
		// Caption and content are held until onCreate fills the views on first show.
		super(context, R.layout.confirmdialog);
		this.context = context;
		this.caption = caption;
		this.content = content;
		this.onOk = onOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.caption)).setText(caption);

		((TextView) findViewById(R.id.content)).setText(content);
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before the dialog is dismissed.
				onOk.run();
				dismiss();
			}
		});
	}

	public static void create(AndroidLauncher context, String caption, String content, String okText, Runnable onOk) {
		ConfirmationDialog dialog = new ConfirmationDialog(context, caption, content, onOk);
		// create() runs onCreate early, so findViewById can return the inflated views before the
		// dialog is shown.
		dialog.create();
		if(dialog.findViewById(R.id.okbutton) != null) {
			try {
				((Button) dialog.findViewById(R.id.okbutton)).setText(okText);
				dialog.show();
			}catch (Exception e){
				// Here and in the else branch, onOk runs without any confirmation from the user.
				onOk.run(); //skip
			}
		}else{
			onOk.run(); //skip
		}
	}
}
