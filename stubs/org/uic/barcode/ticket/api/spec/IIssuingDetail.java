// Stand-in for the UIC FCB ticket model: who issued the ticket and when.
package org.uic.barcode.ticket.api.spec;

import java.util.Date;

public interface IIssuingDetail {
    String getIssuerPNR();

    String getIssuer();

    String getIssuerName();

    Date getIssuingDate();
}
