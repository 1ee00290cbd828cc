// Stand-in for the MoPub SDK's rewarded-video reward (an ad service, not rebuilt here); the ads SDK
// only passes it on.
package com.mopub.common;

public class MoPubReward {
}
