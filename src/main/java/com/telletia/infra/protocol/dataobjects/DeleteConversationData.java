/*
 * Carries the buddy id of a conversation to delete, read from prefix + "BuddyId", and appends it
 * to the debug dump after the base fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class DeleteConversationData extends DataObject {

    public String buddyId;

    /** base constructor */
    public DeleteConversationData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
        super(st, prefix, ew);

        this.buddyId = st.getKeyString(prefix + "BuddyId", true);
    }

    public void toString(StringBuffer sb) {
        super.toString(sb);

        sb.append("buddyId = " + this.buddyId);
        sb.append("\n");

        sb.append("----\n");
    }
}
