/*
 * With the constructor private, the only value a parameter of this type can receive is null.
 */
package com.google.android.gms.ads.afsn.search;

/**
 * Only gives SearchAdOptions's public constructor a signature of its own; no instance is ever made.
 */
public final class SearchAdOptionsMarker {
    private SearchAdOptionsMarker() {
    }
}
