/*
 * The store's billing vocabulary: its request and answer keys, the purchase state broadcast, and
 * the numbers it uses for response codes and purchase states.
 */
package com.elvodex.billing;

public class Consts {

    /** Response codes, in the order of the store's numbers (RESULT_OK is 0). */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        public static ResponseCode valueOf(int index) {
            return values()[index];
        }
    }

    /** Purchase states, in the order of the store's numbers (PURCHASED is 0). */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int index) {
            return values()[index];
        }
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE_NAME = "com.android.vending";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    // Keys of the request and answer Bundles
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";

    // Extras of the purchase state broadcast
    public static final String INAPP_ITEM_ID = "ITEM_ID";
    public static final String INAPP_PURCHASE_STATE = "PURCHASE_STATE";
    public static final String INAPP_ORDER_ID = "ORDER_ID";
    public static final String INAPP_PURCHASE_TIME = "PURCHASE_TIME";
    public static final String INAPP_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
}
