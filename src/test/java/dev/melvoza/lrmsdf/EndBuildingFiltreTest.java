/*
 * Unit tests of EndBuildingFiltre outside any server: name matching on structure paths, reading
 * the structurePath field from an object, and reading the blocked list straight from the config
 * file when the loaded config has none.
 */
package dev.melvoza.lrmsdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/** EndBuildingFiltre: path matching, the structurePath field and the config fallback (jobs 11 and 12). */
class EndBuildingFiltreTest {
    /**
     * Public class with a public structurePath field, the shape that cheminDe reads a path from.
     */
    public static class Info {
        public final String structurePath;

        Info(String structurePath) {
            this.structurePath = structurePath;
        }
    }

    @Test
    void correspondanceParNomDeFichierOuParSuffixe() {
        Set<String> bloquer = Set.of("", "tower");
        // tower blocks end/tower.nbt by file name and end/bigtower by suffix, but not
        // end/towers.nbt, whose name is a different word. A null path is never blocked.
        assertTrue(EndBuildingFiltre.estBloque(bloquer, "end/tower.nbt"));
        assertTrue(EndBuildingFiltre.estBloque(bloquer, "end/bigtower"));
        assertFalse(EndBuildingFiltre.estBloque(bloquer, "end/towers.nbt"));
        assertFalse(EndBuildingFiltre.estBloque(bloquer, null));
        assertEquals("end/tower.nbt", EndBuildingFiltre.cheminDe(new Info("end/tower.nbt")));
        // An object with no structurePath field, here a String, gives null.
        assertNull(EndBuildingFiltre.cheminDe("no structurePath field"));
    }

    @Test
    void sansListeDansLaConfigLeFichierEstLuDirectement() throws Exception {
        // The config in memory has no blocked building (load() was not called with one).
        assertTrue(LrmSdfConfig.batimentsEndBloques().isEmpty());
        // Writes a blocked list into the config file without calling load, so the result below can
        // only come from reading the file.
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("lrm-structure-distance-fix.json"),
            "{\"blockedEndBuildings\": [\"old_obelisk\"]}");
        assertEquals(Set.of("old_obelisk"), EndBuildingFiltre.listeBloquee());
    }
}
