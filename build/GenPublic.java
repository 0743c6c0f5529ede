/*
 * Generates resource-pinning XML from a built R.java and the source res folders. main reads each
 * type's field-to-id map with readR. It then collects the names defined per type, from values XML
 * through readValues or from file names through define. Finally it writes a public entry with the
 * R id for each R field whose resource was found. Both maps are TreeMaps, so output is sorted by
 * type and then by field name.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Build step: pins every resource that the res folders define to the id that the given R.java
 * holds for it, by writing values/public.xml (and values/ids.xml with every R.id) into an extra
 * resource folder for aapt.
 * Usage: java GenPublic.java R.java outResDir resDir...
 */
public class GenPublic {
    public static void main(String[] args) throws Exception {
        Map<String, Map<String, String>> rIds = readR(new File(args[0]));
        Map<String, Map<String, String>> defined = new TreeMap<>();
        for (int i = 2; i < args.length; i++) {
            File[] dirs = new File(args[i]).listFiles();
            if (dirs == null) continue;
            for (File dir : dirs) {
                // The type is the folder name before the first qualifier dash, so drawable-hdpi
                // and drawable both give drawable.
                String type = dir.getName().split("-")[0];
                File[] files = dir.listFiles();
                if (files == null) continue;
                for (File f : files) {
                    if (type.equals("values")) {
                        readValues(f, defined);
                    } else {
                        String name = f.getName();
                        // The resource name is the file name up to its first dot, so icon.9.png
                        // defines drawable icon; a name with no dot is taken whole.
                        define(defined, type, name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.')));
                    }
                }
            }
        }
        File values = new File(args[1], "values");
        values.mkdirs();
        try (PrintWriter ids = new PrintWriter(new File(values, "ids.xml"), "UTF-8");
             PrintWriter pub = new PrintWriter(new File(values, "public.xml"), "UTF-8")) {
            ids.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            pub.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            for (Map.Entry<String, Map<String, String>> type : rIds.entrySet()) {
                // A type that R has but no folder defined gets an empty map, so its fields print
                // no public entry, except ids.
                Map<String, String> def = defined.getOrDefault(type.getKey(), new TreeMap<>());
                for (Map.Entry<String, String> e : type.getValue().entrySet()) {
                    String name = def.get(e.getKey());
                    if (type.getKey().equals("id")) {
                        // Ids are taken from R alone: each is declared in ids.xml and pinned
                        // whether or not a res folder defined it.
                        name = e.getKey();
                        ids.println("  <item type=\"id\" name=\"" + name + "\"/>");
                    }
                    if (name != null) {
                        pub.println("  <public type=\"" + type.getKey() + "\" name=\"" + name + "\" id=\"" + e.getValue() + "\"/>");
                    }
                }
            }
            ids.println("</resources>");
            pub.println("</resources>");
        }
    }

    /** type -> (field name -> hex id) */
    static Map<String, Map<String, String>> readR(File r) throws Exception {
        Map<String, Map<String, String>> out = new TreeMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        // Fields belong to the most recent class header; only values of 0x7f plus six hex digits
        // match, and styleable fields are dropped.
        Pattern field = Pattern.compile("public static final int (\\w+) *= *(0x7f[0-9a-fA-F]{6});");
        for (String line : Files.readAllLines(r.toPath(), StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                type = m.group(1);
                continue;
            }
            m = field.matcher(line);
            if (m.find() && type != null && !type.equals("styleable")) {
                out.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), m.group(2));
            }
        }
        return out;
    }

    static void define(Map<String, Map<String, String>> defined, String type, String name) {
        // Keyed by the R field spelling, where dots become underscores, and mapped to the real
        // name: style Theme.App is stored as Theme_App to Theme.App, so main can turn an R field
        // back into the resource name.
        defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name.replace('.', '_'), name);
    }

    static void readValues(File f, Map<String, Map<String, String>> defined) throws Exception {
        if (!f.getName().endsWith(".xml")) return;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String name = e.getAttribute("name");
            // All descendants are visited, so this skips unnamed elements, framework attrs and
            // nested elements, except that a nested attr, such as one inside declare-styleable,
            // still defines an attr.
            if (name.isEmpty() || name.startsWith("android:") || e.getParentNode() != root
                    && !e.getTagName().equals("attr")) continue;
            String tag = e.getTagName();
            switch (tag) {
                case "string-array": case "integer-array": tag = "array"; break;
                // An item takes its type attribute; when that is missing the tag becomes empty and
                // nothing is defined.
                case "item": tag = e.getAttribute("type"); break;
                // These tags define no resource of their own, so the loop moves to the next
                // element.
                case "declare-styleable": case "public": case "skip": case "eat-comment": continue;
                default:
            }
            if (!tag.isEmpty()) define(defined, tag, name);
        }
    }
}
