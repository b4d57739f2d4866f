/*
 * Sends one text SMS on its own thread, which the constructor starts, so the caller does not wait
 * for the network. Failures are only printed, and the connection is closed in every case.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    public String address;
    public String text;

    public SmsSender(String address, String text) {
        this.address = address;
        this.text = text;
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public final void run() {
        MessageConnection connection = null;
        try {
            // The ":0" port suffix is added only when Settings.deviceType is 5.
            connection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(this.address).append(Settings.deviceType == 5 ? ":0" : "").toString());
            // "text" is the MessageConnection type for text messages, so the cast to TextMessage
            // holds.
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(this.text);
            connection.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) try {
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
