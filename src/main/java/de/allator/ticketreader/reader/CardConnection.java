package de.allator.ticketreader.reader;

import java.io.IOException;
import java.util.Arrays;

/**
 * Abstraction of a connection to a card.
 */
public interface CardConnection {

    /** Status word of a successful response. */
    byte[] SW_SUCCESS={(byte) 0x90,0x00};

    /** Short description of the interface.
     * @return Short string used e.g. for the card title.
     */
    String getDescription();

    /**
     * Opens the connection; must be called in advance of commands.  */
    void open() throws IOException;

    /** Closed the connection. */
    void close();

    /** Transmit a command and get the response.
     * @param data Command
     * @return Response
     */
   byte[] transmit(byte[] data) throws IOException;

    /** Transceive a command and get response.
     * @param data Command
     * @return Response
     * @throws IOException if there is a communication problem.
     */
    byte[] transceive(byte[] data) throws IOException;

    /**  Provides an encapsulated ApduResponse storage class.
     */
    class ApduResponse {
        private final  byte[] data;
        private final int status;
        private final boolean ok;

        private ApduResponse(byte []data) {
            // The last two bytes are the status word and the rest is data. With fewer than two
            // bytes, the index throws, which fromBytes catches.
            final byte[] statusWord = {data[data.length - 2], data[data.length - 1]};
            this.data = Arrays.copyOf(data, data.length - 2);
            // For example, 0x6A,0x82 gives status 0x6A82; ok holds only for exactly 0x90,0x00.
            this.status = ((statusWord[0] & 0xff) << 8) + (statusWord[1] & 0xff);
            this.ok = Arrays.equals(SW_SUCCESS, statusWord);
        }

        /** Create ApduResponse from a response; a response shorter than the status word gives an empty, failed response.
         * @param data Response bytes
         */
        public static ApduResponse fromBytes(byte[] data) {
            try {
                return new ApduResponse(data);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                // A short response becomes status -1 with empty data and isOk false. A null array
                // is not caught here.
                return new ApduResponse();
            }
        }

        public byte[] getData() {
            return data;
        }

        public int getStatus() {
            return status;
        }

        public boolean isOk() { return ok; }

        private ApduResponse() {
            data = new byte[0];
            status = -1;
            ok=false;
        }
    }

    /**
     * Authenticates the key and returns the new session key.
     * @param key Key to authenticate with.
     * @param rndICC Card random
     * @return Session key.
     * @throws IOException if there is a communication problem.
     */
    byte[] authenticate(byte[] key, byte[] rndICC) throws IOException;
}
