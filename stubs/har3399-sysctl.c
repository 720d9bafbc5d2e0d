/*
 * Stand-in for the RK3399 board's driver library har3399-sysctl, which only the board has.
 * It implements the JNI methods of com.talsaren.har3399.sysctlutil.ControlGpio on a folder:
 * $HAR3399_DEV (default har3399-dev in the working directory), made when missing.
 * - A requested pin N is the file gpioN holding its level as text ("1\n").
 * - Keys are the lines "code value" appended to the file keys: echo "250 1" >> har3399-dev/keys
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define FN(name) Java_com_talsaren_har3399_sysctlutil_ControlGpio_##name

static int open_dev(void) {
    const char *dir = getenv("HAR3399_DEV");
    if (dir == NULL || *dir == '\0') dir = "har3399-dev";
    mkdir(dir, 0755);
    return open(dir, O_RDONLY | O_DIRECTORY);
}

static void pin_name(char *name, size_t size, jint pin) {
    snprintf(name, size, "gpio%d", (int) pin);
}

/* Writes the level of a requested pin; fails when the pin has no file. */
static jint write_pin(jint fd, jint pin, jint value) {
    char name[32], text[16];
    pin_name(name, sizeof name, pin);
    int f = openat(fd, name, O_WRONLY | O_TRUNC);
    if (f < 0) return -1;
    int len = snprintf(text, sizeof text, "%d\n", (int) value);
    int written = write(f, text, len);
    close(f);
    return written == len ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(OpenGpioDev)(JNIEnv *env, jclass cls) {
    return open_dev();
}

JNIEXPORT jint JNICALL FN(CloseGpioDev)(JNIEnv *env, jclass cls, jint fd) {
    return close(fd);
}

JNIEXPORT jint JNICALL FN(RequestGpio)(JNIEnv *env, jclass cls, jint fd, jint pin) {
    char name[32];
    pin_name(name, sizeof name, pin);
    int f = openat(fd, name, O_WRONLY | O_CREAT, 0644);
    if (f < 0) return -1;
    return close(f);
}

JNIEXPORT jint JNICALL FN(ReleaseGpio)(JNIEnv *env, jclass cls, jint fd, jint pin) {
    char name[32];
    pin_name(name, sizeof name, pin);
    return unlinkat(fd, name, 0);
}

/* Every pin of this stand-in can be an output: setting the direction sets the level. */
JNIEXPORT jint JNICALL FN(SetGpioOutput)(JNIEnv *env, jclass cls, jint fd, jint pin, jint value) {
    return write_pin(fd, pin, value);
}

JNIEXPORT jint JNICALL FN(SetGpioState)(JNIEnv *env, jclass cls, jint fd, jint pin, jint value) {
    return write_pin(fd, pin, value);
}

JNIEXPORT jint JNICALL FN(OpenKeyDev)(JNIEnv *env, jclass cls) {
    int dir = open_dev();
    if (dir < 0) return -1;
    int fd = openat(dir, "keys", O_RDONLY | O_CREAT, 0644);
    close(dir);
    if (fd >= 0) lseek(fd, 0, SEEK_END);
    return fd;
}

/* Takes the next whole line "code value"; a partial line stays for the next read. */
JNIEXPORT jint JNICALL FN(ReadKeyStatus)(JNIEnv *env, jclass cls, jint fd, jobject obj) {
    char line[64];
    off_t at = lseek(fd, 0, SEEK_CUR);
    if (at < 0) return -1;
    ssize_t n = pread(fd, line, sizeof line - 1, at);
    if (n <= 0) return -1;
    line[n] = '\0';
    char *end = strchr(line, '\n');
    if (end == NULL) return -1;
    lseek(fd, at + (end - line) + 1, SEEK_SET);
    int code, value;
    if (sscanf(line, "%d %d", &code, &value) != 2) return -1;
    jclass type = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, type, "code", "I"), code);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, type, "value", "I"), value);
    return 0;
}

JNIEXPORT jint JNICALL FN(CloseKeyDev)(JNIEnv *env, jclass cls, jint fd) {
    return close(fd);
}
