package de.belrivex.digit.domain;

/**
 * Public data fields only; nothing here checks the start or spawn positions against width and
 * height.
 */
public class Level {
	/**
	 * id des levels
	 */
	public int id;
	public int dirt;
	public int width;
	public int height;
	/* startx / starty for hero */
	public int startx, starty;
	/* spawnx / spawny / spawntime for monster spawns */
	public int spawnx, spawny, spawntime;
	public int next;
	/* monsters maps */
	public String monsters;
	/* treasure maps */
	public String treasures;
}
