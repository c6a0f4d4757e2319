/*
 * A read-only view of a payment result's success fields; SuccessReader answers it from the
 * result's ContentValues map.
 */
package brilezo;

public interface SuccessDetails {

    String getTitle();

    String getSms();

    String getHelp();

    String getDescription();

    String getCharge();

    boolean isMMT();

    boolean isPartial();

    int getNbMMT();

    float getBilledAmount();

    float getPriceAmount();

    float getOutPayPref();

    float getOutPayUSD();

}
