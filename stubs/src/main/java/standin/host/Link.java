/*
 * Part of the stand-in host: the transport under a client-server connection. Frames (a kind byte and a
 * body) cross either a loopback TCP socket (a dedicated server) or a pair of in-process queues (the
 * integrated server of a singleplayer world); each side reads them on its own network thread.
 */
package standin.host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Link {
    public static final int HELLO = 0;
    public static final int WELCOME = 1;
    public static final int PAYLOAD = 2;
    public static final int TEXT = 3;
    public static final int COMMAND = 4;

    /** What a side does with the frames it receives. */
    public interface Receiver {
        void frame(int kind, byte[] body);

        void closed();
    }

    protected volatile Receiver receiver;
    protected final AtomicBoolean closed = new AtomicBoolean();

    public void start(Receiver receiver) {
        this.receiver = receiver;
    }

    public abstract void send(int kind, byte[] body);

    public abstract void close();

    public boolean isOpen() {
        return !closed.get();
    }

    /** Two linked ends in this process. */
    public static Link[] pair() {
        Local a = new Local("Client network");
        Local b = new Local("Server network");
        a.peer = b;
        b.peer = a;
        return new Link[] {a, b};
    }

    public static Link socket(Socket socket) throws IOException {
        return new Tcp(socket);
    }

    private static final class Local extends Link {
        private final ExecutorService thread;
        private Local peer;

        Local(String name) {
            thread = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            });
        }

        @Override
        public void send(int kind, byte[] body) {
            if (closed.get()) throw new IllegalStateException("The connection is closed");
            peer.thread.execute(() -> {
                if (!peer.closed.get()) peer.receiver.frame(kind, body);
            });
        }

        @Override
        public void close() {
            for (Local end : new Local[] {this, peer}) {
                if (end.closed.compareAndSet(false, true)) {
                    end.thread.execute(() -> end.receiver.closed());
                    end.thread.shutdown();
                }
            }
        }
    }

    private static final class Tcp extends Link {
        private final Socket socket;
        private final DataOutputStream out;
        private final DataInputStream in;

        Tcp(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
            this.in = new DataInputStream(socket.getInputStream());
        }

        @Override
        public void start(Receiver receiver) {
            super.start(receiver);
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        int length = in.readInt();
                        int kind = in.readUnsignedByte();
                        byte[] body = in.readNBytes(length);
                        if (body.length < length) throw new EOFException();
                        receiver.frame(kind, body);
                    }
                } catch (IOException e) {
                    // the other end went away
                }
                close();
                receiver.closed();
            }, "Network " + socket.getRemoteSocketAddress());
            reader.setDaemon(true);
            reader.start();
        }

        @Override
        public void send(int kind, byte[] body) {
            synchronized (out) {
                try {
                    out.writeInt(body.length);
                    out.writeByte(kind);
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        @Override
        public void close() {
            if (closed.compareAndSet(false, true)) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already gone
                }
            }
        }
    }
}
