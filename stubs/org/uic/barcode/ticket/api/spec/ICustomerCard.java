// Stand-in for the UIC FCB ticket model: a customer card document.
package org.uic.barcode.ticket.api.spec;

import java.util.Date;

public interface ICustomerCard extends IDocumentData {
    String getCardId();

    String getCardTypeDescr();

    ITraveler getCustomer();

    Date getValidFrom();

    Date getValidUntil();
}
