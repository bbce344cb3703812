/*
 * Public counters for bombs, level tickets 2 to 8 and shields, with no behaviour of their own.
 */
package de.belrivex.digit.domain;

public class Inventory {
    public int bombs;

    public int levelTicket2;
    public int levelTicket3;
    public int levelTicket4;
    public int levelTicket5;
    public int levelTicket6;
    public int levelTicket7;
    public int levelTicket8;

    public int shield;
}
