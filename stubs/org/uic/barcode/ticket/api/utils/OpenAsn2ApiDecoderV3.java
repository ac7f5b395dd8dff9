// Stand-in for the UIC FCB (U_FLEX) version 3 decoder: the ASN.1 UPER decoding is not available here.
package org.uic.barcode.ticket.api.utils;

import org.uic.barcode.ticket.api.spec.IUicRailTicket;

public class OpenAsn2ApiDecoderV3 {
    /** Always throws: this build cannot decode FCB version 3 data. */
    public IUicRailTicket decodeFromAsn(byte[] data) {
        throw new UnsupportedOperationException("UIC FCB version 3 decoding is not supported");
    }
}
