/*
 * Static helpers for the podcast storage area: deleting episode files and emptied podcast folders,
 * checking presence and writability, turning titles and URLs into file names, reading extensions
 * and MIME types, listing media recursively, toggling .nomedia markers, copying streams, and
 * zipping or unzipping file sets. Deletions go through deleteFile, which renames before deleting,
 * and episode deletion goes on to deleteEmptyPodcastFolder unless the caller opts out. Name
 * building passes through getFileExtension and sanitizeFileName, which relies on INVALID_CHARS
 * being sorted by the static block before any call. Unzipping routes every entry through
 * getUnzipTarget so nothing is written outside the target folder.
 */
package com.velbero.podcast.addict.v2.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Tools dedicated to simplify file access and manipulation
 */
public class FileTools {

	/**
	 * Characters that sanitizeFileName replaces, kept in an array so lookups can use binary
	 * search.
	 */
	private static final char[] INVALID_CHARS = {'.', '#', '|', '\\', '?', '*', '<', '\"', ':', '>', '%', '/', '\n', (char) 187};
	
	static {
		// Arrays.binarySearch gives undefined results on an unsorted array, so this sort must run
		// before any lookup; the static initializer makes sure it does.
		Arrays.sort(INVALID_CHARS);
	}
	
	/**
	 * Delete the folder of a disabled podcast if it's empty
	 */
	public static void deleteEmptyPodcastFolder(Podcast podcast) {
		if (podcast != null) {
 			boolean deleted = true;
 			// Virtual podcasts have no folder of their own and are left alone.
 			if (!podcast.isVirtual()) {
 	 			try {
 	 				File folder = new File(StorageHelper.getPodcastFolder() + File.separator + podcast.getSlug());
 	 				// list() returns null when the folder is missing or unreadable; that case is
 	 				// treated like an empty folder, so deleteFile is still attempted.
 	 				String[] listing = folder.list();
 	 				if (((listing == null) || (listing.length == 0))) {
 	 	 				deleted = deleteFile(folder);
 						Log.e(FileTools.class.getSimpleName(), "Podcast subfolder deleted: " + 
 								deleted + " (" + folder.getPath() + ")");
 			 		}
 	 			} catch (Exception e) {
 	 				// Any exception is handed to com.a.a.h.a and not rethrown to the caller.
 	 				com.a.a.h.a(e);
 	 			}
 			}
		}
	}

	/**
	 * Safe deletion: the file/folder is renamed to a unique name before being deleted
	 */
	public static boolean deleteFile(File file) {
		boolean deleted = false;
		if (file != null) {
			// The new name is the absolute path with the current millisecond count appended, so
			// a.mp3 becomes a.mp3 followed by those digits.
			File deletedFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
			// The rename result is not checked: if it fails, deletedFile does not exist, delete()
			// returns false and the original stays in place. A folder is only removed when it is
			// already empty, as File.delete requires.
			file.renameTo(deletedFile);
			deleted = deletedFile.delete();
		}
		return deleted;
	}
	
	/**
	 * Delete an episode file from the podcasts folder
	 */
	public static boolean deleteEpisodeFile(Episode episode) {
		return deleteEpisodeFile(episode,false);
	}
	/**
	 * Passing true for isDeletetion skips the empty-folder cleanup, so the podcast folder stays
	 * even when this was its last file. Returns false when the podcast is unknown, no file path is
	 * resolved, or the deletion fails.
	 */
	public static boolean deleteEpisodeFile(Episode episode,boolean isDeletetion) {
		boolean fileDeleted = false;
		PodcastAddictApplication application = PodcastAddictApplication.getInstance();
		Podcast podcast = application.getPodcast(episode.getPodcastId());
		if (podcast != null) {
			File file = StorageHelper.getEpisodeFile(podcast, episode);
			if (file != null) {
				fileDeleted = deleteFile(file);
				if (fileDeleted) {
					if (!isDeletetion){
						deleteEmptyPodcastFolder(podcast);	
					}
				}
			}
		}
		return fileDeleted;
	}
	
	public static boolean fileExists(String fileName) {
		boolean fileExists = false;
		if (!TextUtils.isEmpty(fileName)) {
			File file = new File(fileName);
			fileExists = file.exists();
		}
		return fileExists;
	}

	/**
	 * Deletes all files in the folder whose name contains any of the given
	 * names.
	 */
	public static void deleteFilesContaining(String folder, Collection filenames) {

		// A null collection or an empty folder path makes this a no-op. Files are matched by
		// ContainsNameFilter, so a name such as 123 removes both 123.mp3 and 4123.jpg, and each
		// delete result is ignored.
		if (!TextUtils.isEmpty(folder)  && (filenames != null)) {

			// list all the files in the folder
			File[] files = new File(folder).listFiles(new ContainsNameFilter(filenames));

			// listFiles returns null when the folder does not exist or cannot be read.
			if (files != null) {
				for (File file : Arrays.asList(files)) {
					// & delete the file
					file.delete();
				}
			}
		}
	}

	public static boolean hasEpisodeFile(Episode episode, boolean lookForPrivate) {
		// lookForPrivate is the answer whenever the episode or its podcast is null, since neither
		// branch below then runs.
		boolean hasFile = lookForPrivate;
		if (episode != null) {
			PodcastAddictApplication application = PodcastAddictApplication.getInstance();
			Podcast podcast = application.getPodcast(episode.getPodcastId());
			if (podcast != null) {
				File file = StorageHelper.getEpisodeFile(podcast, episode);
				if (file != null) {
					// When a path is resolved, only the file's real presence counts and
					// lookForPrivate is ignored.
					hasFile = file.exists();
				} else {
					// With no file path, lookForPrivate is kept only if the episode has a local file name.
					if (TextUtils.isEmpty(episode.getLocalFileName())) {
						hasFile = false;
					}
				}
			}
		}
		return hasFile;
	}
	
	/**
	 * Check if a Folder/File exists
	 */
	public static boolean fileExistsInFolder(String podcast, String fileName, boolean lookForPrivate) {
		boolean hasFile = false;

		// A null file from StorageHelper makes the answer fall back to lookForPrivate.
		File file = StorageHelper.getPodcastFile(podcast, fileName);
		if (file != null) {
			hasFile = file.exists();
		} else {
			hasFile = lookForPrivate;
		}

		return hasFile;
	}
	
	/**
	 * Create a folder as given by the parameter
	 */
	public static boolean createDirectory(File folder) {
		// Returns true only when this call created the folder; an existing folder or a null
		// argument yields false, unlike the String overload below. Exceptions are swallowed and
		// give false.
		boolean result = false;

		try {
			if (folder != null) {
				if (!folder.exists()) {
					result = folder.mkdirs();
				}
			}
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * Replaces each character found in INVALID_CHARS with an underscore and keeps the length, so
	 * a/b?c becomes a_b_c. Null or empty input gives an empty string.
	 */
	public static String sanitizeFileName(String name) {
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(name)) {
			int length = name.length();
			for (int counter = 0; counter < length; ++counter) {
				char c = name.charAt(counter);
				if (Arrays.binarySearch(INVALID_CHARS, c) < 0) {
					builder.append(c);
				} else {
					builder.append('_');
				}
			}

		}
		return builder.toString();
	}

	public static final String getFileNameFromUrl(String url) {
		String fileName = null;
		String decodedUrl = Uri.decode(url);
		if (decodedUrl != null) {
			int index = decodedUrl.indexOf('?');
			// A '?' at index 0 is left in place because the index must be positive.
			if (index > 0) {
				decodedUrl = decodedUrl.substring(0, index);
			}

			// Cleanup unfinished path
			while (decodedUrl.endsWith("/") && (decodedUrl.length() > 0)) {
				decodedUrl = decodedUrl.substring(0, decodedUrl.length() - 1);
			}

			int pos = decodedUrl.lastIndexOf('/') + 1;
			// pos is 0 when the string has no slash; fileName then stays null and the whole
			// decoded URL is returned.
			if (pos > 0) {
				fileName = decodedUrl.substring(pos);
			}
		}
		return (fileName == null) ? Uri.decode(url) : fileName;
	}

	/**
	 * Hidden files begin with ".", except the ".." parent entry
	 */
	public static boolean isHiddenFile(String fileName) {
		// A lone '.' counts as hidden and '..' does not; null or empty is never hidden.
		return ((!TextUtils.isEmpty(fileName) && !fileName.equals("..") && fileName.startsWith(".")));
	}

	public static String getFileExtension(String path) {
		String ext = "";
		if (path != null) {
			// MimeTypeMap can return an empty string for some names. The fallback then takes the
			// text after the last dot, while a path with no dot, or one ending in a dot, keeps an
			// empty result.
			ext = MimeTypeMap.getFileExtensionFromUrl(path);
			if (TextUtils.isEmpty(ext)) {
				int extIndex = path.lastIndexOf(".");
				if ((extIndex != -1) && (extIndex < path.length())) {
					ext = path.substring(extIndex + 1);
				}
			}
		}
		return ext;
	}

	public static String removeFileExtension(String itemName) {
		if (!TextUtils.isEmpty(itemName)) {
			String ext = getFileExtension(itemName);
			if (!TextUtils.isEmpty(ext)) {
				// lastIndexOf strips only the final occurrence, so episode.tar.gz loses .gz and
				// becomes episode.tar.
				int pos = itemName.lastIndexOf("." + ext);
				if (pos != -1) {
					itemName = itemName.substring(0, pos);
				}
			}
		}
		return itemName;
	}

	public static String getSanitizedBaseName(String name) {
		String finalName = "";
		if (!TextUtils.isEmpty(name)) {
			String ext = getFileExtension(name);
			if (!TextUtils.isEmpty(ext)) {
				// Only the base is sanitized, so ep.1.mp3 becomes ep_1.mp3: the inner dot is an
				// invalid character, but the extension's dot is added back.
				String baseName = name.substring(0, name.length() - (ext.length() + 1));
				finalName = sanitizeFileName(baseName) + "." + ext;
			} else {
				finalName = sanitizeFileName(name);
			}
		}
		return finalName;
	}

	/**
	 * Ensure each file has an accurate suffix even for downloaded files which have the same name
	 */
	public static String buildSafeFileName(String name, String suffix) {
		String finalName = "";
		if (!TextUtils.isEmpty(name)) {
			suffix = TextHelper.nullToEmpty(suffix);
			String ext = getFileExtension(name);
			if (!TextUtils.isEmpty(ext)) {
				String baseName = name.substring(0, name.length() - (ext.length() + 1));
				// The suffix goes between the sanitized base and the extension, so show.mp3 with
				// suffix _2 gives show_2.mp3. Without an extension the suffix is simply appended.
				finalName = sanitizeFileName(baseName) + suffix + "." + ext;
			} else {
				finalName = sanitizeFileName(name) + suffix;
			}
		}
		return finalName;
	}

	public static String getMimeType(String path) {
		String type = "";
		if (!TextUtils.isEmpty(path)) {
			String extension = getFileExtension(path);
			if (!TextUtils.isEmpty(extension)) {
				// Extensions are lowercased before lookup so MP3 and mp3 map alike. MimeTypeMap
				// returns null for an unknown extension, while a path with no extension yields an
				// empty string, and listMediaFiles treats these two cases differently.
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
			}
		}
		return type;
	}

	public static boolean isNotWritable(String path) {
		// Starts true, so a null or empty path and one that cannot be written both report not
		// writable.
		boolean result = true;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file != null) {
				if (file.canWrite()) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Recursively lists the audio, video and image files of the folder
	 */
	public static List listMediaFiles(String path) {
		List<File> results = new ArrayList<>();

		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// A non-empty path that is not an existing folder throws instead of returning an empty
			// list; an empty path returns an empty list.
			if ((file == null) || !file.exists() || (!file.isDirectory())) {
				throw new RuntimeException("Invalid folder: " + path);
			}

			String[] files = file.list();

			if (files != null) {
				for (String f: files) {
					File localFile = new File(path + "/" + f);
					// An entry that vanished between listing and this check aborts the whole scan
					// with an exception.
					if ((localFile == null) || !localFile.exists()) {
						throw new RuntimeException("Invalid content: " + f);
					}

					if (localFile.isDirectory()) {
						// Subfolders are scanned recursively and their results appended, so depth
						// follows the folder nesting.
						List res = listMediaFiles(localFile.getAbsolutePath());
						results.addAll(res);
						continue;

					} else {
						String fileName = localFile.getName();
						String mimeType = getMimeType(fileName);
						// Files with an unmapped extension get a null MIME type and reach the
						// suffix check. Files with no extension get an empty type, which the null
						// test in the second branch does not accept.
						if (MiscUtils.isAudioMimeType(mimeType) || MiscUtils.isVideoMimeType(mimeType)) {
							results.add(localFile);
						} else if ((mimeType == null) && BitmapHelper.hasMediaSuffix(fileName)) {
							results.add(localFile); // No mime type known, rely on the file suffix
						}
					}
				}
			}
		}
		return results;
	}

	/**
	 * Used to disable media scanner on the thumbnails folder
	 */
	public static void createNoMediaFile(String path) {
		// An IOException while creating the marker is logged, and any other exception is swallowed
		// by the outer catch, so the call never throws.
		try {
			if (!TextUtils.isEmpty(path)) {
				try {
					File nomedia = new File(path + "/" + ".nomedia");
					// An existing .nomedia file is kept as it is.
					if (!nomedia.exists()) {
						nomedia.createNewFile();
					}
				} catch (IOException e) {
					Log.i(FileTools.class.getSimpleName(), "Failed to create Thumbnails folder .nomedia file: " + MiscUtils.getErrorMessage(e));
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Used to re-enable media scanner on the thumbnails folder
	 */
	public static void deleteNoMediaFile(String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				File nomedia = new File(path + "/" + ".nomedia");
				if (nomedia.exists()) {
					// Goes through deleteFile, so the marker is renamed before it is removed.
					deleteFile(nomedia);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	public static int copyStream(FileInputStream from, FileOutputStream to) throws IOException {
		// Copies in 4096-byte chunks until read returns -1. Neither stream is closed or flushed
		// here; the caller owns both.
		byte[] buf = new byte[0x1000]; // 4K
		long total = 0;
		while (true) {
			int r = from.read(buf);
			if (-1 == r) {
				break;
			}
			to.write(buf, 0, r);
			total += (long) r;
		}

		// The count is kept in a long, and -1 is returned once it passes Integer.MAX_VALUE, for
		// example for a 3 GB stream, instead of a truncated int.
		return (total > Integer.MAX_VALUE) ? -1 : (int) total;
	}

	public static boolean isFilePresent(final String path) {
		boolean isFilePresent = false;
		if (!TextUtils.isEmpty(path)) {
			try {
				File file = new File(path);
				isFilePresent = file.exists();
			} catch (Exception e) {
				// The exception is handed to com.a.a.h.a and the result stays false.
				com.a.a.h.a(e);
			}
		}
		return isFilePresent;
	}

	/**
	 * Create a folder
	 *
	 * @param folderName folder to create
	 * @return <code>true</code> if the folder was created or already existed
	 */
	public static boolean createDirectory(final String folderName) {
		// An empty name or an exception from mkdirs gives false.
		boolean result = false;

		try {
			if (!TextUtils.isEmpty(folderName)) {
				File folder = new File(folderName);
				if (!(folder.exists())) {
					result = folder.mkdirs();
				} else {
					result = true;
				}
			}
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * Zip the files under the given filePaths
	 *
	 * @param targetZipFilePath zip file to create
	 * @param filePaths         list of absolute file path
	 */
	@SuppressWarnings("SameParameterValue")
	public static boolean zipFiles(String targetZipFilePath, List<String> filePaths) {
		boolean result = false;
		ZipOutputStream out = null;

		// Nothing is written and false is returned for an empty target path or a null or empty
		// list.
		if (!TextUtils.isEmpty(targetZipFilePath) && (filePaths != null) && !filePaths.isEmpty()) {
			try {
				out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetZipFilePath)));

				byte data[] = new byte[2048];
				BufferedInputStream bufferedInputStream = null;

				for (String filePath : filePaths) {
					// A file that cannot be opened throws out of the loop and fails the whole
					// archive, leaving a partial zip at the target path.
					FileInputStream fileInputStream = new FileInputStream(filePath);
					try {
						bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);

						// Entries are named by the text after the last '/', so folders are
						// flattened. Two paths ending in the same name collide, ZipOutputStream
						// throws a ZipException for the duplicate entry, and the method returns
						// false.
						ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
						out.putNextEntry(entry);

						int count;
						while ((count = bufferedInputStream.read(data, 0, 2048)) != -1) {
							out.write(data, 0, count);
						}
					} finally {
						// Each input is closed per file, even when copying it fails.
						IoUtils.closeQuietly(bufferedInputStream);
					}
				}

				// Set only after every file was written; a failure anywhere leaves it false.
				result = true;
			} catch (Exception e) {
				Log.e(FileTools.class.getSimpleName(), "Failed to zip backup files: " + MiscUtils.getErrorMessage(e));
				com.a.a.h.a(e);
			} finally {
				IoUtils.closeStream(out, false);
			}
		}
		return result;
	}

	/**
	 * Unzip the files under the zip file path to the destination folder
	 *
	 * @param zipFilePath     zipped file
	 * @param unzipFolderPath Unzip folder to create
	 */
	public static boolean unzipFiles(String zipFilePath, String unzipFolderPath) {
		boolean result = false;
		ZipInputStream zipfile = null;

		if (!TextUtils.isEmpty(zipFilePath) && !TextUtils.isEmpty(unzipFolderPath)) {
			try {
				zipfile = new ZipInputStream(new FileInputStream(zipFilePath));
				byte[] buffer = new byte[2048];
				int count;
				ZipEntry nextEntry;
				FileOutputStream out;
				// Entries are read in stream order. A directory entry creates its folder and any
				// other entry is copied byte for byte.
				while ((nextEntry = zipfile.getNextEntry()) != null) {
					if (nextEntry.isDirectory()) {
						createDirectory(getUnzipTarget(unzipFolderPath, nextEntry.getName()));
					} else {
						out = null;
						try {
							// The parent folder of a file entry is not created here, so it must
							// already exist or come from an earlier directory entry.
							out = new FileOutputStream(getUnzipTarget(unzipFolderPath, nextEntry.getName()));
							while ((count = zipfile.read(buffer)) != -1) {
								out.write(buffer, 0, count);
							}
						} finally {
							// closeEntry moves the stream past the current entry even when writing
							// failed.
							zipfile.closeEntry();
							IoUtils.closeStream(out, true);
						}
					}
				}
				// An exception on any entry stops extraction and returns false, and files already
				// extracted stay on disk.
				result = true;
			} catch (Exception e) {
				Log.e(FileTools.class.getSimpleName(), "Failed to unzip backup files " + zipFilePath + ": " + MiscUtils.getErrorMessage(e));
				com.a.a.h.a(e);
			} finally {
				IoUtils.closeQuietly(zipfile);

			}
		}
		return result;
	}

	/**
	 * Resolves a zip entry name against the unzip folder, making sure it stays inside that folder
	 */
	private static File getUnzipTarget(String unzipFolderPath, String entryName) throws IOException {
		File folder = new File(unzipFolderPath);
		File target = new File(folder, entryName);
		// Canonical paths resolve '..' and symbolic links, so the comparison works on real
		// locations.
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			// The trailing separator stops a sibling with a shared prefix from passing: for folder
			// /data/out, /data/outside/a does not start with /data/out/.
			folderPath += File.separator;
		}
		// An entry named ../x resolves outside the folder and throws, which unzipFiles turns into
		// a false result.
		if (!target.getCanonicalPath().startsWith(folderPath)) {
			throw new IOException("Zip entry outside of the unzip folder: " + entryName);
		}
		return target;
	}
}
