/*
 * Hosts an OpenGL ES 2 drawing surface for the game: it sets up EGL on the render thread, turns
 * Android surface lifecycle callbacks into calls on abstract thread controls, and paces frames at
 * about 33 ms. Input arrives on the UI thread and is stored in fields and small ring buffers:
 * touch positions and masks, key codes, characters, trackball totals and stick values. The touch,
 * key, character, trackball and sensor handlers raise eventCount when they store something. Once
 * per frame, dispatchPendingInput runs on the render thread and passes whatever changed to the
 * Game engine before its update and draw. Subclasses supply startThread, haltThread, pauseThread
 * and resumeThread; their render loop calls initEgl once and then renderFrame repeatedly, as
 * ThreadedRenderView does.
 */
package mojo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public abstract class EglSurfaceView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback {

	protected Game engine;
	protected SurfaceHolder holder;
	/**
	 * Change counter raised by the input handlers when they store something; dispatchPendingInput
	 * compares it with lastChangeCount to skip frames that have no new input.
	 */
	int eventCount;
	Display display;
	protected int surfaceWidth;
	protected int surfaceHeight;
	/**
	 * Margins set by setOverscan; they are subtracted from raw touch coordinates before scaling.
	 */
	private int overscanY;//px
	private int overscanX;
	private float accelX, accelY, accelZ;
	private int sensorEventCount;
	/**
	 * Size the GL viewport was last set to. Zero means EGL has not been set up yet, or was torn
	 * down by destroyRendering; surfaceChanged and pauseIfRunning both test this.
	 */
	static int viewWidth, viewHeight;
	static float screenDpi;
	static EGL10 egl;
	static EGLDisplay eglDisplay;
	static EGLConfig eglConfig;
	static EGLContext eglContext;
	static EGLSurface eglSurface;
	/**
	 * Read and written from both the UI thread and the render thread, hence volatile.
	 */
	static volatile boolean suspended;
	static volatile boolean exitRequested;
	static volatile boolean destroyed;
	static boolean hasFocus;
	static boolean surfaceExists;
	static boolean fixedSize;
	static int fixedWidth, fixedHeight;
	/**
	 * Write and read positions in charQueue; both wrap with & 63, and equal positions mean nothing
	 * is waiting.
	 */
	private int charWritePos;
	private int charReadPos;
	private float trackballDx;
	private float trackballDy;
	private float sentTrackballDx;
	private float sentTrackballDy;
	static boolean managedDevice;
	private int configStateA;
	private int configStateB;
	private int configStateC;
	private int configStateD;
	private int lastChangeCount;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private int sensorDelayCounter;
	/**
	 * Game.frameCount at the last ACTION_DOWN, or -1 before any touch.
	 */
	private int touchDownStamp = -1;
	private int touchPointerId;
	private int pendingTouchUp;
	private int keyReadPos;
	private int touchDownX;
	private int touchDownY;
	/**
	 * Surface pixels per view pixel, recomputed in surfaceChanged, onSizeChanged and
	 * updateViewport.
	 */
	private float touchScaleX;
	private float touchScaleY;
	private float pendingScrollX;
	private float pendingScrollY;
	private int prevTouchMask;
	/**
	 * Bit n is set while the pointer whose id masks to n is down; it is written on the UI thread
	 * and read once per frame by dispatchPendingInput.
	 */
	private volatile int touchActiveMask;
	private boolean resumeSensorPending;
	private boolean sensorRegistered;
	private int sensorReadCount;
	/**
	 * Last known position per pointer slot; pointer ids are folded into 0..15 with & 15, so ids
	 * that differ by 16 share a slot.
	 */
	private final int[] touchX = new int[16], touchY = new int[16];
	// key events; the high bit marks a key release
	final int[] keyQueue = new int[16];
	private final char[] charQueue = new char[64];
	/**
	 * Array handed to handleAxes; six entries are filled: left X and Y, right X and Y, left
	 * trigger, right trigger.
	 */
	private final int[] axisValues = new int[8];
	int axisEventCount;
	private int sentAxisEventCount;
	int lastAxisBits;
	float axisLeftX;
	float axisLeftY;
	float axisRightX;
	float axisRightY;
	float triggerRight;
	float triggerLeft;
	int dpadBits;
	int keyWritePos;

	public EglSurfaceView(Context p_Context) {
		super(p_Context);
	}

	/**
	 * Turns an Android key code into the engine's key number, or -1 for keys the engine does not
	 * take. Fixed keys (back, D-pad, enter, menu, gamepad buttons, delete) return a constant
	 * without modifier bits. Only space, clear, letters and digits carry the shift (131072) and
	 * ctrl (262144) flags. MENU and START both give 1, and DPAD_CENTER, ENTER and SELECT all give
	 * 7.
	 */
	private static int mapKeyCode(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return 2;
		case KeyEvent.KEYCODE_DPAD_UP:
			return 3;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 4;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 5;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 6;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 7;
		case KeyEvent.KEYCODE_DEL:
			return 65544;
		case KeyEvent.KEYCODE_MENU:
			return 1;
		case KeyEvent.KEYCODE_BUTTON_A:
			// Button A also sets bit 8 in AppContext.deviceFlags, on press and on release, since
			// onKeyUp maps keys through this method too.
			setButtonFlag();
			return 8;
		case KeyEvent.KEYCODE_BUTTON_B:
			return 9;
		case KeyEvent.KEYCODE_BUTTON_X:
			return 10;
		case KeyEvent.KEYCODE_BUTTON_Y:
			return 11;
		case KeyEvent.KEYCODE_BUTTON_L1:
			return 14;
		case KeyEvent.KEYCODE_BUTTON_R1:
			return 15;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			return 12;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			return 13;
		case KeyEvent.KEYCODE_BUTTON_START:
			return 1;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			return 7;
		case KeyEvent.KEYCODE_FORWARD_DEL:
			return 65663;
		}

		int metaState = 0;
		if ((event.getMetaState() & (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON)) != 0) {
			metaState |= 131072;
		}
		if ((event.getMetaState() & (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON | KeyEvent.META_CTRL_RIGHT_ON)) != 0) {
			metaState |= 262144;
		}

		if (keyCode == KeyEvent.KEYCODE_SPACE) {
			return metaState | 65568;
		}
		if (keyCode == KeyEvent.KEYCODE_CLEAR) {
			return metaState | 65663;
		}
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			return metaState | 65544;
		}
		// Letters map in order from 65601: KEYCODE_C is two past KEYCODE_A, so it gives 65603, or
		// 65603 | 131072 with shift held.
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			return metaState | (65601 + (keyCode - KeyEvent.KEYCODE_A));
		}
		// Digits map in order from 65584, so KEYCODE_5 gives 65589.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return metaState | (65584 + (keyCode - KeyEvent.KEYCODE_0));
		}
		return -1;
	}

	/**
	 * Reads one attribute of a config into the caller's one-element buffer, and returns p_Default
	 * when the query fails.
	 */
	private static int getConfigAttrib(int[] p_IntBuffer, EGLConfig p_Config, int p_Attrib, int p_Default) {
		return egl.eglGetConfigAttrib(eglDisplay, p_Config, p_Attrib, p_IntBuffer) ? p_IntBuffer[0] : p_Default;
	}

	/**
	 * Returns the first config that passes the scan, or p_Configs[0] when none does or when the
	 * scan is skipped. Below SDK 9 and on the listed Build.MODEL values, no attributes are
	 * checked.
	 */
	private static EGLConfig chooseConfig(EGLConfig[] p_Configs) {
		EGLConfig bestConfig = p_Configs[0];
		boolean scanConfigs;
		if (SDK.sdkVersion >= 9 & !"X10i".equals(Build.MODEL) & !"R800x".equals(Build.MODEL) & !"Droid".equals(Build.MODEL) & !"Milestone".equals(Build.MODEL)
				& !"MB525".equals(Build.MODEL) & !"ME525".equals(Build.MODEL)) {
			scanConfigs = !"NOOKcolor".equals(Build.MODEL) & !"BNRV200".equals(Build.MODEL);
		} else {
			scanConfigs = false;
		}
		if (scanConfigs) {
			int[] intBuf = new int[1];
			for (int i = 0; i < p_Configs.length; ++i) {
				// A config qualifies when its caveat is not the value 12368, it can back a window
				// surface, and it has 8 red bits.
				if (getConfigAttrib(intBuf, p_Configs[i], EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE) != 12368 && (getConfigAttrib(intBuf, p_Configs[i], EGL10.EGL_SURFACE_TYPE, 0)
						& EGL10.EGL_WINDOW_BIT) != 0 && getConfigAttrib(intBuf, p_Configs[i], EGL10.EGL_RED_SIZE, 0) == 8) {
					bestConfig = p_Configs[i];
					break;
				}
			}
		}
		return bestConfig;
	}

	/**
	 * Releases whatever context and surface exist, then builds both again from the first config,
	 * without the chooseConfig scan, and binds them.
	 */
	private void recreateEglContext(EGLConfig[] p_Configs, int[] p_Attribs) {
		if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
			egl.eglDestroyContext(eglDisplay, eglContext);
		}
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
			egl.eglDestroySurface(eglDisplay, eglSurface);
		}
		eglConfig = p_Configs[0];
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, p_Attribs);
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
		egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
	}

	/**
	 * Two-pass query: the first eglChooseConfig call, with a null array, only reports how many
	 * configs match configSpec; the second fills an array of that size. Throws when no config
	 * matches.
	 */
	private EGLConfig[] getEGLConfigs() {
		EGLConfig[] eglConfigs;
		int[] configSpec = { 12352, 4, 12344 };
		int[] numConfigsBuf = new int[1];
		egl.eglChooseConfig(eglDisplay, configSpec, null, 0, numConfigsBuf);
		int numConfigs = numConfigsBuf[0];
		if (numConfigs <= 0) {
			throw new RuntimeException("no EGL config found");
		}
		eglConfigs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(eglDisplay, configSpec, eglConfigs, numConfigs, numConfigsBuf);
		return eglConfigs;
	}

	/**
	 * Unbinds the surface before destroying it. A null surface makes this do nothing, so a
	 * repeated call has no effect.
	 */
	private static void destroyEglSurface() {
		if (eglSurface != null) {
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(eglDisplay, eglSurface);
			eglSurface = null;
		}
	}

	/**
	 * Creates and binds a window surface on the holder only when none exists, then reapplies the
	 * viewport; it pairs with destroyEglSurface, which leaves eglSurface null.
	 */
	private void createEglSurface() {
		if (eglSurface == null) {
			eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
			egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
			applyViewport();
		}
	}

	/**
	 * Uses the static viewWidth and viewHeight, so callers set those first, as initEgl and
	 * updateViewport do.
	 */
	private static void applyViewport() {
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
	}

	/**
	 * Guarded by sensorRegistered so the listener is added at most once between unregisters;
	 * sensorReadCount restarts at zero for each registration.
	 */
	private void registerSensors() {
		if (sensorRegistered) {
			return;
		}
		sensorRegistered = true;
		sensorReadCount = 0;
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	private static void setButtonFlag() {
		AppContext.deviceFlags |= 8;
	}

	/**
	 * Sends sticks and triggers as 16.16 fixed point, e.g. 0.5 becomes 32768. lastAxisBits holds
	 * the last sent combination. Once every axis falls into its dead zone, one all-zero update is
	 * sent, and nothing more is sent until axisEventCount changes.
	 */
	private final void sendAxisState() {
		int axisEvents = this.axisEventCount;
		if (this.sentAxisEventCount != axisEvents || this.lastAxisBits != 0) {
			this.sentAxisEventCount = axisEvents;
			// Example: a stick at 0.2 gives (int)(0.2 * 65536) = 13107, which is under the 16000
			// dead zone, so both axes of that stick become 0. A trigger at 0.1 gives 6553, which
			// is above 5000, so it is kept.
			int leftX = (int) (this.axisLeftX * 65536.0F);
			int leftY = (int) (this.axisLeftY * 65536.0F);
			int rightX = (int) (this.axisRightX * 65536.0F);
			int rightY = (int) (this.axisRightY * 65536.0F);
			int leftTrigger = (int) (this.triggerLeft * 65536.0F);
			int rightTrigger = (int) (this.triggerRight * 65536.0F);

			// dead zones for the sticks and triggers
			if (Math.max(Math.abs(leftX), Math.abs(leftY)) < 16000) {
				leftX = 0;
				leftY = 0;
			}

			if (Math.max(Math.abs(rightX), Math.abs(rightY)) < 16000) {
				rightX = 0;
				rightY = 0;
			}

			if (leftTrigger < 5000) {
				leftTrigger = 0;
			}

			if (rightTrigger < 5000) {
				rightTrigger = 0;
			}

			// The OR of the six values is nonzero when any axis is outside its dead zone. Also
			// ORing lastAxisBits lets exactly one all-zero update through after movement stops.
			int combined = leftX | leftY | rightX | rightY | leftTrigger | rightTrigger;
			if ((combined | this.lastAxisBits) != 0) {
				this.lastAxisBits = combined;
				int[] values = this.axisValues;
				values[0] = leftX;
				values[1] = leftY;
				values[2] = rightX;
				values[3] = rightY;
				values[4] = leftTrigger;
				values[5] = rightTrigger;
				engine.stage.handleAxes(values);
			}
		}
	}

	/**
	 * Registers this view as the SurfaceHolder callback and as AppContext.display, takes the
	 * default display that initEgl, onMeasure and setOverscan read, and looks up the
	 * accelerometer. Below SDK 9 the surface asks for RGB 565 pixels. Focus is requested so that
	 * key events reach dispatchKeyEvent.
	 */
	protected final void init() {
		AppContext.display = this;
		this.engine = AppContext.game;
		this.setKeepScreenOn(true);
		SDK.instance.setFullscreen(this, true);
		this.holder = this.getHolder();
		this.holder.addCallback(this);
		if (SDK.sdkVersion < 9) {
			this.holder.setFormat(PixelFormat.RGB_565);
		}
		this.display = AppContext.activity.getWindowManager().getDefaultDisplay();
		this.sensorManager = (SensorManager) this.getContext().getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.sensorDelayCounter = 0;
		this.sensorReadCount = 0;
		this.configStateA = 1;
		this.configStateB = 0;
		this.configStateC = 0;
		this.configStateD = 1;
		EglSurfaceView.managedDevice = AppContext.activity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	/**
	 * Only sets the flag; ThreadedRenderView overrides this to also request a stop.
	 */
	public void requestExit() {
		EglSurfaceView.exitRequested = true;
	}

	/**
	 * Replays surfaceChanged with the stored size, only while suspended and a surface exists.
	 */
	public final void refreshSurface() {
		if (EglSurfaceView.suspended && EglSurfaceView.surfaceExists) {
			this.surfaceChanged(this.holder, 0, this.surfaceWidth, this.surfaceHeight);
		}
	}

	public void citrus() {}

	/**
	 * Calls pauseThread only when a surface exists, the render thread has started (viewWidth
	 * nonzero), suspended is false and no exit is pending.
	 */
	public final void pauseIfRunning() {
		if (EglSurfaceView.surfaceExists && EglSurfaceView.viewWidth != 0 && !EglSurfaceView.suspended && !EglSurfaceView.exitRequested) {
			this.pauseThread();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Down and up return whatever onKeyDown and onKeyUp return; every other action is reported
		// as handled.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			return this.onKeyDown(event.getKeyCode(), event);
		case KeyEvent.ACTION_UP:
			return this.onKeyUp(event.getKeyCode(), event);
		case KeyEvent.ACTION_MULTIPLE:
			// A repeated ordinary key carries no characters.
			String characters = event.getCharacters();
			if (characters == null) {
				break;
			}
			// At most 64 characters are taken, the size of charQueue; because the write position
			// wraps with & 63, unread entries beyond 64 are overwritten.
			int count = Math.min(characters.length(), 64);
			for (int i = 0; i < count; ++i) {
				char character = characters.charAt(i);
				char[] queue = this.charQueue;
				int writePos = this.charWritePos;
				queue[writePos] = character;
				this.charWritePos = writePos + 1 & 63;
			}
			++this.eventCount;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Non-move actions update only the pointer named in the action. ACTION_MOVE rewrites every
		// present pointer and rebuilds touchActiveMask from them.
		int action = event.getAction();
		int maskedAction = action & MotionEvent.ACTION_MASK;
		boolean released = maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL;
		if (maskedAction != MotionEvent.ACTION_MOVE) {
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			float rawX = event.getX(pointerIndex);
			float rawY = event.getY(pointerIndex);
			// Converts to surface pixels: overscan is removed, negatives clamp to 0, then the
			// value is scaled and rounded. Example: a view 1920 wide, a surface 1280 wide,
			// overscanX 96 and raw x 1056 give (1056 - 96) * 0.6667 + 0.5, so 640.
			int posX = (int) (Math.max(rawX - this.overscanX, 0.0f) * this.touchScaleX + 0.5f);
			int posY = (int) (Math.max(rawY - this.overscanY, 0.0f) * this.touchScaleY + 0.5f);
			int pointerId = event.getPointerId(pointerIndex) & 15;
			this.touchX[pointerId] = posX;
			this.touchY[pointerId] = posY;
			// set for down and pointer-down actions, cleared for up actions
			int downBit = ((maskedAction ^ maskedAction >> 2 ^ 1) & 1) << pointerId;
			// Up and cancel clear the whole mask because keepMask is 0. Other actions keep every
			// other pointer's bit and replace this pointer's bit with downBit.
			int keepMask = released ? 0 : ~(1 << pointerId);
			this.touchActiveMask = this.touchActiveMask & keepMask | downBit;
			int frame = Game.frameCount;
			// A down records pointer, frame and position. An ACTION_UP by the same pointer in the
			// same Game.frameCount packs its position as x | y << 16; for example, x 100 and y 200
			// give 13107300, which dispatchPendingInput passes to onPointerDown. This is needed
			// because touchActiveMask is back to its old value by the time the frame reads it.
			if (maskedAction == MotionEvent.ACTION_DOWN) {
				this.touchPointerId = pointerId;
				this.touchDownStamp = frame;
				this.touchDownX = posX;
				this.touchDownY = posY;
			} else if (maskedAction == MotionEvent.ACTION_UP && this.touchDownStamp == frame && this.touchPointerId == pointerId) {
				this.pendingTouchUp = posX | posY << 16;
			}
		} else {
			int pointerCount = event.getPointerCount();
			int activeMask = 0;
			int pointerIndex = 0;
			while (pointerIndex < pointerCount) {
				float rawX = event.getX(pointerIndex);
				float rawY = event.getY(pointerIndex);
				float offsetX = Math.max(rawX - this.overscanX, 0.0f);
				float offsetY = Math.max(rawY - this.overscanY, 0.0f);
				int pointerId = event.getPointerId(pointerIndex) & 15;
				this.touchX[pointerId] = (int) (offsetX * this.touchScaleX + 0.5f);
				this.touchY[pointerId] = (int) (offsetY * this.touchScaleY + 0.5f);
				activeMask |= 1 << pointerId;
				++pointerIndex;
			}
			this.touchActiveMask = activeMask;
		}
		++this.eventCount;
		return true;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// A press queues key 7, and a release queues Integer.MIN_VALUE | 7 (-2147483641), the same
		// release encoding onKeyUp uses. Motion only adds to running totals, which
		// dispatchPendingInput turns into deltas.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			this.keyQueue[this.keyWritePos] = 7;
			this.keyWritePos = this.keyWritePos + 1 & 15;
			break;
		case MotionEvent.ACTION_UP:
			this.keyQueue[this.keyWritePos] = -2147483641;
			this.keyWritePos = this.keyWritePos + 1 & 15;
			break;
		case MotionEvent.ACTION_MOVE:
			this.trackballDx += event.getX();
			this.trackballDy += event.getY();
			break;
		}
		++this.eventCount;
		return true;
	}

	/**
	 * Does nothing once an exit has been requested; otherwise hands off to haltThread.
	 */
	public final void stopRendering() {
		if (EglSurfaceView.exitRequested) {
			return;
		}
		this.haltThread();
	}

	protected abstract void startThread();

	protected abstract void haltThread();

	protected abstract void pauseThread();

	protected abstract void resumeThread();

	/**
	 * The default runs updateViewport directly on the calling thread; ThreadedRenderView replaces
	 * it with a request to the render thread.
	 */
	protected void resizeThread() {
		this.updateViewport();
	}

	/**
	 * Runs on the render thread before the first frame. Setting viewWidth first marks EGL as
	 * started for pauseIfRunning and surfaceChanged.
	 */
	protected final void initEgl() {
		EglSurfaceView.viewWidth = this.surfaceWidth;
		EglSurfaceView.viewHeight = this.surfaceHeight;
		DisplayMetrics metrics = new DisplayMetrics();
		this.display.getMetrics(metrics);
		// Display dpi scaled to surface pixels: with xdpi 320, ydpi 318, a surface 1280 wide and a
		// view 1920 wide, screenDpi = 318 * 1280 / 1920 = 212.
		EglSurfaceView.screenDpi = Math.min(metrics.xdpi, metrics.ydpi) * this.surfaceWidth / this.getWidth();
		EGL10 eglInstance = (EGL10) EGLContext.getEGL();
		EglSurfaceView.egl = eglInstance;
		EglSurfaceView.eglDisplay = eglInstance.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] intBuf = new int[2];
		EglSurfaceView.egl.eglInitialize(EglSurfaceView.eglDisplay, intBuf);
		EGLConfig[] eglConfigs = getEGLConfigs();
		eglConfig = chooseConfig(eglConfigs);
		// EGL_CONTEXT_CLIENT_VERSION = 2
		int[] eglConfigParams = { 12440, 2, 12344 };
		eglContext = EglSurfaceView.egl.eglCreateContext(EglSurfaceView.eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, eglConfigParams);
		// When creating the context or window surface fails, or binding them fails,
		// recreateEglContext tries again with the first config in the list.
		if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT &&
				(eglSurface = EglSurfaceView.egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null)) != null && eglSurface != EGL10.EGL_NO_SURFACE) {
			if (!EglSurfaceView.egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
				recreateEglContext(eglConfigs, eglConfigParams);
			}
			applyViewport();
			eglContext.getGL();
		} else {
			recreateEglContext(eglConfigs, eglConfigParams);
		}
		AppContext.initialize();
		AudioEngine.initialize();
		this.engine.initialize();
		// Forced to true so the resumeRendering call below passes its guard and runs the first
		// resume of audio and the engine. Its createEglSurface does nothing here, since a surface
		// was just created.
		EglSurfaceView.suspended = true;
		this.resumeRendering();
	}

	/**
	 * This method and suspendRendering alternate on the suspended flag. This one runs only when
	 * suspended is true and clears it; the other runs only when it is false and sets it. A repeated
	 * call is therefore a no-op.
	 */
	protected final void resumeRendering() {
		if (!EglSurfaceView.suspended) {
			return;
		}
		if (this.resumeSensorPending) {
			this.resumeSensorPending = false;
			this.registerSensors();
		}
		this.createEglSurface();
		AudioEngine.resumeAudio();
		EglSurfaceView.suspended = false;
		this.engine.onResume();
	}

	/**
	 * Saves GameActivity.resultPending into Game.awaitingResult and pauses the engine. It then
	 * releases the sensor listener, marking it to be registered again on resume, followed by the
	 * window surface and audio. The context is kept, so resumeRendering only needs a new surface.
	 */
	protected final void suspendRendering() {
		if (EglSurfaceView.suspended) {
			return;
		}
		EglSurfaceView.suspended = true;
		Game.awaitingResult = GameActivity.resultPending;
		this.engine.onPause();
		boolean registered = this.sensorRegistered;
		if (registered) {
			this.resumeSensorPending = true;
			if (registered) {
				this.sensorRegistered = false;
				this.sensorManager.unregisterListener(this);
			}
		}
		EglSurfaceView.destroyEglSurface();
		AudioEngine.pauseAudio();
	}

	/**
	 * Runs at most once while destroyed stays true. It suspends first, so the surface and sensor
	 * are already released, then unbinds and destroys the context and terminates the display.
	 * Resetting viewWidth to 0 makes the next surfaceChanged call startThread again.
	 */
	protected final void destroyRendering() {
		if (EglSurfaceView.destroyed) {
			return;
		}
		EglSurfaceView.destroyed = true;
		this.suspendRendering();
		EglSurfaceView.egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		EglSurfaceView.egl.eglDestroyContext(eglDisplay, eglContext);
		if (eglSurface != null) {
			EglSurfaceView.egl.eglDestroySurface(eglDisplay, eglSurface);
		}
		EglSurfaceView.egl.eglTerminate(eglDisplay);
		EglSurfaceView.viewWidth = 0;
		eglSurface = null;
		eglContext = null;
		eglDisplay = null;
		AudioEngine.shutdownAudio();
	}

	/**
	 * The window surface is recreated so that it takes the new size, touch scales are recomputed
	 * from the current view size, and the engine receives the new dimensions last.
	 */
	protected final void updateViewport() {
		EglSurfaceView.viewWidth = this.surfaceWidth;
		EglSurfaceView.viewHeight = this.surfaceHeight;
		int width = this.getWidth();
		int height = this.getHeight();
		this.touchScaleX = this.surfaceWidth / ((float) width);
		this.touchScaleY = this.surfaceHeight / ((float) height);
		EglSurfaceView.destroyEglSurface();
		this.createEglSurface();
		this.engine.setWindowSize(EglSurfaceView.viewWidth, EglSurfaceView.viewHeight);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onConfigurationChanged(Configuration configuration) {
		AppContext.setConfiguration(configuration);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The character is queued even on auto-repeat, so a held key keeps typing, while the
		// repeat check below lets only the first press reach keyQueue.
		int unicodeChar = event.getUnicodeChar();
		if (unicodeChar != 0) {
			++this.eventCount;
			char[] charQueue = this.charQueue;
			int charWritePos = this.charWritePos;
			charQueue[charWritePos] = (char) unicodeChar;
			this.charWritePos = charWritePos + 1 & 63;
		}
		if (event.getRepeatCount() > 0) {
			return true;
		}
		int mappedKey = mapKeyCode(keyCode, event);
		// Returning false lets Android pass unmapped keys on; their character, if any, has already
		// been queued.
		if (mappedKey == -1) {
			return false;
		}
		++this.eventCount;
		this.keyQueue[this.keyWritePos] = mappedKey;
		this.keyWritePos = this.keyWritePos + 1 & 15;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int mappedKey = mapKeyCode(keyCode, event);
		if (mappedKey == -1) {
			return false;
		}
		++this.eventCount;
		// The high bit marks the release; for example, key 3 released becomes -2147483645.
		this.keyQueue[this.keyWritePos] = Integer.MIN_VALUE | mappedKey;
		this.keyWritePos = this.keyWritePos + 1 & 15;
		return true;
	}

	/**
	 * Always reports a landscape size, with the long side as the width, and assumes 1280 by 720
	 * when the measure spec gives no size. On SDK above 9, with sides of at least 1196 and 720,
	 * ResolutionPicker picks a fixed buffer size from GameData.codeTable and the display dpi. If
	 * no size fits, a television falls back to 1280 by 720, and other devices keep the layout
	 * size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean useFixedSize = false;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			width = 1280;
		}
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = 720;
		}
		if (SDK.sdkVersion > 9) {
			DisplayMetrics metrics = new DisplayMetrics();
			this.display.getMetrics(metrics);
			int longSide = Math.max(width, height);
			int shortSide = Math.min(width, height);
			if (longSide >= 1196 && shortSide >= 720) {
				float dpi = Math.min(metrics.xdpi, metrics.ydpi);
				ResolutionPicker picker = new ResolutionPicker();
				picker.setTable(GameData.codeTable);
				if (!picker.fit(longSide, shortSide, dpi)) {
					if (GameActivity.isTelevision) {
						fixedWidth = 1280;
						fixedHeight = 720;
						useFixedSize = true;
					}
				} else {
					fixedWidth = picker.getOutWidth();
					fixedHeight = picker.getOutHeight();
					useFixedSize = true;
				}
			}
		}

		if (useFixedSize) {
			EglSurfaceView.fixedSize = true;
			this.holder.setFixedSize(EglSurfaceView.fixedWidth, EglSurfaceView.fixedHeight);
		} else {
			this.holder.setSizeFromLayout();
		}

		this.setMeasuredDimension(Math.max(width, height), Math.min(width, height));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		++this.sensorEventCount;
		this.accelX = values[0];
		this.accelY = values[1];
		this.accelZ = values[2];
		++this.eventCount;
	}

	@Override
	public void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
		// Keeps touch scaling in step when the view itself is resized: with the surface size
		// unchanged, a view growing from 960 to 1920 wide halves touchScaleX.
		this.touchScaleX = this.surfaceWidth / ((float) width);
		this.touchScaleY = this.surfaceHeight / ((float) height);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Fullscreen is reapplied each time focus returns, with false as the second argument,
		// unlike the true used in init.
		EglSurfaceView.hasFocus = hasWindowFocus;
		if (hasWindowFocus) {
			SDK.instance.setFullscreen(this, false);
		}
	}

	/**
	 * Runs one frame at about 30 per second: audio tick, queued tasks, input and drawing, then the
	 * buffer swap. Time is measured from before the audio tick. For example, a 10 ms frame gives a
	 * delay of 23 and sleeps 22 ms, while a frame of 32 ms or more does not sleep.
	 */
	protected final void renderFrame() {
		long startTime = System.currentTimeMillis();
		AudioEngine.instance.tick();
		AppContext.runPendingTasks();
		this.drawFrame();
		egl.eglSwapBuffers(eglDisplay, eglSurface);
		int delay = 33 - (int) (System.currentTimeMillis() - startTime);
		if (delay > 1) {
			SystemClock.sleep(delay - 1);
		}
	}

	/**
	 * Input, the engine's update and the stage's draw: a frame without the tasks, swap and pacing,
	 * which each render loop does itself.
	 */
	protected final void drawFrame() {
		this.dispatchPendingInput();
		this.engine.update();
		this.engine.stage.draw();
	}

	/**
	 * Axis state is sent before the eventCount check because axis updates are counted separately
	 * in axisEventCount. Everything below runs only when eventCount has moved since the last call,
	 * in this order: pointer mask change, same-frame tap, scroll, queued keys, characters,
	 * trackball.
	 */
	protected final void dispatchPendingInput() {
		this.sendAxisState();

		int lastCount = this.lastChangeCount;
		if (this.eventCount == lastCount) {
			return;
		}
		this.lastChangeCount = this.eventCount;
		int activeMask = this.touchActiveMask;
		int prevMask = this.prevTouchMask;
		// Skipped only while both masks are empty; passing prevMask lets the engine tell which
		// pointers went down or up.
		if ((prevMask | activeMask) != 0) {
			this.engine.onPointerChange(prevMask, activeMask, this.touchX, this.touchY);
			this.prevTouchMask = activeMask;
		}

		int touchUp = this.pendingTouchUp;
		if (touchUp != 0) {
			this.pendingTouchUp = 0;
			this.engine.onPointerDown(touchUp & 0xffff, touchUp >> 16);
		}

		if (this.pendingScrollX != 0.0F || this.pendingScrollY != 0.0F) {
			// Only the Y scroll reaches the engine, truncated toward zero, and both totals are
			// cleared.
			int scroll = (int) this.pendingScrollY;
			this.pendingScrollY = 0.0F;
			this.pendingScrollX = 0.0F;
			this.engine.onScroll(scroll);
		}

		// Reads up to the write position taken at this point; keys that the UI thread queues
		// meanwhile wait for the next frame. Positive entries are presses, and entries with the
		// high bit set are releases.
		int keyEnd = this.keyWritePos;
		int keyPos = this.keyReadPos;
		if (keyPos != keyEnd) {
			while (keyPos != keyEnd) {
				int key = this.keyQueue[keyPos];
				if (key > 0) {
					this.engine.keyDown(key);
				} else {
					this.engine.keyUp(key & Integer.MAX_VALUE);
				}
				keyPos = keyPos + 1 & 15;
			}

			this.keyReadPos = keyPos;
		}

		int charEnd = this.charWritePos;
		int charPos = this.charReadPos;
		if (charPos != charEnd) {
			while (charPos != charEnd) {
				char character = this.charQueue[charPos];
				this.engine.onChar(character);
				charPos = charPos + 1 & 63;
			}

			this.charReadPos = charPos;
		}

		float totalX = this.trackballDx;
		float totalY = this.trackballDy;
		// The delta is the new total minus the total last sent, passed as 16.16 fixed point; for
		// example, a move of 0.25 gives 16384. Only the X delta is passed to onTrackball.
		float deltaX = totalX - this.sentTrackballDx;
		float deltaY = totalY - this.sentTrackballDy;
		if (deltaX != 0.0F || deltaY != 0.0F) {
			this.sentTrackballDx = totalX;
			this.sentTrackballDy = totalY;
			this.engine.onTrackball((int) (deltaX * 65536.0F));
		}
	}

	/**
	 * Runs on the UI thread because it changes layout params. With overscan on, each side gets a 5
	 * % margin of the display size: 1920 by 1080 gives 96 px left and right and 54 px top and
	 * bottom. The same values are stored for touch correction, and the layout params have to be
	 * MarginLayoutParams.
	 */
	public void setOverscan(final boolean overscan) {
		AppContext.activity.runOnUiThread(new Runnable() {
			public void citrus() {
			}

			@Override
			public final void run() {
				int marginY = 0;
				int marginX = 0;
				if (overscan) {
					Point outSize = new Point();
					EglSurfaceView.this.display.getSize(outSize);
					marginY = outSize.y * 5 / 100;
					marginX = outSize.x * 5 / 100;
				}
				overscanY = marginY;
				overscanX = marginX;
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) EglSurfaceView.this.getLayoutParams();
				layoutParams.setMargins(marginX, marginY, marginX, marginY);
				EglSurfaceView.this.setLayoutParams(layoutParams);
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		this.touchScaleX = this.surfaceWidth / ((float) this.getWidth());
		this.touchScaleY = this.surfaceHeight / ((float) this.getHeight());
		if (!GameActivity.resumed) {
			return;
		}
		boolean contextLost = egl != null && egl.eglGetError() == EGL11.EGL_CONTEXT_LOST;
		if (contextLost) {
			EglSurfaceView.exitRequested = true;
			this.haltThread();
		} else if (EglSurfaceView.viewWidth == 0) {
			this.startThread();
		} else {
			if (EglSurfaceView.suspended) {
				this.resumeThread();
			}
			if (EglSurfaceView.viewWidth != this.surfaceWidth || EglSurfaceView.viewHeight != this.surfaceHeight) {
				this.resizeThread();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		EglSurfaceView.surfaceExists = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// pauseIfRunning checks surfaceExists, so it must run before the flag is cleared.
		this.pauseIfRunning();
		EglSurfaceView.surfaceExists = false;
	}

}
