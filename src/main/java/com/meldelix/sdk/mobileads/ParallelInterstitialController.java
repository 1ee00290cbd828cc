/*
 * Runs several interstitial controllers, one per ad slot, as a single interstitial ad that loads
 * them in parallel and shows the best one loaded. precache asks the remote service to select ads
 * for every slot not already being attempted, and the select-ads listener hands each slot's result
 * to its controller through the tracker. Each controller reports back through its own
 * PALInterstitialListener. That listener moves the controller into the tracker's loaded queue on
 * success, drops it from the attempted set on failure, skip or dismissal, and forwards the event
 * to the app's delegate. show polls the queue, whose comparator puts the highest revenue and then
 * the lowest priority first, and a failed display falls through to the next loaded controller. The
 * tracker's queue and attempted set are the state shared by the public calls, the callbacks and
 * the reporting.
 */
package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

class ParallelInterstitialController implements InterstitialAd {
    private static final String LOG_TAG = "ParallelInterstitialController";

    private AdRemoteService adRemoteService;
    private AdReportService adReportService;
    private AdConfiguration adConfiguration;
    /**
     * Keyed by ad slot name; when two controllers share a name, the later one in the constructor
     * list is the one kept, though both had a listener installed.
     */
    private Map<String, InterstitialController> interstitialControllersMap;
    private AdTargetingParameters adTargetingParameters;
    private InterstitialAdDelegate delegate;
    /**
     * Null until the first precache that sends a request; it is replaced with a fresh random UUID
     * each time, and the old value moves to previousRequestId for the client auction report.
     */
    private String requestId;
    private String previousRequestId;
    private PALInterstitialControllersTracker interstitialControllersTracker;

    /**
     * One listener instance serves every select-ads request made by this object.
     */
    private PALSelectAdsListener selectAdsListener = new PALSelectAdsListener();

    ParallelInterstitialController(List<InterstitialController> interstitialControllers, AdRemoteService adRemoteService,
                                   AdReportService adReportService, AdConfiguration adConfiguration,
                                   AdTargetingParameters adTargetingParameters,
                                   PALInterstitialControllersTracker interstitialControllersTracker) {
        this.adRemoteService = adRemoteService;
        this.adReportService = adReportService;
        this.adConfiguration = adConfiguration;
        this.interstitialControllersMap = createMapForControllersAndAddListeners(interstitialControllers);
        this.adTargetingParameters = adTargetingParameters;
        this.interstitialControllersTracker = interstitialControllersTracker;
    }

    /**
     * Defaults to empty targeting parameters and a tracker sized to the list; the list must not be
     * empty, because PriorityBlockingQueue throws IllegalArgumentException for an initial capacity
     * below one.
     */
    ParallelInterstitialController(List<InterstitialController> interstitialControllers, AdRemoteService adRemoteService,
                                   AdReportService adReportService, AdConfiguration adConfiguration) {
        this(interstitialControllers, adRemoteService,
                adReportService, adConfiguration, new AdTargetingParameters(),
                new PALInterstitialControllersTracker(interstitialControllers.size()));
    }

    public String getName() {
        // Sorting the slot names makes the result independent of map order: slots "b" and "a" give
        // "a:b".
        Set<String> uniqueSlotNames = new TreeSet<>(interstitialControllersMap.keySet());
        return TextUtils.join(":", uniqueSlotNames);
    }

    @Override
    public void precache() {
        loadUnattemptedAdsWithCallbackToListener(selectAdsListener);
    }

    @Override
    public void show() {
        show(null);
    }

    @Override
    public void show(String surfaceName) {
        // Polling removes the winner from the queue, so the same loaded entry cannot be shown
        // twice, and isLoaded turns false once the last one is taken.
        InterstitialController interstitialControllerToDisplay = interstitialControllersTracker.popBestLoaded();

        if (interstitialControllerToDisplay == null) {
            AdLog.w(LOG_TAG, "Failed to display ads because no ads have been loaded");
            if (delegate != null) {
                // Reported under the combined name with willRetry false, since the queue holds
                // nothing else to try.
                delegate.onFailedToDisplayAd(getName(), false, surfaceName);
            }
            return;
        }

        showFromInterstitialController(interstitialControllerToDisplay, surfaceName);
    }

    @Override
    public void show(boolean precachedOnly) {
        show(precachedOnly, null);
    }

    @Override
    public void show(boolean precachedOnly, String surfaceName) {
        // Only logged; this class always shows from the precached queue, whatever the flag says.
        if (!precachedOnly) {
            AdLog.w(LOG_TAG, "Argument 'preachedOnly' is ignored, PAL interstitial ads are only shown after precaching");
        }

        show(surfaceName);
    }

    @Override
    public boolean isLoaded() {
        // True while at least one controller sits in the loaded queue; controllers already shown
        // have been polled out and no longer count.
        return interstitialControllersTracker.containsLoadedControllers();
    }

    @Override
    public void destroy() {
        destroyInterstitialControllers();
    }

    @Override
    public void setDelegate(InterstitialAdDelegate delegate) {
        this.delegate = delegate;
        // The app delegate is set on each controller's listener rather than on the controller
        // itself, so the tracker still sees every event first.
        addDelegateToInterstitialControllerListeners();
    }

    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        adTargetingParameters.add(key, value);
    }

    @Override
    public void removeTargetingParameter(String key) {
        adTargetingParameters.remove(key);
    }

    @Override
    public void removeAllTargetingParameters() {
        adTargetingParameters.removeAll();
    }

    @Override
    public void onResumeActivity() {
        AdLog.w(LOG_TAG, "Method onResumeActivity is unsupported");
    }

    @Override
    public void onPauseActivity() {
        AdLog.w(LOG_TAG, "Method onPauseActivity is unsupported");
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate delegate) {
        setFacebookDelegateInInterstitialControllers(delegate);
    }

    /**
     * There might be several offer image urls available in the controllers;
     * they are joined with commas.
     */
    @Override
    public String offerImageUrl() {
        List<String> imageUrls = getOfferImageUrlFromInterstitialControllers();
        // Returns null rather than an empty string when no controller has an image url; the order
        // of the joined urls follows the map's value order.
        return imageUrls.isEmpty() ? null : TextUtils.join(",", imageUrls);
    }

    PALSelectAdsListener getSelectAdsListener() {
        return selectAdsListener;
    }

    AdRemoteService getAdRemoteService() {
        return adRemoteService;
    }

    AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    Collection<InterstitialController> getInterstitialControllers() {
        return interstitialControllersMap.values();
    }

    InterstitialAdDelegate getDelegate() {
        return delegate;
    }

    /**
     * Stores the interstitial controllers keyed by ad slot name, so each slot is kept only once.
     * @param interstitialControllers
     */
    private Map<String, InterstitialController> createMapForControllersAndAddListeners(List<InterstitialController> interstitialControllers) {
        Map<String, InterstitialController> result = new HashMap<>();
        for (InterstitialController controller: interstitialControllers) {
            // The listener is installed before the controller is stored, so every controller in
            // the list gets one, including any whose slot name is later overwritten in the map.
            addLifeCycleListenersToController(controller);
            result.put(controller.getAdSlotName(), controller);
        }
        return result;
    }

    private void addLifeCycleListenersToController(InterstitialController controller) {
        controller.setDelegate(new PALInterstitialListener(controller));
    }

    private void addDelegateToInterstitialControllerListeners() {
        for (InterstitialController controller: getInterstitialControllers()) {
            // Must run before the cast below: if the controller's delegate was cleared or
            // replaced, a fresh listener is installed so the cast cannot fail.
            updateBadControllerListenerJustInCase(controller);
            ((PALInterstitialListener)controller.getDelegate()).setDelegate(delegate);
        }
    }

    /**
     * Replaces the controller's delegate with a PALInterstitialListener when it is missing or of another type
     * @param controller the offending controller
     */
    private void updateBadControllerListenerJustInCase(InterstitialController controller) {
        InterstitialAdDelegate listener = controller.getDelegate();
        if (listener == null || delegateIsNotPALInterstitialListener(listener)) {
            controller.setDelegate(new PALInterstitialListener(controller));
        }
    }

    private boolean delegateIsNotPALInterstitialListener(InterstitialAdDelegate delegate) {
        return !(delegate instanceof PALInterstitialListener);
    }

    private void destroyInterstitialControllers() {
        for (InterstitialController controller: getInterstitialControllers()) {
            controller.destroy();
        }
    }

    private void setFacebookDelegateInInterstitialControllers(FacebookDelegate delegate) {
        for (InterstitialController controller: getInterstitialControllers()) {
            controller.setFacebookDelegate(delegate);
        }
    }

    private List<String> getOfferImageUrlFromInterstitialControllers() {
        List<String> imageUrls = new ArrayList<>();
        for (InterstitialController controller: getInterstitialControllers()) {
            // Controllers with no image url are skipped, so "u1" and null give just "u1".
            if (controller.offerImageUrl() != null) {
                imageUrls.add(controller.offerImageUrl());
            }
        }
        return imageUrls;
    }

    /**
     * Ping select ads for only ad services who have not attempted a load.
     * @param listener to be notified once
     */
    private void loadUnattemptedAdsWithCallbackToListener(final PALSelectAdsListener listener) {
        // Controllers that are loaded but not yet shown stay in the attempted set, so they are
        // skipped here along with those still loading.
        final Set<InterstitialController> unattemptedControllers = interstitialControllersTracker.getUnattempted(getInterstitialControllers());
        if (unattemptedControllers.isEmpty()) {
            // Returns before a new request id is made, so requestId keeps its earlier value.
            AdLog.i(LOG_TAG, "Skipping precache since all ads are still being attempted");
            return;
        }

        // Marked as attempted before the request goes out, so a second precache during the same
        // request finds them attempted and does not ask for the same slots again.
        interstitialControllersTracker.addToAttempted(unattemptedControllers);

        // The id is rotated before both the load report and the selectAds call, so they carry the
        // same new id.
        updateCurrentAndPreviousRequestId();
        reportLoadAdTaxonomy();

        // Only the unattempted slot names are requested, capped by the configured maximum number
        // of interstitial line items.
        adRemoteService.selectAds(getControllerNames(unattemptedControllers), requestId, adTargetingParameters, adConfiguration.getMaxInterstitialLineItems(), listener);
    }

    private void updateCurrentAndPreviousRequestId() {
        previousRequestId = requestId;
        requestId = UUID.randomUUID().toString();
    }

    private List<String> getControllerNames(Collection<InterstitialController> controllers) {
        List<String> result = new ArrayList<>();
        for (InterstitialController controller: controllers) {
            result.add(controller.getAdSlotName());
        }
        return result;
    }

    private void reportLoadAdTaxonomy() {
        adReportService.reportLoadAd(getName(), LineItem.AdSlotType.Interstitial, requestId, true);
    }

    private void reportClientAuctionTaxonomy() {
        // Sends the total slot count, how many controllers are already loaded from earlier rounds,
        // and the id of the request before this one.
        adReportService.reportClientAuction(getName(), requestId, interstitialControllersMap.size(), interstitialControllersTracker.loadedControllersSize(), previousRequestId);
    }

    private void reportClientAuctionResultTaxonomy(InterstitialController loadedController) {
        // Called from onDisplayedAd after show has polled the displayed controller out, so the
        // queue head is the best controller still waiting, or null when none remain.
        InterstitialController previousWinner = interstitialControllersTracker.peekBestLoaded();
        boolean isFirstCreativeLoaded = previousWinner == null;

        // Adds one for the controller being displayed: with three slots and two still queued the
        // count is 3, which matches the map size and gives FULL; with one still queued it is 2 and
        // gives PARTIAL.
        int controllersLoadedCount = interstitialControllersTracker.loadedControllersSize() + 1;
        String wasFullyLoaded = (controllersLoadedCount == interstitialControllersMap.size()) ? WINNING_REASON.FULLY_LOADED : WINNING_REASON.PARTIALLY_LOADED;

        // The reason string joins the load state and the metric, for example FULL_CPM; the
        // previous slot name and revenue are null when nothing else was queued.
        adReportService.reportClientAuctionResult(loadedController.getAdSlotName(), requestId,
                (isFirstCreativeLoaded ? null : previousWinner.getAdSlotName()),
                wasFullyLoaded + "_" + getWinningMetric(loadedController, previousWinner),
                controllersLoadedCount,
                (isFirstCreativeLoaded ? null : previousWinner.getRevenue()));
    }

    private String getWinningMetric(final InterstitialController active, final InterstitialController previousWinner) {
        if (previousWinner != null) {
            // Double.compare(previous, active) gives -1 when the active controller earns more:
            // revenue 2.0 against 1.5 yields CPM.
            if (InterstitialControllerComparator.compareRevenueDescending(active, previousWinner) == -1) {
                return WINNING_REASON.CPM;
            }
            // Reached when the revenue is not higher; a lower priority value than the runner-up
            // yields PRIORITY, otherwise OTHER.
            if (InterstitialControllerComparator.comparePriorityAscending(active, previousWinner) == -1) {
                return WINNING_REASON.PRIORITY;
            }
        }
        return WINNING_REASON.OTHER;
    }

    private void loadLineItemsByInterstitialControllers(List<String> controllerNames, final String requestId, Map<String, AdSlotResult> adResults) {
         for (String controllerName: controllerNames) {
            InterstitialController controller = interstitialControllersMap.get(controllerName);
            // Slot names that no longer map to a controller are skipped; a slot missing from the
            // results map still loads, with a null result.
            if (controller != null) {
                interstitialControllersTracker.load(controller, requestId, adResults.get(controllerName));
            }
        }
    }

    /**
     * This overrides the precache limitation in InterstitialController
     * @param loaded the 'readyToShow' availableController
     */
    private void showFromInterstitialController(final InterstitialController loaded, final String placement) {
        loaded.mDisplayState = BaseInterstitialController.Interstitial.DisplayState.IDLE;
        loaded.show(true, placement);
    }

    private void setPlayerIdInInterstitialControllers(String playerId) {
        for (InterstitialController controller: getInterstitialControllers()) {
            controller.setPlayerId(playerId);
        }
    }

    private void setSnidInInterstitialControllers(int snid) {
        for (InterstitialController controller: getInterstitialControllers()) {
            controller.setSnid(snid);
        }
    }

    private void setZidInterstitialControllers(String zid) {
        for (InterstitialController controller: getInterstitialControllers()) {
            controller.setZid(zid);
        }
    }

    /**
     * Tracks two overlapping groups of controllers: those with an outstanding or unshown load, and
     * those ready to show, ordered by the comparator. Both collections are built for concurrent
     * access.
     */
    static class PALInterstitialControllersTracker {
        // ordered by InterstitialControllerComparator to determine winner
        private PriorityBlockingQueue<InterstitialController> loadedControllers;

        // controllers that are attempting to load
        private Set<InterstitialController> attemptedControllers;

        PALInterstitialControllersTracker(int interstitialControllersSize) {
            // This is only an initial capacity; the queue is unbounded and grows as more
            // controllers are added.
            loadedControllers = new PriorityBlockingQueue<>(interstitialControllersSize, new InterstitialControllerComparator());
            attemptedControllers = Collections.synchronizedSet(new HashSet<InterstitialController>());
        }

        int loadedControllersSize() {
            return loadedControllers.size();
        }

        boolean containsLoadedControllers() {
            return !loadedControllers.isEmpty();
        }

        boolean isBeingAttempted(InterstitialController controller) {
            return attemptedControllers.contains(controller);
        }

        void removeFromAttempted(InterstitialController controller) {
            attemptedControllers.remove(controller);
        }

        void load(InterstitialController interstitialController, String requestId, AdSlotResult adResult) {
            interstitialController.setRequestId(requestId);
            // Being a set, this leaves a controller that precache already marked as a single
            // entry, and it also marks controllers loaded directly through this method.
            attemptedControllers.add(interstitialController);
            prepareAndLoadCreative(interstitialController, requestId, adResult);
        }

        void addToAttempted(Collection<InterstitialController> interstitialControllers) {
            attemptedControllers.addAll(interstitialControllers);
        }

        /**
         * Adds to the set of loaded controllers.
         * @param interstitialController controller that is now loaded
         */
        void addLoaded(InterstitialController interstitialController) {
            loadedControllers.add(interstitialController);
        }

        InterstitialController popBestLoaded() {
            // poll returns null on an empty queue, which show treats as nothing loaded.
            return loadedControllers.poll();
        }

        InterstitialController peekBestLoaded() {
            return loadedControllers.peek();
        }

        /**
         * Calculates which controllers have yet to attempt a load
         */
        Set<InterstitialController> getUnattempted(Collection<InterstitialController> controllers) {
            Set<InterstitialController> set = new HashSet<>(controllers);
            // removeAll may iterate the synchronized set, which needs its lock.
            synchronized (attemptedControllers) {
                set.removeAll(attemptedControllers);
            }
            return set;
        }

        private void prepareAndLoadCreative(InterstitialController controller, String requestId, AdSlotResult result) {
            controller.setInternalStatesToLoading();
            // The single slot result is wrapped in a one-element list, so a null result becomes a
            // list holding null.
            controller.onSelectAdsComplete(requestId, Collections.singletonList(result));
        }
    }

    class PALSelectAdsListener implements SelectAdsListener {

        @Override
        public void onSelectAdsComplete(String requestId, List<AdSlotResult> slots) {
            throw new UnsupportedOperationException("This method should never be called, and will go away in a future release");
        }

        public void onSelectAdsComplete(List<String> adSlotNames, final String requestId, Map<String, AdSlotResult> adResults) {
            // A null map from the service is treated like an empty one, so every requested slot is
            // loaded with a null result instead of the lookup throwing.
            Map<String, AdSlotResult> results = adResults == null ? Collections.<String, AdSlotResult>emptyMap() : adResults;
            // The auction report runs before loading, so its loaded count covers only controllers
            // that finished in earlier rounds.
            reportClientAuctionTaxonomy();
            loadLineItemsByInterstitialControllers(adSlotNames, requestId, results);
        }

        @Override
        public void setPlayerId(String playerId) {
            setPlayerIdInInterstitialControllers(playerId);
        }

        @Override
        public void setSnid(int snid) {
            setSnidInInterstitialControllers(snid);
        }

        @Override
        public void setZid(String zid) {
            setZidInterstitialControllers(zid);
        }
    }

    /**
     * Fragments joined into the reason string of the client auction result report, load state
     * first and then the metric.
     */
    interface WINNING_REASON {
        String PRIORITY = "PRIORITY";
        String CPM = "CPM";
        String OTHER = "OTHER";
        String FULLY_LOADED = "FULL";
        String PARTIALLY_LOADED = "PARTIAL";
    }

    /**
     * Sits between one controller and the app's delegate, so the tracker learns of loads, failures
     * and dismissals before the app is told.
     */
    class PALInterstitialListener implements InterstitialAdDelegate {

        private InterstitialAdDelegate delegate;
        private InterstitialController controller;

        PALInterstitialListener(final InterstitialController activeController) {
            controller = activeController;
        }

        public void setDelegate(InterstitialAdDelegate del) {
            this.delegate = del;
        }

        public InterstitialAdDelegate getDelegate() {
            return delegate;
        }

        @Override
        public void onLoadedAd(String adSlot) {
            // Joining the loaded queue makes the controller eligible for show; it stays in the
            // attempted set until it is dismissed or fails.
            interstitialControllersTracker.addLoaded(controller);
            if (delegate != null) {
                delegate.onLoadedAd(adSlot);
            }
        }

        @Override
        public void onFailedToLoadAd(String adSlot) {
            // Dropping it from the attempted set lets the next precache request this slot again.
            interstitialControllersTracker.removeFromAttempted(controller);
            if (delegate != null) {
                delegate.onFailedToLoadAd(adSlot);
            }
        }

        @Override
        public void onDisplayedAd(String adSlot, String surfaceName) {
            // Each successful display produces one client auction result report before the app is
            // notified.
            reportClientAuctionResultTaxonomy(controller);
            if (delegate != null) {
                delegate.onDisplayedAd(adSlot, surfaceName);
            }
        }

        @Override
        public void onSkippedAd(String adSlot) {
            interstitialControllersTracker.removeFromAttempted(controller);
            if (delegate != null) {
                delegate.onSkippedAd(adSlot);
            }
        }

        @Override
        public void onFailedToDisplayAd(String adSlot, boolean willRetry, String surfaceName) {
            interstitialControllersTracker.removeFromAttempted(controller);
            // Instead of forwarding straight away, the next best loaded controller is shown. The
            // app only hears of the failure once the queue is empty, and each further failure
            // repeats this until one displays or none remain.
            showNextIfLoadedOtherWiseNotifyWithError(adSlot, willRetry, surfaceName);
        }

        @Override
        public void onDismissedAd(String adSlot, boolean rewardCreditGranted, String surfaceName) {
            // A dismissed controller is no longer attempted, so the next precache loads a fresh ad
            // for its slot.
            interstitialControllersTracker.removeFromAttempted(controller);
            if (delegate != null) {
                delegate.onDismissedAd(adSlot, rewardCreditGranted, surfaceName);
            }
        }

        @Override
        public float getVolumeForAd(String slot) {
            // Returns a volume of 0.0 when no app delegate is set.
            return delegate != null ? delegate.getVolumeForAd(slot) : 0.0f;
        }

        @Override
        public void onClickedAd(String adSlot, String surfaceName) {
            if (delegate != null) {
                delegate.onClickedAd(adSlot, surfaceName);
            }
        }

        @Override
        public void onFailedMemoryThreshold(String message, String adSlot, String surfaceName) {
            // Handled like a failed load: the slot becomes available to the next precache before
            // the app is told.
            interstitialControllersTracker.removeFromAttempted(controller);
            if (delegate != null) {
                delegate.onFailedMemoryThreshold(message, adSlot, surfaceName);
            }
        }

        private void showNextIfLoadedOtherWiseNotifyWithError(final String adSlot, final boolean willRetry, String surfaceName) {
            if (interstitialControllersTracker.loadedControllersSize() == 0) {
                if (delegate != null) {
                    delegate.onFailedToDisplayAd(adSlot, willRetry, surfaceName);
                }
            } else {
                show(surfaceName);
            }
        }
    }

    /**
     * Orders controllers so the queue head is the best: higher revenue first, and on equal revenue
     * the lower priority value first. Revenues 3.0 and 1.0 put 3.0 ahead; two at 2.0 with
     * priorities 1 and 5 put priority 1 ahead.
     */
    static class InterstitialControllerComparator implements Comparator<InterstitialController> {

        @Override
        public int compare(InterstitialController ic1, InterstitialController ic2) {
            int result = compareRevenueDescending(ic1, ic2);
            if (result == 0) {
                result = comparePriorityAscending(ic1, ic2);
            }
            return result;
        }

        private static int compareRevenueDescending(final InterstitialController ic1, final InterstitialController ic2) {
            // The arguments are swapped so a larger revenue compares as smaller and lands at the
            // head of the queue.
            return Double.compare(ic2.getRevenue(), ic1.getRevenue());
        }

        private static int comparePriorityAscending(final InterstitialController ic1, final InterstitialController ic2) {
            return Double.compare(ic1.getPriority(), ic2.getPriority());
        }
    }
}
