/*
 * Runs a two-party video call inside a Fragment. It reads the app id, user id, room id and
 * signature from its arguments and joins a TRTC room in onCreateView, showing the local camera
 * until a remote user arrives. The TRTC listener then starts the remote view, animates the local
 * preview into a corner, starts a Handler-driven timer and decides whether to show the doctor
 * card. The screen toggles between a full-screen mode and a short strip beside the chat, and
 * reports height changes through OnSwitchVideoHeight. The hang-up, interrupt and cancel dialogs
 * each leave the room and then report the result through OnVideoCallingChange.
 */
package me.garsavio.call_kit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

import me.garsavio.call_kit.listener.OnSwitchVideoHeight;
import me.garsavio.call_kit.listener.OnVideoCallingChange;
import com.squareup.picasso.Picasso;
import me.garsavio.call_kit.storage.CallKitStorage;
import me.garsavio.call_kit.storage.DoctorInfoBean;
import me.garsavio.call_kit.util.CropCircleTransformation;
import me.garsavio.call_kit.util.Log;
import me.garsavio.call_kit.util.ScreenUtil;
import me.garsavio.call_kit.view.CommonDialog;

public class VideoCallingFragment extends Fragment {
    private String userId;
    private String userSign;
    /**
     * Numeric room id; enterRoom uses it when it is non-zero and otherwise falls back to
     * strRoomId.
     */
    private int roomId;
    private String strRoomId;
    private int sdkAppId;

    private TRTCCloud mTRTCCloud;
    private TXCloudVideoView mTXCVVLocalPreviewView;
    private TXCloudVideoView mTXCVVRemotePreviewView;
    private TXDeviceManager mTXDeviceManager;
    private boolean mIsFrontCamera = true;
    /**
     * Milliseconds carried in from the "time" argument; setTimeCount adds them to the time since
     * the remote user joined, so the shown timer continues from this value.
     */
    private long callingTimeCount;
    /**
     * False while waiting for the remote user, set true in onRemoteUserEnterRoom; it decides
     * whether the end and back actions offer hang-up or interrupt, or cancel-waiting instead.
     */
    private boolean isCalling;

    private LinearLayout switchCameraLL;
    private LinearLayout endCallingHalf;
    private LinearLayout switchToFullScreenLL;
    private LinearLayout switchToChatLL;
    private TextView unreadMessageCount;
    private LinearLayout fullScreenBottomFunctionArea;
    private TextView endCallingTip;
    private TextView fullScreenTimeCount;
    private TextView halfScreenTimeCount;
    private RelativeLayout halfScreenFunctionArea;
    /**
     * Pattern "mm:ss", used by setTimeCount to print the elapsed duration.
     */
    private SimpleDateFormat timeCountSDF;
    /**
     * Created in onCreate. Message 2 refreshes the timer and re-posts itself every 200 ms, 3 shows
     * the join tip and posts 4 after 3 s, and 4 hides the tip; onDestroy clears all pending
     * messages.
     */
    private Handler handler;
    private RelativeLayout doctorInfoRl;
    private TextView doctorName;
    private TextView doctorClinic;
    private TextView doctorTitle;
    private TextView doctorHospital;
    private ImageView doctorAvatar;
    private TextView remoteUserEnterRoomTip;

    /**
     * Wall-clock time at which the remote user joined; the timer measures from here.
     */
    private long startCallingTimeStamp;
    /**
     * True from the remote user's join until they leave; it is one of the three conditions in
     * needShowDoctorInfoView.
     */
    private boolean remoteUserInRoom = false;
    /**
     * Set only by setDoctorInfo, true once a non-null doctor bean has filled the card views.
     */
    private boolean hasSetDoctorInfo = false;

    private OnVideoCallingChange onVideoCallingChange;
    private OnSwitchVideoHeight onSwitchVideoHeight;
    private CommonDialog commonDialog;

    /**
     * Starts true because the layout opens in full-screen mode; the two switch methods update it
     * before they re-evaluate the doctor card.
     */
    private boolean isFullScreen = true;

    /**
     * Small-tile size in dp used by switchToChatView and startAnimationOnUserEnterRoom.
     */
    public final int video_width_on_chat = 110;
    public final int video_height_on_chat = 195;

    /**
     * The bundle keys written here must match the ones onCreate reads; "roomid" and "userSig"
     * differ in case from the parameter names.
     */
    public static VideoCallingFragment newInstance(int sdkAppId, String userId, int roomId, String strRoomID, String userSig, long time) {
        VideoCallingFragment fragment = new VideoCallingFragment();
        Bundle args = new Bundle();
        args.putString(ConstKey.KEY_CALLER_ID, userId);
        args.putString(ConstKey.KEY_USER_SIG, userSig);
        args.putInt(ConstKey.KEY_ROOM_ID, roomId);
        args.putString(ConstKey.KEY_STR_ROOM_ID, strRoomID);
        args.putInt(ConstKey.KEY_SDK_APP_ID, sdkAppId);
        args.putLong(ConstKey.KEY_TIME, time);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds views and click handlers. Tapping either video tile returns to full screen. It ends by
     * applying any cached doctor info, which has to come after the doctor views are bound.
     */
    private void initView(View view) {
        mTXCVVLocalPreviewView = view.findViewById(R.id.txcvv_local_view_full);
        mTXCVVLocalPreviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFullScreenView();
            }
        });

        mTXCVVRemotePreviewView = view.findViewById(R.id.txcvv_remote_view_full);
        mTXCVVRemotePreviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFullScreenView();
            }
        });

        switchCameraLL = view.findViewById(R.id.switch_camera);
        view.findViewById(R.id.switch_camera_click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored facing first so that onResume restarts the preview with the
                // camera now in use; getTXDeviceManager needs mTRTCCloud, which enterRoom sets
                // right after initView.
                mIsFrontCamera = !mIsFrontCamera;
                getTXDeviceManager().switchCamera(mIsFrontCamera);
            }
        });

        view.findViewById(R.id.end_calling_click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During a call this offers the final hang-up; while still waiting it offers
                // cancel-waiting.
                if (isCalling) {
                    showEndCallingTipDialog();
                } else {
                    showCancelWaitingTipDialog();
                }
            }
        });

        halfScreenFunctionArea = view.findViewById(R.id.half_screen_function_area);

        switchToFullScreenLL = view.findViewById(R.id.switch_to_full_screen);
        switchToFullScreenLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFullScreenView();
            }
        });

        endCallingHalf = view.findViewById(R.id.end_calling_half);
        endCallingHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndCallingTipDialog();
            }
        });

        switchToChatLL = view.findViewById(R.id.switch_to_chat);
        unreadMessageCount = view.findViewById(R.id.unread_message_count);
        view.findViewById(R.id.switch_to_chat_click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToChatView();
            }
        });

        fullScreenBottomFunctionArea = view.findViewById(R.id.full_screen_video_calling_function_ll);
        endCallingTip = view.findViewById(R.id.end_calling_tip);
        fullScreenTimeCount = view.findViewById(R.id.time_count_full);
        halfScreenTimeCount = view.findViewById(R.id.time_count_half);

        doctorInfoRl = view.findViewById(R.id.doctor_info_rl);
        doctorName = view.findViewById(R.id.doctor_name);
        doctorClinic = view.findViewById(R.id.doctor_clinic);
        doctorTitle = view.findViewById(R.id.doctor_title);
        doctorHospital = view.findViewById(R.id.doctor_hospital);
        doctorAvatar = view.findViewById(R.id.doctor_avatar);
        remoteUserEnterRoomTip = view.findViewById(R.id.remote_user_enter_room_tip);

        // Consumes the bean cached in CallKitStorage; with no cached bean the card is hidden and
        // hasSetDoctorInfo stays false.
        setDoctorInfo(CallKitStorage.getInstance().getDoctorInfoBean());
    }

    /**
     * All three must hold: full-screen mode, doctor data loaded and the remote user present. In
     * half-screen mode this is therefore always false.
     */
    private boolean needShowDoctorInfoView() {
        return isFullScreen && hasSetDoctorInfo && remoteUserInRoom;
    }

    /**
     * Acts only while the full-screen bottom bar is visible, so a repeated call does nothing. Both
     * tiles become 110x195 dp and the root height becomes the tile height plus 8 dp above and
     * below. At density 3 that is 585 + 24 * 2 = 633 px, which is passed to onHalfScreen.
     */
    private void switchToChatView() {
        // Hides a tip already on screen; message 3 also checks isFullScreen, so a later tip does
        // not appear in this mode.
        if (remoteUserEnterRoomTip != null && remoteUserEnterRoomTip.getVisibility() == View.VISIBLE) {
            remoteUserEnterRoomTip.setVisibility(View.GONE);
        }

        if (fullScreenBottomFunctionArea.getVisibility() == View.VISIBLE) {
            fullScreenBottomFunctionArea.setVisibility(View.GONE);
            // Must be cleared before needShowDoctorInfoView below, which then hides the card.
            isFullScreen = false;
            halfScreenFunctionArea.setVisibility(View.VISIBLE);
            halfScreenTimeCount.setVisibility(View.VISIBLE);
            fullScreenTimeCount.setVisibility(View.GONE);
            if (needShowDoctorInfoView()) {
                doctorInfoRl.setVisibility(View.VISIBLE);
            } else {
                doctorInfoRl.setVisibility(View.GONE);
            }

            // Stops any view animation still on the preview before its layout is rewritten.
            mTXCVVLocalPreviewView.clearAnimation();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTXCVVLocalPreviewView.getLayoutParams();
            final int width = ScreenUtil.dp2px(getContext(), video_width_on_chat);
            final int height = ScreenUtil.dp2px(getContext(), video_height_on_chat);
            layoutParams.leftMargin = ScreenUtil.dp2px(getContext(), 8f);
            layoutParams.topMargin = ScreenUtil.dp2px(getContext(), 8f);
            layoutParams.width = width;
            layoutParams.height = height;
            Log.e("自己视频左边距-> " + layoutParams.leftMargin + " , 宽度-> " + width + " , 高度-> " + height);
            // Replaces end alignment with placement right of the half-screen timer, so the local
            // tile sits after the timer rather than at the edge.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.time_count_half);
            mTXCVVLocalPreviewView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParamsRemoteUser = (RelativeLayout.LayoutParams) mTXCVVRemotePreviewView.getLayoutParams();
            layoutParamsRemoteUser.width = width;
            layoutParamsRemoteUser.height = height;
            layoutParamsRemoteUser.rightMargin = ScreenUtil.dp2px(getContext(), 3f);
            layoutParamsRemoteUser.topMargin = ScreenUtil.dp2px(getContext(), 8f);
            // The remote tile is placed just left of the half-screen buttons, next to the local
            // tile.
            layoutParamsRemoteUser.addRule(RelativeLayout.LEFT_OF, R.id.half_screen_function_area);
            mTXCVVRemotePreviewView.setLayoutParams(layoutParamsRemoteUser);

            ViewGroup.LayoutParams root = getView().getLayoutParams();
            final int height_half_screen = height + ScreenUtil.dp2px(getContext(), 8F) * 2;
            root.height = height_half_screen;
            getView().setLayoutParams(root);
            if (onSwitchVideoHeight != null) {
                onSwitchVideoHeight.onHalfScreen(height_half_screen);
            }
        }
    }

    /**
     * Acts only while the full-screen bottom bar is hidden, that is, in half-screen mode. The root
     * and the remote tile go back to MATCH_PARENT and the local tile is aligned to the end with a
     * 15 dp top margin. It keeps its 110x195 dp size.
     */
    private void switchToFullScreenView() {
        if (fullScreenBottomFunctionArea.getVisibility() == View.GONE) {
            isFullScreen = true;
            getView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            RelativeLayout.LayoutParams layoutParamsRemoteUser = (RelativeLayout.LayoutParams) mTXCVVRemotePreviewView.getLayoutParams();
            layoutParamsRemoteUser.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParamsRemoteUser.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParamsRemoteUser.leftMargin = 0;
            layoutParamsRemoteUser.topMargin = 0;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTXCVVLocalPreviewView.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.dp2px(getContext(), 15f);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            mTXCVVLocalPreviewView.setLayoutParams(layoutParams);

            fullScreenBottomFunctionArea.setVisibility(View.VISIBLE);
            halfScreenTimeCount.setVisibility(View.GONE);
            fullScreenTimeCount.setVisibility(View.VISIBLE);
            halfScreenFunctionArea.setVisibility(View.GONE);
            // isFullScreen was set true above, so the card can reappear here if the doctor data
            // and the remote user are both present.
            if (needShowDoctorInfoView()) {
                doctorInfoRl.setVisibility(View.VISIBLE);
            } else {
                doctorInfoRl.setVisibility(View.GONE);
            }

            if (onSwitchVideoHeight != null) {
                onSwitchVideoHeight.onFullScreen();
            }
        }
    }

    /**
     * The dialog is kept in commonDialog so that onDestroyView can dismiss the most recent one.
     * Confirming leaves the room before onEndCalling runs, so the listener sees the session
     * already closed.
     */
    private void showEndCallingTipDialog() {
        commonDialog = new CommonDialog(getContext());
        commonDialog.setContentStr("挂断后，本次视频问诊结束，不可再次连接")
                .setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                    }
                })
                .setRightButton("挂断", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                        exitRoom();
                        if (onVideoCallingChange != null) {
                            onVideoCallingChange.onEndCalling();
                        }
                    }
                })
                .show();
    }

    /**
     * Reached from showBackPressTip during a call. Confirming also calls exitRoom but reports
     * onInterruptCalling, which the host can treat as a break it can reconnect from.
     */
    private void showInterruptCallingTipDialog() {
        commonDialog = new CommonDialog(getContext());
        commonDialog.setContentStr("确认中断本次问诊？中断后可再次连接，中断一小时后，问诊将自动完成")
                .setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                    }
                })
                .setRightButton("确定离开", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                        exitRoom();
                        Log.e("showInterruptCallingTipDialog confirm");
                        if (onVideoCallingChange != null) {
                            onVideoCallingChange.onInterruptCalling();
                        }
                    }
                })
                .show();
    }

    /**
     * Shown while no remote user has joined; confirming leaves the room and reports
     * onCancelWaiting.
     */
    private void showCancelWaitingTipDialog() {
        commonDialog = new CommonDialog(getContext());
        commonDialog.setContentStr("确认退出？退出后医生接诊可能无法及时响应，建议您再多等待一会，医生正在赶来的路上")
                .setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                    }
                })
                .setRightButton("确定离开", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonDialog.dismiss();
                        exitRoom();
                        if (onVideoCallingChange != null) {
                            onVideoCallingChange.onCancelWaiting();
                        }
                    }
                }).show();
    }

    /**
     * Elapsed time is now minus startCallingTimeStamp plus callingTimeCount. For example, with
     * 65000 ms carried in and 10 s since the join, 75000 ms is formatted with the mm:ss pattern,
     * and both timer views get the same text.
     */
    private void setTimeCount() {
        fullScreenTimeCount.setText(timeCountSDF.format(System.currentTimeMillis() - startCallingTimeStamp + callingTimeCount));
        halfScreenTimeCount.setText(timeCountSDF.format(System.currentTimeMillis() - startCallingTimeStamp + callingTimeCount));
    }

    /**
     * Arguments are read before super. Missing arguments leave the id fields at 0 or null and the
     * carried time at 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            roomId = args.getInt(ConstKey.KEY_ROOM_ID);
            strRoomId = args.getString(ConstKey.KEY_STR_ROOM_ID);
            sdkAppId = args.getInt(ConstKey.KEY_SDK_APP_ID);
            userId = args.getString(ConstKey.KEY_CALLER_ID);
            userSign = args.getString(ConstKey.KEY_USER_SIG);
            callingTimeCount = args.getLong(ConstKey.KEY_TIME);
        }

        // This is created in onCreate, so it exists before enterRoom's listener posts to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ConstKey.HANDLER_CALLING_TIME_COUNT:
                        setTimeCount();
                        // The 200 ms self-reposting loop keeps running until onDestroy removes all
                        // messages.
                        sendEmptyMessageDelayed(ConstKey.HANDLER_CALLING_TIME_COUNT, 200);
                        break;
                    case ConstKey.HANDLER_SHOW_USER_ENTER_ROOM_TIP:
                        // The join tip only appears in full-screen mode; message 4 hides it 3 s
                        // later.
                        if (remoteUserEnterRoomTip != null && isFullScreen) {
                            remoteUserEnterRoomTip.setVisibility(View.VISIBLE);
                            sendEmptyMessageDelayed(ConstKey.HANDLER_HIDE_USER_ENTER_ROOM_TIP, 3000);
                        }
                        break;
                    case ConstKey.HANDLER_HIDE_USER_ENTER_ROOM_TIP:
                        if (remoteUserEnterRoomTip != null) {
                            remoteUserEnterRoomTip.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        timeCountSDF = new SimpleDateFormat("mm:ss", Locale.getDefault());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_calling, container, false);
        initView(view);
        enterRoom();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setOnVideoCallingChange(OnVideoCallingChange onVideoCallingChange) {
        this.onVideoCallingChange = onVideoCallingChange;
    }

    public void setOnSwitchVideoHeight(OnSwitchVideoHeight onSwitchVideoHeight) {
        this.onSwitchVideoHeight = onSwitchVideoHeight;
    }

    /**
     * Hook for the host's back press. During a call it offers the interrupt dialog instead of the
     * final hang-up; otherwise it offers cancel-waiting.
     */
    public void showBackPressTip() {
        Log.e("showBackPressTip");
        if (isCalling) {
            showInterruptCallingTipDialog();
        } else {
            showCancelWaitingTipDialog();
        }
    }

    /**
     * A count of zero or less hides the badge. Before onCreateView binds the views the badge field
     * is null, so the count is only logged and dropped.
     */
    public void setUnreadMessageCount(int count) {
        if (unreadMessageCount != null) {
            Log.e("setUnreadMessageCount-> " + count);
            if (count <= 0) {
                unreadMessageCount.setVisibility(View.GONE);
            } else {
                unreadMessageCount.setVisibility(View.VISIBLE);
                unreadMessageCount.setText(String.valueOf(count));
            }
        } else {
            Log.e("unreadMessageCount is null");
        }
    }

    /**
     * Lazily fetched and cached on first use; requires mTRTCCloud to be non-null, i.e. after
     * enterRoom.
     */
    public TXDeviceManager getTXDeviceManager() {
        if (mTXDeviceManager == null) {
            mTXDeviceManager = mTRTCCloud.getDeviceManager();
        }
        return mTXDeviceManager;
    }

    /**
     * Tells the host it is in full-screen mode, builds the TRTC entry parameters, installs the
     * listener and then enters the room.
     */
    public void enterRoom() {
        Log.e("enterRoom");
        if (onSwitchVideoHeight != null) {
            onSwitchVideoHeight.onFullScreen();
        }
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = sdkAppId;
        params.userId = userId;
        // A non-zero numeric id takes precedence; strRoomId is used only when roomId is 0.
        if (roomId != 0) {
            params.roomId = roomId;
        } else {
            params.strRoomId = strRoomId;
        }
        params.userSig = userSign;

        Log.e("进入房间使用的参数:"
                + "sdkAppId-> " + params.sdkAppId + " "
                + ",userId-> " + params.userId + " "
                + ",roomId-> " + params.roomId + " "
                + ",strRoomId-> " + params.strRoomId);

        // The shared instance is taken from the application context; exitRoom destroys it again.
        mTRTCCloud = TRTCCloud.sharedInstance(getContext().getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                Log.e("onEnterRoom: result -> " + result);
            }

            @Override
            public void onExitRoom(int reason) {
                Log.e("onExitRoom: reason -> " + reason);
            }

            @Override
            public void onRemoteUserEnterRoom(String userId) {
                Log.e("onRemoteUserEnterRoom: userId -> " + userId);
                // Marks the call as started and reveals the call-only controls (camera switch and
                // chat).
                remoteUserInRoom = true;
                isCalling = true;
                mTRTCCloud.startRemoteView(userId, 0, mTXCVVRemotePreviewView);
                switchCameraLL.setVisibility(View.VISIBLE);
                switchToChatLL.setVisibility(View.VISIBLE);
                endCallingTip.setText(R.string.end_calling);
                // Set before message 2 is sent, so the first tick shows the carried-in time plus
                // almost zero.
                startCallingTimeStamp = System.currentTimeMillis();
                if (handler != null) {
                    handler.sendEmptyMessage(ConstKey.HANDLER_CALLING_TIME_COUNT);
                    // The join tip is delayed 3 s, roughly while the local preview is still
                    // shrinking.
                    handler.sendEmptyMessageDelayed(ConstKey.HANDLER_SHOW_USER_ENTER_ROOM_TIP, 3000);
                }
                fullScreenTimeCount.setVisibility(View.VISIBLE);

                if (needShowDoctorInfoView()) {
                    doctorInfoRl.setVisibility(View.VISIBLE);
                } else {
                    doctorInfoRl.setVisibility(View.GONE);
                }

                // Shrinks the local preview out of the way of the remote view that has just
                // started.
                startAnimationOnUserEnterRoom();
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                Log.e("onRemoteUserLeaveRoom: userId -> " + userId + " ,reason -> " + reason);
                // Only the flag is cleared here; the card is re-evaluated on the next mode switch
                // or setDoctorInfo call.
                remoteUserInRoom = false;
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                Log.e("onUserVideoAvailable: userId -> " + userId + " , available -> " + available);
            }
        });

        // The listener was installed before this call, so the room callbacks are already in place
        // when it runs.
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    /**
     * Animates the local preview from its measured size to 110x195 dp at the top end with a 15 dp
     * inset. Scaling is about the centre, so the translation moves the centre. For 1080x1920 px at
     * density 3, the target is 330x585, transX = 750 / 2 - 45 = 330 and transY = -1335 / 2 + 45 =
     * -622.5.
     */
    public void startAnimationOnUserEnterRoom() {
        final int oldHeight = mTXCVVLocalPreviewView.getMeasuredHeight();
        final int oldWidth = mTXCVVLocalPreviewView.getMeasuredWidth();
        float scaleWidth = ScreenUtil.dp2px(getContext(), video_width_on_chat) * 1.0f / oldWidth;
        float scaleHeight = ScreenUtil.dp2px(getContext(), video_height_on_chat) * 1.0f / oldHeight;
        float transX = (oldWidth - ScreenUtil.dp2px(getContext(), video_width_on_chat)) * 1f / 2 - ScreenUtil.dp2px(getContext(), 15f);
        float transY = -((oldHeight - ScreenUtil.dp2px(getContext(), video_height_on_chat)) * 1f / 2) + ScreenUtil.dp2px(getContext(), 15f);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(mTXCVVLocalPreviewView, "translationX",
                0, transX);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(mTXCVVLocalPreviewView, "translationY",
                0, transY);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mTXCVVLocalPreviewView, "scaleX",
                1, scaleWidth);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mTXCVVLocalPreviewView, "scaleY",
                1, scaleHeight);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnim).with(scaleYAnim).with(xAnim).with(yAnim);
        // All four property animators run together for 800 ms.
        set.setDuration(800);
        set.start();

        final int finalWidth = ScreenUtil.dp2px(getContext(), video_width_on_chat);
        final int finalHeight = ScreenUtil.dp2px(getContext(), video_height_on_chat);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets scale and translation and gives the view the same size and position for
                // real, so its true bounds and touch area match what the animation showed.
                mTXCVVLocalPreviewView.clearAnimation();

                mTXCVVLocalPreviewView.setScaleX(1);
                mTXCVVLocalPreviewView.setScaleY(1);
                mTXCVVLocalPreviewView.setTranslationX(0);
                mTXCVVLocalPreviewView.setTranslationY(0);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTXCVVLocalPreviewView.getLayoutParams();
                layoutParams.width = finalWidth;
                layoutParams.height = finalHeight;
                layoutParams.topMargin = ScreenUtil.dp2px(getContext(), 15f);
                layoutParams.rightMargin = ScreenUtil.dp2px(getContext(), 15f);
                // ALIGN_PARENT_END with a 15 dp right margin matches the transX target, which was
                // computed to leave the same 15 dp inset.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                mTXCVVLocalPreviewView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Stops local media, leaves the room and detaches the listener so no more callbacks touch this
     * fragment, then destroys the shared instance. It is called from each dialog and again from
     * onDestroy; when mTRTCCloud is already null, only the destroy step runs.
     */
    public void exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
        }
        // Nulling the field makes the guards in onResume and onPause skip their TRTC calls after
        // leaving.
        mTRTCCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    /**
     * Restarts the local preview with the current camera facing, then local audio with the speech
     * preset, and unmutes remote audio. On the first resume mTRTCCloud has already been set by
     * onCreateView.
     */
    @Override
    public void onResume() {
        if (mTRTCCloud != null) {
            mTRTCCloud.startLocalPreview(mIsFrontCamera, mTXCVVLocalPreviewView);
            mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
            mTRTCCloud.muteAllRemoteAudio(false);
        }
        super.onResume();
    }

    /**
     * The inverse of onResume: it stops local capture and also mutes remote audio while the
     * fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.muteAllRemoteAudio(true);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.e("VideoCallingFragment onDestroyView");
        // Dismisses a dialog that is still showing, because its window is tied to this fragment's
        // context.
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pending messages are removed first, so the timer loop and the tip messages stop before
        // the room is left.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        exitRoom();
        Log.e("VideoCallingFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.e("VideoCallingFragment onDetach");
        super.onDetach();
    }

    /**
     * A null bean hides the card and clears hasSetDoctorInfo. A non-null bean clears the storage
     * cache, so it is applied once, then fills the text views, loads the avatar, marks the data as
     * set and re-evaluates the card's visibility.
     */
    public void setDoctorInfo(DoctorInfoBean doctorInfo) {
        Log.e("setDoctorInfo");
        if (doctorInfo == null) {
            doctorInfoRl.setVisibility(View.GONE);
            hasSetDoctorInfo = false;
        } else {
            // 清除缓存的医生信息
            CallKitStorage.getInstance().setDoctorInfoBean(null);
            doctorClinic.setText(doctorInfo.doctorClinic);
            doctorHospital.setText(doctorInfo.hospital);
            doctorName.setText(doctorInfo.doctorName);
            doctorTitle.setText(doctorInfo.doctorTitle);

            // With no avatar URL the image is hidden; otherwise Picasso loads it, cropped to a
            // circle.
            if (TextUtils.isEmpty(doctorInfo.doctorAvatar)) {
                doctorAvatar.setVisibility(View.GONE);
            } else {
                doctorAvatar.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(doctorInfo.doctorAvatar).transform(new CropCircleTransformation()).into(doctorAvatar);
            }

            hasSetDoctorInfo = true;

            if (needShowDoctorInfoView()) {
                doctorInfoRl.setVisibility(View.VISIBLE);
            } else {
                doctorInfoRl.setVisibility(View.GONE);
            }
        }
    }
}
