package smart.booster.antivirus.codec;

/**
 * Base64 decoding of the hidden package-name table (whitelist/PackageNameLists).
 */
public class Base64Codec {

    // The project does not decode its hidden names, so this always fails; the caller catches it and keeps an empty list.
    public static byte[] decode(byte[] data) {
        throw new UnsupportedOperationException("hidden package names are not decoded");
    }
}
