/*
 * Manages the list of ready SMS messages: each row opens a text editor where a message can be
 * saved, moved to the top or deleted after a confirmation. The list is kept in a Vector whose
 * order matches the rows, plus a final "new message" row while there is room. The index in aperto
 * ties the editor and the confirmation alert to the message being edited. Every change rebuilds
 * the rows and hands a copy of the whole list to Esito, which saves it and reports whether that
 * worked.
 */
package it.lorbevik.nokia;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/**
 * Pagina per gestire i messaggi SMS pronti: si aprono, si modificano, si mettono in cima o si
 * cancellano; ogni modifica si passa all'esito perché la salvi.
 */
final class PaginaMessaggi extends List implements CommandListener {

    /**
     * Callback for the page's owner: messaggiCambiati gets the full list after each change, and
     * messaggiChiusi is called when Fatto is pressed.
     */
    interface Esito {
        /** Salva la lista. true solo se è stata davvero scritta. */
        boolean messaggiCambiati(String[] messaggi);

        void messaggiChiusi();
    }

    /** Riga speciale in fondo alla lista, finché c'è posto per un altro messaggio. */
    private static final String NUOVO = "+ Nuovo messaggio";

    private final Display display;
    private final Esito esito;
    /**
     * Holds the message Strings in display order, so that row i of the list is element i.
     */
    private final Vector messaggi = new Vector();
    private final Command fatto = new Command("Fatto", Command.BACK, 1);

    private TextBox editor;
    private int aperto = -1;       // -1 = messaggio nuovo
    private final Command salva = new Command("Salva", Command.OK, 1);
    private final Command annulla = new Command("Annulla", Command.BACK, 1);
    private final Command inCima = new Command("Metti in cima", Command.SCREEN, 2);
    private final Command cancella = new Command("Cancella", Command.SCREEN, 3);

    /**
     * A new alert is built for each delete request, and commandAction matches it by identity to
     * tell its commands apart.
     */
    private Alert conferma;
    private final Command siCancella = new Command("S\u00ec, cancella", Command.OK, 1);
    private final Command noCancella = new Command("No", Command.BACK, 1);

    PaginaMessaggi(Display display, String[] iniziali, Esito esito) {
        super("Messaggi SMS pronti", List.IMPLICIT);
        this.display = display;
        this.esito = esito;
        for (int i = 0; i < iniziali.length; i++) messaggi.addElement(iniziali[i]);
        try {
            // Le voci si vedono per intero, non troncate a puntini: qui la lista è il contenuto.
            setFitPolicy(TEXT_WRAP_ON);
        } catch (Throwable ignora) {
            // Telefono vecchissimo: le voci si leggono comunque, anche se troncate.
        }
        riempi();
        addCommand(fatto);
        setCommandListener(this);
    }

    private void riempi() {
        deleteAll();
        for (int i = 0; i < messaggi.size(); i++) {
            append((String) messaggi.elementAt(i), null);
        }
        // The new-message row appears only below the limit, so its index always equals
        // messaggi.size().
        if (messaggi.size() < Impostazioni.MAX_MESSAGGI) {
            append(NUOVO, null);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (d == this) {
            if (c == fatto) {
                esito.messaggiChiusi();
            } else if (c == SELECT_COMMAND) {
                int riga = getSelectedIndex();
                // A row at or past the end of the Vector is the new-message row: with 3 messages,
                // row 3 opens the editor with -1.
                if (riga >= 0) apri(riga < messaggi.size() ? riga : -1);
            }
            return;
        }

        if (d == editor) {
            if (c == annulla) {
                display.setCurrent(this);
            } else if (c == salva || c == inCima) {
                String testo = Impostazioni.pulisciMessaggio(editor.getString());
                if (testo.length() == 0) {
                    avviso("Messaggio vuoto", aperto < 0
                            ? "Scrivi il testo del messaggio, oppure tocca Annulla." :
                              "Per togliere il messaggio usa Cancella.");
                    return;
                }
                if (aperto < 0) {
                    // When the list is already full, the new text is not added and the editor
                    // stays open.
                    if (messaggi.size() >= Impostazioni.MAX_MESSAGGI) return;
                    messaggi.addElement(testo);
                    // The new message takes the last index, so the following steps treat it like
                    // an existing entry.
                    aperto = messaggi.size() - 1;
                } else {
                    messaggi.setElementAt(testo, aperto);
                }
                if (c == inCima && aperto > 0) {
                    // Example: with [A, B, C] and C edited at index 2, the Vector becomes [A, B,
                    // C'] and then [C', A, B].
                    messaggi.removeElementAt(aperto);
                    messaggi.insertElementAt(testo, 0);
                }
                cambiati();
            } else if (c == cancella && aperto >= 0) {
                conferma = new Alert("Cancellare?",
                        "\u00ab" + messaggi.elementAt(aperto) + "\u00bb", null, AlertType.CONFIRMATION);
                conferma.setTimeout(Alert.FOREVER);
                conferma.addCommand(siCancella);
                conferma.addCommand(noCancella);
                conferma.setCommandListener(this);
                display.setCurrent(conferma);
            }
            return;
        }

        if (d == conferma) {
            // The range check keeps removeElementAt from receiving a stale index.
            if (c == siCancella && aperto >= 0 && aperto < messaggi.size()) {
                messaggi.removeElementAt(aperto);
                cambiati();
            } else {
                // Any other command, such as No, goes back to the editor with its text unchanged.
                display.setCurrent(editor);
            }
        }
    }

    private void apri(int messaggio) {
        aperto = messaggio;
        editor = new TextBox(messaggio < 0 ? "Nuovo messaggio"
                : "Messaggio " + (messaggio + 1), "", Impostazioni.LUNGHEZZA_SMS, 0);
        if (messaggio >= 0) {
            // setString può rifiutare un testo troppo lungo per l'editor.
            try {
                editor.setString((String) messaggi.elementAt(messaggio));
            } catch (RuntimeException testoEnorme) {
                // L'editor resta vuoto.
            }
        }
        editor.addCommand(salva);
        editor.addCommand(annulla);
        if (messaggio >= 0) {
            // Metti in cima is offered only for messages below the first, and Cancella only for
            // existing ones.
            if (messaggio > 0) editor.addCommand(inCima);
            editor.addCommand(cancella);
        }
        editor.setCommandListener(this);
        display.setCurrent(editor);
    }

    private void cambiati() {
        // Esito gets a separate array, so later edits to the Vector do not change what was passed
        // on.
        String[] copia = new String[messaggi.size()];
        messaggi.copyInto(copia);
        // The rows are rebuilt before saving, so the list is updated even if the save fails.
        riempi();
        if (esito.messaggiCambiati(copia)) {
            display.setCurrent(this);
        } else {
            // Non salvati: valgono finché l'app è aperta, e va detto.
            Alert noSalvati = new Alert("Non salvati",
                    "Il Nokia non \u00e8 riuscito a salvare i messaggi: valgono finch\u00e9 l'app resta aperta.",
                    null, AlertType.ERROR);
            noSalvati.setTimeout(Alert.FOREVER);
            // After the alert is dismissed, the display returns to the list.
            display.setCurrent(noSalvati, this);
        }
    }

    private void avviso(String titolo, String testo) {
        Alert a = new Alert(titolo, testo, null, AlertType.WARNING);
        a.setTimeout(Alert.FOREVER);
        // The warning returns to the same editor, so the typed text is not lost.
        display.setCurrent(a, editor);
    }
}
