// Stand-in for Minecraft's DamageType: the message id ("death.attack.<msgId>") and the food exhaustion of a kind of damage.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
