package brilezo;

/**
 * Success fields of a result that also carries the order id and credits.
 */
public interface OrderSuccessDetails extends SuccessDetails {

    String getOrderId();

    String getCredits();

}
