// Stand-in for the UIC FCB ticket model: a traveller's gender, with its display text.
package org.uic.barcode.ticket.api.spec;

public enum IGenderType {
    UNSPECIFIED("unspecified"), FEMALE("female"), MALE("male"), OTHER("other");

    public final String text;

    IGenderType(String text) {
        this.text = text;
    }
}
