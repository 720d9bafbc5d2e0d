/*
 * Defines a binder interface with one call, getGpioState, that asks a GPIO service for a pin's
 * state. Stub.asInterface turns a bound IBinder into this interface, returning the service object
 * directly when it lives in the same process and otherwise a Proxy that sends the pin in a Parcel
 * and reads back an int.
 */
package com.renlanor.rk3399;

public interface IGpioAidlInterface extends android.os.IInterface {


    public static abstract class Stub extends android.os.Binder implements com.renlanor.rk3399.IGpioAidlInterface
    {
        /**
         * Written as the interface token of every request and used as the key for the local
         * lookup.
         */
        private static final java.lang.String DESCRIPTOR = "com.renlanor.rk3399.IGpioAidlInterface";

        /**
         * Cast an IBinder object into an com.renlanor.rk3399.IGpioAidlInterface interface,
         * generating a proxy if needed.
         **/
        public static com.renlanor.rk3399.IGpioAidlInterface asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A non-null local interface means the binder is in this process, so calls skip
            // parceling.
            if (((iin != null)&&(iin instanceof com.renlanor.rk3399.IGpioAidlInterface)))
            {
                return ((com.renlanor.rk3399.IGpioAidlInterface)iin);
            }
            return new com.renlanor.rk3399.IGpioAidlInterface.Stub.Proxy(obj);
        }
        public static class Proxy implements com.renlanor.rk3399.IGpioAidlInterface
        {
            public android.os.IBinder remote;
            public Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return remote;
            }

            @Override
            public int  getGpioState(int pin) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pin);
                    // The transaction code and the argument order must match the service side; flag
                    // 0 blocks until the reply arrives.
                    remote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply before the int
                    // result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    int getGpioState(int pin) throws android.os.RemoteException;
}
