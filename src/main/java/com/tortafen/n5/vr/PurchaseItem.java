/*
 * Holds the display data of one purchasable product, plus a map from a version code (the value
 * PurchaseUtils.getVersionCode returns) to the product key used for that version.
 */
package com.tortafen.n5.vr;

import java.util.HashMap;

public class PurchaseItem {

    private int productId;
    public int kind;
    public String name;
    public String subName;
    public String description;
    public int iconId;
    /**
     * The constructor replaces this default map with whatever it receives, including null.
     */
    public HashMap<Integer, String> productKeys = new HashMap<Integer, String>();

    public PurchaseItem(int productId, int kind, String name,
                        String subName, String description, HashMap<Integer, String> productKey,
                        int iconId) {
        super();
        this.productId = productId;
        this.kind = kind;
        this.name = name;
        this.subName = subName;
        this.iconId = iconId;
        this.productKeys = productKey;
        this.description = description;
    }

    /**
     * kind can change after construction; productId cannot.
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getProductId() {
        return productId;
    }
}
