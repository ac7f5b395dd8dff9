/*
 * Holds the header of one card transaction, as filled from tag 89: sequence number, validity date,
 * issue time, location text and type. Further values go into the inherited PropertyList.
 */
package de.allator.ticketreader.vdv;

import java.time.LocalDateTime;

import de.allator.ticketreader.datatypes.PropertyList;
import de.allator.ticketreader.datatypes.TransactionType;

public class TicketTransaction extends PropertyList {
    private String description;
    private int sequenceNumber;
    private String validityDate;
    private int validityYear;
    /**
     * Stays UNBEKANNT until setType is called.
     */
    private TransactionType type = TransactionType.UNBEKANNT;
    private LocalDateTime issueTime;

    public String getDescription() {
        return description;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public int getValidityYear() {
        return validityYear;
    }

    public TransactionType getType() {
        return type;
    }

    public LocalDateTime getIssueTime() {
        return issueTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Takes the day/month/year display text and the numeric year together; TransactionParser
     * passes the same year in both.
     */
    public void setValidity(String validityDate, int validityYear) {
        this.validityDate = validityDate;
        this.validityYear = validityYear;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public void setIssueTime(LocalDateTime issueTime) {
        this.issueTime = issueTime;
    }
}
