/*
 * Reads the success fields of a payment result from the ContentValues map held by a PaymentResult,
 * and returns a neutral default ("", false, 0 or 0.0f) when a key is absent. No data is copied:
 * each getter looks the key up at call time, so later changes to result.values show in later
 * calls. Besides the success getters that SuccessReader also offers, it supplies order id and
 * credits, which PaymentResult.createIntent reads only for the fb success source.
 */
package brilezo;

final class OrderSuccessReader implements OrderSuccessDetails {

    /**
     * The owning result, passed in as this by PaymentResult's constructors; values is read through
     * it on each call, so the map must be set before any getter runs.
     */
    private PaymentResult result;

    OrderSuccessReader(PaymentResult result) {
        this.result = result;
    }

    @Override
    public final String getOrderId() {
        // The key is checked first so that an absent key gives "" instead of the null that
        // getAsString returns for a missing key.
        if (result.values.containsKey("com.zong.view.result.success.param.orderId")) {
            return result.values.getAsString("com.zong.view.result.success.param.orderId");
        }
        return "";
    }

    @Override
    public final String getCredits() {
        // Credits are read as a string, so a numeric value stored under this key comes back in its
        // string form.
        if (result.values.containsKey("com.zong.view.result.success.param.credits")) {
            return result.values.getAsString("com.zong.view.result.success.param.credits");
        }
        return "";
    }

    @Override
    public final String getTitle() {
        if (result.values.containsKey("com.zong.view.result.success.param.title")) {
            return result.values.getAsString("com.zong.view.result.success.param.title");
        }
        return "";
    }

    @Override
    public final String getSms() {
        // Shares the success key prefix and the "" default with the other string getters; only the
        // key suffix differs.
        if (result.values.containsKey("com.zong.view.result.success.param.sms")) {
            return result.values.getAsString("com.zong.view.result.success.param.sms");
        }
        return "";
    }

    @Override
    public final String getHelp() {
        if (result.values.containsKey("com.zong.view.result.success.param.help")) {
            return result.values.getAsString("com.zong.view.result.success.param.help");
        }
        return "";
    }

    @Override
    public final String getDescription() {
        if (result.values.containsKey("com.zong.view.result.success.param.description")) {
            return result.values.getAsString("com.zong.view.result.success.param.description");
        }
        return "";
    }

    @Override
    public final String getCharge() {
        if (result.values.containsKey("com.zong.view.result.success.param.charge")) {
            return result.values.getAsString("com.zong.view.result.success.param.charge");
        }
        return "";
    }

    @Override
    public final boolean isMMT() {
        // A present key must hold a value that converts to Boolean and is not null, since the
        // Boolean result is unboxed to boolean here.
        if (result.values.containsKey("com.zong.view.result.success.param.isMMT")) {
            return result.values.getAsBoolean("com.zong.view.result.success.param.isMMT");
        }
        return false;
    }

    @Override
    public final boolean isPartial() {
        if (result.values.containsKey("com.zong.view.result.success.param.isPartial")) {
            return result.values.getAsBoolean("com.zong.view.result.success.param.isPartial");
        }
        return false;
    }

    @Override
    public final int getNbMMT() {
        if (result.values.containsKey("com.zong.view.result.success.param.nbMMT")) {
            // The Integer is unboxed, so a present key needs a convertible value; for example a
            // stored 3 returns 3, and a missing key returns 0.
            return result.values.getAsInteger("com.zong.view.result.success.param.nbMMT");
        }
        return 0;
    }

    @Override
    public final float getBilledAmount() {
        // A missing key returns 0.0f, so a caller cannot tell an absent amount from a stored zero.
        if (result.values.containsKey("com.zong.view.result.success.param.billedAmount")) {
            return result.values.getAsFloat("com.zong.view.result.success.param.billedAmount");
        }
        return 0.0f;
    }

    @Override
    public final float getPriceAmount() {
        if (result.values.containsKey("com.zong.view.result.success.param.priceAmount")) {
            return result.values.getAsFloat("com.zong.view.result.success.param.priceAmount");
        }
        return 0.0f;
    }

    @Override
    public final float getOutPayPref() {
        // Follows the same check-then-read pattern as the other float amounts.
        if (result.values.containsKey("com.zong.view.result.success.param.outPayPref")) {
            return result.values.getAsFloat("com.zong.view.result.success.param.outPayPref");
        }
        return 0.0f;
    }

    @Override
    public final float getOutPayUSD() {
        if (result.values.containsKey("com.zong.view.result.success.param.outPayUSD")) {
            return result.values.getAsFloat("com.zong.view.result.success.param.outPayUSD");
        }
        return 0.0f;
    }
}
