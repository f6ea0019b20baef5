/*
 * Stand-in for the P2P transfer library com.guo.duoduo.p2pmanager, which no registry serves: a
 * peer as its announcements describe it.
 */
package com.guo.duoduo.p2pmanager.p2pentity;

/**
 * A peer found on the network. P2PManager keeps one object per peer and hands that same object to
 * every callback about it, so a peer met again equals itself.
 */
public class P2PNeighbor {
    public String alias;
    /**
     * The address the peer's announcements come from.
     */
    public String ip;
    public String iconNum;
    public String fileSize;
    public String fileCount;
}
