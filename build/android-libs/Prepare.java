/*
 * Prepares Android library dependencies for a plain JVM build in three passes that must run in
 * order. First, unless the stamp already lists the same AAR names, each AAR is jetified if needed,
 * unzipped into aar-unpacked, its jars merged into the shared classes folder and its res XML
 * rewritten for aapt v1. Then every unpacked library with resources and a non-empty R.txt adds its
 * res folder and manifest package to one aapt run, which writes R sources and resources.ap_. Last,
 * a properties file in classes points the tests at the manifest, that APK and the app package.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step of android-libs: turns the AARs that Maven copied into target/aar into plain classes
 * and resources. Support-library AARs are jetified first. Then aapt makes R for the app and each
 * library with resources, and the resource APK that Robolectric reads.
 * Arguments: the module's target folder, the app's src/main folder, framework-res.apk.
 */
public class Prepare {

    /**
     * Expects exactly three positional arguments; args[2] stays a string because it is only handed
     * to aapt -I.
     */
    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path srcMain = Path.of(args[1]);
        String frameworkRes = args[2];
        Path classes = target.resolve("classes");
        Path unpacked = target.resolve("aar-unpacked");
        Path stamp = unpacked.resolve(".done");

        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aar"))) {
            // Sorted so the stamp text and the unpack order are the same on every run; only names
            // ending in .aar count.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // Unpacked again whenever the set of AARs changes.
        String aarNames = aars.stream().map(p -> p.getFileName().toString()).collect(Collectors.joining("\n"));
        // The stamp holds the names joined by newlines, e.g. lib-a.aar and lib-b.aar give
        // "lib-a.aar\nlib-b.aar"; a missing stamp or any added, removed or renamed AAR reruns the
        // whole loop.
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(aarNames)) {
            Path jetified = target.resolve("aar-jetified");
            Files.createDirectories(jetified);
            for (Path aar : aars) {
                // The jetified copy goes to aar-jetified under the same file name and replaces aar
                // for the rest of the loop, so the unzip below reads the rewritten file; a new
                // processor with the default config is built for each such AAR.
                if (usesSupportLibrary(aar)) {
                    Path out = jetified.resolve(aar.getFileName());
                    Processor processor = Processor.Companion.createProcessor(
                            ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, null, null);
                    processor.transform(Set.of(new FileMapping(aar.toFile(), out.toFile())), false);
                    aar = out;
                }
                // Folder name is the file name minus a trailing .aar, e.g. lib-a.aar unpacks to
                // aar-unpacked/lib-a, for a jetified copy too.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = unpacked.resolve(name);
                unzip(Files.newInputStream(aar), dir, null);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // Every jar lands in the one classes folder, so a later jar overwrites a file of
                // the same path; META-INF/ entries are skipped so library manifests and signatures
                // are not merged in.
                for (Path jar : jars) unzip(Files.newInputStream(jar), classes, "META-INF/");
                if (Files.isDirectory(dir.resolve("res"))) fixResources(dir.resolve("res"));
            }
            // Written only after every AAR is done, so an exception part-way leaves the old stamp
            // and the next run unpacks again.
            Files.writeString(stamp, aarNames);
        }

        List<String> resDirs = new ArrayList<>();
        // TreeSet sorts the packages and keeps a package declared by two libraries once.
        Set<String> packages = new TreeSet<>();
        try (Stream<Path> s = Files.list(unpacked)) {
            for (Path dir : s.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                Path res = dir.resolve("res");
                Path rTxt = dir.resolve("R.txt");
                // A library without a res folder, or with a missing or empty R.txt, adds neither a
                // resource folder nor a package.
                if (!Files.isDirectory(res) || !Files.exists(rTxt) || Files.size(rTxt) == 0) continue;
                resDirs.add(res.toString());
                // Takes the first package="..." in the library manifest; with no match the res
                // folder is still passed to aapt but no R class is asked for under that library's
                // package.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // -m writes R.java into package folders under -J, -f overwrites old output,
        // --auto-add-overlay lets the library -S folders add resources the app lacks, and -I links
        // against the framework APK; the app's res is the first -S, ahead of the library folders.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-M", srcMain.resolve("AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", apk.toString(), "-A", srcMain.resolve("assets").toString(),
                "-S", srcMain.resolve("res").toString()));
        for (String res : resDirs) Collections.addAll(cmd, "-S", res);
        // The app's own package gets its R from the -M manifest, so it is dropped; the rest are
        // joined with colons, e.g. a.b and c.d give "a.b:c.d", and aapt writes an R class for
        // each.
        packages.remove("com.eltario.moodmusic");
        Collections.addAll(cmd, "--extra-packages", String.join(":", packages));
        // inheritIO sends aapt's output to this process's console; any nonzero exit stops the
        // build.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Written inside classes so it is on the test classpath; absolute paths keep it valid
        // whatever folder the tests run from.
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + srcMain.resolve("AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath()
                + "\nandroid_custom_package=com.eltario.moodmusic\n");
    }

    /**
     * Looks only at the AAR's classes.jar. Each entry is read as ISO-8859-1, which maps every byte
     * to one char, so the slash-separated package names that class files hold as ASCII appear as
     * plain substrings; the first hit returns true.
     */
    private static boolean usesSupportLibrary(Path aar) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!e.getName().equals("classes.jar")) continue;
                try (ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(zip.readAllBytes()))) {
                    for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                        String text = new String(jar.readAllBytes(), StandardCharsets.ISO_8859_1);
                        if (text.contains("android/support/v7/") || text.contains("android/support/v4/view/")
                                || text.contains("android/support/annotation/")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes every entry of in below dir, creating parent folders and overwriting existing files;
     * a null skipPrefix keeps all entries, and the stream is closed here even when an entry fails.
     */
    private static void unzip(InputStream in, Path dir, String skipPrefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // After normalize, a name such as ../x resolves outside dir and is skipped, not
                // written.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    zip.transferTo(buf);
                    Files.write(out, buf.toByteArray());
                }
            }
        }
    }

    /** Rewrites that aapt v1 needs in newer library resources. */
    private static void fixResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            String fixed;
            // Files in values, values-v21 and the like get the three values rewrites; every other
            // XML, such as a layout, gets the id rewrite.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // <id name="x"/> becomes <item type="id" name="x"/>, and an attr whose name starts
                // with android: loses its format, before or after the name, e.g. <attr
                // format="color" name="android:textColor"/> becomes <attr
                // name="android:textColor"/>.
                fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
            } else {
                // With @+id aapt creates the id at this use when it does not exist yet.
                fixed = text.replace("\"@id/", "\"@+id/");
            }
            // Files with no change are left untouched on disk.
            if (!fixed.equals(text)) Files.writeString(f, fixed);
        }
    }
}
