/*
 * Runs the receiving side of a transfer: it opens a Wi-Fi hotspot, starts the P2P manager and
 * finishes itself if no sender queries within a minute. A sender's query puts its name on the
 * radar text; tapping it shows a confirm dialog built from the count and size learned in
 * Melon_Found, where confirming calls ackReceive and declining runs cancelReceive. Progress
 * updates entries in the shared Cache.selectedList, and completion stores and records each file,
 * saves the running received total and closes the hotspot. onDestroy closes the hotspot, drops the
 * timeout, stops the P2P manager and clears the selected list.
 */
package sharedata.mobiletransfer.copyfile.transfer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.guo.duoduo.p2pmanager.p2pentity.P2PFileInfo;
import com.guo.duoduo.p2pmanager.p2pentity.P2PNeighbor;
import com.guo.duoduo.p2pmanager.p2pinterface.Melon_Callback;
import com.guo.duoduo.p2pmanager.p2pinterface.ReceiveFile_Callback;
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
import sharedata.mobiletransfer.copyfile.receiver.HotSpotBroadcaseReceiver;
import sharedata.mobiletransfer.copyfile.utils.ACache;
import sharedata.mobiletransfer.copyfile.utils.AppCleaner;
import sharedata.mobiletransfer.copyfile.utils.DeviceIdProvider;
import sharedata.mobiletransfer.copyfile.utils.Logger;
import sharedata.mobiletransfer.copyfile.utils.ToastUtil;
import sharedata.mobiletransfer.copyfile.utils.dialog.ActionCallback;
import sharedata.mobiletransfer.copyfile.utils.dialog.DialogHelper;
import sharedata.mobiletransfer.copyfile.utils.dialog.Marker;
import sharedata.mobiletransfer.copyfile.view.RandomTextView;
import sharedata.mobiletransfer.copyfile.view.ScanView;
import sharedata.mobiletransfer.copyfile.wifitools.WifiHelper;

/**
 * 文件接收Activity
 */
public class ReceiveActivity extends BaseActivity {
    /**
     * The entry in Cache.selectedList last matched in OnReceiving; its percent is overwritten with
     * each progress update.
     */
    P2PFileInfo currentFile;
    TransferAdapter adapter;
    Context context;
    /**
     * 本机用户名
     */
    String userName;
    /**
     * 文件总数
     */
    String fileCount;
    /**
     * 文件总大小
     */
    String fileSize;
    /**
     * p2p工具类
     */
    private P2PManager p2pManager;
    /**
     * 发送端发来的文件列表
     */
    List<TransferEntity> transferList;
    /**
     * Set only by the permission callbacks; onCreate and onResume read it to decide whether to
     * touch the hotspot at all.
     */
    private boolean permissionGranted;
    private ConnectPointManager connectPointManager = null;
    private HotSpotBroadcaseReceiver hotSpotReceiver;
    /**
     * Set in AfterReceiving so that cancelReceive skips sending a cancel for a transfer that has
     * already completed.
     */
    boolean receiveFinished = false;

    /**
     * 发送端的信息
     */
    String neighborAlias;
    String neighborIconNum;
    ListView receiveListView;
    RandomTextView randomText;
    RelativeLayout receiveLayout;
    RelativeLayout transferLayout;
    /**
     * Carries the one-minute no-sender timeout; its messages are removed once a sender queries and
     * again in onDestroy.
     */
    Handler timeoutHandler;
    /**
     * 雷达
     */
    private ScanView scanView;
    /**
     * 确认后断开连接
     */
    ActionCallback exitCallback = new ActionCallback() {
        @Override
        public void onAction() {
            cancelReceive();
        }
    };

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ReceiveActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        context = this;
        timeoutHandler = new TimeoutHandler(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        toolbar.setTitle("");
        getSupportActionBar();
        // Request code 3021 must match the checks in onPermissionGranted and onPermissionDenied.
        // The code below reads permissionGranted straight after this call; a grant that arrives
        // later from the system's prompt starts the screen over, so the hotspot is then created.
        requestPermission(permissions, 3021);

        // 注册观察者
        DeviceManager.getInstance().init(this);
        FileRepository.getInstance().init(this);
        EventRecorder.getInstance().init(this);

        userName = Cache.userName;

        ((ImageView) findViewById(R.id.iv_me)).setImageResource(Cache.headArray[Cache.headNum]);

        transferLayout = (RelativeLayout) findViewById(R.id.rl_transfer);
        transferLayout.setVisibility(View.GONE);

        scanView = (ScanView) findViewById(R.id.scanView);
        scanView.start();

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReceive();
            }
        });
        receiveLayout = (RelativeLayout) findViewById(R.id.activity_receive_layout);
        receiveLayout.setVisibility(View.VISIBLE);
        receiveListView = (ListView) findViewById(R.id.activity_receive_listview);
        randomText = (RandomTextView) findViewById(R.id.activity_receive_rand_textview);
        randomText.setMode(1);
        randomText.setOnRippleViewClickListener(new RandomTextView.OnRippleViewClickListener() {
            @Override
            public void onRippleViewClicked(final View view) {

                // Tapping the sender switches from the radar view to the transfer list and then
                // asks for confirmation; fileCount and fileSize come from Melon_Found, and
                // ackCallback or exitCallback decides whether the transfer goes ahead.
                receiveLayout.setVisibility(View.GONE);
                transferLayout.setVisibility(View.VISIBLE);

                DialogHelper.showContentDialog(context,
                        getResources().getString(R.string.str_selected_file_info_detail)
                                .replace("{count}", fileCount).replace("{size}", fileSize),
                        ackCallback, exitCallback);
            }
        });

        // 2.P2P模块配置
        String phoneName = TextUtils.isEmpty("transfer_data2")
                || "transfer_data2".equals("null") ? Build.MODEL : "transfer_data2";
        // While the permission is still asked for, P2P setup below runs without the hotspot.
        if (permissionGranted) {
            // 开启热点， 注册热点广播， 开启超时处理，
            WifiHelper.prepareHotSpot(context);

            // A hotspot that is already running is closed first, so the one created below starts
            // with the name and settings passed here.
            if (WifiHelper.isHotSpotEnabled(context)) {
                WifiHelper.closeHotSpot(context);
            }
            // The receiver is registered before createHotSpot, as the note on
            // registerHotSpotReceiver requires, so the enabled broadcast that follows creation is
            // not missed.
            registerHotSpotReceiver();
            boolean created = WifiHelper.createHotSpot(context, phoneName, "qb12345678");
            // Message 2 fires after 1000 * 60 = 60000 ms; TimeoutHandler ignores the message code
            // and finishes the screen unless QueryReceiving removes the message first.
            timeoutHandler.sendEmptyMessageDelayed(2, 1000 * 60);
            if (!created) {
                Logger.error("创建热点失败");
            }
        }

        p2pManager = new P2PManager(getApplicationContext());
        P2PNeighbor mine = new P2PNeighbor();
        mine.alias = userName;
        // 获取本机IP，获取不到用默认
        String localIp = null;
        try {
            localIp = ConnectPointManager.getLocalIpAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // If getLocalIpAddress throws or returns an empty string, the address advertised to the
        // sender falls back to AppCleaner.getIpAddress.
        mine.ip = TextUtils.isEmpty(localIp) ? AppCleaner.getIpAddress(getApplicationContext()) : localIp;
        mine.iconNum = String.valueOf(Cache.headNum);
        Log.d("tag", "initP2P: " + mine.alias + " iconNum = " + mine.iconNum);
        // This side offers no files, so it advertises a blank count and size.
        mine.fileCount = "";
        mine.fileSize = "";
        // 启动p2p并定位周围节点
        p2pManager.start(mine, new Melon_Callback() {
            @Override
            public void Melon_Found(P2PNeighbor a_Neighbor) {
                // 找到发送端
                fileCount = a_Neighbor.fileCount;
                // These two values fill the {count} and {size} placeholders of the confirm dialog
                // shown when the sender is tapped.
                fileSize = a_Neighbor.fileSize;
            }

            @Override
            public void Melon_Removed(P2PNeighbor a_Neighbor) {
                // Losing the sender closes the screen without calling cancelReceive; onDestroy
                // stops the P2P manager.
                finish();
            }
        });

        p2pManager.receiveFile(new ReceiveFile_Callback() {
            @Override
            public void BeforeReceiving(P2PNeighbor a_SrcNeighbor, P2PFileInfo[] a_Files) {

            }

            @Override
            public boolean QueryReceiving(P2PNeighbor a_SrcNeighbor, P2PFileInfo[] a_Files) {
                // 接收文件前启动查询，是否需要接收文件
                if (a_SrcNeighbor != null) {
                    neighborAlias = a_SrcNeighbor.alias;
                    neighborIconNum = a_SrcNeighbor.iconNum;
                    // 放到缓存中，告诉发送端发来的头像是哪个
                    Cache.neighborIconNum = Integer.parseInt(neighborIconNum);
                    randomText.addKeyWord(a_SrcNeighbor.alias);
                    randomText.show();
                    if (timeoutHandler != null) {
                        // A sender has answered, so the pending one-minute timeout is dropped and
                        // the screen stays open.
                        timeoutHandler.removeCallbacksAndMessages(null);
                    }
                    // 记录对方信息
                    DeviceManager.getInstance().setNeighbor(a_SrcNeighbor.alias, a_SrcNeighbor.iconNum, DeviceIdProvider.getDeviceId());
                    if (a_Files != null) {
                        for (P2PFileInfo fileInfo : a_Files) {
                            // Files join the shared static list only when not already present by
                            // equals, so a repeated query does not add the same file twice.
                            if (!Cache.selectedList.contains(fileInfo)) {
                                Cache.selectedList.add(fileInfo);
                            }
                        }
                        // 显示到列表
                        TransferEntity summary = new TransferEntity();
                        summary.setFileList(Cache.selectedList);
                        summary.setReceiver(userName);
                        summary.setIconNum(neighborIconNum);
                        summary.setSender(neighborAlias);
                        transferList = new ArrayList<TransferEntity>();
                        transferList.add(summary);
                        adapter = new TransferAdapter(getApplicationContext(), transferList);
                        receiveListView.setAdapter(adapter);
                    }
                }
                return false;
            }

            @Override
            public void OnReceiving(P2PFileInfo a_File) {
                // 接收中，前端的进度显示要和后台同步
                int index = -1;
                // Progress arrives on a file object from the P2P layer; it is matched to the
                // cached entry by equals and its percent copied across, while a file not in the
                // list is ignored.
                if (Cache.selectedList.contains(a_File)) {
                    index = Cache.selectedList.indexOf(a_File);
                }
                if (index != -1) {
                    currentFile = Cache.selectedList.get(index);
                    currentFile.percent = a_File.percent;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void AfterReceiving() {
                // 接收完成
                receiveFinished = true;
                // Sizes add onto the static total rather than replacing it; with a prior total of
                // 500 and files of 100 and 250, the total becomes 850 and is then saved under
                // receive_file_size.
                for (P2PFileInfo f : Cache.selectedList) {
                    Cache.receiveFileSize += f.size;
                    // Each file is saved and recorded inside its own try, so an exception on one
                    // file still lets the remaining files be stored.
                    try {
                        FileRepository.getInstance().save(f.name, f.size, f.type, f.path,
                                DeviceIdProvider.getDeviceId(), neighborAlias, userName, neighborIconNum);
                        EventRecorder.getInstance().recordReceive(f.name, f.size, f.type, f.path,
                                DeviceIdProvider.getDeviceId(), 2, neighborAlias, userName, neighborIconNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ACache.get(context).put("receive_file_size", Cache.receiveFileSize);
                ToastUtil.showToast(getApplicationContext(), getString(R.string.file_receive_completed));
                // 如果已经创建了热点，在接收完成之后关闭热点
                boolean enabled = WifiHelper.isHotSpotEnabled(context);
                // Once every file is in, the hotspot is closed.
                if (enabled) {
                    WifiHelper.closeHotSpot(context);
                }
                Bundle bundle = new Bundle();
                bundle.putString("receive_state", "success");
                analytics.logEvent("receive_success", bundle);
            }

            @Override
            public void AbortReceiving(int a_Reason, String a_SrcPhone) {
                switch (a_Reason) {
                    // Only this reason is handled; any other abort code does nothing and leaves
                    // the screen open.
                    case 14:
                        // 对方取消传送，放弃接收
                        ToastUtil.showToast(getApplicationContext(), String.format(getString(R.string.send_abort_self), a_SrcPhone));
                        cancelReceive();
                        Bundle bundle = new Bundle();
                        bundle.putString("receive_state", "failure");
                        analytics.logEvent("received_failure_nosender", bundle);
                        break;
                }
            }
        });

    }

    // 1.热点检测模块配置
    /**
     * 注册热点广播，要在create热点之前
     */
    private void registerHotSpotReceiver() {
        // The receiver object is built only when the field is null; onPause unregisters and nulls
        // it, so onResume builds and registers a fresh one.
        if (hotSpotReceiver == null) {
            hotSpotReceiver = new HotSpotBroadcaseReceiver() {
                @Override
                public void onHotSpotEnabled() {
                    // 热点创建后立即开始
                    if (!hotSpotStarted) {
                        hotSpotStarted = true;
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(hotSpotReceiver, intentFilter);
    }

    /**
     * 是否开启了热点
     */
    private boolean hotSpotStarted;


    @Override
    protected final void onPermissionGranted(int permission) {
        super.onPermissionGranted(permission);
        // Results for any other request code are passed to the base class only.
        if (permission == 3021) {
            permissionGranted = true;
            // A grant from the system's prompt comes after onCreate passed the hotspot step, so
            // the screen starts over to create it.
            if (p2pManager != null) {
                // p2pManager is non-null only after onCreate has passed P2P setup, so a grant that
                // arrives during onCreate's own requestPermission call does not restart the
                // screen.
                recreate();
            }
        }
    }

    @Override
    protected final void onPermissionDenied(int permission) {
        super.onPermissionDenied(permission);
        if (permission == 3021) {
            permissionGranted = false;
            // Without the permission the hotspot cannot be opened, so dismissing the dialog ends
            // the screen.
            showMessageDialog("获取权限失败，开启热点", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 由于onResume是每次页面展示时都会回调，用权限标识判断是否注册热点广播
        if (permissionGranted) {
            if (hotSpotReceiver == null) {
                registerHotSpotReceiver();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering and nulling here pairs each registration with exactly one unregistration
        // across pause and resume cycles.
        if (hotSpotReceiver != null) {
            unregisterReceiver(hotSpotReceiver);
            hotSpotReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // cancelReceive finishes the screen; the super call below still runs its own back-key
            // handling.
            cancelReceive();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 5.由确认发送面板配置
     */
    Marker silentCallback = new Marker() {
    };


    /**
     * 6.接收确认发送
     */
    ActionCallback ackCallback = new ActionCallback() {
        @Override
        public void onAction() {
            // Sent when the user confirms the dialog that opens on tapping the sender; this call
            // lets the transfer go ahead.
            if (p2pManager != null) {
                p2pManager.ackReceive();
            }
        }
    };

    final void cancelReceive() {
        if (p2pManager != null) {
            // A cancel goes to the sender only while the transfer has not completed; clearing
            // neighbours, stopping the manager and finishing happen either way.
            if (!receiveFinished) {
                p2pManager.cancelReceive();
            }
            p2pManager.deleteAllNeighbor();
            p2pManager.stop();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanView != null) {
            scanView.stop();
            scanView = null;
        }
        // Closing the hotspot here covers every way out of the screen: timeout, lost sender,
        // cancel, back key or permission denial.
        boolean enabled = WifiHelper.isHotSpotEnabled(context);
        if (enabled) {
            WifiHelper.closeHotSpot(context);
        }
        if (timeoutHandler != null) {
            // Pending timeout messages are removed so the handler does not act after the screen is
            // destroyed.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        try {
            // An IllegalArgumentException from stopping or releasing is caught so the P2P stop and
            // the list clearing below still run.
            if (connectPointManager != null && connectPointManager.isRunning()) {
                connectPointManager.stop();
                connectPointManager.release(this);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The timeout and a lost sender finish the screen directly, so the P2P manager stops here.
        if (p2pManager != null) {
            p2pManager.stop();
        }

        // clear the selected file list
        Cache.selectedList.clear();
    }


    /**
     * 接收端超时处理
     */
    private static final class TimeoutHandler extends Handler {
        /**
         * Held weakly so a queued timeout does not keep a closed screen alive; each use checks
         * that the screen still exists.
         */
        private WeakReference<ReceiveActivity> activityRef;

        public TimeoutHandler(ReceiveActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // 超时未收到发送端，结束页面
            if (activityRef.get() != null) {
                // Any message shows the timeout toast and finishes the screen, whatever its code.
                ToastUtil.showToast(activityRef.get(), activityRef.get().getString(R.string.receive_scan_out_time));
                activityRef.get().finish();
            }
        }
    }

}
