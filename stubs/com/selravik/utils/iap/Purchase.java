// Stand-in for the Play billing helper's purchase: the sku that was bought.
package com.selravik.utils.iap;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
