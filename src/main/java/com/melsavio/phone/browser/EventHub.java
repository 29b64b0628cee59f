/*
 * Keeps one lazily created, unsynchronized registry of RxJava observers. emit wraps a Payload in
 * an Observable that pushes it once and then completes, and subscribes each registered listener to
 * it. Each subscribe reruns the OnSubscribe with no scheduler, so every listener gets its own
 * onNext and onCompleted on the calling thread.
 */
package com.melsavio.phone.browser;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class EventHub {
  private static EventHub instance;
  List<Observer> listeners = new ArrayList<>();

  private EventHub() {}

  public static EventHub getInstance() {
    if (instance == null) {
      instance = new EventHub();
    }
    return instance;
  }

  public void addListener(Observer listener) {
    listeners.add(listener);
  }

  public void removeListener(Observer listener) {
    listeners.remove(listener);
  }

  public List<Observer> getListeners() {
    return listeners;
  }

  public static void emit(final Payload payload) {
    Observable<Payload> rx =
        Observable.create(
            new Observable.OnSubscribe<Payload>() {
              @Override
              public void call(Subscriber<? super Payload> subscriber) {
                subscriber.onNext(payload);
                subscriber.onCompleted();
              }
            });

    for (Observer listener : getInstance().getListeners()) {
      rx.subscribe(listener);
    }
  }

  public static class Payload {
    public List<String> items = new ArrayList<>();

    /**
     * Copies the given strings into the existing list instead of keeping a reference to the
     * caller's list.
     */
    public void setItems(List<String> items) {
      this.items.clear();
      this.items.addAll(items);
    }
  }
}
