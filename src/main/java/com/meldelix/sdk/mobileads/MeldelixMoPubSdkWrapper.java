/*
 * Wraps MoPub's API entirely by reflection, so the library works with or without MoPub present. An
 * instance holds one SdkConfiguration$Builder made from an ad unit id. Callers set the log level
 * and network sets on it, call buildSdkConfiguration, then pass the result to
 * callMoPubInitializationMethod, whose completion reaches a Runnable through a dynamic proxy of
 * MoPub's listener interface. Static helpers read adapter metadata from MoPub's internal fields,
 * push the current consent status, and wire an impression tracker whose callbacks a second proxy
 * forwards. A missing class surfaces as ClassNotFoundException, which callers use to detect that
 * MoPub is absent.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class MeldelixMoPubSdkWrapper {
    private static final String LOG_TAG = MeldelixMoPubSdkWrapper.class.getSimpleName();
    private static final int MOPUB_LOG_LEVEL_DEBUG = 20; // LogLevel.DEBUG
    private static final int MOPUB_LOG_LEVEL_INFO = 30; // LogLevel.INFO
    private static final int MOPUB_LOG_LEVEL_NONE = 70; // LogLevel.None
    private Class<?> sdkConfigurationBuilderClass;
    private Object sdkConfigurationBuilder;

    /**
     * Throws ClassNotFoundException when MoPub is absent, before any other instance method can be
     * used.
     */
    public MeldelixMoPubSdkWrapper(String adUnitId) throws Exception {
        this.sdkConfigurationBuilderClass =
                getMoPubClass("com.mopub.common.SdkConfiguration$Builder");
        this.sdkConfigurationBuilder =
                sdkConfigurationBuilderClass
                        .getConstructor(String.class)
                        .newInstance(adUnitId);
    }

    /**
     * Uses plain Class.forName, so it also loads this package's own classes, as
     * createImpressionTracker does.
     */
    static Class getMoPubClass(String classPath) throws ClassNotFoundException {
        return Class.forName(classPath);
    }

    public void enableMoPubLogger(boolean enabled) throws Exception {
        final Class<?> logLevelClass =
                getMoPubClass("com.mopub.common.logging.MoPubLog$LogLevel");
        // The level is looked up by numeric value through LogLevel's static valueOf(int). For
        // example, true gives 20 for debug and false gives 30 for info.
        final Method valueOfMethod = logLevelClass.getMethod("valueOf", int.class);
        final Object logLevel = valueOfMethod.invoke(logLevelClass, getMopubLogLevel(enabled));

        final Method withLogLevelMethod =
                sdkConfigurationBuilderClass.getMethod("withLogLevel", logLevelClass);
        withLogLevelMethod.invoke(sdkConfigurationBuilder, logLevel);
    }

    /**
     * Passing through the mediation settings manager refreshes Fyber's consent before build. The
     * object it returns is this same builder.
     */
    public Object buildSdkConfiguration() throws Exception {
        Object builder =
                MeldelixMediationSettingsManager.getInstance()
                        .setGDPRConfiguration(sdkConfigurationBuilderClass, sdkConfigurationBuilder);
        Method build = sdkConfigurationBuilderClass.getMethod("build");
        return build.invoke(builder);
    }

    public void setAlternativeNetworks(String[] alternativeNetworks) throws Exception {
        Method withAlternativeNetworks =
                sdkConfigurationBuilderClass.getMethod("meldelixWithAlternativeNetworks", Set.class);
        // Converting to a set drops duplicate names; callers reach this only with a non-empty
        // list.
        Set<String> alternativeNetworksSet = new HashSet<>(Arrays.asList(alternativeNetworks));
        withAlternativeNetworks.invoke(sdkConfigurationBuilder, alternativeNetworksSet);
    }

    public void setExcludedNetworks(String[] excludedNetworks) throws Exception {
        // Nothing to exclude leaves the builder untouched, which is the case when no networks were
        // pre-initialized.
        if (excludedNetworks == null || excludedNetworks.length <= 0) {
            return;
        }

        Method withExcludedNetworks =
                sdkConfigurationBuilderClass.getMethod("meldelixWithExcludedNetworks", Set.class);
        Set<String> excludedNetworksSet = new HashSet<>(Arrays.asList(excludedNetworks));
        withExcludedNetworks.invoke(sdkConfigurationBuilder, excludedNetworksSet);
    }

    public void callMoPubInitializationMethod(final String methodName,
                                              Context context,
                                              Object sdkConfiguration,
                                              final Runnable withCompletedHandler)
            throws Exception {
        Class<?> sdkListenerClass =
                getMoPubClass("com.mopub.common.SdkInitializationListener");

        // The proxy runs the handler when MoPub calls onInitializationFinished and returns null
        // for every other method.
        final Object sdkInitializationListener = createListenerProxy(sdkListenerClass, "onInitializationFinished", withCompletedHandler);

        Class<?> mopubClass  = getMoPubClass("com.mopub.common.MoPub");
        // getMethod matches parameter types exactly, so the named static method must declare the
        // configuration's runtime class as its second parameter. The class object passed to invoke
        // is ignored for a static method.
        Method moPubInitializationMethod = mopubClass.getMethod(methodName,
                Context.class,
                sdkConfiguration.getClass(),
                sdkListenerClass);
        moPubInitializationMethod.invoke(mopubClass, context, sdkConfiguration, sdkInitializationListener);
    }

    /**
     * Reads the manager's internal configuration map, keyed by adapter class name as
     * getNetworksMetadata expects. Any failure yields an empty map instead of an exception.
     */
    public static Map<String, Object> getAdapterConfigObjects() {
        Map<String, Object> adapterConfigurations = new  HashMap<>();
        try {
            Object adapterConfigurationManager = getAdapterConfigManagerObject();
            Class<?> adapterConfigurationManagerClass = getMoPubClass("com.mopub.common.AdapterConfigurationManager");
            final Field configurationsField = adapterConfigurationManagerClass.getDeclaredField("mAdapterConfigurations");
            // Lifts Java access checks so the field can be read whatever its declared visibility.
            configurationsField.setAccessible(true);
            adapterConfigurations = (Map<String, Object>) configurationsField.get(adapterConfigurationManager);
        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "getAdapterConfigObjects failed with message: " + e.getMessage());
            }
        }

        return adapterConfigurations;
    }

    public static Object getAdapterConfigManagerObject() throws Exception {
        Class<?> mopubClass  = getMoPubClass("com.mopub.common.MoPub");
        final Field sAdapterConfigurationManagerField = mopubClass.getDeclaredField("sAdapterConfigurationManager");
        sAdapterConfigurationManagerField.setAccessible(true);
        return sAdapterConfigurationManagerField.get(mopubClass);
    }

    public static String getAdapterName(Class<?> adapterClass, Map.Entry<String, Object> adapterConfigEntry) throws Exception {
        Method getMoPubNetworkNameMethod =
                adapterClass.getMethod("getMoPubNetworkName");
        String moPubNetworkName = (String) getMoPubNetworkNameMethod.invoke(adapterConfigEntry.getValue());
        // Strips the integration prefix, so "mopubintegration-foo" becomes "foo". replace removes
        // the text wherever it occurs, not only at the start.
        return moPubNetworkName.replace("mopubintegration-", "");
    }

    public static String getSdkVersion(Class<?> adapterClass, Map.Entry<String, Object> adapterConfigEntry) throws Exception {
        Method getNetworkSdkVersionMethod =
                adapterClass.getMethod("getNetworkSdkVersion");
        return (String) getNetworkSdkVersionMethod.invoke(adapterConfigEntry.getValue());
    }

    public static String getAdapterVersion(Class<?> adapterClass, Map.Entry<String, Object> adapterConfigEntry) throws Exception {
        Method getAdapterVersionMethod =
                adapterClass.getMethod("getAdapterVersion");
        return (String) getAdapterVersionMethod.invoke(adapterConfigEntry.getValue());
    }

    /**
     * Only Status.Yes grants consent and every other status revokes it, which is stricter than the
     * Fyber rule that treats all statuses but No as consent. Failures are logged, not thrown.
     */
    public static void updateConsent() {
        try {
            Class<?> mopubClass = getMoPubClass("com.mopub.common.MoPub");
            if (mopubClass == null) {
                return;
            }

            Method getPersonalInformationManagerMethod = mopubClass.getMethod("getPersonalInformationManager");
            Class<?> personalInformationManagerClass = getMoPubClass("com.mopub.common.privacy.PersonalInfoManager");
            Object personalInformationManager = getPersonalInformationManagerMethod.invoke(mopubClass);
            Method consentMethod = PrivacyConsent.getInstance().getStatus() == PrivacyConsent.Status.Yes ?
                    personalInformationManagerClass.getMethod("grantConsent") : personalInformationManagerClass.getMethod("revokeConsent");
            consentMethod.invoke(personalInformationManager);
        } catch (NoSuchMethodException exception) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to get method: " + exception.getMessage());
            }
        } catch (IllegalAccessException | InvocationTargetException exception) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to executed method: " + exception.getMessage());
            }
        } catch (ClassNotFoundException exception) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to get class: " + exception.getMessage());
            }
        }
    }

    /**
     * The tracker and its delegate interface are loaded by name. The proxy passes the first
     * argument of each didTrackImpression call, as a JSONObject, to the given delegate, and the
     * initialized tracker is returned for the caller to hold.
     */
    public static Object createImpressionTracker(final MoPubImpressionTrackDelegate delegate) throws Exception {
        Class<?> impressionTrackDelegateClass =
                getMoPubClass("com.meldelix.sdk.mobileads.MeldelixMoPubImpressionTrackDelegate");
        Object delegateInstance =
                Proxy.newProxyInstance(impressionTrackDelegateClass.getClassLoader(), new Class[] { impressionTrackDelegateClass },
                                new InvocationHandler() {
                                    @Override
                                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                        if (method.getName().equals("didTrackImpression")) {
                                            delegate.didTrackMoPubImpression((JSONObject) args[0]);
                                        }
                                        return null;
                                    }
                                });

        Class<?> clazz = getMoPubClass("com.meldelix.sdk.mobileads.MeldelixMoPubImpressionTracker");
        // Class.newInstance needs an accessible no-argument constructor on the tracker class.
        Object instance = clazz.newInstance();
        Method initializeMethod =
                clazz.getMethod("initialize", impressionTrackDelegateClass);
        initializeMethod.invoke(instance, delegateInstance);
        return instance;
    }

    private Object createListenerProxy(Class<?> targetClass, final String methodName, final Runnable withCompletedHandler) {
        return Proxy.newProxyInstance(targetClass.getClassLoader(), new Class[] { targetClass },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals(methodName)) {
                            withCompletedHandler.run();
                        }
                        return null;
                    }
                });
    }

    private int getMopubLogLevel(boolean enabled) {
        return enabled ? MOPUB_LOG_LEVEL_DEBUG : MOPUB_LOG_LEVEL_INFO;
    }
}
