package com.onedrive.sdk.authentication;

/**
 * Stand-in for the OneDrive SDK's IAccountInfo: the signed-in account.
 */
public interface IAccountInfo {
    AccountType getAccountType();
}
