package brilezo;

/**
 * Read-only error fields of a payment result that did not succeed.
 */
public interface ErrorDetails {

    String getErrorCode();

    String getErrorLabel();

}
