/*
 * Mutable key/value pair in which an AsyncCommand leaves its result code and text.
 */
package com.chuanglan.sdk.tools;

public class KVPair<K, V> {
    public K key;
    public V value;

    public void setValue(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
