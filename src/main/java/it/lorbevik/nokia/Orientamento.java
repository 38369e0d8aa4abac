package it.lorbevik.nokia;

import com.nokia.mid.ui.orientation.Orientation;

/**
 * Orientamento dello schermo con l'API Nokia Orientation.
 *
 * Per sapere se il telefono la supporta si prova a impostare l'orientamento
 * attuale: se qualcosa non va, disponibile() restituisce false e il motivo
 * resta in dettaglio().
 */
final class Orientamento {

    /**
     * -1 means not probed yet. After the first probe the answer never changes.
     */
    private static int stato = -1; // 1 disponibile, 0 assente
    private static String dettaglio = "";

    /* Modalita' scelta, letta da segui() senza lock quando la
       piattaforma segnala la rotazione: per questo volatile. */
    private static volatile int modo = Impostazioni.VERTICALE;

    private Orientamento() {}

    static synchronized boolean disponibile() {
        if (stato < 0) {
            stato = 0;
            try {
                // On a phone without the class this throws. The Throwable is caught below, and
                // stato stays 0 for good.
                Class.forName("com.nokia.mid.ui.orientation.Orientation");
                // Prova a reimpostare l'orientamento attuale: se fallisce, l'API non c'e'.
                Orientation.setAppOrientation(Orientation.getAppOrientation());
                stato = 1;
                dettaglio = "";
            } catch (Throwable errore) {
                dettaglio = Protocollo.breve(errore);
            }
        }
        return stato == 1;
    }

    static synchronized String dettaglio() {
        return dettaglio;
    }

    /** Applica la modalita' scelta. true se davvero ha potuto essere impostata. */
    static synchronized boolean applica(int scelta) {
        // Stored even when false is returned.
        modo = scelta;
        if (!disponibile()) return false;
        try {
            if (scelta == Impostazioni.AUTOMATICO) {
                AscoltoOrientamento.attiva();
                segui(Orientation.getDisplayOrientation());
            } else {
                AscoltoOrientamento.disattiva();
                // 1 verticale, 2 orizzontale
                Orientation.setAppOrientation(scelta == Impostazioni.VERTICALE ? 1 : 2);
            }
            return true;
        } catch (Throwable errore) {
            dettaglio = Protocollo.breve(errore);
            return false;
        }
    }

    /** Segue la rotazione del telefono, solo in modalita' AUTOMATICO. */
    static void segui(int orientamento) {
        // The listener can still fire briefly after a switch away from AUTOMATICO. This check
        // drops those calls.
        if (modo != Impostazioni.AUTOMATICO) return;
        // Only 2 and 4 count as horizontal; every other value gives vertical.
        boolean orizzontale = orientamento == 2 || orientamento == 4;
        try {
            Orientation.setAppOrientation(orizzontale ? 2 : 1);
        } catch (Throwable errore) {
            // rotazione rifiutata: si ignora
        }
    }
}
