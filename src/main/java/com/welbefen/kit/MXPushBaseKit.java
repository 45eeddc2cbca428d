/*
 * Base for helpers that drive a vendor push service. getTypeByRom maps the device's ROM to a
 * RomType, and subclasses use such a type to turn push on or off and to register the device with
 * the server; unregistering takes no type.
 */
package com.welbefen.kit;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.permission.rom.RomUtils;

/**
 * Base of the vendor push helpers: which vendor's push this device gets, turning that push's
 * notifications on and off, and registering the device token with the server.
 */
public abstract class MXPushBaseKit {

    public enum RomType {
        HUAWEI, XIAOMI, VIVO, OPPO, OTHER
    }

    /**
     * The vendor whose push service this device runs, from the ROM's system properties.
     */
    public RomType getTypeByRom(Context context) {
        // The checks run in this order and the first match wins, so a ROM passing several checks
        // gets the earliest type; when none matches, the result is OTHER.
        if (!TextUtils.isEmpty(RomUtils.getEmuiVersion())) {
            return RomType.HUAWEI;
        } else if (RomUtils.checkIsMiuiRom()) {
            return RomType.XIAOMI;
        } else if (RomUtils.isVIVO()) {
            return RomType.VIVO;
        } else if (RomUtils.checkIsOppoRom()) {
            return RomType.OPPO;
        }
        return RomType.OTHER;
    }

    public abstract void turnOnPush(Context context, RomType type);

    public abstract void turnOffPush(Context context, RomType type);

    public abstract void registerDeviceToServer(Context context, RomType type);

    public abstract void unregisterDeviceToServer(Context context);
}
