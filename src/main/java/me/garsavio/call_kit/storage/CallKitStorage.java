/*
 * Process-wide single holder for one doctor-info value: a later set replaces the earlier one, and
 * clean drops it so the next reader gets null.
 */
package me.garsavio.call_kit.storage;

/**
 * 通话页面创建前，缓存 H5 设置的医生信息
 */
public class CallKitStorage {
    private static final CallKitStorage instance = new CallKitStorage();

    private DoctorInfoBean doctorInfoBean;

    public static CallKitStorage getInstance() {
        return instance;
    }

    public DoctorInfoBean getDoctorInfoBean() {
        return doctorInfoBean;
    }

    public void setDoctorInfoBean(DoctorInfoBean doctorInfoBean) {
        this.doctorInfoBean = doctorInfoBean;
    }

    public void clean() {
        doctorInfoBean = null;
    }
}
