package com.dortefen.loginsdk.login.network;

/**
 * Response cache. Nothing is cached: entries are carried by Response only.
 */
public interface Cache {

    /**
     * An entry has no members, so nothing can be read back from it.
     */
    class CacheEntry {
    }
}
