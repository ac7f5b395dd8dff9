// Stand-in for the UIC FCB ticket model: an open ticket document.
package org.uic.barcode.ticket.api.spec;

import java.util.Date;
import java.util.List;

public interface IOpenTicket extends IDocumentData {
    String getClassCode();

    String getFromStationName();

    String getToStationName();

    String getProductId();

    Date getValidFrom();

    Date getValidUntil();

    String getValidRegionDesc();

    List<ITariff> getTariffs();
}
