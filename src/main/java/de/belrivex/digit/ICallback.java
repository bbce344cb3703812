/*
 * Declares what the shared game code asks of the platform: purchases and product data, scores,
 * sound volumes, ads, store and rating links, and dialogs. GamesBase has matching public methods
 * for several of these.
 */
package de.belrivex.digit;

import java.util.List;

/**
 * Das ist die Schnittstelle, die die Plattform anbieten muss.
 */
public interface ICallback {

    public abstract void preBuyItem(String sku);

    public abstract boolean isOnTv();

    public abstract int getHighscore();

    public abstract void postHighscore(int value);

    public abstract float getMusicVolume();

    public abstract float getSfxVolume();

    public abstract void openOptions();

    public abstract void showGoogleScores();

    public abstract void terminate();

    public abstract void sendInvites();

    public abstract void showAd();

    public abstract boolean isInstalledFromGoogle();

    public abstract void showRating();

    public abstract boolean checkPlayServices();

    public abstract void showSmartBanner();

    public abstract void hideSmartBanner();

    public abstract boolean canBuy();

    public List<String> getProducts();

    public String getProductName(String sku);

    public String getProductDesc(String sku);

    public String getProductPrice(String sku);

    /**
     * Methods that take a Runnable get back the code to run once the user has confirmed or chosen.
     */
    public abstract void confirmExit(Runnable callback);

    public abstract void selectWeapon(int index, Runnable callback);

    public abstract void selectLevel(Runnable callback);

    public abstract void finishLevel(int level);
}
