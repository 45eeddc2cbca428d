/*
 * Describes one participant as an id plus three string-to-string maps holding names, state and
 * extra data. Setters store the caller's map reference, and getters return that same reference. A
 * change made through a returned map therefore shows up in this object too.
 */
package com.welbefen.kit.meetkit.xylink.bean;

import java.util.Map;

public class ParticipantInfo {
    private String participantId;
    private Map<String,String> nameMap;
    private Map<String,String> stateMap;
    private Map<String, String> extraMap;

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public String getParticipantId() {
        return participantId;
    }

    public Map<String, String> getNameMap() {
        return nameMap;
    }

    public Map<String, String> getStateMap() {
        return stateMap;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }


    public void setNameMap(Map<String, String> nameMap) {
        this.nameMap = nameMap;
    }

    public void setStateMap(Map<String, String> stateMap) {
        this.stateMap = stateMap;
    }
}
