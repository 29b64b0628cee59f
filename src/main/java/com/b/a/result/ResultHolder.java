package com.b.a.result;

import java.util.ArrayList;

public class ResultHolder<T> extends ArrayList<T> {
    private Object value;

    synchronized public <V> V getValue() {
        // Unchecked cast: a wrong V fails at the caller with ClassCastException.
        return (V)value;
    }

    // only the first value set is kept
    synchronized public <V> void setValue(V value) {
        // Null never counts as set, so setValue(null) keeps the slot open.
        if (this.value == null)
            this.value = value;
    }

}
