/*
 * Lists the three frog families and maps each one to its registered frog type, tadpole type and
 * frogspawn block, so code holding only a family can create the matching entity or block; CODEC
 * reads and writes a family by its lowercase name.
 */
package com.ixrolio.morefrogs.entities;

import com.ixrolio.morefrogs.registry.MFBlocks;
import com.ixrolio.morefrogs.registry.MFEntities;
import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.level.block.Block;

public enum FrogFamily implements StringRepresentable {
    OVERWORLD("overworld"),
    NETHER("nether"),
    END("end");

    /**
     * Encodes through getSerializedName, so the strings overworld, nether and end are the stored
     * form, and existing encoded data must contain those exact strings to decode.
     */
    public static final Codec<FrogFamily> CODEC = StringRepresentable.fromEnum(FrogFamily::values);

    private final String name;

    FrogFamily(String name) {
        this.name = name;
    }

    public EntityType<? extends Frog> frog() {
        // Each case calls get() on the registry entry when the method runs instead of caching it,
        // and the switch has no default, so a new family needs a case here and in the two methods
        // below.
        return switch (this) {
            case OVERWORLD -> MFEntities.OVERWORLD_FROG.get();
            case NETHER -> MFEntities.NETHER_FROG.get();
            case END -> MFEntities.END_FROG.get();
        };
    }

    public EntityType<? extends Tadpole> tadpole() {
        return switch (this) {
            case OVERWORLD -> MFEntities.OVERWORLD_TADPOLE.get();
            case NETHER -> MFEntities.NETHER_TADPOLE.get();
            case END -> MFEntities.END_TADPOLE.get();
        };
    }

    public Block frogspawn() {
        return switch (this) {
            case OVERWORLD -> MFBlocks.OVERWORLD_FROGSPAWN.get();
            case NETHER -> MFBlocks.NETHER_FROGSPAWN.get();
            case END -> MFBlocks.END_FROGSPAWN.get();
        };
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
