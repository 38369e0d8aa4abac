/*
 * Shows a scrollable list of canned messages for one number, ending with the handwrite entry, and
 * reports one tap through the Scelta callback. prepara lays out each entry's wrapped lines, top
 * and height in list coordinates and keeps them until the size changes; disegna draws a fixed
 * header, clamps the scroll offset and clips the list below it. The pointer handlers share the
 * touch start, scroll offset and pressed entry: a press highlights an entry, a drag past SOGLIA
 * pixels scrolls and drops the highlight, and a release on the same entry fires the callback.
 * After a choice the screen ignores taps until riapri is called.
 */
package it.lorbevik.nokia;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Elenco a scorrimento dei messaggi pronti per un numero, più la voce
// "Scrivi a mano...": un tocco su una voce la sceglie.
public final class SceltaSms extends Tela
{
    /**
     * Receives the choice made on release: messaggioScelto gets one of the messages passed to the
     * constructor, and scriviAMano is called for the last entry.
     */
    public interface Scelta
    {
        // Il messaggio pronto scelto
        void messaggioScelto(String testo);
        // Scelta la voce Scrivi a mano
        void scriviAMano();
    }

    private static final int BIANCO = 0xFFFFFF;
    private static final int NERO = 0x111111;
    private static final int GRIGIO = 0x666666;
    private static final int CHIARO = 0xE0E0E0;
    private static final int BLU = 0x2457A6;
    private static final int VIOLA = 0x6B3FA0;
    private static final int FONDO = 0xEEF0F5;
    private static final int FONDO_MANO = 0xE3ECFA;
    /**
     * BARRA is the strip kept free on the right for the scrollbar; SOGLIA is how many pixels a
     * finger must move vertically before a drag counts as scrolling.
     */
    private static final int BARRA = 6;
    private static final int SOGLIA = 10;

    // L'ultima voce dell'elenco
    static final String A_MANO = "Scrivi a mano...";

    private final String numero;
    private final String[] messaggi;
    private final Scelta scelta;
    private final Font testo;
    private final Font forte;
    private final Font testa;
    private final Font testaForte;
    private boolean usata;
    private int larghezzaPronta = -1;     // geometria spezzata per larghezza/altezza
    private int altezzaPronta = -1;
    private int margine;
    private int interlinea;
    private int cimaElenco;
    private int altezzaContenuto;
    /**
     * cime, altezze and scritte share the entry index; cime is measured from the top of the list
     * before scrolling, not from the screen.
     */
    private int[] cime;
    private int[] altezze;
    private Vector[] scritte;
    private int cimaNota = -1;            // <0 quando le voci ci sono
    /**
     * Pixels the list has moved up; disegna clamps it between 0 and the content height minus the
     * visible height.
     */
    private int scorrimento;
    private int scorrimentoIniziale;
    private int toccoY;
    /**
     * Index of the highlighted entry, or -1 for none.
     */
    private int premuta = -1;
    private boolean trascinato;

    public SceltaSms(String numero, String[] testi, int livello, int rotazione, Scelta scelta)
    {
        this.numero = numero;
        this.messaggi = Impostazioni.copia(testi);
        this.scelta = scelta;
        testo = Caratteri.perLivello(livello, false);
        forte = Caratteri.perLivello(livello, true);
        // La testata un livello sotto il testo, tranne ai livelli più piccoli
        int livelloTesta = livello <= 1 ? livello : livello - 1;
        testa = Caratteri.perLivello(livelloTesta, false);
        testaForte = Caratteri.perLivello(livelloTesta, true);
        ruota(rotazione);
    }

    // I messaggi pronti più la voce Scrivi a mano
    private int voci()
    {
        return messaggi.length + 1;
    }

    private void prepara(int larghezza, int altezza)
    {
        // Fonts are fixed, so the layout depends only on the size; both sizes start at -1, so the
        // first call always computes.
        if (larghezza == larghezzaPronta && altezza == altezzaPronta)
            return;
        larghezzaPronta = larghezza;
        altezzaPronta = altezza;
        margine = Math.max(3, testo.getHeight() / 5);
        interlinea = Math.max(4, testo.getHeight() / 3);
        int spazio = Math.max(6, testo.getHeight() / 3);
        // Example: with a font height of 15 and width 240, margine is 3 and spazio is 6, so the
        // text width is 240 - 6 - 6 - 12 = 216.
        int larghezzaTesto = larghezza - 2 * margine - BARRA - 2 * spazio;
        int n = voci();
        cime = new int[n];
        altezze = new int[n];
        scritte = new Vector[n];
        int y = interlinea;
        cimaNota = -1;
        // With no messages the note is placed above the only entry, and cimaNota records where;
        // otherwise it stays -1 and disegna skips the note.
        if (messaggi.length == 0)
        {
            cimaNota = y;
            y += spezzaNota(larghezza).size() * testa.getHeight() + interlinea;
        }
        for (int v = 0; v < n; v++)
        {
            // The handwrite entry always has index messaggi.length, which is also how the release
            // handler tells it apart.
            boolean mano = (v == messaggi.length);
            Font f = mano ? forte : testo;
            scritte[v] = Schermo.spezza(mano ? A_MANO : messaggi[v], f, larghezzaTesto);
            cime[v] = y;
            // Lines times font height, plus spazio above and below: 2 lines at 15 px with spazio 6
            // give 42.
            altezze[v] = scritte[v].size() * f.getHeight() + 2 * spazio;
            y += altezze[v] + interlinea;
        }
        altezzaContenuto = y;
    }

    // La nota dell'elenco vuoto, spezzata sulla larghezza utile
    private Vector spezzaNota(int larghezza)
    {
        return Schermo.spezza("Nessun messaggio pronto: si aggiungono in Impostazioni.",
                testa, larghezza - 2 * margine - BARRA);
    }

    protected void disegna(Graphics g, int larghezza, int altezza)
    {
        prepara(larghezza, altezza);
        g.setClip(0, 0, larghezza, altezza);
        g.setColor(BIANCO);
        g.fillRect(0, 0, larghezza, altezza);

        // The header is drawn without scrolling; cimaElenco, set here, is also what voce uses to
        // turn a touch into a list position.
        int y = Math.max(2, margine / 2);
        y = righe(g, "SMS al " + numero, testaForte, NERO, margine, y, larghezza - 2 * margine);
        y = righe(g, "Un tocco e parte", testa, GRIGIO, margine, y, larghezza - 2 * margine)
                + interlinea / 2;
        g.setColor(CHIARO);
        g.drawLine(0, y, larghezza, y);
        cimaElenco = y + 1;

        int altezzaVista = Math.max(0, altezza - cimaElenco);
        // Example: content 500 px tall in a 300 px view allows at most 200 px of scrolling.
        int massimo = Math.max(0, altezzaContenuto - altezzaVista);
        if (scorrimento > massimo)
            scorrimento = massimo;
        if (scorrimento < 0)
            scorrimento = 0;
        int origine = cimaElenco - scorrimento;

        // Solo l'elenco scorre: la testata sopra resta ferma
        g.setClip(0, cimaElenco, larghezza, altezzaVista);
        if (cimaNota >= 0)
        {
            Vector nota = spezzaNota(larghezza);
            g.setColor(GRIGIO);
            g.setFont(testa);
            for (int i = 0; i < nota.size(); i++)
                g.drawString((String) nota.elementAt(i), margine,
                        origine + cimaNota + i * testa.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        int spazio = Math.max(6, testo.getHeight() / 3);
        int larghezzaTasto = larghezza - 2 * margine - BARRA;
        for (int v = 0; v < voci(); v++)
        {
            int yv = origine + cime[v];
            // Entries are laid out top to bottom, so once one starts below the view, all the rest
            // do too.
            if (yv > altezza)
                break;                    // le voci seguenti sono sotto la vista
            if (yv + altezze[v] < cimaElenco)
                continue;                 // voce tutta sopra la vista
            boolean mano = (v == messaggi.length);
            boolean puntata = (v == premuta);
            g.setColor(puntata ? VIOLA : (mano ? FONDO_MANO : FONDO));
            g.fillRoundRect(margine, yv, larghezzaTasto, altezze[v], 12, 12);
            g.setColor(puntata ? VIOLA : (mano ? BLU : CHIARO));
            g.drawRoundRect(margine, yv, larghezzaTasto - 1, altezze[v] - 1, 12, 12);
            Font f = mano ? forte : testo;
            g.setFont(f);
            g.setColor(puntata ? BIANCO : (mano ? BLU : NERO));
            for (int i = 0; i < scritte[v].size(); i++)
                g.drawString((String) scritte[v].elementAt(i), margine + spazio,
                        yv + spazio + i * f.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

        g.setClip(0, 0, larghezza, altezza);
        // Barra di scorrimento quando l'elenco non ci sta tutto
        if (massimo > 0 && altezzaVista > 0)
        {
            // The thumb is proportional to the visible share, at least 16 px: a 300 px view of 500
            // px content gives 180, and at scroll 100 of 200 its top sits (300 - 180) * 100 / 200
            // = 60 px below cimaElenco.
            int cursore = Math.max(16, altezzaVista * altezzaVista / altezzaContenuto);
            int cimaCursore = cimaElenco + (altezzaVista - cursore) * scorrimento / massimo;
            g.setColor(CHIARO);
            g.fillRect(larghezza - BARRA + 1, cimaElenco, BARRA - 2, altezzaVista);
            g.setColor(GRIGIO);
            g.fillRect(larghezza - BARRA + 1, cimaCursore, BARRA - 2, cursore);
        }
    }

    // Stampa a capo una o due righe (la seconda accorciata se il testo continua)
    private static int righe(Graphics g, String testo, Font f, int colore, int x, int y, int larghezza)
    {
        // Returns the y just below the last line drawn, so the caller can stack text. At most two
        // lines are shown, and a third is joined onto the second and passed to Schermo.taglia with
        // the width.
        Vector r = Schermo.spezza(testo, f, larghezza);
        g.setColor(colore);
        g.setFont(f);
        int n = Math.min(2, r.size());
        for (int i = 0; i < n; i++)
        {
            String riga = (String) r.elementAt(i);
            if (i == 1 && r.size() > 2)
                riga = Schermo.taglia(riga + " " + r.elementAt(2), f, larghezza);
            g.drawString(riga, x, y, Graphics.LEFT | Graphics.TOP);
            y += f.getHeight();
        }
        return y;
    }

    // La voce toccata in coordinate del contenuto; -1 se il tocco non cade su una voce
    private int voce(int gx, int yc)
    {
        // Touches before the first layout, above the list, in the margins or on the scrollbar
        // strip match no entry; touches in the gaps between entries fall through the loop to -1.
        if (larghezzaPronta < 0 || yc < cimaElenco
                || gx < margine || gx >= larghezzaPronta - margine - BARRA)
            return -1;
        int y = yc - cimaElenco + scorrimento;
        for (int v = 0; v < voci(); v++)
            if (y >= cime[v] && y < cime[v] + altezze[v])
                return v;
        return -1;
    }

    protected void pointerPressed(int gx, int gy)
    {
        int[] p = punto(gx, gy);
        toccoY = p[1];
        trascinato = false;
        scorrimentoIniziale = scorrimento;
        // Once a choice has been made, a press highlights nothing.
        premuta = usata ? -1 : voce(p[0], p[1]);
        Luci.accendi();
        repaint();
    }

    protected void pointerDragged(int gx, int gy)
    {
        int[] p = punto(gx, gy);
        if (!trascinato && Math.abs(p[1] - toccoY) < SOGLIA)
            return;                       // uno sfioro minimo non è uno scorrimento
        trascinato = true;
        premuta = -1;
        // Moving the finger down by 30 px lowers the offset by 30, revealing earlier entries; it
        // is not clamped here because disegna clamps it on the next paint.
        scorrimento = scorrimentoIniziale - (p[1] - toccoY);
        repaint();
    }

    protected void pointerReleased(int gx, int gy)
    {
        int[] p = punto(gx, gy);
        int v = premuta;
        premuta = -1;
        repaint();
        // Only a tap counts: no drag, and released on the same entry that was pressed.
        if (usata || trascinato || v < 0 || voce(p[0], p[1]) != v)
            return;
        // Set before the callback, so a callback that leads to further touches cannot trigger a
        // second choice.
        usata = true;                     // una sola scelta finché non si riapre
        if (v < messaggi.length)
            scelta.messaggioScelto(messaggi[v]);
        else
            scelta.scriviAMano();
    }

    // Rende di nuovo possibile una scelta
    void riapri()
    {
        usata = false;
    }
}
