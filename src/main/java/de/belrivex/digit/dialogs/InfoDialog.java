/*
 * An Android dialog that shows a caption and content text with one button that dismisses it. Both
 * factories show the dialog at once; the second also runs a callback on dismissal.
 */
package de.belrivex.digit.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.belrivex.digit.GamesBase;
import de.belrivex.digit.R;

public class InfoDialog extends CustomDialog {
	private final GamesBase context;
	private final String content;
	private final String caption;

	public static InfoDialog create(GamesBase context, String caption, String content){
		InfoDialog infoDialog = new InfoDialog(context, caption, content);
		infoDialog.show();
		return infoDialog;
	}
	
	public static InfoDialog create(GamesBase context, String caption, String content, final Runnable onDismiss){
		InfoDialog infoDialog = new InfoDialog(context, caption, content);
		// A dismiss listener fires on every dismissal, including a back-press cancel, not only on
		// the button.
		infoDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDismiss.run();
			}
		});
		infoDialog.show();
		return infoDialog;
	}
	
	public InfoDialog(GamesBase context, String caption, String content) {
		super(context, R.layout.infodialog);
		this.context = context;
		this.caption = caption;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate inflates the layout first, which is why the text views can be filled only
		// after it. The texts are fixed by the constructor.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.caption)).setText(caption);
		((TextView) findViewById(R.id.content)).setText(content);
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
