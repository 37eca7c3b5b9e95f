// Stand-in for Brigadier's Message: a text carried by command errors and suggestion tooltips.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
