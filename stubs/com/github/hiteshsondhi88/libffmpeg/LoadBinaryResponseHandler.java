// Small working replacement for the libffmpeg Android library: the type of loadBinary's handler,
// which the app does not give.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Unlike the library's class, this stub has no callbacks to override.
 */
public class LoadBinaryResponseHandler {
}
