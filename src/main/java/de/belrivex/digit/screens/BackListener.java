/*
 * A single-method callback for a back press that returns a boolean.
 */
package de.belrivex.digit.screens;

public interface BackListener {
    public boolean onBackPressed();
}
