// Stand-in for the video SDK's com.valvirex.sdk.model.PublishStartResponse (its binary is not served): the start of a published question.
package com.valvirex.sdk.model;

public class PublishStartResponse {
}
