/*
 * An Android volume settings dialog with two seek bars, one for music and one for sound effects.
 * Each bar starts at its manager's current volume times 100. Every change is passed to the
 * launcher as progress divided by 100, and a button closes the dialog.
 */
package de.belrivex.digit.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import de.belrivex.digit.AndroidLauncher;
import de.belrivex.digit.R;

public class OptionsDialog extends CustomDialog {
	private final AndroidLauncher context;
	public static OptionsDialog create(AndroidLauncher context) {
		OptionsDialog dialog = new OptionsDialog(context);
		dialog.show();
		return dialog;
	}
	
	public OptionsDialog(AndroidLauncher context) {
		super(context, R.layout.optionsdialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		musicBar = findViewById(R.id.seekBar1);
		sfxBar = findViewById(R.id.seekBar2);
		// Example: a volume of 0.75 gives progress 75; the int cast truncates, so 0.759 also gives
		// 75.
		musicBar.setProgress((int)(100*context.getGame().getMusicManager().getVolume()));
		// The listener is attached after the initial progress is set, so that set does not write a
		// volume back. Changes apply on every move, not only on release, and fromUser is not
		// checked.
		musicBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 40 sends 0.4.
				context.setMusicVolume((float)progress/100f);
			}
		});
		sfxBar.setProgress((int)(100*context.getGame().getSoundManager().getVolume()));
		sfxBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				context.setSfxVolume((float)progress/100f);
			}
		});

		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Assigned in onCreate; null before the dialog is first created.
	 */
	private SeekBar musicBar;
	private SeekBar sfxBar;
}
