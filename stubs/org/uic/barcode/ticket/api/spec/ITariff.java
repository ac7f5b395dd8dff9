// Stand-in for the UIC FCB ticket model: a tariff of an open ticket.
package org.uic.barcode.ticket.api.spec;

public interface ITariff {
    String getTariffDescription();
}
