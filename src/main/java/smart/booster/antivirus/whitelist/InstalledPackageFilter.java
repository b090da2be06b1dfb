/*
 * Builds fixed package-name lists once, when the class is first loaded: installed system packages
 * minus the protected list, names decoded from Base64 strings, and unions of these with the
 * known-app list. Each list is computed by calling the private builders afresh, so the
 * installed-apps provider is queried several times during class initialization. Failures while
 * reading or decoding are swallowed, which leaves the lists partial or empty rather than throwing.
 */
package smart.booster.antivirus.whitelist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import smart.booster.antivirus.codec.Base64Codec;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.InstalledAppsProvider;

public class InstalledPackageFilter {

	/**
	 * Built from the methods, not from the fields below, so declaration order does not affect it;
	 * the HashSet drops duplicates and does not keep order.
	 */
	public static final List<String> allPackages = getAllPackages();
	public static final List<String> scanPackages = getScanPackages();
	public static final List<String> unlistedSystemPackages = getUnlistedSystemPackages();
	public static final List<String> knownPackages = Arrays
			.asList(PackageNameLists.knownApps);
	public static final List<String> decodedPackages = getDecodedPackages();
	@Deprecated
	public static final List<String> deprecatedVendorPackages = Arrays
			.asList(PackageNameLists.vendorPackages);
	public static final List<String> excludedPackages = Arrays
			.asList(ProtectedPackages.packages);

	/**
	 * All packages, including system packages, known packages and decoded packages.
	 */
	private static List<String> getAllPackages() {
		Set<String> packages = new HashSet<String>();
		packages.addAll(getUnlistedSystemPackages());
		packages.addAll(Arrays.asList(PackageNameLists.knownApps));
		packages.addAll(getDecodedPackages());
		return new ArrayList<String>(packages);
	}

	/**
	 * Unlisted system packages together with the decoded packages.
	 */
	static private List<String> getScanPackages() {
		Set<String> packages = new HashSet<String>();
		packages.addAll(getUnlistedSystemPackages());
		packages.addAll(getDecodedPackages());
		return new ArrayList<String>(packages);
	}

	/**
	 * Installed system packages that are not in the protected list.
	 */
	private static List<String> getUnlistedSystemPackages() {
		Set<String> scanPackages = new HashSet<String>();

		try {
			List<PackageInfo> packageInfoList = InstalledAppsProvider
					.getInstance().getPackageInfoList(false);
			int packageInfoListSize = packageInfoList.size();
			List<String> excludedPackages = Arrays
					.asList(ProtectedPackages.packages);

			for (int index = 0; index < packageInfoListSize; index++) {
				ApplicationInfo currentApplicationInfo = packageInfoList
						.get(index).applicationInfo;

				// Only system packages that are not in ProtectedPackages are kept.
				if ((currentApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
						&& !excludedPackages
								.contains(currentApplicationInfo.packageName)) {
					scanPackages.add(currentApplicationInfo.packageName);
				}
			}
		} catch (Exception exception) {
		} finally {
			// The return inside finally hands back whatever was collected, so an exception midway
			// yields a partial list, and an empty provider list yields an empty one.
			return new ArrayList<String>(scanPackages);
		}
	}

	private static List<String> getDecodedPackages() {
		List<String> decodedPackages = new ArrayList<String>();

		try {
			try {
				for (String packageName : PackageNameLists.encodedSystemPackages) {
					// new String uses the platform default charset; if decoding throws, the loop
					// stops and only the names decoded before that entry are kept.
					decodedPackages.add(new String(Base64Codec.decode(packageName
							.getBytes())));
				}
			} catch (Exception exception) {
				Logger.error(exception);
			}
		} catch (Throwable throwable) {
		}

		return decodedPackages;
	}
}
