package brilezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PaymentResult from the parcel that its writeToParcel wrote.
 */
final class PaymentResultCreator implements Parcelable.Creator<PaymentResult> {

    @Override
    public final PaymentResult createFromParcel(Parcel parcel) {
        return new PaymentResult(parcel);
    }

    @Override
    public final PaymentResult[] newArray(int size) {
        return new PaymentResult[size];
    }
}
