/*
 * Robolectric tests of the call screen reached through the bridge: starting a call with room
 * parameters, permission handling, the remote user joining, doctor details and avatar, the unread
 * badge, half and full screen switching, camera flips and the three ways of leaving the room.
 * Helpers grant permissions and start a call, fire the cloud listener as if the remote user
 * entered, confirm the latest dialog, and check that the room was left and the page was told why.
 */
package me.garsavio.call_kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import me.garsavio.call_kit.storage.CallKitStorage;
import me.garsavio.call_kit.view.CommonDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoCallingFragmentTest extends CallKitTestBase {
    /**
     * Granting these before start_call lets the call begin without a prompt; without them the same
     * four are requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Doctor details under the page's JSON keys, without an avatar.
     */
    private static final String DOCTOR = "{\"doctor_name\":\"王医生\",\"doctor_title\":\"主任医师\","
            + "\"doctor_clinic\":\"内科\",\"doctor_hospital\":\"人民医院\"}";

    /**
     * Cloud object the call screen uses, read after the call starts so tests can inspect room
     * state and drive its listener.
     */
    private TRTCCloud cloud;

    private void startCall(int roomId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        openUrl("https://h5.example/call");
        // The JSON carries numeric and string room, user identity, signature and a start time;
        // invoke returns true once accepted.
        assertTrue(bridge().invoke("1.0", "start_call", "{\"sdkAppId\":1400,\"roomid\":" + roomId
                + ",\"strRoomID\":\"room-a\",\"userId\":\"patient\",\"userSig\":\"sig\",\"time\":65000}"));
        // Idling lets work posted by start_call finish before the cloud is read.
        idle();
        cloud = TRTCCloud.sharedInstance(activity);
    }

    private void remoteUserJoins() {
        // Calling the listener registered on the cloud marks the remote user as present.
        cloud.getListener().onRemoteUserEnterRoom("doctor");
        idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void confirmDialog() {
        // Expects the latest dialog to be a CommonDialog whose right button confirms.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.right_button).performClick();
        assertFalse(dialog.isShowing());
        idle();
    }

    private void assertLeftRoom(String reason) {
        // Leaving must clear params, stop the preview and set audio quality to -1, and the page
        // must get exitRoom with the reason.
        assertNull(cloud.getParams());
        assertFalse(cloud.isPreviewing());
        assertEquals(-1, cloud.getAudioQuality());
        assertEquals("javascript:exitRoom('" + reason + "');", lastJs());
    }

    @Test
    public void startCallEntersRoomWithPreview() {
        startCall(123);
        // The call screen is a fragment tagged video_calling.
        Object fragment = activity.getSupportFragmentManager().findFragmentByTag("video_calling");
        assertNotNull(fragment);
        // A second start_call keeps the existing fragment rather than adding another.
        bridge().invoke("1.0", "start_call", "{\"roomid\":123}");
        idle();
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentByTag("video_calling"));
        assertEquals(View.VISIBLE, view(R.id.call_kit_area).getVisibility());
        TRTCCloudDef.TRTCParams params = cloud.getParams();
        assertEquals(1400, params.sdkAppId);
        assertEquals(123, params.roomId);
        // With a non-zero numeric room the string room is left out.
        assertNull(params.strRoomId);
        assertEquals("patient", params.userId);
        assertEquals("sig", params.userSig);
        // Before anyone joins, the local camera fills the full view.
        assertEquals("local", ((TXCloudVideoView) view(R.id.txcvv_local_view_full)).getShownStream());
        assertEquals(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH, cloud.getAudioQuality());
        assertFalse(cloud.isRemoteAudioMuted());
        // Camera and chat switches stay hidden until a remote user enters.
        assertEquals(View.GONE, view(R.id.switch_camera).getVisibility());
        assertEquals(View.GONE, view(R.id.switch_to_chat).getVisibility());
    }

    @Test
    public void startCallUsesStringRoomWhenNumberIsZero() {
        startCall(0);
        // A zero numeric room falls back to the string room id.
        assertEquals(0, cloud.getParams().roomId);
        assertEquals("room-a", cloud.getParams().strRoomId);
    }

    @Test
    public void permissionsAskedThenGrantedOrDenied() {
        openUrl("https://h5.example/call");
        // Without granted permissions start_call first asks for all four.
        bridge().invoke("1.0", "start_call", "{\"roomid\":1}");
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        // Each zero equals PERMISSION_GRANTED, so the call screen is added.
        int[] granted = {0, 0, 0, 0};
        activity.onRequestPermissionsResult(VideoCallingBaseActivity.REQ_PERMISSION_CODE, asked, granted);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("video_calling"));

        // A fresh activity asks again; a single denial shows a toast and finishes.
        openUrl("https://h5.example/call");
        bridge().invoke("1.0", "start_call", "{\"roomid\":1}");
        int[] denied = {0, PackageManager.PERMISSION_DENIED, 0, 0};
        activity.onRequestPermissionsResult(VideoCallingBaseActivity.REQ_PERMISSION_CODE, asked, denied);
        assertEquals("没有开启摄像头或者麦克风权限，无法进行视频通话", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remoteUserJoinStartsCall() throws InterruptedException {
        startCall(123);
        bridge().invoke("1.0", "set_doctor_info", DOCTOR);
        // Doctor details stay hidden while waiting and show once the call is live.
        assertEquals(View.GONE, view(R.id.doctor_info_rl).getVisibility());
        remoteUserJoins();
        assertEquals("doctor", ((TXCloudVideoView) view(R.id.txcvv_remote_view_full)).getShownStream());
        assertEquals(View.VISIBLE, view(R.id.switch_camera).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.switch_to_chat).getVisibility());
        // After the join the end button's tip switches to the in-call hang-up wording.
        assertEquals("挂断", ((TextView) view(R.id.end_calling_tip)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.doctor_info_rl).getVisibility());
        TextView time = view(R.id.time_count_full);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The start time 65000 passed by startCall is shown as 01:05 and counts up.
        assertEquals("01:05", time.getText().toString());
        // the timer reads the wall clock
        Thread.sleep(1100);
        // With a real second gone, advancing the looper lets the next tick show 01:06.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("01:06", time.getText().toString());
        // The join notice shows first and is hidden after another 3000 ms.
        assertEquals(View.VISIBLE, view(R.id.remote_user_enter_room_tip).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, view(R.id.remote_user_enter_room_tip).getVisibility());
        // After the join the local view shrinks to a 110 by 195 px window.
        ViewGroup.LayoutParams local = view(R.id.txcvv_local_view_full).getLayoutParams();
        assertEquals(110, local.width);
        assertEquals(195, local.height);
    }

    @Test
    public void doctorInfoSetBeforeCallIsBoundByCallScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        openUrl("https://h5.example/call");
        bridge().invoke("1.0", "set_doctor_info", DOCTOR);
        // Details set before the call screen exists wait in storage.
        assertEquals("王医生", CallKitStorage.getInstance().getDoctorInfoBean().doctorName);
        bridge().invoke("1.0", "start_call", "{\"roomid\":1}");
        idle();
        // The call screen takes the details from storage, clears it and binds each field.
        assertNull(CallKitStorage.getInstance().getDoctorInfoBean());
        assertEquals("王医生", ((TextView) view(R.id.doctor_name)).getText().toString());
        assertEquals("主任医师", ((TextView) view(R.id.doctor_title)).getText().toString());
        assertEquals("内科", ((TextView) view(R.id.doctor_clinic)).getText().toString());
        assertEquals("人民医院", ((TextView) view(R.id.doctor_hospital)).getText().toString());
        // With no avatar URL the avatar view is hidden.
        assertEquals(View.GONE, view(R.id.doctor_avatar).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doctorAvatarLoadedAsCircle() throws Exception {
        // A solid red 40x20 PNG is served from a local HTTP server on a free port.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 40, 20);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            startCall(123);
            bridge().invoke("1.0", "set_doctor_info", "{\"doctor_name\":\"王医生\",\"doctor_avatar\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/avatar.png\"}");
            ImageView avatar = view(R.id.doctor_avatar);
            // Picasso loads on its own threads, so the test polls up to 40 times, letting real
            // time pass and draining main-looper work each round.
            for (int i = 0; i < 40 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            Bitmap bitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            // The crop keeps the centered 20x20 square, the smaller side of 40 by 20, so the
            // corner outside the circle is transparent and the center stays red.
            assertEquals(20, bitmap.getWidth());
            assertEquals(20, bitmap.getHeight());
            assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
            assertEquals(Color.RED, bitmap.getPixel(10, 10));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void unreadBadgeShowsCountAndHidesAtZero() {
        startCall(123);
        TextView badge = view(R.id.unread_message_count);
        // The badge shows a count above zero and hides at zero.
        bridge().invoke("1.0", "set_unread_message_count", "{\"count\":3}");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        bridge().invoke("1.0", "set_unread_message_count", "{\"count\":0}");
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void switchesToChatAndBackToFullScreen() {
        startCall(123);
        bridge().invoke("1.0", "set_doctor_info", DOCTOR);
        remoteUserJoins();
        // Going to chat tells the page to start half screen, sets the call area to 195 + 16 px,
        // swaps the full-screen controls for the half-screen ones and hides the doctor details.
        view(R.id.switch_to_chat_click_area).performClick();
        assertEquals("javascript:startHalfScreen", lastJs());
        assertEquals(195 + 16, view(R.id.call_kit_area).getLayoutParams().height);
        assertEquals(View.VISIBLE, view(R.id.half_screen_function_area).getVisibility());
        assertEquals(View.GONE, view(R.id.full_screen_video_calling_function_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.doctor_info_rl).getVisibility());

        // Going back to full screen restores MATCH_PARENT height and the doctor details.
        view(R.id.switch_to_full_screen).performClick();
        assertEquals("javascript:startFullScreen", lastJs());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view(R.id.call_kit_area).getLayoutParams().height);
        assertEquals(View.GONE, view(R.id.half_screen_function_area).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.doctor_info_rl).getVisibility());
    }

    @Test
    public void switchCameraFlipsFacing() {
        startCall(123);
        remoteUserJoins();
        // Each tap flips between front and back camera, starting from the front.
        view(R.id.switch_camera_click_area).performClick();
        assertFalse(cloud.getDeviceManager().isFrontCamera());
        view(R.id.switch_camera_click_area).performClick();
        assertTrue(cloud.getDeviceManager().isFrontCamera());
    }

    @Test
    public void endCallingDialogLeavesRoom() {
        startCall(123);
        remoteUserJoins();
        view(R.id.end_calling_click_area).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        // The left button only closes the dialog, so the room is kept.
        dialog.findViewById(R.id.left_button).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(cloud.getParams());

        // Confirming leaves with reason end_calling.
        view(R.id.end_calling_click_area).performClick();
        confirmDialog();
        assertLeftRoom("end_calling");
    }

    @Test
    public void cancelWaitingDialogBeforeRemoteUserJoins() {
        startCall(123);
        // Before a remote user joins, the same button cancels the wait instead.
        view(R.id.end_calling_click_area).performClick();
        confirmDialog();
        assertLeftRoom("cancel_waiting");
    }

    @Test
    public void backDuringCallAsksToInterrupt() {
        startCall(123);
        remoteUserJoins();
        // Back during a call does not finish the activity; it asks first, and confirming
        // interrupts the call.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        confirmDialog();
        assertLeftRoom("interrupt_calling");
    }

    @Test
    public void exitRoomFromPageLeavesRoom() {
        startCall(123);
        // The page can end the call itself; exit_room takes no parameter and is accepted.
        assertTrue(bridge().invoke("1.0", "exit_room", null));
        assertNull(cloud.getParams());
        assertFalse(cloud.isPreviewing());
    }
}
