// Stands in for the billing service helper's inventory; the stand-in helper always answers unpaid.
package com.fentaza.exercises.utilPurchase;

/**
 * The products the user owns: none, so there is never a purchase for a SKU.
 */
public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
