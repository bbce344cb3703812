/*
 * Exposes a permission name string as a static constant for use in code.
 */
package de.belrivex.digit;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE="de.belrivex.digit.permission.C2D_MESSAGE";
	}
}
