/*
 * An IOException that keeps the card status word as an int; both getMessage and
 * getLocalizedMessage return "ADPU: ", the code in hex, " - " and the original message.
 */
package de.allator.ticketreader.vdv;

import de.allator.ticketreader.TicketDataUtils;

import java.io.IOException;

/**
 * Exception mit ApduCode in Message.
 */

public class ApduException extends IOException {
    private final int code;

    public ApduException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getLocalizedMessage() {
        return "ADPU: " + TicketDataUtils.intToHex(code) + " - " + super.getMessage();
    }

    @Override
    public String getMessage() {
        return "ADPU: " + TicketDataUtils.intToHex(code) + " - " + super.getMessage();
    }
}
