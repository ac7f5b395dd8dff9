package de.allator.ticketreader.datatypes;

import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

/**
 * Basis eines Tickets
 */
public class TicketBase {
    private String owner;
    private String issuer;

    private String notes;

    /**
     * A raw list of TariffZone; getZones hands out the live list.
     */
    private List zones = new LinkedList();

    /**
     * Text hinzufuegen
     *
     * @param text Anzuhaengender Text
     */
    public void appendNotes(String text) {
        // The first call sets the notes. Later calls append after " \n". After setNotes(null), the
        // next call starts over.
        if (this.notes == null) {
            setNotes(text);
        } else this.notes += " \n" + text;
    }

    /**
     * Hinzufuegen einer Tarifzone.
     *
     * @param zone Tarifzone
     */
    public void addZone(TariffZone zone) {
        zones.add(zone);
    }

    @Nullable
    public String getNotes() {
        return notes;
    }

    /**
     * Liefert Herausgebername
     * @return String or null
     */
    @Nullable
    public String getIssuer() {
        return issuer;
    }

    /**
     * Besitzer, Dateninhaber
     * @return String or null
     */
    @Nullable
    public String getOwner() {
        return owner;
    }

    public List getZones() {
        return zones;
    }

    public void setNotes(@Nullable String notes) {
        this.notes = notes;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
