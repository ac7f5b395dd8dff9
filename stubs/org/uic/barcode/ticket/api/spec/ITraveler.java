// Stand-in for the UIC FCB ticket model: one traveller.
package org.uic.barcode.ticket.api.spec;

import java.util.Date;

public interface ITraveler {
    String getFirstName();

    String getSecondName();

    String getLastName();

    IGenderType getGender();

    Date getDateOfBirth();
}
