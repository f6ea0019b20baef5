/*
 * Stand-in for the P2P transfer library com.guo.duoduo.p2pmanager, which no registry serves: the
 * sender's callback.
 */
package com.guo.duoduo.p2pmanager.p2pinterface;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.guo.duoduo.p2pmanager.p2pentity.P2PNeighbor;

/**
 * Called on the main looper as a send goes on. AbortSending gets 13 when the receiver refuses or
 * cancels.
 */
public interface SendFile_Callback {
    void BeforeSending();

    void OnSending(P2PFileInfo file, P2PNeighbor neighbor);

    void AfterSending(P2PNeighbor neighbor);

    void AfterAllSending();

    void AbortSending(int errorCode, P2PNeighbor neighbor);

    void SendError();
}
