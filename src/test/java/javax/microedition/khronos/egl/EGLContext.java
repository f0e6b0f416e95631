// Test stand-in for the platform's EGLContext (EGL10 beside it), ahead of android-all on the test
// class path: Robolectric leaves javax.* to the JVM, which cannot load the device's EGL. The GL
// thread's current context hands out the GL a test puts in gl.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static Object gl;

    private static final EGL10 EGL = () -> new EGLContext() {
        public GL getGL() {
            return (GL) gl;
        }
    };

    public static EGL getEGL() {
        return EGL;
    }

    public abstract GL getGL();
}
