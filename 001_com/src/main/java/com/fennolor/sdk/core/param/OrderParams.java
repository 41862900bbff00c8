package com.fennolor.sdk.core.param;

/**
 * One order handed from the game to the channel: the ext text is the channel's own order data
 * (for the Fennolor channel a JSON object with productId, billId, orderId, oldProductId and
 * oldPurchaseToken).
 */
public class OrderParams {
    private final String orderId;
    private final String productId;
    private final String ext;

    public OrderParams(String orderId, String productId, String ext) {
        this.orderId = orderId;
        this.productId = productId;
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "order " + orderId + " product " + productId + " ext " + ext;
    }
}
