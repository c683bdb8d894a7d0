/*
 * Part of the stand-in host: console commands on the world of the server the player is in (the
 * integrated server of a singleplayer world; on a dedicated server, its own world from its console),
 * run on the server thread: set blocks and biomes, summon mobs, place players, let time pass, give
 * random ticks, spawn naturally, kill, hit, use items, let mobs fall, path types and inspection; give
 * stacks with components and work them (through a slot, split, copy, compare), equip mobs, save and
 * load them. Each prints the entities it added or removed. On the client, render shows what the
 * client's renderers make of an entity, a block entity or an item.
 */
package standin.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Console commands that act on the world of whichever server the supplier given to register
 * returns, plus a client-only render command. A world command first goes to playerThread, the
 * client thread on the client and the calling thread on a dedicated server, which asks the
 * supplier for the current host and hands the work to that server's executor, so the world is
 * touched only on the server thread. world lists the entities before and after the action and
 * prints those that appeared or disappeared. Arguments are split on whitespace and read by the
 * pos, entity, player, itemStack and blockState helpers, which throw on bad input. render stays on
 * the client thread and reads world state through onServer, which blocks until the server has run
 * the read.
 */
public final class WorldCommands {
    /** The light an item is drawn with: full block and sky light. */
    private static final int FULL_BRIGHT = 0xF000F0;

    private static Supplier<@Nullable ServerHost> host;
    /** The thread that knows which server the player is in (the client's), where a command goes first, in turn with joining and leaving. */
    private static Executor playerThread;

    private WorldCommands() {
    }

    /** Registers the commands on the world of the server {@code host} gives (none while it gives none); on the client, render too. */
    static void register(Supplier<@Nullable ServerHost> host, boolean client) {
        WorldCommands.host = host;
        playerThread = client ? task -> Minecraft.getInstance().execute(task) : Runnable::run;
        world("setblock", "X Y Z BLOCK[PROPERTY=VALUE,...]", WorldCommands::setBlock);
        world("biome", "BIOME X1 Y1 Z1 X2 Y2 Z2", WorldCommands::biome);
        world("summon", "ENTITY X Y Z", WorldCommands::summon);
        world("player", "NAME X Y Z [survival|creative|spectator]", WorldCommands::player);
        world("tick", "N", (level, args) -> {
            int ticks = Integer.parseInt(args[0]);
            for (int i = 0; i < ticks; i++) level.tick();
            Console.out("Ticked " + ticks + ", game time " + level.getGameTime());
        });
        world("randomtick", "X Y Z", (level, args) -> {
            BlockPos pos = pos(args, 0);
            level.randomTick(pos);
            Console.out("Random tick at " + pos + ", block now " + describe(level.getBlockState(pos)));
        });
        world("spawn", "X Y Z", WorldCommands::naturalSpawn);
        world("kill", "VICTIM KILLER", WorldCommands::kill);
        world("hit", "MOB [PLAYER]", WorldCommands::hit);
        world("use", "ITEM MOB [PLAYER]", WorldCommands::use);
        world("fall", "MOB BLOCKS", WorldCommands::fall);
        world("pathtype", "X Y Z MOB", (level, args) -> {
            Mob mob = entity(level, args[3], Mob.class);
            BlockPos pos = pos(args, 0);
            Console.out("Path type at " + pos + " for " + name(mob) + ": "
                    + new WalkNodeEvaluator().getPathTypeOfMob(new PathfindingContext(level, mob), pos.getX(), pos.getY(), pos.getZ(), mob));
        });
        world("inspect", "X Y Z | ENTITY", WorldCommands::inspect);
        world("give", "ITEM[COMPONENT={...},...] COUNT [PLAYER]", WorldCommands::give);
        world("stack", "slot | split N | copy | compare ITEM[COMPONENT={...},...] [PLAYER]", WorldCommands::stack);
        world("equip", "MOB SLOT ITEM[COMPONENT={...},...]", (level, args) -> {
            LivingEntity mob = entity(level, args[0], LivingEntity.class);
            mob.setItemSlot(EquipmentSlot.byName(args[1]), itemStack(args[2], 1));
            Console.out(describe(mob));
        });
        world("save", "ENTITY", WorldCommands::saveAndLoad);
        if (client) Console.register("render", "entity ENTITY | block X Y Z | item ITEM", playerThread, WorldCommands::render);
    }

    /** A command on the world, on the server thread; it then prints the entities that came and went. */
    private static void world(String name, String usage, BiConsumer<ServerLevel, String[]> action) {
        Console.register(name, usage, task -> playerThread.execute(() -> {
            ServerHost current = host.get();
            if (current == null) Console.out("No world here: join a singleplayer world, or type " + name + " into the dedicated server's console");
            else current.server().execute(task);
        }), args -> {
            ServerLevel level = host.get().level();
            List<Entity> before = level.getEntities();
            action.accept(level, args.isEmpty() ? new String[0] : args.split("\\s+"));
            List<Entity> after = level.getEntities();
            for (Entity entity : before) if (!after.contains(entity)) Console.out("Removed " + describe(entity));
            for (Entity entity : after) if (!before.contains(entity)) Console.out("Added " + describe(entity));
        });
    }

    private static void setBlock(ServerLevel level, String[] args) {
        BlockPos pos = pos(args, 0);
        level.setBlockAndUpdate(pos, blockState(args[3]));
        Console.out("Block at " + pos + ": " + describe(level.getBlockState(pos)));
    }

    private static void biome(ServerLevel level, String[] args) {
        Holder<Biome> biome = level.registryAccess().lookupOrThrow(Registries.BIOME).get(ResourceKey.create(Registries.BIOME, Identifier.parse(args[0])))
                .orElseThrow(() -> new IllegalArgumentException("No biome " + args[0]));
        level.setBiome(pos(args, 1), pos(args, 4), biome);
        Console.out("Biome from " + pos(args, 1) + " to " + pos(args, 4) + ": " + key(biome));
    }

    /** As the summon command does: the mob is set up as it spawns. */
    private static void summon(ServerLevel level, String[] args) {
        Entity entity = registered(BuiltInRegistries.ENTITY_TYPE, args[0], "entity type").create(level, EntitySpawnReason.COMMAND);
        if (entity == null) throw new IllegalArgumentException("Can't summon " + args[0]);
        entity.setPos(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
        // The game's summon command finalizes with the local difficulty at the mob's position,
        // while here finalizeSpawn gets a DifficultyInstance built with no arguments and no spawn
        // group data.
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, new DifficultyInstance(), EntitySpawnReason.COMMAND, null);
        level.addFreshEntity(entity);
    }

    /** Moves a player (the one who joined, or a player the host adds under a new name) and sets their game mode. */
    private static void player(ServerLevel level, String[] args) {
        ServerPlayer player = level.players().stream().filter(p -> p.getName().getString().equals(args[0])).findFirst().orElse(null);
        if (player == null) {
            player = new ServerPlayer(level, args[0]);
            level.addNewPlayer(player);
        }
        player.setPos(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
        if (args.length > 4) player.setGameMode(GameType.valueOf(args[4].toUpperCase(Locale.ROOT)));
        Console.out("Player " + describe(player));
    }

    private static void naturalSpawn(ServerLevel level, String[] args) {
        BlockPos pos = pos(args, 0);
        int before = level.getEntities().size();
        EntityType<?> tried = NaturalSpawner.spawnAt(level, pos);
        Console.out("Natural spawn at " + pos + " in " + key(level.getBiome(pos)) + ": "
                + (tried == null ? "the biome has no spawns" : "tried " + BuiltInRegistries.ENTITY_TYPE.getKey(tried) + ", " + (level.getEntities().size() - before) + " spawned"));
    }

    /** The killer deals the victim a deadly blow; what the victim drops is told. */
    private static void kill(ServerLevel level, String[] args) {
        LivingEntity victim = entity(level, args[0], LivingEntity.class);
        LivingEntity killer = entity(level, args[1], LivingEntity.class);
        List<Entity> before = level.getEntities();
        victim.hurtServer(level, killer instanceof Player player ? level.damageSources().playerAttack(player) : level.damageSources().mobAttack(killer),
                Float.MAX_VALUE);
        List<String> drops = level.getEntities().stream().filter(entity -> entity instanceof ItemEntity && !before.contains(entity))
                .map(entity -> ((ItemEntity) entity).getItem().toString()).toList();
        Console.out(name(killer) + (victim.isRemoved() ? " killed " : " didn't kill ") + name(victim) + ", drops: " + (drops.isEmpty() ? "nothing" : String.join(", ", drops)));
    }

    /** A player's hit with what they hold (bare-handed unless they were given an item). */
    private static void hit(ServerLevel level, String[] args) {
        LivingEntity target = entity(level, args[0], LivingEntity.class);
        ServerPlayer player = player(level, args, 1);
        float health = target.getHealth();
        // The damage is only the player's attack damage attribute value, unlike the game's player
        // attack, which also applies the attack strength scale, critical hits and enchantment
        // bonuses.
        target.hurtServer(level, level.damageSources().playerAttack(player), (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
        Console.out(name(player) + " hit " + name(target) + (player.getMainHandItem().isEmpty() ? " bare-handed" : " holding " + player.getMainHandItem())
                + ": health " + health + " to " + target.getHealth());
    }

    /** A player takes the item in their main hand and uses it on a mob. */
    private static void use(ServerLevel level, String[] args) {
        ItemStack stack = new ItemStack(registered(BuiltInRegistries.ITEM, args[0], "item"));
        Mob mob = entity(level, args[1], Mob.class);
        ServerPlayer player = player(level, args, 2);
        player.setMainHandItem(stack);
        boolean used = mob.interact(player);
        Console.out(name(player) + " used " + stack + " on " + name(mob) + ": " + (used ? "taken" : "nothing happened") + ", now holding " + player.getMainHandItem());
    }

    /** Lifts a mob and lets time pass until it lands (at most a minute). */
    private static void fall(ServerLevel level, String[] args) {
        LivingEntity mob = entity(level, args[0], LivingEntity.class);
        double height = Double.parseDouble(args[1]);
        float health = mob.getHealth();
        mob.setPos(mob.getX(), mob.getY() + height, mob.getZ());
        mob.setDeltaMovement(0, 0, 0);
        int ticks = 0;
        do {
            level.tick();
            ticks++;
        } while (!mob.isRemoved() && !mob.onGround() && ticks < 1200);
        Console.out(name(mob) + " fell " + height + " blocks in " + ticks + " ticks: health " + health + " to " + mob.getHealth());
    }

    /** Puts a new stack in the player's main hand. */
    private static void give(ServerLevel level, String[] args) {
        ServerPlayer player = player(level, args, 2);
        // The game's give command adds the stack to the inventory or drops it, but here it
        // replaces whatever the main hand held, and the old stack is lost.
        player.setMainHandItem(itemStack(args[0], Integer.parseInt(args[1])));
        Console.out(name(player) + " now holds " + player.getMainHandItem());
    }

    /** The player works the stack in their main hand: puts it into a slot and takes it back, splits some off, copies it or compares it with another. */
    private static void stack(ServerLevel level, String[] args) {
        ServerPlayer player = player(level, args, args[0].equals("split") || args[0].equals("compare") ? 2 : 1);
        ItemStack held = player.getMainHandItem();
        String before = held.toString();
        String result = switch (args[0]) {
            case "slot" -> {
                Slot slot = new Slot();
                if (!slot.mayPlace(held)) yield "the slot won't take it";
                slot.set(held);
                ItemStack taken = slot.getItem();
                slot.set(ItemStack.EMPTY);
                slot.onTake(player, taken);
                player.setMainHandItem(taken);
                yield "put it into a slot and took back " + taken;
            }
            case "split" -> "split off " + held.split(Integer.parseInt(args[1]));
            case "copy" -> "copied " + held.copy();
            case "compare" -> {
                ItemStack other = itemStack(args[1], 1);
                boolean same = ItemStack.isSameItemSameComponents(held, other);
                yield (same ? "same item and components as " : "not the same as ") + other;
            }
            default -> throw new IllegalArgumentException("No stack action " + args[0]);
        };
        Console.out(name(player) + " had " + before + ", " + result + ", now holds " + player.getMainHandItem());
    }

    /** Saves an entity and loads it back as a new one in its place, as when its chunk is unloaded and loaded again. */
    private static void saveAndLoad(ServerLevel level, String[] args) {
        Entity entity = entity(level, args[0], Entity.class);
        Entity loaded = entity.getType().create(level, EntitySpawnReason.LOAD);
        if (loaded == null) throw new IllegalArgumentException("Can't load a " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        CompoundTag tag = entity.saveWithoutId(new CompoundTag());
        entity.discard();
        loaded.load(tag);
        level.addFreshEntity(loaded);
        Console.out("Saved " + name(entity) + " as " + tag + ", loaded it as " + name(loaded));
    }

    private static void inspect(ServerLevel level, String[] args) {
        if (args.length < 3) {
            Entity entity = entity(level, args[0], Entity.class);
            String brain = entity instanceof Mob mob ? "; brain: sensors " + mob.getBrain().getSensors() + ", activities "
                    + mob.getBrain().getActivities().stream().map(activity -> activity.activity().toString()).toList() : "";
            Console.out(describe(entity) + brain);
            return;
        }
        BlockPos pos = pos(args, 0);
        FluidState fluid = level.getFluidState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Console.out("At " + pos + " in " + key(level.getBiome(pos)) + ": block " + describe(level.getBlockState(pos))
                + ", fluid " + (fluid.isEmpty() ? "none" : BuiltInRegistries.FLUID.getKey(fluid.getType()) + (fluid.isSource() ? " source" : " flowing " + fluid.getAmount()))
                + (blockEntity == null ? "" : ", block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType())));
        for (Entity entity : level.getEntities()) if (entity.blockPosition().equals(pos)) Console.out("  " + describe(entity));
    }

    /** On the client thread: what the client's renderers submit for an entity, a block entity or an item. */
    private static void render(String args) {
        String[] parts = args.split("\\s+");
        switch (parts[0]) {
            case "entity" -> Console.out(onServer(level -> {
                Entity entity = entity(level, parts[1], Entity.class);
                return "Entity " + name(entity) + ": " + renderEntity(entity);
            }));
            case "block" -> {
                BlockPos pos = pos(parts, 1);
                Console.out("Block entity at " + pos + ": " + onServer(level -> renderBlockEntity(level.getBlockEntity(pos))));
            }
            case "item" -> Console.out("Item " + parts[1] + ": " + renderItem(Identifier.parse(parts[1])));
            default -> Console.out("Usage: render entity ENTITY | block X Y Z | item ITEM");
        }
    }

    /** Reads the world on the server thread, where it changes. */
    private static String onServer(Function<ServerLevel, String> read) {
        ServerHost current = host.get();
        if (current == null) return "no world here: join a singleplayer world";
        return CompletableFuture.supplyAsync(() -> read.apply(current.level()), current.server()).join();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String renderEntity(Entity entity) {
        EntityRenderer<? super Entity, ?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        EntityRenderState state = renderer.createRenderState(entity, 0);
        return renderer.getClass().getSimpleName() + (renderer instanceof LivingEntityRenderer living ? ", texture " + living.getTextureLocation((LivingEntityRenderState) state) : "")
                + ", block light " + state.lightCoords;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String renderBlockEntity(@Nullable BlockEntity blockEntity) {
        if (blockEntity == null) return "none";
        BlockEntityRenderer renderer = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()).get(blockEntity.getType());
        if (renderer == null) return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType()) + " has no renderer";
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, 0);
        Submitted submitted = new Submitted();
        renderer.submit(state, new PoseStack(), submitted);
        return renderer.getClass().getSimpleName() + " submitted " + submitted;
    }

    /** Draws the item's special model, as its item model file (assets/NAMESPACE/items/PATH.json) names it. */
    private static String renderItem(Identifier item) {
        URL url = WorldCommands.class.getClassLoader().getResource("assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json");
        if (url == null) return "no item model";
        JsonObject model;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            model = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!Identifier.parse(model.get("type").getAsString()).equals(Identifier.withDefaultNamespace("special"))) return "no special model";
        JsonObject special = model.getAsJsonObject("model");
        var codec = SpecialModelRenderers.ID_MAPPER.get(Identifier.parse(special.get("type").getAsString()));
        if (codec == null) return "special model " + special.get("type").getAsString() + " isn't registered";
        SpecialModelRenderer<?> renderer = codec.parse(special).bake(new SpecialModelRenderer.BakingContext() { });
        if (!(renderer instanceof NoDataSpecialModelRenderer noData)) return "special model " + special.get("type").getAsString() + " draws nothing here";
        Submitted submitted = new Submitted();
        noData.submit(new PoseStack(), submitted, FULL_BRIGHT, 0, false, 0);
        return "special model " + special.get("type").getAsString() + ", " + renderer.getClass().getSimpleName() + " submitted " + submitted;
    }

    /** Takes what a renderer submits: each piece of geometry by its render type, its quads named by the face of a unit cube they lie on. */
    private static final class Submitted implements SubmitNodeCollector {
        private final List<String> pieces = new ArrayList<>();

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
            List<Vector3f> vertices = new ArrayList<>();
            renderer.render(poseStack.last(), new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, Vector3fc position) {
                    vertices.add(pose.pose().transformPosition(new Vector3f(position)));
                    return this;
                }

                @Override
                public VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y) {
                    Vector2f at = pose.transformPosition(x, y, new Vector2f());
                    vertices.add(new Vector3f(at.x, at.y, 0));
                    return this;
                }

                /** Only where the vertices lie is kept. */
                @Override
                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer setColor(int argb) {
                    return this;
                }
            });
            List<String> faces = new ArrayList<>();
            for (int i = 0; i + 4 <= vertices.size(); i += 4) faces.add(face(vertices.subList(i, i + 4)));
            pieces.add(renderType.name() + " with " + faces.size() + " faces: " + String.join(", ", faces));
        }

        private static String face(List<Vector3f> quad) {
            for (int axis = 0; axis < 3; axis++) {
                int along = axis;
                float at = quad.getFirst().get(axis);
                if (quad.stream().allMatch(vertex -> vertex.get(along) == at)) {
                    int step = at > 0.5F ? 1 : -1;
                    for (Direction direction : Direction.values()) {
                        if ((axis == 0 ? direction.getStepX() : axis == 1 ? direction.getStepY() : direction.getStepZ()) == step) return direction.name().toLowerCase(Locale.ROOT);
                    }
                }
            }
            return "a quad off the cube's faces";
        }

        @Override
        public String toString() {
            return pieces.isEmpty() ? "nothing" : String.join("; ", pieces);
        }
    }

    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    private static <T> T registered(Registry<T> registry, String id, String what) {
        T value = registry.getValue(Identifier.parse(id));
        if (value == null) throw new IllegalArgumentException("No " + what + " " + id);
        return value;
    }

    /** "ID" or "#ID" of an entity, or a player's name. */
    private static <T> T entity(ServerLevel level, String reference, Class<T> type) {
        // The game's entity arguments take selectors, names or UUIDs, but here only a numeric
        // entity id, with or without a leading #, or an exact player name is read; "#Steve" is
        // compared as a name with its # kept, so it finds no player.
        String id = reference.startsWith("#") ? reference.substring(1) : reference;
        Entity entity = id.chars().allMatch(Character::isDigit) ? level.getEntity(Integer.parseInt(id))
                : level.players().stream().filter(player -> player.getName().getString().equals(reference)).findFirst().orElse(null);
        if (!type.isInstance(entity)) throw new IllegalArgumentException(entity == null ? "No entity " + reference : name(entity) + " isn't a " + type.getSimpleName());
        return type.cast(entity);
    }

    /** The player named at {@code args[index]}, else the first in the world. */
    private static ServerPlayer player(ServerLevel level, String[] args, int index) {
        if (args.length > index) return entity(level, args[index], ServerPlayer.class);
        if (level.players().isEmpty()) throw new IllegalArgumentException("No player in the world");
        return level.players().getFirst();
    }

    /** A stack as ITEM[COMPONENT={...},...], with custom_data={KEY:VALUE,...} and enchantments={ENCHANTMENT:LEVEL,...}. */
    private static ItemStack itemStack(String text, int count) {
        int bracket = text.indexOf('[');
        ItemStack stack = new ItemStack(registered(BuiltInRegistries.ITEM, bracket < 0 ? text : text.substring(0, bracket), "item"), count);
        // Only custom_data and enchantments are read, and any other component name throws, unlike
        // the game's item argument, which takes any component as SNBT. Entries are KEY:VALUE split
        // at the last colon, so minecraft:sharpness:5 gives the id minecraft:sharpness and level
        // 5. custom_data values stay plain strings.
        Matcher component = Pattern.compile("(?:minecraft:)?(\\w+)=\\{([^}]*)}").matcher(bracket < 0 ? "" : text.substring(bracket));
        while (component.find()) {
            Map<String, String> entries = new LinkedHashMap<>();
            for (String entry : component.group(2).split(",")) {
                int colon = entry.lastIndexOf(':');
                if (colon > 0) entries.put(entry.substring(0, colon), entry.substring(colon + 1));
            }
            switch (component.group(1)) {
                case "custom_data" -> stack.set(DataComponents.CUSTOM_DATA, new CustomData(Map.copyOf(entries)));
                case "enchantments" -> {
                    Map<Enchantment, Integer> levels = new LinkedHashMap<>();
                    entries.forEach((id, enchantmentLevel) -> levels.put(registered(BuiltInRegistries.ENCHANTMENT, id, "enchantment"), Integer.parseInt(enchantmentLevel)));
                    stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(levels));
                }
                default -> throw new IllegalArgumentException("No component " + component.group(1));
            }
        }
        return stack;
    }

    private static BlockState blockState(String text) {
        int bracket = text.indexOf('[');
        Block block = registered(BuiltInRegistries.BLOCK, bracket < 0 ? text : text.substring(0, bracket), "block");
        BlockState state = block.defaultBlockState();
        if (bracket < 0) return state;
        for (String setting : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] nameAndValue = setting.split("=", 2);
            Property<?> property = state.getValues().keySet().stream().filter(p -> p.getName().equals(nameAndValue[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(text + ": no property " + nameAndValue[0]));
            state = withValue(state, property, nameAndValue[1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        for (T possible : property.getPossibleValues()) {
            if (possible.toString().equals(value)) return state.setValue(property, possible);
        }
        throw new IllegalArgumentException(property + " can't be " + value);
    }

    private static String describe(BlockState state) {
        String properties = state.getValues().entrySet().stream().map(entry -> entry.getKey().getName() + "=" + entry.getValue()).sorted()
                .collect(Collectors.joining(","));
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()) + (properties.isEmpty() ? "" : "[" + properties + "]");
    }

    private static String name(Entity entity) {
        return entity instanceof ServerPlayer player ? player.getName().getString() : "#" + entity.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
    }

    static String describe(Entity entity) {
        StringBuilder out = new StringBuilder(name(entity));
        if (entity instanceof ServerPlayer player) out.append(" #").append(player.getId()).append(" (").append(player.gameMode().name().toLowerCase(Locale.ROOT)).append(")");
        out.append(String.format(Locale.ROOT, " at %.2f, %.2f, %.2f", entity.getX(), entity.getY(), entity.getZ()));
        if (entity instanceof ItemEntity item) out.append(": ").append(item.getItem());
        if (entity instanceof LivingEntity living) {
            out.append(": health ").append(living.getHealth()).append("/").append(living.getMaxHealth());
            if (living instanceof Frog frog) out.append(", variant ").append(key(frog.getVariant()));
            if (living instanceof Tadpole tadpole) out.append(", age ").append(tadpole.getAge());
            if (!living.getMainHandItem().isEmpty()) out.append(", holding ").append(living.getMainHandItem());
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot != EquipmentSlot.MAINHAND && !living.getItemBySlot(slot).isEmpty()) out.append(", ").append(slot.getName()).append(" ").append(living.getItemBySlot(slot));
            }
            for (MobEffectInstance effect : living.getActiveEffects()) {
                out.append(", effect ").append(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value())).append(" ").append(effect.getAmplifier())
                        .append(" for ").append(effect.getDuration()).append(" ticks");
            }
        }
        return out.toString();
    }

    private static String key(Holder<?> holder) {
        return holder instanceof Holder.Reference<?> reference ? reference.key().identifier().toString() : String.valueOf(holder.value());
    }
}
