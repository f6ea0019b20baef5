/*
 * Stand-in for the P2P transfer library com.guo.duoduo.p2pmanager, which no registry serves: the
 * receiver's callback.
 */
package com.guo.duoduo.p2pmanager.p2pinterface;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.guo.duoduo.p2pmanager.p2pentity.P2PNeighbor;

/**
 * Called on the main looper as a receive goes on. QueryReceiving returns true to accept at once;
 * otherwise P2PManager.ackReceive or cancelReceive decides later. AbortReceiving gets 14 and the
 * sender's alias when the sender cancels.
 */
public interface ReceiveFile_Callback {
    void BeforeReceiving(P2PNeighbor src, P2PFileInfo[] files);

    boolean QueryReceiving(P2PNeighbor src, P2PFileInfo[] files);

    void OnReceiving(P2PFileInfo file);

    void AfterReceiving();

    void AbortReceiving(int reason, String srcAlias);
}
