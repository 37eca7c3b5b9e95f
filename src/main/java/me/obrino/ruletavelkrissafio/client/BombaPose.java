/*
 * Answers on the client whether any bomb entity flagged as attached lies within 0.65 blocks of the
 * point one block above the given position. It returns false when no level is loaded.
 */
package me.obrino.ruletavelkrissafio.client;

import me.obrino.ruletavelkrissafio.BombaVoladora;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;

/**
 * Detecta si hay una bomba anclada a la altura del torso del jugador.
 */
public final class BombaPose {
    private BombaPose() {
    }

    public static boolean isAttached(double playerX, double playerY, double playerZ) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return false;
        }

        // This box is only a coarse prefilter. The 0.65 sphere around y+1 spans 0.35 to 1.65 in
        // height, which lies inside the box, so the box never drops a match.
        AABB area = new AABB(
                playerX - 1.0D, playerY + 0.4D, playerZ - 1.0D,
                playerX + 1.0D, playerY + 1.8D, playerZ + 1.0D
        );
        return !client.level.getEntitiesOfClass(
                BombaVoladora.class,
                area,
                bomba -> bomba.isAttached() && bomba.distanceToSqr(playerX, playerY + 1.0D, playerZ) < 0.65D * 0.65D
        ).isEmpty();
    }
}
