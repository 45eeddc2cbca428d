// Stand-in for the video SDK's com.valvirex.sdk.model.PublishStopResponse (its binary is not served): the end of a published question.
package com.valvirex.sdk.model;

public class PublishStopResponse {
}
