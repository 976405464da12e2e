package com.belrazo.binder.ui.page.signature;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.SignatureFile;

public class SignatureUtils {

    /**
     * Appends the ".png" extension to the given file name unless it already
     * ends with it (case-insensitive).
     * 
     * @param inName
     *            The input file name for the png file.
     * @return the name with the ".png" extension, or the input itself if it is
     *         empty or already has the extension.
     */
    public static String appendPngExtension(String inName) {
        if (TextUtils.isEmpty(inName)) {
            return inName;
        }

        // The check ignores case, so "a.PNG" is returned unchanged, while "a.jpg" becomes
        // "a.jpg.png".
        if (inName.toLowerCase().endsWith(".png")) {
            return inName;
        }

        return inName + ".png";
    }

    /**
     * Gets the signature file path of the signature feed. If the signature
     * file has no name, the name of the first page of the original signature
     * file is used instead. Returns an empty string if nothing is found.
     */
    public static String getSignaturePath(Feed feed) {
        if (feed == null) {
            return "";
        }

        SignatureFile signatureFile = feed.getSignatureFile();
        if (signatureFile == null) {
            return "";
        }

        String signaturePath = signatureFile.getName();

        // fall back to the original signature file's first page
        if (TextUtils.isEmpty(signaturePath)) {
            SignatureFile originalSignatureFile = feed.getOriginalSignatureFile();
            if ((originalSignatureFile != null) && (originalSignatureFile.getFirstPage() != null)) {
                signaturePath = originalSignatureFile.getFirstPage().getName();
            }
        }

        // The name can still be null after the fallback, for example when there is no original
        // file or its first page has no name. Callers always get a string.
        if (signaturePath == null) {
            signaturePath = "";
        }

        return signaturePath;
    }

    /**
     * Only these five exact values are accepted. Any other value, such as 75 or 0, returns false.
     */
    public static boolean isValidJpegQuality(int quality) {
        switch (quality) {
        case 60:
        case 70:
        case 80:
        case 90:
        case 100:
            return true;
        default:
            return false;
        }
    }
}
