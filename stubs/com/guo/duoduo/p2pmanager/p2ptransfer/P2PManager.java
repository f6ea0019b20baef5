/*
 * Stand-in for the P2P transfer library com.guo.duoduo.p2pmanager, which no registry serves: a
 * small working replacement that finds peers by UDP broadcast on this machine's loopback and moves
 * files over TCP, with the members the app calls.
 */
package com.guo.duoduo.p2pmanager.p2ptransfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.guo.duoduo.p2pmanager.p2pentity.P2PNeighbor;
import com.guo.duoduo.p2pmanager.p2pinterface.Melon_Callback;
import com.guo.duoduo.p2pmanager.p2pinterface.ReceiveFile_Callback;
import com.guo.duoduo.p2pmanager.p2pinterface.SendFile_Callback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Discovery: every instance binds one shared UDP port (address reuse) and broadcasts to
 * 127.255.255.255 each second "hello", its instance id, its TCP port, alias, iconNum, fileCount
 * and fileSize; on stop it sends "bye" and its id. A peer silent for five seconds is dropped. A
 * peer is reached at the address its datagram came from and the port it announces.
 * <p>
 * Transfer, one TCP connection per destination: the sender writes its alias and iconNum, the file
 * count, then name, size and type of each file. The receiver answers ACCEPT or REFUSE (one byte);
 * until then the sender may write CANCEL. After ACCEPT the sender writes each file's bytes in
 * order as DATA frames (tag, length, bytes) or CANCEL at any time, and the receiver answers DONE
 * once every file is stored, or REFUSE when it cancels midway.
 * <p>
 * All socket work runs on this manager's threads, which end after stop(); every callback is
 * posted to the main looper.
 */
public class P2PManager {
    private static final String TAG = "P2PManager";
    private static final String BROADCAST = "127.255.255.255";
    private static final int UDP_PORT = 37561;
    private static final int ANNOUNCE_MS = 1000;
    private static final int SILENCE_MS = 5000;
    private static final int POLL_MS = 200;
    private static final int CHUNK = 64 * 1024;

    private static final int REFUSE = 0;
    private static final int ACCEPT = 1;
    private static final int DATA = 2;
    private static final int CANCEL = 3;
    private static final int DONE = 4;
    private static final int UNDECIDED = -1;
    /**
     * This side cancelled or stopped: no callback.
     */
    private static final int QUIET = -2;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String id = UUID.randomUUID().toString();
    private final Map<String, Peer> peers = new HashMap<>();
    private final Set<P2PNeighbor> cancelledDests = Collections.synchronizedSet(new HashSet<P2PNeighbor>());
    private P2PNeighbor me;
    private DatagramSocket udpSocket;
    private ServerSocket serverSocket;
    private volatile boolean stopped;
    private volatile ReceiveFile_Callback receiveCallback;
    /**
     * The decision of the latest incoming transfer, set by ackReceive and cancelReceive.
     */
    private volatile AtomicInteger decision;

    private static final class Peer {
        final P2PNeighbor neighbor = new P2PNeighbor();
        int port;
        long lastSeen;
    }

    public P2PManager(Context context) {
        this.context = context;
    }

    public void start(P2PNeighbor me, final Melon_Callback callback) {
        this.me = me;
        try {
            serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            udpSocket = new DatagramSocket(null);
            udpSocket.setReuseAddress(true);
            udpSocket.setBroadcast(true);
            udpSocket.setSoTimeout(POLL_MS);
            udpSocket.bind(new InetSocketAddress(UDP_PORT));
        } catch (IOException e) {
            Log.e(TAG, "start", e);
            return;
        }
        spawn("p2p-discovery", () -> discover(callback));
        spawn("p2p-server", this::serve);
    }

    public void receiveFile(ReceiveFile_Callback callback) {
        receiveCallback = callback;
    }

    public void sendFile(P2PNeighbor[] dests, final P2PFileInfo[] files, final SendFile_Callback callback) {
        final AtomicInteger remaining = new AtomicInteger(dests.length);
        final AtomicBoolean started = new AtomicBoolean();
        for (final P2PNeighbor dest : dests) {
            cancelledDests.remove(dest);
            final int port = portOf(dest);
            spawn("p2p-send", () -> send(dest, port, files, callback, remaining, started));
        }
    }

    public void ackReceive() {
        AtomicInteger d = decision;
        if (d != null) {
            d.compareAndSet(UNDECIDED, ACCEPT);
        }
    }

    public void cancelReceive() {
        AtomicInteger d = decision;
        if (d != null) {
            d.set(REFUSE);
        }
    }

    public void cancelSend(P2PNeighbor dest) {
        cancelledDests.add(dest);
    }

    public void deleteAllNeighbor() {
        synchronized (peers) {
            peers.clear();
        }
    }

    /**
     * Closing the sockets wakes the discovery thread (which then says goodbye) and the server
     * thread; transfer threads see the flag at their next step, tell the peer they cancel, and end.
     */
    public void stop() {
        stopped = true;
        if (udpSocket != null) {
            udpSocket.close();
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "stop", e);
            }
        }
    }

    private static void spawn(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void discover(Melon_Callback callback) {
        byte[] buf = new byte[2048];
        long nextAnnounce = 0;
        try {
            InetAddress broadcast = InetAddress.getByName(BROADCAST);
            byte[] hello = announcement("hello");
            while (!stopped) {
                long now = System.currentTimeMillis();
                if (now >= nextAnnounce) {
                    udpSocket.send(new DatagramPacket(hello, hello.length, broadcast, UDP_PORT));
                    nextAnnounce = now + ANNOUNCE_MS;
                    dropSilent(now, callback);
                }
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    udpSocket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                heard(packet, callback);
            }
        } catch (IOException e) {
            // stop() closed the socket
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] bye = announcement("bye");
            socket.send(new DatagramPacket(bye, bye.length, InetAddress.getByName(BROADCAST), UDP_PORT));
        } catch (IOException e) {
            Log.e(TAG, "bye", e);
        }
    }

    private byte[] announcement(String kind) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(kind);
        out.writeUTF(id);
        if (kind.equals("hello")) {
            out.writeInt(serverSocket.getLocalPort());
            out.writeUTF(me.alias);
            out.writeUTF(me.iconNum);
            out.writeUTF(me.fileCount);
            out.writeUTF(me.fileSize);
        }
        return bytes.toByteArray();
    }

    private void heard(DatagramPacket packet, final Melon_Callback callback) {
        final Peer peer;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
            String kind = in.readUTF();
            String peerId = in.readUTF();
            if (peerId.equals(id)) {
                return;
            }
            synchronized (peers) {
                if (kind.equals("bye")) {
                    Peer gone = peers.remove(peerId);
                    if (gone != null) {
                        mainHandler.post(() -> callback.Melon_Removed(gone.neighbor));
                    }
                    return;
                }
                Peer known = peers.get(peerId);
                if (known != null) {
                    known.lastSeen = System.currentTimeMillis();
                    return;
                }
                peer = new Peer();
                peer.port = in.readInt();
                peer.neighbor.alias = in.readUTF();
                peer.neighbor.iconNum = in.readUTF();
                peer.neighbor.fileCount = in.readUTF();
                peer.neighbor.fileSize = in.readUTF();
                peer.neighbor.ip = packet.getAddress().getHostAddress();
                peer.lastSeen = System.currentTimeMillis();
                peers.put(peerId, peer);
            }
        } catch (IOException e) {
            // not one of ours
            return;
        }
        mainHandler.post(() -> callback.Melon_Found(peer.neighbor));
    }

    private void dropSilent(long now, final Melon_Callback callback) {
        synchronized (peers) {
            Iterator<Peer> it = peers.values().iterator();
            while (it.hasNext()) {
                final Peer peer = it.next();
                if (now - peer.lastSeen > SILENCE_MS) {
                    it.remove();
                    mainHandler.post(() -> callback.Melon_Removed(peer.neighbor));
                }
            }
        }
    }

    private int portOf(P2PNeighbor dest) {
        synchronized (peers) {
            for (Peer peer : peers.values()) {
                if (peer.neighbor == dest) {
                    return peer.port;
                }
            }
        }
        return -1;
    }

    private boolean cancelled(P2PNeighbor dest) {
        return stopped || cancelledDests.contains(dest);
    }

    private static int percent(long done, long size) {
        return size == 0 ? 100 : (int) (done * 100 / size);
    }

    private void serve() {
        try {
            while (!stopped) {
                final Socket socket = serverSocket.accept();
                spawn("p2p-receive", () -> receive(socket));
            }
        } catch (IOException e) {
            // stop() closed the socket
        }
    }

    private void receive(Socket socket) {
        final ReceiveFile_Callback callback = receiveCallback;
        final AtomicInteger answer = new AtomicInteger(UNDECIDED);
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            final P2PNeighbor src = new P2PNeighbor();
            src.alias = in.readUTF();
            src.iconNum = in.readUTF();
            src.ip = s.getInetAddress().getHostAddress();
            final P2PFileInfo[] files = new P2PFileInfo[in.readInt()];
            File dir = context.getExternalFilesDir(null);
            for (int i = 0; i < files.length; i++) {
                files[i] = new P2PFileInfo();
                files[i].name = in.readUTF();
                files[i].size = in.readLong();
                files[i].type = in.readInt();
                files[i].path = new File(dir, files[i].name).getPath();
            }
            if (callback == null) {
                out.write(REFUSE);
                return;
            }
            decision = answer;
            mainHandler.post(() -> {
                if (callback.QueryReceiving(src, files)) {
                    answer.compareAndSet(UNDECIDED, ACCEPT);
                }
            });
            // Wait for the decision; meanwhile the sender may only cancel or go away.
            s.setSoTimeout(POLL_MS);
            while (answer.get() == UNDECIDED && !stopped) {
                try {
                    if (in.read() == CANCEL) {
                        mainHandler.post(() -> callback.AbortReceiving(14, src.alias));
                    }
                    return;
                } catch (SocketTimeoutException e) {
                    // still waiting
                }
            }
            s.setSoTimeout(0);
            if (answer.get() != ACCEPT || stopped) {
                out.write(REFUSE);
                return;
            }
            out.write(ACCEPT);
            mainHandler.post(() -> callback.BeforeReceiving(src, files));
            byte[] buf = new byte[CHUNK];
            for (final P2PFileInfo file : files) {
                try (OutputStream fileOut = new FileOutputStream(file.path)) {
                    long got = 0;
                    int last = -1;
                    while (true) {
                        final int p = percent(got, file.size);
                        if (p != last) {
                            last = p;
                            mainHandler.post(() -> {
                                file.percent = p;
                                callback.OnReceiving(file);
                            });
                        }
                        if (got >= file.size) {
                            break;
                        }
                        if (answer.get() != ACCEPT || stopped) {
                            out.write(REFUSE);
                            return;
                        }
                        if (in.readByte() == CANCEL) {
                            mainHandler.post(() -> callback.AbortReceiving(14, src.alias));
                            return;
                        }
                        int len = in.readInt();
                        in.readFully(buf, 0, len);
                        fileOut.write(buf, 0, len);
                        got += len;
                    }
                }
            }
            // queued before the sender can hear DONE, so the receiver's callback runs first
            mainHandler.post(callback::AfterReceiving);
            out.write(DONE);
        } catch (IOException e) {
            Log.e(TAG, "receive", e);
        }
    }

    private void send(final P2PNeighbor dest, int port, P2PFileInfo[] files, final SendFile_Callback callback,
                      AtomicInteger remaining, AtomicBoolean started) {
        int answer;
        Socket s = null;
        try {
            if (port < 0) {
                throw new IOException("unknown neighbor " + dest.alias);
            }
            s = new Socket(InetAddress.getByName(dest.ip), port);
            answer = sendTo(s, dest, files, callback, started);
        } catch (IOException e) {
            Log.e(TAG, "send", e);
            answer = lastAnswer(s);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    Log.e(TAG, "close", e);
                }
            }
        }
        if (answer == DONE) {
            mainHandler.post(() -> callback.AfterSending(dest));
            if (remaining.decrementAndGet() == 0) {
                mainHandler.post(callback::AfterAllSending);
            }
        } else if (answer == REFUSE) {
            mainHandler.post(() -> callback.AbortSending(13, dest));
        } else if (answer != QUIET) {
            mainHandler.post(callback::SendError);
        }
    }

    /**
     * Offers the files and, once accepted, streams them. Returns the receiver's last answer (DONE,
     * REFUSE, -1 when it went away) or QUIET when this side cancelled.
     */
    private int sendTo(Socket s, final P2PNeighbor dest, P2PFileInfo[] files, final SendFile_Callback callback,
                       AtomicBoolean started) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        InputStream in = s.getInputStream();
        out.writeUTF(me.alias);
        out.writeUTF(me.iconNum);
        out.writeInt(files.length);
        for (P2PFileInfo file : files) {
            out.writeUTF(file.name);
            out.writeLong(file.size);
            out.writeInt(file.type);
        }
        out.flush();
        s.setSoTimeout(POLL_MS);
        int answer = UNDECIDED;
        while (answer == UNDECIDED) {
            if (cancelled(dest)) {
                out.write(CANCEL);
                out.flush();
                return QUIET;
            }
            try {
                answer = in.read();
            } catch (SocketTimeoutException e) {
                // still waiting
            }
        }
        s.setSoTimeout(0);
        if (answer != ACCEPT) {
            return answer;
        }
        if (started.compareAndSet(false, true)) {
            mainHandler.post(callback::BeforeSending);
        }
        byte[] buf = new byte[CHUNK];
        for (final P2PFileInfo file : files) {
            try (InputStream fileIn = new FileInputStream(file.path)) {
                long sent = 0;
                int last = -1;
                while (true) {
                    final int p = percent(sent, file.size);
                    if (p != last) {
                        last = p;
                        mainHandler.post(() -> {
                            file.percent = p;
                            callback.OnSending(file, dest);
                        });
                    }
                    if (sent >= file.size) {
                        break;
                    }
                    if (cancelled(dest)) {
                        out.write(CANCEL);
                        out.flush();
                        return QUIET;
                    }
                    if (in.available() > 0) {
                        return in.read();
                    }
                    int len = fileIn.read(buf, 0, (int) Math.min(buf.length, file.size - sent));
                    if (len < 0) {
                        throw new EOFException(file.path);
                    }
                    out.write(DATA);
                    out.writeInt(len);
                    out.write(buf, 0, len);
                    sent += len;
                }
            }
        }
        out.flush();
        return in.read();
    }

    /**
     * A receiver that cancels midway may close before this side stops writing; its REFUSE is still
     * there to read.
     */
    private static int lastAnswer(Socket s) {
        if (s == null) {
            return -1;
        }
        try {
            s.setSoTimeout(POLL_MS);
            return s.getInputStream().read();
        } catch (IOException e) {
            return -1;
        }
    }
}
