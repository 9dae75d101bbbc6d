// Stand-in for the carrier store SDK's product request (not served): request id and product ids.
package app.store.ipc;

public class TextArrayHolder extends TextHolder {
    private final String[] items;

    public TextArrayHolder(String text, String[] items) {
        super(text);
        this.items = items;
    }

    public String[] getItems() {
        return items;
    }
}
