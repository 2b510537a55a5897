/*
 * Drives the main screen: a connect button with a Lottie animation, a bottom sheet listing line
 * groups, and the flow that turns a chosen or automatically picked line into an ine.connect call.
 * A start request from the button, a broadcast, the "start_vpn" extra or a line pick runs
 * prepareStartVpn, refreshSelectedLine, chooseLineAndConnect, connectLine, checkLoginAndConnect,
 * prepareConnectParams and then startVpnConnection. Automatic picks detour through
 * LineManager.selectAutoLine and come back as a message. ConnectHandler is registered with the
 * VpnStateNotifier that serves as the ine callback, and it turns connect, stop, error and
 * auto-pick messages into vpnState changes, tracked events and restarts. Shared state lives in
 * selectedLine, the adapter-backed groupLines list, the static InVpnApplication.isVpnConnected
 * flag and preference keys such as auto_select_tab, KEY_AUTO_GROUP_ID and selected_line_obj.
 */
package cc.dorledex.minor.ui.main;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorledex.minor.BaseActivity;
import cc.dorledex.minor.InVpnApplication;
import cc.dorledex.minor.R;
import cc.dorledex.minor.adapter.GroupLineAdapter;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.Analytics;
import cc.dorledex.minor.common.util.AppUtil;
import cc.dorledex.minor.common.util.ConnectParamUtil;
import cc.dorledex.minor.common.util.DateUtil;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.SpeedTester;
import cc.dorledex.minor.common.util.TaskExecutor;
import cc.dorledex.minor.common.util.ToastUtil;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.entity.GroupLine;
import cc.dorledex.minor.entity.ServiceData;
import cc.dorledex.minor.entity.VpnLine;
import cc.dorledex.minor.entity.VpnLineName;
import cc.dorledex.minor.iniResolve.IneRule;
import cc.dorledex.minor.iniResolve.IniParser;
import cc.dorledex.minor.iniResolve.Leaf;
import cc.dorledex.minor.ui.MyVipActivity;
import cc.dorledex.minor.ui.line.LineManager;
import cc.dorledex.minor.ui.startup.StartupInitializer;
import cc.dorledex.minor.ui.user.LogInActivity;
import cc.dorledex.minor.ui.user.MineAty;
import cc.dorledex.minor.ui.user.ReLoginActivity;
import cc.dorledex.minor.view.AppMessage;
import cc.dorledex.minor.view.MetroErrView;
import cc.dorledex.minor.view.sweetalert.CommonDlg;
import cc.dorledex.minor.view.sweetalert.MainTabDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.appsflyer.AppsFlyerLib;
import com.wifiin.inesdk.INEControler;
import com.wifiin.inesdk.sdkEntity.ConnectParam;
import com.wifiin.inesdk.sdkEntity.Line;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so every clickable view wired in bindClickListeners
 * routes into the single onClick switch.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * UI-side connection state. setVpnState uses it to choose the button text, whether the button
     * is clickable, and the animation frames. loadLineData and the delayed animation runnables
     * also read it.
     */
    public enum VpnState {
        NotConnect, Connecting, Connected, DisConnecting
    }

    /**
     * Intent extra key. onCreate reads it, and handleStartCommand starts a connection immediately
     * when its value is "start_vpn", compared without regard to case.
     */
    private static final String CMD_KEY = "cmd";

    // 状态标识
    private boolean started;
    /**
     * Set to true when startVpnConnection begins. ConnectHandler clears it on any message it
     * handles while the activity is not finishing. The field started, just above, is true only
     * between onStart and onStop.
     */
    private boolean connecting;

    // VPN 相关
    private INEControler ine;
    /**
     * Main-thread handler for message 257. It is sent after a new line has been saved, sometimes
     * from a background task, and it closes the sheet and dialog and then calls toggleConnection.
     */
    private Handler vpnHandler;
    /**
     * Registered in initVpnService and unregistered in onDestroy. It reacts to the start and stop
     * broadcasts.
     */
    private VpnResultReceiver vpnReceiver;
    /**
     * Singleton notifier passed to ine both through setCallback and in each ine.connect call.
     * connectHandler is registered with it under "vpn_main".
     */
    private VpnStateNotifier ineCallback;
    /**
     * Event parameters for "StartConnectVPN". prepareConnectParams fills them in before
     * connecting, and ConnectHandler adds status, code, msg and is_auto when the result arrives.
     */
    private Map<String, Object> connectParams = new HashMap<>();
    /**
     * Event parameters for "EndConnectVPN". They are filled by disconnectVpn or toggleConnection,
     * and ConnectHandler completes and sends them on MSG_VPN_STOPPED.
     */
    private Map<String, Object> disconnectParams = new HashMap<>();
    /**
     * Handles connect results and auto-selection outcomes on the main thread. It is created in
     * initVpnService, before any connection can start.
     */
    private ConnectHandler connectHandler;

    // 线路相关
    private VpnLine selectedLine;
    /**
     * Flat list of every line from LineManager for "fragmentB". toggleGroupLines reads it to build
     * the child rows of a group.
     */
    private List<VpnLine> lines = new ArrayList<>();
    /**
     * Backing list of the adapter. It holds the group header rows and, while a group is expanded,
     * the child rows inserted right after that header. Collapsing the sheet empties it.
     */
    private List<GroupLine> groupLines = new ArrayList<>();
    /**
     * Wraps the GroupLineAdapter built over groupLines. Every change to groupLines must be
     * followed by adapter.notifyDataSetChanged for the list to redraw.
     */
    private HeaderAndFooterWrapper adapter;

    // UI 组件
    private View statusBarView;
    private Button vpnButton;
    private TextView currentLineText;
    private ImageView lineSwitchArrow;
    private View lineSwitchView;
    private CommonDlg dialog;
    private AppMessage appMessage;
    private LottieAnimationView vpnAnim;
    private RecyclerView lineRecycler;
    private MetroErrView errView;
    private View noSupportView;
    private BottomSheetBehavior<View> sheetBehavior;
    /**
     * Starts as NotConnect. It is only changed through setVpnState, so the button and animation
     * always match it.
     */
    private VpnState vpnState = VpnState.NotConnect;

    // 命令参数
    private String command = "";
    /**
     * Guards fetchServiceData so that only one update check is in flight. serviceHandler clears it
     * whatever the reply is.
     */
    private boolean serviceLoading = false;
    /**
     * Set by toggleConnection before it disconnects an active or connecting tunnel.
     * MSG_VPN_STOPPED consumes it to start again with the newly selected line.
     */
    private boolean stopRequested;
    // 底部面板上一次的状态
    private int lastSheetState;

    // 线路点击监听
    private GroupLineAdapter.GroupLineListener lineClickListener = new GroupLineAdapter.GroupLineListener() {

        // Taps on the already selected line do nothing. Mode 0 lines switch at once; mode 1 lines
        // first need a logged-in user (userId > 0) and then a VIP account. When the tunnel is
        // connected, the switch goes through a confirmation dialog first. Lines of any other mode
        // are ignored, although auto_select_tab has already been set to "TabUser".
        @Override
        public void onLineClick(View view, int position, VpnLine vpnLine) {
            if (vpnLine != null) {
                PrefUtil.putString(getApplicationContext(), "auto_select_tab", "TabUser");
                VpnLine currentLine = PrefUtil.getSelectedLine(getApplicationContext().getApplicationContext());
                AppLogger.error(TAG, "currentLine:" + vpnLine + "selectedLine:" + currentLine);
                // 线路有变化时切换
                if (currentLine == null || (!currentLine.equals(vpnLine))) {
                    if (vpnLine.getMode() == 0) {
                        if (InVpnApplication.isVpnConnected) {
                            showSelectServiceDialog(vpnLine);
                        } else {
                            switchLineOnConnect(vpnLine);
                        }
                    } else if (vpnLine.getMode() == 1) {
                        if (UserManager.getInstance().getUserId(getApplicationContext()) > 0L) {
                            if (UserManager.getInstance().isVip(getApplicationContext())) {
                                if (InVpnApplication.isVpnConnected) {
                                    showSelectServiceDialog(vpnLine);
                                } else {
                                    switchLineOnConnect(vpnLine);
                                }
                            } else {
                                openVip();
                            }
                        } else {
                            startActivity(new Intent(MainActivity.this, LogInActivity.class));
                        }
                    }
                }
            }
        }

        @Override
        public void onSwitchClick(GroupLine groupLine, int position) {
            // Expands or collapses the group's child rows in place and does not connect.
            toggleGroupLines(groupLine, position);
        }

        // Picking a whole group selects automatic mode for that group. Storing TabOther with the
        // group id and clearing selected_line_obj makes prepareStartVpn reach the automatic
        // selection branch of chooseLineAndConnect, as long as the id is positive.
        @Override
        public void onGroupClick(GroupLine groupLine, int position) {
            AppLogger.error(TAG, "自动选陆");
            PrefUtil.putString(getApplicationContext(), "auto_select_tab", "TabOther");
            PrefUtil.putInt(getApplicationContext(), "KEY_AUTO_GROUP_ID", groupLine.getGroupId());
            PrefUtil.putString(getApplicationContext(), "KEY_AUTO_GROUP_NAME", groupLine.getGroupName());
            PrefUtil.putString(getApplicationContext(), "selected_line_obj", "");
            prepareStartVpn();
            setSheetExpanded(false);
        }
    };

    // 加载线路发生错误，点击重试的监听器
    MetroErrView.RetryListener retryListener = new MetroErrView.RetryListener() {
        @Override
        public void onRetry() {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LineManager.getInstance().loadLines(getApplicationContext(), false, retryHandler);
                }
            });
        }
    };

    // 线路加载完成的Handler
    private Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AppLogger.error("#####", "收到请求线路结束的hanler,what" + msg.what);
            if (msg.what == 1) {
                updateLineView();
            } else if (msg.what == 0) {
                updateLineView();
            }
            return true;
        }
    });

    // 服务端版本检查处理
    private Handler serviceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Cleared before the result is inspected, so a failed or empty reply still allows a
            // later fetchServiceData call.
            serviceLoading = false;
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        ServiceData serviceData = (ServiceData) msg.obj;
                        if (serviceData.getFields() != null && serviceData.getFields().getUrl() != null) {
                            handleServiceData(serviceData);
                        }
                    }
                    break;
                default:
            }
            return true;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefUtil.initActivity(this);
        setContentView(R.layout.activity_invpn);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString may return null when the key is missing. handleStartCommand checks with
            // TextUtils.isEmpty before comparing.
            command = bundle.getString(CMD_KEY); //判断是否直接连接

            AppLogger.error(TAG, "oncreate cmd:" + command);
        }
        initVpnService();
        bindViews();
        initRecycler();
        adjustStatusBar();
        bindClickListeners();
        initBottomSheet();
        handleStartCommand();
        // fragmentHandler is a field initializer, so it already exists here even though it is
        // declared at the end of the class.
        LineManager.getInstance().registerHandler("fragmentB", fragmentHandler);
        // 服务端下载最新客户端版本
        fetchServiceData();
        createChannelIfNeeded();
        StartupInitializer.init(getApplicationContext());
    }

    @Override
    public void onContentChanged() {
    }

    // 初始化VPN服务
    private void initVpnService() {
        // Three actions are registered, but onReceive only acts on start_vpn and stop_vpn. The
        // ad_switch_amount action only gets logged.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.speedin.international.global.ad_switch_amount");
        filter.addAction("cc.speedin.international.global.main.start_vpn");
        filter.addAction("cc.speedin.international.global.main.stop_vpn");
        vpnReceiver = new VpnResultReceiver();
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // inside this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(vpnReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(vpnReceiver, filter);
        }
        //监听线路选择回调
        vpnHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any message first cancels the progress indicator shown while setupIntelliModule
                // ran.
                if (appMessage != null) {
                    appMessage.cancelProgress();
                }
                switch (msg.what) {
                    // Sent once the new line is saved. It redraws the list, collapses the sheet,
                    // dismisses the confirmation dialog and calls toggleConnection, which restarts
                    // the tunnel when ine is connected or connecting.
                    case 257:
                        adapter.notifyDataSetChanged();
                        setSheetExpanded(false);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        toggleConnection();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        connectHandler = new ConnectHandler(this);
        ine = InVpnApplication.getInstance().getIneControler();
        // The ine server is initialized before the callback is set and before any connect can
        // happen, because handleStartCommand runs later in onCreate.
        ine.initINEServer();
        ineCallback = VpnStateNotifier.getInstance();
        ineCallback.registerHandler("vpn_main", connectHandler);
        ine.setCallback(ineCallback);
        vpnAnim = findViewById(R.id.id_vpn_anim);
        vpnAnim.setImageAssetsFolder("images");
        vpnAnim.setRepeatMode(ValueAnimator.RESTART);
        vpnAnim.playAnimation();
        // 开启AppsFlyer统计及UninstallTracking
        if (PrefUtil.getInt(getApplicationContext(), "apps_flyer_switch", 0) == 1) {
            AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_GCM_SENDER_ID");
            Analytics.initAppsFlyer(getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(getApplication());
        }
    }

    // 初始化线路列表
    private void initRecycler() {
        lineRecycler.setLayoutManager(new LinearLayoutManager(this));
        GroupLineAdapter groupLineAdapter = new GroupLineAdapter(this, groupLines);
        adapter = new HeaderAndFooterWrapper(groupLineAdapter);
        groupLineAdapter.setListener(lineClickListener);
        lineRecycler.setAdapter(adapter);
    }

    /**
     * Makes the status bar translucent and sizes the placeholder view to the status bar height, so
     * the content starts below it.
     */
    protected void adjustStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarView.getLayoutParams().height = AppUtil.getStatusBarHeight(this);
        }
    }

    private void handleStartCommand() {
        // Only the extra value "start_vpn", compared without regard to case, starts a connection.
        // A null or empty command does nothing.
        if (!TextUtils.isEmpty(command) && command.equalsIgnoreCase("start_vpn")) {
            toggleConnection();
        }
    }

    /**
     * The sheet callback keeps the list short-lived. Collapsing empties groupLines and resets the
     * arrow icon; dragging up from collapsed reloads the data through updateLineView.
     */
    private void initBottomSheet() {
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                String bsState = "null";
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bsState = "STATE_COLLAPSED";
                        // Clearing on collapse means expanded child rows never survive the next
                        // opening of the sheet.
                        groupLines.clear();
                        adapter.notifyDataSetChanged();
                        lineSwitchArrow.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.arrow_select_line));
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        bsState = "STATE_DRAGGING";
                        // Only a drag that starts from collapsed reloads. A drag from expanded
                        // keeps the list as it is.
                        if (lastSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                            updateLineView();
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        bsState = "STATE_EXPANDED";
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        bsState = "STATE_SETTLING";
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        bsState = "STATE_HIDDEN";
                        break;
                    default:
                        break;
                }
                AppLogger.error(TAG, "newState:" + bsState + ",status:" + newState);
                lastSheetState = newState;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Picks which of the three views to show. When lines are loaded and some are available, the
     * list is filled. When lines are loaded but none are available, the no-support view is shown.
     * When nothing is loaded yet, the decision passes to loadLinesOrShowError.
     */
    private void updateLineView() {
        if (LineManager.getInstance().isLoaded(getApplicationContext())) {
            if (LineManager.getInstance().hasAvailableLines()) {
                lineRecycler.setVisibility(View.VISIBLE);
                noSupportView.setVisibility(View.GONE);
                errView.setVisibility(View.GONE);
                loadLineData();
            } else {
                noSupportView.setVisibility(View.VISIBLE);
                lineRecycler.setVisibility(View.GONE);
                errView.setVisibility(View.GONE);
            }
        } else {
            loadLinesOrShowError(ERR_FOR_LOAD_LINE);
        }
    }

    // 如果需要，创建通知通道
    private void createChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    // 创建通知通道
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The channel id "vpn" is the same id that startVpnConnection passes to ine.connect for
        // its notification. It has high importance but no sound, no lights and a single
        // zero-length vibration.
        NotificationChannel notificationChannel = new NotificationChannel("vpn", "VPN 通知", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(false);
        notificationChannel.setVibrationPattern(new long[]{0});
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private static final int ERR_FOR_LOAD_LINE = 0;

    //加载服务器列表
    private void loadLinesOrShowError(int flag) {
        String country = AppUtil.getCountryCode(getApplicationContext());
        if (country != null && !"cn".equalsIgnoreCase(country)) {
            lineRecycler.setVisibility(View.VISIBLE);
            noSupportView.setVisibility(View.GONE);
            errView.setVisibility(View.GONE);
            loadLineData();
        } else {
            errView.setVisibility(View.VISIBLE);
            errView.setErrState(257);
            lineRecycler.setVisibility(View.GONE);
            noSupportView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies LineManager's "fragmentB" lines and groups into the local lists, collapses every
     * group and then re-expands the group that holds the user's saved line. For example, with
     * groups [id 10, id 20] and a saved line in group 20, the loop stops at target 1, so the child
     * rows are inserted from index 2.
     */
    private void loadLineData() {
        AppLogger.error(TAG, "convertData()");
        lines.clear();
        List<VpnLine> vpnLines = LineManager.getInstance().getLines("fragmentB");
        lines.addAll(vpnLines);
        List<GroupLine> lineGroups = LineManager.getInstance().getGroupLines("fragmentB");
        groupLines.clear();
        groupLines.addAll(lineGroups);
        adapter.notifyDataSetChanged();
        lineSwitchArrow.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.arrow_select_line_close));
        // 未连接时刷新线路信息
        boolean showVip = (!InVpnApplication.isVpnConnected && vpnState != VpnState.Connecting && vpnState != VpnState.Connected);
        if (showVip) {
            LineManager.getInstance().refreshLines("fragmentB");
        }
        // Every group is marked collapsed to match the freshly copied list, which holds only
        // header rows. Otherwise toggleGroupLines would try to remove child rows that are not
        // there.
        for (GroupLine groupLine : groupLines) {
            groupLine.setClientExpanded(false);
        }
        adapter.notifyDataSetChanged();
        // 用户手动选择线路时，展开所选线路所在的分组
        String autoSelected = PrefUtil.getString(getApplicationContext(), "auto_select_tab", "TabUser");
        if ("TabUser".equals(autoSelected)) {
            PrefUtil.getString(getApplicationContext(), "selected_line_obj", "");
            // 刷新当前选择的线路
            VpnLine tempLine = PrefUtil.getSelectedLine(getApplicationContext());
            // The saved line must also be in the current list. A line that has since disappeared
            // leaves every group collapsed.
            if (tempLine != null && lines.contains(tempLine)) {
                GroupLine targetGroupLine = null;
                // groupLines was just rebuilt from lineGroups with no child rows, so this index
                // into lineGroups is also the header's position in groupLines.
                int target = 0;
                for (GroupLine groupLine : lineGroups) {
                    if (groupLine.getGroupId() == tempLine.getGroupId()) {
                        targetGroupLine = groupLine;
                        break;
                    }
                    target++;
                }
                if (targetGroupLine != null) {
                    toggleGroupLines(targetGroupLine, target);
                }
                return;
            }
        }
    }

    /**
     * Toggles a group in place. Collapsing removes the non-parent rows with the same group id.
     * Expanding builds one child row per line in that group and inserts them just after the header
     * at position. When the group has no lines, no rows change and the expanded flag stays as it
     * is.
     */
    private void toggleGroupLines(GroupLine groupLine, int position) {
        AppLogger.error(TAG, "groupLine:" + groupLine + ",position:" + position);
        AppLogger.error(TAG, "line list:" + lines);
        if (groupLine.isClientExpanded()) {
            List<GroupLine> subTempLines = new ArrayList<>();
            for (GroupLine item : groupLines) {
                if (item.getGroupId() == groupLine.getGroupId() && !item.isClientParent()) {
                    subTempLines.add(item);
                }
            }
            if (subTempLines.size() > 0) {
                groupLine.setClientExpanded(false);
                groupLines.removeAll(subTempLines);
                adapter.notifyDataSetChanged();
            }
        } else {
            List<GroupLine> subTempLines = new ArrayList<>();
            for (VpnLine item : lines) {
                if (item.getGroupId() == groupLine.getGroupId()) {
                    GroupLine subLine = new GroupLine();
                    subLine.setGroupId(groupLine.getGroupId());
                    subLine.setClientLine(item);
                    subTempLines.add(subLine);
                }
            }
            if (subTempLines.size() > 0) {
                groupLine.setClientExpanded(true);
                // Inserting at position + 1 puts the children right under their header. With
                // headers [A, B] and B at position 1 holding three lines, they take indices 2 to
                // 4.
                groupLines.addAll(position + 1, subTempLines);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shown only on the first start request, when dialog_flag is not yet "true". Confirming
     * carries on exactly as later starts do: it refreshes the selected line and calls
     * chooseLineAndConnect.
     */
    private void showLinePromptDialog() {
        final MainTabDialog tabDialog = new MainTabDialog(this);
        tabDialog.setDialogModel(MainTabDialog.DialogType.LinePrompt)
                .setLinePromptClickListener(new MainTabDialog.OnLinePromptClickListener() {
                    @Override
                    public void onSure() {
                        // 刷新当前选择的线路
                        refreshSelectedLine();
                        chooseLineAndConnect(selectedLine);
                        tabDialog.dismiss();
                    }
                });
        // The dialog is not shown when the activity is finishing.
        if (!isFinishing()) {
            tabDialog.show();
        }
    }

    /**
     * Looks up the views used across the class. It must run before any setVpnState call, because
     * that writes vpnButton.
     */
    private void bindViews() {
        appMessage = new AppMessage();
        statusBarView = findViewById(R.id.id_main_status_bar);
        vpnButton = findViewById(R.id.id_iv_vpn_btn);
        vpnButton.setText(R.string.launch);
        lineRecycler = findViewById(R.id.id_recycler_line);
        currentLineText = findViewById(R.id.id_tv_current_line);
        lineSwitchArrow = findViewById(R.id.id_iv_line_switch);
        lineSwitchView = findViewById(R.id.id_rl_line_switch);
        errView = findViewById(R.id.id_line_err);
        noSupportView = findViewById(R.id.id_loc_no_support);
    }

    private void bindClickListeners() {
        vpnButton.setOnClickListener(this);
        lineSwitchView.setOnClickListener(this);
        findViewById(R.id.id_rl_mine).setOnClickListener(this);
        findViewById(R.id.id_rl_go_vip).setOnClickListener(this);
        errView.setRetryListener(retryListener);
    }

    /**
     * 同步 VPN 状态与 INE 库状态。
     * 根据 INE 库的状态信息，更新本地的 VPN 状态。
     */
    private void syncVpnStateFromIne() {
        AppLogger.error(TAG, "ine is flag" + ine.getINEState() + InVpnApplication.isVpnConnected);
        // INE 已连接
        if (ine.getINEState() == 2) {
            InVpnApplication.isVpnConnected = true;
            setVpnState(VpnState.Connected);
        }
        // INE 未连接
        else if (ine.getINEState() == 4) {
            InVpnApplication.isVpnConnected = false;
            setVpnState(VpnState.NotConnect);
        }
        // INE 正在连接
        else if (ine.getINEState() == 1) {
            setVpnState(VpnState.Connecting);
        }
        // INE 正在断开连接
        else if (ine.getINEState() == 3) {
            setVpnState(VpnState.DisConnecting);
        }
    }

    // 显示选择服务对话框
    private void showSelectServiceDialog(final VpnLine vpnLine) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CommonDlg(this)
                .setTitleText(getResources().getString(R.string.select_service_toast))
                .setCancelText(getResources().getString(R.string.cancel))
                .setConfirmText(getResources().getString(R.string.confirm))
                .setSureClickListener(new CommonDlg.OnSureClickListener() {
                    @Override
                    public void onSure(String msg) {
                        PrefUtil.saveSelectedLine(getApplicationContext(), vpnLine);
                        if (vpnLine.getAbroad() == 1) {
                            // appMessage may be missing here, so it is recreated before the
                            // progress indicator is shown.
                            if (appMessage == null) {
                                appMessage = new AppMessage();
                            }
                            appMessage.showProgress(MainActivity.this, getResources().getString(R.string.intelli_module_setting));
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    PrefUtil.setupIntelliModule(getApplicationContext());
                                    vpnHandler.sendEmptyMessage(257);
                                }
                            });
                        } else {
                            vpnHandler.sendEmptyMessage(257);
                        }
                    }
                });
        dialog.show();
    }

    // 未连接时切换线路
    private void switchLineOnConnect(final VpnLine vpnLine) {
        PrefUtil.saveSelectedLine(getApplicationContext(), vpnLine);
        if (vpnLine.getAbroad() == 1) {
            AppLogger.error(TAG, "switchOnConn 关闭");
            appMessage.showProgress(MainActivity.this, getResources().getString(R.string.intelli_module_setting));
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PrefUtil.setupIntelliModule(getApplicationContext());
                    vpnHandler.sendEmptyMessage(257);
                }
            });
        } else {
            vpnHandler.sendEmptyMessage(257);
        }
    }

    // 打开VIP页面
    private void openVip() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        startActivity(new Intent(MainActivity.this, MyVipActivity.class));
    }

    // 准备启动VPN
    private void prepareStartVpn() {
        String ver = Build.VERSION.RELEASE;
        // Logs only; the decision below uses the SDK_INT level, not this version string.
        AppLogger.error(TAG, "" + ver.compareTo("4.4"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String showStatement = PrefUtil.getString(getApplicationContext(), "dialog_flag", "false");
            if ("true".equals(showStatement)) {
                // 刷新当前选择的线路
                refreshSelectedLine();
                chooseLineAndConnect(selectedLine);
            } else {
                PrefUtil.putString(getApplicationContext(), "dialog_flag", "true");
                // 显示线路提示对话框
                showLinePromptDialog();
            }
        } else {
            ToastUtil.show(this, getString(R.string.toast_version));
        }
    }

    // 选择线路并连接
    private void chooseLineAndConnect(final VpnLine vpnLine) {
        if (!TextUtils.isEmpty(AppUtil.getNetworkType())) {
            String autoSelect = PrefUtil.getString(getApplicationContext(), "auto_select_tab", "TabOther");
            boolean isAutoSelectTab = "TabOther".equalsIgnoreCase(autoSelect);
            int autoGroupId = PrefUtil.getInt(getApplicationContext(), "KEY_AUTO_GROUP_ID", 0);
            if (vpnLine == null && (!isAutoSelectTab || autoGroupId <= 0)) {
                setSheetExpanded(true);
            } else {
                connectLine(vpnLine);
            }
        } else {
            ToastUtil.showLong(this, getString(R.string.internet_error));
        }
    }

    // 断开VPN
    private void disconnectVpn() {
        disconnectParams.clear();
        disconnectParams.put("smart_mode", ConnectParamUtil.isSmartMode(getApplicationContext()) ? 1 : 0);
        disconnectParams.put("operator", AppUtil.getOperator(getApplicationContext()));
        disconnectParams.put("mcc", AppUtil.getMcc(getApplicationContext()));
        disconnectParams.put("mnc", AppUtil.getMnc(getApplicationContext()));
        if (selectedLine != null) {
            disconnectParams.put("line_name", Analytics.formatLineName(selectedLine.getLineName()));
            disconnectParams.put("line", selectedLine.getHost());
            disconnectParams.put("port", selectedLine.getPort());
        }
        setVpnState(VpnState.DisConnecting);
        ine.disconnect(getApplicationContext());
    }

    // 连接线路
    private void connectLine(final VpnLine vpnLine) {
        setVpnState(VpnState.Connecting);
        if (vpnLine != null) {
            selectedLine = vpnLine;
            checkLoginAndConnect(vpnLine);
        } else {
            if (LineManager.getInstance().isLoaded(getApplicationContext()) && !LineManager.getInstance().hasAvailableLines()) {
                ToastUtil.show(this, getString(R.string.home_no_server));
                setVpnState(VpnState.NotConnect);
            } else {
                int autoGroupId = PrefUtil.getInt(getApplicationContext(), "KEY_AUTO_GROUP_ID", 0);
                //获取智能选路线路
                AppLogger.error(TAG, "自动分组选陆：" + autoGroupId);
                // The callback result is passed as a MSG_LINE_SELECTED message to connectHandler,
                // so ConnectHandler handles it on the main thread. Its arg1 is the result code and
                // its obj is the picked line.
                LineManager.getInstance().selectAutoLine(getApplicationContext(), autoGroupId, new LineManager.LineCallback() {
                    @Override
                    public void onResult(int result, VpnLine line) {
                        Message msg = connectHandler.obtainMessage();
                        msg.what = ConnectHandler.MSG_LINE_SELECTED;
                        msg.arg1 = result;
                        msg.obj = line;
                        connectHandler.sendMessage(msg);
                    }
                });
            }
        }
    }

    // 选陆，检查登录状态并连接
    private void checkLoginAndConnect(VpnLine vpnLine) {
        if (vpnLine == null || vpnLine.getMode() != 1) {
            prepareConnectParams(vpnLine);
            return;
        }
        if (UserManager.getInstance().getUserId(getApplicationContext()) <= 0L) {
            startActivity(new Intent(this, LogInActivity.class));
            setVpnState(VpnState.NotConnect);
            return;
        }

        if (!UserManager.getInstance().isVip(getApplicationContext())) {
            showNoVipDialog();
            setVpnState(VpnState.NotConnect);
            return;
        }
        prepareConnectParams(vpnLine);
    }

    // 准备连接参数
    private void prepareConnectParams(final VpnLine vpnLine) {
        connectParams.clear();
        connectParams.put("smart_mode", ConnectParamUtil.isSmartMode(getApplicationContext()) ? 1 : 0);
        connectParams.put("operator", AppUtil.getOperator(getApplicationContext()));
        connectParams.put("mcc", AppUtil.getMcc(getApplicationContext()));
        connectParams.put("mnc", AppUtil.getMnc(getApplicationContext()));
        // The line name comes from the selectedLine field, while host and port come from the
        // argument. In both callers the two are the same object.
        connectParams.put("line_name", Analytics.formatLineName(selectedLine.getLineName()));
        connectParams.put("line", vpnLine.getHost());
        connectParams.put("port", vpnLine.getPort());
        InVpnApplication.selectedHost = vpnLine.getHost();
        PrefUtil.putString(getApplicationContext(), "select_url", vpnLine.getHost());
        AppLogger.error(TAG, vpnLine.getHost());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startVpnConnection(vpnLine);
            }
        });
    }

    // 启动VPN连接
    private void startVpnConnection(VpnLine vpnLine) {
        connecting = true;
        // 获取规则文件并连接VPN
        String rule = PrefUtil.getRule(getApplication().getApplicationContext(), ine);
        ConnectParam connectParam = null;
        if (vpnLine.getMode() == 1) {
            connectParam = ConnectParamUtil.getVipConnectParam(getApplicationContext());
            // A mode 1 line whose stored VIP parameters are invalid triggers requestAuthority, and
            // then the stored parameters are read again. The free path instead uses the value that
            // requestFreeAuthority returns.
            if (!ConnectParamUtil.isValid(connectParam)) {
                new ServiceApi().requestAuthority(getApplicationContext());
                connectParam = ConnectParamUtil.getVipConnectParam(getApplicationContext());
            }
        } else {
            connectParam = ConnectParamUtil.getFreeConnectParam(getApplicationContext());
            if (!ConnectParamUtil.isValid(connectParam)) {
                connectParam = new ServiceApi().requestFreeAuthority(getApplicationContext());
            }
        }
        // Still invalid after the request: error 4000 goes through the same MSG_PROXY_ERROR path
        // as errors from ine. That path does not call disconnect for 4000, because no tunnel was
        // started.
        if (!ConnectParamUtil.isValid(connectParam)) {
            Message msg = connectHandler.obtainMessage();
            msg.what = VpnStateNotifier.MSG_PROXY_ERROR;
            msg.arg1 = 4000;
            msg.obj = "没有获得鉴权信息";
            connectHandler.sendMessage(msg);
        } else {
            List<Line> lines = new ArrayList<>();
            Line line = new Line(vpnLine.getHost(), vpnLine.getPort());
            lines.add(line);
            connectParam.setLines(lines);
            // Smart selection is turned off and the list holds only the chosen line, so ine
            // connects to exactly this host and port.
            connectParam.setSmart(false);
            //连接节点配置ip
            connectParam.setIp(vpnLine.getHost());
            connectParam.setPort(vpnLine.getPort());
            connectParam.setFlowLimit(999999999L);
            connectParam.setFlowCurrent(0L);
            connectParam.setDnsOverTcp(true);
            connectParam.setUdpOverTcp(true);
            // 判断是否配置了DNS信息
            IneRule config = IniParser.parse(rule);
            Leaf configLeaf;
            // 以配置的规则文件中的DNS配置优先
            String dns = null;
            if (config != null && (configLeaf = config.getSection(IneRule.SECTION_GENERAL)) != null) {
                dns = configLeaf.getDnsServer();
            }
            // 没有规则文件或不存在dns配置，则使用系统DNS
            if (dns == null) {
                connectParam.setDns("8.8.8.8");
                connectParam.setDnsType("systemdns");
            }
            // 存在dns配置，使用该dns配置
            else {
                AppLogger.error(TAG, "规则文件中的dns:" + dns);
                connectParam.setDns(dns);
                connectParam.setDnsType("normaldns");
            }
            // A line whose provider is "WS", in any case, passes 2 as the mode argument; all other
            // lines pass 1. The notification uses the "vpn" channel created in
            // createNotificationChannel, and its target is this activity's class name.
            ine.connect(getApplicationContext(), connectParam, "WS".equalsIgnoreCase(vpnLine.getProvider()) ? 2 : 1,
                    getString(R.string.main_title), R.drawable.logo, MainActivity.class.getName(), getString(R.string.ine_notify_content),
                    getString(R.string.ine_notify_title), "vpn", ineCallback);
        }
    }

    /**
     * 刷新当前选择的线路。
     * 根据当前 VPN 线路列表和上次选择的线路信息，更新当前选择的线路。
     */
    private void refreshSelectedLine() {
        // 加载 VPN 线路列表
        List<VpnLine> vpnLines = LineManager.getInstance().getLines("fragmentB");
        // The preference copy is used only when it is still in the current line list. Otherwise
        // selectedLine becomes null, and chooseLineAndConnect then falls back to automatic
        // selection or to the sheet.
        VpnLine tempLine = PrefUtil.getSelectedLine(getApplicationContext());
        // 上次选择的线路在线路列表中时才使用
        if (vpnLines.size() > 0 && tempLine != null && vpnLines.contains(tempLine)) {
            selectedLine = tempLine;
        } else {
            selectedLine = null;
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.error(TAG, "Vpn fragment destroy");
        if (vpnReceiver != null) {
            unregisterReceiver(vpnReceiver);
        }
        LineManager.getInstance().unregisterHandler("fragmentB");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnResume();
    }

    /**
     * 在 Activity 重新获得焦点时执行的逻辑。
     * 该方法会在 Activity 重新获得焦点时被调用。
     */
    protected void refreshOnResume() {
        AppLogger.error(TAG, "onResumeFrag");
        // 同步 VPN 状态
        syncVpnStateFromIne();
        // 刷新当前选择的线路
        refreshSelectedLine();
        // 设置线路名称文本属性
        updateLineNameText();
        // 当用户为Vip但已过期且无鉴权信息时，刷新鉴权信息
        if (UserManager.getInstance().isVip(getApplicationContext())) {
            long vipExpireTime = UserManager.getInstance().getVipExpireTime(getApplicationContext());
            // An expired VIP (its expiry time is already past) with no stored "vpn_authority_info"
            // gets that information refreshed. Stored information is left as it is.
            if (System.currentTimeMillis() > vipExpireTime) {
                String authInfo = PrefUtil.getString(getApplicationContext(), "vpn_authority_info", "");
                if (TextUtils.isEmpty(authInfo)) {
                    PrefUtil.refreshAuthorityInfo(getApplicationContext());
                }
            }
        }
        // 到达测速时间且VPN未开启时进行测速
        if (System.currentTimeMillis() >= PrefUtil.getLong(getApplicationContext(), "speed_type_after_vpn", 0L) && !InVpnApplication.isVpnConnected) {
            new SpeedTester(getApplicationContext(), InVpnApplication.isVpnConnected, ConnectParamUtil.isSmartMode(getApplicationContext())).startSpeedTest(null, null, "");
        }
    }

    // 显示错误信息
    private void showErrorMessage(Context con, int errorCode) {
        int msg = R.string.ine_err_hurry_feedback;
        switch (errorCode) {
            case 3004:
                msg = R.string.ine_err_3004;
                break;
            case 3006:
                msg = R.string.ine_err_3006;
                break;
            case 3007:
                msg = R.string.ine_err_3007;
                break;
            case 3009:
                msg = R.string.ine_err_analysis_dns;
                break;
            case 3012:
                msg = R.string.ine_err_3012;
                break;
            case 3025:
                msg = R.string.ine_err_3025;
                break;
            case 3030:
                msg = R.string.ine_err_3030;
                break;
            case 3035:
                msg = R.string.ine_err_3035;
                break;
            case 4000:
                msg = R.string.ine_err_4000;
                break;
            default:
                msg = R.string.ine_err_hurry_feedback;
                break;
        }
        String tips;
        if (msg == R.string.ine_err_3007 || msg == R.string.ine_err_3012
                || msg == R.string.ine_err_3030 || msg == R.string.ine_err_hurry_feedback) {
            tips = String.format(con.getResources().getString(msg),
                    String.valueOf(errorCode));
        } else {
            tips = con.getResources().getString(msg);
        }
        AppLogger.error(TAG, "code:" + errorCode + "msg:" + tips);
        ToastUtil.showLong(con, tips);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_iv_vpn_btn:
                AppLogger.error(TAG, "点击Vpn");
                onVpnButtonClicked();
                break;
            case R.id.id_rl_mine:
                startActivity(new Intent(this, MineAty.class));
                break;
            case R.id.id_rl_go_vip:
                startActivity(new Intent(this, MyVipActivity.class));
                break;
            case R.id.id_rl_line_switch:
                int state = sheetBehavior.getState();
                if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                    setSheetExpanded(true);
                } else if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    setSheetExpanded(false);
                }
                break;
            default:
                break;
        }
    }

    // VPN 按钮点击处理
    private void onVpnButtonClicked() {
        int state = ine.getINEState();
        if (state == 2) {
            disconnectVpn();
        } else if (state == 4) {
            prepareStartVpn();
        }
    }

    // 设置线路切换面板展开状态
    private void setSheetExpanded(boolean show) {
        sheetBehavior.setState(show ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        if (show) {
            updateLineView();
        }
    }

    // 记录连续使用天数
    public void checkPraiseAndUsage() {
        int praiseLevel = PrefUtil.getInt(getApplicationContext(), "last_praise_level", 0);
        long lastPraiseTime = PrefUtil.getLong(getApplicationContext(), "last_praise_time", 0L);
        boolean needPraise;
        if (praiseLevel >= 4) {
            // 5184000000 ms is 60 days, used after a rating of 4 or more; otherwise the interval
            // is 604800000 ms, which is 7 days.
            needPraise = (System.currentTimeMillis() - lastPraiseTime) > 5184000000L;
        } else {
            needPraise = (System.currentTimeMillis() - lastPraiseTime) > 604800000L;
        }
        recordDailyUsage();
    }

    // 检查五星好评对话框
    public void checkPraiseDialog() {
        boolean showPraise;
        int praiseLevel = PrefUtil.getInt(getApplicationContext(), "last_praise_level", 0);
        long lastPraiseTime = PrefUtil.getLong(getApplicationContext(), "last_praise_time", 0L);
        boolean needPraise;
        if (praiseLevel >= 4) {
            needPraise = (System.currentTimeMillis() - lastPraiseTime) > 5184000000L;
        } else {
            needPraise = (System.currentTimeMillis() - lastPraiseTime) > 604800000L;
        }
        if (needPraise) {
            String todayString = DateUtil.formatDay(System.currentTimeMillis());
            // 1800000 ms is 30 minutes. It is measured from the notifier's last connect time.
            if ((System.currentTimeMillis() - VpnStateNotifier.getInstance().getConnectTime()) < 1800000L) {
                if (todayString != null && !todayString.equalsIgnoreCase(PrefUtil.getString(getApplicationContext(), "last_dis_connect_day", ""))) {
                    int totalDays = PrefUtil.getInt(getApplicationContext(), "serial_use_vpn_days", 1);
                    if (totalDays > 1) {
                        // Subtracting 2 makes every third day qualify, starting at day 2. For
                        // example, 5 days gives 3 % 3 == 0, so the fragment is shown, while 4 days
                        // gives 2, so it is not.
                        totalDays = totalDays - 2;
                        showPraise = totalDays % 3 == 0;
                    } else {
                        showPraise = false;
                    }
                } else {
                    showPraise = false;
                }
            } else {
                showPraise = true;
            }
        } else {
            showPraise = false;
        }
        if (showPraise) {
            // 显示五星好评界面
            showPraiseFragment();
        }
        PrefUtil.putString(getApplicationContext(), "last_dis_connect_day", DateUtil.formatDay(System.currentTimeMillis()));
    }

    // 记录每日使用情况
    private void recordDailyUsage() {
        int totalDays = PrefUtil.getInt(getApplicationContext(), "serial_use_vpn_days", 0);
        long lastUseDay = PrefUtil.getLong(getApplicationContext(), "last_use_vpn_day", 0L);
        long today = System.currentTimeMillis() / AppConstants.MILLIS_PER_DAY;
        long delta = today - lastUseDay;
        if (delta == 1) {
            // 间隔一天
            PrefUtil.putInt(getApplicationContext(), "serial_use_vpn_days", totalDays + 1);
        } else if (delta > 1) {
            PrefUtil.putInt(getApplicationContext(), "serial_use_vpn_days", 1);
        }
        PrefUtil.putLong(getApplicationContext(), "last_use_vpn_day", today);
    }

    // 设置 VPN 状态并更新 UI
    private void setVpnState(VpnState newState) {
        vpnState = newState;
        updateVpnAnimation(newState);
        switch (newState) {
            case NotConnect:
                vpnButton.setText(R.string.launch);
                vpnButton.setClickable(true);
                break;
            case Connecting:
                vpnButton.setText(R.string.connecting);
                vpnButton.setClickable(false);
                break;
            case Connected:
                vpnButton.setText(R.string.disconnect);
                vpnButton.setClickable(true);
                break;
            case DisConnecting:
                vpnButton.setText(R.string.disconnecting);
                vpnButton.setClickable(false);
                break;
            default:
                break;
        }
    }

    // 错误处理（VPN连接功能）
    private void handleConnectError(int errorCode) {
        switch (errorCode) {
            case VpnStateNotifier.PROXY_CODE_3031:
                ReLoginActivity.start(this, getResources().getString(R.string.ine_err_3031));
                break;
            case VpnStateNotifier.PROXY_CODE_3032:
                ReLoginActivity.start(this, getResources().getString(R.string.ine_err_3032));
                break;
            case VpnStateNotifier.PROXY_CODE_3034:
                showNoVipDialog();
                break;
            default:
                showErrorMessage(getApplicationContext(), errorCode);
                break;
        }
    }

    private void showNoVipDialog() {
        // Exceptions while building or showing the dialog are swallowed, so a failure here cannot
        // stop the ConnectHandler flow that called it.
        try {
            if (!isFinishing()) {
                final CommonDlg dlg = new CommonDlg(this);
                dlg.setTitleText(getString(R.string.line_switch_no_vip_note))
                        .setCancelText(getResources().getString(R.string.cancel))
                        .setConfirmText(getResources().getString(R.string.common_ok))
                        .setSureClickListener(new CommonDlg.OnSureClickListener() {
                            @Override
                            public void onSure(String msg) {
                                MainActivity.this.startActivity(new Intent(MainActivity.this, MyVipActivity.class));
                                dlg.dismiss();
                            }
                        });
                if (!isFinishing()) {
                    dlg.show();
                }
            }
        } catch (Exception exception) {

        }
    }

    // 设置线路名字
    private void updateLineNameText() {
        if (!this.isFinishing()) {
            AppLogger.error(TAG, "setSelectLineName() + selectedLine:" + selectedLine);
            // The default is "TabOther", so with no stored tab the group name is shown.
            String autoSelect = PrefUtil.getString(getApplicationContext(), "auto_select_tab", "TabOther");
            boolean isAutoSelectTab = "TabOther".equalsIgnoreCase(autoSelect);
            if (selectedLine != null) {
                List<VpnLineName> lineNames = selectedLine.getLineName();
                String enName = "";
                for (VpnLineName lineName : lineNames) {
                    if ("en".equals(lineName.getLanguage())) {
                        enName = lineName.getName();
                        break;
                    }
                }
                this.currentLineText.setText(enName);
            } else {
                String autoGroupName = PrefUtil.getString(getApplicationContext(), "KEY_AUTO_GROUP_NAME", "");
                this.currentLineText.setText(isAutoSelectTab ? autoGroupName : getResources().getString(R.string.please_choose_en));
            }
        }
    }

    // 重置线路名字
    private void resetLineNameText() {
        String autoSelect = PrefUtil.getString(getApplicationContext(), "auto_select_tab", "TabOther");
        boolean isUserSelectTab = "TabUser".equalsIgnoreCase(autoSelect);
        if (!isUserSelectTab) {
            PrefUtil.putString(getApplicationContext(), "selected_line_obj", "");
            String autoGroupName = PrefUtil.getString(getApplicationContext(), "KEY_AUTO_GROUP_NAME", "");
            this.currentLineText.setText(autoGroupName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 0 and RESULT_OK starts or restarts the connection. Any result
        // with code 0 refreshes the line name, even a cancelled one.
        if (resultCode == RESULT_OK && requestCode == 0) {
            toggleConnection();
        }
        if (requestCode == 0) {
            updateLineNameText();
        }
    }

    // 启动VPN，已连接时先断开再重连
    private void toggleConnection() {
        setVpnState(VpnState.NotConnect);
        refreshSelectedLine();
        if (ine.getINEState() == 2 || ine.getINEState() == 1) {
            disconnectParams.clear();
            disconnectParams.put("smart_mode", ConnectParamUtil.isSmartMode(getApplicationContext()) ? 1 : 0);
            disconnectParams.put("operator", AppUtil.getOperator(getApplicationContext()));
            disconnectParams.put("mcc", AppUtil.getMcc(getApplicationContext()));
            disconnectParams.put("mnc", AppUtil.getMnc(getApplicationContext()));
            if (selectedLine != null) {
                disconnectParams.put("line_name", Analytics.formatLineName(selectedLine.getLineName()));
                disconnectParams.put("line", selectedLine.getHost());
                disconnectParams.put("port", selectedLine.getPort());
            }
            this.stopRequested = true;
            ine.disconnect(getApplicationContext());
        } else {
            prepareStartVpn();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Chooses Lottie frame ranges for each state. Connected plays frames 36 to 45 and, after 360
     * ms, loops 46 to 85. DisConnecting plays 86 to 95 and then 95 to 130. NotConnect stops at
     * frame 130.
     */
    private void updateVpnAnimation(VpnState vpnState) {
        AppLogger.error(TAG, "set vpn state:" + vpnState);
        switch (vpnState) {
            case NotConnect:
                vpnAnim.cancelAnimation();
                vpnAnim.setFrame(130);
                break;
            case Connecting:
                vpnAnim.playAnimation();
                vpnAnim.setMinAndMaxFrame(1, 35);
                break;
            case Connected:
                vpnAnim.playAnimation();
                vpnAnim.setMinAndMaxFrame(36, 45);
                vpnAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The loop segment is applied only if the state has not changed during the
                        // 360 ms delay, so a quick failure's frames are not overwritten.
                        if (MainActivity.this.vpnState == VpnState.Connected) {
                            vpnAnim.setMinAndMaxFrame(46, 85);
                        }
                    }
                }, 360);
                break;
            case DisConnecting:
                vpnAnim.playAnimation();
                vpnAnim.setMinAndMaxFrame(86, 95);
                vpnAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.this.vpnState == VpnState.DisConnecting) {
                            vpnAnim.setMinAndMaxFrame(95, 130);
                        }
                    }
                }, 360);
                break;
        }
    }

    // 获取服务端数据
    private void fetchServiceData() {
        // Skips the request while one is in flight. serviceHandler clears the flag when the answer
        // arrives.
        if (!serviceLoading) {
            serviceLoading = true;
            new ServiceApi().checkUpdate(this, serviceHandler);
        }
    }

    // 处理服务端数据
    private void handleServiceData(ServiceData serviceData) {
        String url = serviceData.getFields().getUrl();
        String version = serviceData.getFields().getClientVersion();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version)) {
            switch (serviceData.getStatus()) {
                case -1:
                    // 强制更新
                    showForceUpdate(version, url, serviceData.getMsg());
                    break;
                case 1:
                    showOptionalUpdate(version, url, serviceData.getMsg());
                    break;
            }
        }
    }

    // 显示强制更新对话框
    private void showForceUpdate(final String version, final String url, String msg) {
        // Does nothing when the installed version name equals the offered version. Otherwise it
        // clears the stored connection parameters and shows a dialog that the user cannot cancel,
        // whose button opens the download url.
        if (!TextUtils.equals(AppUtil.getVersionName(getApplicationContext()), version)) {
            ConnectParamUtil.clear(getApplicationContext());
            final CommonDlg dlg = new CommonDlg(this);
            dlg.setCancelable(false);
            dlg.setTitleText(msg).setConfirmText(getString(R.string.common_ok)).setSureClickListener(new CommonDlg.OnSureClickListener() {
                @Override
                public void onSure(String msg) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        MainActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (!isFinishing()) {
                dlg.show();
            }
        }
    }

    // 显示可选更新对话框
    private void showOptionalUpdate(final String version, final String url, String msg) {
        // The offer is skipped when the activity is finishing, when the user chose to ignore this
        // version, or when the version is already installed. "Later" stores nothing, so the dialog
        // returns on the next check.
        if (!isFinishing() && !TextUtils.equals(PrefUtil.getString(this, "ignore_check_update", ""), version)
                && !TextUtils.equals(AppUtil.getVersionName(this), version)) {
            new MainTabDialog(this).setDialogModel(MainTabDialog.DialogType.NewVersion).setContentText(msg)
                    .setNewVersionClickListener(new MainTabDialog.OnNewVersionClickListener() {
                        @Override
                        public void onSure() {
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                MainActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLater() {

                        }

                        @Override
                        public void onIgnore() {
                            PrefUtil.putString(getApplicationContext(), "ignore_check_update", version);
                        }
                    }).show();
        }
    }

    // 显示五星好评界面
    private void showPraiseFragment() {
        // The existing fragment tagged "praiseFrag" is removed in the same transaction before a
        // new one is added. commitAllowingStateLoss lets the commit go through after the state has
        // been saved instead of throwing.
        if (!this.isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // 移除之前相同fragment，避免重复添加fragment
            Fragment previewFrag = getSupportFragmentManager().findFragmentByTag("praiseFrag");
            if (previewFrag != null) {
                transaction.remove(previewFrag);
            }
            transaction.addToBackStack(null);
            final PraiseMetroFrag praiseFrag = PraiseMetroFrag.newInstance();
            praiseFrag.setListener(new PraiseMetroFrag.StarSelectedListener() {
                @Override
                public void onStarSelected(final int stars) {
                    // Acts on the star choice 100 ms later on the main thread. Fewer than 4 stars
                    // open the feedback fragment; 4 or more open the store page and log
                    // "ReviewPopup". Both paths store the level and time that checkPraiseDialog
                    // uses for its 7- or 60-day interval.
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1:
                                    if (!MainActivity.this.isFinishing()) {
                                        praiseFrag.dismiss();
                                        if (stars < 4) {
                                            showFeedbackFragment(stars);
                                        } else {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=cc.dorledex.minor")));
                                            Map<String, Object> param = new HashMap<>();
                                            param.put("stars", stars);
                                            param.put("feedback", false);
                                            Analytics.logEvent(getApplicationContext(), "ReviewPopup", param);
                                        }
                                        PrefUtil.putInt(getApplicationContext(), "last_praise_level", stars);
                                        PrefUtil.putLong(getApplicationContext(), "last_praise_time", System.currentTimeMillis());
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            });
            try {
                transaction.add(praiseFrag, "praiseFrag");
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.error(TAG, "fragment show err");
            }
        }
    }

    // 显示反馈界面
    private void showFeedbackFragment(int stars) {
        // Same replace-by-tag pattern as the rating fragment, here with the tag "feedbackFrag". It
        // passes the star count on.
        if (!this.isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // 移除之前相同fragment，避免重复添加fragment
            Fragment previewFrag = getSupportFragmentManager().findFragmentByTag("feedbackFrag");
            if (previewFrag != null) {
                transaction.remove(previewFrag);
            }
            transaction.addToBackStack(null);
            final FeedbackFrag feedbackFrag = FeedbackFrag.newInstance(stars);
            feedbackFrag.setListener(null);
            try {
                transaction.add(feedbackFrag, "feedbackFrag");
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.error(TAG, "feedback fragment show err");
            }
        }
    }

    /**
     * Static, and it holds the activity only through a WeakReference, so queued messages do not
     * keep a destroyed activity reachable. Messages that arrive after the activity is gone or
     * finishing are logged or dropped.
     */
    private static class ConnectHandler extends Handler {

        private final String TAG = ConnectHandler.class.getSimpleName();

        WeakReference<MainActivity> activityRef;

        /**
         * Message code for the result of automatic line selection. connectLine posts it with arg1
         * as the result code and obj as the picked line.
         */
        final static int MSG_LINE_SELECTED = 0x201;

        ConnectHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final MainActivity currentActivity = activityRef.get();
            AppLogger.error(TAG, "what:" + msg.what + ",arg1:" + msg.arg1 + ",msg:" + msg.obj);
            if (currentActivity != null) {
                if (currentActivity.isFinishing()) {
                    // 页面已结束，不再处理回调
                    AppLogger.error(TAG, "页面不在接受回调");
                } else {
                    currentActivity.connecting = false;
                    if (msg.what == VpnStateNotifier.MSG_VPN_CONNECTED) {
                        AppLogger.error(TAG, "启动vpn成功");
                        InVpnApplication.isVpnConnected = true;
                        //将线路最后一次设置的名字回显
                        currentActivity.updateLineNameText();
                        // Completes the "StartConnectVPN" event begun in prepareConnectParams with
                        // a success status. A speed test follows once "speed_type_after_vpn" has
                        // passed.
                        currentActivity.connectParams.put("status", 1);
                        currentActivity.connectParams.put("msg", "");
                        currentActivity.connectParams.put("is_auto", PrefUtil.isAutoSelect(currentActivity.getApplicationContext()));
                        currentActivity.trackEvent("StartConnectVPN", currentActivity.connectParams);
                        if (System.currentTimeMillis() > PrefUtil.getLong(currentActivity, "speed_type_after_vpn", 0L)) {
                            new SpeedTester(currentActivity, InVpnApplication.isVpnConnected, ConnectParamUtil.isSmartMode(currentActivity))
                                    .startSpeedTest(null, null, "speed_type_after_vpn");
                        }
                        // 设置Vpn连接状态
                        currentActivity.setVpnState(VpnState.Connected);
                        // 连接成功记录使用天数
                        currentActivity.checkPraiseAndUsage();
                    } else if (msg.what == VpnStateNotifier.MSG_VPN_START_ERROR) {
                        // A start failure is tracked with its code and message, the state returns
                        // to NotConnect, and the code is shown. An arg1 of -1 also shows a retry
                        // toast and binds the ine service again.
                        currentActivity.connectParams.put("status", 0);
                        currentActivity.connectParams.put("code", msg.arg1);
                        currentActivity.connectParams.put("msg", msg.obj == null ? "" : String.valueOf(msg.obj));
                        currentActivity.connectParams.put("is_auto", PrefUtil.isAutoSelect(currentActivity));
                        currentActivity.trackEvent("StartConnectVPN", currentActivity.connectParams);
                        // 更新Vpn连接状态
                        currentActivity.setVpnState(VpnState.NotConnect);
                        // 显示错误信息
                        currentActivity.showErrorMessage(currentActivity.getApplicationContext(), msg.arg1);
                        currentActivity.resetLineNameText();
                        if (msg.arg1 == -1) {
                            // VPN启动失败，请重试
                            AppLogger.error(TAG, "VPN启动失败，请重试");
                            ToastUtil.show(currentActivity, R.string.vpn_start_fail);
                            currentActivity.ine.bindService(currentActivity.getApplicationContext());
                        }
                    } else if (msg.what == VpnStateNotifier.MSG_VPN_STOPPED) {
                        // On a stop the state is reset and the rating check runs; the disconnect
                        // event is tracked with status 1. A new app version name resets both stop
                        // counters to 1.
                        currentActivity.setVpnState(VpnState.NotConnect);
                        // 断开后检查五星好评
                        currentActivity.checkPraiseDialog();
                        InVpnApplication.isVpnConnected = false;
                        // VPN 停止
                        currentActivity.disconnectParams.put("status", 1);
                        currentActivity.disconnectParams.put("msg", "主动断开");
                        currentActivity.trackEvent("EndConnectVPN", currentActivity.disconnectParams);
                        if (!PrefUtil.getString(currentActivity, "appraise_version", "").equalsIgnoreCase(AppUtil.getVersionName(currentActivity))) {
                            PrefUtil.putString(currentActivity, "appraise_version", AppUtil.getVersionName(currentActivity));
                            //重置停止断开连接的次数
                            PrefUtil.putInt(currentActivity, "vpn_stop_appraise_count", 1);
                            PrefUtil.putInt(currentActivity, "vpn_stop_count", 1);
                        }
                        // 读取停止Vpn次数
                        int stopCount = PrefUtil.getInt(currentActivity, "vpn_stop_count", 1);
                        AppLogger.warn(TAG, "执行了停止VPN stopCount === " + stopCount);
                        currentActivity.resetLineNameText();
                        // A restart requested by toggleConnection is consumed here: the flag is
                        // cleared first, then the start flow begins with the newly selected line.
                        if (currentActivity.stopRequested) {
                            currentActivity.stopRequested = false;
                            currentActivity.prepareStartVpn();
                        }
                    } else if (msg.what == VpnStateNotifier.MSG_PROXY_ERROR) {
                        // Proxy errors always track "EndConnectVPN" with the current line. Code
                        // 3043 stops there and keeps the connection state. Every other code resets
                        // the state, disconnects (except 4000, where nothing was connected), and
                        // then shows or handles the error.
                        Map<String, Object> data = new HashMap<>(16);
                        data.put("status", 0);
                        data.put("code", msg.arg1);
                        data.put("msg", msg.obj == null ? "" : String.valueOf(msg.obj));
                        data.put("smart_mode", ConnectParamUtil.isSmartMode(currentActivity) ? 1 : 0);
                        data.put("operator", AppUtil.getOperator(currentActivity));
                        data.put("mcc", AppUtil.getMcc(currentActivity));
                        data.put("mnc", AppUtil.getMnc(currentActivity));
                        if (currentActivity.selectedLine != null) {
                            data.put("line_name", Analytics.formatLineName(currentActivity.selectedLine.getLineName()));
                            data.put("line", currentActivity.selectedLine.getHost());
                            data.put("port", currentActivity.selectedLine.getPort());
                        }
                        currentActivity.trackEvent("EndConnectVPN", data);
                        if (msg.arg1 != 3043) {
                            // 更改Vpn连接状态
                            currentActivity.setVpnState(VpnState.NotConnect);
                            if (msg.arg1 != 4000) {
                                currentActivity.disconnectVpn();
                            }
                            currentActivity.handleConnectError(msg.arg1);
                            currentActivity.resetLineNameText();
                        }
                    } else if (msg.what == MSG_LINE_SELECTED) {
                        // Result 1 with a line saves and shows it, then passes it through the
                        // account checks and connects. Any other result resets the state; -2 shows
                        // "please choose first", 0 shows a bad-network toast, and other codes give
                        // no message.
                        if (msg.arg1 == 1 && msg.obj != null) {
                            currentActivity.selectedLine = (VpnLine) msg.obj;
                            PrefUtil.saveSelectedLine(currentActivity, currentActivity.selectedLine);
                            currentActivity.updateLineNameText();
                            currentActivity.checkLoginAndConnect(currentActivity.selectedLine);
                        } else {
                            // 更改Vpn连接状态
                            currentActivity.setVpnState(VpnState.NotConnect);
                            switch (msg.arg1) {
                                case -2:
                                    currentActivity.resetLineNameText();
                                    ToastUtil.show(currentActivity, R.string.please_first_choose);
                                    break;
                                case 0:
                                    currentActivity.resetLineNameText();
                                    ToastUtil.show(currentActivity, R.string.common_bad_net);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    // 线路数据更新Handler
    private Handler fragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
            } else if (msg.what == 2) {

            }
            return true;
        }
    });

    /**
     * 广播接收器类，用于接收启动和停止 VPN 的广播。
     * 该类继承自 BroadcastReceiver 类。
     */
    private class VpnResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.error(TAG, "VpnResultReceiver接收到广播 === " + action);
            // 启动VPN广播
            if (action.equals("cc.speedin.international.global.main.start_vpn")) {
                prepareStartVpn();
                // 停止VPN广播
            } else if (action.equals("cc.speedin.international.global.main.stop_vpn")) {
                disconnectVpn();
            }
        }
    }

}
