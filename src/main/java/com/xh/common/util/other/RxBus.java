package com.xh.common.util.other;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus on an RxJava 1 subject. Subscribers only get events sent after they
 * subscribe; the subject is serialized so it can be fed from several threads.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * The bus as an Observable of every event; BaseActivity filters RxMessageEvent.
     */
    public Observable<Object> toObserverable() {
        return bus.asObservable();
    }

    /**
     * Event type BaseActivity hands to onRxBusMessageEvent.
     */
    public static class RxMessageEvent {
    }
}
