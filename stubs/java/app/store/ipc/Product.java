// Stand-in for the carrier store SDK's product (not served): its price.
package app.store.ipc;

public class Product {
    private final double price;

    public Product(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
