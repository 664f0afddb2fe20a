/*
 * STAND-IN for the store's billing service (a host program that cannot be had here). It answers
 * as a store would for a user who has bought nothing: billing is supported, a purchase request is
 * accepted (RESULT_OK) but never completed, and a restore succeeds (RESULT_OK) with nothing owned.
 * It never reports a purchase. Register it for the bind action as a device's store would be, e.g.
 * under Robolectric with setComponentNameAndServiceForBindServiceForIntent.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public class StandInBillingStore extends IMarketBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    public Bundle sendBillingRequest(Bundle request) throws RemoteException {
        String method = request.getString("BILLING_REQUEST");
        int code = RESULT_DEVELOPER_ERROR;
        if ("CHECK_BILLING_SUPPORTED".equals(method)
                || "REQUEST_PURCHASE".equals(method)
                || "RESTORE_TRANSACTIONS".equals(method)) {
            code = RESULT_OK;
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }
}
