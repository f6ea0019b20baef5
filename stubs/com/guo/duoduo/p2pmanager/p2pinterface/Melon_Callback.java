/*
 * Stand-in for the P2P transfer library com.guo.duoduo.p2pmanager, which no registry serves: the
 * discovery callback.
 */
package com.guo.duoduo.p2pmanager.p2pinterface;

import com.guo.duoduo.p2pmanager.p2pentity.P2PNeighbor;

/**
 * Called on the main looper when a peer appears, and when it says goodbye or falls silent.
 */
public interface Melon_Callback {
    void Melon_Found(P2PNeighbor neighbor);

    void Melon_Removed(P2PNeighbor neighbor);
}
