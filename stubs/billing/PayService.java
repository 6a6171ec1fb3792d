// Stand-in for the Alipay, WeChat Pay and UnionPay SDKs (no payment service is reachable here).
// pay() answers what the payment service would report: false (unpaid) unless a test sets paid.
package billing;

public class PayService {

    /** What the payment service answers; false = the payment was not completed. */
    private static boolean paid = false;

    public static void setPaid(boolean p) {
        paid = p;
    }

    /**
     * @param way  "zhifubao", "weixin" or "yinlian"
     * @param code order code
     * @param fee  amount
     * @return true when the payment went through
     */
    public static boolean pay(String way, String code, String fee) {
        return paid;
    }
}
