// Stand-in for the UIC FCB (U_FLEX) version 1 decoder: the ASN.1 UPER decoding is not available here.
package org.uic.barcode.ticket.api.utils;

import org.uic.barcode.ticket.api.spec.IUicRailTicket;

public class OpenAsn2ApiDecoder {
    /** Always throws: this build cannot decode FCB version 1 data. */
    public IUicRailTicket decodeFromAsn(byte[] data) {
        throw new UnsupportedOperationException("UIC FCB version 1 decoding is not supported");
    }
}
