/*
 * Runs the sender side of a transfer. Once the permission request is granted, it turns Wi-Fi on or
 * scans, joins a fixed hotspot network from the scan results, and starts a P2PManager that
 * announces this device with the total size and count of Cache.selectedList. Each neighbor it
 * finds goes into `neighbors` and appears as a keyword in randomTextView. Tapping a keyword sends
 * every selected file to that neighbor and swaps the radar view for a one-row progress list drawn
 * by TransferAdapter. A delayed SafeHandler message finishes the screen if no neighbor turns up in
 * time, and cancelAndExit and onDestroy stop the manager.
 */
package sharedata.mobiletransfer.copyfile.transfer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.guo.duoduo.p2pmanager.p2pentity.P2PNeighbor;
import com.guo.duoduo.p2pmanager.p2pinterface.Melon_Callback;
import com.guo.duoduo.p2pmanager.p2pinterface.SendFile_Callback;
import com.guo.duoduo.p2pmanager.p2ptransfer.P2PManager;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import sharedata.mobiletransfer.copyfile.R;
import sharedata.mobiletransfer.copyfile.db.DeviceManager;
import sharedata.mobiletransfer.copyfile.db.EventRecorder;
import sharedata.mobiletransfer.copyfile.db.FileRepository;
import sharedata.mobiletransfer.copyfile.accesspoint.ConnectPointManager;
import sharedata.mobiletransfer.copyfile.base.BaseActivity;
import sharedata.mobiletransfer.copyfile.cache.Cache;
import sharedata.mobiletransfer.copyfile.model.TransferEntity;
import sharedata.mobiletransfer.copyfile.receiver.WifiBroadcaseReceiver;
import sharedata.mobiletransfer.copyfile.utils.ACache;
import sharedata.mobiletransfer.copyfile.utils.AppCleaner;
import sharedata.mobiletransfer.copyfile.utils.DeviceIdProvider;
import sharedata.mobiletransfer.copyfile.utils.Logger;
import com.library.common.analytics.util.StreamUtils;
import sharedata.mobiletransfer.copyfile.utils.ToastUtil;
import sharedata.mobiletransfer.copyfile.view.RandomTextView;
import sharedata.mobiletransfer.copyfile.view.ScanView;
import sharedata.mobiletransfer.copyfile.wifitools.WifiHelper;
import sharedata.mobiletransfer.copyfile.wifitools.WifiHelper2;

public class SendActivity extends BaseActivity {
    String userName;
    P2PFileInfo currentFile;
    List<P2PNeighbor> neighbors = new ArrayList<>();
    P2PNeighbor selectedNeighbor;
    List<TransferEntity> transferList;
    RelativeLayout confirmLayout;
    RelativeLayout radarLayout;
    RelativeLayout sendLayout;
    TransferAdapter transferAdapter;
    ListView radarListView;
    RandomTextView randomTextView;
    Handler handler;
    private ScanView scanView;
    P2PManager p2pManager;
    private List<ScanResult> scanResults = new ArrayList<>();
    /**
     * Kept in quoted form because onConnected compares the reported SSID to it with equals, so the
     * quotes are part of the match.
     */
    private String connectedSsid = "\"transfer_data2\"";
    private WifiHelper2 wifiConnector;
    String targetName;
    private boolean permissionGranted;
    private boolean wifiReceiverRegistered;
    /**
     * Set when a neighbor is found and cleared after a send or a disconnect; onDisconnected
     * finishes the screen only while it is set.
     */
    boolean neighborFound = false;
    /**
     * Set by AfterSending so that cancelAndExit does not cancel a transfer that has already
     * finished.
     */
    boolean sendComplete = false;

    private WifiBroadcaseReceiver wifiReceiver = new WifiBroadcaseReceiver() {
        @Override
        public void onWifiEnabled() {
            Logger.debug("正在扫描可用WiFi...");
            wifiConnector.startScan();
            // Posts the scan timeout 35 seconds ahead. SafeHandler finishes the activity on any
            // message, and Melon_Found removes this message once a neighbor appears.
            handler.sendEmptyMessageDelayed(1, 35000);
        }

        @Override
        public void onWifiDisabled() {
            // Resets the expected SSID and drops stale results so that a later scan starts from
            // nothing.
            connectedSsid = "\"transfer_data2\"";
            scanResults.clear();
        }

        @Override
        public void onScanResults(List<ScanResult> results) {
            // Replaces the stored list with the latest scan and hands it to WifiHelper2, which
            // joins the hotspot by name; an interrupt is only printed.
            scanResults.clear();
            scanResults.addAll(results);
            try {
                wifiConnector.connectToNetwork("transfer_data2", "qb12345678", scanResults);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnected(String ssid) {
            // Only the hotspot network starts discovery; on any other network, the else branch
            // drops that network and scans again.
            if (ssid.equals(connectedSsid)) {
                Logger.debug("Wifi连接成功...");
                p2pManager = new P2PManager(getApplicationContext());
                P2PNeighbor user = new P2PNeighbor();
                user.alias = userName;
                String ip = null;
                try {
                    // Tries ConnectPointManager first; if that throws UnknownHostException or
                    // yields null or empty, AppCleaner supplies the address instead.
                    ip = ConnectPointManager.getLocalIpAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(ip)) {
                    ip = AppCleaner.getIpAddress(getApplicationContext());
                }
                // Sums the sizes in a long, so files of 1,000 and 2,500 bytes announce as
                // formatSize(3500) with a count of "2".
                long size = 0;
                for (P2PFileInfo file : Cache.selectedList) {
                    size += file.size;
                }
                user.fileSize = StreamUtils.formatSize(size);
                user.fileCount = String.valueOf(Cache.selectedList.size());
                user.ip = ip;
                user.iconNum = String.valueOf(Cache.headNum);

                p2pManager.start(user, new Melon_Callback() {
                    @Override
                    public void Melon_Found(P2PNeighbor neighbor) {
                        if (neighbor != null) {
                            // equals keeps one list entry per neighbor, while targetName and
                            // Cache.neighborIconNum follow the most recently found one. iconNum
                            // must be a decimal string, or parseInt throws.
                            if (!neighbors.contains(neighbor)) {
                                neighbors.add(neighbor);
                            }
                            neighborFound = true;
                            targetName = neighbor.alias;
                            Cache.neighborIconNum = Integer.parseInt(neighbor.iconNum);
                            Log.d("tag", "Melon_Found: " + neighbor.alias + " iconNum = " + neighbor.iconNum);
                            randomTextView.addKeyWord(neighbor.alias);
                            randomTextView.show();
                            // Clears every pending handler message, including the 35-second
                            // timeout, so the screen stays open once a receiver is visible.
                            handler.removeCallbacksAndMessages(null);

                            DeviceManager.getInstance().setNeighbor(targetName, neighbor.iconNum, DeviceIdProvider.getDeviceId());
                        }
                    }

                    @Override
                    public void Melon_Removed(P2PNeighbor neighbor) {
                        if (neighbor != null) {
                            // Removes the neighbor from both the list and the keyword view;
                            // selectedNeighbor is left as it was.
                            neighbors.remove(neighbor);
                            randomTextView.removeKeyWord(neighbor.alias);
                            randomTextView.show();
                        }
                    }
                });
            } else {
                wifiConnector.disconnectNetwork(ssid);
                wifiConnector.startScan();
            }
        }

        @Override
        public void onDisconnected() {
            // A lost network ends the screen only after discovery succeeded; clearing the flag
            // keeps a repeated broadcast from showing the toast again.
            if (neighborFound) {
                ToastUtil.showToast(context, getString(R.string.send_scan_out_time));
                finish();
                neighborFound = false;
            }
        }
    };

    /**
     * 进行切换Activity的工作
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DeviceManager.getInstance().init(this);
        FileRepository.getInstance().init(this);
        EventRecorder.getInstance().init(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        // The handler holds the activity through a weak reference, so a pending timeout message
        // does not keep a destroyed screen reachable.
        handler = new SafeHandler(this);
        // Turns off this device's own hotspot before it tries to join the other device's network.
        if (WifiHelper.isHotSpotEnabled(this)) {
            WifiHelper.closeHotSpot(this);
        }
        // All Wi-Fi work waits for onPermissionGranted with this same request code.
        requestPermission(permissions, 3020);
        userName = Cache.userName;

        confirmLayout = (RelativeLayout) findViewById(R.id.rl_confirm);
        sendLayout = (RelativeLayout) findViewById(R.id.rl_send);
        sendLayout.setVisibility(View.GONE);

        ImageView meView = (ImageView) findViewById(R.id.iv_me);
        meView.setImageResource(Cache.headArray[Cache.headNum]);

        scanView = (ScanView) findViewById(R.id.scanView);
        scanView.start();

        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndExit();
            }
        });

        // 雷达界面组件初始化
        radarLayout = (RelativeLayout) findViewById(R.id.activity_radar_rocket_layout);
        radarLayout.setVisibility(View.GONE);
        radarListView = (ListView) findViewById(R.id.activity_radar_scan_listview);
        randomTextView = (RandomTextView) findViewById(R.id.activity_radar_rand_textview);
        randomTextView.setMode(2);
        // Keywords are added only from Melon_Found, after p2pManager is created, so p2pManager is
        // set whenever a tap can happen.
        randomTextView.setOnRippleViewClickListener(new RandomTextView.OnRippleViewClickListener() {

            @Override
            public void onRippleViewClicked(View view) {
                confirmLayout.setVisibility(View.GONE);
                radarLayout.setVisibility(View.VISIBLE);
                // Matches by alias text. Two neighbors with the same alias resolve to the first in
                // list order, and the break after sendFile stops the search. With no match, the
                // layouts still switch but nothing is sent.
                String clickKeyWord = ((TextView) view).getText().toString();
                for (int i = 0; i < neighbors.size(); i++) {
                    if (neighbors.get(i).alias.equals(clickKeyWord)) {
                        selectedNeighbor = neighbors.get(i);
                        P2PNeighbor[] dests = new P2PNeighbor[]{selectedNeighbor};
                        P2PFileInfo[] infos = new P2PFileInfo[Cache.selectedList.size()];
                        for (int j = 0; j < Cache.selectedList.size(); j++) {
                            infos[j] = Cache.selectedList.get(j);
                        }
                        p2pManager.sendFile(dests, infos, new SendFile_Callback() {
                            @Override
                            public void BeforeSending() {
                                // The radar slides out, and onAnimationEnd hides it only
                                // afterwards so that the animation is not cut off.
                                final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_to_up);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        radarLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                radarLayout.startAnimation(animation);

                                sendLayout.setVisibility(View.VISIBLE);
                                // Builds the single row the adapter shows: the selected files, the
                                // receiver's alias, this device's avatar index and the sender
                                // name.
                                TransferEntity transferEntity = new TransferEntity();
                                transferEntity.setFileList(Cache.selectedList);
                                transferEntity.setReceiver(targetName);
                                transferEntity.setIconNum(String.valueOf(Cache.headNum));
                                transferEntity.setSender(userName);

                                transferList = new ArrayList<>();
                                transferList.add(transferEntity);
                                transferAdapter = new TransferAdapter(getApplicationContext(), transferList);
                                radarListView.setAdapter(transferAdapter);

                                ActionBar actionBar = getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setTitle(getString(R.string.file_sending));
                                }
                            }

                            @Override
                            public void OnSending(P2PFileInfo file, P2PNeighbor neighbor) {
                                // Finds the reported file in the selection by equals, copies its
                                // percent onto that entry and redraws. For example, a report of 45
                                // for the entry at index 2 sets entry 2 to 45; a file that is not
                                // in the list changes nothing.
                                int index = -1;
                                if (Cache.selectedList.contains(file)) {
                                    index = Cache.selectedList.indexOf(file);
                                }
                                if (index != -1) {
                                    currentFile = Cache.selectedList.get(index);
                                    currentFile.percent = file.percent;
                                    transferAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void AfterSending(P2PNeighbor neighbor) {
                                // For each file, adds its size to the running Cache.sendFileSize
                                // and records it with EventRecorder, using "" for a null name. A
                                // failed record is printed and the loop goes on. The total is then
                                // persisted under "send_file_size".
                                sendComplete = true;
                                neighborFound = false;
                                for (P2PFileInfo file : Cache.selectedList) {
                                    Cache.sendFileSize += file.size;
                                    try {
                                        EventRecorder.getInstance().recordReceive(file.name != null ? file.name : "",
                                                file.size, file.type,
                                                file.path,
                                                DeviceIdProvider.getDeviceId(),
                                                1, userName,
                                                targetName,
                                                String.valueOf(Cache.headNum));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ACache.get(context).put("send_file_size", Cache.sendFileSize);
                                ToastUtil.showToast(getApplicationContext(),getString(R.string.file_send_complete));
                            }

                            @Override
                            public void AfterAllSending() {
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.file_send_complete));
                                // Once every neighbor is done, the selection is cleared and Wi-Fi
                                // is reset before the success event is logged.
                                Cache.selectedList.clear();
                                WifiHelper.resetWifi(SendActivity.this.context);
                                Bundle success = new Bundle();
                                success.putString("send_state", "success");
                                analytics.logEvent("send_success",success);
                            }

                            @Override
                            public void AbortSending(int errorCode, P2PNeighbor neighbor) {
                                String msg = "";
                                String prefix  = getString(R.string.receive_abort_self);
                                // Only error code 13 fills the message, formatting the neighbor's
                                // alias into the string; any other code leaves msg empty. Each
                                // abort is logged and then exits.
                                switch (errorCode) {
                                    case 13:
                                        msg = String.format(prefix, neighbor.alias);
                                        break;
                                    default:
                                        break;
                                }

                                Bundle failure = new Bundle();
                                failure.putString("send_state", "failure");
                                analytics.logEvent("send_failure_noreceiver",failure);
                                ToastUtil.showToast(getApplicationContext(),msg);
                                cancelAndExit();
                            }

                            @Override
                            public void SendError() {
                                // A send error toasts, logs a failure event and exits through
                                // cancelAndExit, which cancels the unfinished send.
                                ToastUtil.showToast(context,getString(R.string.send_failure));
                                Bundle failure = new Bundle();
                                failure.putString("send_state", "failure");
                                analytics.logEvent("send_failure_error",failure);
                                cancelAndExit();
                            }
                        });
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected final void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Matches the request code passed in onCreate.
        if (requestCode == 3020) {
            permissionGranted = true;
            registerWifiReceiver();
            wifiConnector = new WifiHelper2(context);
            // With Wi-Fi already on, it scans at once. The 35-second timeout is posted only from
            // onWifiEnabled, not on this path.
            if (wifiConnector.isWifiEnabled()) {
                Logger.debug("正在扫描可用WiFi...");
                wifiConnector.startScan();
            } else {
                wifiConnector.enableWifi();
            }
        }
    }

    @Override
    protected final void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);
        if (requestCode == 3020) {
            permissionGranted = false;
            // On denial, the dialog's button leaves the screen through onBackPressed.
            showMessageDialog("WiFi权限获取失败", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
        }
    }

    private void registerWifiReceiver() {
        // Listens for Wi-Fi state, scan results and network state; the flag lets onPause and
        // onResume pair register and unregister calls.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
        wifiReceiverRegistered = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause unregisters the receiver, so it is registered again here on return.
        if (permissionGranted && !wifiReceiverRegistered) {
            registerWifiReceiver();
        }
    }

    /**
     * The receiver is unregistered only while registered, which it is only once the permission
     * is granted. The flag keeps a second pause from unregistering it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wifiReceiverRegistered) {
            unregisterReceiver(wifiReceiver);
            wifiReceiverRegistered = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key cancels and finishes, and the event is still passed to super
            // afterwards.
            cancelAndExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    final void cancelAndExit() {
        // Without a manager (no hotspot joined yet), it only finishes. Otherwise it cancels an
        // unfinished send to the chosen neighbor, clears the neighbors and stops the manager.
        if (p2pManager != null) {
            if (selectedNeighbor != null && !sendComplete) {
                p2pManager.cancelSend(selectedNeighbor);
            }
            p2pManager.deleteAllNeighbor();
            p2pManager.stop();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection so the next screen starts with no files chosen.
        Cache.selectedList.clear();
        if (scanView != null) {
            scanView.stop();
            scanView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The scan timeout and a lost network finish the screen directly, so the P2P manager
        // stops here too.
        if (p2pManager != null) {
            p2pManager.stop();
        }
    }

    /**
     * Ignores msg.what: any message shows the timeout toast and finishes the activity, but only if
     * it is still reachable.
     */
    private static final class SafeHandler extends Handler {
        private WeakReference<SendActivity> activityRef;

        public SafeHandler(SendActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                ToastUtil.showToast(activityRef.get(), activityRef.get().getString(R.string.send_scan_out_time));
                activityRef.get().finish();
            }
        }
    }
}
