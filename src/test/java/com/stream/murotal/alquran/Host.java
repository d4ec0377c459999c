package com.stream.murotal.alquran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part, as a phone does it, for the start command and the tests: launches the
 * manifest's launcher, performs a user's actions, starts the activities the app asks for, creates,
 * starts and binds the app's services, and shows each screen as text and as a PNG.
 */
public final class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	/** Every activity intent the app started, in order. */
	public final List<Intent> startedActivities = new ArrayList<>();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private final Map<ComponentName, Service> services = new HashMap<>();
	private int startId;
	private int shots;

	public Host() {
		// a phone's storage is mounted, and its decoders read the audio files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			final String key = "fd:" + System.identityHashCode(fd) + "@" + offset;
			try {
				final ByteBuffer head = ByteBuffer.allocate(HEAD);
				new FileInputStream(fd).getChannel().read(head, offset);
				decoded(key, Arrays.copyOf(head.array(), head.position()));
			} catch (final IOException e) {
				// an unreadable descriptor: nothing to decode
			}
			return key;
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			final Integer duration = decoded.get(decode(source));
			// a live stream has no end
			return duration == null ? null : new ShadowMediaPlayer.MediaInfo(duration < 0 ? Integer.MAX_VALUE : duration, 10);
		});
		try {
			final ServiceInfo[] declared = app.getPackageManager().getPackageInfo(
					app.getPackageName(), PackageManager.GET_SERVICES).services;
			if (declared != null) {
				for (final ServiceInfo info : declared) {
					service(new ComponentName(app.getPackageName(), info.name));
				}
			}
		} catch (final PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates the service on first use and registers its binder for the app's bindService. */
	public Service service(final ComponentName component) {
		Service service = services.get(component);
		if (service == null) {
			try {
				service = Robolectric.buildService(Class.forName(component.getClassName())
						.asSubclass(Service.class), new Intent().setComponent(component)).create().get();
			} catch (final ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(component, service);
			final IBinder binder = service.onBind(new Intent().setComponent(component));
			if (binder != null) {
				// the intent with just the component, and with each action the service declares
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
						new Intent().setComponent(component), component, binder);
				for (final IntentFilter filter : shadowOf(app.getPackageManager())
						.getIntentFiltersForService(component)) {
					for (int i = 0; i < filter.countActions(); i++) {
						shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
								new Intent(filter.getAction(i)).setComponent(component), component, binder);
					}
				}
			}
		}
		return service;
	}

	private static final int HEAD = 8192;
	/** Duration in ms of each data source the decoders read, -1 for a live stream. */
	private static final Map<String, Integer> decoded = new HashMap<>();

	/** A path, an address or an asset's descriptor: reads its head as a decoder would. */
	static String decode(final DataSource source) {
		final String key;
		try {
			final java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			key = (String) field.get(source);
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// a descriptor was read as it was handed over; a path or an address is read each time
		if (!key.startsWith("fd:")) {
			decoded.remove(key);
			try (InputStream in = key.startsWith("http") ? new URL(key).openStream() : new FileInputStream(key)) {
				decoded(key, in.readNBytes(HEAD));
			} catch (final IOException e) {
				// no such file: nothing to decode
			}
		}
		return key;
	}

	/**
	 * A WAV file's length from its format and data chunks (a data chunk of unknown size is a live
	 * stream) and its tags from its LIST INFO chunk, for MediaPlayer and MediaMetadataRetriever.
	 */
	private static void decoded(final String key, final byte[] head) {
		final ByteBuffer wav = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		if (head.length < 12 || wav.getInt(0) != 0x46464952) {
			return;
		}
		final DataSource source = DataSource.toDataSource(key);
		long byteRate = 0;
		for (int at = 12; at + 8 <= head.length; ) {
			final String id = new String(head, at, 4, StandardCharsets.US_ASCII);
			final long size = wav.getInt(at + 4) & 0xffffffffL;
			if (id.equals("fmt ")) {
				byteRate = wav.getInt(at + 16) & 0xffffffffL;
			} else if (id.equals("data")) {
				final int ms = size == 0 || size >= 0x7fff0000L || byteRate == 0 ? -1 : (int) (size * 1000 / byteRate);
				decoded.put(key, ms);
				ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
						String.valueOf(ms));
				return;
			} else if (id.equals("LIST") && new String(head, at + 8, 4, StandardCharsets.US_ASCII).equals("INFO")) {
				for (int tag = at + 12; tag + 8 <= Math.min(head.length, at + 8 + size); ) {
					final int length = wav.getInt(tag + 4);
					final String value = new String(head, tag + 8, Math.min(length, head.length - tag - 8),
							StandardCharsets.UTF_8).replace("\0", "").trim();
					final int keyCode = TAGS.indexOf(new String(head, tag, 4, StandardCharsets.US_ASCII));
					if (keyCode >= 0) {
						ShadowMediaMetadataRetriever.addMetadata(source, TAG_KEYS[keyCode / 5], value);
					}
					tag += 8 + length + (length & 1);
				}
			}
			at += 8 + (int) size + (int) (size & 1);
		}
	}

	/** MediaMetadataRetriever reading a path or an address: the decoder reads its head first. */
	@Implements(MediaMetadataRetriever.class)
	public static class Retriever extends ShadowMediaMetadataRetriever {
		@Implementation
		@Override
		protected void setDataSource(final String path, final Map<String, String> headers) {
			decode(DataSource.toDataSource(path));
			super.setDataSource(path, headers);
		}

		@Implementation
		@Override
		protected void setDataSource(final String path) {
			decode(DataSource.toDataSource(path));
			super.setDataSource(path);
		}
	}

	private static final String TAGS = "INAM IART IPRD ICRD IGNR";
	private static final int[] TAG_KEYS = { MediaMetadataRetriever.METADATA_KEY_TITLE,
			MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM,
			MediaMetadataRetriever.METADATA_KEY_YEAR, MediaMetadataRetriever.METADATA_KEY_GENRE };

	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity start(final Intent intent) {
		startedActivities.add(intent);
		final Class<? extends Activity> screen;
		if (intent.getComponent() == null) {
			// an implicit intent (share): another app of the phone would take it
			System.out.println("(to another app: " + intent + " " + intent.getExtras() + ")");
			return current();
		}
		try {
			screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (final ClassNotFoundException e) {
			System.out.println("(not in the build: " + intent.getComponent().getClassName() + ")");
			return current();
		}
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		screens.push(Robolectric.buildActivity(screen, intent).setup());
		settle();
		return current();
	}

	public Activity current() {
		return screens.isEmpty() ? null : screens.peek().get();
	}

	/** Runs what the app posted and hands on the activities and services it started. */
	public void settle() {
		for (int quiet = 0; quiet < 3; ) {
			shadowOf(Looper.getMainLooper()).idle();
			final Intent service = shadowOf(app).getNextStartedService();
			final Intent activity = shadowOf(app).getNextStartedActivity();
			if (service != null) {
				service(service.getComponent()).onStartCommand(service, 0, ++startId);
			}
			if (activity != null) {
				start(activity);
			}
			if (service == null && activity == null) {
				quiet++;
				sleep(10);
			} else {
				quiet = 0;
			}
		}
	}

	/** Lets the given time pass for the app's clocks and threads. */
	public void waitFor(final double seconds) {
		for (long ms = 0; ms < seconds * 1000; ms += 50) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		settle();
	}

	/**
	 * One user action: "tap:TEXT", "tap:#view_id", "long:TEXT>ITEM" (long-press and pick from the
	 * context menu), "menu:item_id", "back" or "wait:SECONDS".
	 */
	public void perform(final String action) {
		final String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
		final String arg = action.substring(verb.length() + (action.contains(":") ? 1 : 0));
		switch (verb) {
		case "tap":
			tap(arg.startsWith("#") ? find(root(), id(arg.substring(1))) : findText(root(), arg));
			break;
		case "long":
			findText(root(), arg.substring(0, arg.indexOf('>'))).showContextMenu();
			settle();
			tap(findText(root(), arg.substring(arg.indexOf('>') + 1)));
			break;
		case "menu":
			shadowOf(current()).clickMenuItem(id(arg));
			break;
		case "back":
			back();
			break;
		case "wait":
			waitFor(Double.parseDouble(arg));
			break;
		default:
			throw new IllegalArgumentException("unknown action: " + action);
		}
		settle();
	}

	public void back() {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.onBackPressed();
			return;
		}
		current().onBackPressed();
		settle();
		if (current().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (!screens.isEmpty()) {
				screens.peek().restart().resume();
				settle();
			}
		}
	}

	public void tap(final View view) {
		if (view.getParent() instanceof AdapterView) {
			final AdapterView<?> list = (AdapterView<?>) view.getParent();
			final int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			View target = view;
			while (!target.isClickable() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			target.performClick();
		}
		settle();
	}

	public int id(final String name) {
		final int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
	}

	/** The showing dialog's window, else the current screen's. */
	public View root() {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	public View find(final View root, final int id) {
		final View view = root.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
		}
		return view;
	}

	public View findText(final View root, final String text) {
		final List<View> found = new ArrayList<>();
		collect(root, text, found, null);
		if (found.isEmpty()) {
			throw new AssertionError("no view shows \"" + text + "\":\n" + texts());
		}
		// the row of a list, or the view itself
		View view = found.get(0);
		while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)
				&& view.getParent() != root) {
			view = (View) view.getParent();
		}
		return view.getParent() instanceof AdapterView ? view : found.get(0);
	}

	/** The visible texts of the current screen, its dialog and the latest toast. */
	public String texts() {
		final StringBuilder out = new StringBuilder();
		if (current() == null) {
			return "(app closed)\n";
		}
		out.append("== ").append(current().getClass().getSimpleName()).append('\n');
		collect(current().getWindow().getDecorView(), null, null, out);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("-- dialog\n");
			collect(dialog.getWindow().getDecorView(), null, null, out);
		}
		if (ShadowToast.getLatestToast() != null) {
			out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	private void collect(final View view, final String text, final List<View> found,
			final StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			final String shown = ((TextView) view).getText().toString();
			if (out != null) {
				out.append("  ").append(shown.replace("\n", " | ")).append('\n');
			}
			if (found != null && shown.equals(text)) {
				found.add(view);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text, found, out);
			}
		}
	}

	/** Draws the current screen (and its dialog) into target/screens/NN-name.png. */
	public File screenshot(final String name) throws Exception {
		final View root = root();
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()),
				Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		final File file = new File("target/screens", String.format("%02d-%s.png", ++shots,
				name.replaceAll("[^A-Za-z0-9_.-]+", "_")));
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return file;
	}

	private static void sleep(final long ms) {
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
