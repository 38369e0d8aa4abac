/*
 * Checks that Exit turns the backlight off, closes the Bluetooth service and ends the MIDlet,
 * reading the console lines the DeviceControl stub prints.
 */
package it.lorbevik.nokia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Lavoro 14: Esci. */
public class UscitaTest {

    @Test
    public void esciSpegneLaLuceChiudeIlServizioEFinisce() throws Exception {
        ScannerNokia midlet = Emulatore.avvia();
        // Pari.cerca finds the service while the MIDlet runs, so the null after Exit shows that
        // the service was closed.
        assertNotNull(Pari.cerca());
        Emulatore.comando("Esci");
        Emulatore.aspettaConsole("Luce 0: 0");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertNull("il servizio Bluetooth e' chiuso", Pari.cerca());
        String console = Emulatore.console();
        // The search starts only after the "Luce 0: 0" line; a later "Luce 0: 100" would mean the
        // light came back on.
        assertEquals("la luce resta spenta", -1, console.indexOf("Luce 0: 100", console.indexOf("Luce 0: 0")));
    }
}
