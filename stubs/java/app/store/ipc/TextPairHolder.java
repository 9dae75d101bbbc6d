// Stand-in for the carrier store SDK's transaction-state request (not served): request id, transaction id, receipt.
package app.store.ipc;

public class TextPairHolder extends TextHolder {
    private final String code;
    private final String detail;

    public TextPairHolder(String text, String code, String detail) {
        super(text);
        this.code = code;
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
