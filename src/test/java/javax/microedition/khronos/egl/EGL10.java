// Test stand-in for the platform's EGL10, beside the EGLContext stand-in: only what GaUtil calls.
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    EGLContext eglGetCurrentContext();
}
