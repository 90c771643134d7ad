/*
 * Stand-in for the payment servers (not the real service): one small HTTPS server on
 * 127.0.0.1:443 that answers every call the two SDK layers make, for all the hosts they name
 * (*.payments.example, mapped to 127.0.0.1 by stubs/hosts through -Djdk.net.hosts.file). Its
 * certificate is the self-signed one the build makes with keytool (target/stub-server/server.p12,
 * SAN payments.example and *.payments.example); the app's JVM trusts it through
 * target/stub-server/truststore.p12. Start: see the README; tests call ensureStarted().
 *
 * Settings (system properties, paths relative to the project folder):
 * stub.server.port (443), stub.server.data (stubs/server/accounts.json),
 * stub.server.values (src/main/res/values), stub.server.work (target/stub-server: keystore,
 * RSA key pair, outbox.txt).
 */
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PaymentServer {

    private static final String RUNNING = "stub.server.running";

    private final Store store;
    private final Mpgs mpgs;
    private final Mit mit;

    private PaymentServer(File root) throws Exception {
        File work = file(root, "stub.server.work", "target/stub-server");
        work.mkdirs();
        Keys keys = new Keys(file(root, "stub.server.values", "src/main/res/values"), work);
        store = new Store(file(root, "stub.server.data", "stubs/server/accounts.json"), work);
        mpgs = new Mpgs(store, keys);
        mit = new Mit(store, keys, mpgs);
    }

    private static File file(File root, String property, String fallback) {
        File file = new File(System.getProperty(property, fallback));
        return file.isAbsolute() ? file : new File(root, file.getPath());
    }

    /**
     * Makes sure the server runs, for tests: one of this project already on the port (its pid in
     * the work folder) is used as it is; else it is started once per JVM in a process of its own
     * (Robolectric's sandbox puts its own security provider first, which the JDK's TLS server
     * cannot run on), ending with the JVM. A server of another checkout on the port is waited out.
     */
    public static synchronized void ensureStarted() throws Exception {
        int port = Integer.parseInt(System.getProperty("stub.server.port", "443"));
        File root = new File(System.getProperty("user.dir"));
        File work = file(root, "stub.server.work", "target/stub-server");
        long deadline = System.currentTimeMillis() + 600_000L;
        while (System.getProperty(RUNNING) == null) {
            if (listening(port)) {
                if (ours(work)) {
                    System.setProperty(RUNNING, "true");
                } else if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("port " + port + " is held by another server");
                } else {
                    Thread.sleep(1000);
                }
                continue;
            }
            List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path")));
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("stub.server.")) {
                    command.add("-D" + name + "=" + System.getProperty(name));
                }
            }
            command.add(PaymentServer.class.getName());
            command.add("--until-stdin-closes");
            Process process = new ProcessBuilder(command).directory(root).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(work, "server.log"))).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 300 && process.isAlive() && !(listening(port) && ours(work)); i++) {
                Thread.sleep(100);
            }
        }
    }

    /** Whether the server on the port is this checkout's: its pid, written in the work folder, lives. */
    private static boolean ours(File work) {
        try {
            long pid = Long.parseLong(Files.readString(new File(work, "server.pid").toPath()).trim());
            return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(System.getProperty("user.dir")));
        System.out.println("payment server stand-in listening on https://127.0.0.1:" + System.getProperty("stub.server.port", "443"));
        if (args.length > 0 && args[0].equals("--until-stdin-closes")) {
            // started by ensureStarted: ends when the JVM that started it is gone
            while (System.in.read() >= 0) {
                continue;
            }
            System.exit(0);
        }
        Thread.currentThread().join();
    }

    private static void start(File root) throws Exception {
        PaymentServer server = new PaymentServer(root);
        File work = file(root, "stub.server.work", "target/stub-server");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(work, "server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        int port = Integer.parseInt(System.getProperty("stub.server.port", "443"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "payment-server");
            thread.setDaemon(true);
            return thread;
        }));
        https.createContext("/", server::serve);
        https.start();
        Files.writeString(new File(work, "server.pid").toPath(), String.valueOf(ProcessHandle.current().pid()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/mpgsWeb/paymentRequestMAction.action")) {
                answer = mpgs.handle(body);
            } else if (path.endsWith("/pgs/pcpayLogin8")) {
                answer = mit.login(body);
            } else if (path.endsWith("/pgs/tokenize")) {
                answer = mit.tokenize(body);
            } else if (path.endsWith("/msgWebServices/services/EmailService.wsdl")) {
                answer = mit.email(exchange.getRequestHeaders(), body);
            } else if (path.startsWith("/oauth/") || path.startsWith("/api/")) {
                Mit.Reply reply = mit.rest(path, exchange.getRequestHeaders().getFirst("Authorization"), body);
                status = reply.status();
                answer = reply.body();
            } else {
                status = 404;
                answer = "Not found";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Mpgs.SERVER_ERROR;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                answer.startsWith("{") || answer.startsWith("[") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
