package com.syritor;

import com.syritor.util.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import standin.server.StandInServer;

/**
 * Starts, once per test JVM, the stand-ins that the settings place (pom.xml's syritor.args) points
 * the app at: the REST server in-process, and Debian's mosquitto and prosody when a test needs the
 * broker or the XMPP server.
 */
public final class StandIns {

    private static StandInServer server;

    private StandIns() {
    }

    /**
     * The stand-in REST server on the port of the base_url setting. Retrofit is first made to take
     * the host for Android, as the app's calls expect.
     */
    public static synchronized StandInServer server() throws IOException {
        androidRetrofit();
        if (server == null) {
            URI base = URI.create(AppSettings.get(AppSettings.KEY_BASE_URL, ""));
            server = StandInServer.start(base.getPort());
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** Debian's mosquitto on the port of the mqtt_broker setting, unless a broker runs there. */
    public static synchronized void mosquitto() throws Exception {
        URI broker = URI.create(AppSettings.get(AppSettings.KEY_MQTT_BROKER, ""));
        if (listening("127.0.0.1", broker.getPort())) return;
        Process p = new ProcessBuilder("mosquitto", "-p", String.valueOf(broker.getPort()))
                .redirectErrorStream(true).redirectOutput(new File("target/mosquitto-test.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 50 && !listening("127.0.0.1", broker.getPort()); i++) Thread.sleep(100);
    }

    /**
     * Retrofit 2.9 picks its platform once, from java.vm.name ("Dalvik" on Android): on Android its
     * callbacks run on the main looper, as the presenters and ApiCallHelper's new Handler() expect;
     * on the plain JVM they would run on OkHttp's threads. Only Retrofit sees the Android name.
     */
    public static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Debian's prosody (stubs/prosody/run.sh target/prosody) on 127.0.0.1:5222, unless one runs
     * there. The test JVM then trusts that server's self-signed certificate through its own trust
     * store (javax.net.ssl.trustStore), so that the app's TLS with certificate checks holds as
     * written. Returns the data folder of the prosody that answers.
     */
    public static synchronized File prosody() throws Exception {
        File data = new File("target/prosody").getAbsoluteFile();
        String host = AppSettings.get(AppSettings.KEY_XMPP_HOST_ADDRESS, "127.0.0.1");
        if (!listening(host, 5222)) {
            Process p = new ProcessBuilder("stubs/prosody/run.sh", data.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("target/prosody-test.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 100 && !listening(host, 5222); i++) Thread.sleep(100);
        } else {
            data = runningProsodyData(data, host);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        try (InputStream in = new FileInputStream(new File(data, "certs/chat.example.crt"))) {
            trust.setCertificateEntry("chat.example", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        File store = new File("target/prosody-truststore.p12").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(store)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return data;
    }

    /**
     * The data folder named by the --config argument of a running prosody that listens on that
     * host, else the default.
     */
    private static File runningProsodyData(File otherwise, String host) throws IOException {
        File[] procs = new File("/proc").listFiles((dir, name) -> name.matches("\\d+"));
        for (File proc : procs == null ? new File[0] : procs) {
            String[] args;
            try {
                args = new String(Files.readAllBytes(new File(proc, "cmdline").toPath())).split("\0");
            } catch (IOException e) {
                continue;
            }
            for (int i = 0; i + 1 < args.length; i++) {
                if (args[i].equals("--config") && args[i + 1].endsWith("prosody.cfg.lua")
                        && String.join(" ", args).contains("prosody")
                        && new String(Files.readAllBytes(new File(args[i + 1]).toPath())).contains("\"" + host + "\"")) {
                    return new File(args[i + 1]).getParentFile();
                }
            }
        }
        return otherwise;
    }

    private static boolean listening(String host, int port) {
        try (Socket ignored = new Socket(host, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
