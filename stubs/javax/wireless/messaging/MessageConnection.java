package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * SOSTITUTO della Wireless Messaging API per l'emulatore: la connessione che manda i messaggi.
 * Chi la fa davvero e' org.microemu.cldc.sms.Connection, aperta da Connector con "sms://".
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    /**
     * WMA's newMessage also takes an address, and its interface also has receive and binary
     * messages, which are missing here.
     */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
