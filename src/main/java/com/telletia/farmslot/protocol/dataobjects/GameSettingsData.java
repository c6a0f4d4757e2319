/*
 * Extends the shared game settings with ad, banner and HeyZap options read from the key-value
 * protocol under a key prefix. Several values are read only when the flag guarding them is set, so
 * otherwise those fields keep their Java defaults of 0 or null.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;

public class GameSettingsData extends GameSettingsGenData {

	public boolean useAdmob;
	public boolean tapJoyActive;
	public boolean useInnerActive;
	public int adIntervalTime;
	public boolean bannerActive;
	public String bannerUrl;
	public String bannerActionType;
	public String bannerAction;
	public boolean heyzapActive;
	public boolean heyzapMainMenuActive;
	public int heyzapCheckinBonus;
	
	public GameSettingsData(StringProtocol st, String key, EnumWrapperGen ew) throws Exception {
		super(st, key, ew);
		this.tapJoyActive = st.getKeyBoolean(key + "TapjoyActive", false, false);
		this.useInnerActive = st.getKeyBoolean(key + "UseInnerActive", false, false);
		// adIntervalTime is looked up only when useInnerActive is true; otherwise the key is not
		// read and the field stays 0.
		if (useInnerActive) {
			this.adIntervalTime = st.getKeyInt(key + "AdIntervalTime", true);
		}
		this.useAdmob = st.getKeyBoolean(key + "AdmobActive", false, false);
		this.bannerActive = st.getKeyBoolean(key + "BannerActive", true);
		// With bannerActive false, bannerUrl, bannerActionType and bannerAction stay null, so
		// readers must check the flag first.
		if (bannerActive) {
			this.bannerUrl = st.getKeyString(key + "BannerUrl", true);
			this.bannerActionType = st.getKeyString(key + "BannerActionType", true);
			this.bannerAction = st.getKeyString(key + "BannerAction", true);
		}
		this.heyzapActive = st.getKeyBoolean(key + "HeyZapActive", false, false);
		this.heyzapMainMenuActive = st.getKeyBoolean(key + "HeyZapMainMenuActive", false, false);
		// The check-in bonus is read if either HeyZap flag is on; e.g. heyzapActive false with
		// heyzapMainMenuActive true still reads it.
		if (heyzapActive ||  heyzapMainMenuActive) {
			this.heyzapCheckinBonus = st.getKeyInt(key + "HeyZapCheckInBonus", true);		
		}
	}
	
	/**
	 * Adds only the two HeyZap flags and useAdmob to the parent's dump; the other fields here are
	 * not printed.
	 */
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("heyzapActive = " + heyzapActive + "\n");
		sb.append("heyzapMainMenuActive = " + heyzapMainMenuActive + "\n");
		sb.append("useAdmob = " + useAdmob + "\n");
	}
}
