/*
 * Carries the outcome of a payment flow (a success flag, an int status and a ContentValues map of
 * string-keyed fields) and turns it into Intent extras. Each constructor makes five reader objects
 * bound to this instance; they read the shared values map when called, so later writes such as
 * setCancelled show through them. Parceling writes only success, status and values, and the
 * readers are rebuilt when a parcel is read. createIntent picks one of three branches from the
 * success flag and the source key in values.
 */
package brilezo;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PaymentResult
        implements Parcelable
{

    /**
     * Reads fields in the same order writeToParcel writes them (success string, status int, values
     * parcelable); changing one order without the other misreads the parcel.
     */
    private PaymentResult(Parcel parcel, byte byte0)
    {
        errorInfo = new ErrorDetailsImpl(this);
        resultDetails = new ResultDetailsImpl(this);
        successDetails = new SuccessReader(this);
        orderSuccessDetails = new OrderSuccessReader(this);
        failureDetails = new FailureDetailsImpl(this);
        // parseBoolean gives true only for "true" in any case; any other string, or null, gives
        // false.
        success = Boolean.parseBoolean(parcel.readString());
        status = parcel.readInt();
        values = (ContentValues)parcel.readParcelable(getClass().getClassLoader());
    }

    /**
     * Returns "" for an absent key; a key that is present with a null value still returns null.
     */
    private String getValue(String s)
    {
        String s1 = "";
        if(values.containsKey(s))
            s1 = values.getAsString(s);
        return s1;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public final Intent createIntent()
    {
        Intent intent = new Intent();
        // Success branch: amounts and flags are always added, and credits and orderId are added
        // only when the source is the fb success value, so other success sources carry no orderId.
        if(success.booleanValue())
        {
            if("com.zong.result.source.fb.success".equals(getValue("com.zong.view.result.source")))
            {
                intent.putExtra("credits", orderSuccessDetails.getCredits());
                intent.putExtra("orderId", orderSuccessDetails.getOrderId());
            }
            intent.putExtra("isPartial", successDetails.isPartial());
            intent.putExtra("isMMT", successDetails.isMMT());
            intent.putExtra("nbMT", successDetails.getNbMMT());
            intent.putExtra("billedAmount", successDetails.getBilledAmount());
            intent.putExtra("priceAmount", successDetails.getPriceAmount());
            intent.putExtra("outPayPref", successDetails.getOutPayPref());
            intent.putExtra("outPayUSD", successDetails.getOutPayUSD());
        } else
        if("com.zong.result.source.fb.error".equals(getValue("com.zong.view.result.source")))
        {
            // Reached when success is false and the source is the fb error value; errorType is 100
            // or 101, taken from the first check that matches, and left unset if neither matches.
            intent.putExtra("orderId", failureDetails.getOrderId());
            intent.putExtra("errorCode", failureDetails.getErrorCode());
            intent.putExtra("errorLabel", failureDetails.getErrorLabel());
            if(failureDetails.isErrorType100())
                intent.putExtra("errorType", 100);
            else
            if(failureDetails.isErrorType101())
                intent.putExtra("errorType", 101);
        } else
        {
            // Any other failure: code and label are always added, and errorType is 0, 1 or 2 for
            // the error, halt and cancel sources, with no errorType for any other or absent
            // source.
            intent.putExtra("errorCode", errorInfo.getErrorCode());
            intent.putExtra("errorLabel", errorInfo.getErrorLabel());
            if("com.zong.result.source.error".equals(getValue("com.zong.view.result.source")))
                intent.putExtra("errorType", 0);
            else
            if("com.zong.result.source.halt".equals(getValue("com.zong.view.result.source")))
                intent.putExtra("errorType", 1);
            else
            if("com.zong.result.source.cancel".equals(getValue("com.zong.view.result.source")))
                intent.putExtra("errorType", 2);
        }
        return intent;
    }

    public final ErrorDetails getErrorInfo()
    {
        return errorInfo;
    }

    public final ResultDetails getResultDetails()
    {
        return resultDetails;
    }

    public final SuccessDetails getSuccessDetails()
    {
        return successDetails;
    }

    public final boolean isSuccess()
    {
        return success.booleanValue();
    }

    public final int getStatus()
    {
        return status;
    }

    public final void setCancelled(String s, String s1)
    {
        // Leaves success unchanged; createIntent reaches errorType 2 only when success is false,
        // for example after setSuccess(false) followed by this call.
        values.put("com.zong.view.result.source", "com.zong.result.source.cancel");
        values.put("com.zong.view.result.error.param.code", s);
        values.put("com.zong.view.result.error.param.label", s1);
    }

    public final void setStatus(int i)
    {
        status = i;
    }

    public final void setSuccess(Boolean boolean1)
    {
        success = boolean1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // success must be set first, because the public constructors leave it null and toString is
        // called on it here; isSuccess and createIntent unbox it in the same way.
        parcel.writeString(success.toString());
        parcel.writeInt(status);
        parcel.writeParcelable(values, i);
    }

    /**
     * The given map is kept by reference, not copied, so changes the caller makes to it show
     * through every reader.
     */
    public PaymentResult(ContentValues contentvalues)
    {
        errorInfo = new ErrorDetailsImpl(this);
        resultDetails = new ResultDetailsImpl(this);
        successDetails = new SuccessReader(this);
        orderSuccessDetails = new OrderSuccessReader(this);
        failureDetails = new FailureDetailsImpl(this);
        values = contentvalues;
    }

    public PaymentResult()
    {
        // Starts with an empty map, so every reader returns its default value until keys are put.
        this(new ContentValues());
    }

    PaymentResult(Parcel parcel)
    {
        this(parcel, (byte)0);
    }

    /**
     * The readers are not written to the parcel; each constructor makes new ones bound to this.
     */
    private final transient ErrorDetails errorInfo;
    private final transient FailureDetails failureDetails;
    private final transient OrderSuccessDetails orderSuccessDetails;
    private final transient ResultDetails resultDetails;
    private final transient SuccessDetails successDetails;
    /**
     * Package-private so the reader classes in this package can query it directly.
     */
    ContentValues values;
    private Boolean success;
    private int status;
    /**
     * Parcelable needs this static Creator so that Android can rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PaymentResult> CREATOR = new PaymentResultCreator();

}
