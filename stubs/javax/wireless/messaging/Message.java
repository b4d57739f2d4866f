// Stand-in for a device API (JSR-120 messaging; the SMS radio): the message type SmsSender handles.
package javax.wireless.messaging;

public interface Message {
}
