// Stand-in for the UIC FCB ticket model: one document of a ticket (open ticket, pass, reservation ...).
package org.uic.barcode.ticket.api.spec;

public interface IDocumentData {
    IToken getToken();
}
