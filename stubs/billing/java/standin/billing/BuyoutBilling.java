// Stand-in (stubs/billing): the channel's buy-out billing service, which cannot be had here; see README.
package standin.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the channel's billing (buy-out) service, which cannot be had here. It answers every
 * purchase query with "unpaid". Nothing here sets it to paid: only test code does, by reflection on
 * {@code paidForTest}.
 */
public final class BuyoutBilling {

    /** Receives the answer of a purchase query on the main thread. */
    public interface PurchaseListener {
        void onResult(boolean paid, String result);
    }

    private static volatile boolean paidForTest = false;

    private BuyoutBilling() {
    }

    /** Asks whether the game was bought out on this device; the answer is posted to the main thread. */
    public static void queryPurchase(Context context, PurchaseListener listener) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onResult(paid, paid ? "purchased" : "not_purchased"));
    }
}
