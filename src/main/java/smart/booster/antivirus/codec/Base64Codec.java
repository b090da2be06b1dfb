package smart.booster.antivirus.codec;

/**
 * Called to decode the hidden package-name table (whitelist/PackageNameLists). The project does not
 * decode its hidden names, so decode always fails; the caller catches it and keeps an empty list.
 */
public class Base64Codec {

    public static byte[] decode(byte[] data) {
        throw new UnsupportedOperationException("hidden package names are not decoded");
    }
}
