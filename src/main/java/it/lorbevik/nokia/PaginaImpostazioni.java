/*
 * Settings form for screen orientation, text size and the SMS number, with a button that opens
 * PaginaMessaggi. The orientation entries depend on orizzontaleSupportato, and codici turns the
 * chosen index back into an Impostazioni constant. Ready messages live in a private copy: each
 * change from PaginaMessaggi is passed on at once through esito.messaggiCambiati, while
 * orientation, text and number reach esito only when Salva builds a new Impostazioni.
 */
package it.lorbevik.nokia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Orientamento, dimensione del testo e numero di telefono per l'invio
 * rapido degli SMS. I messaggi pronti si cambiano a parte, in
 * PaginaMessaggi, e si salvano subito.
 */
final class PaginaImpostazioni extends Form implements PaginaMessaggi.Esito, CommandListener, ItemCommandListener {

    /**
     * Implemented by the opener: it receives a new Impostazioni on Salva, a notice on Annulla, and
     * each new message list, whose boolean answer is handed back to PaginaMessaggi.
     */
    interface Esito {
        void impostazioniScelte(Impostazioni impostazioni);
        void impostazioniAnnullate();
        boolean messaggiCambiati(String[] messaggi);
    }

    private final Display display;
    private final Esito esito;
    private final ChoiceGroup orientamento;
    private final ChoiceGroup testo;
    private final TextField numero;
    private final StringItem pulsanteMessaggi;
    /**
     * Index-to-constant table for the orientation choice, with three entries in both branches to
     * match the three labels; for example index 2 means AUTOMATICO with orientation support and
     * ORIZZONTALE_CAPOVOLTO without it.
     */
    private final int[] codici;
    /**
     * Working list of ready messages, replaced by each messaggiCambiati and copied again into the
     * settings built on Salva.
     */
    private String[] messaggi;

    private final Command salva = new Command("Salva", Command.OK, 1);
    private final Command annulla = new Command("Annulla", Command.BACK, 1);
    /**
     * The same action appears twice, as the button's default item command here and as a screen
     * menu command below; both open PaginaMessaggi.
     */
    private final Command cambiaMessaggi = new Command("Messaggi SMS", Command.ITEM, 1);
    private final Command menuMessaggi = new Command("Messaggi SMS", Command.SCREEN, 2);

    PaginaImpostazioni(Display display, Impostazioni attuali, boolean orizzontaleSupportato,
                       String dettaglioOrientamento, Esito esito) {
        super("Impostazioni");
        this.display = display;
        this.esito = esito;
        this.messaggi = Impostazioni.copia(attuali.messaggi);

        String[] voci;
        if (orizzontaleSupportato) {
            codici = new int[] {
                Impostazioni.VERTICALE, Impostazioni.ORIZZONTALE, Impostazioni.AUTOMATICO
            };
            voci = new String[] {
                "Verticale", "Orizzontale", "Automatico (segue il telefono)"
            };
        } else {
            codici = new int[] {
                Impostazioni.VERTICALE,
                Impostazioni.ORIZZONTALE,
                Impostazioni.ORIZZONTALE_CAPOVOLTO
            };
            voci = new String[] {
                "Verticale",
                "Orizzontale (telefono girato a sinistra)",
                "Orizzontale (telefono girato a destra)"
            };
        }
        orientamento = new ChoiceGroup("Schermo", ChoiceGroup.EXCLUSIVE, voci, null);
        // Falls back to Verticale when the saved code has no entry: a saved AUTOMATICO on a phone
        // without orientation support finds no match in codici and shows index 0.
        int indice = 0;
        for (int i = 0; i < codici.length; i++) {
            if (codici[i] == attuali.orientamento) indice = i;
        }
        if (orizzontaleSupportato && attuali.orientamento == Impostazioni.ORIZZONTALE_CAPOVOLTO) {
            // Senza una voce per il capovolto si mostra Orizzontale.
            indice = 1;
        }
        orientamento.setSelectedIndex(indice, true);
        append(orientamento);

        testo = new ChoiceGroup("Dimensione del testo", ChoiceGroup.EXCLUSIVE,
                Impostazioni.NOMI_TESTO, null);
        testo.setSelectedIndex(
                Impostazioni.limitaTesto(attuali.testo), true);
        append(testo);

        numero = new TextField("Numero per gli SMS", "", 30, TextField.PHONENUMBER);
        try {
            numero.setString(attuali.numero);
        } catch (RuntimeException rifiutato) {
            // numero non accettato dal campo: resta vuoto
        }
        append(numero);

        pulsanteMessaggi = new StringItem("", "Cambia i messaggi", Item.BUTTON);
        pulsanteMessaggi.setDefaultCommand(cambiaMessaggi);
        pulsanteMessaggi.setItemCommandListener(this);
        etichettaMessaggi();
        append(pulsanteMessaggi);
        append(new StringItem(null,
                "Il pulsante SMS e \u00abInvia SMS\u00bb nel menu aprono l'elenco dei"
                + " messaggi pronti: un tocco e il messaggio parte dal Nokia, con la sua"
                + " SIM, a questo numero. In fondo c'\u00e8 \u00abScrivi a mano...\u00bb."
                + " I messaggi pronti si salvano subito."));
        append(new StringItem("Informazioni", dettaglioOrientamento));

        addCommand(salva);
        addCommand(annulla);
        addCommand(menuMessaggi);
        setCommandListener(this);
    }

    private void etichettaMessaggi() {
        pulsanteMessaggi.setLabel("Messaggi pronti: " + messaggi.length);
    }

    private void apriMessaggi() {
        // This page is passed as the messages page's Esito, so its changes come back through
        // messaggiCambiati and its closing through messaggiChiusi.
        display.setCurrent(new PaginaMessaggi(display, messaggi, this));
    }

    public void commandAction(Command comando, Item elemento) {
        if (comando == cambiaMessaggi) apriMessaggi();
    }

    /* Da PaginaMessaggi: aggiorna l'elenco di questa pagina e lo passa
       a chi l'ha aperta, restituendone la risposta. */
    public boolean messaggiCambiati(String[] nuovi) {
        messaggi = Impostazioni.copia(nuovi);
        etichettaMessaggi();
        // The opener gets a separate copy, so later edits here cannot alter what it stored.
        return esito.messaggiCambiati(Impostazioni.copia(nuovi));
    }

    public void messaggiChiusi() {
        display.setCurrent(this);
    }

    public void commandAction(Command comando, Displayable schermo) {
        if (comando == menuMessaggi) {
            apriMessaggi();
        } else if (comando == salva) {
            // An empty field is accepted and saves an empty number, while text that pulisciNumero
            // rejects, such as "12ab" or only two digits, shows the warning instead.
            String scritto = numero.getString().trim();
            String cifre = Impostazioni.pulisciNumero(scritto);
            if (scritto.length() > 0 && cifre.length() == 0) {
                Alert avviso = new Alert("Numero non valido",
                        "Scrivi solo le cifre, con il + davanti se serve"
                        + " (per esempio +390000000000). Per non mandare SMS"
                        + " lascia il campo vuoto.", null, AlertType.WARNING);
                avviso.setTimeout(Alert.FOREVER);
                // The alert stays until dismissed, then returns to this form; nothing is reported
                // to esito.
                display.setCurrent(avviso, this);
                return;
            }
            Impostazioni nuove = new Impostazioni();
            // getSelectedIndex returns -1 when nothing is selected, so it is raised to 0
            // (Verticale).
            nuove.orientamento = codici[Math.max(0, orientamento.getSelectedIndex())];
            nuove.testo = Impostazioni.limitaTesto(testo.getSelectedIndex());
            nuove.numero = cifre;
            nuove.messaggi = Impostazioni.copia(messaggi);
            esito.impostazioniScelte(nuove);
        } else {
            esito.impostazioniAnnullate();
        }
    }
}
