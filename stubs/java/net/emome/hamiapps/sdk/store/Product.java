// Stand-in for the carrier store SDK's product (not served): its price.
package net.emome.hamiapps.sdk.store;

public class Product {
    private final double price;

    public Product(app.store.ipc.Product product) {
        price = product.getPrice();
    }

    public double getPrice() {
        return price;
    }
}
