// Stand-in for the card payment service (billing is not rebuilt): it answers unpaid. Only a
// test's own call to setPaidForTest makes it answer paid.
package billing;

public class CardPaymentGateway {
    private static boolean paid;

    public static boolean charge(String amount, String name) {
        return paid;
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
