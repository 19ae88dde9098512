/*
 * Stand-in for the maker's BLE library (cn.wandersnail.ble), which cannot be had: the registered
 * EventObservers and the calls to them, each on the thread that the implementing method names
 * with @RunOn (found by reflection on the observer's class and its superclasses), else on the
 * main thread.
 */
package cn.wandersnail.ble;

import android.os.Handler;
import android.os.Looper;

import cn.wandersnail.commons.poster.RunOn;
import cn.wandersnail.commons.poster.ThreadMode;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Observers {
    interface Call {
        void on(EventObserver observer);
    }

    private static final Map<String, ThreadMode> MODES = new ConcurrentHashMap<>();

    private final CopyOnWriteArrayList<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EasyBLE-observers");
        t.setDaemon(true);
        return t;
    });

    void register(EventObserver observer) {
        observers.addIfAbsent(observer);
    }

    void unregister(EventObserver observer) {
        observers.remove(observer);
    }

    void clear() {
        observers.clear();
    }

    void shutdown() {
        observers.clear();
        background.shutdown();
    }

    /** Calls every registered observer, and extra (the connection's own, may be null) once. */
    void post(EventObserver extra, String method, Class<?>[] types, Call call) {
        for (EventObserver o : observers) {
            deliver(o, method, types, call);
        }
        if (extra != null && !observers.contains(extra)) {
            deliver(extra, method, types, call);
        }
    }

    private void deliver(EventObserver o, String method, Class<?>[] types, Call call) {
        Runnable r = () -> call.on(o);
        if (modeOf(o.getClass(), method, types) == ThreadMode.BACKGROUND) {
            if (!background.isShutdown()) {
                background.execute(r);
            }
        } else {
            runOnMain(r);
        }
    }

    void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private static ThreadMode modeOf(Class<?> cls, String method, Class<?>[] types) {
        String key = cls.getName() + "#" + method;
        ThreadMode mode = MODES.get(key);
        if (mode == null) {
            mode = ThreadMode.MAIN;
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(method, types);
                    RunOn runOn = m.getAnnotation(RunOn.class);
                    if (runOn != null) {
                        mode = runOn.value();
                    }
                    break;
                } catch (NoSuchMethodException ignored) {
                    // not declared here: look in the superclass
                }
            }
            MODES.put(key, mode);
        }
        return mode;
    }
}
