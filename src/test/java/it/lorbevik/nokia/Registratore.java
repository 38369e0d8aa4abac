/*
 * Records instead of drawing. Each drawString appends its text, the colour and font set before it
 * and its x, y to four parallel Vectors at the same index, while drawRegion keeps only its last
 * transform. The lookups find the first recorded string that contains a fragment, then read the
 * entry at that index from the matching Vector. So colour, height and position always refer to the
 * same drawString call.
 */
package it.lorbevik.nokia;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Un Graphics che non disegna: si segna le scritte, con colore e posizione, e la rotazione. */
final class Registratore extends Graphics {

    /**
     * These four Vectors grow together, one element each per drawString, so index i in each
     * describes the same string.
     */
    private final Vector scritte = new Vector();
    private final Vector colori = new Vector();
    private final Vector posizioni = new Vector();
    private final Vector caratteri = new Vector();
    private Font carattere;
    /** La trasformazione dell'ultimo drawRegion, o -1. */
    int trasformazione = -1;
    private int colore;

    public void drawString(String testo, int x, int y, int ancora) {
        scritte.addElement(testo);
        // Stores the colour current at draw time, since setColor may change it before the next
        // string.
        colori.addElement(new Integer(colore));
        posizioni.addElement(new int[] {x, y});
        caratteri.addElement(carattere);
    }

    public void drawRegion(Image immagine, int xs, int ys, int l, int a, int trasf, int x, int y, int ancora) {
        trasformazione = trasf;
    }

    public void setColor(int c) { colore = c; }
    public void setClip(int x, int y, int l, int a) { }
    public void setFont(Font f) { carattere = f; }
    public void fillRect(int x, int y, int l, int a) { }
    public void drawRect(int x, int y, int l, int a) { }
    public void drawLine(int x1, int y1, int x2, int y2) { }
    public void fillArc(int x, int y, int l, int a, int inizio, int arco) { }
    public void fillRoundRect(int x, int y, int l, int a, int la, int aa) { }
    public void drawRoundRect(int x, int y, int l, int a, int la, int aa) { }

    /** Indice della prima scritta che contiene il testo, o -1. */
    int trova(String parte) {
        for (int i = 0; i < scritte.size(); i++) {
            // This is a substring match, not equality: the first string in drawing order wins.
            if (((String) scritte.elementAt(i)).indexOf(parte) >= 0) return i;
        }
        return -1;
    }

    /** Anche su piu' righe: le scritte si leggono di fila, separate da uno spazio. */
    boolean mostra(String parte) {
        StringBuffer tutto = new StringBuffer();
        // Joining with a space lets a phrase split over lines match: "Testo già" then "al massimo"
        // gives "Testo già al massimo ".
        for (int i = 0; i < scritte.size(); i++) tutto.append(scritte.elementAt(i)).append(' ');
        return tutto.toString().indexOf(parte) >= 0;
    }

    int colore(String parte) {
        // A fragment never drawn gives -1 from trova, and elementAt then throws, so the test fails
        // there.
        return ((Integer) colori.elementAt(trova(parte))).intValue();
    }

    /** L'altezza del carattere della scritta che contiene il testo. */
    int altezza(String parte) {
        return ((Font) caratteri.elementAt(trova(parte))).getHeight();
    }

    /** {x, y} della scritta che contiene il testo. */
    int[] dove(String parte) {
        return (int[]) posizioni.elementAt(trova(parte));
    }

    public String toString() {
        return scritte.toString();
    }
}
