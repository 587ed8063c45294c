/* The app's native library, loaded by NetFileApp's System.loadLibrary("belneTra").
 * No Java class declares a native method, so the library exports no function. */
