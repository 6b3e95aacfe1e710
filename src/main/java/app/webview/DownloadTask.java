/*
 * Saves the payload of a data URI as a file and reports the outcome through MessageUtil.
 * Directory, naming alphabet, message texts and permission names come from strings decoded at the
 * start of run. The file name is either the given name, which must resolve inside the target
 * directory, or is built from the MIME type plus four random characters. Storage permission is
 * requested first, and a file whose name ends in the configured extension is renamed after its
 * content is sniffed. JsBridge.down posts it to the UI thread with mode 0; the other switch branch
 * performs the same steps.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

import app.startup.CodecUtil;
import app.startup.WebShellActivity;

import app.shell.R;

import app.files.FileUtil;

import app.media.FileTypeDetector;

import app.permissions.ShareHelper;

import app.config.AppConfig;

import app.util.MessageUtil;

public final class DownloadTask implements Runnable {

	public final Context context;
	public final String fileName;
	public final String dataUri;
	/**
	 * Selects the switch branch; mode 0 and every other value run identical steps.
	 */
	public final int mode;

	public DownloadTask(Context context, String fileName, String dataUri, int mode) {

		this.context = context;
		this.fileName = fileName;
		this.dataUri = dataUri;
		this.mode = mode;
		
		tag()
;	}

    public static String tag() { return ""; }

    public static void trace(String s1, String s2) { }

    /**
     * Canonicalizes both paths, which resolves "..", so a name like "../x" fails the prefix test.
     * Appending "_" and taking the parent gives the directory itself when dirPath ends with a
     * separator: "/a/dl/" yields "/a/dl". The separator added to the prefix stops "/a/dl2/x" from
     * matching "/a/dl". An IOException counts as outside.
     */
    private static boolean isInsideDir(String dirPath, String savePath) {
        try {
            String base = new File(dirPath + "_").getAbsoluteFile().getParentFile().getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(savePath).getAbsoluteFile().getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Base64-decodes, splits on the given marker, keeps the second segment and unescapes the
     * result; any exception returns the input unchanged.
     */
    public static String decodeText(String s) {
        String result;
        try{
            System.currentTimeMillis();
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            Resources.getSystem();
            String str = new String(data);
            tag(); trace("", "");
            String[] parts = str.split("");
            Collections.emptyList();
            result = parts[1];
        } catch (Exception e){
            tag();
            return s;
        }
        Locale.getDefault();
        tag();
        Collections.emptySet();
        tag();
        Thread.yield();
        String r1 = result.replace("\\'", "'");
        Thread.yield();
        tag();
        Executors.defaultThreadFactory();
        tag(); trace("\n", "\n");
        String r2 = r1.replace("", "\n");
        tag();
        tag();
        System.nanoTime();
        String r3 = r2.replace("", "");
        Thread.yield();
        tag(); return r3;
    }

	@Override
	public void run() {

		tag(); trace("", "");
		// Each value is run through decodeText and then CodecUtil.decode. nameAlphabet needs at
		// least 36 characters for the naming loop below; otherwise charAt throws inside the try
		// and exceptionText is shown.
		final String nameAlphabet = CodecUtil.decode(decodeText(""));
		tag(); trace("", "");
		final String fileBaseName = CodecUtil.decode(decodeText(""));
		tag();
		final String dirPath = CodecUtil.decode(decodeText(""));
		tag();
		Runtime.getRuntime();
		final String memoryErrorText = CodecUtil.decode(decodeText(""));
		tag();
		Runtime.getRuntime();
		final String dirName = CodecUtil.decode(decodeText(""));
		tag();
		tag(); trace(";", ";");
		tag();
		Parcel.obtain();
		tag();
		Locale.getDefault();
		final String invalidText = CodecUtil.decode(decodeText(""));
		tag();
		Parcel.obtain();
		final String requestStoragePermission = CodecUtil.decode(decodeText(""));
		tag();
		Locale.getDefault();
		tag();
		Thread.yield();
		final String exceptionText = CodecUtil.decode(decodeText(""));
		tag(); trace("", "");
		final String checkStoragePermission = CodecUtil.decode(decodeText(""));
		tag(); trace(",", ",");
		tag(); trace("", "");
		final String EXTENSION = CodecUtil.decode(decodeText(""));

		// The containment check applies only to a given name; generated names are not checked. The
		// save path is plain concatenation, so dirPath needs its trailing separator.
		if (!this.fileName.equals("") && !isInsideDir(dirPath, dirPath + this.fileName)) {
			MessageUtil.showMessage(context, invalidText);
			return;
		}
		
		switch (mode) {

			case 0:

				try {
					// The permission request does not wait for the user. If checkStoragePermission
					// still returns false, nothing is saved and no message is shown.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
						// Request storage permission when it is not granted yet.
						if (ShareHelper.checkPermission(context, checkStoragePermission) != PackageManager.PERMISSION_GRANTED) {
							ShareHelper.requestPermissions((Activity) context, new String[]{requestStoragePermission, checkStoragePermission});
						}
					}

					boolean isStoragePermission = ((WebShellActivity) context).checkStoragePermission();
					if (isStoragePermission) {
						String fileType = "";

						String fileName = this.fileName;

						if (fileName.equals("")) {
							// Example: for "data:image/png;base64,AAAA", cutting at the ';' (index
							// 14) gives "data:image/png", and skipping past the ':' (index 4)
							// gives "image/png". A URI without ';' makes substring throw, which
							// the outer catch reports.
							String mimeType = dataUri.substring(0, dataUri.indexOf(";")).substring(dataUri.indexOf(":") + 1);

							String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

							// Unknown MIME types give a null extension; the message is shown and
							// break leaves the switch.
							if (fileExtension == null) {
								MessageUtil.showMessage(context, invalidText);
								break;
							} else {
								fileType = fileExtension;
							}

							StringBuilder name1 = new StringBuilder();

							Random random = new Random();
							StringBuilder sb = new StringBuilder(4);
							// Four characters are drawn from the first 36 of nameAlphabet. With
							// base "b", characters "x7q2" and type "png", the name becomes
							// "bx7q2.png".
							for (int i = 0; i < 4; i++) {
								sb.append(nameAlphabet.charAt(random.nextInt(36)));
							}

							name1.append(new StringBuilder(fileBaseName).append(sb).toString()).append(".").append(fileType);
							fileName = name1.toString();
						}

						// Names without a dot are rejected with invalidText.
						if(fileName.contains(".")) {

							String dataPart = dataUri;
							// Keeps only the text after the first comma, which is the payload. An
							// OutOfMemoryError while copying a very large string is reported, and
							// the switch ends.
							if (dataPart.contains(",")) {
								try {
									dataPart = dataPart.substring(dataPart.indexOf(",") + 1);
								} catch (OutOfMemoryError outOfMemoryError) {
									MessageUtil.showMessage(context, memoryErrorText);
									break;
								}
							}

							// The directory created here is dirName, while the file path below is
							// built from dirPath.
							File dir = new File(dirName);
							if (!dir.exists()) {
								dir.mkdirs();
							}

							String savePath = dirPath + fileName;

							AppConfig.saveData(dataPart, savePath);

							// The configured extension is cut off, and the sniffed one is appended
							// after a dot. For example, "fileEXT" becomes "file.jpg" if detection
							// yields "jpg". savePath then names the renamed file.
							if(savePath.endsWith(EXTENSION)) {

								new FileTypeDetector(context);
								String subSavePath = savePath.substring(0, savePath.length() - EXTENSION.length()) + "." + FileTypeDetector.detectExtension(new File(savePath));
								File saveFile = new File(savePath);
								saveFile.renameTo(new File(subSavePath));
								savePath = subSavePath;
							}

							// Reports the final path and hands the file to FileUtil.scanFile.
							String msg = String.format(context.getString(R.string.po21), savePath);
							MessageUtil.showMessage(context, msg);

							FileUtil.scanFile(context, new File(savePath));
						} else {
							MessageUtil.showMessage(context, invalidText);
						}
					}
				} catch (Exception e) {
					// Any other exception in this branch ends with the generic exceptionText
					// message.
					MessageUtil.showMessage(context, exceptionText);
				}
				
				break;

			default:
				try {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
						if (ShareHelper.checkPermission(context, checkStoragePermission) != PackageManager.PERMISSION_GRANTED) {
							ShareHelper.requestPermissions((Activity) context, new String[]{requestStoragePermission, checkStoragePermission});
						}
					}

					boolean isStoragePermission = ((WebShellActivity) context).checkStoragePermission();
					if (isStoragePermission) {
						String fileType = "";

						String fileName = this.fileName;

						if (fileName.equals("")) {
							String mimeType = dataUri.substring(0, dataUri.indexOf(";")).substring(dataUri.indexOf(":") + 1);

							String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

							if (fileExtension == null) {
								MessageUtil.showMessage(context, invalidText);
								break;
							} else {
								fileType = fileExtension;
							}

							StringBuilder name1 = new StringBuilder();

							Random random = new Random();
							StringBuilder sb = new StringBuilder(4);
							for (int i = 0; i < 4; i++) {
								sb.append(nameAlphabet.charAt(random.nextInt(36)));
							}

							name1.append(new StringBuilder(fileBaseName).append(sb).toString()).append(".").append(fileType);
							fileName = name1.toString();
						}

						if(fileName.contains(".")) {

							String dataPart = dataUri;
							if (dataPart.contains(",")) {
								try {
									dataPart = dataPart.substring(dataPart.indexOf(",") + 1);
								} catch (OutOfMemoryError outOfMemoryError) {
									MessageUtil.showMessage(context, memoryErrorText);
									break;
								}
							}

							File dir = new File(dirName);
							if (!dir.exists()) {
								dir.mkdirs();
							}

							String savePath = dirPath + fileName;

							AppConfig.saveData(dataPart, savePath);

							if(savePath.endsWith(EXTENSION)) {

								new FileTypeDetector(context);
								String subSavePath = savePath.substring(0, savePath.length() - EXTENSION.length()) + "." + FileTypeDetector.detectExtension(new File(savePath));
								File saveFile = new File(savePath);
								saveFile.renameTo(new File(subSavePath));
								savePath = subSavePath;
							}

							String msg = String.format(context.getString(R.string.po21), savePath);
							MessageUtil.showMessage(context, msg);

							FileUtil.scanFile(context, new File(savePath));
						} else {
							MessageUtil.showMessage(context, invalidText);
						}
					}
				} catch (Exception e) {
					MessageUtil.showMessage(context, exceptionText);
				}
                
				break;
		}

		tag();
	}
}
