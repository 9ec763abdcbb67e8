// Stand-in for the Play billing helper's inventory: it holds at most the purchase that a test recorded.
package com.selravik.utils.iap;

public class Inventory {

    private final Purchase purchase;

    Inventory(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase(String sku) {
        return purchase != null && purchase.getSku().equals(sku) ? purchase : null;
    }
}
