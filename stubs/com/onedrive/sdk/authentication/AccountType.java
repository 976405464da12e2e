package com.onedrive.sdk.authentication;

/**
 * Stand-in for the OneDrive SDK's AccountType.
 */
public enum AccountType {
    MicrosoftAccount,
    ActiveDirectory
}
