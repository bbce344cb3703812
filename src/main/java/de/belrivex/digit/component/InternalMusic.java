package de.belrivex.digit.component;

/**
 * A music track in the internal assets, played by the MusicManager.
 */
public class InternalMusic {
	private final String filename;

	public InternalMusic(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}
}
