package it.lorbevik.nokia;

import java.util.Vector;

/**
 * Le scelte dell'utente e la loro conservazione tra un avvio e l'altro.
 */
public final class Impostazioni {

    /* Orientamento dello schermo. */
    public static final int VERTICALE = 0;
    public static final int ORIZZONTALE = 1;
    public static final int AUTOMATICO = 2; // segue il telefono
    public static final int ORIZZONTALE_CAPOVOLTO = 3;

    /* Dimensione del testo. */
    public static final String[] NOMI_TESTO = {
        "Piccolo (come prima)", "Normale", "Grande", "Molto grande", "Enorme"
    };
    public static final int TESTO_PREDEFINITO = 2;

    /* Cifre accettate per il numero degli SMS (il + non conta). */
    public static final int CIFRE_MIN = 3;
    public static final int CIFRE_MAX = 20;

    /** Quanti caratteri stanno in un solo SMS. */
    public static final int LUNGHEZZA_SMS = 160;

    /** Quanti messaggi si possono tenere pronti. */
    public static final int MAX_MESSAGGI = 20;

    /** Il messaggio pronto di serie. */
    public static final String[] MESSAGGI_PREDEFINITI = {
        "Scollegato - invio tramite tasto"
    };

    public int orientamento = VERTICALE;
    public int testo = TESTO_PREDEFINITO;
    public String numero = "";
    /**
     * Each instance gets its own copy, so editing it never changes MESSAGGI_PREDEFINITI.
     */
    public String[] messaggi = copia(MESSAGGI_PREDEFINITI);

    /* Codifica: versione | orientamento | indice testo | numero | messaggi...
       Le versioni 1 (senza numero e messaggi) e 2 (senza messaggi) si leggono ancora. */
    public String codifica() {
        // Always writes version 3. For example, orientation 1, text 2, number +39123 and the
        // message a|b give "3|1|2|+39123|a\|b".
        StringBuffer b = new StringBuffer("3|");
        b.append(orientamento).append('|').append(testo).append('|').append(numero);
        for (int i = 0; i < messaggi.length; i++) {
            b.append('|');
            proteggi(messaggi[i], b);
        }
        return b.toString();
    }

    /* Una memoria vuota o scritta in modo strano non deve far partire male
       l'applicazione: si riparte dalle impostazioni di serie. */
    public static Impostazioni decodifica(String dati) {
        Impostazioni i = new Impostazioni();
        // The version is a single character followed by '|'. Anything else yields the defaults.
        if (dati == null || dati.length() < 2 || dati.charAt(1) != '|') return i;
        char versione = dati.charAt(0);
        if (versione < '1' || versione > '3') return i;
        Vector campi = campi(dati);
        // Each field falls back to its default on its own when it is out of range.
        int ori = Protocollo.intero(campo(campi, 1), -1);
        if (ori >= 0 && ori <= ORIZZONTALE_CAPOVOLTO) i.orientamento = ori;
        int txt = Protocollo.intero(campo(campi, 2), -1);
        if (txt >= 0 && txt < NOMI_TESTO.length) i.testo = txt;
        if (versione >= '2') {
            // The number is cleaned again on reading, so stored data cannot bring back a number
            // pulisciNumero would reject.
            i.numero = pulisciNumero(campo(campi, 3));
        }
        if (versione == '3') {
            Vector m = new Vector();
            // Every field after the number is a message, already unescaped by campi(). A version 3
            // record with no message fields gives an empty list, not the defaults.
            for (int k = 4; k < campi.size(); k++) m.addElement(campi.elementAt(k));
            i.messaggi = pulisciMessaggi(m);
        }
        return i;
    }

    /**
     * Tiene dal numero solo cifre (e un eventuale + iniziale): spazi,
     * trattini e parentesi spariscono. Se resta qualsiasi altra
     * lettera, meglio niente numero che un SMS che parte verso il
     * numero sbagliato.
     */
    public static String pulisciNumero(String scritto) {
        if (scritto == null) return "";
        StringBuffer numero = new StringBuffer();
        int cifre = 0;
        for (int i = 0; i < scritto.length(); i++) {
            char c = scritto.charAt(i);
            if (c >= '0' && c <= '9') {
                numero.append(c);
                cifre++;
            } else if (c == '+' && numero.length() == 0) {
                numero.append(c);
            } else if (c != ' ' && c != '-' && c != '.' && c != '/' && c != '(' && c != ')') {
                return "";
            }
        }
        // The '+' is not counted: "+12" has only 2 digits and is rejected.
        return cifre >= CIFRE_MIN && cifre <= CIFRE_MAX ? numero.toString() : "";
    }

    /**
     * Toglie spazi inutili e accorcia a 160 caratteri (un solo SMS).
     * I messaggi vuoti non si tengono.
     */
    public static String pulisciMessaggio(String testo) {
        if (testo == null) return "";
        String s = testo.trim();
        // Trimmed again after the cut, so the result can be shorter than 160.
        if (s.length() > LUNGHEZZA_SMS) s = s.substring(0, LUNGHEZZA_SMS).trim();
        return s;
    }

    public static String[] pulisciMessaggi(Vector grezzi) {
        Vector buoni = new Vector();
        // Stops at 20 kept messages. Empty ones are skipped and do not count toward the limit.
        for (int i = 0; i < grezzi.size() && buoni.size() < MAX_MESSAGGI; i++) {
            String m = pulisciMessaggio((String) grezzi.elementAt(i));
            if (m.length() > 0) buoni.addElement(m);
        }
        String[] out = new String[buoni.size()];
        buoni.copyInto(out);
        return out;
    }

    /** Riporta un indice qualunque tra quelli conosciuti. */
    public static int limitaTesto(int indice) {
        return Math.max(0, Math.min(NOMI_TESTO.length - 1, indice));
    }

    public Impostazioni copia() {
        Impostazioni c = new Impostazioni();
        c.orientamento = orientamento;
        c.testo = testo;
        c.numero = numero;
        c.messaggi = copia(messaggi);
        return c;
    }

    public static String[] copia(String[] originali) {
        String[] c = new String[originali.length];
        System.arraycopy(originali, 0, c, 0, originali.length);
        return c;
    }

    /* Protegge i caratteri | e \ dentro il testo, scrive gli a capo come \n
       e toglie i \r. */
    private static void proteggi(String testo, StringBuffer b) {
        for (int i = 0; i < testo.length(); i++) {
            char c = testo.charAt(i);
            // Every character is handled on its own, so the order of these tests does not matter.
            // campi() turns \n back into a newline and any other escaped character into itself.
            if (c == '\\') b.append("\\\\");
            else if (c == '|') b.append("\\|");
            else if (c == '\n') b.append("\\n");
            else if (c != '\r') b.append(c);
        }
    }

    private static Vector campi(String dati) {
        Vector campi = new Vector();
        StringBuffer campo = new StringBuffer();
        for (int i = 0; i < dati.length(); i++) {
            char c = dati.charAt(i);
            // A lone backslash at the very end is kept as a plain character.
            if (c == '\\' && i + 1 < dati.length()) {
                i++;
                char u = dati.charAt(i);
                campo.append(u == 'n' ? '\n' : u);
            } else if (c == '|') {
                campi.addElement(campo.toString());
                campo.setLength(0);
            } else {
                campo.append(c);
            }
        }
        // The last field is always added: "" gives one empty field and "3|" gives two.
        campi.addElement(campo.toString());
        return campi;
    }

    private static String campo(Vector campi, int posizione) {
        // A missing position reads as an empty string, never null.
        return posizione < campi.size() ? (String) campi.elementAt(posizione) : "";
    }
}
