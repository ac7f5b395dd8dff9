// Stand-in for the UIC FCB ticket model: a pass document.
package org.uic.barcode.ticket.api.spec;

import java.util.Date;

public interface IPass extends IDocumentData {
    String getPassDescription();

    String getInfoText();

    Date getValidFrom();

    Date getValidUntil();
}
