/*
 * Wraps a board's GPIO and key devices behind one shared object. Building it opens the GPIO
 * device, sets each pin in gpioPins as an output with 0, opens the key device and starts a thread
 * that polls key events and passes selected codes to registered callbacks. switchCtrl drives those
 * pins by index, and close releases them and drops the shared object. Separately, init binds a
 * GPIO service and hands its interface to an AidlListener, and unInit unbinds it.
 */
package com.beldelin.har3399;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.renlanor.rk3399.IGpioAidlInterface;
import com.talsaren.har3399.sysctlutil.AidlListener;
import com.talsaren.har3399.sysctlutil.ControlGpio;
import com.talsaren.har3399.sysctlutil.KeyCallBack;
import com.talsaren.har3399.sysctlutil.KeyObj;

import java.util.Vector;

public class Har3399 {

    public static volatile Har3399 instance = null;

    /**
     * Field initializers run before this body, so gpioPins is already set and running is still
     * false here, which means the polling thread is started on every construction.
     */
    public Har3399(){
        gpioFd = ControlGpio.OpenGpioDev();
        for(int p : gpioPins) {
            ControlGpio.RequestGpio(gpioFd, p);
            ControlGpio.SetGpioOutput(gpioFd, p, 0);
        }
        //open Key Dev
        keyFd = ControlGpio.OpenKeyDev();
        if(!running)
        {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A negative key handle means opening failed, so the thread ends at once and
                    // no callbacks fire.
                    if(keyFd < 0) return;
                    while (running)
                    {
                        try {
                            // Polls about ten times a second; an interrupt is printed, that
                            // round's read is skipped, and polling goes on while running stays
                            // true.
                            Thread.sleep(100);
                            //read
                            if(ControlGpio.ReadKeyStatus(keyFd,keyObj) == 0)
                            {
                                // Only the listed codes are forwarded, so TELEPHONE, LINE_INPUT
                                // and LINE_OUTPUT events are dropped. keyObj is reused, so each
                                // read overwrites the previous event.
                                switch (keyObj.code)
                                {
                                    case MUTEKEY:
                                    case MICKEY:
                                    case KEY1VALUE1:
                                    case KEY1VALUE2:
                                    case KEY1VALUE3:
                                    case KEY1VALUE4:
                                    case KEY1VALUE5:
                                    case LINEINDET:
                                    case LINEOUTDET:
                                    case TINGTTONGDET:
                                    case MICDET:
                                    {
                                        // Iterating a copy lets a callback add or remove callbacks
                                        // during dispatch without a
                                        // ConcurrentModificationException; callbacks run on the
                                        // polling thread.
                                        for (KeyCallBack keyCallBack:
                                                keyCallBacks.toArray(new KeyCallBack[0])) {
                                            keyCallBack.onKey(keyObj.code,keyObj.value);
                                        }
                                    }
                                    break;

                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    public int keyFd ;
    public volatile boolean running;

    public KeyObj keyObj = new KeyObj();
    public static final int TELEPHONE = 49;
    public static final int LINE_INPUT = 152;
    public static final int LINE_OUTPUT = 153;
    public static final int MICKEY = 249;
    public static final int MUTEKEY = 248;
    public static final int KEY1VALUE1 = 250;
    public static final int KEY1VALUE2 = 255;
    public static final int KEY1VALUE3 = 256;
    public static final int KEY1VALUE4 = 485;
    public static final int KEY1VALUE5 = 486;
    public static final int LINEINDET = 251;
    public static final int LINEOUTDET = 252;
    public static final int TINGTTONGDET = 253;
    public static final int MICDET = 254;

    public void addKeyCallBack(@NonNull KeyCallBack callBack){
        keyCallBacks.add(callBack);
    }

    public void removeCallBack(KeyCallBack callBack){
        keyCallBacks.remove(callBack);
    }
    public Vector<KeyCallBack> keyCallBacks = new Vector<>();

    /**
     * Double-checked locking: the volatile instance lets the unlocked first check see a fully
     * built object, and the lock keeps two threads from both constructing and opening the devices
     * twice.
     */
    public static Har3399 getInstance(){
        if(instance == null)
            synchronized (Har3399.class){
                if(null == instance){
                    instance = new Har3399();
                }
            }
        return instance;
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Without a prior init the listener is null and connection events are ignored.
            if(listener!=null)
                listener.onServiceConnected(IGpioAidlInterface.Stub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(listener!=null)
                listener.onServiceDisconnected();
        }
    };
    public AidlListener listener;
    /**
     * The listener is stored before binding so the first connection callback can reach it; unInit
     * unbinds this same serviceConnection.
     */
    public void init(@NonNull Context context,@NonNull AidlListener listener){
        this.listener = listener;
        Intent intent = new Intent("GpioBindService");
        intent.setPackage("com.talsaren.har3399");
        context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
    }
    public void unInit(@NonNull Context context){
        context.unbindService(serviceConnection);
    }


    public int[] gpioPins = {56, 6, 149};
    public int gpioFd;

    /**
     * 设置某个gpio的状态
     *
     * @param num gpioPins中的序号
     */
    public int switchCtrl(int num, int value) {
        // num is an index into gpioPins, not a pin number: switchCtrl(1, 1) sets pin 6 to 1, and
        // an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return ControlGpio.SetGpioState(gpioFd, gpioPins[num], value);
    }

    public void close() {
        // Pins are released before the GPIO device is closed, since releasing uses its handle.
        for (int p : gpioPins) {
            ControlGpio.ReleaseGpio(gpioFd, p);
        }
        ControlGpio.CloseGpioDev(gpioFd);
        ControlGpio.CloseKeyDev(keyFd);
        // Clearing running ends this object's polling thread after its current sleep; clearing
        // instance makes the next getInstance() build a new object that opens both devices again.
        running = false;
        instance = null;
    }
}
