/*
 * Receives the GPIO service interface once bound; handling disconnects is optional.
 */
package com.talsaren.har3399.sysctlutil;

import com.renlanor.rk3399.IGpioAidlInterface;

public abstract class AidlListener {

    public abstract void onServiceConnected(IGpioAidlInterface gpioAidlInterface);

    public void onServiceDisconnected(){
    }


}
