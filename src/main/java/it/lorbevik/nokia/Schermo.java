package it.lorbevik.nokia;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Schermo principale: intestazione con lo stato del telefono, riquadro
 * scorrevole delle notifiche e quattro tasti (SCATTA / AVVIA / FERMA / SMS),
 * in riga in basso se lo schermo e' verticale, in colonna a destra se e'
 * orizzontale.
 */
public class Schermo extends Tela {

    // Colori (esadecimali): una voce sola da cambiare per ritoccarli.
    private static final int BIANCO    = 0xFFFFFF;
    private static final int NERO      = 0x111111; // testo, tasto premuto e fondo dell'avviso breve
    private static final int GRIGIO    = 0x666666; // testo secondario
    private static final int CHIARO    = 0xE0E0E0; // filetti e barra di scorrimento
    private static final int VERDE     = 0x1E7A46; // collegato, tasto AVVIA, gettone CONTINUA
    private static final int ROSSO     = 0xB42318; // problemi, errori, tasto FERMA
    private static final int ARANCIO   = 0xB26A00; // avvisi
    private static final int BLU       = 0x2457A6; // tasto SCATTA e voci dei messaggi
    private static final int GIALLO    = 0xFFF2C2; // fondo del riquadro del messaggio
    private static final int VIOLA     = 0x6B3FA0; // tasto SMS

    private static final int MAX_VOCI = 40; // voci tenute in memoria per il riquadro

    // I quattro tasti.
    private static final String[] PULSANTI = {"SCATTA", "AVVIA", "FERMA", "SMS"};
    // Uno per tasto, nello stesso ordine di PULSANTI.
    private static final int[] COLORI_PULSANTI = {BLU, VERDE, ROSSO, VIOLA};

    /**
     * Must be the index of "SMS" in PULSANTI. keyPressed() also uses indexes 0 to 3 in that order.
     */
    private static final int SMS = 3; // indice del tasto SMS

    private final Display display;
    private final Timer timer;
    private Collegamento collegamento;
    private Runnable azioneSms; // cosa fare quando si tocca SMS

    private int livello = Impostazioni.TESTO_PREDEFINITO;
    private Font testo;      // voci del riquadro
    private Font forte;      // testo del messaggio e avviso breve
    private Font testa;      // intestazione e titolo del messaggio
    private Font testaForte; // prima riga dell'intestazione e gettone CONTINUA
    private boolean collegato;
    private String telefono = "";
    private String problema;      // null se tutto ok
    private final Vector voci = new Vector();
    private String[] messaggio;    // {id, ora, testo}: messaggio aperto sul display, o null

    // Id dei messaggi gia' mostrati, per non mostrarli due volte.
    private final Vector messaggiVisti = new Vector();
    private int versione; // cambia quando cambia il contenuto, per non rifare i conti
    private int scorrimento; // pixel scorsi nel riquadro delle voci

    // il trascinamento
    private int premuto = -1;               // pulsante toccato e tenuto, o -1
    private boolean toccoArea;              // il tocco e' partito nel riquadro
    private boolean trascinato;             // si e' superata la soglia
    private int toccoY;                     // riga del tocco
    private int scorrimentoIniziale;        // scorrimento al momento del tocco

    public Schermo(Display display, Timer timer) {
        this.display = display;
        this.timer = timer;
        imposta(livello, 0);
    }

    /** Imposta taglia del testo e rotazione dello schermo. */
    public void imposta(int taglia, int rotazione) {
        livello = Impostazioni.limitaTesto(taglia);
        ruota(rotazione);
        testo = Caratteri.perLivello(livello, false);
        forte = Caratteri.perLivello(livello, true);
        // l'intestazione sta uno scalino sotto, tranne ai livelli piu' piccoli
        int livelloTesta = livello <= 1 ? livello : livello - 1;
        testa = Caratteri.perLivello(livelloTesta, false);
        testaForte = Caratteri.perLivello(livelloTesta, true);
        // i font cambiano: misure e righe vanno rifatte
        larghezzaPronta = -1;
        versioneContenuto = -1;
        repaint();
    }

    private String avvisoBreve;
    private long avvisoFino;

    /**
     * Mostra un messaggio breve per un paio di secondi, al centro e sopra
     * a tutto.
     */
    public void avvisoBreve(String testo) {
        synchronized (this) {
            avvisoBreve = testo;
            avvisoFino = System.currentTimeMillis() + 2000;
        }
        repaint();
        // Lo ridisegna quando scade: senza timer resterebbe a schermo fino
        // al prossimo ridisegno.
        try {
            // This fires 100 ms after avvisoFino, so the repaint it triggers finds
            // currentTimeMillis past the deadline and drops the notice.
            timer.schedule(new TimerTask() {
                public void run() {
                    Schermo.this.repaint();
                }
            }, 2100);
        } catch (IllegalStateException ignorata) {
            // Timer gia' spento: non serve a nulla.
        }
    }

    protected void showNotify() {
        // ogni volta che lo schermo torna visibile si riaccendono le luci
        Luci.accendi();
    }

    public void setCollegamento(Collegamento c) {
        this.collegamento = c;
    }

    public void setAzioneSms(Runnable r) {
        this.azioneSms = r;
    }

    public void collegato(boolean ok) {
        synchronized (this) {
            collegato = ok;
            if (!ok) {
                // senza telefono lo stato mostrato non vale piu'
                continua = false;
                gettoni = new String[0];
                gettoniColori = new int[0];
            }
            problema = null;
        }
        // si sente da solo se ha trovato (o perso) il telefono
        vibra(ok ? 80 : 300);
        repaint();
    }

    public void problema(String testo) {
        synchronized (this) {
            problema = testo;
        }
        repaint();
    }

    /** Gettoni dello stato mostrati nell'intestazione. */
    private String[] gettoni = new String[0];
    /** Colore di ogni gettone, nello stesso ordine. */
    private int[] gettoniColori = new int[0];
    /** Il telefono segnala di star continuando: qui si mostra e basta. */
    private boolean continua;

    /** Riceve una riga dal telefono. */
    public void riga(String riga) {
        String tipo = Protocollo.tipo(riga);
        // It returns before Luci.accendi(), so a ping never turns the lights on.
        if ("PING".equals(tipo)) {
            invia("PONG");
            // niente repaint: era solo un controllo di vita, lo schermo non cambia
            return;
        }
        if ("CIAO".equals(tipo)) {
            String[] c = Protocollo.dividi(riga, 3);
            synchronized (this) {
                telefono = c[2];
            }
        } else if ("EV".equals(tipo)) {
            String[] c = Protocollo.dividi(riga, 5);
            aggiungi(c[3], c[2], c[4], "");
            if ("errore".equals(c[2])) {
                avvisa(600, true);
            } else if ("avviso".equals(c[2])) {
                avvisa(250, false);
            } else if ("ok".equals(c[2])) {
                vibra(60);
            }
        } else if ("MSG".equals(tipo)) {
            // "MSG <id> <ora> <testo>"
            String[] c = Protocollo.dividi(riga, 4);
            // una sola copia per id
            boolean nuovo;
            synchronized (this) {
                nuovo = !messaggiVisti.contains(c[1]);
                if (nuovo) {
                    messaggiVisti.addElement(c[1]);
                    // Only the 50 most recent ids are kept. The oldest is dropped, so an id older
                    // than that would be shown again as new.
                    if (messaggiVisti.size() > 50) {
                        messaggiVisti.removeElementAt(0);
                    }
                    messaggio = new String[]{c[1], c[2], c[3]}; // un nuovo messaggio sostituisce quello aperto
                }
            }
            invia(Protocollo.ricevuto(c[1])); // la ricevuta parte anche per le copie gia' viste
            if (nuovo) {
                aggiungi(c[2], "messaggio", "Messaggio: " + c[3], c[1]);
                avvisa(900, true);
            }
        } else if ("ST".equals(tipo)) {
            // ST fields as read here: c[1] receiver "1", c[2] battery, c[3] queue, c[4] errors,
            // c[5] pages, c[6] "C" for continuing, c[7] "0" for no sheet, c[8] "1" for app open.
            String[] c = Protocollo.dividi(riga, 9);
            // Gettoni: prima gli allarmi, poi le informazioni in grigio.
            Vector t = new Vector();
            Vector col = new Vector();
            boolean ricevitoreOk = "1".equals(c[1]);
            int coda = Protocollo.intero(c[3], 0);
            int errori = Protocollo.intero(c[4], 0);
            if (!ricevitoreOk) {
                gettone(t, col, "Ricevitore NO", ROSSO);
            }
            if (errori > 0) {
                gettone(t, col, "ERRORI " + errori, ROSSO);
            }
            // "Nessun foglio" is only shown when the app is open, so a closed app never shows both
            // tokens.
            if (!"1".equals(c[8])) {
                gettone(t, col, "App chiusa", ARANCIO);
            } else if ("0".equals(c[7])) {
                gettone(t, col, "Nessun foglio", ARANCIO);
            }
            if (coda > 0) {
                gettone(t, col, "Coda " + coda, ARANCIO);
            }
            gettone(t, col, "Bat " + c[2] + "%", GRIGIO);
            gettone(t, col, "Pag " + c[5], GRIGIO);
            if (ricevitoreOk) {
                gettone(t, col, "Ricevitore ok", GRIGIO);
            }
            // t and col always grow together in gettone(), so they have the same size.
            String[] g = new String[t.size()];
            int[] cg = new int[col.size()];
            for (int i = 0; i < g.length; i++) {
                g[i] = (String) t.elementAt(i);
                cg[i] = ((Integer) col.elementAt(i)).intValue();
            }
            // The arrays are swapped in whole, never edited in place. disegna() reads them after
            // releasing the lock.
            synchronized (this) {
                gettoni = g;
                gettoniColori = cg;
                continua = "C".equals(c[6]);
            }
        }
        Luci.accendi();
        repaint();
    }

    /** Aggiunge un gettone nei due vettori affiancati. */
    private static void gettone(Vector t, Vector col, String testo, int colore) {
        t.addElement(testo);
        col.addElement(new Integer(colore));
    }

    /** Evento generato qui (es. SMS). */
    public void evento(String livelloEvento, String descrizione) {
        Calendar cal = Calendar.getInstance();
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        // The time is zero-padded to HH:MM. For example 9:05 gives "09:05".
        aggiungi((h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m, livelloEvento, descrizione, "");
        if ("errore".equals(livelloEvento)) {
            avvisa(600, true);
        } else {
            vibra(60);
        }
        repaint();
    }

    private void aggiungi(String ora, String livelloEvento, String descrizione, String id) {
        synchronized (this) {
            // in testa: il riquadro si legge dall'alto
            voci.insertElementAt(new String[]{ora, livelloEvento, descrizione, id}, 0);
            if (voci.size() > MAX_VOCI) {
                // The newest entry is at 0, so removing the last one drops the oldest. At most
                // MAX_VOCI entries remain.
                voci.removeElementAt(voci.size() - 1);
            }
            versione++;
            scorrimento = 0; // torna in cima al riquadro
        }
        // repaint nei chiamanti
    }

    private void chiudiMessaggio() {
        synchronized (this) {
            messaggio = null;
            versione++; // l'altezza del contenuto e' cambiata
        }
        repaint();
    }

    /** Vibra e riaccende le luci. Non suona. */
    private void vibra(int ms) {
        try {
            display.vibrate(ms);
        } catch (Exception e) {
            // niente vibrazione, pazienza
        }
        Luci.accendi();
    }

    /**
     * Vibra e, se forte, suona anche un bip breve.
     */
    private void avvisa(int ms, boolean forte) {
        vibra(ms);
        if (forte) {
            try {
                // The tone is MIDI note 84 for 180 ms at volume 90 (on a 0 to 100 scale).
                Manager.playTone(84, 180, 90);
            } catch (Exception e) {
                // senza audio: c'e' comunque la vibrazione
            }
        }
    }

    private void invia(String riga) {
        // The field is read once, so a concurrent setCollegamento() cannot change it between the
        // null check and the call.
        Collegamento c = collegamento;
        if (c != null) {
            c.scrivi(riga);
        }
    }

    // Un tasto manda un comando al telefono; SMS esegue l'azione impostata.
    private void pulsantePremuto(int i) {
        if (i == SMS) {
            // The field is read once, as in invia().
            Runnable azione = azioneSms;
            vibra(40);
            if (azione != null) {
                azione.run();
            }
        } else {
            comandoAlTelefono(PULSANTI[i]);
        }
    }

    /**
     * Manda un comando al telefono; se non e' collegato lo segnala nel
     * riquadro.
     */
    public void comandoAlTelefono(String nome) {
        Collegamento c = collegamento;
        if (c != null && c.isCollegato()) {
            invia(Protocollo.comando(nome));
            vibra(40);
        } else {
            // An empty time means the entry is shown with no time prefix.
            aggiungi("", "avviso",
                    "APRI".equals(nome) ? "Telefono non collegato: se lo scanner sull'A53 \u00e8 chiuso del tutto, va aperto a mano"
                    : "Telefono non collegato", "");
            avvisa(250, false);
        }
        repaint();
    }

    // ===== tattile =====

    protected void pointerPressed(int x, int y) {
        int[] p = punto(x, y);
        toccoY = p[1]; // riga schermo del tocco
        trascinato = false;
        premuto = pulsante(p[0], p[1]);
        // The area bounds are those of the last draw. A touch on a button never counts as a touch
        // in the area.
        toccoArea = premuto < 0 && p[0] < larghezzaTesto && p[1] >= cimaArea && p[1] < fineArea;
        synchronized (this) {
            scorrimentoIniziale = scorrimento;
        }
        repaint();
    }

    protected void pointerDragged(int x, int y) {
        int[] p = punto(x, y); // coordinate della tela
        if (premuto >= 0) {
            if (pulsante(p[0], p[1]) != premuto) {
                premuto = -1; // uscire dal pulsante disdice la pressione
                repaint();
            }
            return;
        }
        if (!toccoArea) {
            return;
        }
        if (!trascinato && Math.abs(p[1] - toccoY) < 10) {
            return; // sotto la soglia e' ancora un tocco
        }
        trascinato = true;
        synchronized (this) {
            // Moving the finger up scrolls the content down. Starting from 0, a drag 30 px upward
            // gives 30. The value is not clamped here.
            scorrimento = scorrimentoIniziale - (p[1] - toccoY);
        }
        // i limiti li fissa disegna(): li' si sa quanto e' alto tutto
        repaint();
    }

    protected void pointerReleased(int x, int y) {
        int[] p = punto(x, y);
        int pr = premuto;
        // premuto is cleared before the action runs, so the button is no longer drawn as pressed.
        premuto = -1;
        if (pr >= 0) {
            // The action runs only if the release lands on the same button. A drag off it has
            // already set premuto to -1.
            if (pr == pulsante(p[0], p[1])) {
                pulsantePremuto(pr);
            }
        } else if (toccoArea && !trascinato) {
            // un tocco sul riquadro del messaggio lo chiude (posizioni dell'ultimo disegno)
            int yContenuto;
            synchronized (this) {
                // Screen row to content row: for example, cimaArea 40, scrolling 100 and a tap at
                // row 60 give content row 120. cimaArea and scorrimento come from the last draw.
                yContenuto = p[1] - cimaArea + scorrimento;
            }
            if (cimaRiquadro >= 0 && yContenuto >= cimaRiquadro && yContenuto < cimaRiquadro + altezzaRiquadro) {
                chiudiMessaggio();
            }
        }
        toccoArea = false;
        Luci.accendi();
        repaint();
    }

    // Tasti fisici: 5/fuoco SCATTA, 2/su AVVIA, 8/giu' FERMA, 0 SMS, * chiude il messaggio.
    protected void keyPressed(int codice) {
        Luci.accendi();
        int azione = -1;
        try {
            // getGameAction throws IllegalArgumentException for a key code that is not valid. Then
            // only the numeric codes below match.
            azione = getGameAction(codice);
        } catch (Exception e) {
        }

        if (codice == Canvas.KEY_NUM5 || azione == Canvas.FIRE) {
            pulsantePremuto(0);
        } else if (codice == Canvas.KEY_NUM2 || azione == Canvas.UP) {
            pulsantePremuto(1);
        } else if (codice == Canvas.KEY_NUM8 || azione == Canvas.DOWN) {
            pulsantePremuto(2);
        } else if (codice == Canvas.KEY_NUM0) {
            pulsantePremuto(SMS);
        } else if (codice == Canvas.KEY_STAR) {
            chiudiMessaggio(); // Chiude il messaggio
        }
    }

    // Misure del layout: si ricalcolano solo quando cambiano le dimensioni.
    private int larghezzaPronta = -1;
    private int altezzaPronta = -1;

    private int margine;
    private int buco;
    private int cimaArea;

    private int larghezzaTesto;
    private int fineArea;

    // {x, y, larghezza, altezza} per ognuno dei quattro tasti.
    private final int[] px = new int[4];
    private final int[] py = new int[4];
    private final int[] pl = new int[4];
    private final int[] pa = new int[4];
    // Font adattati al tasto, uno per tasto.
    private final Font[] pf = new Font[4];

    /** Calcola riquadro e tasti: in riga in basso se verticale, in colonna a destra se orizzontale. */
    private void prepara(int W, int H) {
        if (W == larghezzaPronta && H == altezzaPronta) {
            return;
        }
        larghezzaPronta = W;
        altezzaPronta = H;
        versioneContenuto = -1; // larghezza cambiata: righe da rifare

        // Margins follow the text font, with minimums of 3 and 2 px.
        margine = Math.max(3, testo.getHeight() / 5);
        buco = Math.max(2, testo.getHeight() / 4);

        // Button fonts stop growing above text level 3.
        int alt = Caratteri.altezza(Math.min(livello, 3));
        Font test = Caratteri.perAltezza(alt, true);
        int giusto = test.getHeight() * 2;

        if (W <= H) {
            // In portrait the row height is at least H/9 and at most H/6, aiming for giusto. For
            // example H = 320 and giusto = 30 give 35, so fineArea = 250.
            int t = Math.min(Math.max(giusto, H / 9), H / 6);
            larghezzaTesto = W;
            fineArea = H - 2 * t;
            rettangolo(0, 0, fineArea, W, t);
            // Any pixels left over from W/3 go to the last button. For example W = 241 gives 80,
            // 80 and 81.
            int slot = W / 3;
            for (int i = 1; i <= 3; i++) {
                int x = (i - 1) * slot;
                int larg = (i == 3) ? (W - 2 * slot) : slot;
                rettangolo(i, x, fineArea + t, larg, t);
            }
            // SCATTA starts 30% larger than the other labels.
            pf[0] = adatta(PULSANTI[0], pl[0] - 12, pa[0] - 8, alt * 13 / 10);
        } else {
            // Colonna larga quanto la piu' larga delle etichette, con margine.
            Font f = Caratteri.perAltezza(alt, true);
            int piuLarga = 0;
            for (int i = 1; i < 4; i++) {
                piuLarga = Math.max(piuLarga, f.stringWidth(PULSANTI[i]));
            }
            // In landscape the column is between W/4 and W/3 wide, sized on the widest label
            // except SCATTA, which gets its own fitted font. For example W = 320 and a widest
            // label of 60 give 80.
            int t = Math.min(W / 3, Math.max(W / 4, piuLarga + 20));
            larghezzaTesto = W - t;
            fineArea = H;
            // SCATTA takes the top two fifths. The other three take one fifth each, and the last
            // also takes the remainder of H.
            int slots = H / 5;
            rettangolo(0, larghezzaTesto, 0, t, slots * 2);
            for (int i = 1; i <= 3; i++) {
                int y = (i + 1) * slots;
                int tal = (i == 3) ? (H - slots * 4) : slots;
                rettangolo(i, larghezzaTesto, y, t, tal);
            }
            // The height limit for SCATTA's text comes from the AVVIA slot (pa[1], one fifth of
            // H), not from SCATTA's own two-slot rectangle.
            pf[0] = adatta(PULSANTI[0], pl[0] - 12, pa[1] - 6, alt * 13 / 10);
        }
        for (int i = 1; i < 4; i++) {
            pf[i] = adatta(PULSANTI[i], pl[i] - 12, pa[i] - 6, alt);
        }
    }

    private void rettangolo(int i, int x, int y, int l, int a) {
        px[i] = x;
        py[i] = y;
        pl[i] = l;
        pa[i] = a;
    }

    /**
     * Font che ci entri: parte dall'altezza data e scende a scalini finche'
     * il testo non sta in larghezza e altezza.
     */
    private static Font adatta(String testo, int larg, int alt, int partenza) {
        int h = partenza;
        Font fb = Caratteri.perAltezza(h, true);
        // There are at most 15 steps of 10% each, for example 30, 27, 24 and so on, stopping at 8.
        // The returned font may still not fit.
        for (int k = 0; k < 15 && h > 8; k++) {
            if (fb.stringWidth(testo) > larg || fb.getHeight() > alt) {
                h = h * 9 / 10;
                fb = Caratteri.perAltezza(h, true);
            } else {
                break;
            }
        }
        return fb;
    }

    /** Pulsante sotto il puntatore, oppure -1. */
    private int pulsante(int x, int y) {
        // Before the first layout there are no buttons.
        if (larghezzaPronta < 0) {
            return -1;
        }
        for (int i = 0; i < 4; i++) {
            if (x >= px[i] && x < px[i] + pl[i]
                    && y >= py[i] && y < py[i] + pa[i]) {
                return i;
            }
        }
        return -1;
    }

    // Un pezzo del contenuto gia' disposto: una riga di testo o un filetto.
    private static final class Pezzo {

        final int y;        // riga dalla cima del contenuto
        final String testo; // null = filetto orizzontale
        final Font font;
        final int colore;

        Pezzo(int y, String testo, Font font, int colore) {
            this.y = y;
            this.testo = testo;
            this.font = font;
            this.colore = colore;
        }
    }

    private int versioneContenuto = -1;

    private final Vector pezzi = new Vector();
    private int altezzaContenuto;

    private int cimaRiquadro = -1;   // riga nel contenuto, o -1 se non c'e' messaggio
    private int altezzaRiquadro;

    private void componi(int W, int versione, String[] msg, Vector v) {
        // Il messaggio aperto sta nel suo riquadro: la sua voce non si ripete nell'elenco.
        if (msg != null) {
            Vector senza = new Vector();
            for (int i = 0; i < v.size(); i++) {
                String[] e = (String[]) v.elementAt(i);
                if (!"messaggio".equals(e[1]) || !msg[0].equals(e[3])) {
                    senza.addElement(e);
                }
            }
            v = senza;
        }
        // The filtered list only matters when the layout is rebuilt. imposta() and prepara() set
        // versioneContenuto to -1 to force a rebuild after a font or size change.
        if (versione == versioneContenuto) {
            return;
        }
        versioneContenuto = versione;
        pezzi.removeAllElements();
        // 6 px on the right are kept for the scrollbar, which is drawn at x0 - 5 and is 4 px wide.
        int ld = W - 2 * margine - 6;
        int r = buco;
        cimaRiquadro = -1;
        if (msg != null) {
            // This must match the formula for in when drawing, so that lines inside the message
            // box get the same indent as the padding computed here.
            int pad = Math.max(4, testo.getHeight() / 3);
            cimaRiquadro = r;
            r += pad;
            String testata = "Messaggio delle " + msg[1] + " - tocca per chiudere";
            Vector c = spezza(testata, testa, ld - 2 * pad);
            for (int j = 0; j < c.size(); j++) {
                pezzi.addElement(new Pezzo(r, (String) c.elementAt(j),
                        testa, ARANCIO));
                r += testa.getHeight();
            }
            r += pad / 2;
            c = spezza(msg[2], forte, ld - 2 * pad);
            for (int j = 0; j < c.size(); j++) {
                pezzi.addElement(new Pezzo(r, (String) c.elementAt(j),
                        forte, NERO));
                r += forte.getHeight();
            }
            r += pad;
            altezzaRiquadro = r - cimaRiquadro;
            r += buco * 2; // spazio sotto il riquadro
        }
        if (v.size() == 0) {
            pezzi.addElement(new Pezzo(r, "Nessuna notifica", testo,
                    GRIGIO));
            r += testo.getHeight();
        }
        for (int i = 0; i < v.size(); i++) {
            String[] e = (String[]) v.elementAt(i);
            if (i > 0) {
                // filetto tra una voce e l'altra
                pezzi.addElement(new Pezzo(r + buco / 2, null, null, CHIARO));
                r += buco;
            }
            // Only the first five characters of the time (HH:MM) are kept. Entries with an empty
            // time get no prefix.
            String ora = e[0].length() > 0
                    ? e[0].substring(0, Math.min(5, e[0].length())) + " " : "";
            Vector c = spezza(ora + e[2], testo, ld);
            int col = colore(e[1]);
            for (int j = 0; j < c.size(); j++) {
                pezzi.addElement(new Pezzo(r, (String) c.elementAt(j),
                        testo, col));
                r += testo.getHeight();
            }
        }
        // The content height includes one buco of space at the bottom.
        altezzaContenuto = r + buco;
    }

    protected void disegna(Graphics g, int W, int H) {
        boolean collegatoSnap;
        String telefonoSnap;
        String problemaSnap;
        boolean continuaSnap;
        String[] messaggioSnap;
        String[] gettoniSnap;
        int[] coloriSnap;
        int versioneSnap;
        String avvisoSnap;
        Vector vociSnap;
        synchronized (this) {
            collegatoSnap = collegato;
            telefonoSnap = telefono;
            problemaSnap = problema;
            continuaSnap = continua;
            messaggioSnap = messaggio;
            gettoniSnap = gettoni;
            coloriSnap = gettoniColori;
            versioneSnap = versione;
            // The deadline is checked under the same lock that avvisoBreve() writes it with.
            avvisoSnap = System.currentTimeMillis() < avvisoFino ? avvisoBreve : null;
            vociSnap = new Vector();
            // Copying the entries lets componi() run without holding the lock.
            for (int i = 0; i < voci.size(); i++) {
                vociSnap.addElement(voci.elementAt(i));
            }
        }

        // ricalcola il layout solo se sono cambiate le dimensioni
        prepara(W, H);
        g.setClip(0, 0, W, H);
        g.setColor(BIANCO);
        g.fillRect(0, 0, W, H);

        int x0 = larghezzaTesto;
        cimaArea = intestazione(g, x0, collegatoSnap, telefonoSnap, continuaSnap,
                problemaSnap, gettoniSnap, coloriSnap);
        componi(x0, versioneSnap, messaggioSnap, vociSnap);

        // rif is the visible height of the area and limite the largest scroll. For example,
        // content 500 and rif 300 give 200.
        int rif = Math.max(0, fineArea - cimaArea);
        int limite = Math.max(0, altezzaContenuto - rif);
        int scorr;
        synchronized (this) {
            // Clamping happens here because only here is the content height known. Drags and new
            // entries may have left the value out of range.
            if (scorrimento > limite) {
                scorrimento = limite;
            }
            if (scorrimento < 0) {
                scorrimento = 0;
            }
            scorr = scorrimento;
        }

        int pad = margine;
        int y0 = cimaArea - scorr; // riga dello schermo dove comincia il contenuto
        // The clip keeps scrolled lines off the header and the buttons.
        g.setClip(0, cimaArea, x0, rif);
        if (cimaRiquadro >= 0) {
            // riquadro del messaggio aperto
            g.setColor(GIALLO);
            g.fillRect(pad, y0 + cimaRiquadro, x0 - 2 * pad - 6,
                    altezzaRiquadro);
            g.setColor(ARANCIO);
            g.drawRect(pad, y0 + cimaRiquadro, x0 - 2 * pad - 6 - 1,
                    altezzaRiquadro - 1);
        }
        // Same formula as pad in componi(). If one changes, change both, or the message text
        // shifts inside its box.
        int in = cimaRiquadro >= 0 ? Math.max(4, testo.getHeight() / 3) : 0;
        for (int i = 0; i < pezzi.size(); i++) {
            Pezzo p = (Pezzo) pezzi.elementAt(i);
            int y = y0 + p.y; // riga dello schermo
            // Pieces are in increasing y, so nothing after this one can be visible.
            if (y > fineArea) {
                break; // tutto il resto e' piu' in basso ancora
            }
            g.setColor(p.colore);
            if (p.testo == null) {
                g.drawLine(pad, y, x0 - pad - 6, y);
            } else if (y + p.font.getHeight() >= cimaArea) {
                boolean dentro = cimaRiquadro >= 0
                        && p.y < cimaRiquadro + altezzaRiquadro;
                g.setFont(p.font);
                g.drawString(p.testo, pad + (dentro ? in : 0), y, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(0, 0, W, H); // pulsanti e avviso non si scrollano

        // barra di scorrimento
        if (limite > 0 && rif > 0) {
            // The thumb height is rif * rif / content, with a minimum of 16 px. For example rif
            // 300 and content 600 give 150, moving over the remaining 150 px as scrolling goes
            // from 0 to limite.
            int bh = Math.max(16, rif * rif / altezzaContenuto);
            int by = cimaArea + (rif - bh) * scorr / limite;
            g.setColor(CHIARO);
            g.fillRect(x0 - 6 + 1, cimaArea, 4, rif);
            g.setColor(GRIGIO);
            g.fillRect(x0 - 6 + 1, by, 4, bh);
        }

        // i quattro tasti
        for (int i = 0; i < 4; i++) {
            // The pressed button is drawn black.
            g.setColor(premuto == i ? NERO : COLORI_PULSANTI[i]);
            g.fillRoundRect(px[i] + 2, py[i] + 2, pl[i] - 4, pa[i] - 4,
                    12, 12);
            g.setColor(BIANCO);
            g.setFont(pf[i]);
            g.drawString(PULSANTI[i], px[i] + pl[i] / 2,
                    py[i] + (pa[i] - pf[i].getHeight()) / 2,
                    Graphics.HCENTER | Graphics.TOP);
        }

        // l'avviso breve viene sempre per ultimo: sopra tutto, al centro
        if (avvisoSnap != null) {
            avviso(g, W, H, avvisoSnap);
        }
    }

    // Intestazione: stato del collegamento, poi il problema o i gettoni dello stato (al massimo due righe).
    private int intestazione(Graphics g, int x0, boolean collegato,
            String telefono, boolean continua, String problema,
            String[] gettoni, int[] gettoniColori) {
        int pad = margine;
        int r = Math.max(2, pad / 2);

        int alt = testaForte.getHeight();
        int dia = Math.max(8, alt / 2);
        g.setColor(collegato ? VERDE : ARANCIO);
        g.fillArc(pad, r + (alt - dia) / 2, dia, dia, 0, 360);

        g.setFont(testaForte);
        int max = x0 - pad;
        int rientro = pad + dia + pad;
        String riga = collegato ? "Collegato" : "In attesa del telefono";
        // The phone name is added only if the whole line fits. Otherwise just "Collegato" is
        // shown.
        if (collegato && telefono.length() > 0
                && testaForte.stringWidth(riga + ": " + telefono)
                <= max - rientro) {
            riga = riga + ": " + telefono;
        }
        g.setColor(NERO);
        g.drawString(taglia(riga, testaForte, max - rientro), rientro, r, Graphics.LEFT | Graphics.TOP);
        r += alt + buco / 2;

        // CONTINUA va in testa ai gettoni
        if (continua) {
            // New arrays are built so the ones held by the class are never changed. gettoni and
            // gettoniColori must have the same length for both copies to line up.
            String[] g2 = new String[gettoni.length + 1];
            int[] c2 = new int[g2.length];
            g2[0] = "CONTINUA";
            c2[0] = VERDE;
            System.arraycopy(gettoni, 0, g2, 1, gettoni.length);
            System.arraycopy(gettoniColori, 0, c2, 1, gettoniColori.length);
            gettoni = g2;
            gettoniColori = c2;
        }

        g.setFont(testa);
        int hl = testa.getHeight();
        int righe = 1;
        if (problema != null) {
            Vector c = spezza(problema, testa, x0 - 2 * pad);
            // At most two lines of the problem are shown, and at least one.
            righe = Math.max(1, Math.min(2, c.size()));
            g.setColor(ROSSO);
            for (int i = 0; i < righe; i++) {
                g.drawString(taglia((String) c.elementAt(i), testa,
                        x0 - 2 * pad),
                        pad, r + i * hl, Graphics.LEFT | Graphics.TOP);
            }
        } else if (gettoni.length == 0) {
            g.setColor(GRIGIO);
            String inAttesa = collegato ? "..." : "Apri Scanner sul telefono";
            g.drawString(taglia(inAttesa, testa, x0 - 2 * pad),
                    pad, r, Graphics.LEFT | Graphics.TOP);
        } else {
            String spazio = "   ";
            int larSpazio = testa.stringWidth(spazio);
            int x = pad;
            int riga2 = 0;
            for (int i = 0; i < gettoni.length; i++) {
                // CONTINUA in neretto
                Font f = (i == 0 && continua) ? testaForte : testa;
                int lar = f.stringWidth(gettoni[i]);
                // x > pad means the first token on a row is always drawn, even if it is wider than
                // the row.
                if (x > pad && x + lar > x0 - pad) {
                    // si va a capo una volta sola, poi si tronca
                    if (riga2 == 1) {
                        // Tokens that don't fit on the second row are dropped. Alarms are added
                        // first, so the grey information tokens are the ones lost.
                        break;
                    }
                    riga2++;
                    x = pad;
                }
                g.setColor(gettoniColori[i]);
                g.setFont(f);
                g.drawString(gettoni[i], x, r + riga2 * hl, Graphics.LEFT | Graphics.TOP);
                x += lar + larSpazio;
            }
            righe = riga2 + 1;
        }

        r += righe * hl + buco / 2;
        g.setColor(CHIARO);
        g.drawLine(0, r, x0, r);
        // The returned value becomes cimaArea, the first screen row of the scrollable area.
        return r + 1; // un pixel di respiro sopra il riquadro
    }

    /**
     * Avviso breve al centro, sopra a tutto: testo bianco in neretto su
     * fondo scuro.
     */
    private void avviso(Graphics g, int W, int H, String testo) {
        // The notice wraps at four fifths of the screen width and is centred on both axes.
        Vector c = spezza(testo, forte, W * 4 / 5);
        int pad = Math.max(6, forte.getHeight() / 2);
        int h = c.size() * forte.getHeight() + 2 * pad;
        int larg = 0;
        for (int i = 0; i < c.size(); i++) {
            larg = Math.max(larg, forte.stringWidth((String) c.elementAt(i)));
        }
        larg += 2 * pad;
        int x = (W - larg) / 2;
        int y = (H - h) / 2;
        g.setColor(NERO);
        g.fillRoundRect(x, y, larg, h, 14, 14);
        g.setColor(BIANCO);
        g.setFont(forte);
        for (int i = 0; i < c.size(); i++) {
            g.drawString((String) c.elementAt(i), W / 2,
                    y + pad + i * forte.getHeight(),
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    // Colore di una voce secondo il suo livello
    private static int colore(String livello) {
        if ("errore".equals(livello)) {
            return ROSSO;
        }
        if ("avviso".equals(livello)) {
            return ARANCIO;
        }
        if ("ok".equals(livello)) {
            return VERDE;
        }
        if ("messaggio".equals(livello)) {
            return BLU;
        }
        return NERO;
    }

    // Tronca il testo alla larghezza data aggiungendo "...", cercando il taglio per bisezione.
    static String taglia(String s, Font f, int larg) {
        if (f.stringWidth(s) <= larg) {
            return s;
        }
        int punt = f.stringWidth("...");
        int a = 0;
        int b = s.length();
        while (a < b) {
            // Rounding up keeps the bisection moving when b = a + 1. a ends as the longest prefix
            // that fits with "...". If nothing fits, a is 0 and the result is "..." alone.
            int m = (a + b + 1) / 2;
            if (f.substringWidth(s, 0, m) + punt <= larg) {
                a = m;
            } else {
                b = m - 1;
            }
        }
        return s.substring(0, a).trim() + "...";
    }

    /**
     * Spezza il testo in righe entro la larghezza data: prima sugli a capo,
     * poi a parole.
     */
    static Vector spezza(String testo, Font f, int larg) {
        Vector righe = new Vector();
        int inizio = 0;
        while (true) {
            int a = testo.indexOf('\n', inizio);
            spezzaParagrafo(a < 0 ? testo.substring(inizio)
                    : testo.substring(inizio, a), f, Math.max(1, larg), righe);
            if (a < 0) {
                break;
            }
            inizio = a + 1;
        }
        return righe;
    }

    private static void spezzaParagrafo(String testo, Font f, int larg, Vector righe) {
        String resto = testo.trim();
        // A blank paragraph still yields one line, so spezza() never returns an empty Vector, and
        // "a\n\nb" gives three lines.
        if (resto.length() == 0) {
            righe.addElement(""); // paragrafo vuoto: una riga in bianco
            return;
        }
        while (resto.length() > 0) {
            if (f.stringWidth(resto) <= larg) {
                righe.addElement(resto);
                return;
            }
            // a starts at 1, so every line takes at least one character even when that character
            // is wider than larg. Without this the loop would never shrink resto.
            int a = 1;
            int b = resto.length();
            while (a < b) {
                int m = (a + b + 1) / 2;
                if (f.substringWidth(resto, 0, m) <= larg) {
                    a = m;
                } else {
                    b = m - 1;
                }
            }
            // The break goes at the last space at or before a. With no space (or only at index 0)
            // the word is cut at a. The trim on both halves drops the space itself.
            int spazio = resto.lastIndexOf(' ', a);
            if (spazio > 0) {
                a = spazio;
            }
            righe.addElement(resto.substring(0, a).trim());
            resto = resto.substring(a).trim();
        }
    }
}
