/*
 * Collects every picker option in one Serializable object that only its nested Builder can create.
 * Each setter writes straight into a single params instance. build(Context) then appends the root
 * option entries from ContactRepository and copies the kit's hidden-phone flag. Any option the
 * caller never sets keeps its Java default: 0, false or null. The picker reads the options through
 * the getters alone, since the class has no public setters.
 */
package com.welbefen.kit.internal.common.bean.contact;

import android.content.Context;

import com.welbefen.kit.MXKit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ContactRepository;

/**
 * How a contact picker is to behave: its mode (100 browse, 101 multiple choice, 102 single
 * choice), where it starts, what may be chosen and what was chosen before. Made by the Builder;
 * build(Context) also takes the root entries and the hidden-phone state of the kit.
 */
public class ContactsParams implements Serializable {

    /**
     * Whether the tip about choosing a department with its sub-departments is still to be shown.
     */
    public static boolean selectDeptContainChildTip = true;

    /**
     * Unset ints stay 0, so mode, startDeptID, atMostFromOneDept and selectMaxNum are 0 unless the
     * caller sets them; this class does not check any of them against a range.
     */
    private int mode;
    private int startDeptID;
    private int personInfo;
    private boolean customDept;
    private String customDeptIDs;
    /**
     * The list setters store the caller's list reference, so the caller and the picker share one
     * list after build.
     */
    private List<String> customUserIDs;
    private boolean customPersonalContactEnable;
    private boolean allDept;
    private boolean deptSelectAble;
    private boolean onlySelectDeptments;
    private boolean selectDeptContainChild;
    private boolean judgeImPermission;
    private boolean judgeMailPermission;
    private String headTitle;
    private String callbackIndex;
    private boolean allowSelectSelf;
    private boolean allowSelectNoPerson;
    private List<String> selectedPersons;
    private List<String> selectedDeptIds;
    private String inviteToConversationParam;
    private int atMostFromOneDept;
    private String handleSelectResultKey;
    private String outCustomParam;
    private int selectMaxNum;
    private boolean canRemoveSelectedUsers;
    private boolean needSearch;
    /**
     * Only build(Context) sets this field, and it has no Builder setter, so a caller cannot
     * override the kit's value.
     */
    private boolean stateHiddenPhone;
    /**
     * Created empty here rather than left null, so build can append to it at once and
     * getOptionList never returns null.
     */
    private List<IContact> optionList = new ArrayList<IContact>();

    /**
     * The private constructor means the Builder is the only way to obtain an instance.
     */
    private ContactsParams() {
    }

    public int getMode() {
        return mode;
    }

    public int getStartDeptID() {
        return startDeptID;
    }

    public int getPersonInfo() {
        return personInfo;
    }

    public boolean isCustomDept() {
        return customDept;
    }

    public String getCustomDeptIDs() {
        return customDeptIDs;
    }

    public List<String> getCustomUserIDs() {
        return customUserIDs;
    }

    public boolean isCustomPersonalContactEnable() {
        return customPersonalContactEnable;
    }

    public boolean isAllDept() {
        return allDept;
    }

    public boolean isDeptSelectAble() {
        return deptSelectAble;
    }

    public boolean isOnlySelectDeptments() {
        return onlySelectDeptments;
    }

    public boolean isSelectDeptContainChild() {
        return selectDeptContainChild;
    }

    public boolean isJudgeImPermission() {
        return judgeImPermission;
    }

    public boolean isJudgeMailPermission() {
        return judgeMailPermission;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public String getCallbackIndex() {
        return callbackIndex;
    }

    public boolean isAllowSelectSelf() {
        return allowSelectSelf;
    }

    public boolean isAllowSelectNoPerson() {
        return allowSelectNoPerson;
    }

    public List<String> getSelectedPersons() {
        return selectedPersons;
    }

    public List<String> getSelectedDeptIds() {
        return selectedDeptIds;
    }

    public String getInviteToConversationParam() {
        return inviteToConversationParam;
    }

    public int getAtMostFromOneDept() {
        return atMostFromOneDept;
    }

    public String getHandleSelectResultKey() {
        return handleSelectResultKey;
    }

    public String getOutCustomParam() {
        return outCustomParam;
    }

    public int getSelectMaxNum() {
        return selectMaxNum;
    }

    public boolean isCanRemoveSelectedUsers() {
        return canRemoveSelectedUsers;
    }

    public boolean isNeedSearch() {
        return needSearch;
    }

    public boolean getStateHiddenPhone() {
        return stateHiddenPhone;
    }

    /**
     * Returns the live list, so callers that add or remove entries change the params themselves.
     */
    public List<IContact> getOptionList() {
        return optionList;
    }

    /**
     * Each Builder owns exactly one params object and hands that same object back from build, so
     * one Builder should be used for a single picker.
     */
    public static class Builder {
        /**
         * Final and created with the Builder, so every setter call, in any order, edits this one
         * instance before build.
         */
        private final ContactsParams params = new ContactsParams();

        public Builder setMode(int mode) {
            params.mode = mode;
            return this;
        }

        public Builder setStartDeptID(int startDeptID) {
            params.startDeptID = startDeptID;
            return this;
        }

        public Builder setPersonInfo(int personInfo) {
            params.personInfo = personInfo;
            return this;
        }

        public Builder setCustomDept(boolean customDept) {
            params.customDept = customDept;
            return this;
        }

        public Builder setCustomDeptIDs(String customDeptIDs) {
            params.customDeptIDs = customDeptIDs;
            return this;
        }

        public Builder setCustomUserIDs(List<String> customUserIDs) {
            params.customUserIDs = customUserIDs;
            return this;
        }

        public Builder setCustomPersonalContactEnable(boolean customPersonalContactEnable) {
            params.customPersonalContactEnable = customPersonalContactEnable;
            return this;
        }

        public Builder setAllDept(boolean allDept) {
            params.allDept = allDept;
            return this;
        }

        public Builder setDeptSelectAble(boolean deptSelectAble) {
            params.deptSelectAble = deptSelectAble;
            return this;
        }

        public Builder setOnlySelectDeptments(boolean onlySelectDeptments) {
            params.onlySelectDeptments = onlySelectDeptments;
            return this;
        }

        public Builder setSelectDeptContainChild(boolean selectDeptContainChild) {
            params.selectDeptContainChild = selectDeptContainChild;
            return this;
        }

        public Builder setJudgeImPermission(boolean judgeImPermission) {
            params.judgeImPermission = judgeImPermission;
            return this;
        }

        public Builder setJudgeMailPermission(boolean judgeMailPermission) {
            params.judgeMailPermission = judgeMailPermission;
            return this;
        }

        public Builder setHeadTitle(String headTitle) {
            params.headTitle = headTitle;
            return this;
        }

        public Builder setCallbackIndex(String callbackIndex) {
            params.callbackIndex = callbackIndex;
            return this;
        }

        public Builder setAllowSelectSelf(boolean allowSelectSelf) {
            params.allowSelectSelf = allowSelectSelf;
            return this;
        }

        public Builder setAllowSelectNoPerson(boolean allowSelectNoPerson) {
            params.allowSelectNoPerson = allowSelectNoPerson;
            return this;
        }

        public Builder setSelectedPersons(List<String> selectedPersons) {
            params.selectedPersons = selectedPersons;
            return this;
        }

        public Builder setSelectedDepts(List<String> selectedDeptIds) {
            params.selectedDeptIds = selectedDeptIds;
            return this;
        }

        public Builder setInviteToConversationParam(String inviteToConversationParam) {
            params.inviteToConversationParam = inviteToConversationParam;
            return this;
        }

        public Builder setAtMostFromOneDept(int atMostFromOneDept) {
            params.atMostFromOneDept = atMostFromOneDept;
            return this;
        }

        public Builder setHandleSelectResultKey(String handleSelectResultKey) {
            params.handleSelectResultKey = handleSelectResultKey;
            return this;
        }

        public Builder setOutCustomParam(String outCustomParam) {
            params.outCustomParam = outCustomParam;
            return this;
        }

        public Builder setSelectMaxNum(int selectMaxNum) {
            params.selectMaxNum = selectMaxNum;
            return this;
        }

        public Builder setCanRemoveSelectedUsers(boolean canRemoveSelectedUsers) {
            params.canRemoveSelectedUsers = canRemoveSelectedUsers;
            return this;
        }

        public Builder setNeedSearch(boolean needSearch) {
            params.needSearch = needSearch;
            return this;
        }

        /**
         * Finishes the params with the root entries of the directory and the kit's hidden-phone
         * state.
         */
        public ContactsParams build(Context context) {
            // addAll appends to the list and never replaces it, so calling build twice on the same
            // Builder puts the root options in twice. Because the repository is queried here, the
            // options reflect its state at build time and not at construction.
            params.optionList.addAll(ContactRepository.getInstance().getContactOptions(context));
            // The flag is read once at build time, so a later change to the kit configuration does
            // not reach params that are already built.
            params.stateHiddenPhone = MXKit.getInstance().getKitConfiguration().isHiddenPhoneState();
            return params;
        }
    }
}
