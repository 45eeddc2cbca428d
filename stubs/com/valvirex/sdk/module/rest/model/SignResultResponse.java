// Stand-in for the video SDK's com.valvirex.sdk.module.rest.model.SignResultResponse (its binary is not served): the result of signing in to a meeting.
package com.valvirex.sdk.module.rest.model;

public class SignResultResponse {
}
