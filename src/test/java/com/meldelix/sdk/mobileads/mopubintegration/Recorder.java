package com.meldelix.sdk.mobileads.mopubintegration;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Records the calls made on an interface: names in order, with their arguments. */
public class Recorder {
    public final List<String> names = new ArrayList<>();
    public final List<Object[]> args = new ArrayList<>();

    public <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, arguments) -> {
            names.add(method.getName());
            args.add(arguments);
            Class<?> returnType = method.getReturnType();
            return returnType == boolean.class ? Boolean.FALSE : returnType == float.class ? 0f : null;
        }));
    }

    /** Arguments of the calls to the method, in order. */
    public List<Object[]> calls(String name) {
        List<Object[]> calls = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                calls.add(args.get(i));
            }
        }
        return calls;
    }
}
