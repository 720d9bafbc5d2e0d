/*
 * Tests Har3399 against the folder named by HAR3399_DEV (default har3399-dev), where gpioN files
 * hold pin levels and a keys file takes appended "code value" lines. Each test takes the singleton
 * through getInstance, acts by writing keys or switching pins, and checks results by reading files
 * or polling recorded callbacks. Key callbacks run on the library's polling thread, not the test
 * thread. For that reason recorder collects keys into a synchronized list, and await polls it with
 * a deadline. @After closes any instance left open, so each test starts from a fresh one.
 */
package com.beldelin.har3399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.renlanor.rk3399.IGpioAidlInterface;
import com.talsaren.har3399.GpioBindService;
import com.talsaren.har3399.sysctlutil.AidlListener;
import com.talsaren.har3399.sysctlutil.KeyCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Har3399Test {

    /**
     * This must name the same folder the library uses, or pin and press would look in the wrong
     * place.
     */
    private static final Path DEV = Paths.get(System.getenv("HAR3399_DEV") == null ? "har3399-dev" : System.getenv("HAR3399_DEV"));

    @After
    public void closeBoard() {
        // Closing stops the polling thread, so a leftover thread cannot take keys that the next
        // test writes.
        if (Har3399.instance != null) Har3399.instance.close();
    }

    @Test
    public void openingSwitchingAndClosingDrivePins() throws Exception {
        Har3399 har = Har3399.getInstance();
        // After getInstance, all three pins read "0".
        assertEquals(Arrays.asList("0", "0", "0"), Arrays.asList(pin(56), pin(6), pin(149)));
        // With num 2 and value 1, only gpio149 changes, which makes it the third pin in this
        // order.
        assertEquals(0, har.switchCtrl(2, 1));
        assertEquals(Arrays.asList("0", "0", "1"), Arrays.asList(pin(56), pin(6), pin(149)));
        har.close();
        // close deletes the file of every pin in gpioPins.
        for (int p : har.gpioPins) assertFalse(Files.exists(DEV.resolve("gpio" + p)));
    }

    @Test
    public void keysReachCallbacksUntilRemoved() throws Exception {
        Har3399 har = Har3399.getInstance();
        List<String> removed = recorder(har);
        press("250 1", "49 1", "254 0");
        // Only two of the three keys are dispatched, so the test waits for two.
        await(removed, 2);
        // 49 was read between the two others, so it would stand between them if dispatched.
        assertEquals(Arrays.asList("250 1", "254 0"), removed);
        // Index 0 is the recorder added above, the first callback on this fresh instance; its list
        // stays at two entries, which is checked at the end.
        har.removeCallBack(har.keyCallBacks.get(0));
        List<String> kept = recorder(har);
        // This callback removes itself while key 251 is being dispatched to it.
        har.addKeyCallBack(new KeyCallBack() {
            @Override
            public void onKey(int code, int value) {
                har.removeCallBack(this);
            }
        });
        press("251 1");
        await(kept, 1);
        press("252 1"); // polling goes on after a callback removed itself during dispatch
        await(kept, 2);
        // A size of two shows that the removed recorder got neither 251 nor 252.
        assertEquals(2, removed.size());
    }

    @Test
    public void closeStopsPollingSoTheNextInstanceGetsEveryKey() throws Exception {
        Har3399 old = Har3399.getInstance();
        List<String> oldKeys = recorder(old);
        old.close();
        List<String> newKeys = recorder(Har3399.getInstance());
        Thread.sleep(500); // well past the old thread's last 100 ms sleep
        String[] keys = new String[10];
        // Distinct values 0 to 9 make any lost or reordered key visible in the exact comparison.
        for (int i = 0; i < keys.length; i++) keys[i] = "250 " + i;
        press(keys);
        await(newKeys, keys.length);
        assertEquals(Arrays.asList(keys), newKeys);
        // The old recorder stays empty because close came before any key was written.
        assertTrue(oldKeys.isEmpty());
    }

    @Test
    public void initBindsTheServiceThatReadsPins() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("GpioBindService").setPackage("com.talsaren.har3399");
        ComponentName name = new ComponentName("com.talsaren.har3399", "GpioBindService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new GpioBindService());
        Har3399 har = Har3399.getInstance();
        final IGpioAidlInterface[] service = new IGpioAidlInterface[1];
        final boolean[] disconnected = new boolean[1];
        har.init(app, new AidlListener() {
            @Override
            public void onServiceConnected(IGpioAidlInterface gpioAidlInterface) {
                service[0] = gpioAidlInterface;
            }

            @Override
            public void onServiceDisconnected() {
                disconnected[0] = true;
            }
        });
        // Delivers the queued onServiceConnected, after which service[0] holds the proxy.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(service[0]);
        har.switchCtrl(2, 1);
        // The service reads gpio149 from the file that switchCtrl wrote, and the level travels
        // back through the binder.
        assertEquals(1, service[0].getGpioState(149));
        assertEquals(0, service[0].getGpioState(56));
        try {
            // Pin 7 has no file, so the service writes an IllegalStateException into the reply,
            // and the proxy rethrows it here.
            service[0].getGpioState(7);
            fail("an unrequested pin has no state");
        } catch (IllegalStateException expected) {
        }
        har.unInit(app);
        // Robolectric records unbound connections, which proves that unInit unbound the library's
        // own serviceConnection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(har.serviceConnection));
        // Unbinding does not call onServiceDisconnected, so it is called directly to check that it
        // reaches the listener.
        har.serviceConnection.onServiceDisconnected(name);
        assertTrue(disconnected[0]);
    }

    private static String pin(int p) throws Exception {
        return new String(Files.readAllBytes(DEV.resolve("gpio" + p)), StandardCharsets.US_ASCII).trim();
    }

    private static void press(String... keys) throws Exception {
        // The trailing newline completes the last line; APPEND keeps keys written earlier, and
        // CREATE makes the file on first use.
        Files.write(DEV.resolve("keys"), (String.join("\n", keys) + "\n").getBytes(StandardCharsets.US_ASCII),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static List<String> recorder(Har3399 har) {
        final List<String> keys = Collections.synchronizedList(new ArrayList<String>());
        har.addKeyCallBack(new KeyCallBack() {
            @Override
            public void onKey(int code, int value) {
                keys.add(code + " " + value);
            }
        });
        return keys;
    }

    private static void await(List<String> keys, int count) throws Exception {
        // Waits at most five seconds in 20 ms steps, then the assertion at the end fails with what
        // arrived.
        for (long end = System.currentTimeMillis() + 5000; keys.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The check uses at least count, so extra keys pass here; the exact lists are checked by
        // the callers.
        assertTrue("got " + keys, keys.size() >= count);
    }
}
