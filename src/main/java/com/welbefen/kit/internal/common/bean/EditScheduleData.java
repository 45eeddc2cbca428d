/*
 * Carries one schedule type, starting at 1, with Lombok generating its accessors, equality and
 * toString.
 */
package com.welbefen.kit.internal.common.bean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class EditScheduleData {
    /**
     * 日程类型
     */
    @Setter
    @Getter
    private int type = 1;
}
