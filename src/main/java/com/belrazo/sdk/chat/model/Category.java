package com.belrazo.sdk.chat.model;

/**
 * A category that the user sorts chats into.
 */
public interface Category {

    String getName();
}
