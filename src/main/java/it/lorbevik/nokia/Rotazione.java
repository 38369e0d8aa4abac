package it.lorbevik.nokia;

/** Coordinate dello schermo condivise da rotazione e immagine. */
public final class Rotazione {
    private Rotazione() { }

    /**
     * Converte il punto (x, y) dello schermo nelle coordinate del contenuto ruotato di
     * «rotazione» gradi; larghezza e altezza sono quelle dello schermo.
     */
    public static int[] contenutoDaSchermo(int rotazione, int x, int y, int larghezza, int altezza) {
        // For example, at 90 with a screen width of 240, screen (0,0) maps to content (0,239).
        // Other angles pass through unchanged.
        if (rotazione == 90) return new int[] { y, larghezza - 1 - x };
        if (rotazione == 270) return new int[] { altezza - 1 - y, x };
        return new int[] { x, y };
    }
}
