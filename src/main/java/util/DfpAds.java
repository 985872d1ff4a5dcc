/*
 * Holds a single ad unit identifier in a public mutable field.
 */
package util;

public class DfpAds {
    public String adunitId;

    private DfpAds(String adunitId) {
        this.adunitId = adunitId;
    }
}
