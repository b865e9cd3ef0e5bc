/*
 * Message kinds; the formatter gives only PLAYER_JOIN its own templates.
 */
package com.lorrivex.welcomer;

public enum WelcomeMessageType {
    NEW_PLAYER,
    PLAYER_JOIN,
    MCMMO_MILESTONE,
    SERVER_PURCHASE
}
