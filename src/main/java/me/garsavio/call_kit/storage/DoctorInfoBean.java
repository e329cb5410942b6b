/*
 * Mutable record of the doctor details shown on the call screen, built from the page's JSON by
 * fromJson.
 */
package me.garsavio.call_kit.storage;

import me.garsavio.call_kit.ConstKey;

import org.json.JSONObject;

/**
 * 医生信息
 */
public class DoctorInfoBean {
    public String doctorName;
    public String doctorTitle;
    public String doctorClinic;
    public String hospital;
    public String doctorAvatar;

    /**
     * Each field is read with optString, so a missing key does not throw and gives an empty
     * string; o itself must not be null, and hospital comes from the doctor-hospital key.
     */
    public static DoctorInfoBean fromJson(JSONObject o) {
        DoctorInfoBean bean = new DoctorInfoBean();
        bean.doctorName = o.optString(ConstKey.KEY_DOCTOR_NAME);
        bean.doctorTitle = o.optString(ConstKey.KEY_DOCTOR_TITLE);
        bean.doctorClinic = o.optString(ConstKey.KEY_DOCTOR_CLINIC);
        bean.hospital = o.optString(ConstKey.KEY_DOCTOR_HOSPITAL);
        bean.doctorAvatar = o.optString(ConstKey.KEY_DOCTOR_AVATAR);
        return bean;
    }
}
