/*
 * Stand-in for the app store's billing service, which is not rebuilt. Every purchase answers
 * unpaid (null); only a test's own call to payForTest makes the next purchase answer paid, with a
 * purchase token that the server stand-in will still not confirm.
 */
package standin.billing;

public class BillingStandIn {
    private static volatile boolean paid;

    public static String purchase(String sku) {
        if (!paid) return null;
        paid = false;
        return "purchase-" + sku + "-" + System.nanoTime();
    }

    public static void payForTest() {
        paid = true;
    }
}
