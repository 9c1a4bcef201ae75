// Stand-in for Google Mobile Ads: how an ad load that reaches no ad server ends.
package com.google.android.gms.ads;

public class LoadAdError {
}
