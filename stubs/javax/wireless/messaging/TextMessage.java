// Stand-in for a device API (JSR-120 messaging; the SMS radio): only the member SmsSender calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
