/*
 * Registers six mob types in the creature category: a frog and a tadpole for each of the nether,
 * end and overworld families. Each builder pairs a constructor reference with a hitbox and a
 * tracking range, and for frogs also a passenger attachment point. Only the nether pair is fire
 * immune. The returned suppliers are read inside the spawn egg and tadpole bucket factories in
 * MFItems.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.entities.EndFrog;
import com.ixrolio.morefrogs.entities.EndTadpole;
import com.ixrolio.morefrogs.entities.NetherFrog;
import com.ixrolio.morefrogs.entities.NetherTadpole;
import com.ixrolio.morefrogs.entities.OverworldFrog;
import com.ixrolio.morefrogs.entities.OverworldTadpole;
import com.ixrolio.morefrogs.platform.Services;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;

public final class MFEntities {

    /**
     * Fire immune, unlike the end and overworld frogs; the hitbox is 0.5 wide and 0.5 tall, the
     * passenger attachment offset is (0, 0.375, -0.25), and the client tracking range is 10
     * chunks.
     */
    public static final Supplier<EntityType<NetherFrog>> NETHER_FROG =
            Services.REGISTRY.registerEntity(
                    "nether_frog",
                    EntityType.Builder.of(NetherFrog::new, MobCategory.CREATURE)
                            .fireImmune()
                            .sized(0.5F, 0.5F)
                            .passengerAttachments(new Vec3(0.0D, 0.375, -0.25D))
                            .clientTrackingRange(10));

    /**
     * This uses the same hitbox, attachment and range as the nether frog but has no fire immunity;
     * all three frogs share these numbers, so resizing one leaves the others unchanged.
     */
    public static final Supplier<EntityType<EndFrog>> END_FROG =
            Services.REGISTRY.registerEntity(
                    "end_frog",
                    EntityType.Builder.of(EndFrog::new, MobCategory.CREATURE)
                            .sized(0.5F, 0.5F)
                            .passengerAttachments(new Vec3(0.0D, 0.375, -0.25D))
                            .clientTrackingRange(10));

    public static final Supplier<EntityType<OverworldFrog>> OVERWORLD_FROG =
            Services.REGISTRY.registerEntity(
                    "overworld_frog",
                    EntityType.Builder.of(OverworldFrog::new, MobCategory.CREATURE)
                            .sized(0.5F, 0.5F)
                            .passengerAttachments(new Vec3(0.0D, 0.375, -0.25D))
                            .clientTrackingRange(10));

    /**
     * Tadpoles are smaller at 0.4 wide by 0.3 tall, with an explicit eye height of 0.19500001 and
     * no passenger attachment; only the nether tadpole ignores fire.
     */
    public static final Supplier<EntityType<NetherTadpole>> NETHER_TADPOLE =
            Services.REGISTRY.registerEntity(
                    "nether_tadpole",
                    EntityType.Builder.of(NetherTadpole::new, MobCategory.CREATURE)
                            .fireImmune()
                            .sized(0.4F, 0.3F)
                            .eyeHeight(0.19500001F)
                            .clientTrackingRange(10));

    public static final Supplier<EntityType<EndTadpole>> END_TADPOLE =
            Services.REGISTRY.registerEntity(
                    "end_tadpole",
                    EntityType.Builder.of(EndTadpole::new, MobCategory.CREATURE)
                            .sized(0.4F, 0.3F)
                            .eyeHeight(0.19500001F)
                            .clientTrackingRange(10));

    public static final Supplier<EntityType<OverworldTadpole>> OVERWORLD_TADPOLE =
            Services.REGISTRY.registerEntity(
                    "overworld_tadpole",
                    EntityType.Builder.of(OverworldTadpole::new, MobCategory.CREATURE)
                            .sized(0.4F, 0.3F)
                            .eyeHeight(0.19500001F)
                            .clientTrackingRange(10));

    private MFEntities() {
    }

    /**
     * Calling this loads the class, so all six entity registrations above run.
     */
    public static void init() {
    }
}
