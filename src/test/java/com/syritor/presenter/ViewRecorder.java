package com.syritor.presenter;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A presenter's view for the tests: records each callback with its arguments, gives a plain
 * Activity as context, and lets the main looper run until a callback arrives.
 */
public final class ViewRecorder {

    private final List<Object[]> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A view of the given callback interface that records into this recorder. */
    public <V> V view(Class<V> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getName().equals("getContext")) return activity;
            synchronized (calls) {
                calls.add(new Object[]{m.getName(), args});
            }
            return null;
        }));
    }

    /** Runs the main looper until the view gets the named callback; returns its arguments. */
    public Object[] await(String callback) throws InterruptedException {
        Object[][] found = new Object[1][];
        idleUntil(() -> {
            synchronized (calls) {
                for (Object[] c : calls) {
                    if (c[0].equals(callback)) {
                        calls.remove(c);
                        found[0] = c;
                        return true;
                    }
                }
                return false;
            }
        });
        if (found[0] == null) fail("no " + callback + "; the view got " + names());
        return (Object[]) found[0][1];
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        synchronized (calls) {
            for (Object[] c : calls) out.add(c[0] + (c[1] == null ? "" : Arrays.toString((Object[]) c[1])));
        }
        return out;
    }
}
