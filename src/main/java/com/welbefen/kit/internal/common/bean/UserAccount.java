/*
 * Keeps the account's identities and joined networks in step. addUserIdentify writes both identity
 * maps under the same network-id string key and removeUserIdentify clears both, so the two maps
 * hold the same keys as long as only these methods change them. The getters hand out the live
 * collections, so a change made through them bypasses these methods. currentIdentity is only set
 * through its setter; the add methods never choose it.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The logged-in account ("user_info" of the login reply): its fields, one identity per joined
 * network (keyed by network id as a string) and the joined networks. The current identity is the
 * one the app works as; the main identity is the account's home identity.
 */
public class UserAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private int account_id;
    private String email;
    private String login_name;
    private String feedback_channel;
    private int push_client_id;
    private String push_channel_id;
    private UserIdentity currentIdentity;
    /**
     * 0 means no identity has been added yet, and addUserIdentify relies on that to let the first
     * identity stand in as main.
     */
    private int mainIdentityID;
    /**
     * Keyed by String.valueOf of the network id, so lookups must use the string form, for example
     * "12" for network 12.
     */
    private HashMap<String, UserIdentity> identityMap = new HashMap<>();
    /** network id -> identity id, both as strings. */
    private HashMap<String, String> networkIdentifyMap = new HashMap<>();
    private ArrayList<WBNetworkPO> joined_networks = new ArrayList<>();

    /**
     * Adds or replaces the identity of its network. The home identity becomes the main identity;
     * the first identity added stands in as main until a home identity comes.
     */
    public void addUserIdentify(UserIdentity identity) {
        if (identity == null) {
            return;
        }
        // The same string key goes into both maps, so each network's identity and its id stay
        // paired.
        String networkId = String.valueOf(identity.getNetwork_id());
        identityMap.put(networkId, identity);
        networkIdentifyMap.put(networkId, String.valueOf(identity.getId()));
        // Example: adding a non-home identity 5 sets main to 5, a later home identity 9 sets it to
        // 9, and a further non-home identity 12 leaves it at 9. If two home identities come, the
        // later one wins.
        if (identity.isHome_user() || mainIdentityID == 0) {
            mainIdentityID = identity.getId();
        }
    }

    /**
     * Clears the network from both maps but leaves mainIdentityID and currentIdentity unchanged;
     * removing an absent network does nothing.
     */
    public void removeUserIdentify(int networkId) {
        identityMap.remove(String.valueOf(networkId));
        networkIdentifyMap.remove(String.valueOf(networkId));
    }

    /** Adds the network, replacing a joined network with the same id. */
    public void addNetworkInfo(WBNetworkPO network) {
        if (network == null) {
            return;
        }
        // Removing first means a network re-added with a known id replaces the old entry and moves
        // to the end of the list, instead of appearing twice.
        removeNetworkInfo(network.getId());
        joined_networks.add(network);
    }

    public void removeNetworkInfo(int networkId) {
        // Deletes through the iterator's remove, so removing while looping does not throw
        // ConcurrentModificationException, and every entry with that id goes, not only the first.
        for (Iterator<WBNetworkPO> it = joined_networks.iterator(); it.hasNext(); ) {
            if (it.next().getId() == networkId) {
                it.remove();
            }
        }
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setFeedback_channel(String feedback_channel) {
        this.feedback_channel = feedback_channel;
    }

    public int getPush_client_id() {
        return push_client_id;
    }

    public void setPush_client_id(int push_client_id) {
        this.push_client_id = push_client_id;
    }

    public String getPush_channel_id() {
        return push_channel_id;
    }

    public void setPush_channel_id(String push_channel_id) {
        this.push_channel_id = push_channel_id;
    }

    public UserIdentity getCurrentIdentity() {
        return currentIdentity;
    }

    public void setCurrentIdentity(UserIdentity currentIdentity) {
        this.currentIdentity = currentIdentity;
    }

    public int getMainIdentityID() {
        return mainIdentityID;
    }

    public Map<String, UserIdentity> getIdentityMap() {
        return identityMap;
    }

    public Map<String, String> getNetworkIdentifyMap() {
        return networkIdentifyMap;
    }

    public List<WBNetworkPO> getJoined_networks() {
        return joined_networks;
    }
}
