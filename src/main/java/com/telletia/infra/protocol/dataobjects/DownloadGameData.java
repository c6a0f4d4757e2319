/*
 * Holds a downloadable game's application and game ids, name, download link, description, icon URL
 * and a notify flag, all read from prefixed StringProtocol keys, and dumps them after the base
 * fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class DownloadGameData extends DataObject {

    public String applicationId;
    public String gameId;
    public boolean notifyAnyway;
    public String gameName;
    public String downloadLink;
    public String description;
    public String iconUrl;
    public boolean isExists;

    /** base constructor */
    public DownloadGameData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
        // Reads the keys in a fixed order, so the prefix "Game." makes the first key
        // "Game.ApplicationId". An exception from any read propagates out of the constructor.
        super(st, prefix, ew);

        this.applicationId = st.getKeyString(prefix + "ApplicationId", true);
        this.gameId = st.getKeyString(prefix + "GameId", true);
        this.notifyAnyway = st.getKeyBoolean(prefix + "NotifyAnyway", true);
        this.gameName = st.getKeyString(prefix + "GameName", true);
        this.downloadLink = st.getKeyString(prefix + "DownloadLink", true);
        this.description = st.getKeyString(prefix + "Description", true);
        this.iconUrl = st.getKeyString(prefix + "IconUrl", true);
    }

    /**
     * Prints the fields in the same order in which the constructor reads them.
     */
    public void toString(StringBuffer sb) {
        super.toString(sb);

        sb.append("applicationId = " + this.applicationId);
        sb.append("\n");
        sb.append("gameId = " + this.gameId);
        sb.append("\n");
        sb.append("notifyAnyway = " + this.notifyAnyway);
        sb.append("\n");
        sb.append("gameName = " + this.gameName);
        sb.append("\n");
        sb.append("downloadLink = " + this.downloadLink);
        sb.append("\n");
        sb.append("description = " + this.description);
        sb.append("\n");
        sb.append("iconUrl = " + this.iconUrl);
        sb.append("\n");

        sb.append("----\n");
    }
}
