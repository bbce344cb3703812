/*
 * Application class extending MultiDexApplication, with no behavior of its own.
 */
package de.belrivex.digit;

import androidx.multidex.MultiDexApplication;

public class DigitApp extends MultiDexApplication {}
