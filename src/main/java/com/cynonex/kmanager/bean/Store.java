package com.cynonex.kmanager.bean;

import com.lanverix.commonlib.util.EvGsonUtil;

import java.util.Map;

/**
 * A store the user can act for. ext is a JSON string (with company_code). The int flags are 1
 * when set: plug_status (the store's system is connected), old_jingtong (old Jingtong system),
 * ai_enable and area_group_enable.
 */
public class Store {

    private String sec_id;
    private String name;
    private String address;
    private String ext;
    private int plug_status;
    private int old_jingtong;
    private int ai_enable;
    private int area_group_enable;

    public String getSec_id() {
        return sec_id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * ext parsed as a JSON object, or null when it is empty or not JSON.
     */
    public Map extDict() {
        return EvGsonUtil.toType(ext, Map.class);
    }

    public boolean isStorePlugSuccess() {
        return plug_status == 1;
    }

    public boolean isOldJingtong() {
        return old_jingtong == 1;
    }

    public boolean isAIEnable() {
        return ai_enable == 1;
    }

    public boolean areaGroupEnable() {
        return area_group_enable == 1;
    }
}
