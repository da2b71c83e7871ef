/*
 * Pairs any object with an int index, both fixed at construction. The value comes back as Object
 * and needs a cast.
 */
package com.elvalia.maquiagem.model;

public class IndexedValue {
    private Object value;
    private int index;

    public IndexedValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
