/*
 * Test helper that sets up MicroEmulator's headless J2SE device once per JVM. For each call it
 * makes a new Startup MIDlet, starts it and stops its frame thread, so the tests drive frames
 * themselves through GameCanvas.step.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// the emulator's headless J2SE device, made as MicroEmulator's Headless makes it
final class Phone {

    /**
     * Set after the emulator is first set up, so later starts reuse that setup.
     */
    private static boolean ready;

    // starts Startup as the emulator does; the tests step the frames
    static synchronized Startup start() {
        if (!ready) {
            // Gives the emulator a no-UI display and J2SE input, display and fonts; resources come
            // from the current MIDlet's class, and platform requests are refused.
            EmulatorContext context = new EmulatorContext() {
                DisplayComponent displayComponent = new NoUiDisplayComponent();
                InputMethod inputMethod = new J2SEInputMethod();
                DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    // Needs a current MIDlet, which start sets before startApp.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            // --rms memory keeps record stores in memory.
            new Common(context).initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            ready = true;
        }
        // Clears the MIDlet context that an earlier start left on this thread before the new
        // MIDlet is made current.
        MIDletBridge.setThreadMIDletContext(null);
        Startup midlet = new Startup();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        stopLoop(midlet.canvas);
        return midlet;
    }

    // ends the game loop thread, so that only the test steps the frames
    static void stopLoop(GameCanvas canvas) {
        // Read before stop, which sets the field to null; the join then waits for the loop's
        // current step and sleep to end.
        Thread loop = canvas.thread;
        canvas.stop();
        try {
            loop.join();
        } catch (InterruptedException e) {
        }
    }
}
