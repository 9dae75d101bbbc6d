// Stand-in for the carrier store SDK's restore request (not served): a request id only.
package app.store.ipc;

public class PlainTextHolder extends TextHolder {
    public PlainTextHolder(String text) {
        super(text);
    }
}
