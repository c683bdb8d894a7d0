/*
 * Stand-in for Minecraft's FrogVariant: a look a frog can have, read from
 * data/<namespace>/frog_variant/<name>.json as {"asset_id": "<namespace>:<texture path>"}.
 */
package net.minecraft.world.entity.animal.frog;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public record FrogVariant(Identifier assetId) {
    public static final Codec<FrogVariant> DIRECT_CODEC = json -> {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("asset_id")) throw new IllegalArgumentException("no asset_id in " + json);
        return new FrogVariant(Identifier.parse(json.getAsJsonObject().get("asset_id").getAsString()));
    };
}
