/*
 * Tests the three bootstrap entry points against a loopback HTTP server that serves a freshly
 * compiled updater jar. Class setup compiles the updater sources under stubs/updater and packs
 * their classes into an in-memory jar. Before each test, user.home is pointed at a temporary
 * folder and serverHost at the server, so bootstraps cache jars there. Each test runs a
 * bootstrap's main with System.out captured, then checks the cached jar's bytes and the printed
 * updater class name and arguments.
 */
package net.telmenex.am3.webstartreplacementmsi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class BootstrapTest
{
    /**
     * Slash form serves both as a source path segment and as a jar entry prefix.
     */
    private static final String PACKAGE = "net/telmenex/am3/msiupdater/";
    private static final String[] UPDATERS = {"AM3updater", "IdahoDeUpdater", "RXupdater"};
    private static byte[] updaterJar;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String serverUrl;

    //
    // Build the updater jar from the stand-in sources, outside the test class path
    //
    @BeforeClass
    public static void buildUpdaterJar() throws Exception
    {
        // In headless mode Swing dialogs throw HeadlessException, which the failing-download test
        // relies on.
        System.setProperty("java.awt.headless", "true");
        Path classes = Files.createTempDirectory("updater");
        List<String> compile = new ArrayList<>(Arrays.asList("-d", classes.toString()));
        for (String name : UPDATERS)
        {
            compile.add("stubs/updater/" + PACKAGE + name + ".java");
        }
        // Class files land by package path, such as
        // classes/net/telmenex/am3/msiupdater/AM3updater.class, which the loop below reads back.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, compile.toArray(new String[0]));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes))
        {
            for (String name : UPDATERS)
            {
                String path = PACKAGE + name;
                jar.putNextEntry(new JarEntry(path + ".class"));
                jar.write(Files.readAllBytes(classes.resolve(path + ".class")));
            }
        }
        updaterJar = bytes.toByteArray();
    }

    @Before
    public void startServer() throws Exception
    {
        System.setProperty("user.home", tmp.getRoot().getPath());
        // Port 0 lets the OS choose a free port, read back when building serverUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[]{"/AM3WebApp/AM3updater.jar", "/RXupdater.jar"})
        {
            server.createContext(path, exchange ->
            {
                // Every request to these paths gets the same jar bytes with a fixed content
                // length.
                exchange.sendResponseHeaders(200, updaterJar.length);
                exchange.getResponseBody().write(updaterJar);
                exchange.close();
            });
        }
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("serverHost", serverUrl);
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /**
     * Restores System.out in finally, so a throwing program cannot leave output redirected.
     */
    private static String run(Runnable program)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try
        {
            program.run();
        } finally
        {
            System.setOut(out);
        }
        return captured.toString();
    }

    private File cached(String dir, String name) throws Exception
    {
        // newFolder fails on an existing folder, so each directory is created at most once per
        // test.
        File file = new File(tmp.newFolder(dir), name);
        // Known contents let tests tell whether the bootstrap replaced the file.
        Files.write(file.toPath(), "stale".getBytes());
        return file;
    }

    @Test
    public void msiBootstrapReplacesCachedJarAndRunsAM3updater() throws Exception
    {
        File jar = cached(".am3cache", "AM3updater.jar");
        String out = run(() -> Msibootstrap.main(new String[]{"a", "b"}));
        assertArrayEquals(updaterJar, Files.readAllBytes(jar.toPath()));
        // Arrays.toString of {"a", "b"} gives "[a, b]", proving the arguments reached the updater.
        assertTrue(out, out.contains("net.telmenex.am3.msiupdater.AM3updater [a, b]"));
    }

    @Test
    public void idahoDeBootstrapRunsIdahoDeUpdater()
    {
        String out = run(() -> IdahoDeBootstrap.main(new String[]{"x"}));
        assertTrue(out, out.contains("net.telmenex.am3.msiupdater.IdahoDeUpdater [x]"));
    }

    @Test
    public void rxBootstrapCachesJarAndRunsRXupdater() throws Exception
    {
        String out = run(() -> RXbootstrap.main(new String[]{"c"}));
        File jar = Paths.get(tmp.getRoot().getPath(), ".recordingexpress", "RXupdater.jar").toFile();
        assertArrayEquals(updaterJar, Files.readAllBytes(jar.toPath()));
        assertTrue(out, out.contains("net.telmenex.am3.msiupdater.RXupdater [c]"));
    }

    @Test
    public void missingJarShowsErrorDialogAndKeepsCachedJar() throws Exception
    {
        // Prefixing /missing makes every request path match no context, so the server answers 404.
        System.setProperty("serverHost", serverUrl + "/missing");
        File am3 = cached(".am3cache", "AM3updater.jar");
        File rx = cached(".recordingexpress", "RXupdater.jar");
        // The test expects an error dialog, which throws here because the JVM is headless.
        assertThrows(HeadlessException.class, () -> Msibootstrap.main(new String[0]));
        assertThrows(HeadlessException.class, () -> RXbootstrap.main(new String[0]));
        assertArrayEquals("stale".getBytes(), Files.readAllBytes(am3.toPath()));
        assertArrayEquals("stale".getBytes(), Files.readAllBytes(rx.toPath()));
    }
}
