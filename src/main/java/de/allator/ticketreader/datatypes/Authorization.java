/*
 * Holds the data of one authorization: organization number, kind, subtype, details, validity
 * window, status, free text and serial, plus links to a Ticket, a holder and a list of
 * TicketTransaction entries. Document.createAuthorization fills orgaNr and kind from the
 * document's number and version and registers the object with the document. Kind 999999 marks a
 * ticket; getIconResId maps it to the ticket icon and every other kind to a wrench.
 */
package de.allator.ticketreader.datatypes;

import androidx.annotation.Nullable;

import de.allator.ticketreader.R;
import de.allator.ticketreader.vdv.TicketTransaction;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class Authorization {
    private int orgaNr;
    private int kind;
    private int subType;
    private int details;
    /**
     * Start and end dates may stay null when unknown; toString then prints an empty string for
     * them.
     */
    @Nullable
    private LocalDateTime startDate;
    @Nullable
    private LocalDateTime endDate;
    private Status status;
    private String text;
    private long serial;
    private Ticket ticket;

    private TicketBase holder;
    /**
     * Raw list; addEntry only adds TicketTransaction objects, but getEntries returns the list
     * itself, so changes made by callers show up here.
     */
    private List entries=new ArrayList();

    public TicketBase getHolder() {
        return holder;
    }

    /**
     * The first call just sets the text; later ones join with a space and newline, e.g. "A" then
     * "B" gives "A \nB".
     */
    public void appendText(String text) {
        if(this.text== null) setText(text);
        else this.text += " \n"+text;
    }

    public String getText() {
        return text;
    }

    public void setHolder(TicketBase holder) {
        this.holder=holder;
    }

    public void setText(String text) {
        this.text=text;
    }

    public long getSerial() {
        return serial;
    }

    public void setSerial(long ser) {
        this.serial=ser;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket=ticket;
    }

    @Nullable
    public LocalDateTime getEndDate() {
        return endDate;
    }
    @Nullable
    public LocalDateTime getStartDate() {
        return startDate;
    }

    /**
     * Liefert die Nummer des Symbols
     *
     * @return Int-Konstante, z.B. R.drawable.icon
     */
    public int getIconResId() {
        // Fahrkarte
        if (kind == 999999) return R.drawable.ic_ticket;
        // Any kind other than 999999, including 0 on a fresh object, gets the wrench icon.
        return R.drawable.ic_wrench;
    }

    public int getOrgaNr() {
        return orgaNr;
    }

    public void setOrgaNr(int orgaNr) {
        this.orgaNr = orgaNr;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getDetails() {
        return details;
    }

    public void setDetails(int details) {
        this.details = details;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Entries keep insertion order, and duplicates are not filtered.
     */
    public void addEntry(TicketTransaction entry) {
        entries.add(entry);
    }

    /**
     * Liefert die Eintraege
     * @return Liste
     */
    public List getEntries() {
        return entries;
    }

    public void setStatus(Status status) {
        this.status=status;
    }

    /**
     * Art der Berechtigung
     *
     * @return 999999 = Fahrkarte
     * Sonstiges = technische Berechtigung
     */
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind=kind;
    }

    public String toString() {
        // Kind, status, text and serial are left out of this summary.
        return "OrgaNr: " + orgaNr + ";BerechtigungDetails: " + details + ";von:" + (startDate != null ? startDate.toString() : "") + ";bis:" + (endDate != null ? endDate.toString() : "");
    }
}
