/*
 * Prepares an Android build without Gradle. main reads the dependency lists Maven left in target,
 * copies AAR classes onto the class paths, then builds an ordered list of resource directories
 * that several passes scan and extend before a single aapt package run links them. The passes
 * depend on their order: writeAllIds scans the list before its own output joins it; writePublicXml
 * reads the list with that output but without the public-res directory it fills; buildFrameworkExt
 * scans everything. The R.txt that aapt writes then feeds writeLibraryRClasses, and the static
 * base and target fields, set first in main, are read by later methods.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources) in place of the Android Gradle plugin, which is not
 * available here. It
 * 1. unpacks the classes of every AAR dependency onto the class path (test-only AARs into test-classes),
 * 2. links the app's resources with the AARs' resources using Debian's aapt (v1), pinning every
 *    resource that exists to the id the app's own R.java gives it (a generated public.xml),
 * 3. writes the libraries' R classes with the final ids, and
 * 4. tells Robolectric where the manifest and the linked resources are.
 * Usage: java tools/PrepareAndroid.java <project dir> <framework-res.apk>
 */
public class PrepareAndroid {
    /**
     * Set once at the start of main; writePublicXml reads base to find the app's R.java, so
     * nothing here may run before main sets them.
     */
    static Path base, target;
    /**
     * Written as Robolectric's custom package, and pre-seeded as done in writeLibraryRClasses so
     * that no library R class is generated into it.
     */
    static final String APP_PACKAGE = "com.zensatec.wall.game";

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path frameworkRes = Paths.get(args[1]);
        // Each list file holds paths joined by the platform path separator, and a missing or empty
        // file gives no AARs. Test AARs are those in the full list but not in the main one, so an
        // AAR in both is unpacked only into classes.
        List<Path> mainAars = readPaths(target.resolve("aars-main.txt"));
        List<Path> testAars = new ArrayList<>(readPaths(target.resolve("aars-all.txt")));
        testAars.removeAll(mainAars);
        // Only the first path is used; an empty android-all.txt makes get(0) throw
        // IndexOutOfBoundsException.
        Path androidAll = readPaths(target.resolve("android-all.txt")).get(0);

        // Within one destination, a class present in two AARs ends up as the copy from the later
        // AAR, since copies replace existing files.
        for (Path aar : mainAars) unpackClasses(aar, target.resolve("classes"));
        for (Path aar : testAars) unpackClasses(aar, target.resolve("test-classes"));

        // Resource directories, highest priority first: generated public ids, the app, the AARs.
        Path work = target.resolve("android");
        // Cleared first so that files from a previous run, such as an AAR no longer listed, do not
        // leak into the resource list or the scans below.
        deleteTree(work);
        Path publicRes = work.resolve("public-res");
        List<Path> resDirs = new ArrayList<>();
        // public-res goes first although it is only written later, by writePublicXml, so its pins
        // outrank every other definition.
        resDirs.add(publicRes);
        resDirs.add(base.resolve("src/main/res"));
        Map<Path, String> aarPackages = new LinkedHashMap<>();
        for (Path aar : mainAars) {
            // One work directory per AAR, named after its file without .aar; for example,
            // core-1.0.aar gives aar/core-1.0.
            Path dir = work.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            // Only AARs that shipped some res/ entry add a resource directory, but every AAR's
            // manifest package is recorded for the R classes later. The package is null when the
            // AAR has no manifest or no package attribute.
            if (extractRes(aar, dir)) {
                resDirs.add(dir.resolve("res"));
            }
            aarPackages.put(dir, manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        Path idsRes = work.resolve("ids-res");
        // Scanned before idsRes joins the list, so the ids file is built from the other
        // directories only; it is then added last, at the lowest priority.
        writeAllIds(resDirs, idsRes);
        resDirs.add(idsRes);
        // Runs after idsRes is added, so that ids declared only through @+id references count as
        // defined and can be pinned too.
        writePublicXml(resDirs, publicRes);
        // Scans every directory, including the new ids file, for framework names.
        Path frameworkExt = buildFrameworkExt(resDirs, frameworkRes, androidAll, work);

        Path gen = work.resolve("gen");
        Files.createDirectories(gen);
        // resources.ap_ holds the linked resource table and is the apk Robolectric is pointed at
        // below.
        Path apk = target.resolve("resources.ap_");
        // -m with -J writes R.java under package directories in gen, and --output-text-symbols
        // writes R.txt there for writeLibraryRClasses. --auto-add-overlay lets resources that
        // exist only in a later -S directory be added instead of rejected.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "--no-version-vectors", "--min-sdk-version", "24", "--target-sdk-version", "34",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-I", frameworkExt.toString(),
                "-J", gen.toString(), "--output-text-symbols", gen.toString(), "-F", apk.toString()));
        // Only existing directories are passed, which matters for src/main/res when the app has no
        // resources; public-res and ids-res always exist by this point.
        for (Path dir : resDirs) {
            if (Files.isDirectory(dir)) {
                cmd.add("-S");
                cmd.add(dir.toString());
            }
        }
        run(cmd);

        // Must follow the aapt run, since R.txt only exists afterwards.
        writeLibraryRClasses(gen.resolve("R.txt"), aarPackages, target.resolve("generated-sources/r"));

        // Robolectric looks this file up on the test class path; it points at the unmerged app
        // manifest and the apk built above.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Returns an empty list for a missing file or one holding only whitespace. Otherwise the
     * trimmed text is split on the path separator, so a.aar:b.aar on Linux gives two paths.
     */
    static List<Path> readPaths(Path file) throws IOException {
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        if (text.isEmpty()) return List.of();
        return Arrays.stream(text.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- classes

    static void unpackClasses(Path aar, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        ZipEntry e;
                        while ((e = jar.getNextEntry()) != null) {
                            String n = e.getName();
                            // Skips directories (created on demand below), module descriptors,
                            // multi-release copies under META-INF/versions, and signature or
                            // manifest files directly in META-INF such as META-INF/CERT.RSA.
                            // Without this, each library's META-INF files would overwrite the
                            // previous library's.
                            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC|MF)")) continue;
                            Path out = dest.resolve(n);
                            Files.createDirectories(out.getParent());
                            // Reads only the current nested entry; REPLACE_EXISTING lets a later
                            // jar's file overwrite an earlier one with the same path.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- resources

    /** Extracts res/, R.txt and the manifest of an AAR, with the fix-ups aapt v1 needs. */
    static boolean extractRes(Path aar, Path dir) throws IOException {
        // True only if at least one res/ file was written; R.txt and the manifest alone do not
        // count.
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory() || !(name.startsWith("res/") || name.equals("R.txt")
                        || name.equals("AndroidManifest.xml"))) continue;
                Path out = dir.resolve(name);
                Files.createDirectories(out.getParent());
                byte[] bytes = zip.getInputStream(entry).readAllBytes();
                // Only values XML is rewritten, including qualified folders such as
                // res/values-v21; every other file is copied byte for byte.
                if (name.startsWith("res/values") && name.endsWith(".xml")) {
                    bytes = fixValues(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                }
                Files.write(out, bytes);
                hasRes |= name.startsWith("res/");
            }
        }
        return hasRes;
    }

    /**
     * Applies regex rewrites in sequence to the raw text, so only the exact layouts matched
     * change. For example, <id name="a"/> becomes <item type="id" name="a"/>, <attr
     * name="android:textSize" format="dimension"/> loses its format, and <dimen
     * name="w">50%</dimen> becomes an item of type dimen.
     */
    static String fixValues(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        // Same as the line above, for an attr whose format attribute comes first, as in <attr
        // format="color" name="android:textColor"/>.
        xml = xml.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
        // Only dimens whose value ends in % are changed.
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        return xml;
    }

    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");

    /** Declares every id found in any resource up front, so forward @id/ references link. */
    static void writeAllIds(List<Path> resDirs, Path out) throws IOException {
        // The TreeSet drops duplicates across files and writes the ids in sorted order.
        Set<String> ids = new TreeSet<>();
        for (Path dir : resDirs) {
            // Walks every XML file at any depth, values files included, so id references in
            // layouts, menus and styles all count.
            for (Path f : xmlFiles(dir)) {
                Matcher m = ID_REF.matcher(Files.readString(f));
                while (m.find()) ids.add(m.group(1));
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/ids.xml"), sb.append("</resources>\n"));
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        // A missing directory, such as public-res before it is written, gives an empty list.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    /**
     * Matches the opening tags of value resources; group 2 is the rest of the tag, where name= and
     * type= are searched.
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|bool|integer|array|string-array|integer-array|plurals|declare-styleable|attr|item)\\b([^>]*)>");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");

    /** Resource type to names (as written in the resources) defined in the given directories. */
    static Map<String, Set<String>> definedResources(List<Path> resDirs) throws IOException {
        Map<String, Set<String>> defined = new HashMap<>();
        for (Path dir : resDirs) {
            if (!Files.isDirectory(dir)) continue;
            try (DirectoryStream<Path> folders = Files.newDirectoryStream(dir)) {
                for (Path folder : folders) {
                    // A folder's type is the part of its name before the first dash, so
                    // drawable-hdpi gives drawable and values-v21 gives values. Outside values
                    // folders, a file defines the name up to its first dot, so ic_star.9.png
                    // defines ic_star.
                    String type = folder.getFileName().toString().split("-")[0];
                    try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
                        for (Path f : files) {
                            String file = f.getFileName().toString();
                            if (!type.equals("values")) {
                                defined.computeIfAbsent(type, k -> new HashSet<>()).add(file.substring(0, file.indexOf('.')));
                                continue;
                            }
                            // Values files are scanned tag by tag. A tag whose name starts with
                            // android: is skipped, since it refers to a framework resource rather
                            // than defining one.
                            Matcher m = VALUE.matcher(Files.readString(f));
                            while (m.find()) {
                                String tag = m.group(1), attrs = m.group(2);
                                Matcher n = NAME.matcher(attrs);
                                if (!n.find() || n.group(1).startsWith("android:")) continue;
                                String t = tag;
                                // An item defines a resource only with a type attribute; <item
                                // type="id" name="a"/> defines id a.
                                if (tag.equals("item")) {
                                    Matcher ty = TYPE.matcher(attrs);
                                    if (!ty.find()) continue; // an item inside a style
                                    t = ty.group(1);
                                } else if (tag.endsWith("-array")) {
                                    t = "array";
                                } else if (tag.equals("declare-styleable")) {
                                    t = "styleable";
                                }
                                defined.computeIfAbsent(t, k -> new HashSet<>()).add(n.group(1));
                            }
                        }
                    }
                }
            }
        }
        return defined;
    }

    /**
     * Captures each nested class of R.java: its name, and its body up to a closing brace indented
     * four spaces. R_FIELD matches only non-final decimal int fields, so int[] styleable arrays
     * are never read.
     */
    static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
    static final Pattern R_FIELD = Pattern.compile("public static int (\\w+) = (-?\\d+);");

    /**
     * Pins every resource named in the app's R.java that some resource directory defines to the id
     * R.java gives it. attr and anim are left to aapt: aapt v1 needs attr as type 0x01, and the code
     * uses neither from the app.
     */
    static void writePublicXml(List<Path> resDirs, Path out) throws IOException {
        // subList(1, …) leaves out public-res, the directory this method fills.
        Map<String, Set<String>> defined = definedResources(resDirs.subList(1, resDirs.size()));
        String r = Files.readString(base.resolve("src/main/java/com/zensatec/wall/game/R.java"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Matcher c = R_CLASS.matcher(r);
        while (c.find()) {
            String type = c.group(1);
            if (type.equals("attr") || type.equals("anim") || type.equals("styleable")) continue;
            Map<String, String> names = new HashMap<>();
            // R.java turns dots into underscores, so each defined name is keyed by its field form.
            // A style Theme.Game becomes field Theme_Game and is pinned under Theme.Game.
            for (String n : defined.getOrDefault(type, Set.of())) names.put(n.replace('.', '_'), n);
            Matcher f = R_FIELD.matcher(c.group(2));
            while (f.find()) {
                String name = names.get(f.group(1));
                // R.java fields with no matching defined resource get no pin.
                if (name == null) continue;
                // The decimal id is written as eight hex digits, so 2131034112 becomes 0x7f050000.
                sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name,
                        Integer.parseInt(f.group(2))));
            }
        }
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), sb.append("</resources>\n"));
    }

    static final Pattern FW_REF = Pattern.compile("[@?]android:(?:(\\w+)/)?([A-Za-z0-9_.]+)");
    /**
     * Matches framework attributes set on XML elements (android:foo=) and those named in
     * declarations (name="android:foo"); both count as attr/foo.
     */
    static final Pattern FW_ATTR = Pattern.compile("(?:\\sandroid:([A-Za-z0-9_]+)=|name=\"android:([A-Za-z0-9_]+)\")");

    /**
     * Debian's framework-res.apk is API 29; the libraries name a few newer framework resources. A
     * tiny package named android declares exactly those, each at its real id read from the
     * android-all jar, and is passed to aapt as a second -I. Robolectric's framework supplies the
     * real resources at run time.
     */
    static Path buildFrameworkExt(List<Path> resDirs, Path frameworkRes, Path androidAll, Path work) throws Exception {
        Set<String> known = new HashSet<>();
        // Collects every type/name the API 29 framework-res.apk defines, from the spec lines of
        // aapt's dump. The output is read fully before waitFor, so the process cannot stall on a
        // full pipe.
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/([^:]+):");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(dump.getInputStream()))) {
            String line;
            while ((line = in.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find()) known.add(m.group(1) + "/" + m.group(2));
            }
        }
        dump.waitFor();
        Set<String> wanted = new TreeSet<>();
        for (Path dir : resDirs) {
            for (Path f : xmlFiles(dir)) {
                String text = Files.readString(f);
                Matcher m = FW_REF.matcher(text);
                while (m.find()) wanted.add((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2));
                m = FW_ATTR.matcher(text);
                while (m.find()) wanted.add("attr/" + (m.group(1) != null ? m.group(1) : m.group(2)));
            }
        }
        // What remains are names the older framework lacks; these are looked up in android-all.
        wanted.removeAll(known);
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // With a null parent, the loader reaches only the bootstrap classes and the android-all
        // jar, so android.R comes from that jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String w : wanted) {
                String type = w.substring(0, w.indexOf('/')), name = w.substring(w.indexOf('/') + 1);
                int id;
                try {
                    // Field names use underscores where resource names have dots, as in every R
                    // class.
                    Field field = loader.loadClass("android.R$" + type).getField(name.replace('.', '_'));
                    id = field.getInt(null);
                } catch (ReflectiveOperationException e) {
                    continue; // not a framework resource at all: aapt will say so
                }
                // Each missing resource gets a placeholder of its type, which only has to exist
                // for linking. attrs accept every format so any value assigned to them links;
                // other types, such as id, become bare items.
                switch (type) {
                    case "attr": values.append("  <attr name=\"").append(name)
                            .append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n"); break;
                    case "color": values.append("  <color name=\"").append(name).append("\">#000000</color>\n"); break;
                    case "dimen": values.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                    case "style": values.append("  <style name=\"").append(name).append("\"/>\n"); break;
                    case "string": values.append("  <string name=\"").append(name).append("\"></string>\n"); break;
                    case "integer": values.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
                    case "bool": values.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
                    default: values.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\"/>\n");
                }
                // Pins the placeholder to the id android.R holds, so references link to the real
                // framework id.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
            }
        }
        Path ext = work.resolve("framework-ext");
        Files.createDirectories(ext.resolve("res/values"));
        Files.writeString(ext.resolve("res/values/values.xml"), values.append("</resources>\n"));
        Files.writeString(ext.resolve("res/values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(ext.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = ext.resolve("framework-ext.apk");
        // -x builds the package with extending (non-application) ids, which the framework ids in
        // public.xml need.
        run(List.of("aapt", "package", "-f", "-x", "-M", ext.resolve("AndroidManifest.xml").toString(),
                "-S", ext.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    // ---------------------------------------------------------------- library R classes

    static String manifestPackage(Path manifest) throws IOException {
        // Null when the manifest is missing or has no package attribute; the first package="…" in
        // the raw text is taken.
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** Writes each library's R class from the names in its R.txt, with the ids aapt gave them. */
    static void writeLibraryRClasses(Path finalRTxt, Map<Path, String> aarPackages, Path out) throws IOException {
        // Maps "class name" to "type value" from lines such as int id score_label 0x7f080001 or
        // int[] styleable Foo { 0x…, 0x… }. The split limit of 4 keeps an array's spaces inside
        // the value.
        Map<String, String> finalValues = new HashMap<>();
        for (String line : Files.readAllLines(finalRTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) finalValues.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        // Old R classes are removed first, so a library dropped since the last run leaves none
        // behind.
        deleteTree(out);
        // Seeded with the app's package, so no library R class replaces the app's own. A package
        // shared by several AARs gets its R class from the first such AAR in insertion order,
        // which is the main AAR list order.
        Set<String> done = new HashSet<>(Set.of(APP_PACKAGE));
        for (Map.Entry<Path, String> lib : aarPackages.entrySet()) {
            Path rTxt = lib.getKey().resolve("R.txt");
            String pkg = lib.getValue();
            if (pkg == null || !Files.exists(rTxt) || !done.add(pkg)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 3) continue;
                // The library's names take the ids of the final link. If the final R.txt holds int
                // attr colorPrimary 0x7f0300a1, the field becomes colorPrimary = 0x7f0300a1,
                // whatever the library's own R.txt said.
                String value = finalValues.get(p[1] + " " + p[2]);
                if (value == null) continue; // a stale name with no resource behind it
                String[] v = value.split(" ", 2);
                StringBuilder sb = types.computeIfAbsent(p[1], k -> new StringBuilder());
                // The type comes from the final R.txt; an int[] value is already a brace list,
                // valid as an array initializer.
                if (v[0].equals("int[]")) {
                    sb.append("    public static final int[] ").append(p[2]).append(" = ").append(v[1]).append(";\n");
                } else {
                    sb.append("    public static final int ").append(p[2]).append(" = ").append(v[1]).append(";\n");
                }
            }
            // A library none of whose names resolved gets no R class.
            if (types.isEmpty()) continue;
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // The TreeMap orders the nested classes by type name.
            for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            }
            Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src.append("}\n"));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Runs a command, passing on its output but for aapt's warnings about the two android packages. */
    static void run(List<String> cmd) throws IOException, InterruptedException {
        // stderr is merged into stdout and read to the end before waitFor, so the child cannot
        // block on a full pipe. A non-zero exit stops the build with the failing command line.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            in.lines().filter(line -> !line.startsWith("ResourceType W")).forEach(System.out::println);
        }
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed (" + p.exitValue() + "): " + String.join(" ", cmd));
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each path before the directory holding it (a/b/c.xml, then a/b,
            // then a), so every directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
