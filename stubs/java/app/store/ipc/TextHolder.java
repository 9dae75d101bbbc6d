// Stand-in for the carrier store SDK's request holder (not served): the caller's request id.
package app.store.ipc;

public class TextHolder {
    private final String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
