/*
 * Server-side block entity that, once every CHECK_INTERVAL ticks, gives Darkness to every
 * non-spectator player inside a box around the block. The box spreads RADIUS blocks sideways and
 * below, and reaches up to the top of the world. Because the effect lasts longer than the gap
 * between checks, it stays on while a player remains inside and runs out soon after they leave.
 */
package com.ixrolio.morefrogs.blocks.entities;

import com.ixrolio.morefrogs.registry.MFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class SkyboxBlockEntity extends BlockEntity {
    /**
     * This distance is added on every side of the block's own cube, so the box is 31 blocks wide
     * before its top is raised.
     */
    public static final int RADIUS = 15;
    /**
     * Checks run once every 20 game ticks for each skybox.
     */
    private static final int CHECK_INTERVAL = 20;
    /**
     * At 50 ticks, the effect outlasts the 20-tick gap between checks, so it never lapses between
     * two checks.
     */
    private static final int EFFECT_TICKS = 50;

    public SkyboxBlockEntity(BlockPos pos, BlockState state) {
        super(MFBlockEntities.SKYBOX.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SkyboxBlockEntity skybox) {
        // Offset by position so skyboxes don't all check on the same tick
        if (Math.floorMod(level.getGameTime() + pos.asLong(), CHECK_INTERVAL) != 0
                || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Only the top of the box is changed, to level.getMaxY() + 1. A player far above the
        // block, up to the build limit, is still caught, while the bottom stays 15 blocks below
        // the block.
        AABB area = new AABB(pos).inflate(RADIUS)
                .setMaxY(level.getMaxY() + 1);
        for (ServerPlayer player : serverLevel.players()) {
            if (!player.isSpectator() && area.intersects(player.getBoundingBox())) {
                // The effect has amplifier 0, is not ambient and shows no particles, but its icon
                // is visible. Adding it again on each check renews the duration.
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, EFFECT_TICKS, 0,
                        false, false, true));
            }
        }
    }
}
