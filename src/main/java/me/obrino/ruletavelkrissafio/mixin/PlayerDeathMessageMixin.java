/*
 * Intercepts the death message that ServerPlayer.die builds and recolours it red. It also sends
 * that message in a RuletaDeathAnimationPayload to each online player who may see it under the
 * dead player's team death-message visibility. The red copy is returned, so die goes on with the
 * styled text.
 */
package me.obrino.ruletavelkrissafio.mixin;

import me.obrino.ruletavelkrissafio.RuletaDeathAnimationPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerPlayer.class)
abstract class PlayerDeathMessageMixin {
	@Redirect(
		method = "die",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/damagesource/CombatTracker;getDeathMessage()Lnet/minecraft/network/chat/Component;"
		)
	)
	private Component ruletavelkrissafio$styleDeathMessageRed(CombatTracker combatTracker) {
		// copy() gives a separate mutable component, so the red style is applied without touching
		// the tracker's own result.
		Component deathMessage = combatTracker.getDeathMessage().copy().withStyle(ChatFormatting.RED);
		ServerPlayer deadPlayer = (ServerPlayer) (Object) this;

		// The payload is sent only when the player's level is a ServerLevel; in any case the red
		// message is returned.
		if (deadPlayer.level() instanceof ServerLevel level) {
			MinecraftServer server = level.getServer();
			PlayerList playerList = server.getPlayerList();
			PlayerTeam ownTeam = deadPlayer.getTeam();
			// A player with no team is treated as ALWAYS, so every online player can receive it.
			Team.Visibility visibility = ownTeam == null ? Team.Visibility.ALWAYS : ownTeam.getDeathMessageVisibility();

			for (ServerPlayer recipient : playerList.getPlayers()) {
				boolean shouldReceive = switch (visibility) {
					case ALWAYS -> true;
					case NEVER -> false;
					// Teams compare by reference: HIDE_FOR_OTHER_TEAMS sends only to members of
					// the same team, including the dead player, and HIDE_FOR_OWN_TEAM sends only
					// to everyone else.
					case HIDE_FOR_OTHER_TEAMS -> recipient.getTeam() == ownTeam;
					case HIDE_FOR_OWN_TEAM -> recipient.getTeam() != ownTeam;
				};

				// canSend leaves out recipients whose client has not registered this payload type.
				if (shouldReceive && ServerPlayNetworking.canSend(recipient, RuletaDeathAnimationPayload.TYPE)) {
					ServerPlayNetworking.send(recipient, new RuletaDeathAnimationPayload(deathMessage));
				}
			}
		}

		return deathMessage;
	}
}
