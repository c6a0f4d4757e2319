/*
 * Describes a dynamic link with an id, an icon URL, an order index and an expiry time that is
 * shifted by the application's stored server time delta. The constructor reads these in order. The
 * expiry step catches and logs its own errors, so a failure there does not fail construction.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.utils.MyLog;

public class DynamicLinkGenData extends DataObject {

    public String id;
    public String iconUrl;
    /**
     * Starts at -1 until the constructor reads it; DynamicLinkWrapperData.isValid treats any value
     * at or below zero as never expiring.
     */
    public long expires = -1;

    public int                            orderIndex;

    public DynamicLinkGenData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
        super(st, prefix, ew);

        this.id = st.getKeyString(prefix + "Id", true);
        this.iconUrl = st.getKeyString(prefix + "IconUrl", true);
        
        setExpirationMode(st,prefix);
        
        this.orderIndex = st.getKeyInt(prefix + "OrderIndex", true);
    }

    public void toString(StringBuffer sb) {
        super.toString(sb);

        sb.append("id = " + this.id);
        sb.append("\n");
        sb.append("iconUrl = " + this.iconUrl);
        sb.append("\n");

        sb.append("----\n");
    }

    // reads the expiration time and shifts it by the server time delta
    private void setExpirationMode(StringProtocol st, String prefix) {
        try {
            expires = st.getKeyLong(prefix + "Expires",false,0);
            // Only positive times are shifted, so 1000 with a delta of 50 becomes 1050, while 0
            // and negative values keep their no-expiry meaning.
            if (expires > 0) {
                expires += AppGenManager.getInstance().getDB().serverDeltaTime;
            }
        } catch (Exception e) {
            MyLog.printException(this, e, "Failed reading parameters from response");
        }

        
        
    }

 

    public static class ExpirationModes {
        public static final int UNLIMITED = 0;
        public static final int SERVER = 1;
        public static final int CLIENT = 2;
        public static final int UNKNOWN = 3;
    }
}
