package de.belrivex.digit.domain;

/**
 * Item ids for the inventory. Level tickets use the level plus 2000 (2002 to 2008).
 */
public class Constants {
	public static final int ADDBOMB = 1001;
	public static final int ADDSHIELD = 1002;
}
