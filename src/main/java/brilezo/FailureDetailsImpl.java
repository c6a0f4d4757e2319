package brilezo;

/**
 * Failed-order view read by createIntent. It reads its result's live map on every call; the code
 * and label are ErrorDetailsImpl's.
 */
final class FailureDetailsImpl extends ErrorDetailsImpl implements FailureDetails {

    private PaymentResult result;

    FailureDetailsImpl(PaymentResult result) {
        super(result);
        this.result = result;
    }

    /**
     * An absent key yields an empty string for text and false for flags.
     */
    @Override
    public final String getOrderId() {
        if (result.values.containsKey("com.zong.view.result.error.param.orderId")) {
            return result.values.getAsString("com.zong.view.result.error.param.orderId");
        }
        return "";
    }

    /**
     * A present key must hold a non-null, convertible value, because the boxed result is unboxed
     * here.
     */
    @Override
    public final boolean isErrorType100() {
        if (result.values.containsKey("com.zong.view.result.error.param.isErrorType100")) {
            return result.values.getAsBoolean("com.zong.view.result.error.param.isErrorType100");
        }
        return false;
    }

    @Override
    public final boolean isErrorType101() {
        if (result.values.containsKey("com.zong.view.result.error.param.isErrorType101")) {
            return result.values.getAsBoolean("com.zong.view.result.error.param.isErrorType101");
        }
        return false;
    }
}
