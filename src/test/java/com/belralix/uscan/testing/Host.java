package com.belralix.uscan.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcistub.SimulatedDongle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;

/**
 * The host's part, for the tests and the start: storage mounted, Bluetooth on, the dongle stand-in paired (its
 * RFCOMM socket is a connection to it), the main looper run while background work goes on. The
 * shadows below are listed in robolectric.properties.
 */
public final class Host {

	public static final String DONGLE_ADDRESS = "00:0A:3A:55:43:01";

	private static SimulatedDongle dongle;
	private static SimulatedDongle.Link link;
	/** The app's activities as Android stacks them, the top first. */
	private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	private Host() {
	}

	/**
	 * Starts the host with Bluetooth on. With paired, the dongle stand-in is bonded, its car from
	 * stubs/vci/vehicle.txt with carLines put in place of the file's lines of the same keyword.
	 */
	public static Application start(boolean paired, String... carLines) throws Exception {
		stack.clear();
		dropSingletons();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// The device's shared storage (shared screenshots go there).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		if (paired)
			pair(carLines);
		return app;
	}

	/** Bonds the dongle stand-in (as the user pairs it in the system's settings), its car as in start. */
	public static void pair(String... carLines) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		List<String> car = new ArrayList<String>();
		for (String line : Files.readAllLines(new File("stubs/vci/vehicle.txt").toPath())) {
			for (String replacement : carLines)
				if (line.split(" ")[0].equals(replacement.split(" ")[0]))
					line = replacement;
			car.add(line);
		}
		File file = File.createTempFile("vehicle", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), car);
		dongle = new SimulatedDongle(file);
		BluetoothDevice device = adapter.getRemoteDevice(DONGLE_ADDRESS);
		shadowOf(device).setName(app.getString(R.string.dongle_prefix) + " VCI");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/**
	 * Robolectric keeps the statics of one test for the next, with a new Application: the app's
	 * singletons (and cached objects of its own types) are dropped so each run starts as a fresh
	 * process would.
	 */
	public static void dropSingletons() throws Exception {
		endBackgroundWork();
		try (Stream<Path> files = Files.walk(Paths.get("target/classes/com/belralix"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = file.toString().replaceFirst("^target/classes/", "").replace('/', '.');
				if (!name.endsWith(".class") || name.contains("$"))
					continue;
				Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader());
				for (Field field : type.getDeclaredFields())
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
							&& field.getType().getName().startsWith("com.belralix.") && !field.getType().isEnum()) {
						field.setAccessible(true);
						// a receiver made when its class loads (DiagnosticsNavigationEvent's) is made anew:
						// the last run's one still holds its listener and an undelivered navigation
						if (BroadcastReceiver.class.isAssignableFrom(field.getType())) {
							Constructor<?> made = field.getType().getDeclaredConstructor();
							made.setAccessible(true);
							field.set(null, made.newInstance());
						} else
							field.set(null, null);
					}
			}
		}
	}

	/**
	 * The last run's background work ends first, as it would with its process: its dongle link drops
	 * (its app side closes), and the tasks still running on the AsyncTask pool and on the app's own
	 * parallel executor (LEO tasks, web calls, whose results would reach the next run's main looper and
	 * start more) are let finish while the main looper runs.
	 */
	private static void endBackgroundWork() throws Exception {
		if (link != null)
			link.close();
		link = null;
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			quiet = busy() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/** Whether a background task runs or waits, or the main looper has work due. */
	private static boolean busy() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || parallelTasksRunning()
				|| !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Whether UScanParallelAsyncTaskExecutor still runs or holds tasks. */
	private static boolean parallelTasksRunning() throws Exception {
		Object parallel = field(UScanParallelAsyncTaskExecutor.class, "oExecutor", null);
		ReentrantLock lock = (ReentrantLock) field(UScanParallelAsyncTaskExecutor.class, "mLock", parallel);
		lock.lock();
		try {
			if (!((List<?>) field(UScanParallelAsyncTaskExecutor.class, "mWaitingQueue", parallel)).isEmpty())
				return true;
			for (Object thread : (List<?>) field(UScanParallelAsyncTaskExecutor.class, "mExecutingQueue", parallel))
				if (((Thread) thread).isAlive())
					return true;
		} finally {
			lock.unlock();
		}
		return false;
	}

	private static Object field(Class<?> type, String name, Object owner) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 30 s. */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the app's background tasks are done (at a test's end: none reaches the next test). */
	public static void settle() throws Exception {
		runUntil(() -> !busy());
		// what they started on screen (a fade) ends
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Starts the app from its launcher icon: the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Runs the main looper until the top activity starts another; gives that intent. */
	public static Intent started() throws Exception {
		Activity top = stack.peek().get();
		runUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
		return shadowOf(top).getNextStartedActivity();
	}

	/** Waits for the app's next activity and shows it. */
	public static Activity next() throws Exception {
		return show(started());
	}

	/** Shows the app's activity the intent names; the one below is paused and stopped (destroyed once finished). */
	public static Activity show(Intent intent) throws Exception {
		ActivityController<? extends Activity> top = stack.peek();
		if (top != null) {
			top.pause().stop();
			if (top.get().isFinishing())
				stack.pop().destroy();
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.push(Robolectric.buildActivity(type, intent).setup());
		return stack.peek().get();
	}

	/** Runs the main looper until the top activity finishes; the ones below come back until one stays (null: the app is left). */
	public static Activity back() throws Exception {
		runUntil(() -> stack.peek().get().isFinishing());
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty())
				stack.peek().restart().resume();
		}
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** An outside screen the top activity started closes with this result: the activity gets it and comes back. */
	public static void result(Intent started, int resultCode) {
		ActivityController<? extends Activity> top = stack.peek();
		top.pause();
		shadowOf(top.get()).receiveResult(started, resultCode, null);
		top.resume();
	}

	/** The roots of what is on screen: the top activity's window, then its open dialogs. */
	private static List<View> screen() {
		Activity top = stack.peek().get();
		List<View> roots = new ArrayList<View>();
		roots.add(top.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.getOwnerActivity() == top)
				roots.add(dialog.getWindow().getDecorView());
		return roots;
	}

	/** The texts shown on screen, in order. */
	public static List<String> texts() {
		List<TextView> views = new ArrayList<TextView>();
		for (View root : screen())
			collect(root, views);
		List<String> texts = new ArrayList<String>();
		for (TextView view : views)
			if (view.getText().length() > 0)
				texts.add(view.getText().toString());
		return texts;
	}

	/** Waits for the view with this text on the topmost window, and taps it (a list row: its item); what it posts runs. */
	public static void tap(String text) throws Exception {
		View[] found = new View[1];
		try {
			runUntil(() -> (found[0] = onTop(text)) != null);
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" is not on top: " + texts());
		}
		View view = found[0];
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else
			view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View onTop(String text) {
		List<View> roots = screen();
		List<TextView> views = new ArrayList<TextView>();
		collect(roots.get(roots.size() - 1), views);
		for (TextView view : views)
			if (view.getText().toString().equals(text))
				return view;
		return null;
	}

	/** Types the text into the shown text field of the topmost window. */
	public static void type(String text) {
		List<View> roots = screen();
		List<TextView> views = new ArrayList<TextView>();
		collect(roots.get(roots.size() - 1), views);
		for (TextView view : views)
			if (view instanceof EditText) {
				view.setText(text);
				return;
			}
		throw new AssertionError("no text field on screen: " + texts());
	}

	private static void collect(View view, List<TextView> views) {
		if (!view.isShown())
			return;
		if (view instanceof TextView)
			views.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}

	/** Saves what is on screen as a PNG: the activity, its dialogs centred on it (Robolectric's native graphics). */
	public static void screenshot(File file) throws Exception {
		List<View> roots = screen();
		View activity = roots.get(0);
		Bitmap bitmap = Bitmap.createBitmap(activity.getWidth(), activity.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			canvas.save();
			canvas.translate((activity.getWidth() - root.getWidth()) / 2f, (activity.getHeight() - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** BluetoothDevice's insecure RFCOMM socket, which Robolectric does not shadow. */
	@Implements(BluetoothDevice.class)
	public static class DeviceShadow extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			return createRfcommSocketToServiceRecord(uuid);
		}
	}

	/** An RFCOMM socket whose connect() opens a connection to the dongle stand-in. */
	@Implements(BluetoothSocket.class)
	public static class SocketShadow extends ShadowBluetoothSocket {
		private SimulatedDongle.Link socketLink;

		@Implementation
		protected void connect() throws IOException {
			socketLink = link = dongle.connect();
		}

		@Implementation
		protected InputStream getInputStream() {
			return socketLink.getInputStream();
		}

		@Implementation
		protected OutputStream getOutputStream() {
			return socketLink.getOutputStream();
		}

		@Implementation
		protected void close() {
			socketLink.close();
		}
	}
}
