/*
 * Sends APDUs over Android's NfcA with the same three entry points as IsoDepTransport: transceive
 * for one exchange, authenticate for a chunked read, and transmit choosing between them. Replies
 * are split by ApduResponse.fromBytes and checked with isOk; failures become ApduException
 * carrying the status. open connects and sets the timeout before any exchange.
 */
package de.allator.ticketreader.vdv;

import android.nfc.tech.NfcA;
import android.util.Log;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.reader.CardConnection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Implements NfcA transport for VDV applications.
 */
public class NfcATransport implements CardConnection {
    private final NfcA nfc;

    public NfcATransport(NfcA nfcA) {
        this.nfc = nfcA;
    }

    /** {@inheritDoc}. Close connection. */
    @Override
    public void close() {
        try {
            nfc.close();
        } catch (IOException ignored) {}
    }

    /** {@inheritDoc}. Connects to the card. */
    @Override
    public void open() throws IOException {
        nfc.connect();
        nfc.setTimeout(10000);  // 10 Sekunden genügen.
    }

    /**
     * Authenticate and collect long data.
     */
    @Override
    public byte[] authenticate(byte[] startCmd, byte[] continueCmd) throws IOException {
        boolean retry = false; // set once the continue command is sent
        byte[] cmd = startCmd;

        // Same chunked read as in IsoDepTransport: repeat startCmd while chunks hold 256 or more
        // bytes, then send continueCmd once after a shorter chunk. The buffer is capped at 32 KiB.
        ByteBuffer data = ByteBuffer.allocate(32768);
        do {
            ApduResponse response = ApduResponse.fromBytes(nfc.transceive(cmd));
            if (response.isOk()) {
                int len = response.getData().length;
                if (len==0)
                    break;
                data.put(response.getData());
                if (retry) break;  // stop after the continue command
                if (len < 256) { // die letzte Nachricht mit le '00' abarbeiten!
                    cmd = continueCmd; retry = true;
                }
            } else if (response.getStatus()==0x6A88) {
                // The read stops with whatever was gathered and leaves only a warning in the
                // Android log.
                Log.w("TicketReader", "Referenced data not found (6A88)");
                break;
            } else {
                throw new ApduException("Error reading from NFC, error Code: " + TicketDataUtils.intToHex(response.getStatus()), response.getStatus());
            }
        } while (true);

        // Only the bytes written so far are returned, so an early stop yields a shorter array
        // rather than an error.
        byte[] result = new byte[data.position()];
        for (int i = 0; i < data.position(); i++)
            result[i] = data.get(i);
        return result;
    }

    @Override
    public byte[] transceive(byte[] cmd) throws IOException {
        // One exchange; the status word is stripped and only the data part is returned on success.
        ApduResponse response = ApduResponse.fromBytes(nfc.transceive(cmd));
        if (response.isOk()) {
            return response.getData();
        }
        throw new ApduException("Error reading from NFC, error Code: " + TicketDataUtils.intToHex(response.getStatus()), response.getStatus());
    }

    @Override
    public byte[] transmit(byte[] cmd) throws IOException {
        // The single exchange is used only when the reader accepts frames of at least 261 bytes;
        // otherwise the reply is fetched in chunks by authenticate.
        if ( nfc.getMaxTransceiveLength() >= 261) {
            ApduResponse aktenResponse = ApduResponse.fromBytes(nfc.transceive(cmd));
            if (aktenResponse.isOk()) {
                return aktenResponse.getData();
            }
            throw new ApduException("Error reading from NFC, error Code: " + TicketDataUtils.intToHex(aktenResponse.getStatus()), aktenResponse.getStatus());
        } else {
            // The copies leave the caller's command unchanged; the first byte becomes 0x10 for the
            // start command and 0x00 for the continue command.
            byte[] cmd1 = Arrays.copyOf(cmd, cmd.length);
            byte[] cmd2 = Arrays.copyOf(cmd, cmd.length);
            cmd1[0] = 0x10;
            cmd2[0] = 0x00;
            return authenticate(cmd1, cmd2);
        }
    }
    @Override
    public String getDescription() {
        // Reports SAK, ATQA, tag id and the tag's string form for logging.
        return "Sak=" + nfc.getSak()
                + ";Atqa=" + TicketDataUtils.toHex(nfc.getAtqa())
                + ";id=" + TicketDataUtils.toHex(nfc.getTag().getId())
                + ";tag="+ this.nfc.getTag();
    }
}
