/*
 * Holds shared string keys and integer codes for the call kit. Among them are the JSON field names
 * that CallKitJS reads from page payloads for start_call (room ids, app id, user id, user
 * signature, time) and for invoke_command (command and command_params).
 */
package me.garsavio.call_kit;

public class ConstKey {
    public static final String KEY_SDK_APP_ID = "sdkAppId";
    public static final String KEY_ROOM_ID = "roomid";
    public static final String KEY_STR_ROOM_ID = "strRoomID";
    /**
     * Its value is "userId"; CallKitJS passes the value read from this field to startVideoCall as
     * the user id.
     */
    public static final String KEY_CALLER_ID = "userId";
    public static final String KEY_USER_SIG = "userSig";
    public static final String KEY_TIME = "time";
    public static final String KEY_DOCTOR_NAME = "doctor_name";
    public static final String KEY_DOCTOR_TITLE = "doctor_title";
    public static final String KEY_DOCTOR_CLINIC = "doctor_clinic";
    public static final String KEY_DOCTOR_HOSPITAL = "doctor_hospital";
    public static final String KEY_DOCTOR_AVATAR = "doctor_avatar";

    public static final String KEY_INVOKE_COMMAND = "command";
    /**
     * Command values a page may put under KEY_INVOKE_COMMAND; CallKitJS forwards whatever string
     * arrives without checking it against these.
     */
    public static final String COMMAND_GO_BACK = "go_back";
    public static final String COMMAND_CLOSE = "close";
    public static final String COMMAND_RELOAD = "reload";
    public static final String COMMAND_OPEN_HOST_WEB = "open_host_web";

    /**
     * Names the field whose JSON object value is forwarded with the command, or null when the
     * field is absent.
     */
    public static final String KEY_INVOKE_COMMAND_PARAMS = "command_params";

    public static final String KEY_JS_FUNCTION_EXIT_ROOM_CANCEL_WAITING = "cancel_waiting";
    public static final String KEY_JS_FUNCTION_EXIT_ROOM_END_CALLING = "end_calling";
    public static final String KEY_JS_FUNCTION_EXIT_ROOM_INTERRUPT_CALLING = "interrupt_calling";

    public static final String KEY_URL = "url";

    public static final String KEY_INPUT_MODE = "input_mode";
    public static final String KEY_WIDESCREEN = "widescreen";
    public static final String KEY_VIDEO_AREA_HEIGHT_ON_KEYBOARD_SHOW = "video_area_height_on_keyboard_show";

    public static final int HANDLER_CALLING_TIME_COUNT = 2;
    public static final int HANDLER_SHOW_USER_ENTER_ROOM_TIP = 3;
    public static final int HANDLER_HIDE_USER_ENTER_ROOM_TIP = 4;

    public static final int REQUEST_CODE_H5_CHOOSE_FILE = 1001;

    public static final String KEY_H5_METHOD_START_FULL_SCREEN = "startFullScreen";
    public static final String KEY_H5_METHOD_START_HALF_SCREEN = "startHalfScreen";
    public static final String KEY_H5_METHOD_EXIT_ROOM = "exitRoom";
}
