// Stand-in for the UIC FCB ticket model: the travellers of a ticket.
package org.uic.barcode.ticket.api.spec;

import java.util.List;

public interface ITravelerDetail {
    List<ITraveler> getTravelers();
}
