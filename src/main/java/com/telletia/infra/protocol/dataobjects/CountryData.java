/*
 * Holds a country's name and numeric id, read from prefixed keys of a StringProtocol message, and
 * appends them to a debug dump after the base fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class CountryData extends DataObject {

    public String name     = "";
    public int    id;

    /** base constructor */
    public CountryData() {
        super();
    }

    /**
     * Reads prefix + "Name" and prefix + "Id", so the prefix "Country." gives the keys
     * "Country.Name" and "Country.Id".
     */
    public CountryData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
        super(st, prefix, ew);

        this.name = st.getKeyString(prefix + "Name", true);
        this.id   = st.getKeyInt(prefix + "Id", true);
    }

    public void toString(StringBuffer sb) {
        super.toString(sb);
        
        sb.append("name = " + this.name);
        sb.append("\n");
        sb.append("id = " + this.id);
        sb.append("\n");

        sb.append("----\n");
    }

}
