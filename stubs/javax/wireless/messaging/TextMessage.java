package javax.wireless.messaging;

/** SOSTITUTO della Wireless Messaging API per l'emulatore: un messaggio di testo. */
public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String data);
}
