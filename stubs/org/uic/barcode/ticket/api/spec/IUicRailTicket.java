// Stand-in for the UIC FCB ticket model (org.uic.barcode.ticket.api.spec): the decoded rail ticket.
package org.uic.barcode.ticket.api.spec;

import java.util.List;

public interface IUicRailTicket {
    IIssuingDetail getIssuerDetails();

    ITravelerDetail getTravelerDetails();

    List<IDocumentData> getDocumentData();
}
