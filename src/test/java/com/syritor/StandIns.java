package com.syritor;

import com.syritor.util.AppSettings;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;

import standin.server.StandInServer;

/**
 * Starts, once per test JVM, the stand-ins that the settings place (pom.xml's syritor.args) points
 * the app at: the REST server in-process, and Debian's mosquitto and prosody when a test needs the
 * broker or the XMPP server.
 */
public final class StandIns {

    private static StandInServer server;

    static {
        // Whichever stand-in a test starts first, Retrofit takes the host for Android before the
        // app's calls reach it (it picks its platform once per test JVM).
        androidRetrofit();
    }

    private StandIns() {
    }

    /** The stand-in REST server on the port of the base_url setting. */
    public static synchronized StandInServer server() throws IOException {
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
        if (listening(broker.getPort())) return;
        Process p = new ProcessBuilder("mosquitto", "-p", String.valueOf(broker.getPort()))
                .redirectErrorStream(true).redirectOutput(new File("target/mosquitto-test.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 50 && !listening(broker.getPort()); i++) Thread.sleep(100);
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
     * there (the start's runs from the same folder). The build makes its certificate and the trust
     * store beside it, which the test JVM takes from its start (pom.xml's syritor.args), so that the
     * app's TLS with certificate checks holds as written. Returns the data folder.
     */
    public static synchronized File prosody() throws Exception {
        File data = new File("target/prosody").getAbsoluteFile();
        if (!listening(5222)) {
            Process p = new ProcessBuilder("stubs/prosody/run.sh", data.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("target/prosody-test.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 100 && !listening(5222); i++) Thread.sleep(100);
        }
        return data;
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
