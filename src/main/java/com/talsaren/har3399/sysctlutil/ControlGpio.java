package com.talsaren.har3399.sysctlutil;

/**
 * JNI bindings; each call returns an int whose meaning is set by the native library.
 */
public class ControlGpio {

    static {
        // Runs on first use of the class; if the library is missing, that first use fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("har3399-sysctl");
    }

    /**
     * 函数打开GPIO设备
     */
    public static native int OpenGpioDev();

    /**
     * @param gpio_fd：打开设备成功返回的设备句柄
     * 函数关闭GPIO设备
     */
    public static native int CloseGpioDev(int gpio_fd);

    /**
     * @param gpio_fd：打开设备成功返回的设备句柄
     * @param gpio_index:要申请的gpio
     */
    public static native int RequestGpio(int gpio_fd, int gpio_index);

    /**
     * @param gpio_fd：打开设备成功返回的设备句柄
     * @param gpio_index:要释放的gpio
     */
    public static native int ReleaseGpio(int gpio_fd, int gpio_index);

    /**
     * @param gpio_fd：打开设备成功返回的设备句柄
     * @param gpio_index:要设为输出的gpio
     */
    public static native int SetGpioOutput(int gpio_fd, int gpio_index, int dir);

    /**
     * @param gpio_fd：打开设备成功返回的设备句柄
     * @param gpio_index:要设置状态的gpio
     */
    public static native int SetGpioState(int gpio_fd, int gpio_index, int value);

    /**
     * 打开按键设备
     * @return 按键设备句柄，小于0表示失败
     */
    public static native int OpenKeyDev();

    /**
     * 读取按键值
     * @param keyFd 打开设备成功返回的设备句柄
     * @param obj  返回内部类KeyObj实例
     * @return = 0 成功
     */
    public static native int ReadKeyStatus(int keyFd,KeyObj obj);

    /**
     * 关闭按键设备
     * @param keyFd 打开设备成功返回的设备句柄
     */
    public static native int CloseKeyDev(int keyFd);
}
