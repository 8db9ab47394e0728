package com.elvinex.jpkiplus.transporter;

import java.io.IOException;

/**
 * Carries an encoded request to a server and brings back its answer.
 */
public interface Transporter {

    public byte[] sendData(byte[] data) throws IOException;
}
