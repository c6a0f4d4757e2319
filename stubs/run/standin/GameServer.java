package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telletia.infra.utils.Protector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the game server that the client's ApplicationGenAPI / ApplicationAPI talk to,
 * which can't be had. TCP: each message is UTF-8 text in the client's
 * StringProtocol form followed by one 0 byte; the server speaks first (ServerId), answers a
 * request with the ~Type the client waits for and the request's MUId, and never closes a socket.
 * All state (accounts, sessions) is in memory. HTTP (com.sun.net.httpserver): the files of
 * stubs/www (theme images, avatars, farm and game icons, help and payment pages), Facebook's
 * graph pictures (/<uid>/picture, which the device routes here), and error-log POSTs on /log.
 * <p>
 * Run: {@code main [--port N] [--http-port N] [--seed N]} (defaults 9339, 9340, 1); the seed
 * drives the reels. Console lines (also {@link #command(String)}):
 * {@code popup <account> <title> <text>[|<Action>,<ButtonText>[,<Param1>]]...} pushes a
 * ServerPopup ('_' in the title is a space), {@code balance <account> <coins>} sets a balance,
 * {@code show <account>} prints an account; an account is named by screen name, e-mail or id.
 */
public class GameServer {
	static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	static final String SYSTEM = "TelletiaSystem";
	private static final File WWW = new File("stubs/www");
	/** id, name, rank that opens it, max coins */
	private static final String[][] FARMS = { { "1", "Green Meadow", "1", "5" }, { "2", "Sunny Hill", "1", "10" },
			{ "3", "River Bend", "2", "10" }, { "4", "Golden Valley", "10", "20" } };
	private static final String[] TASKS = { "", "Connect with Facebook", "Verify your e-mail" };
	private static final int[] TASK_BONUS = { 0, 500, 300 };

	private final int tcpPort;
	private final int httpPort;
	private final Random random;
	private final List<Account> accounts = new ArrayList<>();
	private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	/** The error logs that clients posted on /log, as a server keeps them. */
	public final List<String> clientErrors = new CopyOnWriteArrayList<>();
	private ServerSocket server;
	private HttpServer http;
	private String base;

	public GameServer(int tcpPort, int httpPort, long seed) {
		this.tcpPort = tcpPort;
		this.httpPort = httpPort;
		this.random = new Random(seed);
	}

	public synchronized void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/", this::serveHttp);
		http.start();
		base = "http://localhost:" + http.getAddress().getPort() + "/";
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(tcpPort));
		ServerSocket ss = server;
		new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(ss.accept());
					conns.add(c);
					Thread t = new Thread(c, "standin-conn");
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}, "standin-accept").start();
		System.out.println("stand-in game server: tcp " + server.getLocalPort() + ", http " + base);
	}

	/** Closes the listening sockets and every client socket, as a lost server would; the accounts stay. */
	public synchronized void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		for (Conn c : conns) {
			c.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 9339, httpPort = 9340;
		long seed = 1;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port" -> port = Integer.parseInt(args[i + 1]);
			case "--http-port" -> httpPort = Integer.parseInt(args[i + 1]);
			case "--seed" -> seed = Long.parseLong(args[i + 1]);
			default -> throw new IllegalArgumentException(args[i]);
			}
		}
		GameServer gs = new GameServer(port, httpPort, seed);
		gs.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				System.out.println(gs.command(line.trim()));
			} catch (RuntimeException e) {
				System.out.println(e);
			}
		}
	}

	/** One console line; returns what it did. */
	public synchronized String command(String line) {
		String[] w = line.trim().split("\\s+", 4);
		Account a = w.length > 1 ? find(w[1]) : null;
		if (a == null || w.length < 3 && !w[0].equals("show")) {
			return "usage: popup <account> <title> <text>[|Action,Text[,Param1]]... | balance <account> <coins> | show <account>";
		}
		switch (w[0]) {
		case "popup":
			if (w.length < 4) {
				return "popup needs a title and a text";
			}
			String[] parts = w[3].split("\\|");
			Msg m = new Msg("ServerPopup").p("Type", 0).p("Title", w[2].replace('_', ' ')).p("Text", parts[0].trim()).p("Buttons.~Count", parts.length - 1);
			for (int i = 1; i < parts.length; i++) {
				String[] b = parts[i].split(",", 3);
				m.p("Buttons" + (i - 1) + ".Action", b[0].trim()).p("Buttons" + (i - 1) + ".Text", b.length > 1 ? b[1].trim() : b[0].trim());
				if (b.length > 2) {
					m.p("Buttons" + (i - 1) + ".Param1", b[2].trim());
				}
			}
			return push(a, m) ? "popup sent to " + a.name : a.name + " is offline";
		case "balance":
			a.balance = Long.parseLong(w[2]);
			push(a, balance(a));
			return a.name + " has " + a.balance;
		case "show":
			return "id=" + a.id + " name=" + a.name + " email=" + a.email + " guest=" + a.guest + " balance=" + a.balance + " rank=" + a.rank()
					+ " online=" + (a.conn != null) + " farm=" + a.farm + " games=" + a.games + " keepAlives=" + a.keepAlives + " buddies=" + a.buddies + " tasks=" + a.tasks + " mails=" + a.mails + " notifies=" + a.notifies;
		default:
			return "unknown command " + w[0];
		}
	}

	/** A client socket; logged in as acc after a LoginInfo. */
	final class Conn implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		Account acc;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void send(Msg m) {
			System.out.println("-> " + m);
			try {
				synchronized (this) {
					out.write((m + "\0").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			send(new Msg("ServerId").p("TavorServerId", "standin-" + socket.getLocalPort()));
			try (InputStream in = socket.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				for (int b; (b = in.read()) >= 0;) {
					if (b != 0) {
						buf.write(b);
						continue;
					}
					String text = buf.toString(StandardCharsets.UTF_8);
					buf.reset();
					if (!text.isBlank()) {
						handle(this, Msg.parse(text.trim()));
					}
				}
			} catch (IOException e) {
				// socket closed
			}
			conns.remove(this);
			synchronized (GameServer.this) {
				bind(this, null);
			}
		}
	}

	private synchronized void handle(Conn c, Msg m) {
		System.out.println("<- " + m);
		String type = m.getOrDefault("~Type", "");
		String what = type.equals("GetList") ? m.getOrDefault("~Name", "") : type;
		Account a = c.acc;
		try {
			if (a == null && !Set.of("GetGameSettings", "VirtualGoods", "Login", "Register", "Ping", "PasswordRecovery", "SignOut",
					"ServerNotify", "DownloadGamesStatus", "SetClientData").contains(what)) {
				reply(c, m, error("ReLogin", "Not logged in", "Please log in again."));
				return;
			}
			switch (what) {
			case "GetGameSettings" -> reply(c, m, settings());
			case "VirtualGoods" -> reply(c, m, goods());
			case "Login" -> login(c, m);
			case "Register" -> register(c, m);
			case "Ping" -> {
				if (a != null && "True".equals(m.get("KeepAlive"))) {
					a.keepAlives++;
				}
				reply(c, m, new Msg("Pong"));
			}
			case "SignOut" -> bind(c, null);
			case "PasswordRecovery" -> {
				Account r = accounts.stream().filter(x -> m.get("Email").equalsIgnoreCase(x.email)).findFirst().orElse(null);
				System.out.println(r == null ? "password recovery: no account for " + m.get("Email") : "password recovery mailed to " + r.email);
				if (r != null) {
					r.mails.add("Password recovery: your password is " + r.password);
				}
			}
			case "ServerNotify" -> {
				System.out.println("server notify: " + m.get("Message"));
				if (a != null) {
					a.notifies.add(m.get("Message"));
				}
			}
			case "DownloadGamesStatus" -> {
				for (int i = 0; a != null && i < m.i("DownloadGames.~Count", 0); i++) {
					a.games.put(m.get("DownloadGames" + i + ".GameId"), "True".equals(m.get("DownloadGames" + i + ".Exists")));
				}
			}
			case "SetClientData" -> System.out.println("noted: " + type);
			case "MarkConversationStatus" -> {
				Account.Conversation conv = a.conversations.get(m.get("BuddyId"));
				if (conv != null) {
					conv.isNew = !"true".equalsIgnoreCase(m.get("Status"));
				}
			}
			case "GetAccountInfo", "PayPalDoExpressCheckout" -> reply(c, m, accountInfo(a));
			case "ChangeAccountDetails" -> changeAccountDetails(c, m, a);
			case "ChangeScreenName" -> {
				Account other = find(m.get("ScreenName"));
				if (other != null && other != a) {
					reply(c, m, error("General", "Screen name taken", "The screen name " + m.get("ScreenName") + " is taken."));
					return;
				}
				a.name = m.get("ScreenName");
				reply(c, m, accountInfo(a));
			}
			case "ChangePassword" -> {
				a.password = m.get("Password");
				reply(c, m, accountInfo(a));
			}
			case "SetPlayerAvatar" -> {
				a.image = m.i("ImageType", 0) == 1 ? base + "avatars/facebook.png" : base + "avatars/avatar" + m.i("AvatarId", 1) + ".png";
				reply(c, m, accountInfo(a));
			}
			case "Avatars" -> {
				Msg r = list("Avatars", 6);
				for (int i = 0; i < 6; i++) {
					r.p("Elements" + i + ".Id", i + 1).p("Elements" + i + ".ImageUrl", base + "avatars/avatar" + (i + 1) + ".png");
				}
				reply(c, m, r);
			}
			case "ProcessOptions" -> reply(c, m, processOptions(a));
			case "EmailValidation" -> {
				if (a.email == null) {
					reply(c, m, error("General", "No e-mail", "This account has no e-mail address.").p("Buttons.~Count", 2).p("Buttons0.Action", "Screen")
							.p("Buttons0.Text", "Add e-mail").p("Buttons0.Param1", 2).p("Buttons1.Action", "Close").p("Buttons1.Text", "Later"));
					return;
				}
				// the stand-in counts the validation mail as followed at once
				a.mails.add("E-mail validation for " + a.email);
				taskDone(a, 2);
				reply(c, m, new Msg("EmailSent"));
				push(a, balance(a));
			}
			case "AddFacebook" -> {
				a.fbToken = m.get("FacebookToken");
				taskDone(a, 1);
				reply(c, m, processOptions(a));
				push(a, balance(a));
			}
			case "Farms" -> {
				Msg r = list("Farms", FARMS.length);
				for (int i = 0; i < FARMS.length; i++) {
					String k = "Elements" + i + ".";
					r.p(k + "Id", FARMS[i][0]).p(k + "RankLevel", FARMS[i][2]).p(k + "IconUrl", base + "farms/farm" + FARMS[i][0] + ".png")
							.p(k + "ThemeUrl", base + "theme/").p(k + "ThemeVersion", 1).p(k + "Active", true)
							.p(k + "Open", a.rank() >= Integer.parseInt(FARMS[i][2]));
				}
				reply(c, m, r);
			}
			case "FindASeat", "GetTable" -> table(c, m, a, m.getOrDefault("Category", m.get("TableId")));
			case "LeaveTable" -> a.farm = null;
			case "Spin" -> spin(c, m, a);
			case "GetPlayerInfo" -> {
				Account p = find(m.get("PlayerId"));
				if (p != null) {
					int range = p.upperExperience() - p.lowerExperience();
					reply(c, m, new Msg("PlayerInfo").p("Id", p.id).p("Name", p.name).p("ImageUrl", p.image).p("Balance", p.balance)
							.p("Rank", p.rank()).p("GamesPlayed", p.played).p("GamesWon", p.won)
							.p("WinPrecentage", p.played == 0 ? 0 : p.won * 100 / p.played).p("Experience", p.experience)
							.p("RankPercentage", Math.min(100, (p.experience - p.lowerExperience()) * 100 / range)));
				}
			}
			case "GetPlayerInfoList" -> playerInfoList(c, m, a);
			case "Conversations" -> conversations(c, m, a);
			case "ConversationMessages" -> {
				String buddy = m.get("BuddyId");
				Account.Conversation conv = a.conversations.get(buddy);
				List<Account.Line> lines = conv == null ? List.of() : conv.lines;
				Msg r = list("ConversationMessages", lines.size()).p("IsNew", conv != null && conv.isNew);
				for (int i = 0; i < lines.size(); i++) {
					Account.Line l = lines.get(i);
					String k = "Elements" + i + ".";
					r.p(k + "SenderId", l.sender()).p(k + "MessageTime", l.time()).p(k + "MessageText", l.text()).p(k + "BuddyId", buddy)
							.p(k + "MessageId", l.id()).p(k + "IsPublic", l.isPublic());
				}
				if (conv != null) {
					conv.isNew = false;
				}
				reply(c, m, r);
			}
			case "NewConversationMessage" -> {
				Account b = find(m.get("BuddyId"));
				if (b == null || b == a) {
					reply(c, m, error("General", "No such player", "This player can't get messages."));
					return;
				}
				Account.Line l = a.addMessage(b.id, a.id, m.get("MessageText"), false, false);
				b.conversations.computeIfAbsent(a.id, k -> new Account.Conversation()).lines.add(l);
				b.conversations.get(a.id).isNew = true;
				a.buddies.add(b.id);
				b.buddies.add(a.id);
				reply(c, m, newMessage(l, b.id, a));
				push(b, newMessage(l, a.id, b));
			}
			case "DeleteConversation" -> {
				a.conversations.remove(m.get("BuddyId"));
				reply(c, m, new Msg("DeleteConversation").p("BuddyId", m.get("BuddyId")));
			}
			case "DeleteSystemMessage" -> {
				int id = m.i("MessageId", -1);
				Account.Conversation conv = a.conversations.get(SYSTEM);
				boolean deleted = conv != null && conv.lines.removeIf(l -> l.id() == id);
				if (conv != null && conv.lines.isEmpty()) {
					a.conversations.remove(SYSTEM);
				}
				reply(c, m, new Msg("DeleteSystemMessage").p("IsPublic", "true".equalsIgnoreCase(m.get("IsPublic"))).p("MessageId", id).p("Deleted", deleted));
			}
			case "BuddyRemove" -> {
				String buddy = m.get("BuddyId");
				a.buddies.remove(buddy);
				a.conversations.remove(buddy);
				Account b = find(buddy);
				if (b != null) {
					b.buddies.remove(a.id);
				}
				// FromList/ToList: a list's place among the PlayerInfoList reply's elements (the client's tab index); buddies are element 0
				reply(c, m, new Msg("BuddyUpdate").p("BuddyId", buddy).p("FromList.~Count", 1).p("FromList0", 0).p("ToList.~Count", 0).p("ActionStatus", 0));
			}
			case "GetPaymentMethods" -> paymentMethods(c, m, a);
			case "PayPalSetExpressCheckout" -> {
				String token = UUID.randomUUID().toString();
				reply(c, m, new Msg("PayPalSetExpressCheckout").p("Token", token).p("Uri", base + "pay/paypal.html?token=" + token)
						.p("SuccessUrl", base + "pay/success.html").p("CancelUrl", base + "pay/cancel.html"));
			}
			case "BilltoMobileSetCheckout" -> reply(c, m, new Msg("BilltoMobileSetCheckout")
					.p("StartUrl", base + "pay/mobile.html?product=" + m.get("ProductId")).p("BackUrl", base + "pay/back.html"));
			case "ClaimWidgetBonus", "ClaimShortcutBonus" -> {
				boolean widget = what.equals("ClaimWidgetBonus");
				a.balance += widget ? 1000 : 500;
				// the widget bonus comes back as WidgetData, which the client reads as a balance update
				reply(c, m, widget ? new Msg("WidgetData").p("Balance", a.balance).p("DiamondsBalance", 0) : balance(a));
			}
			default -> System.out.println("not handled: " + type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(c, m, error("General", "Server error", e.toString()));
		}
	}

	private void reply(Conn c, Msg request, Msg reply) {
		if (request.containsKey("MUId")) {
			reply.p("MUId", request.get("MUId"));
		}
		c.send(reply);
	}

	/** The connection becomes account a's (null: none), the push target of a. */
	private static void bind(Conn c, Account a) {
		if (c.acc != null && c.acc.conn == c) {
			c.acc.conn = null;
		}
		c.acc = a;
		if (a != null) {
			a.conn = c;
		}
	}

	private boolean push(Account a, Msg m) {
		if (a.conn != null) {
			a.conn.send(m);
		}
		return a.conn != null;
	}

	private Account find(String key) {
		for (Account a : accounts) {
			if (key != null && (a.id.equals(key) || key.equalsIgnoreCase(a.name) || key.equalsIgnoreCase(a.email))) {
				return a;
			}
		}
		return null;
	}

	private Account create(String name, boolean guest) {
		Account a = new Account(name, guest, base + "avatars/avatar1.png");
		accounts.add(a);
		return a;
	}

	private static Msg error(String code, String title, String message) {
		return new Msg("ServerError").p("~Code", code).p("Title", title).p("Message", message).p("Buttons.~Count", 0);
	}

	private static Msg registrationError(String message, int field) {
		return error("Registration", "Registration", message).p("InvalidFields.~Count", 1).p("InvalidFields0", field);
	}

	private static Msg list(String name, int count) {
		return new Msg("List").p("~Name", name).p("Elements.~Count", count);
	}

	private static Msg balance(Account a) {
		return new Msg("AccountBalanceUpdate").p("Balance", a.balance).p("DiamondsBalance", 0);
	}

	private static String secured(Msg m, String key) throws Exception {
		return "True".equals(m.get("IsSecured")) ? Protector.decrypt(m.get(key), KEY) : m.get(key);
	}

	private Msg settings() {
		return new Msg("GameSettings").p("BaseDownloadUrl", base).p("TranslationVersion", 1).p("GoodsVersion", 1).p("LoggerUrl", base + "log")
				.p("MessageTimeOut", 20000).p("HelpUrl", base + "help.html").p("RateUsActive", true).p("RateUsTitle", "Please rate us")
				.p("RateUsText", "If you enjoy the farm, please rate us.").p("ShareTitle", "Share the farm via")
				.p("ShareMailSubject", "Come and play on my farm").p("ShareDownloadUri", base + "help.html").p("BannerActive", false)
				.p("VersionDownloadUri", "market://details?id=com.telletia.farmslotplus")
				.p("FacebookActive", true).p("GuestRegistrationActive", true).p("ComposeMessagesActive", true).p("ZongActive", true)
				.p("AdmobActive", false).p("TapjoyActive", false).p("UseInnerActive", false).p("HeyZapActive", false)
				.p("HeyZapMainMenuActive", false).p("StatisticsActive", false).p("MultiLanguageActive", false).p("RestoreInAppActive", false);
	}

	private Msg goods() {
		String[] names = { "Hay bale", "Apple pie", "Golden egg" };
		Msg r = new Msg("VirtualGoods").p("Elements.~Count", 1).p("Elements0.Title", "Farm treats").p("Elements0.ListCode", 1)
				.p("Elements0.TotalCount", names.length).p("Elements0.StartIndex", 0).p("Elements0.Goods.~Count", names.length);
		for (int i = 0; i < names.length; i++) {
			String k = "Elements0.Goods" + i + ".";
			r.p(k + "Name", names[i]).p(k + "Price", 100 * (i + 1)).p(k + "Currency", 5).p(k + "Id", i + 1)
					.p(k + "BigImageUrl", base + "theme/icon" + (i + 5) + ".png").p(k + "Description", "A " + names[i].toLowerCase() + " for your farm");
		}
		return r;
	}

	private Msg account(Msg r, String p, Account a) {
		List<Account> board = leaderboard();
		return r.p(p + "AccountId", a.id).p(p + "Name", a.name).p(p + "ImageUrl", a.image).p(p + "Balance", a.balance).p(p + "DiamondsBalance", 0)
				.p(p + "Rank", a.rank()).p(p + "Experience", a.experience).p(p + "LowerExperienceLevel", a.lowerExperience())
				.p(p + "UpperExperienceLevel", a.upperExperience()).p(p + "RegistrationProccess", a.tasks.size() * 50 + "%")
				.p(p + "Position", board.indexOf(a) + 1);
	}

	private Msg accountInfo(Account a) {
		return account(new Msg("AccountInfo"), "", a);
	}

	private Msg loginInfo(Conn c, Account a, int method, boolean justRegistered) {
		bind(c, a);
		Msg r = new Msg("LoginInfo").p("SessionId", UUID.randomUUID()).p("UtcServerTime", System.currentTimeMillis()).p("Signature", a.signature)
				.p("LoginMethod", method).p("NewConversations", a.newConversations());
		account(r, "Account.", a).p("Account.JustRegistered", justRegistered);
		String[][] games = { { "com.example.farmpoker", "11", "Farm Poker", "Poker with the animals of the farm" },
				{ "com.example.farmbingo", "12", "Farm Bingo", "Bingo nights in the barn" } };
		r.p("DownloadGames.~Count", games.length);
		for (int i = 0; i < games.length; i++) {
			String k = "DownloadGames" + i + ".";
			r.p(k + "ApplicationId", games[i][0]).p(k + "GameId", games[i][1]).p(k + "NotifyAnyway", i == 1).p(k + "GameName", games[i][2])
					.p(k + "DownloadLink", "market://details?id=" + games[i][0]).p(k + "Description", games[i][3])
					.p(k + "IconUrl", base + "games/game" + (i + 1) + ".png");
		}
		return r;
	}

	private void login(Conn c, Msg m) throws Exception {
		int method = m.i("LoginMethod", 0);
		Account a;
		if (method == 0) {
			a = find(secured(m, "LoginName"));
			a = a != null && secured(m, "Password").equals(a.password) ? a : null;
		} else if (method == 2) {
			a = find(secured(m, "AccountId"));
			a = a != null && a.signature.equals(m.get("Signature")) ? a : null;
		} else if (m.containsKey("FacebookTrustedKey")) {
			String trusted = Protector.decrypt(m.get("FacebookTrustedKey"), KEY);
			a = find(trusted.substring(trusted.lastIndexOf('|') + 1));
			a = a != null && a.fbToken != null ? a : null;
		} else {
			a = byFacebook(m.get("FacebookToken"));
		}
		reply(c, m, a == null ? error("Login", "Login failed", method == 0 ? "Wrong screen name or password." : "No such account.")
				: loginInfo(c, a, method, false));
	}

	private Account byFacebook(String token) {
		return accounts.stream().filter(a -> token != null && token.equals(a.fbToken)).findFirst().orElse(null);
	}

	private void register(Conn c, Msg m) {
		int method = m.i("RegisterMethod", 2);
		Account a;
		boolean created = true;
		if (method == 2) {
			a = create("Guest" + (1000 + accounts.size()), true);
		} else if (method == 1) {
			String token = m.get("FacebookToken");
			a = byFacebook(token);
			created = a == null;
			if (created) {
				a = create("Facebook User " + (token.hashCode() & 0xffffffffL), false);
				a.fbToken = token;
				a.image = base + "avatars/facebook.png";
				taskDone(a, 1);
			}
		} else {
			String name = m.getOrDefault("ScreenName", m.get("Email"));
			if (find(name) != null || find(m.get("Email")) != null) {
				reply(c, m, registrationError("This name or e-mail is taken.", find(name) != null ? 1 : 3));
				return;
			}
			a = create(name, false);
			a.email = m.get("Email");
			a.password = m.get("Password");
		}
		reply(c, m, loginInfo(c, a, method, created));
	}

	/** A guest completes registration (0: e-mail, name, password; 1: Facebook), or the details name another account it becomes. */
	private void changeAccountDetails(Conn c, Msg m, Account a) {
		boolean facebook = m.i("LoginMethod", 0) == 1;
		Account other = facebook ? byFacebook(m.get("FacebookToken")) : find(m.get("Email"));
		if (other != null && other != a) {
			if (!facebook && !m.get("Password").equals(other.password)) {
				reply(c, m, registrationError("This e-mail is already registered.", 3));
				return;
			}
			bind(c, other);
			reply(c, m, accountInfo(other).p("ExistingAccount", true));
			return;
		}
		if (facebook) {
			a.fbToken = m.get("FacebookToken");
		} else {
			Account named = find(m.get("ScreenName"));
			if (named != null && named != a) {
				reply(c, m, registrationError("The screen name " + m.get("ScreenName") + " is taken.", 1));
				return;
			}
			a.name = m.get("ScreenName");
			a.email = m.get("Email");
			a.password = m.get("Password");
		}
		if (facebook) {
			taskDone(a, 1);
		}
		boolean wasGuest = a.guest;
		a.guest = false;
		reply(c, m, accountInfo(a).p("JustRegistered", wasGuest).p("ExistingAccount", false));
	}

	/** A complete-registration task done: its bonus goes into the balance once. */
	private static void taskDone(Account a, int process) {
		if (a.tasks.add(process)) {
			a.balance += TASK_BONUS[process];
		}
	}

	private Msg processOptions(Account a) {
		Msg r = list("ProcessOptions", 2).p("Elements.Title", "Complete your registration");
		for (int p = 1; p <= 2; p++) {
			String k = "Elements" + (p - 1) + ".";
			r.p(k + "Process", p).p(k + "Text", TASKS[p]).p(k + "Status", a.tasks.contains(p) ? 1 : 0).p(k + "Bonus", TASK_BONUS[p] + " coins");
		}
		return r;
	}

	private void table(Conn c, Msg m, Account a, String farmId) {
		String[] farm = null;
		for (String[] f : FARMS) {
			farm = f[0].equals(farmId) ? f : farm;
		}
		if (farm == null || a.rank() < Integer.parseInt(farm[2])) {
			reply(c, m, error("General", "Farm locked", "This farm opens at level " + (farm == null ? "?" : farm[2]) + "."));
			return;
		}
		a.farm = farm[0];
		if (a.symbols == null) {
			a.symbols = new int[15];
			for (int i = 0; i < 15; i++) {
				a.symbols[i] = (i * 3 + 2) % 10 + 1;
			}
		}
		Msg r = new Msg("TableInfo").p("Table.Id", farm[0]).p("Table.Name", farm[1]).p("Table.MaxCoins", farm[3]).p("Table.IsGame", true)
				.p("Table.Player.PlayerId", a.id).p("Table.Player.Balance", a.balance).p("Table.Player.TotalBet", a.lines * a.coins)
				.p("Table.Player.LinesAmount", a.lines).p("Table.Player.CoinsAmount", a.coins).p("Table.Player.FreeSpins", a.freeSpins);
		Slots.list(r, "Table.Symbols", a.symbols);
		reply(c, m, r.p("Actions.~Count", 0));
	}

	/** The stake (lines x coins) comes off the balance except on a free spin; then the reels' win goes on. */
	private void spin(Conn c, Msg m, Account a) {
		int coins = m.i("NumberOfCoins", 1), lines = m.i("NumberOfLines", 1), bet = coins * lines;
		boolean free = a.freeSpins > 0;
		if (!free && bet > a.balance) {
			reply(c, m, error("General", "Not enough coins", "Your balance is too low for this bet."));
			return;
		}
		if (free) {
			a.freeSpins--;
		} else {
			a.balance -= bet;
			a.experience += bet;
		}
		a.lines = lines;
		a.coins = coins;
		Slots s = new Slots(random, coins, lines);
		a.freeSpins += s.freeSpins;
		a.played++;
		a.won += s.totalWin > 0 ? 1 : 0;
		a.symbols = s.symbols;
		Msg r = new Msg("GameUpdate").p("Actions.~Count", 2).p("Actions0.~ActionType", "UpdatePlayerBets").p("Actions0.Balance", a.balance)
				.p("Actions0.TotalBet", bet).p("Actions0.FreeSpin", a.freeSpins);
		a.balance += s.totalWin;
		s.put(r, "Actions1.");
		reply(c, m, r.p("Actions1.Balance", a.balance));
	}

	private List<Account> leaderboard() {
		List<Account> board = new ArrayList<>(accounts);
		board.sort(Comparator.comparingLong((Account x) -> -x.balance));
		return board;
	}

	/** Category 1: the caller's buddies (list 1), 3: the leaderboard of all accounts by balance (list 3); paged by StartIndex and Count. */
	private void playerInfoList(Conn c, Msg m, Account a) {
		int code = m.i("Category", 3) == 1 ? 1 : 3;
		List<Account> board = leaderboard();
		List<Account> all = code == 1 ? board.stream().filter(x -> a.buddies.contains(x.id)).toList() : board;
		int start = Math.max(0, m.i("StartIndex", 0)), end = Math.min(all.size(), start + m.i("Count", 20));
		Msg r = list("PlayerInfoList", 1).p("Elements0.Title", code == 1 ? "Friends" : "Leaderboard").p("Elements0.Category", code)
				.p("Elements0.ListCode", code).p("Elements0.TotalCount", all.size()).p("Elements0.StartIndex", start)
				.p("Elements0.Position", board.indexOf(a) + 1).p("Elements0.Players.~Count", Math.max(0, end - start));
		for (int i = start; i < end; i++) {
			Account p = all.get(i);
			String k = "Elements0.Players" + (i - start) + ".";
			r.p(k + "Name", p.name).p(k + "Id", p.id).p(k + "ImageUrl", p.image).p(k + "Rank", p.rank()).p(k + "ActionStatus", a.buddies.contains(p.id) ? 1 : 0)
					.p(k + "Balance", p.balance).p(k + "OnlineStatus", p.conn == null ? 1 : p.farm == null ? 2 : 3).p(k + "Experience", p.experience)
					.p(k + "Position", board.indexOf(p) + 1);
		}
		reply(c, m, r);
	}

	private void conversations(Conn c, Msg m, Account a) {
		List<String> ids = new ArrayList<>(a.conversations.keySet());
		ids.sort(Comparator.comparingLong((String id) -> -last(a.conversations.get(id)).time()));
		Msg r = list("Conversations", ids.size()).p("Elements.NewConversations", a.newConversations());
		for (int i = 0; i < ids.size(); i++) {
			Account.Conversation conv = a.conversations.get(ids.get(i));
			Account b = find(ids.get(i));
			String k = "Elements" + i + ".";
			r.p(k + "IsNew", conv.isNew).p(k + "BuddyId", ids.get(i)).p(k + "ImageUrl", b == null ? base + "avatars/system.png" : b.image)
					.p(k + "ScreenName", b == null ? "Farm News" : b.name).p(k + "LastMessageTime", last(conv).time())
					.p(k + "MessageText", last(conv).text()).p(k + "ConversationCount", conv.lines.size());
		}
		reply(c, m, r);
	}

	private static Account.Line last(Account.Conversation conv) {
		return conv.lines.get(conv.lines.size() - 1);
	}

	private static Msg newMessage(Account.Line l, String buddyId, Account to) {
		return new Msg("NewConversationMessage").p("SenderId", l.sender()).p("MessageTime", l.time()).p("MessageText", l.text())
				.p("BuddyId", buddyId).p("MessageId", l.id()).p("NewConversations", to.newConversations());
	}

	/** One method of each code (1 PayPal, 2 credit card, 3 Zong, 4 Google in-app, 7 bill to mobile), or the one Method asks for (999: all but in-app). */
	private void paymentMethods(Conn c, Msg m, Account a) {
		int[] codes = { 1, 2, 3, 4, 7 };
		String[] titles = { "PayPal", "Credit card", "Zong", "Google Play", "Bill to mobile" };
		int method = m.i("Method", -1);
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < codes.length; i++) {
			if (method < 0 || method == codes[i] || (method == 999 && codes[i] != 4)) {
				shown.add(i);
			}
		}
		Msg r = list("PaymentMethods", shown.size());
		for (int n = 0; n < shown.size(); n++) {
			int i = shown.get(n), code = codes[i];
			String k = "Elements" + n + ".";
			r.p(k + "Code", code).p(k + "Currency", m.getOrDefault("Currency", "5")).p(k + "MethodTitle", titles[i]).p(k + "Custom", a.id)
					.p(k + "PaymentOptions.~Count", 3);
			if (code == 3) {
				r.p(k + "BaseUrl", base + "pay/");
			}
			for (int o = 0; o < 3; o++) {
				String p = k + "PaymentOptions" + o + ".";
				int coins = new int[] { 5000, 12000, 30000 }[o];
				r.p(p + "Code", code).p(p + "Text", coins + " coins").p(p + "Amount", new String[] { "4.99", "9.99", "19.99" }[o])
						.p(p + "CurrencySymbol", "$").p(p + "CreditsAmount", coins).p(p + "Bonus", new String[] { "", "20%", "50%" }[o])
						.p(p + "Description", coins + " gold coins").p(p + "IconURL", base + "pay/gold.png").p(p + "BestValue", o == 2)
						.p(p + "ProductId", 100 + o).p(p + "Quantity", coins).p(p + "URI", "gold" + coins);
			}
		}
		reply(c, m, r);
	}

	private void serveHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// Facebook's graph picture of a user, /<uid>/picture, which the device routes here
		path = path.endsWith("/picture") ? "/avatars/facebook.png" : path;
		byte[] body;
		int status = 200;
		if (path.equals("/log")) {
			String log = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			System.out.println("client error log: " + log.substring(0, Math.min(400, log.length())));
			clientErrors.add(log);
			body = "OK".getBytes(StandardCharsets.UTF_8);
		} else {
			File f = new File(WWW, path);
			if (path.contains("..") || !f.isFile()) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else {
				body = Files.readAllBytes(f.toPath());
				ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=utf-8");
			}
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
