/*
 * Tracks interstitial controllers in two thread-safe collections: a set of every controller that
 * has been started or stored, and a priority queue of loaded ones ordered by ascending priority
 * value. load starts precaching a controller only if it is not already in the set. add files a
 * loaded controller into both collections. pop hands out the loaded controller with the lowest
 * priority value and drops it from the set, so it can be loaded again.
 */
package com.meldelix.sdk.mobileads;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * This class is a container for Interstitial Controllers.  It helps transitioning Controllers from
 * pre-loaded to post-loading.  It also handles priority between different controllers.
 */
class PALInterstitialCache {

    private Set<InterstitialController> attemptedControllers;
    private PriorityBlockingQueue<InterstitialController> loadedControllers;

    /**
     * size is only the queue's initial capacity; the queue grows past it, and
     * PriorityBlockingQueue rejects a size below 1.
     */
    PALInterstitialCache(int size) {
        loadedControllers = new PriorityBlockingQueue<>(size, new InterstitialControllerComparator());
        attemptedControllers = Collections.synchronizedSet(new HashSet<InterstitialController>());
    }

    boolean isEmpty() {
        return loadedControllers.isEmpty();
    }

    boolean contains(InterstitialController interstitialController) {
        return (attemptedControllers.contains(interstitialController));
    }

    /**
     * Removes only from the attempted set and leaves any loaded entry in the queue, where pop can
     * still return it.
     */
    boolean remove(InterstitialController interstitialController) {
        return attemptedControllers.remove(interstitialController);
    }

    void load(InterstitialController interstitialController) {
        // add is the check: only the call that adds the controller precaches it.
        if (attemptedControllers.add(interstitialController)) {
            interstitialController.precache();
        }
    }

    void add(InterstitialController interstitialController) {
        attemptedControllers.add(interstitialController);
        loadedControllers.add(interstitialController);
    }

    /**
     * With loaded controllers of priority 3 and 1, poll returns the one with priority 1; on an
     * empty queue it returns null and nothing else changes.
     */
    InterstitialController pop() {
        InterstitialController interstitialController = loadedControllers.poll();
        if (null != interstitialController) {
            attemptedControllers.remove(interstitialController);
        }
        return interstitialController;
    }

    private class InterstitialControllerComparator implements Comparator<InterstitialController> {

        /**
         * Orders interstitial controllers by ascending priority value.
         */
        @Override
        public int compare(InterstitialController lhs, InterstitialController rhs) {
            Integer lhsPriority = lhs.getPriority();
            Integer rhsPriority = rhs.getPriority();
            return lhsPriority.compareTo(rhsPriority);
        }
    }
}
