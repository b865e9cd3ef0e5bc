// Stand-in for authlib's GameProfile (record form of authlib 7, as in MC 1.21.9+): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
