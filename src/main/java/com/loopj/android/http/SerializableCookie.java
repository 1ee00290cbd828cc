/*
 * Makes an HTTP client cookie storable through Java serialization by wrapping it and writing its
 * fields by hand. On write, writeObject reads eight attributes from the wrapped Cookie and emits
 * them in a fixed order. On read, readObject rebuilds a BasicClientCookie from the same sequence
 * and keeps it in a separate field, which getCookie then prefers over the wrapped one. Every call
 * into the cookie library goes through a static wrapper that logs the call, checks through
 * DexBridge whether that library is enabled, and times the real call with StartTimeStats. When the
 * library is disabled, getters return placeholder values and setters do nothing.
 */
package com.loopj.android.http;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * SerializableCookie acts as a proxy for BasicClientCookie to make it "java.io.Serializable"
 */
public class SerializableCookie implements Serializable {

    /**
     * Set explicitly so the serialized class identity does not shift with unrelated edits to the
     * class; a different value makes previously written streams fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 6374381828722046732L;

    /**
     * Transient because the Cookie interface is not assumed to be serializable; its contents
     * travel only through writeObject. Being final and transient, it is not restored by
     * deserialization, so a deserialized instance relies on clientCookie instead.
     */
    private transient final Cookie cookie;
    /**
     * Assigned only by readObject, so it stays null for instances built through the constructor;
     * getCookie uses this to tell the two origins apart.
     */
    private transient BasicClientCookie clientCookie;

    /**
     * Constructs a SerializableCookie that wraps a Cookie
     * @param cookie Cookie to be wrapped
     */
    public SerializableCookie(Cookie cookie) {
        // Stored without copying, so writeObject reads whatever state the caller's Cookie holds at
        // serialization time.
        this.cookie = cookie;
    }


    /**
     * Get the cookie restored by deserialization, or the wrapped Cookie if there is none
     * @return Cookie
     */
    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        // A restored cookie wins. For example, an instance that was written and read back returns
        // the BasicClientCookie built in readObject, while a freshly constructed one returns its
        // constructor argument.
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * Internal method. Writes the object to the ObjectOutputStream.
     *
     * @param out Output stream to be written out to
     * @throws IOException In case the stream can't be written to
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The field order here is the wire format: name, value, comment, domain, expiry date,
        // path, version, secure flag. readObject consumes the same sequence, so any addition or
        // reordering must be made in both methods together.
        out.writeObject(safedk_Cookie_getName_0a8fad0bcd842dfcf24509f69b8f9951(cookie));
        out.writeObject(safedk_Cookie_getValue_514542dae73a844583569e41383d664d(cookie));
        out.writeObject(safedk_Cookie_getComment_4f42eeba4152f549c861b108d3fd0dd1(cookie));
        out.writeObject(safedk_Cookie_getDomain_799e6cb8d943b0089b2be9e1b0ef8010(cookie));
        // Written as an object, so a null expiry date round-trips as null.
        out.writeObject(safedk_Cookie_getExpiryDate_d5bff2790bef9f475e62c0a2b6c5e88b(cookie));
        out.writeObject(safedk_Cookie_getPath_74f583c32b5250c208414f4fc30df9a0(cookie));
        // The version and secure flag are primitives written with writeInt and writeBoolean, so
        // readObject must read them with readInt and readBoolean at exactly this position.
        out.writeInt(safedk_Cookie_getVersion_94772c881bcb36a7722e00d88fe5f2ef(cookie));
        out.writeBoolean(safedk_Cookie_isSecure_9a5cecdf7b47d52a1e90dce88c0b779a(cookie));
    }

    /**
     * Internal method. Reads the object from the ObjectInputStream.
     *
     * @param in Stream to read from
     * @throws IOException            In case the stream can't be read from
     * @throws ClassNotFoundException In case of serialization failure
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The casts assume the stream was produced by writeObject above. A stream with a different
        // layout fails here with ClassCastException or assigns values to the wrong fields.
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        // The name and value are read first because BasicClientCookie takes them in its
        // constructor; the remaining attributes are applied through setters afterward.
        clientCookie = safedk_BasicClientCookie_init_b4299270867b0ff4b8b22559c63a7a56(name, value);

        // Each in.readObject call sits in the argument list, so the stream advances by one value
        // even when the wrapper returns early. This keeps later reads aligned with what
        // writeObject wrote.
        safedk_BasicClientCookie_setComment_01c9b8d7d66724ab8ff0f3925926379e(clientCookie, (String) in.readObject());
        safedk_BasicClientCookie_setDomain_b3a0436240f31f5f4e4c04fbcc30abf9(clientCookie, (String) in.readObject());
        safedk_BasicClientCookie_setExpiryDate_86088ed67259f2398abf5c9a6e9e3920(clientCookie, (Date) in.readObject());
        safedk_BasicClientCookie_setPath_dbf6a6526783440d1bc233903607c1bc(clientCookie, (String) in.readObject());
        // Read in the same primitive form they were written in; reading them with readObject
        // instead would not match the stream.
        safedk_BasicClientCookie_setVersion_16c6b13597224eea23d2da8d98101dbb(clientCookie, in.readInt());
        safedk_BasicClientCookie_setSecure_ad011307aa95200481770e01700bd791(clientCookie, in.readBoolean());
    }

    // SafeDK wrappers: each call is logged, skipped while the SDK is disabled, and timed otherwise.

    public static BasicClientCookie safedk_BasicClientCookie_init_b4299270867b0ff4b8b22559c63a7a56(String name, String value) {
        // Logged before the enabled check, so every call is recorded even when the constructor is
        // skipped.
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;-><init>(Ljava/lang/String;Ljava/lang/String;)V");
        // While the library is disabled, no cookie is built and readObject stores null in
        // clientCookie. The setter wrappers then return before dereferencing it.
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return null;
        }
        // startMeasure and stopMeasure receive the same signature string and bracket only the real
        // constructor call, so the measured span excludes the logging and the enabled check.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;-><init>(Ljava/lang/String;Ljava/lang/String;)V");
        BasicClientCookie basicclientcookie = new BasicClientCookie(name, value);
        instance.stopMeasure("Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;-><init>(Ljava/lang/String;Ljava/lang/String;)V");
        return basicclientcookie;
    }

    /**
     * Follows the constructor wrapper's pattern: log the call, skip it when the library is
     * disabled, otherwise time the single setComment call on the given cookie.
     */
    public static void safedk_BasicClientCookie_setComment_01c9b8d7d66724ab8ff0f3925926379e(BasicClientCookie basicclientcookie, String comment) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setComment(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setComment(Ljava/lang/String;)V");
        basicclientcookie.setComment(comment);
        instance.stopMeasure("Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setComment(Ljava/lang/String;)V");
    }

    /**
     * Applies the domain read by readObject; when the library is disabled, the value is dropped
     * and clientCookie is left untouched.
     */
    public static void safedk_BasicClientCookie_setDomain_b3a0436240f31f5f4e4c04fbcc30abf9(BasicClientCookie basicclientcookie, String domain) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setDomain(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setDomain(Ljava/lang/String;)V");
        basicclientcookie.setDomain(domain);
        instance.stopMeasure("Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setDomain(Ljava/lang/String;)V");
    }

    /**
     * Receives the expiry Date straight from the stream, including null.
     */
    public static void safedk_BasicClientCookie_setExpiryDate_86088ed67259f2398abf5c9a6e9e3920(BasicClientCookie basicclientcookie, Date expiryDate) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setExpiryDate(Ljava/util/Date;)V");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setExpiryDate(Ljava/util/Date;)V");
        basicclientcookie.setExpiryDate(expiryDate);
        instance.stopMeasure("Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setExpiryDate(Ljava/util/Date;)V");
    }

    /**
     * Sets the path, and is skipped the same way as the other setters while the library is
     * disabled.
     */
    public static void safedk_BasicClientCookie_setPath_dbf6a6526783440d1bc233903607c1bc(BasicClientCookie basicclientcookie, String path) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setPath(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setPath(Ljava/lang/String;)V");
        basicclientcookie.setPath(path);
        instance.stopMeasure("Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setPath(Ljava/lang/String;)V");
    }

    /**
     * Sets the secure flag read by readBoolean; it does nothing while the library is disabled.
     */
    public static void safedk_BasicClientCookie_setSecure_ad011307aa95200481770e01700bd791(BasicClientCookie basicclientcookie, boolean secure) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setSecure(Z)V");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setSecure(Z)V");
        basicclientcookie.setSecure(secure);
        instance.stopMeasure("Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setSecure(Z)V");
    }

    /**
     * Sets the version read by readInt; it does nothing while the library is disabled.
     */
    public static void safedk_BasicClientCookie_setVersion_16c6b13597224eea23d2da8d98101dbb(BasicClientCookie basicclientcookie, int version) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setVersion(I)V");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setVersion(I)V");
        basicclientcookie.setVersion(version);
        instance.stopMeasure("Lcz/msebera/android/httpclient/impl/cookie/BasicClientCookie;->setVersion(I)V");
    }

    /**
     * The getter wrappers differ from the setters in what they return while disabled: a
     * placeholder of the declared return type instead of the library's value.
     */
    public static String safedk_Cookie_getComment_4f42eeba4152f549c861b108d3fd0dd1(Cookie cookie) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/cookie/Cookie;->getComment()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            // The placeholder comes from DexBridge.generateEmptyObject for String, and writeObject
            // writes it to the stream as if it were the cookie's comment.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/cookie/Cookie;->getComment()Ljava/lang/String;");
        String comment = cookie.getComment();
        instance.stopMeasure("Lcz/msebera/android/httpclient/cookie/Cookie;->getComment()Ljava/lang/String;");
        return comment;
    }

    /**
     * Same shape as the comment getter, returning either the domain or the String placeholder.
     */
    public static String safedk_Cookie_getDomain_799e6cb8d943b0089b2be9e1b0ef8010(Cookie cookie) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/cookie/Cookie;->getDomain()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/cookie/Cookie;->getDomain()Ljava/lang/String;");
        String domain = cookie.getDomain();
        instance.stopMeasure("Lcz/msebera/android/httpclient/cookie/Cookie;->getDomain()Ljava/lang/String;");
        return domain;
    }

    /**
     * Used for the expiry date; on the disabled path it asks DexBridge for a Date placeholder
     * rather than a String.
     */
    public static Date safedk_Cookie_getExpiryDate_d5bff2790bef9f475e62c0a2b6c5e88b(Cookie cookie) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/cookie/Cookie;->getExpiryDate()Ljava/util/Date;");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            // The cast matches the requested type descriptor, so the placeholder lands in the
            // stream as a Date where readObject expects one.
            return (Date) DexBridge.generateEmptyObject("Ljava/util/Date;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/cookie/Cookie;->getExpiryDate()Ljava/util/Date;");
        Date expiryDate = cookie.getExpiryDate();
        instance.stopMeasure("Lcz/msebera/android/httpclient/cookie/Cookie;->getExpiryDate()Ljava/util/Date;");
        return expiryDate;
    }

    /**
     * Supplies the first value in the stream. When the library is disabled, the name is the String
     * placeholder, which readObject later passes to the BasicClientCookie constructor.
     */
    public static String safedk_Cookie_getName_0a8fad0bcd842dfcf24509f69b8f9951(Cookie cookie) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/cookie/Cookie;->getName()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/cookie/Cookie;->getName()Ljava/lang/String;");
        String name = cookie.getName();
        instance.stopMeasure("Lcz/msebera/android/httpclient/cookie/Cookie;->getName()Ljava/lang/String;");
        return name;
    }

    /**
     * Path getter, with the same disabled fallback as the other String getters.
     */
    public static String safedk_Cookie_getPath_74f583c32b5250c208414f4fc30df9a0(Cookie cookie) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/cookie/Cookie;->getPath()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/cookie/Cookie;->getPath()Ljava/lang/String;");
        String path = cookie.getPath();
        instance.stopMeasure("Lcz/msebera/android/httpclient/cookie/Cookie;->getPath()Ljava/lang/String;");
        return path;
    }

    /**
     * Value getter; its result is the second object written, right after the name.
     */
    public static String safedk_Cookie_getValue_514542dae73a844583569e41383d664d(Cookie cookie) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/cookie/Cookie;->getValue()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/cookie/Cookie;->getValue()Ljava/lang/String;");
        String value = cookie.getValue();
        instance.stopMeasure("Lcz/msebera/android/httpclient/cookie/Cookie;->getValue()Ljava/lang/String;");
        return value;
    }

    /**
     * Returns an int, so the disabled fallback is a literal rather than a generated object.
     */
    public static int safedk_Cookie_getVersion_94772c881bcb36a7722e00d88fe5f2ef(Cookie cookie) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/cookie/Cookie;->getVersion()I");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            // While disabled, writeInt writes zero in place of the real version, and readObject
            // restores the cookie as version 0.
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/cookie/Cookie;->getVersion()I");
        int version = cookie.getVersion();
        instance.stopMeasure("Lcz/msebera/android/httpclient/cookie/Cookie;->getVersion()I");
        return version;
    }

    /**
     * Secure flag getter; its result is the last item in the stream.
     */
    public static boolean safedk_Cookie_isSecure_9a5cecdf7b47d52a1e90dce88c0b779a(Cookie cookie) {
        Logger.d("httpclientandroid|SafeDK: Call> Lcz/msebera/android/httpclient/cookie/Cookie;->isSecure()Z");
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            // While disabled, the cookie is written as not secure, and readObject restores it
            // through setSecure with false.
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/cookie/Cookie;->isSecure()Z");
        boolean secure = cookie.isSecure();
        instance.stopMeasure("Lcz/msebera/android/httpclient/cookie/Cookie;->isSecure()Z");
        return secure;
    }
}
