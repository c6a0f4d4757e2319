/*
 * Builds an account snapshot by reading prefixed keys from a StringProtocol message, plus an
 * optional nested AchievementData read from the same message under a longer prefix. toString
 * writes each field on its own line and appends the achievement's own dump when one was parsed.
 * CompleteRegistrationState holds integer mode codes, while this class keeps registrationProccess
 * as a String and never compares it with them.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The AccountInfo data object.
 */
public class AccountInfoData extends DataObject {
	public String accountId;
	public String name;
	public String imageUrl;
	public long balance;
	public int diamondsBalance;
	public int rank;
	public String registrationProccess;
	public AchievementData lastAchievement;
	public int experience;
	public long minimumRankLevel;
	public long maximumRankLevel;
    public int position;
    public boolean justRegistered;
    public boolean isExistingAccount;
    
	public AccountInfoData (StringProtocol data, String prefix, EnumWrapperGen wrapper) throws Exception {        
		super(data,prefix,wrapper);
		accountId = data.getKeyString(prefix + "AccountId",true);
		name = data.getKeyString(prefix + "Name",true);
		imageUrl = data.getKeyString(prefix + "ImageUrl",true);
		balance = data.getKeyLong(prefix + "Balance",true);
		diamondsBalance =  data.getKeyInt(prefix + "DiamondsBalance",true);
		rank = data.getKeyInt(prefix + "Rank",true);
		// Unlike the keys above, which are read with true, RegistrationProccess, Position,
		// JustRegistered and ExistingAccount are read with false and a third argument ("", -1,
		// false).
		registrationProccess = data.getKeyString(prefix + "RegistrationProccess", false,"");
		// The achievement is built only when its Url key is present, so otherwise lastAchievement
		// stays null. With prefix "Account." the nested reads are "Account.LastAchievement.Url"
		// and "Account.LastAchievement.Description", and no EnumWrapperGen is passed.
		if (data.containsKey(prefix + "LastAchievement.Url")) {
			lastAchievement = new AchievementData(data, prefix + "LastAchievement.", null);
		}
		experience =  data.getKeyInt(prefix + "Experience",true);
		minimumRankLevel = data.getKeyLong( prefix + "LowerExperienceLevel",true);
		maximumRankLevel = data.getKeyLong( prefix + "UpperExperienceLevel",true);
		position = data.getKeyInt(prefix + "Position", false, -1);
		justRegistered = data.getKeyBoolean(prefix + "JustRegistered", false,false);
		// ExistingAccount is looked up without the prefix, so it is read from the message's top
		// level whatever prefix the caller gives.
		isExistingAccount =  data.getKeyBoolean( "ExistingAccount",false,false);
		
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("accountId = " + accountId);
		sb.append("\n");
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("imageUrl = " + imageUrl);
		sb.append("\n");
		sb.append("balance = " + balance);
		sb.append("\n");
		sb.append("diamondsBalance = " + diamondsBalance);
		sb.append("\n");
		sb.append("rank = " + rank);
		sb.append("\n");
		sb.append("registrationProccess = " + registrationProccess);
		sb.append("\n");
		sb.append("lastAchievement = " + lastAchievement);
		sb.append("\n");
		sb.append("justRegistered = " + justRegistered);
		sb.append("\n");
		// The line above already printed the reference form, "null" when nothing was parsed, and
		// this guard skips the nested dump in that case.
		if (lastAchievement != null) {
			lastAchievement.toString(sb);
		}
		sb.append("experience = " + experience);
		sb.append("\n");
		sb.append("minimumRankLevel = " + minimumRankLevel);
		sb.append("\n");
		sb.append("maximumRankLevel = " + maximumRankLevel);
		sb.append("\n");
		sb.append("position = " + position);
		sb.append("\n");
		sb.append("existing account = " + isExistingAccount);
		sb.append("\n");
		sb.append("----\n");
    }	
	
	public static class CompleteRegistrationState {
		/**
		 * The user can postpone the registration proccess.
		 */
		public static final int NORMAL_MODE = 0;
		/**
		 * The user have postponed the registration proccess.
		 */
		public static final int REMINDER_MODE = 1;
		/**
		 * The user must complete the registration proccess before starting to use the application.
		 */
		public static final int MUST_MODE = 2;
	}
	
}
