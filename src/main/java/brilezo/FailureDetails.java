package brilezo;

/**
 * Read-only fields of a failed order, read by createIntent for the fb error source.
 */
public interface FailureDetails {

    String getOrderId();

    String getErrorCode();

    String getErrorLabel();

    boolean isErrorType100();

    boolean isErrorType101();

}
