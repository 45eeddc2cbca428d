/*
 * Declares no fields or methods; only its type and its fixed serial version are shown.
 */
package com.welbefen.kit.attendance.model.bean;

import java.io.Serializable;

/**
 * One check-in of the day that the policy lists ("punchInfos"); the client keeps it as it comes.
 */
public class PunchInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
