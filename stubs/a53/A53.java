package a53;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;

import com.intel.bluetooth.MicroeditionConnector;

import it.lorbevik.nokia.Protocollo;

/**
 * SOSTITUTO dell'A53, il telefono Android con lo scanner: un programma da console che cerca il
 * servizio del Nokia per il suo UUID sulla radio Bluetooth emulata di BlueCove, si collega,
 * scrive ogni riga che riceve e manda ogni riga scritta sul suo ingresso standard.
 * Finisce quando il Nokia chiude il collegamento o quando l'ingresso finisce.
 */
public class A53 {

    public static void main(String[] argomenti) throws Exception {
        DiscoveryAgent agente = LocalDevice.getLocalDevice().getDiscoveryAgent();
        String indirizzo = null;
        while (indirizzo == null) {
            indirizzo = agente.selectService(new UUID(Protocollo.UUID, false),
                    ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            if (indirizzo == null) {
                System.out.println("Servizio del Nokia non trovato, si riprova...");
                Thread.sleep(2000);
            }
        }
        final StreamConnection connessione = (StreamConnection) MicroeditionConnector.open(indirizzo);
        System.out.println("Collegato a " + indirizzo);
        final InputStream entrata = connessione.openInputStream();
        OutputStream uscita = connessione.openOutputStream();

        Thread lettore = new Thread() {
            public void run() {
                try {
                    BufferedReader righe = new BufferedReader(new InputStreamReader(entrata, "UTF-8"));
                    String riga;
                    while ((riga = righe.readLine()) != null) {
                        System.out.println(riga);
                    }
                } catch (IOException e) {
                    System.out.println("Errore: " + e.getMessage());
                }
                System.out.println("Il Nokia ha chiuso il collegamento");
                System.exit(0);
            }
        };
        lettore.start();

        BufferedReader tastiera = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String riga;
        while ((riga = tastiera.readLine()) != null) {
            uscita.write((riga + "\n").getBytes("UTF-8"));
            uscita.flush();
        }
        // La connessione resta aperta finche' uno dei suoi flussi lo e'.
        entrata.close();
        uscita.close();
        connessione.close();
        System.exit(0);
    }
}
