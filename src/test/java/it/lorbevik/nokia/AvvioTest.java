/*
 * Starts the MIDlet and checks its first screen: the waiting text, the empty notification area,
 * the four command labels and every menu entry. It then checks that a second emulated Bluetooth
 * device finds the Nokia service. Last, it checks that the console printed the light line.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Lavoro 1: l'avvio. */
public class AvvioTest {

    @Test
    public void loSchermoAspettaIlTelefonoConServizioApertoELuceAccesa() throws Exception {
        Emulatore.avvia();
        Registratore r = Emulatore.aspettaScritta("In attesa del telefono");
        assertTrue(r.mostra("Nessuna notifica"));
        String[] tasti = {"SCATTA", "AVVIA", "FERMA", "SMS"};
        for (int i = 0; i < tasti.length; i++) assertTrue(tasti[i], r.mostra(tasti[i]));
        Vector menu = Emulatore.menu();
        String[] voci = {"Apri scanner", "Impostazioni", "Invia SMS", "Testo pi\u00f9 grande",
                "Testo pi\u00f9 piccolo", "Annulla ultima pagina", "Esci"};
        for (int i = 0; i < voci.length; i++) assertTrue(voci[i], menu.contains(voci[i]));

        assertNotNull("il servizio Bluetooth del Nokia si trova", Pari.cerca());
        // aspettaConsole polls the copied System.out for about 5 s, so this line must be printed
        // soon after start.
        Emulatore.aspettaConsole("Luce 0: 100");
    }
}
