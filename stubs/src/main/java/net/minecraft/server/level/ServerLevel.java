/*
 * Stand-in for Minecraft's ServerLevel: the world on the server. It keeps block states by position
 * (air where none is set; a block's fluid is its state's), block entities with their tickers, a biome
 * per position (plains, unless an area was set to another), entities and players, and the fluid ticks
 * scheduled. Time passes only as tick() is called: each game tick runs the block entity tickers, the
 * fluid ticks that are due, random ticks (each block gets one 3 times in 4096) and every entity.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

import standin.host.Console;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final ResourceKey<Biome> DEFAULT_BIOME = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));
    private static final int RANDOM_TICKS_IN_4096 = 3;

    private final RegistryAccess registries;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, TickingBlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<BiomeArea> biomes = new ArrayList<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<ScheduledTick> fluidTicks = new ArrayList<>();
    private long gameTime;
    private int nextEntityId = 1;

    private record TickingBlockEntity(BlockEntity blockEntity, @Nullable BlockEntityTicker<BlockEntity> ticker) {
    }

    private record BiomeArea(BlockPos from, BlockPos to, Holder<Biome> biome) {
        boolean contains(BlockPos pos) {
            return pos.getX() >= Math.min(from.getX(), to.getX()) && pos.getX() <= Math.max(from.getX(), to.getX())
                    && pos.getY() >= Math.min(from.getY(), to.getY()) && pos.getY() <= Math.max(from.getY(), to.getY())
                    && pos.getZ() >= Math.min(from.getZ(), to.getZ()) && pos.getZ() <= Math.max(from.getZ(), to.getZ());
        }
    }

    private record ScheduledTick(BlockPos pos, Fluid fluid, long due) {
    }

    public ServerLevel(RegistryAccess registries) {
        this.registries = registries;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registries;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            if (state.getBlock() instanceof EntityBlock block) addBlockEntity(block, pos, state);
        } else if (blockEntities.containsKey(pos)) {
            blockEntities.get(pos).blockEntity().setBlockState(state);
        }
        state.onPlace(this, pos, old);
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            getBlockState(neighbour).handleNeighborChanged(this, neighbour, state.getBlock());
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addBlockEntity(EntityBlock block, BlockPos pos, BlockState state) {
        BlockEntity blockEntity = block.newBlockEntity(pos, state);
        if (blockEntity == null) return;
        blockEntity.setLevel(this);
        blockEntities.put(pos, new TickingBlockEntity(blockEntity, block.getTicker(this, state, (BlockEntityType) blockEntity.getType())));
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        TickingBlockEntity ticking = blockEntities.get(pos);
        return ticking == null ? null : ticking.blockEntity();
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        for (int i = biomes.size() - 1; i >= 0; i--) {
            if (biomes.get(i).contains(pos)) return biomes.get(i).biome();
        }
        return registries.lookupOrThrow(Registries.BIOME).get(DEFAULT_BIOME).orElseThrow();
    }

    /** Sets the biome of every position in the box between {@code from} and {@code to}. */
    public void setBiome(BlockPos from, BlockPos to, Holder<Biome> biome) {
        biomes.add(new BiomeArea(from, to, biome));
    }

    /** The stand-in has no clients to play it on, so it is told on the console. */
    @Override
    public void levelEvent(int type, BlockPos pos, int data) {
        Console.out("Level event " + type + " at " + pos);
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        fluidTicks.add(new ScheduledTick(pos, fluid, gameTime + delay));
    }

    /** Gives the block at {@code pos} a random tick. */
    public void randomTick(BlockPos pos) {
        getBlockState(pos).randomTick(this, pos, getRandom());
    }

    /** Adds a new entity to the world under a new id; false if it couldn't be. */
    public boolean addFreshEntity(Entity entity) {
        entity.setId(nextEntityId++);
        entities.put(entity.getId(), entity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        entities.remove(player.getId());
    }

    /** The players among the world's entities. */
    public List<ServerPlayer> players() {
        return getEntities().stream().filter(entity -> entity instanceof ServerPlayer).map(entity -> (ServerPlayer) entity).toList();
    }

    public @Nullable Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Every entity in the world, in the order they came. */
    public List<Entity> getEntities() {
        return entities.values().stream().filter(entity -> !entity.isRemoved()).toList();
    }

    /** One game tick. */
    public void tick() {
        gameTime++;
        for (Map.Entry<BlockPos, TickingBlockEntity> entry : List.copyOf(blockEntities.entrySet())) {
            TickingBlockEntity ticking = entry.getValue();
            if (ticking.ticker() != null && blockEntities.get(entry.getKey()) == ticking) {
                ticking.ticker().tick(this, entry.getKey(), ticking.blockEntity().getBlockState(), ticking.blockEntity());
            }
        }
        List<ScheduledTick> due = fluidTicks.stream().filter(scheduled -> scheduled.due() <= gameTime).toList();
        fluidTicks.removeAll(due);
        for (ScheduledTick scheduled : due) {
            FluidState fluid = getFluidState(scheduled.pos());
            if (fluid.getType() == scheduled.fluid()) fluid.tick(this, scheduled.pos(), getBlockState(scheduled.pos()));
        }
        for (BlockPos pos : List.copyOf(blocks.keySet())) {
            if (getRandom().nextInt(4096) < RANDOM_TICKS_IN_4096) randomTick(pos);
        }
        for (Entity entity : getEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
    }
}
