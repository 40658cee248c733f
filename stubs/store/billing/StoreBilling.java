/*
 * Stand-in for the store's billing service, which can't be had here. Every purchase answers
 * unpaid; only a test's own call to answerPaidForTest may make it answer paid.
 */
package store.billing;

import android.content.Context;

public final class StoreBilling {
    private static boolean paid = false;

    private StoreBilling() {
    }

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Returns whether the store took the payment for the product. */
    public static boolean purchase(Context context, String product) {
        return paid;
    }
}
