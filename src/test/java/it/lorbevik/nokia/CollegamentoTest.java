package it.lorbevik.nokia;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Lavori 2-8: il collegamento con l'A53, come lo avvia ScannerNokia, e cio' che ne segue. */
public class CollegamentoTest {

    /** Avvia la MIDlet e collega l'altro capo, che riceve il saluto. */
    private static Pari collegato() throws Exception {
        Emulatore.avvia();
        Pari a53 = Pari.collega();
        a53.aspetta("CIAO|1");
        Emulatore.aspettaScritta("Collegato");
        return a53;
    }

    @Test
    public void dopoPiuDiSessantaSecondiDiSilenzioLasciaIlTelefonoERiaspetta() throws Exception {
        Pari a53 = collegato();
        // L'ultima riga si porta 61 s indietro, invece di aspettarli: il resto lo fa il timer.
        Field ultima = Collegamento.class.getDeclaredField("ultimaRicezione");
        ultima.setAccessible(true);
        ultima.setLong(Emulatore.midlet.collegamento, System.currentTimeMillis() - 61000L);
        Emulatore.aspettaScritta("In attesa del telefono");
        assertTrue(a53.chiusoEntro(5000));
        Pari.collega().aspetta("CIAO|1");
    }
}
