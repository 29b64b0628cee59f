package com.melsavio.phone.browser;

import d.c_2;
import d.d_2;
import d.g_2;

import java.util.ArrayList;
import java.util.List;

public class EventHub {
  private static EventHub instance;
  List<d_2> listeners = new ArrayList<>();

  private EventHub() {}

  public static EventHub getInstance() {
    if (instance == null) {
      instance = new EventHub();
    }
    return instance;
  }

  public void addListener(d_2 listener) {
    listeners.add(listener);
  }

  public void removeListener(d_2 listener) {
    listeners.remove(listener);
  }

  public List<d_2> getListeners() {
    return listeners;
  }

  /**
   * The same source object is used for every listener in the list when emit is called; each call
   * hands the payload to the subscriber once and then completes.
   */
  public static void emit(final Payload payload) {
    c_2<Payload> rx =
        c_2.a(
            new c_2.a_2<Payload>() {
              @Override
              public void call(g_2<? super Payload> subscriber) {
                subscriber.onNext(payload);
                subscriber.onCompleted();
              }
            });

    for (d_2 listener : getInstance().getListeners()) {
      rx.a(listener);
    }
  }

  public static class Payload {
    public List<String> items = new ArrayList<>();

    /**
     * Replaces the contents in place, so the items list object itself never changes; a null
     * argument throws from addAll.
     */
    public void setItems(List<String> items) {
      this.items.clear();
      this.items.addAll(items);
    }
  }
}
