/*
 * Holder that each key read fills with one event's code and value.
 */
package com.talsaren.har3399.sysctlutil;

public class KeyObj {
    public int code;
    public int value;
}
