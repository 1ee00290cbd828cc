package com.meldelix.sdk.mobileads;

import android.util.SparseArray;

/**
 * Lets a full-screen container find the controller that opened it: each controller registers
 * here and gets an id, which travels to the container in the intent (or dialog) that opens it.
 */
public class InterstitialAdContainerDelegateProvider {

    private static final SparseArray<InterstitialAdContainerDelegate> sDelegates = new SparseArray<InterstitialAdContainerDelegate>();
    private static int sNextId = 1;

    public static class InterstitialAdContainerDelegateId {
        private final int mId;

        InterstitialAdContainerDelegateId(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    public static synchronized InterstitialAdContainerDelegateId onDelegateCreated(InterstitialAdContainerDelegate delegate) {
        InterstitialAdContainerDelegateId id = new InterstitialAdContainerDelegateId(sNextId++);
        sDelegates.put(id.getId(), delegate);
        return id;
    }

    public static synchronized void onDelegateDestroyed(InterstitialAdContainerDelegateId id) {
        sDelegates.remove(id.getId());
    }

    /**
     * Null when no controller is registered under the id, e.g. it was destroyed.
     */
    static synchronized InterstitialAdContainerDelegate getDelegate(int id) {
        return sDelegates.get(id);
    }
}
