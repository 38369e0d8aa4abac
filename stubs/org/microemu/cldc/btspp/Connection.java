package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * SOSTITUTO per l'emulatore: il Connector di MicroEmulator passa qui ogni "btspp://", che si
 * gira cosi' com'e' a BlueCove (la sua radio emulata, con -Dbluecove.stack=emulator).
 */
public class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(String nome) throws IOException {
        return MicroeditionConnector.open(nome);
    }
}
