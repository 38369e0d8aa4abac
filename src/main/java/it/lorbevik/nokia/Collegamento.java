package it.lorbevik.nokia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Riceve la connessione Bluetooth. Il telefono fa da servizio
 * (server SPP) e attende che l'altro capo si colleghi.
 */
public class Collegamento implements Runnable {

    public interface Ascoltatore {
        void collegato(boolean stato);
        void riga(String riga);
        void problema(String messaggio);
    }

    private final Ascoltatore ascoltatore;

    /**
     * ferma() clears this from another thread. It is read by the accept loop and by leggi().
     */
    private volatile boolean attivo = true;
    private StreamConnectionNotifier servizio;
    private StreamConnection connessione;
    private InputStream entrata;
    private OutputStream uscita;
    private volatile long ultimaRicezione;

    public Collegamento(Ascoltatore ascoltatore) {
        this.ascoltatore = ascoltatore;
    }

    public void run() {
        try {
            LocalDevice locale = LocalDevice.getLocalDevice();
            try {
                locale.setDiscoverable(DiscoveryAgent.GIAC);
            } catch (Exception e) {
                // visibilita' facoltativa
            }
            servizio = (StreamConnectionNotifier) Connector.open(
                    "btspp://localhost:" + Protocollo.UUID
                    + ";name=ScannerLorbevik;authenticate=false;encrypt=false");
        } catch (Exception e) {
            ascoltatore.problema("Bluetooth non disponibile: " + e.getMessage());
            return;
        }

        while (attivo) {
            try {
                StreamConnection c = servizio.acceptAndOpen();
                // The output stream and the connection are published together under the lock.
                // scrivi() and isCollegato() therefore never see one without the other.
                InputStream in = c.openInputStream();
                synchronized (this) {
                    connessione = c;
                    entrata = in;
                    uscita = c.openOutputStream();
                }
                // Resets the silence count, so silenzio() does not measure time from before this
                // connection.
                ultimaRicezione = System.currentTimeMillis();
                ascoltatore.collegato(true);
                /* Saluto all'altro capo appena collegato. */
                scrivi("CIAO|" + Protocollo.VERSIONE);
                // Returns normally at end of stream or when attivo turns false. The finally block
                // then closes the connection.
                leggi(in); // ritorna quando il collegamento cade
            } catch (IOException e) {
                // collegamento perso o chiuso: si ricomincia ad ascoltare
            } catch (Exception e) {
                ascoltatore.problema("Errore: " + e.getMessage());
            } finally {
                // Also runs when acceptAndOpen itself fails, so collegato(false) can arrive
                // without a preceding collegato(true). After ferma() nobody is told: the app is
                // closing, and the screen would vibrate and turn the light back on.
                chiudi();
                if (attivo) ascoltatore.collegato(false);
            }
        }
    }

    private void leggi(InputStream in) throws IOException {
        ByteArrayOutputStream riga = new ByteArrayOutputStream();
        int b;
        while (attivo && (b = in.read()) != -1) {
            if (b == '\n') {
                ultimaRicezione = System.currentTimeMillis();
                // Bytes are decoded only at the newline, so a multibyte UTF-8 character never gets
                // split. Blank lines are dropped.
                String s = new String(riga.toByteArray(), "UTF-8").trim();
                riga.reset();
                if (s.length() > 0) ascoltatore.riga(s);
            } else if (b != '\r') {
                riga.write(b);
                // The tail of an overlong line is later delivered as a line of its own.
                if (riga.size() > 2000) riga.reset(); // difesa da righe infinite
            }
        }
    }

    public synchronized boolean scrivi(String riga) {
        if (uscita == null) return false;
        try {
            uscita.write((riga + "\n").getBytes("UTF-8"));
            uscita.flush();
            return true;
        } catch (IOException e) {
            // A failed write closes the connection, and isCollegato() turns false.
            chiudi();
            return false;
        }
    }

    public synchronized boolean isCollegato() {
        return uscita != null;
    }

    /** Millisecondi trascorsi dall'ultima riga ricevuta. */
    public long silenzio() {
        // Before the first connection ultimaRicezione is 0, so the result is the whole current
        // time in milliseconds.
        return System.currentTimeMillis() - ultimaRicezione;
    }

    public synchronized void chiudi() {
        // The connection stays open while any of its streams is, and closing the input stream
        // also makes leggi() return.
        try { if (entrata != null) entrata.close(); } catch (IOException e) {}
        try { if (uscita != null) uscita.close(); } catch (IOException e) {}
        try { if (connessione != null) connessione.close(); } catch (IOException e) {}
        entrata = null;
        uscita = null;
        connessione = null;
    }

    public void ferma() {
        attivo = false;
        chiudi();
        // Closing the notifier lets a thread waiting in acceptAndOpen leave. The loop then sees
        // attivo false and ends.
        try { if (servizio != null) servizio.close(); } catch (IOException e) {}
    }
}
