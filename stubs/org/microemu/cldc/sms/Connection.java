package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * SOSTITUTO della rete SMS per l'emulatore: il Connector di MicroEmulator passa qui ogni
 * "sms://numero". Ogni SMS mandato si scrive sulla console, con il suo numero e il suo testo.
 */
public class Connection implements ClosedConnection, MessageConnection {

    private String numero;

    public javax.microedition.io.Connection open(String nome) throws IOException {
        // Everything after the prefix counts as the number, so a WMA ":port" suffix would stay in
        // it.
        numero = nome.substring("sms://".length());
        if (numero.length() == 0) {
            throw new IllegalArgumentException("manca il numero: " + nome);
        }
        return this;
    }

    public Message newMessage(String tipo) {
        if (!TEXT_MESSAGE.equals(tipo)) {
            throw new IllegalArgumentException("solo messaggi di testo: " + tipo);
        }
        return new Testo();
    }

    public void send(Message messaggio) throws IOException {
        if (numero == null) {
            throw new IOException("connessione chiusa");
        }
        // Prints instead of sending, whereas a WMA connection transmits the message.
        System.out.println("SMS al " + numero + ": " + ((TextMessage) messaggio).getPayloadText());
    }

    public void close() {
        numero = null;
    }

    private static final class Testo implements TextMessage {
        private String testo;

        public String getPayloadText() {
            return testo;
        }

        public void setPayloadText(String data) {
            testo = data;
        }
    }
}
