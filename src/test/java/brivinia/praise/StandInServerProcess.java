package brivinia.praise;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the stand-in server (stubs/server/StandInServer.java) as its own process for the tests: a
 * server started inside a Robolectric test resets its TLS connections. The process is started at
 * most once at a time and stops when this JVM exits.
 */
public class StandInServerProcess {

    private static Process process;
    private static boolean hooked;
    private static HttpServer failing;

    /**
     * Starts the server and waits until it is ready, unless something already answers on
     * 127.0.0.1:5075.
     */
    public static synchronized void start() {
        if (failing != null) {
            failing.stop(0);
            failing = null;
        }
        if (answers()) {
            return;
        }
        try {
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            process = new ProcessBuilder(java, "stubs/server/StandInServer.java").redirectErrorStream(true).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = output.readLine()) != null && !line.equals("ready")) {
                System.out.println(line);
            }
            if (line == null) {
                throw new IllegalStateException("the stand-in server stopped before it was ready");
            }
            Thread drain = new Thread(() -> output.lines().forEach(System.out::println));
            drain.setDaemon(true);
            drain.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!hooked) {
            Runtime.getRuntime().addShutdownHook(new Thread(StandInServerProcess::stop));
            hooked = true;
        }
    }

    /** Stops the server this JVM started, if it runs. */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    /**
     * Stops the server and answers every request on 127.0.0.1:5075 with status 500 instead, until
     * start(); returns the count of requests answered so.
     */
    public static synchronized AtomicInteger failEveryRequest() {
        stop();
        AtomicInteger answered = new AtomicInteger();
        try {
            failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 5075), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        failing.createContext("/", exchange -> {
            answered.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        return answered;
    }

    /** Whether something answers on 127.0.0.1:5075. */
    static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 5075), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
