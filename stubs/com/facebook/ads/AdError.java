// Plain stand-in for Facebook Audience Network: a load error (the stand-in ads never fail).
package com.facebook.ads;

/**
 * Unlike the library's AdError, this stub carries no error code or message.
 */
public class AdError {
}
