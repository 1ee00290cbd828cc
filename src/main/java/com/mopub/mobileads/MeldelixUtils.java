/*
 * Turns an identifier of the form "x:y" into a player id and, if that id is non-empty, sets it as
 * the server id on a PlayerMetaData and commits it. getPlayerIdAndCommitPlayerMetaData drives the
 * flow: getPlayerId parses and commitPlayerMetaDataWithPlayerId writes. The two public safedk_
 * wrappers each log the call and reach the PlayerMetaData method only when DexBridge reports
 * "com.unity3d.ads" enabled, wrapped in startMeasure and stopMeasure.
 */
package com.mopub.mobileads;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.ads.metadata.PlayerMetaData;

class MeldelixUtils {
    private static final int CUSTOMER_ID_TOKEN_LENGTH = 2;

    private static String getPlayerId(String universallyUniqueIdentifier) {
        if (universallyUniqueIdentifier == null) {
            return null;
        }

        // split drops trailing empty strings, so "a:42" gives two tokens and returns "42", and
        // ":42" gives ["", "42"] and returns "42". "a:" gives one token and "a:b:c" gives three,
        // and both return null.
        String[] customerIdTokens = universallyUniqueIdentifier.split(":");

        if (customerIdTokens.length == CUSTOMER_ID_TOKEN_LENGTH) {
            return customerIdTokens[1];
        }
        return null;
    }

    private static void commitPlayerMetaDataWithPlayerId(PlayerMetaData playerMetaData, String playerId) {
        // The server id is set before commit so that the commit carries it; null and empty ids
        // skip both calls.
        if (playerId != null && !playerId.isEmpty()) {
            safedk_PlayerMetaData_setServerId_68989148dc8d9b7bfa2cd8af4dbbec33(playerMetaData, playerId);
            safedk_PlayerMetaData_commit_1584dbac4609bf752baf6f65f32cdd5f(playerMetaData);
        }
    }

    static void getPlayerIdAndCommitPlayerMetaData(PlayerMetaData playerMetaData, String universallyUniqueIdentifier) {
        String playerId = getPlayerId(universallyUniqueIdentifier);
        commitPlayerMetaDataWithPlayerId(playerMetaData, playerId);
    }

    public static void safedk_PlayerMetaData_commit_1584dbac4609bf752baf6f65f32cdd5f(PlayerMetaData playerMetaData) {
        Logger.d("UnityAds|SafeDK: Call> Lcom/unity3d/ads/metadata/PlayerMetaData;->commit()V");
        // With the key disabled the call returns quietly, so callers cannot tell a skipped commit
        // from a done one.
        if (!DexBridge.isSDKEnabled("com.unity3d.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.unity3d.ads", "Lcom/unity3d/ads/metadata/PlayerMetaData;->commit()V");
        playerMetaData.commit();
        instance.stopMeasure("Lcom/unity3d/ads/metadata/PlayerMetaData;->commit()V");
    }

    public static void safedk_PlayerMetaData_setServerId_68989148dc8d9b7bfa2cd8af4dbbec33(PlayerMetaData playerMetaData, String serverId) {
        Logger.d("UnityAds|SafeDK: Call> Lcom/unity3d/ads/metadata/PlayerMetaData;->setServerId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.unity3d.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.unity3d.ads",
                "Lcom/unity3d/ads/metadata/PlayerMetaData;->setServerId(Ljava/lang/String;)V");
        playerMetaData.setServerId(serverId);
        instance.stopMeasure("Lcom/unity3d/ads/metadata/PlayerMetaData;->setServerId(Ljava/lang/String;)V");
    }
}
