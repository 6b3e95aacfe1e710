/*
 * Looks up a hardware service and its setFlashlightEnabled(boolean) method by reflection, once,
 * when the class loads. invoke calls a method reflectively and turns every exception into null, so
 * a caller can't tell a failure from a null result.
 */
package camera;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The platform's hardware service and its flashlight switch, where the platform has them
 * (both stay null elsewhere).
 */
public final class FlashlightHelper {
    public static Object service;
    public static Method setFlashMethod;

    static {
        try {
            Object binder = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            Object found = Class.forName("android.os.IHardwareService$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            setFlashMethod = found.getClass().getMethod("setFlashlightEnabled", boolean.class);
            // service is assigned last, so it is non-null only when the method lookup also
            // succeeded.
            service = found;
        } catch (Exception e) {
            service = null;
            setFlashMethod = null;
        }
    }

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            // A null method throws NullPointerException inside the try, and that is caught too,
            // giving null.
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
