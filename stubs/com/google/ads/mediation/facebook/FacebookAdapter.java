// Plain stand-in for the Facebook mediation adapter of Google Mobile Ads: only its class is named
// (as the key of an ad request's network extras).
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
