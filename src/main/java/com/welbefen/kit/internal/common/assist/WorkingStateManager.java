/*
 * Stores and formats the working state of the signed-in identity. The state bean is written to a
 * cache under WORKING_STATE_KEY joined with the current identity id, so saveWorkingState and
 * getWorkingState meet only while the same identity is active. A separate last-update timestamp is
 * kept as a decimal string in the MXAPI key-value store. Other helpers build the end-time label
 * shown to the user, and the status icon URL, which picks the white or colored image set from the
 * theme group color.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import unnamed.CacheManager;

public class WorkingStateManager {

    private static WorkingStateManager instance;

    public final int interval = 10000;//间隔10s

    /**
     * Equals 7,200,000, well within int range; getEndTimeText adds it to the current time when a
     * state has no end time.
     */
    public final static int TWO_HOURS_MILLIS = 2 * 60 * 60 * 1000;//2个小时毫秒值

    public static final String WORKING_STATE_KEY = "mx_working_state_key";

    private static final String OWNESS_TIME_KEY = "key_last_update_owness_time";

    private WorkingStateManager() {

    }

    public static WorkingStateManager getInstance() {
        if (instance == null) {
            synchronized (WorkingStateManager.class) {
                if (instance == null) {
                    instance = new WorkingStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * With identity id 42 the key is "mx_working_state_key_42"; with no user or identity it ends
     * in "_-1", one key shared by every signed-out call.
     */
    private String getStateKey() {
        return WORKING_STATE_KEY + "_" + getCurrentAccountId();
    }

    /**
     * A missing or empty stored value gives 0; a stored string that is not a number makes
     * Long.valueOf throw NumberFormatException.
     */
    public static long getLastUpdateOwnessTime(Context context) {
        String value = MXAPI.getInstance(context).getValue(context, OWNESS_TIME_KEY);
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Long.valueOf(value);
        }
    }

    /**
     * Returns the id of the current identity rather than the account id, and -1 when there is no
     * user or no identity.
     */
    private static int getCurrentAccountId() {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            return user.getCurrentIdentity().getId();
        }
        return -1;
    }

    public static void saveLastUpdateOwnessTime(Context context, long l) {
        MXAPI.getInstance(context).saveKeyValue(context, OWNESS_TIME_KEY, String.valueOf(l));
    }

    public MXWorkingStateBean getWorkingState() {
        // An absent entry and an entry of another type both read as no state, so a caller only has
        // to check for null.
        Serializable object = KitCommonUtils.readObjectFromCache(getStateKey());
        if (object == null) {
            return null;
        }

        if (!(object instanceof MXWorkingStateBean)) {
            return null;
        }

        MXWorkingStateBean owness = (MXWorkingStateBean) object;

        return owness;
    }

    public String getEndTimeText(Context context, MXWorkingStateBean owness) {
        long endTimeValue;
        // A state without an end time is shown as ending two hours from now.
        if (!TextUtils.isEmpty(owness.getEndTime())) {
            endTimeValue = DateUtils.parseDateTime(owness.getEndTime());
        } else {
            endTimeValue = System.currentTimeMillis() + TWO_HOURS_MILLIS;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTimeValue);
        int endYear = calendar.get(Calendar.YEAR);
        Calendar current = Calendar.getInstance();
        int currentYear = current.get(Calendar.YEAR);
        // An end time in a later calendar year than now uses formatChineseDateTime; the same or an
        // earlier year uses formatChineseShortDateTime.
        if (endYear > currentYear) {
            return context.getString(R.string.mx_working_state_time_end_to) +
                    DateUtils.formatChineseDateTime(endTimeValue);
        }
        return context.getString(R.string.mx_working_state_time_end_to) +
                DateUtils.formatChineseShortDateTime(endTimeValue);
    }

    /**
     * Builds host + "/images/user_states/" + "color/" or "white/" + url; e.g. url "busy.png" with
     * isGroupColor false gives host/images/user_states/white/busy.png, and url is appended without
     * encoding.
     */
    public String getStateImageUrl(String url, boolean isGroupColor) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MXKit.getInstance().getKitConfiguration().getServerHost());
        urlBuilder.append("/images/user_states/");


        if (isGroupColor) {
            urlBuilder.append("color/");
            urlBuilder.append(url);
        } else {
            urlBuilder.append("white/");
            urlBuilder.append(url);
        }

        return urlBuilder.toString();
    }

    public String getThemedStateImageUrl(Context context, String url) {
        // Only these exact spellings of white, all upper or all lower case with six or eight
        // digits, pick the white icons; empty, mixed case such as "FfFfFf", or any other color
        // picks the colored set.
        String colorStr = MXThemeSkinPreferenceUtil.getThemeGroupColor(context, "group-1");
        if (TextUtils.isEmpty(colorStr)) {
            return getStateImageUrl(url, true);
        } else {
            if (TextUtils.equals(colorStr, "FFFFFF")
                    || TextUtils.equals(colorStr, "FFFFFFFF")
                    || TextUtils.equals(colorStr, "ffffff")
                    || TextUtils.equals(colorStr, "ffffffff")) {
                return getStateImageUrl(url, false);
            } else {
                return getStateImageUrl(url, true);
            }
        }
    }

    /**
     * person must not be null; returns true as soon as any shown column equals column, and
     * TextUtils.equals lets a null column match a null entry.
     */
    public boolean hasUserShowColumn(String column, final WBPersonExtension person) {
        List<UserDetailShow> showList = person.getUserShow();
        if (showList == null || showList.isEmpty()) {
            return false;
        }

        for (UserDetailShow show : showList) {
            if (TextUtils.equals(column, show.getColumn())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes under the key of the current identity and replaces any state saved earlier for it.
     */
    public void saveWorkingState(MXWorkingStateBean owness) {
        KitCommonUtils.writeObjectToCache(getStateKey(), owness);
    }
}
