package it.lorbevik.nokia;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;

/**
 * Calcola la dimensione giusta del testo per il livello scelto.
 *
 * Se il telefono offre caratteri di altezza libera con DirectUtils si usano
 * quelli; altrimenti si sceglie tra i tre caratteri standard.
 *
 * Le chiamate a DirectUtils sono avvolte in catch Throwable:
 * se un telefono non la supporta si torna ai caratteri standard e
 * l'applicazione continua a funzionare.
 */
final class Caratteri {

    /** Le 5 dimensioni, in percentuale sul minimo. */
    static final int[] PERCENTUALI = {100, 125, 150, 185, 230};

    /**
     * -1 means not computed yet. Both values are filled on first use, under the class lock.
     */
    private static int base = -1;
    private static int liberi = -1;

    private Caratteri() {}

    /**
     * Altezza del carattere piccolo standard di questo telefono
     * (e' il riferimento per le percentuali). Almeno 8.
     */
    static synchronized int base() {
        if (base < 0) {
            base = Math.max(8, Font.getFont(
                    Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight());
        }
        return base;
    }

    /** Altezza del carattere per il livello scelto. */
    static int altezza(int livello) {
        // The level is clamped before indexing. With a base of 12 and level 3 (185%), the height
        // is 12 * 185 / 100 = 22 pixels.
        return base() * PERCENTUALI[Impostazioni.limitaTesto(livello)] / 100;
    }

    static Font perLivello(int livello, boolean grassetto) {
        return perAltezza(altezza(livello), grassetto);
    }

    /**
     * true se DirectUtils.getFont restituisce davvero un carattere
     * dell'altezza chiesta (provato una volta sola con il doppio della base).
     */
    static synchronized boolean liberi() {
        if (liberi < 0) {
            // Set to 0 before the probe, so a null font or an exception leaves the answer false.
            // The probe is never repeated.
            liberi = 0;
            try {
                Font f = DirectUtils.getFont(Font.FACE_PROPORTIONAL,
                        Font.STYLE_PLAIN, base() * 2);
                // With a base of 12, it asks for 24 and needs a height above 12 * 13 / 10 = 15. A
                // phone that returns a standard size instead fails this test.
                if (f != null && f.getHeight() > base() * 13 / 10) liberi = 1;
            } catch (Throwable e) {
            }
        }
        return liberi == 1;
    }

    /**
     * Un carattere proporzionale alto al massimo {@code altezza} pixel:
     * con DirectUtils se possibile, altrimenti uno dei caratteri standard.
     */
    static Font perAltezza(int altezza, boolean grassetto) {
        int stile = grassetto ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
        if (liberi()) {
            try {
                Font f = DirectUtils.getFont(Font.FACE_PROPORTIONAL, stile, Math.max(8, altezza));
                if (f != null) return f;
            } catch (Throwable e) {
            }
        }
        // Il piu' grande dei caratteri standard che non supera l'altezza;
        // se nessuno ci sta resta il piccolo.
        Font miglior = Font.getFont(Font.FACE_PROPORTIONAL, stile, Font.SIZE_SMALL);
        Font provato = Font.getFont(Font.FACE_PROPORTIONAL, stile, Font.SIZE_MEDIUM);
        // Medium is tried before large, so the largest size that fits is kept.
        if (provato.getHeight() <= altezza) miglior = provato;
        provato = Font.getFont(Font.FACE_PROPORTIONAL, stile, Font.SIZE_LARGE);
        if (provato.getHeight() <= altezza) miglior = provato;
        return miglior;
    }
}
