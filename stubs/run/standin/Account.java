package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A player account of the stand-in game server, kept in memory: login, balance and rank, buddies,
 * conversations (the system messages are the conversation with GameServer.SYSTEM), done
 * complete-registration tasks, recorded e-mails and ServerNotify messages, and the table state.
 */
final class Account {
	static final int EXPERIENCE_PER_RANK = 500;
	private static int lastMessageId;

	final String id = UUID.randomUUID().toString();
	final String signature = UUID.randomUUID().toString().replace("-", "");
	String name;
	String email;
	String password;
	String fbToken;
	String image;
	boolean guest;
	long balance = 10000;
	int experience;
	int played;
	int won;
	final Set<String> buddies = new LinkedHashSet<>();
	final Map<String, Conversation> conversations = new LinkedHashMap<>();
	/** The newest message's time, over all accounts: a message from another player still comes after it. */
	private static long lastTime;
	/** Done complete-registration processes: 1 Facebook, 2 e-mail. */
	final Set<Integer> tasks = new LinkedHashSet<>();
	final List<String> mails = new ArrayList<>();
	final List<String> notifies = new ArrayList<>();
	/** DownloadGamesStatus: game id -> installed on the device. */
	final Map<String, Boolean> games = new LinkedHashMap<>();
	int keepAlives;
	String farm;
	int lines = 15;
	int coins = 1;
	int freeSpins;
	int[] symbols;
	/** The connection that is logged in as this account, for pushes; null when offline. */
	GameServer.Conn conn;

	record Line(String sender, long time, String text, int id, boolean isPublic) {
	}

	static final class Conversation {
		boolean isNew;
		final List<Line> lines = new ArrayList<>();
	}

	Account(String name, boolean guest, String image) {
		this.name = name;
		this.guest = guest;
		this.image = image;
		addMessage(GameServer.SYSTEM, GameServer.SYSTEM, "Welcome to the farm! Spin the reels and find the cows.", true, true);
		addMessage(GameServer.SYSTEM, GameServer.SYSTEM, "Hello " + name + ", your account is ready.", false, true);
	}

	Line addMessage(String buddyId, String sender, String text, boolean isPublic, boolean isNew) {
		// each message later than the one before, so the conversations keep the order they were written in
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		Line line = new Line(sender, lastTime, text, ++lastMessageId, isPublic);
		Conversation c = conversations.computeIfAbsent(buddyId, k -> new Conversation());
		c.lines.add(line);
		c.isNew = isNew;
		return line;
	}

	int newConversations() {
		return (int) conversations.values().stream().filter(c -> c.isNew).count();
	}

	int rank() {
		return Math.min(40, 1 + experience / EXPERIENCE_PER_RANK);
	}

	int lowerExperience() {
		return (rank() - 1) * EXPERIENCE_PER_RANK;
	}

	int upperExperience() {
		return rank() * EXPERIENCE_PER_RANK;
	}
}
