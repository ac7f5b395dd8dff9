/*
 * Extends TicketBase with ticket fields: type, relation, code, reference, holder name and company,
 * birth date, gender, and validity both as text and as start, from and end date-times. Every field
 * is set by a plain setter and returned unchanged by its getter, so any field may be null until a
 * parser sets it. toString joins the type, relation, name, validity text and the zone list from
 * TicketBase with semicolons.
 */
package de.allator.ticketreader.datatypes;

import androidx.annotation.Nullable;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Fahrkarte an sich
 */
public class Ticket extends TicketBase {
    private String type;
    private String relation;

    /**
     * Validity is kept as text, separate from validFrom, validityStart and validityEnd. There is no
     * getter, and toString is its only reader in this class.
     */
    private String validity;
    private String reference;
    private String code;
    private LocalDate dateOfBirth;
    private Gender gender;
    private LocalDateTime validityEnd;
    /**
     * validFrom and validityStart are separate fields with separate setters; nothing here keeps
     * them in sync or in order with validityEnd.
     */
    @Nullable
    private LocalDateTime validFrom;
    @Nullable
    private LocalDateTime validityStart;

    private String name;
    private String company;

    public void setName(String name) {
        this.name=name;
    }

    public void setCompany(String company) {
        this.company=company;
    }

    public void setType(String type) {
        this.type=type;
    }

    public void setRelation(String relation) {
        this.relation=relation;
    }

    public void setCode(String code) {
        this.code=code;
    }

    public void setReference(String reference) {
        this.reference=reference;
    }

    public @Nullable
    LocalDateTime getValidFrom() {
        return validFrom;
    }

    @Nullable
    public LocalDate getDateOfBirth() {
        return dateOfBirth;
    }

    @Nullable
    public LocalDateTime getValidityEnd() {
        return validityEnd;
    }

    @Nullable
    public LocalDateTime getValidityStart() {
        return validityStart;
    }

    @Nullable
    public Gender getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getType() {
        return type;
    }

    public String getRelation() {
        return relation;
    }

    public String getCode() {
        return code;
    }

    public String getReference() {
        return reference;
    }

    public String toString() {
        // Unset fields print as "null"; the zones print through the list's toString, e.g.
        // "[Tarifzone 3, Tarifzone 4]".
        return "Typ: " + type
                + ";Relation: " + getRelation()
                + ";Name: " + name
                + ";G\u00fcltigkeit: " + validity
                + ";Tarifzonen: " + getZones();
    }

    public void setValidFrom(LocalDateTime validFrom) {
        this.validFrom=validFrom;
    }

    public void setDateOfBirth(LocalDate dateOfBirth) {
        this.dateOfBirth=dateOfBirth;
    }

    public void setValidityEnd(LocalDateTime validityEnd) {
        this.validityEnd=validityEnd;
    }

    public void setValidityStart(LocalDateTime validityStart) {
        this.validityStart=validityStart;
    }

    public void setValidity(String validity) {
        this.validity=validity;
    }

    public void setGender(Gender gender) {
        this.gender=gender;
    }
}
