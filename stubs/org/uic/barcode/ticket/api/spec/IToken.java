// Stand-in for the UIC FCB ticket model: the token of a document.
package org.uic.barcode.ticket.api.spec;

public interface IToken {
    String getTokenSpecification();
}
