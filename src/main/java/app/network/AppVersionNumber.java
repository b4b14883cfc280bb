/*
 * Holds a dotted app version as four integers and compares versions field by field. The
 * constructor fills the fields from a string, and the compare methods read them from two
 * instances. equals and hashCode use the same four fields, so equal instances hash alike.
 */
package app.network;

import app.logging.LoggerFacade;

import java.util.Objects;

public class AppVersionNumber {

	public int major;

	public int minor;

	/**
	 * micro always mean the builds for each version, for example, 4.0.0.901 this micro is 0.
	 */
	public int micro;

	public int buildNumber;

	/**
	 * 
	 * @param verName
	 *            MAJOR.MINOR.PATCH.BUILD_NUMBER
	 */
	public AppVersionNumber(String verName) {
		 // The dot is escaped because split takes a regex. Missing parts stay 0, so "4.1" gives 4,
		 // 1, 0, 0. On a parse failure, the fields parsed before the bad part keep their values:
		 // "4.x.2" leaves major 4 and the rest 0.
		 String[] vers = verName.split("\\.");
			try {
				if (vers.length > 0) {
					major = Integer.parseInt(vers[0]);
				}
				if (vers.length > 1) {
					minor = Integer.parseInt(vers[1]);
				}
				if (vers.length > 2) {
					micro = Integer.parseInt(vers[2]);
				}
				if (vers.length > 3) {
					buildNumber = Integer.parseInt(vers[3]);
				}
			}catch (NumberFormatException ex){
				LoggerFacade.error("AppVersionNumber", "can't parse the app version " + ex);
			}
		
	}

	public int compareTo(AppVersionNumber nVer) {
		
		int cmpr = nVer.major - this.major;
		if (cmpr != 0) {
			return cmpr;
		}
		
		cmpr = nVer.minor - this.minor;
		if (cmpr != 0) {
			return cmpr;
		}

		cmpr = nVer.micro - this.micro;
		
		if (cmpr != 0) {
			return cmpr;
		}

		cmpr = nVer.buildNumber - this.buildNumber;
		
		if (cmpr > 0) {
			return cmpr;
		}

		// == 0 not upper
		return -1;
	}

	/**
	 * Positive only when nVer has a larger major (3 against nVer 5 gives 2); an equal or smaller
	 * major gives -1.
	 */
	public int compareMajor(AppVersionNumber nVer) {
		
		int cmpr = nVer.major - this.major;
		
		if (cmpr > 0) {
			return cmpr;
		}

		// == 0 not upper
		return -1;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AppVersionNumber)) {
			return false;
		}
		AppVersionNumber another = (AppVersionNumber) obj;
		return this.major == another.major
				&& this.minor == another.minor
				&& this.micro == another.micro
				&& this.buildNumber == another.buildNumber;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, micro, buildNumber);
	}

	@Override
	public String toString() {
		return "AppVersionNumber{" +
				"major=" + major +
				", minor=" + minor +
				", micro=" + micro +
				", buildNumber=" + buildNumber +
				'}';
	}
}
