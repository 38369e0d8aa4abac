package it.lorbevik.nokia;

/**
 * Regole del protocollo: ogni riga è testo a campi separati da |, il primo campo è il tipo.
 */
public final class Protocollo {
    public static final String VERSIONE = "1";
    public static final String UUID = "5c1d8a2e7b3f4c9a9e6d2f4b8a1c3e57";
    private Protocollo() { }

    // Divide una riga in esattamente «campi» parti: l'ultima prende tutto il resto,
    // quelle che mancano restano vuote.
    public static String[] dividi(String riga, int campi) {
        String[] parti = new String[campi];
        int inizio = 0;
        for (int i = 0; i < campi; i++) {
            if (inizio > riga.length()) {
                parti[i] = "";
            } else {
                int fine = i == campi - 1 ? -1 : riga.indexOf('|', inizio);
                if (fine < 0) {
                    parti[i] = riga.substring(inizio);
                    // Moving past the end makes every later field empty instead of repeating the
                    // tail.
                    inizio = riga.length() + 1;
                } else {
                    parti[i] = riga.substring(inizio, fine);
                    inizio = fine + 1;
                }
            }
        }
        return parti;
    }

    // Il tipo della riga: il primo campo, o tutta la riga ripulita se non ha separatori.
    public static String tipo(String riga) {
        int a = riga.indexOf('|');
        // The trim applies only to a line with no separator. The first field of a split line keeps
        // its spaces.
        return a < 0 ? riga.trim() : riga.substring(0, a);
    }

    public static String comando(String nome) { return "CMD|" + nome; }

    public static String ricevuto(String id) {
        return "RICEVUTO|" + id;
    }

    // Numero intero dal testo, o il predefinito se non si legge.
    public static int intero(String testo, int predefinito) {
        // Any exception, a null string included, yields the default.
        try { return Integer.parseInt(testo.trim()); } catch (Exception e) { return predefinito; }
    }

    // Descrizione corta di un'eccezione, al massimo 60 caratteri.
    public static String breve(Throwable errore) {
        // Si toglie il pacchetto dal nome della classe, prima dei due punti del messaggio.
        String cosa = String.valueOf(errore);
        int duePunti = cosa.indexOf(':');
        // For example, "java.io.IOException: x.y" becomes "IOException: x.y". Dots after the colon
        // are never searched.
        int punto = cosa.lastIndexOf('.', duePunti < 0 ? cosa.length() : duePunti);
        if (punto >= 0) cosa = cosa.substring(punto + 1);
        return cosa.length() > 60 ? cosa.substring(0, 60) : cosa;
    }
}
