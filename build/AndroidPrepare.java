/*
 * Prepares the Android part of a plain Java build by unpacking every AAR under target/aars and
 * running aapt over all the resources. Each main AAR is exploded under target/android (jetified
 * first if its name matches JETIFY). Its classes, minus R and META-INF, go to target/classes, and
 * its resources are patched in place. Its assets are merged, and its R.txt is recorded when its
 * classes reference its own R. Test AARs only add classes to target/test-classes. aapt must finish
 * before any library R is written, because writeR takes every id from the R.txt that aapt outputs.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build helper run by Maven (generate-sources) in place of the Android Gradle plugin:
 * jetifies the AARs that still use android.support, unpacks every AAR's classes, makes the AAR
 * resources readable by aapt v1, links them with the app's resources and assets through aapt and
 * writes an R class for every library package whose classes name their own R.
 * Arguments: the project folder, the framework-res.apk to link against.
 */
public class AndroidPrepare {

	/**
	 * Matched as prefixes of the AAR file name without ".aar", so any version of these libraries
	 * is jetified.
	 */
	private static final List<String> JETIFY = List.of("vlayout-", "arouter-api-", "library-1.1.0");
	/**
	 * A text search, not an XML parse: the first package="..." anywhere in the manifest wins.
	 */
	private static final Pattern MANIFEST_PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

	public static void main(String[] args) throws Exception {
		Path root = Path.of(args[0]);
		String framework = args[1];
		Path target = root.resolve("target");
		Path work = target.resolve("android");
		Path generated = target.resolve("generated-sources/aapt");
		// Both folders are rebuilt from scratch, so an AAR removed from target/aars leaves no old
		// classes of its own or R.java behind.
		deleteTree(work);
		deleteTree(generated);
		Files.createDirectories(work);
		Files.createDirectories(generated);

		// Insertion order follows the sorted AAR list, which keeps the -S order stable.
		// libraryRTxt is keyed by package, so a later AAR with the same package replaces an
		// earlier one's R.txt.
		Map<String, Path> libraryRes = new LinkedHashMap<>();
		Map<String, Path> libraryRTxt = new LinkedHashMap<>();
		Path assets = work.resolve("assets");
		for (Path aar : list(target.resolve("aars/main"))) {
			Path dir = explode(aar, work);
			copyClasses(dir, target.resolve("classes"));
			if (Files.isDirectory(dir.resolve("res"))) {
				// Patches the exploded copy before aapt reads it; the AAR file itself is
				// untouched.
				fixResources(dir.resolve("res"));
				libraryRes.put(dir.getFileName().toString(), dir.resolve("res"));
			}
			if (Files.isDirectory(dir.resolve("assets"))) {
				// All assets share one folder and same-named files are replaced, so the app's own
				// src/main/assets, copied last, wins.
				copyTree(dir.resolve("assets"), assets);
			}
			String pkg = manifestPackage(dir);
			if (pkg != null && Files.exists(dir.resolve("R.txt")) && namesOwnR(dir, pkg)) {
				libraryRTxt.put(pkg, dir.resolve("R.txt"));
			}
		}
		// Test AARs contribute classes only; their resources and assets are not linked.
		for (Path aar : list(target.resolve("aars/test"))) {
			copyClasses(explode(aar, work), target.resolve("test-classes"));
		}
		if (Files.isDirectory(root.resolve("src/main/assets"))) {
			copyTree(root.resolve("src/main/assets"), assets);
		}

		// -m creates package folders under -J, and --auto-add-overlay lets the later -S folders
		// add resources the app lacks. aapt gives the first -S folder that holds a resource
		// precedence, so the app's res wins over library res.
		List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", root.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
				"-S", root.resolve("src/main/res").toString()));
		for (Path res : libraryRes.values()) {
			aapt.add("-S");
			aapt.add(res.toString());
		}
		if (Files.isDirectory(assets)) {
			aapt.add("-A");
			aapt.add(assets.toString());
		}
		// --output-text-symbols writes the final R.txt into the work folder, which is read right
		// after.
		aapt.addAll(List.of("-J", generated.toString(), "-F", work.resolve("resources.ap_").toString(),
				"--output-text-symbols", work.toString()));
		// inheritIO puts aapt's messages in the build log; any non-zero exit stops the build
		// before R classes are written.
		Process process = new ProcessBuilder(aapt).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("aapt failed");
		}

		Map<String, String> ids = new LinkedHashMap<>();
		// Each line is "type class name value", e.g. "int string app_name 0x7f0e0001" gives key
		// "string app_name". The limit of 4 keeps a styleable's whole "{ ... }" list in parts[3].
		for (String line : Files.readAllLines(work.resolve("R.txt"))) {
			String[] parts = line.split(" ", 4);
			ids.put(parts[1] + " " + parts[2], parts[3]);
		}
		for (Map.Entry<String, Path> library : libraryRTxt.entrySet()) {
			// writeR writes to the same generated/<package>/R.java path that aapt's -J output
			// uses, so this package is skipped and aapt's file there stays.
			if (!library.getKey().equals("com.lorrivia")) {
				writeR(library.getKey(), library.getValue(), ids, generated);
			}
		}
	}

	/**
	 * A missing folder yields an empty list, so a project without test AARs still builds; sorting
	 * gives a fixed processing order.
	 */
	private static List<Path> list(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) {
			return Collections.emptyList();
		}
		try (Stream<Path> files = Files.list(dir)) {
			List<Path> aars = new ArrayList<>();
			files.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
			return aars;
		}
	}

	private static Path explode(Path aar, Path work) throws IOException {
		// This stripped name picks the exploded folder and is checked against the JETIFY prefixes.
		String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
		if (JETIFY.stream().anyMatch(name::startsWith)) {
			Path jetified = work.resolve("jetified").resolve(aar.getFileName());
			Files.createDirectories(jetified.getParent());
			Set<FileMapping> mappings = Collections.singleton(new FileMapping(aar.toFile(), jetified.toFile()));
			// Jetifier, with its default config, rewrites the support-library references into a
			// new AAR under work/jetified, and that copy is what gets unpacked.
			Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false,
					true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
					.transform2(mappings, true, false);
			aar = jetified;
		}
		Path dir = work.resolve("aars").resolve(name);
		unzip(aar, dir, entry -> true);
		return dir;
	}

	/**
	 * Decides from an entry's path inside the zip whether unzip extracts it.
	 */
	private interface EntryFilter {
		boolean accept(String name);
	}

	private static void unzip(Path zip, Path to, EntryFilter filter) throws IOException {
		try (ZipFile file = new ZipFile(zip.toFile())) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				// Directory entries are skipped; the folders of each file are created from its own
				// path.
				if (entry.isDirectory() || !filter.accept(entry.getName())) {
					continue;
				}
				Path out = to.resolve(entry.getName()).normalize();
				// An entry whose normalized path leaves the target, e.g. "../x", is not written.
				if (!out.startsWith(to)) {
					continue;
				}
				Files.createDirectories(out.getParent());
				try (InputStream in = file.getInputStream(entry)) {
					// REPLACE_EXISTING lets a later jar overwrite a class of the same name.
					// classes.jar goes first, then the sorted libs jars.
					Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void copyClasses(Path dir, Path classes) throws IOException {
		List<Path> jars = new ArrayList<>();
		if (Files.exists(dir.resolve("classes.jar"))) {
			jars.add(dir.resolve("classes.jar"));
		}
		if (Files.isDirectory(dir.resolve("libs"))) {
			try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
				libs.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
			}
		}
		for (Path jar : jars) {
			// Matches "R.class", "a/b/R.class" and "a/b/R$string.class", but not "a/b/Rx.class".
			// These R classes are left out because writeR regenerates them with the ids aapt
			// assigns.
			unzip(jar, classes, name -> !name.startsWith("META-INF/")
					&& !name.matches("(.*/)?R(\\$[^/]*)?\\.class"));
		}
	}

	private static String manifestPackage(Path dir) throws IOException {
		Path manifest = dir.resolve("AndroidManifest.xml");
		if (!Files.exists(manifest)) {
			return null;
		}
		Matcher matcher = MANIFEST_PACKAGE.matcher(Files.readString(manifest));
		// Null, for no manifest or no package attribute, means no R is generated for this AAR.
		return matcher.find() ? matcher.group(1) : null;
	}

	private static boolean namesOwnR(Path dir, String pkg) throws IOException {
		// For package "a.b" the needle is "a/b/R$", the internal-name prefix of nested classes
		// such as R$layout, which appear as ASCII constants in class files. Only classes.jar is
		// searched, not jars in libs.
		byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.ISO_8859_1);
		if (!Files.exists(dir.resolve("classes.jar"))) {
			return false;
		}
		try (ZipFile file = new ZipFile(dir.resolve("classes.jar").toFile())) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				if (entry.getName().endsWith(".class")) {
					try (InputStream in = file.getInputStream(entry)) {
						if (contains(in.readAllBytes(), needle)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private static boolean contains(byte[] data, byte[] needle) {
		// Plain byte-by-byte search. A needle longer than the data never enters the loop and
		// returns false.
		outer:
		for (int i = 0; i <= data.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (data[i + j] != needle[j]) {
					continue outer;
				}
			}
			return true;
		}
		return false;
	}

	/** Rewrites what aapt v1 can't read in newer AAR resources. */
	private static void fixResources(Path res) throws IOException {
		// All paths are collected first, so the walk is closed before any file is rewritten.
		List<Path> files = new ArrayList<>();
		try (Stream<Path> walk = Files.walk(res)) {
			walk.filter(p -> p.toString().endsWith(".xml")).forEach(files::add);
		}
		for (Path file : files) {
			String text = Files.readString(file);
			String fixed;
			// values folders, including qualified ones such as values-v21, hold resource tables;
			// all other XML files are treated as layouts and the like.
			if (file.getParent().getFileName().toString().startsWith("values")) {
				fixed = text.replaceAll("<id name=", "<item type=\"id\" name=");
				fixed = fixStyleables(fixed);
			} else {
				// Turns references like "@id/title" into "@+id/title", which declares the id where
				// it is used.
				fixed = text.replace("\"@id/", "\"@+id/");
			}
			// Files are only written when something changed.
			if (!fixed.equals(text)) {
				Files.writeString(file, fixed);
			}
		}
	}

	/**
	 * (?s) lets a block span lines, and the lazy body stops at the block's own closing tag.
	 */
	private static final Pattern STYLEABLE = Pattern.compile("(?s)<declare-styleable[^>]*>(.*?)</declare-styleable>");
	/**
	 * Covers both a self-closing attr and one with a body such as enum children up to its </attr>.
	 * Group 1 is the name.
	 */
	private static final Pattern ATTR = Pattern.compile("(?s)<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)");

	/** Drops a repeated attr of one declare-styleable and the format of redeclared android: attrs. */
	private static String fixStyleables(String text) {
		Matcher styleable = STYLEABLE.matcher(text);
		StringBuilder out = new StringBuilder();
		while (styleable.find()) {
			// Duplicates are only tracked within one declare-styleable; the same attr in two
			// styleables stays in both.
			Set<String> seen = new LinkedHashSet<>();
			Matcher attr = ATTR.matcher(styleable.group());
			StringBuilder body = new StringBuilder();
			while (attr.find()) {
				String name = attr.group(1);
				String replacement;
				if (!seen.add(name)) {
					replacement = "";
				} else if (name.startsWith("android:")) {
					// E.g. <attr name="android:textSize" format="dimension"/> becomes <attr
					// name="android:textSize"/>; only a format inside the opening tag is removed.
					replacement = attr.group().replaceFirst("^(<attr[^>]*?) format=\"[^\"]*\"", "$1");
				} else {
					replacement = attr.group();
				}
				// quoteReplacement keeps any "$" or "\" in the XML from being read as group
				// references.
				attr.appendReplacement(body, Matcher.quoteReplacement(replacement));
			}
			attr.appendTail(body);
			styleable.appendReplacement(out, Matcher.quoteReplacement(body.toString()));
		}
		// Text outside declare-styleable blocks is copied unchanged.
		styleable.appendTail(out);
		return out.toString();
	}

	private static void copyTree(Path from, Path to) throws IOException {
		List<Path> files = new ArrayList<>();
		try (Stream<Path> walk = Files.walk(from)) {
			walk.filter(Files::isRegularFile).forEach(files::add);
		}
		for (Path file : files) {
			// Keeps the subfolder layout below from; an existing file at the destination is
			// replaced.
			Path out = to.resolve(from.relativize(file).toString());
			Files.createDirectories(out.getParent());
			Files.copy(file, out, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The library's R: the names of its own R.txt with the ids aapt gave them, as the Gradle plugin writes it. */
	private static void writeR(String pkg, Path rTxt, Map<String, String> ids, Path generated) throws IOException {
		// One field list per resource class, e.g. "string" or "styleable".
		Map<String, StringBuilder> types = new LinkedHashMap<>();
		for (String line : Files.readAllLines(rTxt)) {
			String[] parts = line.split(" ", 4);
			if (parts.length < 4) {
				continue;
			}
			// Only the library's names are taken from its R.txt; the value is the id aapt assigned
			// in the app-wide table, and names missing from that table are dropped.
			String value = ids.get(parts[1] + " " + parts[2]);
			if (value == null) {
				continue;
			}
			// A styleable line like "int[] styleable Foo { 0x7f010001, 0x7f010002 }" gives an
			// int[] field whose value is that brace list, a valid array initializer.
			String javaType = parts[0].equals("int[]") ? "int[]" : "int";
			types.computeIfAbsent(parts[1], t -> new StringBuilder())
					.append("\t\tpublic static final ").append(javaType).append(' ').append(parts[2])
					.append(" = ").append(value).append(";\n");
		}
		StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
		// Nested classes are sorted by type name; fields keep their order from R.txt.
		types.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(type ->
				java.append("\tpublic static final class ").append(type.getKey()).append(" {\n")
						.append(type.getValue()).append("\t}\n"));
		java.append("}\n");
		// E.g. package "a.b" goes to generated/a/b/R.java and is compiled with the app sources.
		Path out = generated.resolve(pkg.replace('.', '/')).resolve("R.java");
		Files.createDirectories(out.getParent());
		Files.writeString(out, java);
	}

	private static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> walk = Files.walk(dir)) {
			// Reverse order deletes children before their folders, so each folder is empty when
			// deleted.
			walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
