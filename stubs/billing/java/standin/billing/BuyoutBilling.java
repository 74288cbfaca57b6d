package standin.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the channel's billing (buy-out) service, which cannot be had here. It answers every
 * purchase query with "unpaid"; only test code sets it to paid through {@link #setPaidForTest}.
 */
public final class BuyoutBilling {

    /** Receives the answer of a purchase query on the main thread. */
    public interface PurchaseListener {
        void onResult(boolean paid, String result);
    }

    private static volatile boolean paidForTest = false;

    private BuyoutBilling() {
    }

    /** For tests only: makes the stand-in answer "paid". */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Asks whether the game was bought out on this device; the answer is posted to the main thread. */
    public static void queryPurchase(Context context, PurchaseListener listener) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onResult(paid, paid ? "purchased" : "not_purchased"));
    }
}
