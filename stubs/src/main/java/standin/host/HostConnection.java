/*
 * Part of the stand-in host: a Connection over a Link. Payloads cross it encoded by the StreamCodec
 * their loader registered for that direction.
 */
package standin.host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class HostConnection extends Connection {
    private final Link link;
    private final boolean clientSide;

    public HostConnection(Link link, boolean clientSide) {
        this.link = link;
        this.clientSide = clientSide;
    }

    public Link link() {
        return link;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) Host.hooks().codec(!clientSide, id);
        if (codec == null) throw new IllegalArgumentException("No codec is registered for the payload " + id);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        byte[] encoded = new byte[buffer.readableBytes()];
        buffer.readBytes(encoded);
        link.send(Link.PAYLOAD, write(out -> {
            out.writeUTF(id.toString());
            out.write(encoded);
        }));
    }

    /** Decodes a PAYLOAD frame that arrived at this end. */
    public CustomPacketPayload decode(byte[] body) {
        return read(body, in -> {
            Identifier id = Identifier.parse(in.readUTF());
            var codec = Host.hooks().codec(clientSide, id);
            if (codec == null) throw new IllegalStateException("Received the unknown payload " + id);
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            buffer.writeBytes(in.readAllBytes());
            CustomPacketPayload payload = codec.decode(buffer);
            if (buffer.isReadable()) throw new IllegalStateException("The payload " + id + " left " + buffer.readableBytes() + " bytes unread");
            return payload;
        });
    }

    /**
     * Minecraft's Connection.disconnect takes a reason Component and records it for the listener,
     * whereas this one takes no reason and only closes the link.
     */
    @Override
    public void disconnect() {
        link.close();
    }

    /** Frame bodies: written with DataOutputStream, read with DataInputStream. */
    public interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    public interface Reading<T> {
        T read(DataInputStream in) throws IOException;
    }

    public static <T> T read(byte[] body, Reading<T> reading) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(body))) {
            return reading.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static byte[] write(Body body) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            body.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
