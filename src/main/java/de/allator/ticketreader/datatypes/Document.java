/*
 * Models a document with title, number, version and issue time, and collects its Authorization
 * objects and free-text remarks. createAuthorization creates an authorization stamped with the
 * document's number as orgaNr and its version as kind, then registers it; addAuthorization
 * registers one built elsewhere. Neither checks for duplicates, so adding the same object twice
 * lists it twice.
 */
package de.allator.ticketreader.datatypes;

import androidx.annotation.Nullable;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Modell fuer ein Dokument mit seinen Berechtigungen
 */
public class Document {
    private String remarks;
    /**
     * getAuthorizations returns this list itself, so callers see and can change the live
     * collection.
     */
    private final List authorizations = new ArrayList<>();

    private final String title;
    private final int number;
    private final int version;
    private final LocalDateTime issuedAt;

    public Document(String title, int number, int version, LocalDateTime issuedAt) {
        super();
        this.title = title;
        this.number = number;
        this.version = version;
        this.issuedAt = issuedAt;
    }

    /**
     * Remarks join with a space and newline, e.g. "x" then "y" gives "x \ny"; before any call
     * getRemarks returns null.
     */
    public void appendRemarks(String remarks) {
        if (this.remarks == null) this.remarks = remarks;
        else this.remarks += " \n" + remarks;
    }

    public void addAuthorization(Authorization auth) {
        authorizations.add(auth);
    }

    public Authorization createAuthorization() {
        final Authorization authorization = new Authorization();
        authorization.setOrgaNr(number);
        // The version becomes the kind, so a document whose version is 999999 produces
        // authorizations that getIconResId treats as tickets.
        authorization.setKind(version);
        authorizations.add(authorization);
        return authorization;
    }

    /**
     * @return Remarks or null
     */
    public @Nullable
    String getRemarks() {
        return remarks;
    }

    /**
     * Liefert die Berechtigungen
     *
     * @return Liste von Authorizations
     */
    public List getAuthorizations() {
        return authorizations;
    }

    public LocalDateTime getIssuedAt() {
        return issuedAt;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public int getVersion() {
        return version;
    }
}
