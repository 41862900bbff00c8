// Stand-in for Google Play Billing's SkuDetails: a product of the stand-in's store listing (listing.tsv
// beside this package's resources), with its type, shown price and currency.
package com.android.billingclient.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SkuDetails {
    private static Map<String, SkuDetails> listing;
    private final String sku;
    private final String type;
    private final String price;
    private final String currency;

    private SkuDetails(String sku, String type, String price, String currency) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.currency = currency;
    }

    /** The listed product of this id and type, or null: the store gives no details for others. */
    static synchronized SkuDetails listed(String sku, String type) {
        if (listing == null) {
            listing = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    SkuDetails.class.getResourceAsStream("listing.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    if (!line.startsWith("#") && f.length == 4) {
                        listing.put(f[0], new SkuDetails(f[0], f[1], f[2], f[3]));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("billing stand-in: store listing unreadable", e);
            }
        }
        SkuDetails details = listing.get(sku);
        return details != null && details.type.equals(type) ? details : null;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " (" + type + ") " + price + " " + currency;
    }
}
