/*
 * Exports the current dimension's biome grid to a CSV file through a command. enregistrer
 * registers the command and hands the parsed radius, step and y to executer. executer refuses
 * grids that are too large, then samples each grid point's biome from the world generator's biome
 * source and climate sampler. It writes one "x;z;biome" row per point and reports a summary to
 * both the log and the command source.
 */
package dev.melvoza.lrmsdf;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_6544;
import net.minecraft.class_6880;

/**
 * /lrmsdf biomemap — tabule la grille (x, z) -> biome de la dimension courante dans un CSV
 * (config/lrm-biomemap-<dimension>-r<rayon>-p<pas>.csv).
 *
 * Réservée au niveau de permission 2. Borne dure de points pour éviter de geler le serveur.
 */
public final class BiomeMapCommande {

    // Borne dure du nombre de points de la grille.
    private static final long MAX_POINTS = 4_000_000;

    private BiomeMapCommande() {
}

    public static void enregistrer(CommandDispatcher<class_2168> dispatcher) {
        // Both branches end in executer; the shorter form without y fixes y at 64, and the
        // argument ranges cap radius at 200000 and step between 4 and 1024.
        dispatcher.register(class_2170.<class_2168>method_9247("lrmsdf")
                .requires(src -> src.method_9259(2))
                .then(class_2170.<class_2168>method_9247("biomemap")
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(64, 200_000))
                                .then(class_2170.method_9244("step", IntegerArgumentType.integer(4, 1024))
                                        .executes(ctx -> executer(ctx,
                                                IntegerArgumentType.getInteger(ctx, "radius"),
                                                IntegerArgumentType.getInteger(ctx, "step"), 64))
                                        // y en blocs (défaut 64) : hauteur à laquelle tabuler les biomes
                                        .then(class_2170.method_9244("y", IntegerArgumentType.integer(-512, 1024))
                                                .executes(ctx -> executer(ctx,
                                                        IntegerArgumentType.getInteger(ctx, "radius"),
                                                        IntegerArgumentType.getInteger(ctx, "step"),
                                                        IntegerArgumentType.getInteger(ctx, "y"))))))));
    }

    private static int executer(CommandContext<class_2168> ctx, int rayon, int pas, int y) {
        class_2168 src = ctx.getSource();

        // Integer division matches the loop's point count: radius 100 and step 64 give 200/64+1 =
        // 4 per side, which is x = -100, -36, 28, 92. Longs are used because radius 200000 with
        // step 4 gives 100001 per side, and its square overflows an int.
        long cote = (2L * rayon) / pas + 1;
        long points = cote * cote;
        if (points > MAX_POINTS) {
            src.method_9213(class_2561.method_43470(
                    "[lrmsdf] biomemap: " + points + " points requested, limit " + MAX_POINTS
                            + " (radius " + rayon + " / step " + pas + "): use a larger step or a smaller radius"));
            // Returns before the output path is resolved, so no file is created or truncated.
            return 0;
        }

        class_3218 world = src.method_9225();
        // Source de biomes du générateur ; sampler = climat de ce monde.
        class_1966 source = world.method_14178().method_12129().method_12098();
        class_6544.class_6552 sampler = world.method_14178().method_41248().method_42371();

        String dim = world.method_27983().method_29177().toString().replace(':', '_');
        // The name omits y, so runs with the same radius and step but a different y overwrite the
        // same file.
        Path sortie = FabricLoader.getInstance().getConfigDir()
                .resolve("lrm-biomemap-" + dim + "-r" + rayon + "-p" + pas + ".csv");

        long t0 = System.nanoTime();
        long lignes = 0;
        Map<String, Integer> comptes = new HashMap<>();
        try (BufferedWriter w = Files.newBufferedWriter(sortie, StandardCharsets.UTF_8)) {
            w.write("x;z;biome\n");
            for (int x = -rayon; x <= rayon; x += pas) {
                for (int z = -rayon; z <= rayon; z += pas) {
                    // The shift divides by 4 and rounds toward negative infinity, so block -5 maps
                    // to cell -2. This keeps negative coordinates in the same 4-block cells as the
                    // rest.
                    class_6880<class_1959> b = source.method_38109(x >> 2, y >> 2, z >> 2, sampler);
                    // A holder without a registry key is written and counted as "?".
                    String nom = b.method_40230().map(k -> k.method_29177().toString()).orElse("?");
                    w.write(x + ";" + z + ";" + nom + "\n");
                    // The counts only feed the distinct-biome total in the summary.
                    comptes.merge(nom, 1, Integer::sum);
                    lignes++;
                }
            }
        } catch (IOException e) {
            LrmStructureDistanceFix.LOGGER.error("[lrmsdf] biomemap: cannot write {}", sortie, e);
            src.method_9213(class_2561.method_43470("[lrmsdf] biomemap: cannot write the file: " + e.getMessage()));
            return 0;
        }
        // The elapsed time covers both sampling and file writing.
        double secondes = (System.nanoTime() - t0) / 1.0e9;

        String resume = String.format("[lrmsdf] biomemap %s: %d points (radius %d, step %d, y %d), %d biome(s), %.1f s -> %s",
                dim, lignes, rayon, pas, y, comptes.size(), secondes, sortie);
        LrmStructureDistanceFix.LOGGER.info(resume);
        src.method_9226(() -> class_2561.method_43470(resume), false);
        // The returned value is the number of rows written, and the earlier point limit keeps it
        // within int range.
        return (int) Math.min(lignes, Integer.MAX_VALUE);
    }
}
