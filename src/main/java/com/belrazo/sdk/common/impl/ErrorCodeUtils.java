package com.belrazo.sdk.common.impl;

/**
 * Turns the backend's error codes (HTTP-like statuses, 3000 for a lost connection) into the SDK's
 * own codes, and gives each SDK code its message.
 */
public class ErrorCodeUtils {

    public static final int SDK_ERROR_UNKNOWN = 0;
    public static final int SDK_ERROR_NETWORK = 1;
    public static final int SDK_ERROR_NOT_AUTHORIZED = 2;
    public static final int SDK_ERROR_PERMISSION_DENIED = 3;
    public static final int SDK_ERROR_LIMIT_EXCEEDED = 4;
    public static final int SDK_ERROR_TIMEOUT = 5;
    public static final int SDK_ERROR_SERVER = 6;
    public static final int SDK_ERROR_INVALID_OBJECT = 7;
    public static final int SDK_ERROR_NOT_FOUND = 8;
    public static final int SDK_ERROR_NOT_SUPPORTED = 9;

    private ErrorCodeUtils() {
    }

    public static int convertToSDKErrorCode(int errorCode) {
        switch (errorCode) {
            case 3000:
                return SDK_ERROR_NETWORK;
            case 401:
                return SDK_ERROR_NOT_AUTHORIZED;
            case 403:
                return SDK_ERROR_PERMISSION_DENIED;
            case 413:
                return SDK_ERROR_LIMIT_EXCEEDED;
            case 408:
            case 504:
                return SDK_ERROR_TIMEOUT;
            case 400:
            case 406:
            case 409:
                return SDK_ERROR_INVALID_OBJECT;
            case 404:
                return SDK_ERROR_NOT_FOUND;
            default:
                if (errorCode >= 500 && errorCode < 600) {
                    return SDK_ERROR_SERVER;
                }
                return SDK_ERROR_UNKNOWN;
        }
    }

    public static String convertToSDKErrorMessage(int sdkErrorCode) {
        switch (sdkErrorCode) {
            case SDK_ERROR_NETWORK:
                return "The network is not available";
            case SDK_ERROR_NOT_AUTHORIZED:
                return "The user is not linked or the session has expired";
            case SDK_ERROR_PERMISSION_DENIED:
                return "The user has no permission for this request";
            case SDK_ERROR_LIMIT_EXCEEDED:
                return "The request exceeds a limit of the account";
            case SDK_ERROR_TIMEOUT:
                return "The request timed out";
            case SDK_ERROR_SERVER:
                return "The server failed to handle the request";
            case SDK_ERROR_INVALID_OBJECT:
                return "Some object related with the request is invalid";
            case SDK_ERROR_NOT_FOUND:
                return "The object of the request is not found";
            case SDK_ERROR_NOT_SUPPORTED:
                return "The request is not supported for this object";
            default:
                return "Unknown error";
        }
    }
}
