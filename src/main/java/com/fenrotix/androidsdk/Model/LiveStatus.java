/*
 * Maps each live status to a wire integer and back. Constants register themselves in a shared
 * lookup table as they are built, and forValue returns null for a number with no constant, such as
 * 2.
 */
package com.fenrotix.androidsdk.Model;

import java.util.HashMap;

public enum LiveStatus {
    Unknow(-1),
    /**
     * 空闲
     */
    Idle(0),
    /**
     * 直播中
     */
    Publishing(1),
    /**
     * 等待关闭
     */
    Closing(4);

    private static HashMap<Integer, LiveStatus> mappings;

    /**
     * Created lazily because enum constants are constructed before static initializers run.
     */
    private static synchronized HashMap<Integer, LiveStatus> getMappings() {
        if (mappings == null) {
            mappings = new HashMap<>();
        }
        return mappings;
    }

    private int intValue;

    LiveStatus(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static LiveStatus forValue(int value) {
        return getMappings().get(value);
    }
}
