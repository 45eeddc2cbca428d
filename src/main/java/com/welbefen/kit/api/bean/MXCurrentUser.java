/*
 * Copies the values of a UserAccount and its current UserIdentity once, at construction, into
 * fields that have only getters. Later changes to the account therefore do not show here. Joined
 * networks become MXNetwork entries and the identity's domains become MXDomain entries, in the
 * iteration order of their sources.
 */
package com.welbefen.kit.api.bean;

import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the kit API hands it out: the account and its current identity, the
 * joined networks and domains.
 */
public class MXCurrentUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private int accountId;
    private String loginName;
    private String email;
    private int id;
    private String name;
    private String nickname;
    private String avatarUrl;
    private String ornament_url;
    private String mobile;
    private int dept_id;
    private String dept_code;
    private String dept_name;
    private String dept_ref_id;
    private int networkID;
    private String networkName;
    private String network_unique_name;
    /**
     * Start empty, so an account with no networks or domains gives empty lists rather than null.
     */
    private List<MXNetwork> networks = new ArrayList<>();
    private List<MXDomain> domains = new ArrayList<>();

    /** Takes the account's values and those of its current identity (which must be set). */
    public MXCurrentUser(UserAccount account) {
        // Read once, so every identity field below comes from the same identity object.
        UserIdentity identity = account.getCurrentIdentity();
        accountId = account.getAccount_id();
        loginName = account.getLogin_name();
        email = account.getEmail();
        id = identity.getId();
        name = identity.getName();
        nickname = identity.getNick_name();
        avatarUrl = identity.getAvatar_url();
        ornament_url = identity.getOrnament_url();
        mobile = identity.getMobile();
        dept_id = identity.getDept_id();
        dept_code = identity.getDept_code();
        dept_name = identity.getDept_name();
        dept_ref_id = identity.getDept_ref_id();
        networkID = identity.getNetwork_id();
        networkName = identity.getNetwork_name();
        network_unique_name = identity.getNetwork_unique_name();
        // Copies only id, name and the external flag, so each MXNetwork's chatUnread stays 0 and
        // circleMark stays false.
        for (WBNetworkPO po : account.getJoined_networks()) {
            MXNetwork network = new MXNetwork();
            network.setId(po.getId());
            network.setName(po.getName());
            network.setExternal(po.isIs_external());
            networks.add(network);
        }
        // Walks the map's values, so the order is the map's own iteration order; the keys are
        // dropped and only id and name are kept.
        for (Domain d : identity.getDomainMap().values()) {
            MXDomain domain = new MXDomain();
            domain.setId(d.getId());
            domain.setName(d.getName());
            domains.add(domain);
        }
    }

    public int getAccountId() {
        return accountId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getOrnament_url() {
        return ornament_url;
    }

    public String getMobile() {
        return mobile;
    }

    public int getDept_id() {
        return dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getDept_ref_id() {
        return dept_ref_id;
    }

    public int getNetworkID() {
        return networkID;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetwork_unique_name() {
        return network_unique_name;
    }

    /**
     * Returns the internal list itself, so a caller that adds or removes entries changes this
     * object.
     */
    public List<MXNetwork> getNetworks() {
        return networks;
    }

    public List<MXDomain> getDomains() {
        return domains;
    }
}
