// Build helper for the Maven build (run with the JDK's source launcher: java tools/AarTool.java ...).
//   classes AAR_DIR OUT_DIR        unzips every AAR's classes.jar and libs/*.jar into OUT_DIR, and the
//                                  plain jars there with support-library fragment names made AndroidX
//   resources key=value ...        compiles the app's and the AARs' resources with Debian's aapt v1,
//                                  merges the manifests, writes R classes and Robolectric's test config
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * A command-line build tool whose `main` dispatches to `classes`, which flattens library jars into
 * one class tree, or `resources`, which runs aapt and writes the generated sources; the static
 * `framework` set and `counts` map are shared state that the resource steps fill and read.
 */
public class AarTool {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    /**
     * `args[0]` selects the command: `classes` takes two positional paths, while every other
     * argument of `resources` is read by `options`.
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("classes")) classes(Paths.get(args[1]), Paths.get(args[2]));
        else if (args[0].equals("resources")) resources(options(args));
        else throw new IllegalArgumentException("unknown command " + args[0]);
    }

    /**
     * Splits each argument at its first '=', so "work=out/res" maps "work" to "out/res" and a
     * value may itself contain '='. A repeated key keeps its last value, and an argument with no
     * '=' makes `substring` throw.
     */
    static Map<String, String> options(String[] args) {
        Map<String, String> o = new HashMap<>();
        for (int i = 1; i < args.length; i++) o.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        return o;
    }

    static List<Path> aars(Path dir) throws IOException { return files(dir, ".aar"); }

    /**
     * Returns an empty list for a missing directory, so an absent folder simply contributes
     * nothing. Sorting makes the processing order, and so which copy wins on a clash, the same on
     * every run.
     */
    static List<Path> files(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    // ---------------------------------------------------------------- classes
    static void classes(Path aarDir, Path out) throws IOException {
        // Counts every entry written, including ones that overwrite an entry from an earlier
        // archive.
        int files = 0;
        for (Path aar : aars(aarDir)) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Only the AAR's main `classes.jar` and jars under `libs/` carry code;
                    // resources and manifests are handled by `resources`.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                String cn = c.getName();
                                // Jar manifests, `module-info` classes and signature files are
                                // skipped, because the merged tree is not a signed jar and these
                                // entries would clash across libraries.
                                if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")
                                        || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                                Path target = out.resolve(cn);
                                Files.createDirectories(target.getParent());
                                // `REPLACE_EXISTING` lets an AAR later in sorted order overwrite
                                // an identical path from an earlier one instead of failing.
                                Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                                files++;
                            }
                        }
                    }
                }
            }
        }
        // Plain jars beside the AARs are pre-AndroidX libraries: their support-library fragment
        // classes are renamed to the AndroidX ones, the way Jetifier does in an Android build.
        for (Path jar : files(aarDir, ".jar")) {
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                for (ZipEntry c : Collections.list(zip.entries())) {
                    if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                    Path target = out.resolve(c.getName());
                    Files.createDirectories(target.getParent());
                    byte[] bytes = zip.getInputStream(c).readAllBytes();
                    // Only class files go through `jetify`; any other entry is written byte for
                    // byte, and `Files.write` truncates an existing file.
                    Files.write(target, c.getName().endsWith(".class") ? jetify(bytes) : bytes);
                    files++;
                }
            }
        }
        // `aars` lists the directory a second time here only to report how many AARs there were.
        System.out.println("AarTool: " + files + " files from " + aars(aarDir).size() + " AARs into " + out);
    }

    // Rewrites the class file's UTF-8 constants (class names, descriptors, signatures).
    static byte[] jetify(byte[] in) throws IOException {
        // Walks the class file's constant pool in place, copying every entry and rewriting only
        // the UTF-8 ones. The bytes after the pool are copied untouched, because renames there all
        // point back into the pool.
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(in));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(buf);
        // The first two ints, the magic number and the minor and major version, pass through
        // unchanged.
        o.writeInt(d.readInt());
        o.writeInt(d.readInt());
        int count = d.readUnsignedShort();
        o.writeShort(count);
        // Pool indices start at 1, so a `count` of N holds N-1 slots.
        for (int i = 1; i < count; i++) {
            int tag = d.readUnsignedByte();
            o.writeByte(tag);
            // For tag 1, `readUTF` and `writeUTF` use the same two-byte length prefix as the class
            // file. A renamed string, such as "android/support/v4/app/Fragment" becoming
            // "androidx/fragment/app/Fragment", therefore gets its new length written for it.
            if (tag == 1) {
                o.writeUTF(d.readUTF().replace("android/support/v4/app/", "androidx/fragment/app/"));
                continue;
            }
            // Every other tag has a fixed payload size. An unknown tag aborts the rewrite, because
            // the rest of the pool could no longer be located.
            int size = switch (tag) {
                case 3, 4, 9, 10, 11, 12, 17, 18 -> 4;
                case 5, 6 -> 8;
                case 7, 8, 16, 19, 20 -> 2;
                case 15 -> 3;
                default -> throw new IOException("constant pool tag " + tag);
            };
            o.write(d.readNBytes(size));
            // Tags 5 and 6 (long and double) take two pool slots, so the index skips the next one.
            if (tag == 5 || tag == 6) i++;
        }
        o.write(d.readAllBytes());
        return buf.toByteArray();
    }

    // ---------------------------------------------------------------- resources
    static Set<String> framework = new HashSet<>();   // "type/name" of every framework resource
    /**
     * Each rewrite kind is tallied here for the final summary line. The `TreeMap` prints the kinds
     * in sorted order.
     */
    static Map<String, Integer> counts = new TreeMap<>();

    static void count(String what) { counts.merge(what, 1, Integer::sum); }

    /**
     * The steps run in a fixed order: the framework resource set is filled first, because
     * `rewrite` and `clean` both test against it. The AAR resources are then rewritten before aapt
     * packages them, and the R classes are generated from aapt's output.
     */
    static void resources(Map<String, String> o) throws Exception {
        Path work = Paths.get(o.get("work"));
        String aapt = o.getOrDefault("aapt", "aapt"), fw = o.get("framework");
        deleteTree(work);
        Files.createDirectories(work);
        // A dump line such as "spec resource 0x01010000 android:attr/theme:" yields "attr/theme",
        // the key format that `rewrite` and `clean` look up.
        for (String line : run(List.of(aapt, "dump", "resources", fw)).split("\n")) {
            Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/([\\w.]+):").matcher(line);
            if (m.find()) framework.add(m.group(1) + "/" + m.group(2));
        }
        // unpack res/ and the manifest of every AAR
        Map<String, String> libManifests = new LinkedHashMap<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : aars(Paths.get(o.get("aars")))) {
            // The AAR file name without ".aar" names its unpack folder and keys its manifest.
            // Because the AAR list is sorted, the `LinkedHashMap` merges manifests in file-name
            // order.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.getName().equals("AndroidManifest.xml"))
                        libManifests.put(name, new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                        Path t = work.resolve(name).resolve(e.getName());
                        Files.createDirectories(t.getParent());
                        // A plain copy is enough here without a replace option, because `work` was
                        // deleted and recreated above.
                        Files.copy(zip.getInputStream(e), t);
                        hasRes = true;
                    }
                }
            }
            // Only AARs that actually contain resources are passed to aapt as `-S` folders.
            if (hasRes) resDirs.add(work.resolve(name).resolve("res"));
        }
        // The map returned is keyed by styleable name and lists the android: attributes that were
        // removed, for the R aliases below.
        Map<String, Set<String>> droppedStyleableAttrs = rewrite(resDirs);
        // manifest
        String appPackage = mergeManifests(Paths.get(o.get("manifest")), libManifests, Paths.get(o.get("merged")));
        // aapt
        Path gen = Paths.get(o.get("gen"));
        // Clearing `gen` keeps stale R files of libraries no longer present out of the build.
        deleteTree(gen);
        Files.createDirectories(gen);
        // `-m` makes `-J` write R.java under package folders, and `--auto-add-overlay` lets later
        // `-S` folders add resources that earlier folders lack.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", o.get("merged"), "-I", fw, "-J", gen.toString(), "-F", o.get("apk")));
        if (o.containsKey("assets") && Files.isDirectory(Paths.get(o.get("assets")))) cmd.addAll(List.of("-A", o.get("assets")));
        if (Files.isDirectory(Paths.get(o.get("appres")))) cmd.addAll(List.of("-S", o.get("appres")));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        // The exact command and aapt's output are saved in `work` so a failing or surprising run
        // can be inspected.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        String out = run(cmd);
        Files.writeString(work.resolve("aapt-output.txt"), out);
        // R classes: the app's, made extendable, and one per library package whose classes extend it
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        // Making the nested R classes non-final lets each library R class extend them and inherit
        // every resource id.
        String r = Files.readString(appR).replaceAll("public static final class (\\w+)", "public static class $1");
        for (Map.Entry<String, Set<String>> e : droppedStyleableAttrs.entrySet())
            for (String attr : e.getValue()) {
                String alias = e.getKey() + "_android_" + attr, plain = e.getKey() + "_" + attr;
                // For each dropped attribute, if R has `Styleable_attr` but no
                // `Styleable_android_attr`, an alias constant equal to the first is added after
                // it. Library code that refers to the android: form then still compiles.
                if (!r.matches("(?s).* " + alias + "\\s*=.*") && r.matches("(?s).* " + plain + "\\s*=.*"))
                    r = r.replaceFirst("(public static final int " + plain + "\\s*=[^;]*;)", "$1\n        public static final int " + alias + "=" + plain + ";");
            }
        Files.writeString(appR, r);
        // The nested kinds are read from the edited R text, and each becomes an empty subclass in
        // the body shared by all library R files.
        Matcher kinds = Pattern.compile("public static class (\\w+)").matcher(r);
        StringBuilder body = new StringBuilder();
        while (kinds.find())
            body.append("    public static final class ").append(kinds.group(1)).append(" extends ").append(appPackage)
                    .append(".R.").append(kinds.group(1)).append(" {}\n");
        Set<String> libPackages = new TreeSet<>();
        // The `TreeSet` merges libraries that share a package, and removing the app package keeps
        // the app's own R.java from being overwritten.
        for (String m : libManifests.values()) libPackages.add(packageOf(m));
        libPackages.remove(appPackage);
        for (String p : libPackages) {
            Path f = gen.resolve(p.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, "package " + p + ";\n\npublic final class R {\n" + body + "}\n");
        }
        // Robolectric's test config
        Path cfg = Paths.get(o.get("testconfig"));
        Files.createDirectories(cfg.getParent());
        // Paths are absolute with forward slashes, since a backslash is an escape character in a
        // properties file.
        Files.writeString(cfg, "android_merged_manifest=" + abs(o.get("merged")) + "\nandroid_resource_apk=" + abs(o.get("apk"))
                + "\nandroid_custom_package=" + appPackage + "\n");
        System.out.println("AarTool: aapt packaged " + (resDirs.size() + 1) + " res folders for " + appPackage + ", R for "
                + libPackages.size() + " library packages; rewrites " + counts);
    }

    /**
     * For example, "build/../out/x.apk" becomes the absolute ".../out/x.apk".
     */
    static String abs(String p) { return Paths.get(p).toAbsolutePath().normalize().toString().replace("\\", "/"); }

    /**
     * Returns "" when the manifest has no `package` attribute.
     */
    static String packageOf(String manifest) {
        Matcher m = Pattern.compile("\\bpackage=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : "";
    }

    // ---------------------------------------------------------------- rewrites for aapt v1
    static Map<String, Set<String>> rewrite(List<Path> resDirs) throws IOException {
        // Every XML file under the unpacked resource folders is read, and any file is rewritten if
        // a rule changed it.
        List<Path> xmls = new ArrayList<>();
        for (Path d : resDirs)
            try (Stream<Path> s = Files.walk(d)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add); }
        // material's macros: collected first, then removed and inlined
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        // Macros are collected from every file first, because a `@macro/` reference may sit in a
        // different file from its definition. Only bodies without '<' match.
        for (Path f : xmls) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        // Filled while pruning styleables and returned to `resources`.
        Map<String, Set<String>> dropped = new HashMap<>();
        Pattern androidRef = Pattern.compile("@android:(\\w+)/([\\w.]+)");
        Pattern androidAttr = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
        for (Path f : xmls) {
            String s = Files.readString(f), before = s;
            // Files in `values*` folders get the value-resource rules, and all other XML files get
            // the attribute and id rules.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            s = replaceAll(s, macro, m -> { count("macro removed"); return ""; });
            s = replaceAll(s, Pattern.compile("@macro/([\\w.]+)"), m -> { count("macro inlined"); return macros.get(m.group(1)); });
            // A framework reference aapt's framework lacks is kept, except a colour, which is
            // replaced by a literal computed from its name.
            s = replaceAll(s, androidRef, m -> {
                if (framework.contains(m.group(1) + "/" + m.group(2))) return m.group();
                count("newer framework " + m.group(1));
                return m.group(1).equals("color") ? standInColour(m.group(2)) : m.group();
            });
            if (values) {
                // For example, `<id name="a"/>` becomes `<item name="a" type="id"/>`.
                s = replaceAll(s, Pattern.compile("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)"), m -> { count("id tag"); return "<item name=\"" + m.group(1) + "\" type=\"id\"/>"; });
                s = replaceAll(s, Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>"), m -> { count("% dimen"); return "<item name=\"" + m.group(1) + "\" type=\"dimen\">" + m.group(2) + "</item>"; });
                // A style item that sets an android: attribute unknown to the framework is removed
                // along with its trailing whitespace.
                s = replaceAll(s, Pattern.compile("<item name=\"android:(\\w+)\"( tools:\\w+=\"[^\"]*\")?>[^<]*</item>\\s*"), m -> {
                    if (framework.contains("attr/" + m.group(1))) return m.group();
                    count("newer style item"); return "";
                });
                s = replaceAll(s, Pattern.compile("<declare-styleable name=\"([^\"]+)\">(.*?)</declare-styleable>", Pattern.DOTALL), st -> {
                    // A known android: attribute is reduced to a bare reference, which drops any
                    // `format` and nested enum or flag values. An unknown one is removed and
                    // recorded under its styleable.
                    String inner = replaceAll(st.group(2), Pattern.compile("<attr\\s([^>]*?)name=\"android:(\\w+)\"([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL), a -> {
                        if (!framework.contains("attr/" + a.group(2))) {
                            count("newer styleable attr");
                            dropped.computeIfAbsent(st.group(1), k -> new TreeSet<>()).add(a.group(2));
                            return "";
                        }
                        if ((a.group(1) + a.group(3)).contains("format=")) count("format on android attr");
                        return "<attr name=\"android:" + a.group(2) + "\"/>";
                    });
                    return "<declare-styleable name=\"" + st.group(1) + "\">" + inner + "</declare-styleable>";
                });
            } else {
                // Layouts and other non-values XML lose android: attributes the framework does not
                // define.
                s = replaceAll(s, androidAttr, m -> {
                    if (framework.contains("attr/" + m.group(1))) return m.group();
                    count("newer attribute"); return "";
                });
                // Every `@id/` reference becomes `@+id/`, so an id used before the element that
                // declares it is still created.
                s = replaceAll(s, Pattern.compile("\"@id/"), m -> { count("forward id"); return "\"@+id/"; });
            }
            // Writing only changed files leaves untouched resources as they were unpacked.
            if (!s.equals(before)) Files.writeString(f, s);
        }
        return dropped;
    }

    /**
     * Maps a colour name to an opaque grey with a little more blue. A trailing number of up to
     * four digits is the tone; without one, names containing "dark" use 800 and others use 200.
     */
    static String standInColour(String name) {
        Matcher m = Pattern.compile("_(\\d{1,4})$").matcher(name);
        int tone = m.find() ? Integer.parseInt(m.group(1)) : (name.contains("dark") ? 800 : 200);
        // For example, tone 600 gives 255 - 153 = 102, that is `#FF66667E`. Tone 200 gives
        // `#FFCCCCE4`, and tones of 1000 and above clamp to 0.
        int v = Math.max(0, Math.min(255, 255 - tone * 255 / 1000));
        return String.format("#FF%02X%02X%02X", v, v, Math.min(255, v + 24));
    }

    /**
     * A find-and-replace where a function builds each replacement from its match.
     */
    static String replaceAll(String s, Pattern p, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(b);
        return b.toString();
    }

    // ---------------------------------------------------------------- manifest merge
    static String mergeManifests(Path appManifest, Map<String, String> libs, Path merged) throws Exception {
        // Namespace awareness is required for the `getAttributeNS` lookups of android: and tools:
        // attributes.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(appManifest.toFile());
        Element root = doc.getDocumentElement();
        String appPackage = root.getAttribute("package");
        Element app = first(root, "application");
        // An app manifest without an application element gets an empty one, so library components
        // have a place to go.
        if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
        for (String text : libs.values()) {
            Element lib = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            String libPackage = lib.getAttribute("package");
            // A library permission is added only if the app does not already name it. It is
            // inserted before the application element to keep permissions ahead of it.
            for (Element perm : children(lib, "uses-permission"))
                if (find(root, "uses-permission", perm.getAttributeNS(ANDROID_NS, "name")) == null)
                    root.insertBefore(prepare(doc, perm, libPackage, appPackage), app);
            Element libApp = first(lib, "application");
            if (libApp == null) continue;
            for (Element c : children(libApp, null)) {
                // Components are matched by tag and fully qualified name, so a library's ".Foo"
                // matches the app's "lib.pkg.Foo".
                Element mine = find(app, c.getTagName(), absolute(c.getAttributeNS(ANDROID_NS, "name"), libPackage));
                // A missing component is copied in whole. An existing one that is not marked
                // `tools:node="remove"` gains the library's unnamed children, such as intent
                // filters, and its named children the app lacks.
                if (mine == null) app.appendChild(prepare(doc, c, libPackage, appPackage));
                else if (!"remove".equals(mine.getAttributeNS(TOOLS_NS, "node")))
                    for (Element cc : children(c, null))
                        if (cc.getAttributeNS(ANDROID_NS, "name").isEmpty() || find(mine, cc.getTagName(), cc.getAttributeNS(ANDROID_NS, "name")) == null)
                            mine.appendChild(prepare(doc, cc, libPackage, appPackage));
            }
        }
        // Cleaning runs after merging, so an app entry marked for removal still blocks the library
        // copy before it is deleted itself.
        clean(root);
        Files.createDirectories(merged.toAbsolutePath().getParent());
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        try (OutputStream os = Files.newOutputStream(merged)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
        return appPackage;
    }

    /**
     * `importNode` makes a deep copy owned by the app document, which is needed before it can be
     * inserted there.
     */
    static Element prepare(Document doc, Element e, String libPackage, String appPackage) {
        Element copy = (Element) doc.importNode(e, true);
        fix(copy, libPackage, appPackage);
        return copy;
    }

    static void fix(Element e, String libPackage, String appPackage) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // `${applicationId}` placeholders become the app package in every attribute.
            a.setValue(a.getValue().replace("${applicationId}", appPackage));
            // The `android:name` on these tags is not a class name, so it is not qualified with
            // the library package.
            if (ANDROID_NS.equals(a.getNamespaceURI()) && a.getLocalName().equals("name") && !e.getTagName().matches("uses-permission|permission|action|category|meta-data|uses-feature|uses-library|property"))
                a.setValue(absolute(a.getValue(), libPackage));
        }
        // Fixes apply recursively to the whole copied subtree.
        for (Element c : children(e, null)) fix(c, libPackage, appPackage);
    }

    // drops tools: attributes, components marked tools:node="remove", and android: attributes newer than the framework
    static void clean(Element e) {
        // A removed element is detached and its subtree is not visited further.
        if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) { e.getParentNode().removeChild(e); return; }
        NamedNodeMap attrs = e.getAttributes();
        // Attributes are walked backwards because removing one shifts the indices of those after
        // it.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI()) || (ANDROID_NS.equals(a.getNamespaceURI()) && !framework.contains("attr/" + a.getLocalName()))) {
                e.removeAttributeNode(a);
                count("manifest attribute dropped");
            }
        }
        // `children` returns a list built before recursing, so removals made during recursion do
        // not disturb this loop.
        for (Element c : children(e, null)) clean(c);
    }

    /**
     * Qualifies a class name with `pkg`: with "com.x", ".Foo" and "Foo" both become "com.x.Foo". A
     * dotted name or "" is returned unchanged.
     */
    static String absolute(String name, String pkg) {
        if (name.startsWith(".")) return pkg + name;
        if (!name.isEmpty() && !name.contains(".")) return pkg + "." + name;
        return name;
    }

    /**
     * Only direct element children are returned, and a null tag accepts any element.
     */
    static List<Element> children(Element e, String tag) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) out.add((Element) n);
        return out;
    }

    static Element first(Element e, String tag) {
        List<Element> c = children(e, tag);
        return c.isEmpty() ? null : c.get(0);
    }

    /**
     * Returns the first child with this tag whose `android:name` equals `name` exactly, or null.
     */
    static Element find(Element parent, String tag, String name) {
        for (Element c : children(parent, tag))
            if (c.getAttributeNS(ANDROID_NS, "name").equals(name)) return c;
        return null;
    }

    // ---------------------------------------------------------------- helpers
    static String run(List<String> cmd) throws IOException, InterruptedException {
        // stderr is merged into stdout and read to the end before `waitFor`, so a full pipe cannot
        // block the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // On failure the captured output goes to stderr, and the exception names only the tool and
        // its first argument.
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IOException(cmd.get(0) + " " + cmd.get(1) + " failed with exit code " + p.exitValue());
        }
        return out;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse path order puts each entry before its parent, so every directory is already
        // empty when it is deleted.
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
