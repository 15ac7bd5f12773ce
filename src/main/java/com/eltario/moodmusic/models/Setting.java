package com.eltario.moodmusic.models;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import java.util.HashMap;
import java.util.Map;

/**
 * A user setting stored on the device, one row a key; saving a key again replaces its row.
 */
public class Setting extends SugarRecord {

    @Unique
    private String settingKey;
    private String value;

    public Setting() {
    }

    public Setting(String settingKey, String value) {
        this.settingKey = settingKey;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Map<String, Setting> getAllSettings() {
        Map<String, Setting> settings = new HashMap<>();
        for (Setting setting : Setting.listAll(Setting.class)) {
            settings.put(setting.settingKey, setting);
        }
        return settings;
    }
}
