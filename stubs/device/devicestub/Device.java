package devicestub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import de.belrivex.digit.AndroidLauncher;
import de.belrivex.digit.DigIt;

/**
 * Stand-in for the device under Robolectric, which has no GPU and no GL thread: it starts the real
 * AndroidLauncher, hands libGDX the stand-in GL and plays the GL thread's part through the
 * backend's own renderer callbacks, one frame of 1/60 s game time at a time. Touch goes through
 * the game view and keys through the activity, as on a device. Robolectric's MediaPlayer is told
 * that every music file exists.
 */
public final class Device {
	public static final int WIDTH = 1600;
	public static final int HEIGHT = 960;
	private static final long FRAME_NANOS = 1_000_000_000L / 60;

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher activity;
	public final AndroidGraphics graphics;
	private final GL10 gl10 = StubGL.gl10();
	private final Field lastFrameTime;

	private Device(ActivityController<AndroidLauncher> controller) throws ReflectiveOperationException {
		this.controller = controller;
		this.activity = controller.get();
		this.graphics = (AndroidGraphics) Gdx.graphics;
		lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
		lastFrameTime.setAccessible(true);
	}

	/** Starts the launcher and its surface: create() and resize() run, the splash screen shows. */
	public static Device start() throws ReflectiveOperationException {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Device d = new Device(Robolectric.buildActivity(AndroidLauncher.class).setup());
		d.graphics.setGL20(StubGL.gl20());
		d.graphics.onSurfaceCreated(d.gl10, null);
		d.graphics.onSurfaceChanged(d.gl10, WIDTH, HEIGHT);
		return d;
	}

	public DigIt game() {
		return activity.getGame();
	}

	/** One frame: the main thread's messages, then posted runnables, input and render(). */
	public Device frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				lastFrameTime.setLong(graphics, System.nanoTime() - FRAME_NANOS);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			graphics.onDrawFrame(gl10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	public Device seconds(float s) {
		return frames(Math.round(s * 60));
	}

	/**
	 * Frames until the condition holds; fails after the given seconds of game time. Each frame also
	 * leaves the game's loader thread 2 ms of real time, as a device's frames would.
	 */
	public Device until(BooleanSupplier condition, float maxSeconds) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i > maxSeconds * 60)
				throw new AssertionError("condition not reached in " + maxSeconds + " s");
			frames(1);
			Thread.sleep(2);
		}
		return this;
	}

	/** A finger down at a point of the 1600x960 stage (y up), held for a frame, then up. */
	public Device touch(float stageX, float stageY) {
		return press(stageX, stageY, 1);
	}

	public Device press(float stageX, float stageY, int heldFrames) {
		long t = SystemClock.uptimeMillis();
		float y = HEIGHT - stageY;
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stageX, y, 0));
		frames(heldFrames);
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, stageX, y, 0));
		return frames(1);
	}

	/** An Android key pressed and released, each followed by a frame. */
	public Device key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return frames(1);
	}

	/**
	 * Android's part when the app starts another app's screen for a result: that screen runs and its
	 * result goes back to the launcher.
	 */
	public Device runStartedForResult() throws ClassNotFoundException {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity other = Robolectric.buildActivity(screen, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		return frames(1);
	}

	/**
	 * Finishing waits for the GL thread to pause and dispose the game, so frames are rendered from
	 * another thread meanwhile.
	 */
	public void finish() throws InterruptedException {
		activity.finish();
		AtomicBoolean stop = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			while (!stop.get()) {
				graphics.onDrawFrame(gl10);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "test-GLThread");
		glThread.start();
		try {
			controller.pause().stop().destroy();
		} finally {
			stop.set(true);
			glThread.join();
		}
	}
}
