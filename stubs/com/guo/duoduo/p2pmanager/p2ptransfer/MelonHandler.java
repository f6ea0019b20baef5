/*
 * Stand-in for the P2P transfer library com.guo.duoduo.p2pmanager, which no registry serves: a type
 * only, for the field Cache declares (nothing assigns or calls it).
 */
package com.guo.duoduo.p2pmanager.p2ptransfer;

public class MelonHandler {
}
