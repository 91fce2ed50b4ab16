// Stand-in for the ads SDK's MediaContent: an ad's media, never produced here.
package com.google.android.gms.ads;

public interface MediaContent {
}
