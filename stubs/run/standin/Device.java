package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import com.telletia.farmslot.screens.SelectAddressActivity;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.utils.UrlBitmapFactory;

/**
 * Stand-in for the device: it runs the app's launcher under Robolectric and plays the system's part,
 * starting the activities the app asks for, finishing them, handing results back, handing a
 * SurfaceView's holder callbacks to the view, loading a WebView's pages as its web engine, and
 * letting time pass for the app's own threads.
 * Tests drive it through its methods; main() takes typed commands (see HELP) on standard input.
 */
public class Device {
	static final String HELP = "tap ID | press ID [N] | long ID [N] | item LISTID N | type ID TEXT | back | menu ITEMID | touch X Y | shot FILE | wait MS"
			+ " | home | launch | broadcast ACTION [KEY=TEXT|KEY=#INT]... | network on|off | quit";

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/** The intents as the app sent them (an implicit one has no component), which a result names. */
	private final List<Intent> requested = new ArrayList<>();
	/** The intents that no screen of this app answers, in the order the app sent them. */
	public final List<Intent> outside = new ArrayList<>();
	private boolean home;
	/** The page each WebView was last seen loading. */
	private final Map<WebView, String> browsed = new WeakHashMap<>();
	private final Map<SurfaceView, BitmapSurface> surfaces = new WeakHashMap<>();

	/** The device's network: Facebook's graph (profile pictures) is reached through the stand-in server's HTTP side. */
	private static final ProxySelector NET = new ProxySelector() {
		@Override
		public List<Proxy> select(URI uri) {
			URI http = URI.create(UrlBitmapFactory.baseUrl);
			return List.of("graph.facebook.com".equals(uri.getHost()) && http.getHost() != null
					? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(http.getHost(), http.getPort())) : Proxy.NO_PROXY);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		}
	};

	public Device() {
		ProxySelector.setDefault(NET);
		// a phone: it lists the telephony feature, which the mobile payments ask for
		android.content.pm.FeatureInfo phone = new android.content.pm.FeatureInfo();
		phone.name = "android.hardware.telephony";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(phone);
		launch();
	}

	/** The app's data folder (files, databases, preferences), kept as a device keeps it between starts. */
	public static void copyData(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(q);
				else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public static Path dataDir() {
		return RuntimeEnvironment.getApplication().getDataDir().toPath();
	}

	/** Starts the manifest's launcher, as a tap on the app's icon does. */
	public void launch() {
		start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SelectAddressActivity.class), -1);
		settle(200);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The activities that no screen of this app answers (a browser, a mail app) are only reported. */
	private void start(Intent intent, int requestCode) {
		try {
			android.content.pm.ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (intent.getComponent() == null && ri == null) {
				System.out.println("outside the app: " + intent);
				outside.add(intent);
				return;
			}
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !stack.isEmpty()) {
				// the app's task is already there: the launcher only brings it to the front
				if (home) stack.get(stack.size() - 1).restart().resume();
				home = false;
				return;
			}
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : ri.activityInfo.name;
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				// the screens above its running instance end; so does it, unless single-top: then it takes the intent
				int i = 0;
				while (i < stack.size() && stack.get(i).get().getClass() != cls) i++;
				boolean singleTop = (ri != null && ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
				for (int j = i; j < stack.size(); j++) if (j > i || !singleTop) stack.get(j).get().finish();
				if (i < stack.size() && singleTop) {
					stack.get(i).newIntent(intent);
					return;
				}
			}
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(intent));
			stack.add(c);
			requestCodes.add(requestCode);
			requested.add(intent);
			c.setup();
			attachSurfaces(c.get().getWindow().getDecorView());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A device calls the holder callbacks of each SurfaceView once it has a surface. */
	private void attachSurfaces(View v) {
		if (v instanceof SurfaceView) {
			BitmapSurface h = new BitmapSurface(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
			surfaces.put((SurfaceView) v, h);
			for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
				cb.surfaceCreated(h);
				cb.surfaceChanged(h, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) attachSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/**
	 * Lets ms of the main looper's time pass, running its due work in steps; the app's own threads
	 * run in real time, a quarter of each step, so the screens' timers run four times as fast.
	 */
	public void settle(long ms) {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			step();
			if (top() != null) browse(screenRoot());
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Settles until the top activity is a screen of that class, for at most ms; true when it is. */
	public boolean waitFor(Class<? extends Activity> screen, long ms) {
		for (long t = 0; t < ms && !screen.isInstance(top()); t += 100) settle(100);
		return screen.isInstance(top());
	}

	/**
	 * The web engine: a WebView's new page is fetched over HTTP, its start and end are told to the
	 * view's client, and a page's refresh to another URL is a navigation the client may take over.
	 */
	private void browse(View v) {
		if (v instanceof WebView) {
			WebView wv = (WebView) v;
			String url = shadowOf(wv).getLastLoadedUrl();
			if (url == null || url.equals(browsed.put(wv, url))) return;
			WebViewClient client = shadowOf(wv).getWebViewClient();
			client.onPageStarted(wv, url, null);
			try (InputStream in = new URL(url).openStream()) {
				Matcher refresh = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				client.onPageFinished(wv, url);
				String next = refresh.find() ? URI.create(url).resolve(refresh.group(1)).toString() : null;
				if (next != null && !client.shouldOverrideUrlLoading(wv, next)) wv.loadUrl(next);
			} catch (IOException e) {
				client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, e.toString(), url);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) browse(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Starts what the app asked to start and removes what it finished. */
	private void step() {
		Activity top;
		while ((top = top()) != null) {
			IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				start(next.intent, next.requestCode);
				continue;
			}
			int finished = -1;
			for (int i = stack.size() - 1; i >= 0 && finished < 0; i--) if (stack.get(i).get().isFinishing()) finished = i;
			if (finished < 0) return;
			ActivityController<? extends Activity> c = stack.remove(finished);
			int requestCode = requestCodes.remove(finished);
			Intent intent = requested.remove(finished);
			boolean wasTop = finished == stack.size();
			if (wasTop) c.pause().stop();
			c.destroy();
			if (wasTop && !stack.isEmpty()) {
				Activity caller = top();
				if (requestCode >= 0) {
					shadowOf(caller).receiveResult(intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				stack.get(stack.size() - 1).restart().resume();
			}
		}
	}

	/** The shown dialog, if any, else the top activity's window. */
	private View screenRoot() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** The top activity's shown dialog, if any. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// on screen: a hidden (hide()) or dismissed dialog may still say isShowing() (FarmSlotDialog keeps its own flag)
			View decor = shown.get(i).getWindow().getDecorView();
			Context c = shown.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (shown.get(i).isShowing() && decor.isAttachedToWindow() && decor.getVisibility() == View.VISIBLE && c == top()) return shown.get(i);
		}
		return null;
	}

	public View find(String idName) {
		int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
		if (id == 0) id = android.content.res.Resources.getSystem().getIdentifier(idName, "id", "android");
		View v = id == 0 ? null : screenRoot().findViewById(id);
		if (v == null && id != 0) v = top().findViewById(id);
		if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + screen());
		return v;
	}

	/** The top activity and the texts that it and its shown dialog show. */
	public String screen() {
		Activity a = top();
		if (a == null) return "(no activity)";
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(":");
		texts(a.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append("\n  dialog:");
			texts(d.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getLatestToast() != null) sb.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText().toString().replace('\n', ' ')).append(']');
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		if (v instanceof GameGenView && ((GameGenView) v).stage != null) canvasTexts(((GameGenView) v).stage, sb);
	}

	/** The labels that a game view draws on its canvas, which are no views of their own. */
	private void canvasTexts(UIComponent c, StringBuilder sb) {
		if (c == null || !c.isVisible()) return;
		if (c instanceof UILabel && ((UILabel) c).getText() != null && !((UILabel) c).getText().isEmpty()) {
			sb.append(" [").append(((UILabel) c).getText().replace('\n', ' ')).append(']');
		}
		for (int i = 0; c instanceof Group && i < ((Group) c).numOfChildren(); i++) {
			try {
				canvasTexts(((Group) c).getChildAt(i), sb);
			} catch (IndexOutOfBoundsException e) {
				return; // the game thread removed a child meanwhile
			}
		}
	}

	/** Runs one typed command, then lets a second pass, and returns the screen. */
	public String run(String line) throws Exception {
		ShadowToast.reset();
		String[] w = line.trim().split("\\s+", 3);
		switch (w[0]) {
		case "tap":
			find(w[1]).performClick();
			break;
		case "item": {
			AdapterView<?> list = (AdapterView<?>) find(w[1]);
			int n = Integer.parseInt(w[2]);
			list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
			break;
		}
		case "type":
			((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "back": {
			// the key goes to the shown window, whose onKeyDown/onKeyUp see it as on a device
			android.view.Window.Callback to = dialog() != null ? dialog() : top();
			to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		}
		case "menu":
			shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(w[1], "id", top().getPackageName()));
			break;
		case "touch":
			touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			break;
		case "press":
			press(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
			break;
		case "long":
			shown(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0).performLongClick();
			break;
		case "shot":
			shot(w[1]);
			break;
		case "wait":
			settle(Long.parseLong(w[1]));
			return screen();
		case "home":
			home = true;
			stack.get(stack.size() - 1).pause().stop();
			break;
		case "launch":
			launch();
			break;
		case "broadcast": {
			Intent i = new Intent(w[1]);
			for (String kv : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
				String[] p = kv.split("=", 2);
				if (p[1].startsWith("#")) i.putExtra(p[0], Integer.parseInt(p[1].substring(1)));
				else i.putExtra(p[0], p[1]);
			}
			top().getApplication().sendBroadcast(i);
			break;
		}
		case "network":
			network(w[1].equals("on"));
			break;
		default:
			return HELP;
		}
		settle(1000);
		return screen();
	}

	/** The active network comes or goes, and the system tells the app's receivers. */
	public void network(boolean on) {
		Activity a = top();
		NetworkInfo ni = ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? ni : null);
		a.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
	}

	public void touch(float x, float y) {
		View game = find("GameView");
		long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger on the middle of the n-th shown view with that id (0: the first), for views that take touches themselves. */
	public void press(String idName, int n) {
		View v = shown(idName, n);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** The n-th shown view with that id (0: the first). */
	private View shown(String idName, int n) {
		List<View> views = new ArrayList<>();
		collect(screenRoot(), top().getResources().getIdentifier(idName, "id", top().getPackageName()), views);
		if (n >= views.size()) throw new IllegalArgumentException("no view " + idName + " " + n + " on " + screen());
		return views.get(n);
	}

	private static void collect(View v, int id, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	public void shot(String file) throws Exception {
		View root = screenRoot();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		for (Map.Entry<SurfaceView, BitmapSurface> e : surfaces.entrySet()) if (e.getKey().getRootView() == root && e.getKey().isShown()) e.getValue().drawOn(canvas, e.getKey());
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A surface whose frames are drawn into a bitmap, which shot copies to where its view is. */
	static class BitmapSurface extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Bitmap bitmap;
		private final ReentrantLock frame = new ReentrantLock();

		BitmapSurface(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			frame.lock();
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame.unlock();
		}

		void drawOn(Canvas canvas, View view) {
			int[] xy = new int[2];
			view.getLocationInWindow(xy);
			frame.lock();
			try {
				canvas.drawBitmap(bitmap, xy[0], xy[1], null);
			} finally {
				frame.unlock();
			}
		}
	}

	/**
	 * A device decodes the image that MediaStore is asked for; Robolectric's own shadow hands back a
	 * blank bitmap, which would hide all the art that BmpResourceManager loads this way.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodingMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			try (InputStream in = cr.openInputStream(url)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/** The Robolectric session that main() runs: the device reads commands until quit. */
	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w480dp-h800dp", shadows = DecodingMedia.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		@Test
		public void play() throws Exception {
			Path kept = Paths.get("target/device-data");
			if (Files.isDirectory(kept)) copyData(kept, dataDir());
			Device device = new Device();
			device.settle(3000);
			System.out.println(device.screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
				if (line.isBlank()) continue;
				try {
					System.out.println(device.run(line));
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
			}
			copyData(dataDir(), kept);
		}
	}

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
	}
}
