package com.tencent.lbssearch.httpresponse;

/**
 * Stand-in for the Tencent search SDK's BaseObject (the Tencent SDKs are not served here): the
 * result of a search request.
 */
public class BaseObject {
}
