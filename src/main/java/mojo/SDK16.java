/*
 * Extends the API 14 behavior with input-device tracking and a choice of render view.
 * setupActivity must run first because it records whether the screen is small and obtains the
 * InputManager that onResume, onPause and the device callbacks use. While resumed, device add and
 * remove events rebuild a bitmask of device kinds from every connected device and publish it to
 * AppContext when it changes.
 */
package mojo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Build;
import android.view.InputDevice;

/** SDK behavior for Android 4.1 (API 16) and up: input device tracking and display-synchronized rendering. */
public class SDK16 extends SDK14 implements InputManager.InputDeviceListener
{
    /**
     * True when the smallest screen width is below 600 dp; sourceFlags then ignores keyboards and
     * mice.
     */
    private boolean smallScreen;
    private InputManager inputManager;

    @Override
    public void citrus() {}

    @Override
    public void onInputDeviceRemoved(int deviceId)
    {
        refreshInputDevices();
    }

    /**
     * Changes to an existing device do not trigger a recount.
     */
    @Override
    public void onInputDeviceChanged(int deviceId)
    {
    }

    @Override
    public void onInputDeviceAdded(int deviceId)
    {
        refreshInputDevices();
    }

    /**
     * For example, a gamepad (8) plus a keyboard (0x10) on a large screen give mask 0x18 and
     * deviceFlags 0x10; updateFlags runs only when the mask differs from the stored one.
     */
    private void refreshInputDevices()
    {
        // Combine the flags of all connected devices.
        int[] deviceIds = inputManager.getInputDeviceIds();
        int mask = 0;

        for (int i = 0; i < deviceIds.length; i++)
        {
            InputDevice device = inputManager.getInputDevice(deviceIds[i]);
            if (device == null)
                continue;

            int sources = sourceFlags(device);
            mask |= sources;
        }

        if (AppContext.inputDeviceMask != mask)
        {
            AppContext.inputDeviceMask = mask;
            // The joystick bit 8 stays in inputDeviceMask but is removed from deviceFlags.
            AppContext.deviceFlags = mask & ~8;
            AppContext.updateFlags();
        }
    }

    @Override
    public final EglSurfaceView createView(Context context)
    {
        String model = Build.MODEL;
        String board = Build.BOARD;
        String product = Build.DEVICE;

        if (model == null) model = "";
        if (board == null) board = "";
        if (product == null) product = "";

        // Display-event rendering is chosen on API 23 and later and on a fixed list of model,
        // board and device names; every other device gets ThreadedRenderView.
        boolean useDisplayEvents =
            sdkVersion >= 23 ||
            model.startsWith("Nexus") ||
            model.startsWith("GT-I9300") ||
            model.equals("SHIELD") ||
            model.equals("XT1032") ||
            board.equals("cardhu") ||
            product.equals("evita") ||
            product.equals("cancro") ||
            product.equals("bueller");

        if (useDisplayEvents)
        {
            try
            {
                // Probes for the platform class by reflection; when it cannot be loaded, the
                // Choreographer-based view is used instead.
                Class.forName("android.view.DisplayEventReceiver");
                return new DisplayVsyncThread(context);
            }
            catch (Exception ex)
            {
                return new ChoreographerThread(context);
            }
        }

        return new ThreadedRenderView(context);
    }

    @Override
    public final void setupActivity(Activity activity)
    {
        super.setupActivity(activity);

        Configuration config = activity.getResources().getConfiguration();
        this.smallScreen = config.smallestScreenWidthDp < 600;

        this.inputManager = (InputManager)activity.getSystemService(Context.INPUT_SERVICE);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // A null handler makes callbacks arrive on the calling thread's looper; the explicit
        // refresh picks up devices that changed while paused.
        inputManager.registerInputDeviceListener(this, null);
        refreshInputDevices();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        inputManager.unregisterInputDeviceListener(this);
    }

    private int sourceFlags(InputDevice device)
    {
        // Virtual devices contribute nothing, and each test below needs all of its combined source
        // bits, not just one of them.
        if (device.isVirtual())
            return 0;

        int sources = device.getSources();
        int mask = 0;

        // Joysticks.
        if ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
            mask |= 8;

        // Keyboards and mice only count on larger screens.
        if (!smallScreen)
        {
            // A keyboard counts only when it has both button-class and keyboard source bits and
            // reports an alphabetic keyboard type.
            if ((sources & (InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_KEYBOARD))
                == (InputDevice.SOURCE_CLASS_BUTTON | InputDevice.SOURCE_KEYBOARD) &&
                device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
                mask |= 0x10;

            if ((sources & (InputDevice.SOURCE_CLASS_POINTER | InputDevice.SOURCE_MOUSE))
                == (InputDevice.SOURCE_CLASS_POINTER | InputDevice.SOURCE_MOUSE))
                mask |= 4;
        }

        return mask;
    }
}
