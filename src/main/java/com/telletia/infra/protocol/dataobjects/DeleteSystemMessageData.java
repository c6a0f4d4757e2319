/*
 * Carries a system message's id plus public and deleted flags, each read from a prefixed key, and
 * dumps them after the base fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class DeleteSystemMessageData extends DataObject {

    public boolean isPublic;
    public int messageId;
    public boolean deleted;

    /** base constructor */
    public DeleteSystemMessageData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
        super(st, prefix, ew);

        this.isPublic = st.getKeyBoolean(prefix + "IsPublic", true);
        this.messageId = st.getKeyInt(prefix + "MessageId", true);
        this.deleted = st.getKeyBoolean(prefix + "Deleted", true);
    }

    /**
     * Prints deleted first, which differs from the order in which the constructor reads the keys.
     */
    public void toString(StringBuffer sb) {
        super.toString(sb);

        sb.append("deleted = " + this.deleted);
        sb.append("\n");
        sb.append("isPublic = " + this.isPublic);
        sb.append("\n");
        sb.append("messageId = " + this.messageId);
        sb.append("\n");

        sb.append("----\n");
    }
}
