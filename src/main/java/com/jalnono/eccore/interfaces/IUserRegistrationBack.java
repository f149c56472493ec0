/*
 * One-method callback that LikeService hands to its registration alert.
 */
package com.jalnono.eccore.interfaces;

/**
 * Called when the user accepts the registration alert.
 */
public interface IUserRegistrationBack {

    void onUserRegistration();
}
