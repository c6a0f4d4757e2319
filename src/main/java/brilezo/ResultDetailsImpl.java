package brilezo;

/**
 * General view of a result; it has no fields to read yet.
 */
final class ResultDetailsImpl implements ResultDetails {

    ResultDetailsImpl(PaymentResult result) {
    }
}
