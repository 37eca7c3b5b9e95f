/*
 * Announces to all players when a server player is saved by a totem. A redirect on the shrink call
 * inside checkTotemDeathProtection records a copy of the stack before it is consumed. A hook at
 * the method's return then broadcasts a yellow message naming the player and that item, and resets
 * the record.
 */
package me.obrino.ruletavelkrissafio.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class TotemNotificationMixin {
	/**
	 * Holds the copied stack only between the shrink redirect and the return hook of the same
	 * call; EMPTY means nothing was consumed.
	 */
	private ItemStack ruletavelkrissafio$usedTotem = ItemStack.EMPTY;

	@Redirect(
		method = "checkTotemDeathProtection",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/item/ItemStack;shrink(I)V"
		)
	)
	private void ruletavelkrissafio$captureTotemBeforeConsumption(ItemStack stack, int amount) {
		// Copying first keeps the item as it was, count included, before shrink reduces the live
		// stack.
		this.ruletavelkrissafio$usedTotem = stack.copy();
		stack.shrink(amount);
	}

	@Inject(method = "checkTotemDeathProtection", at = @At("RETURN"))
	private void ruletavelkrissafio$announceTotemUse(DamageSource damageSource, CallbackInfoReturnable<Boolean> callback) {
		// Needs both a true result and a captured stack, so the message goes out only when
		// protection fired and an item was consumed.
		if (callback.getReturnValue()
			&& !this.ruletavelkrissafio$usedTotem.isEmpty()
			&& (Object) this instanceof ServerPlayer player
		) {
			Component message = Component.translatable(
				"message.ruleta_velkrissafio.totem_popped",
				player.getDisplayName(),
				this.ruletavelkrissafio$usedTotem.getHoverName()
			).withStyle(ChatFormatting.YELLOW);

			player.level().getServer().getPlayerList().broadcastSystemMessage(message, false);
		}

		// Cleared on every return, so a totem captured in one call cannot be announced by a later
		// one.
		this.ruletavelkrissafio$usedTotem = ItemStack.EMPTY;
	}
}
