package com.melsavio.phone.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The one event bus of the app: any object posted here reaches every subscriber of its class,
 * whichever screen posted it.
 */
public class EventBus {

    private static volatile EventBus instance;

    private Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    // The same bus under the names other screens use.

    public static EventBus getDefault() {
        return getInstance();
    }

    public <T> Observable<T> ofType(Class<T> eventType) {
        return toObservable(eventType);
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return toObservable(eventType);
    }

    /**
     * Drops the singleton, so an activity created later gets a fresh bus; subscribers still
     * holding the old one keep it until they unsubscribe.
     */
    public void release() {
        synchronized (EventBus.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
