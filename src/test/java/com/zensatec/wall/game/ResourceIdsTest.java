/*
 * Reads every Java source under src/main/java except R.java and collects each R.type.name
 * reference. Each reference is resolved through the generated R class to an int id. The linked
 * resources must report that same type and entry name for the id. The size check keeps a scan that
 * finds little or nothing from passing.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every resource the code names resolves, in the linked resources, to the id R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyNamedResourceHasItsRJavaId() throws Exception {
        // The lookbehind rejects a preceding word character or dot, so android.R.id.message and
        // names like myR.id.x are skipped. Group 1 is the type and group 2 the entry.
        Pattern ref = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        Set<String> names = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            // Path.endsWith compares whole name elements, so only a file named exactly R.java is
            // excluded, not any name ending in those letters.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java")
                    && !p.endsWith("R.java"))::iterator) {
                Matcher m = ref.matcher(Files.readString(f));
                while (m.find()) names.add(m.group(1) + "/" + m.group(2));
            }
        }
        assertTrue(names.size() > 300);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String name : names) {
            String type = name.substring(0, name.indexOf('/')), entry = name.substring(name.indexOf('/') + 1);
            // Loads the nested class R$type by name and reads the static int field named by the
            // entry.
            int id = R.class.getClassLoader().loadClass(R.class.getName() + "$" + type).getField(entry).getInt(null);
            // Resource names may contain dots where R fields have underscores, so dots are mapped
            // before comparing. The reference itself is the failure message.
            assertEquals(name, type + "/" + entry, res.getResourceTypeName(id) + "/"
                    + res.getResourceEntryName(id).replace('.', '_'));
        }
    }
}
