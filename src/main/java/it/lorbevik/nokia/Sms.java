package it.lorbevik.nokia;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Invio di sms via javax.wireless.messaging; la API si cerca a tempo di
// esecuzione con Class.forName.
final class Sms
{
    interface Esito
    {
        void smsInviato(String numero, String testo);
        void smsNonInviato(String numero, String testo, String motivo);
    }

    // Un invio alla volta
    static final Object BLOCCO = new Object();
    /**
     * True from an accepted invia call until its manda finishes.
     */
    static boolean inCorso;

    private Sms()
    {
    }

    // Il telefono ha la API degli sms? (controllo a runtime)
    static boolean disponibile()
    {
        try
        {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    // Invia in un thread a parte e poi richiama esito.
    // false: un invio è già in corso.
    static boolean invia(final String numero, final String testo, final Esito esito)
    {
        boolean avviato = false;
        synchronized (BLOCCO)
        {
            // Check and set happen in one synchronized block, so two concurrent calls cannot both
            // start a send.
            if (inCorso)
                return false;
            inCorso = true;
        }
        try
        {
            new Thread()
            {
                public void run()
                {
                    String errore;
                    try
                    {
                        errore = manda(numero, testo);
                    }
                    finally
                    {
                        // Cleared in a finally block so an exception from manda still frees the
                        // slot, and before the callback so the callback can start another send.
                        synchronized (BLOCCO)
                        {
                            inCorso = false;
                        }
                    }
                    try
                    {
                        if (errore == null)
                            esito.smsInviato(numero, testo);
                        else
                            esito.smsNonInviato(numero, testo, errore);
                    }
                    catch (Throwable t)
                    {
                        // non tiriamo giù il thread
                    }
                }
            }.start();
            avviato = true;
        }
        finally
        {
            // If creating or starting the thread throws, the flag is reset and the exception
            // reaches the caller instead of returning true.
            if (!avviato)
            {
                synchronized (BLOCCO)
                {
                    inCorso = false;
                }
            }
        }
        return true;
    }

    // Ritorna null a invio avvenuto, oppure il motivo in parole semplici
    static String manda(String numero, String testo)
    {
        MessageConnection conn = null;
        try
        {
            conn = (MessageConnection) Connector.open("sms://" + numero);
            TextMessage m = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText(testo);
            conn.send(m);
            return null;
        }
        catch (SecurityException e)
        {
            return "invio non permesso (alla domanda del Nokia rispondi S\u00ec)";
        }
        catch (IllegalArgumentException e)
        {
            return "il Nokia non accetta il numero " + numero;
        }
        catch (InterruptedIOException e)
        {
            return "tempo scaduto: c'\u00e8 campo? (" + Protocollo.breve(e) + ")";
        }
        catch (IOException e)
        {
            return "controlla SIM, campo e credito (" + Protocollo.breve(e) + ")";
        }
        catch (Throwable t)
        {
            return Protocollo.breve(t);
        }
        finally
        {
            // conn is still null when Connector.open failed, so there is nothing to close.
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (Throwable t)
                {
                    // poco altro si può fare
                }
            }
        }
    }
}
