/*
 * Sends APDUs to an ISO-DEP card through Android's IsoDep and splits each reply into data and
 * status with the nested ApduResponse. transceive does one exchange, authenticate gathers a reply
 * spread over several exchanges, and transmit picks between them by a flag fixed in the
 * constructor. Failed statuses become ApduException carrying the status. open must come before any
 * exchange.
 */
package de.allator.ticketreader.vdv;

import android.nfc.tech.IsoDep;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.reader.CardConnection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Implementation of Card-Transport for VDV-Applications using IsoDep.
 */
public class IsoDepTransport implements CardConnection {
    private final IsoDep isoDep;
    /**
     * When true, transmit sends the command in a single exchange; otherwise it falls back to the
     * chunked authenticate read.
     */
    private boolean extendedLengthSupported = false;

    public IsoDepTransport(IsoDep isoDep, boolean useExtendedLength) {
        this.isoDep = isoDep;
        try {
            // Both the device and the caller must allow extended length; if the capability query
            // throws SecurityException, the chunked path is used.
            extendedLengthSupported = isoDep.isExtendedLengthApduSupported() && useExtendedLength;
        } catch (SecurityException ex) {
            extendedLengthSupported = false;
        }
    }

    /** {@inheritDoc}. Close connection. */
    @Override
    public void close() {
        try {
            isoDep.close();
        } catch (IOException ignored) {}
    }

    /** {@inheritDoc}. Connects to the card. */
    @Override
    public void open() throws IOException {
        isoDep.connect();
        // The timeout is in milliseconds and is set after connect, so it applies to every
        // following transceive.
        isoDep.setTimeout(10000);  // 10 Sekunden genügen
    }

    /**
     * Authentifiziere und collecte lange APDU-Daten.
     * @param startCmd Start command
     * @param continueCmd continue command
     */
    @Override
    public byte[] authenticate(byte[] startCmd, byte[] continueCmd) throws IOException {
        boolean retry = false; // set once the continue command is sent
        byte[] cmd = startCmd;

        ByteBuffer data = ByteBuffer.allocate(32768);
        do {
            // Trace: a start reply of 256 data bytes is appended and startCmd is sent again; a
            // reply of 100 bytes is appended and switches to continueCmd; that reply is appended
            // and ends the loop. An empty data part ends it at any point.
            ApduResponse response = ApduResponse.fromBytes(isoDep.transceive(cmd));
            if (response.isSuccess()) {
                int len = response.getData().length;
                if (len==0)
                    break;
                data.put(response.getData());
                if (retry) break;  // stop after the continue command
                if (len < 256) { // die letzte Nachricht mit le '00' abarbeiten!
                    cmd = continueCmd; retry = true;
                }
            } else if (response.getStatus()==0x6A88) {
                // referenced data not found
                break;
            } else {
                // Any other status, including -1 from a reply shorter than two bytes, aborts the
                // read and discards what was gathered.
                throw new ApduException("Error reading from NFC, Error Code: " + TicketDataUtils.intToHex(response.getStatus()), response.getStatus());
            }
        } while (true);

        // Copies only the filled part of the buffer; more than 32768 bytes makes put throw
        // BufferOverflowException, which is not an IOException.
        byte[] result = new byte[data.position()];
        for (int i = 0; i < data.position(); i++)
            result[i] = data.get(i);
        return result;
    }

    /** {@inheritDoc}. */
    @Override
    public byte[] transceive(byte[] cmd) throws IOException {
        ApduResponse response = ApduResponse.fromBytes(isoDep.transceive(cmd));
        if (response.isSuccess()) {
            return response.getData();
        }
        throw new ApduException("Error reading from NFC, error Code: " + TicketDataUtils.intToHex(response.getStatus()), response.getStatus());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] transmit(byte[] cmd) throws IOException {
        if (extendedLengthSupported) {
            ApduResponse aktenResponse = ApduResponse.fromBytes(isoDep.transceive(cmd));
            if (aktenResponse.isSuccess()) {
                return aktenResponse.getData();
            }
            throw new ApduException("Error reading from NFC, error Code: " + TicketDataUtils.intToHex(aktenResponse.getStatus()), aktenResponse.getStatus());
        } else {
            // The copies leave the caller's array unchanged; only the first byte differs, 0x10 for
            // the start command and 0x00 for the continue command.
            byte[] cmd1 = Arrays.copyOf(cmd, cmd.length);
            byte[] cmd2 = Arrays.copyOf(cmd, cmd.length);
            cmd1[0] = 0x10;
            cmd2[0] = 0x00;
            return authenticate(cmd1, cmd2);
        }
    }

    /**
     * Infos zur Verbindung (informativer Art).
     * @return Informativer String
     */
    @Override
    public String getDescription() {
        // Only the id is guarded against a missing tag; the tag part prints its string form,
        // "null" included.
        return "historyBytes=" + TicketDataUtils.toHex(isoDep.getHistoricalBytes())
                + ";id=" + TicketDataUtils.toHex(isoDep.getTag()!=null?this.isoDep.getTag().getId():new byte[0])
                + ";tag="+ this.isoDep.getTag();
    }


    /**
     * Wrapper class for SmartCard responses.
     * Contains all information about the response.
     */
    public static class ApduResponse {

        private final int status;
        private final byte[] data;
        private final boolean success;

        private ApduResponse(byte[] response) {
            // The last two bytes form the status word, big-endian, so 0x6A 0x88 gives 0x6A88;
            // everything before them is the data part.
            byte[] statusBytes = new byte[]{response[response.length-2], response[response.length-1]};
            this.data = Arrays.copyOf(response, response.length - 2);
            this.status = ((statusBytes[0] & 0xff) << 8) + (statusBytes[1] & 0xff);
            // Success compares the raw status bytes with CardConnection.SW_SUCCESS, not the int
            // status.
            this.success = Arrays.equals(CardConnection.SW_SUCCESS, statusBytes);
        }
        /**
         * Used for replies too short to hold a status word: no data, status -1, never successful.
         */
        private ApduResponse() {
            this.data = new byte[]{};
            this.status = -1;
            this.success = false;
        }
        public static ApduResponse fromBytes(byte[] response) {
            try {
                return new ApduResponse(response);
            } catch (ArrayIndexOutOfBoundsException ex) {
                // return fake status code
                return new ApduResponse();
            }
        }

        public byte[] getData() {
            return data;
        }

        public int getStatus() {
            return status;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
