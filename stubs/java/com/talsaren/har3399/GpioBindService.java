package com.talsaren.har3399;

import android.os.Binder;
import android.os.Parcel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the board's GpioBindService app: the service side of IGpioAidlInterface, which
 * answers getGpioState (FIRST_CALL_TRANSACTION) with the level of pin N read from the file gpioN
 * in the board stand-in's folder ($HAR3399_DEV, default har3399-dev). It attaches no local
 * interface, so every call goes through the Proxy and Parcels as across processes.
 */
public class GpioBindService extends Binder {

    private static final String DESCRIPTOR = "com.renlanor.rk3399.IGpioAidlInterface";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws android.os.RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int pin = data.readInt();
        String dir = System.getenv("HAR3399_DEV");
        try {
            byte[] text = Files.readAllBytes(Paths.get(dir == null || dir.isEmpty() ? "har3399-dev" : dir, "gpio" + pin));
            int state = Integer.parseInt(new String(text, StandardCharsets.US_ASCII).trim());
            reply.writeNoException();
            reply.writeInt(state);
        } catch (IOException e) {
            // A pin that is not requested has no file.
            reply.writeException(new IllegalStateException("gpio" + pin + " is not requested"));
        }
        return true;
    }
}
