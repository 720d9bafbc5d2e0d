/*
 * Drives the library as an app would, with Robolectric as the Android host. It first registers
 * GpioBindService as the service that answers the bind intent, then takes the Har3399 singleton
 * and adds a key callback that prints. It switches one pin, binds through init and prints every
 * pin's level once the connection arrives. It then listens for keys for ten seconds before
 * unbinding and closing. Registration has to come before init, and the main looper has to be idled
 * before any connection callback runs.
 */
package com.beldelin.har3399;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.renlanor.rk3399.IGpioAidlInterface;
import com.talsaren.har3399.GpioBindService;
import com.talsaren.har3399.sysctlutil.AidlListener;
import com.talsaren.har3399.sysctlutil.KeyCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the library as an app would, with Robolectric as its Android host:
 * mvn -B test -Dtest=Har3399Example [-Dnum=2 -Dvalue=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Har3399Example {

    @Test
    public void run() throws InterruptedException {
        // The host's part: the board's service app answers the bind intent.
        Application app = RuntimeEnvironment.getApplication();
        // Registered before init, so the bind that init makes has a binder to connect to.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("GpioBindService").setPackage("com.talsaren.har3399"),
                new ComponentName("com.talsaren.har3399", "GpioBindService"), new GpioBindService());

        final Har3399 har = Har3399.getInstance();
        har.addKeyCallBack(new KeyCallBack() {
            @Override
            public void onKey(int code, int value) {
                System.out.println("key " + code + " value " + value);
            }
        });
        // Integer.getInteger reads JVM system properties, so -Dnum and -Dvalue choose the pin and
        // level, and an absent or non-numeric value falls back to the default.
        int num = Integer.getInteger("num", 2);
        int value = Integer.getInteger("value", 1);
        // switchCtrl needs no binding; with the defaults 2 and 1 it returns 0 and sets gpio149 to
        // 1, as Har3399Test checks.
        System.out.println("switchCtrl(" + num + ", " + value + ") returned " + har.switchCtrl(num, value));
        har.init(app, new AidlListener() {
            @Override
            public void onServiceConnected(IGpioAidlInterface gpioAidlInterface) {
                try {
                    for (int pin : har.gpioPins) {
                        System.out.println("gpio" + pin + " = " + gpioAidlInterface.getGpioState(pin));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        // Robolectric posts onServiceConnected to the main looper, so without idling, the pin
        // states would never print.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("listening for keys for ten seconds: echo \"250 1\" >> har3399-dev/keys");
        // The library picks up lines appended to the keys file while this thread sleeps; each line
        // is a code and a value separated by a space.
        Thread.sleep(10000);
        har.unInit(app);
        har.close();
    }
}
