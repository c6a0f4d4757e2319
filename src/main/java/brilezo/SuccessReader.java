/*
 * Answers SuccessDetails by looking up each field in the ContentValues map of the PaymentResult it
 * was built with, and falls back to "", false, 0 or 0.0f when the key is absent. The lookup runs
 * on each call, so the answer depends on what the map holds at that moment.
 * PaymentResult.createIntent uses it for the isPartial, isMMT, nbMT, billed, price and payout
 * extras of a successful result.
 */
package brilezo;

final class SuccessReader implements SuccessDetails {

    /**
     * Held by reference; the values field must be set before any getter is called.
     */
    private PaymentResult result;

    SuccessReader(PaymentResult result) {
        this.result = result;
    }

    @Override
    public final String getTitle() {
        // Checking containsKey first turns an absent key into "" rather than the null that
        // getAsString gives.
        if (result.values.containsKey("com.zong.view.result.success.param.title")) {
            return result.values.getAsString("com.zong.view.result.success.param.title");
        }
        return "";
    }

    @Override
    public final String getSms() {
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
        if (result.values.containsKey("com.zong.view.result.success.param.isMMT")) {
            // The Boolean is unboxed, so a present key must hold a non-null value that converts to
            // Boolean.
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
            // Example: a stored 2 returns 2, and an absent key returns 0; a present key with no
            // convertible value cannot be unboxed.
            return result.values.getAsInteger("com.zong.view.result.success.param.nbMMT");
        }
        return 0;
    }

    @Override
    public final float getBilledAmount() {
        // An absent key returns 0.0f, which cannot be told apart from a stored zero amount.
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
        if (result.values.containsKey("com.zong.view.result.success.param.outPayPref")) {
            return result.values.getAsFloat("com.zong.view.result.success.param.outPayPref");
        }
        return 0.0f;
    }

    @Override
    public final float getOutPayUSD() {
        // Uses the same key string as OrderSuccessReader, so both readers report the same value
        // for this field.
        if (result.values.containsKey("com.zong.view.result.success.param.outPayUSD")) {
            return result.values.getAsFloat("com.zong.view.result.success.param.outPayUSD");
        }
        return 0.0f;
    }
}
