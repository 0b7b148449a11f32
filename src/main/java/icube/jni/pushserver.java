/*
 * Declares native entry points for a push server that live in the pushJNI library. The static
 * initializer loads that library before any of these methods can run.
 */
package icube.jni;

public abstract class pushserver {
	/**
	 * Loads the native push server library.
	 */
    static {
        System.loadLibrary("pushJNI");
    }
    public native String getTestString(String path) throws java.lang.UnsatisfiedLinkError;
    public native String registerFile(String path,String name,String url) throws java.lang.UnsatisfiedLinkError;
    public native void startServer() throws java.lang.UnsatisfiedLinkError;
    public native void stopServer() throws java.lang.UnsatisfiedLinkError;
}
