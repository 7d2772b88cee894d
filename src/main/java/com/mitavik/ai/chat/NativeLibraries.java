package com.mitavik.ai.chat;

import com.mitavik.MitaVik;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jspecify.annotations.Nullable;

/**
 * Points the llama.cpp JNI loader at a directory we own.
 *
 * <p>Each launch gets its own directory under {@link #ROOT}, named after the
 * process id. The native library is copied there, and directories left behind
 * by earlier launches are removed.
 */
public final class NativeLibraries {
	/** LlamaLoader reads this property to decide where to extract the native library. */
	private static final String TMPDIR_PROPERTY = "de.kherud.llama.tmpdir";

	/** Where a bundled copy of the native library can be pointed explicitly. */
	private static final String LIB_PATH_PROPERTY = "de.kherud.llama.lib.path";

	/** Base name of the native library, before platform prefix and suffix. */
	private static final String LIBRARY_NAME = "jllama";

	/** A class that lives in the java-llama.cpp jar. */
	private static final String LIBRARY_MARKER_CLASS = "de.kherud.llama.ModelParameters";

	/** Parent of all per-launch directories, under the user's home directory. */
	private static final Path ROOT = Paths.get(System.getProperty("user.home"), ".mitavik", "natives");

	/** The directory set up by the last {@link #prepare()} call. */
	private static volatile Path sessionDirectory;

	private NativeLibraries() {}

	/**
	 * Creates a fresh per-launch extraction directory and points LlamaLoader at
	 * it. Idempotent for the lifetime of the JVM.
	 */
	public static synchronized void prepare() {
		// Repeat calls return here. The early return below for a preset property leaves this null,
		// so that check runs again on every call.
		if (sessionDirectory != null) {
			return;
		}
		String existing = System.getProperty(TMPDIR_PROPERTY);
		// When the property comes from elsewhere, nothing is created, extracted or swept, and
		// cleanupCurrentSession has nothing to delete.
		if (existing != null && !existing.isBlank()) {
			// Set by someone else already. Trust it.
			MitaVik.LOGGER.debug("{} already set to {}, leaving it alone", TMPDIR_PROPERTY, existing);
			return;
		}

		long pid = ProcessHandle.current().pid();
		Path directory = ROOT.resolve(String.valueOf(pid));
		try {
			Files.createDirectories(directory);
		} catch (IOException e) {
			MitaVik.LOGGER.warn("Could not create native library directory {}: {}", directory, e.getMessage());
			// sessionDirectory stays null, so a later call tries again.
			return;
		}

		// The extraction directory is published before the copy, so the loader uses it even when
		// extractLibrary fails.
		System.setProperty(TMPDIR_PROPERTY, directory.toString());
		sessionDirectory = directory;
		MitaVik.LOGGER.info("Native library extraction directory set to {}", directory);

		// Extract first, then sweep. The sweep skips only the directory passed in, which is this
		// launch's.
		extractLibrary(directory);
		sweepOldSessions(directory);
	}

	/**
	 * Copies the native library for this OS and architecture out of the llama
	 * jar into the given directory.
	 */
	private static void extractLibrary(Path directory) {
		// The platform sets the file name, e.g. "libjllama.so" on Linux or "jllama.dll" on
		// Windows. That gives "de/kherud/llama/Linux/x86_64/libjllama.so".
		String libraryFile = System.mapLibraryName(LIBRARY_NAME);
		String resource = "de/kherud/llama/" + osFolder() + "/" + archFolder() + "/" + libraryFile;
		Path target = directory.resolve(libraryFile);

		// Closing the stream also closes the jar it was read from.
		try (InputStream in = openLibrary(resource)) {
			if (in == null) {
				// The loader may still find it on its own.
				MitaVik.LOGGER.warn("Native library {} is not in the llama jar; leaving the loader to its own search", resource);
				return;
			}

			// A leftover directory from an earlier process with the same pid is not swept, so the
			// file may already exist.
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			// Any failure, checked or not, ends here and leaves LIB_PATH_PROPERTY unset.
			MitaVik.LOGGER.warn("Could not extract the native library to {}: {}", target, e.toString());
			return;
		}

		// Point the loader at our copy.
		System.setProperty(LIB_PATH_PROPERTY, directory.toString());
		MitaVik.LOGGER.info("Native library ready at {}", target);
	}

	/**
	 * Opens the native library, from wherever the llama jar sits.
	 *
	 * <p>A direct resource lookup is tried first. Failing that, the llama jar is
	 * located through the classes it provides and opened directly.
	 *
	 * <p>The returned stream owns the jar: closing it closes the jar file too.
	 *
	 * @return an open stream, or {@code null} when the library cannot be found
	 */
	private static @Nullable InputStream openLibrary(String resource) throws Exception {
		// Returns null when the resource is not visible to this class loader.
		InputStream direct = NativeLibraries.class.getClassLoader().getResourceAsStream(resource);
		if (direct != null) {
			return direct;
		}

		Path jar = libraryJar();
		if (jar == null) {
			return null;
		}

		// ZipFile holds a native handle, so it is closed on every path out.
		ZipFile zip = new ZipFile(jar.toFile());
		ZipEntry entry = zip.getEntry(resource);
		if (entry == null) {
			// No stream will own the archive, so it is closed here.
			zip.close();
			return null;
		}

		// Whoever opened this stream owns the archive that backs it.
		return new FilterInputStream(zip.getInputStream(entry)) {
			@Override
			public void close() throws IOException {
				super.close();
				zip.close();
			}
		};
	}

	/** Where the llama classes live, or {@code null} when they are not jar-backed. */
	private static @Nullable Path libraryJar() {
		try {
			// The marker class is only loaded, not initialized, so its static initializers do not
			// run.
			Class<?> marker = Class.forName(LIBRARY_MARKER_CLASS, false, NativeLibraries.class.getClassLoader());
			CodeSource source = marker.getProtectionDomain().getCodeSource();
			if (source == null || source.getLocation() == null) {
				return null;
			}

			Path path = Paths.get(source.getLocation().toURI());
			// When the classes come from a directory rather than a jar, there is no archive to
			// open.
			return Files.isRegularFile(path) ? path : null;
		} catch (Exception e) {
			MitaVik.LOGGER.debug("Could not locate the llama jar: {}", e.toString());
			return null;
		}
	}

	/** Folder name of the current OS inside the llama jar. */
	private static String osFolder() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

		if (name.contains("win")) {
			return "Windows";
		}
		if (name.contains("mac") || name.contains("darwin")) {
			return "Mac";
		}

		// Any other name, including an empty or missing os.name, maps to the Linux folder.
		return "Linux";
	}

	/** Folder name of the current architecture inside the llama jar. */
	private static String archFolder() {
		String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
		// "aarch64" and "arm64" share one folder.
		if (arch.equals("aarch64") || arch.equals("arm64")) {
			return "aarch64";
		}
		if (arch.equals("x86") || arch.equals("i386") || arch.equals("i686")) {
			return "x86";
		}
		// Every other value, such as "amd64" or an empty os.arch, maps to x86_64.
		return "x86_64";
	}

	/** Removes directories left behind by previous launches. */
	private static void sweepOldSessions(Path currentSession) {
		try (DirectoryStream<Path> siblings = Files.newDirectoryStream(ROOT)) {
			for (Path sibling : siblings) {
				// Every other entry under ROOT is deleted, whether it is a file or a directory, but
				// for one named after a process that still runs: another launch is using it.
				String name = sibling.getFileName().toString();
				boolean running = name.matches("\\d{1,18}") && ProcessHandle.of(Long.parseLong(name)).isPresent();
				if (!sibling.equals(currentSession) && !running) {
					deleteRecursively(sibling);
				}
			}
		} catch (IOException e) {
			// Best effort.
			MitaVik.LOGGER.debug("Could not list old native library directories: {}", e.getMessage());
		}
	}

	/** Deletes this launch's extraction directory, if one was set up. */
	public static void cleanupCurrentSession() {
		// Read the volatile field once so the null check and the delete see the same value.
		Path directory = sessionDirectory;
		if (directory != null) {
			deleteRecursively(directory);
		}
	}

	private static void deleteRecursively(Path root) {
		try (Stream<Path> walk = Files.walk(root)) {
			// In reverse order a child path sorts before its parent, so each directory is already
			// empty when it is deleted.
			walk.sorted(Comparator.reverseOrder()).forEach(path -> {
				try {
					Files.delete(path);
				} catch (IOException ignored) {
					// Nothing useful to do here.
				}
			});
		} catch (IOException ignored) {
			// The directory may be gone already.
		}
	}
}
