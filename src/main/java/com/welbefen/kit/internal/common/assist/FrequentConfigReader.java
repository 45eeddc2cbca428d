/*
 * Reads per-network configuration values for the signed-in user out of CacheManager. The
 * deprecated methods fetch one NetWorkProject record by key and parse its cfg_value string. The
 * newer methods fetch the whole config map of a network and look a key up in it, and getIntConfig
 * and getBooleanConfig convert that result. Each lookup first needs a current user with a current
 * identity and returns null without one. The lazily created singleton holds no other state.
 */
package com.welbefen.kit.internal.common.assist;

import com.welbefen.kit.internal.common.bean.NetWorkProject;
import com.welbefen.kit.internal.common.bean.UserAccount;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.CacheManager;

public class FrequentConfigReader {

    private static FrequentConfigReader instance;

    private FrequentConfigReader() {

    }

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static FrequentConfigReader getInstance() {
        if (instance == null) {
            synchronized (FrequentConfigReader.class) {
                if (instance == null)
                    instance = new FrequentConfigReader();
            }
        }
        return instance;
    }

    @Deprecated
    public int getFrequentAppLimit() {
        NetWorkProject networkProject = getNetworkProject("product_cfg_frequent_app_limit");
        // isDigitsOnly rejects signs and other characters, so "-5" gives 0; parseInt can still
        // throw for an empty string or a digit string past int range such as "99999999999", and
        // the catch turns that into 0.
        if (networkProject != null && android.text.TextUtils.isDigitsOnly(networkProject.getCfg_value())) {
            try {
                return Integer.parseInt(networkProject.getCfg_value());
            } catch (NumberFormatException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Deprecated
    public NetWorkProject getNetworkProject(String key) {
        // The account id comes from the user and the network id from the user's current identity,
        // so both must exist; when nobody is signed in, this returns null.
        UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();

        if (currentAccount == null) {
            return null;
        }
        if (currentAccount.getCurrentIdentity() == null) {
            return null;
        }
        int account_id = currentAccount.getAccount_id();
        int network_id = currentAccount.getCurrentIdentity().getNetwork_id();
        NetWorkProject project = CacheManager.getInstance().getNetworkProject(account_id, network_id, key);
        return project;
    }

    /**
     * The arguments choose which network map is read, yet a signed-in user with an identity is
     * still required, otherwise null is returned.
     */
    public Object getConfigValue(int accountId, int networkId, String key) {
        final UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();

        if (currentAccount == null) {
            return null;
        }

        if (currentAccount.getCurrentIdentity() == null) {
            return null;
        }

        HashMap<String, Object> map = CacheManager.getInstance().findNetworkConfig(accountId, networkId);

        // A missing map returns Boolean.FALSE while a map without the key returns null, so callers
        // can tell the two cases apart.
        if (map == null) {
            return Boolean.FALSE;
        } else {
            Iterator<String> keys = map.keySet().iterator();
            Boolean keyExist = false;

            // Scans the keys for an equal one before calling get; a null key never matches, so it
            // yields null even if the map holds a null key.
            while (keys.hasNext()) {
                String existKey = keys.next();
                if (key != null && key.equals(existKey)) {
                    keyExist = true;
                    break;
                }
            }
            if (keyExist) {
                return map.get(key);
            } else {
                return null;
            }

        }
    }

    /**
     * Same lookup as getConfigValue, but the account and network ids come from the current user
     * and identity.
     */
    public Object getConfig(String key) {

        final UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();

        if (currentAccount == null) {
            return null;
        }

        if (currentAccount.getCurrentIdentity() == null) {
            return null;
        }
        int account_id = currentAccount.getAccount_id();
        int network_id = currentAccount.getCurrentIdentity().getNetwork_id();

        HashMap<String, Object> map = CacheManager.getInstance().findNetworkConfig(account_id, network_id);

        if (map == null) {
            return Boolean.FALSE;
        } else {
            Iterator<String> keys = map.keySet().iterator();
            Boolean keyExist = false;

            while (keys.hasNext()) {
                String existKey = keys.next();
                if (key != null && key.equals(existKey)) {
                    keyExist = true;
                    break;
                }
            }
            if (keyExist) {
                return map.get(key);
            } else {
                return null;
            }

        }
    }

    /**
     * The Boolean.FALSE from a missing map becomes 0; any other value must be a String holding an
     * int, e.g. "12" gives 12, otherwise ClassCastException or NumberFormatException reaches the
     * caller.
     */
    public int getIntConfig(String key) {
        Object value = getConfig(key);
        if (null != value)
            if (value instanceof Boolean) {
                return 0;
            } else
                return Integer.parseInt((String) value);
        else
            return 0;
    }

    /**
     * Null and the Boolean.FALSE from a missing map both give false; a stored Boolean is unboxed,
     * and a value of any other type throws ClassCastException.
     */
    public boolean getBooleanConfig(String key) {
        Object value = getConfig(key);
        if (null != value)
            return (Boolean) value;
        else
            return false;
    }

    @Deprecated
    public boolean isMailForwardWithoutDownload() {
        NetWorkProject networkProject = getNetworkProject("product_cfg_mail_file_forward_without_download");
        // An absent or empty value gives false; otherwise Boolean.parseBoolean is true only for
        // "true" in any case, so "TRUE" gives true and "1" gives false.
        if (networkProject == null || android.text.TextUtils.isEmpty(networkProject.getCfg_value())) {
            return false;
        } else {
            return Boolean.parseBoolean(networkProject.getCfg_value());
        }

    }

    @Deprecated
    public boolean isClientConversationWithoutScene() {
        // Follows the same rule as isMailForwardWithoutDownload for a different config key.
        NetWorkProject networkProject = getNetworkProject("product_cfg_client_conversation_without_scene");
        if (networkProject == null || android.text.TextUtils.isEmpty(networkProject.getCfg_value())) {
            return false;
        } else {
            return Boolean.parseBoolean(networkProject.getCfg_value());
        }

    }

}
