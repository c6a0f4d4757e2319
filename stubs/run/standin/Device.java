package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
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
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import com.telletia.farmslot.screens.SelectAddressActivity;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.components.canvas.GameGenView;

/**
 * Stand-in for the device: it runs the app's launcher under Robolectric and plays the system's part,
 * starting the activities the app asks for, finishing them, handing results back, handing a
 * SurfaceView's holder callbacks to the view, and letting time pass for the app's own threads.
 * Tests drive it through its methods; main() takes typed commands (see HELP) on standard input.
 */
public class Device {
	static final String HELP = "tap ID | item LISTID N | type ID TEXT | back | menu ITEMID | touch X Y | shot FILE | wait MS | quit";

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final Map<SurfaceView, BitmapSurface> surfaces = new WeakHashMap<>();

	/** Starts the manifest's launcher, as a tap on the app's icon does. */
	public Device() {
		start(new Intent(Intent.ACTION_MAIN).setClass(org.robolectric.RuntimeEnvironment.getApplication(), SelectAddressActivity.class), -1);
		settle(200);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The activities that no screen of this app answers (a browser, a mail app) are only reported. */
	private void start(Intent intent, int requestCode) {
		try {
			android.content.pm.ResolveInfo ri = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (intent.getComponent() == null && ri == null) {
				System.out.println("outside the app: " + intent);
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
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			requestCodes.add(requestCode);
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
			boolean wasTop = finished == stack.size();
			if (wasTop) c.pause().stop();
			c.destroy();
			if (wasTop && !stack.isEmpty()) {
				Activity caller = top();
				if (requestCode >= 0) {
					shadowOf(caller).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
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

	/** The last dialog whose window is on the screen (a dialog may answer isShowing() its own way). */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			View window = shown.get(i).getWindow().getDecorView();
			if (window.isAttachedToWindow() && window.getVisibility() == View.VISIBLE) return shown.get(i);
		}
		return null;
	}

	public View find(String idName) {
		int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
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
		case "back":
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				// the back key, as a device sends it, to the screen's own key handling
				if (dialog() != null) dialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
				else top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
			}
			break;
		case "menu":
			shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(w[1], "id", top().getPackageName()));
			break;
		case "touch":
			touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			break;
		case "shot":
			shot(w[1]);
			break;
		case "wait":
			settle(Long.parseLong(w[1]));
			return screen();
		default:
			return HELP;
		}
		settle(1000);
		return screen();
	}

	public void touch(float x, float y) {
		View game = find("GameView");
		long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	public void shot(String file) throws Exception {
		View root = screenRoot();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		for (Map.Entry<SurfaceView, BitmapSurface> e : surfaces.entrySet()) if (dialog() == null && e.getKey().isShown()) e.getValue().drawOn(canvas, e.getKey());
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
		}
	}

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
	}
}
