package brilezo;

/**
 * Error view read by createIntent. It reads its result's live map on every call, under the same
 * keys that setCancelled writes.
 */
class ErrorDetailsImpl implements ErrorDetails {

    private PaymentResult result;

    ErrorDetailsImpl(PaymentResult result) {
        this.result = result;
    }

    /**
     * A missing key gives an empty string.
     */
    @Override
    public final String getErrorCode() {
        if (result.values.containsKey("com.zong.view.result.error.param.code")) {
            return result.values.getAsString("com.zong.view.result.error.param.code");
        }
        return "";
    }

    @Override
    public final String getErrorLabel() {
        if (result.values.containsKey("com.zong.view.result.error.param.label")) {
            return result.values.getAsString("com.zong.view.result.error.param.label");
        }
        return "";
    }
}
