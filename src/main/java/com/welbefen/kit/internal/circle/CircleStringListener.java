/*
 * Five callbacks that each receive one string: four report a changed value and one reports an
 * error reason.
 */
package com.welbefen.kit.internal.circle;

public interface CircleStringListener {

    void onNameChanged(String name);

    void onDescriptionChanged(String description);

    void onTopicChanged(String topic);

    void onMemberChanged(String member);

    void onError(String reason);
}
