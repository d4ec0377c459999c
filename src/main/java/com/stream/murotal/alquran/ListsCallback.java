/*
 * Receives the discovered and legacy lists together in one onListsLoaded call.
 */
package com.stream.murotal.alquran;

import java.util.List;

public interface ListsCallback {
    public void onListsLoaded(List discovered, List legacy);
}
