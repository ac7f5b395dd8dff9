// Stand-in for the UIC FCB ticket model: a seat reservation document.
package org.uic.barcode.ticket.api.spec;

public interface IReservation extends IDocumentData {
}
