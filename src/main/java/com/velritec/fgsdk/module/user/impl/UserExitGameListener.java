/*
 * Callback without arguments for an exit from the game.
 */
package com.velritec.fgsdk.module.user.impl;

public interface UserExitGameListener {
    void onExitGame();
}
