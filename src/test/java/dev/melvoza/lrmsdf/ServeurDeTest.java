/*
 * Runs a Fabric server in its own JVM and folder and drives it through its console. dossier
 * prepares a fresh folder, the constructor launches the process and blocks until Done appears, and
 * commande writes console lines. attendre polls the output that a reader thread collects. departs
 * reads back the structure starts written on save, and close stops a live server.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The stand-in server started the way run-server.sh starts it, in its own folder and process
 * (Mixin boots once per JVM), driven through its console.
 */
final class ServeurDeTest implements AutoCloseable {
    /**
     * Takes the project root from the basedir system property, else two levels up. It is made
     * absolute so the paths stay valid for the child process, whose working directory differs.
     */
    static final Path PROJET = Path.of(System.getProperty("basedir", "../..")).toAbsolutePath();
    private static final Path MODS = PROJET.resolve("target/standin-mods");

    final Path dossier;
    private final Process process;
    private final Writer console;
    /**
     * The reader thread appends here while the test thread iterates. The copy-on-write list lets
     * each loop walk a snapshot without ConcurrentModificationException.
     */
    private final List<String> lignes = new CopyOnWriteArrayList<>();

    /** A new server folder (fixed seed) with the given stand-in mods in mods/ (e.g. "bigglobe"). */
    static Path dossier(String nom, String... mods) throws IOException {
        Path d = PROJET.resolve("target/test-run/servers").resolve(nom);
        // A leftover folder is wiped first. Sorting the walk in reverse puts children before their
        // parents, so each directory is empty when it is deleted.
        if (Files.exists(d)) {
            try (var tout = Files.walk(d)) {
                tout.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(d.resolve("mods"));
        Files.createDirectories(d.resolve("config"));
        Files.writeString(d.resolve("server.properties"), "level-seed=20261217\n");
        for (String mod : mods) Files.copy(MODS.resolve(mod + ".jar"), d.resolve("mods/" + mod + ".jar"));
        return d;
    }

    /** Folder with the stand-in mods of a default start: Big Globe, BetterEnd and Chunky. */
    static Path dossier(String nom) throws IOException {
        return dossier(nom, "bigglobe", "betterend", "chunky");
    }

    ServeurDeTest(Path dossier) throws IOException {
        this.dossier = dossier;
        String cp = PROJET.resolve("target/classes") + java.io.File.pathSeparator
            + Files.readString(PROJET.resolve("target/server-classpath.txt")).trim();
        // Error output is merged into standard output so the single reader thread sees every line.
        // The server runs with dossier as its working directory.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cp, "net.fabricmc.loader.impl.launch.knot.KnotServer")
            .directory(dossier.toFile()).redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread lecteur = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lignes.add(l);
            } catch (IOException ignored) {
            }
        });
        // The thread is a daemon, so a reader still blocked on the server's output does not keep
        // the test JVM alive.
        lecteur.setDaemon(true);
        lecteur.start();
        // The constructor returns only once a Done line is seen. Otherwise attendre fails the test
        // after 120 seconds, or sooner if the process dies.
        attendre("\\[Server\\] Done!", 120);
    }

    void commande(String ligne) throws IOException {
        console.write(ligne + "\n");
        console.flush();
    }

    /** Chunky generates the square of the given radius in the world, then save-all. */
    void pregenerer(String monde, int rayon) throws IOException {
        commande("chunky world " + monde);
        commande("chunky radius " + rayon);
        commande("chunky start");
        attendre("\\[Chunky\\] Task finished for " + monde, 120);
        sauvegarder();
    }

    void sauvegarder() throws IOException {
        commande("save-all");
        attendre("\\[Server\\] Saved the game", 20);
    }

    /** The first console line matching the pattern, waiting up to the given seconds. */
    String attendre(String regex, int secondes) {
        Pattern p = Pattern.compile(regex);
        long fin = System.nanoTime() + TimeUnit.SECONDS.toNanos(secondes);
        while (System.nanoTime() < fin) {
            // Each pass rescans every line from the start, so a line logged before the call also
            // matches and the earliest match wins.
            for (String l : lignes) if (p.matcher(l).find()) return l;
            // A dead process with no matching line ends the wait early instead of waiting out the
            // full timeout.
            if (!process.isAlive() && lignes.stream().noneMatch(l -> p.matcher(l).find())) break;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return fail("no line matching " + regex + " in:\n" + String.join("\n", lignes));
    }

    List<String> lignes() {
        return lignes;
    }

    /** Lines containing the text. */
    List<String> lignes(String texte) {
        return lignes.stream().filter(l -> l.contains(texte)).toList();
    }

    /** A structure start of the placement file, with its pieces' template ids and boxes. */
    record Depart(String id, String chunk, int[] boite, List<String> pieces, List<int[]> boites) {
        int centreX() {
            // Indices 0 and 3 of boite are read as the two x bounds, and 2 and 5 as the z bounds.
            // Division is integer division, so bounds 0 and 15 give 7.
            return (boite[0] + boite[3]) / 2;
        }

        int centreZ() {
            return (boite[2] + boite[5]) / 2;
        }
    }

    /** The starts written on save to world/placed-<dimension>.txt. */
    List<Depart> departs(String dimension) throws IOException {
        List<Depart> departs = new java.util.ArrayList<>();
        // A dimension id such as minecraft:the_end maps to world/placed-minecraft_the_end.txt.
        for (String l : Files.readAllLines(dossier.resolve("world/placed-" + dimension.replace(':', '_') + ".txt"))) {
            String[] m = l.split(" ");
            // A start line is start, id, chunk, then six box integers. A piece line is piece, id,
            // then six integers, and it joins the latest start, so it must follow one. Other lines
            // are skipped.
            if (m[0].equals("start")) {
                departs.add(new Depart(m[1], m[2], boite(m, 3), new java.util.ArrayList<>(), new java.util.ArrayList<>()));
            } else if (m[0].equals("piece")) {
                departs.get(departs.size() - 1).pieces().add(m[1]);
                departs.get(departs.size() - 1).boites().add(boite(m, 2));
            }
        }
        return departs;
    }

    private static int[] boite(String[] m, int debut) {
        int[] b = new int[6];
        for (int i = 0; i < 6; i++) b[i] = Integer.parseInt(m[debut + i]);
        return b;
    }

    /** stop, and the exit code. */
    int arreter() throws Exception {
        if (process.isAlive()) commande("stop");
        if (!process.waitFor(120, TimeUnit.SECONDS)) fail("the server did not stop");
        return process.exitValue();
    }

    @Override
    public void close() throws Exception {
        if (process.isAlive()) arreter();
    }
}
