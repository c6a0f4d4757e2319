package brilezo;

/**
 * General view of a payment result. Nothing reads a field through it yet.
 */
public interface ResultDetails {

}
