/*
 * Runs a BlueCove emulated device on its own thread. cerca and collega start run on a new emulator
 * stack, then wait up to 20 s for finito before reading indirizzo and the streams. When connected,
 * the same thread stays in leggi, storing each line and waking any waiters. The test thread's
 * aspetta, cominciaCon and chiusoEntro wait on this object's monitor, each with a time limit. The
 * thread leaves the radio only after reading ends.
 */
package it.lorbevik.nokia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

/**
 * L'altro capo per i test: un secondo dispositivo sulla radio emulata di BlueCove, nella stessa
 * JVM, che cerca il servizio del Nokia per il suo UUID, si collega e tiene le righe ricevute.
 */
final class Pari implements Runnable {

    /**
     * True for collega. False for cerca, which only looks the service up.
     */
    private final boolean collegare;
    /**
     * Every line received, in order and without its newline. The reader thread and the test share
     * it under this object's lock.
     */
    private final Vector righe = new Vector();
    private String indirizzo;
    private StreamConnection connessione;
    private InputStream entrata;
    private OutputStream uscita;
    /**
     * finito ends the lookup and connect phase, and chiuso ends reading. Both are set under the
     * lock followed by notifyAll.
     */
    private boolean finito;
    private boolean chiuso;

    private Pari(boolean collegare) {
        this.collegare = collegare;
    }

    /** L'indirizzo del servizio del Nokia, o null se nessuno lo offre. */
    static String cerca() throws Exception {
        Pari p = new Pari(false);
        EmulatorTestsHelper.runNewEmulatorStack(p);
        p.aspettaFine();
        return p.indirizzo;
    }

    /** Si collega al Nokia, o da' errore se non ci riesce. */
    static Pari collega() throws Exception {
        Pari p = new Pari(true);
        EmulatorTestsHelper.runNewEmulatorStack(p);
        p.aspettaFine();
        // A missing output stream covers both no service found and a failed open; run has already
        // printed any IOException.
        if (p.uscita == null) throw new AssertionError("collegamento non riuscito a " + p.indirizzo);
        return p;
    }

    public void run() {
        try {
            // selectService gives a connection URL for a device offering the UUID, or null when
            // none does.
            indirizzo = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(
                    new UUID(Protocollo.UUID, false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            if (collegare && indirizzo != null) {
                connessione = (StreamConnection) MicroeditionConnector.open(indirizzo);
                entrata = connessione.openInputStream();
                uscita = connessione.openOutputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Signalled before reading starts, because for a connection the read loop lasts as long as
        // the link.
        synchronized (this) {
            finito = true;
            notifyAll();
        }
        if (entrata != null) leggi(entrata);
        // Finito, il dispositivo lascia la radio: una ricerca dopo non si ferma su di lui.
        BlueCoveImpl.shutdownThreadBluetoothStack();
    }

    private void leggi(InputStream entrata) {
        StringBuffer riga = new StringBuffer();
        try {
            int b;
            while ((b = entrata.read()) != -1) {
                // Each byte becomes one char, so a multi-byte UTF-8 character arrives as several
                // chars. Text after the last newline is never stored.
                if (b != '\n') {
                    riga.append((char) b);
                    continue;
                }
                synchronized (this) {
                    righe.addElement(riga.toString());
                    notifyAll();
                }
                riga.setLength(0);
            }
        } catch (IOException e) {
            // il Nokia ha chiuso
        }
        synchronized (this) {
            chiuso = true;
            notifyAll();
        }
    }

    private synchronized void aspettaFine() throws InterruptedException {
        // Returns on the flag or after 20 s. Callers then check indirizzo or uscita, not the flag.
        long fine = System.currentTimeMillis() + 20000;
        while (!finito && System.currentTimeMillis() < fine) wait(200);
    }

    void scrivi(String riga) throws IOException {
        // Adds the newline that ends each line and encodes as UTF-8. The flush sends the line at
        // once.
        uscita.write((riga + "\n").getBytes("UTF-8"));
        uscita.flush();
    }

    /** Quante righe uguali a questa sono arrivate, aspettando fino a 5 s che siano almeno. */
    synchronized int aspetta(String riga, int almeno) throws InterruptedException {
        long fine = System.currentTimeMillis() + 5000;
        while (quante(riga) < almeno && System.currentTimeMillis() < fine) wait(100);
        return quante(riga);
    }

    void aspetta(String riga) throws InterruptedException {
        if (aspetta(riga, 1) < 1) throw new AssertionError("non e' arrivato " + riga + ", solo " + righe);
    }

    /** La prima riga arrivata che comincia cosi', aspettando fino a 5 s. */
    synchronized String cominciaCon(String inizio) throws InterruptedException {
        long fine = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < fine) {
            for (int i = 0; i < righe.size(); i++) {
                // Returns the earliest matching line, not the latest.
                if (((String) righe.elementAt(i)).startsWith(inizio)) return (String) righe.elementAt(i);
            }
            wait(100);
        }
        throw new AssertionError("nessuna riga " + inizio + " in " + righe);
    }

    private int quante(String riga) {
        int n = 0;
        for (int i = 0; i < righe.size(); i++) if (riga.equals(righe.elementAt(i))) n++;
        return n;
    }

    /** true se il Nokia ha chiuso il collegamento entro il tempo dato. */
    synchronized boolean chiusoEntro(long millisecondi) throws InterruptedException {
        long fine = System.currentTimeMillis() + millisecondi;
        while (!chiuso && System.currentTimeMillis() < fine) wait(100);
        return chiuso;
    }

    /** Se ne va: chiude i due flussi e la connessione, che resta aperta finche' uno lo e'. */
    void chiudi() throws IOException {
        entrata.close();
        uscita.close();
        connessione.close();
    }
}
