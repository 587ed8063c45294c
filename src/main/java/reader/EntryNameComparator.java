/*
 * Orders zip entries by name so numbered pages sort by value: where both names reach digits, the
 * longer digit run sorts later and equal lengths go by the first differing digit, while spaces and
 * zeros are skipped before each character.
 */
package reader;

import java.util.Comparator;
import java.util.zip.ZipEntry;

public class EntryNameComparator implements Comparator {

	static char charOrNul (String s, int i) {
		if( i>= s.length()) return '\0';
		return s.charAt(i);
	}


	/**
	 * Example: for "2.jpg" and "10.jpg" the first digits set m to 1, but "2" ends first, so -1
	 * puts page 2 before page 10.
	 */
	int compareDigitRuns(String a, String b) {
		int i = 0;
		int m = 0;

		// Iterate character by character
		while(true) {
			char aChar = charOrNul(a, i);
			char bChar = charOrNul(b, i);

			// Neither A nor B is a digit (also at the end of both strings)
			if(!(Character.isDigit(aChar) || Character.isDigit(bChar))) return m;

			if(!Character.isDigit(aChar)) return -1;
			if(!Character.isDigit(bChar)) return 1;

			if (aChar < bChar) {
				if(m==0) m = -1;
			} else if(aChar > bChar) {
				if(m==0) m = 1;
			} else if(aChar=='\0' && bChar=='\0') return m;
			i++;
		}
	}

	@Override
	public int compare(Object oA, Object oB) {
		String a = ((ZipEntry) oA).getName();
		String b = ((ZipEntry) oB).getName();
		// Iterate character by character
		int i = 0;
		int j = 0;
		while (true) {

			char aChar = charOrNul(a, i);
			char bChar = charOrNul(b, j);

			// Zeros and spaces
			int azc = 0;
			while(Character.isSpaceChar(aChar) || aChar=='0') {
				if(aChar=='0') azc++; else azc = 0;
				aChar = charOrNul(a, ++i);
			}
			int bzc = 0;
			while(Character.isSpaceChar(bChar) || bChar=='0') {
				if(bChar=='0') bzc++; else bzc = 0;
				bChar = charOrNul(b, ++j);
			}

			// Digits
			if(Character.isDigit(aChar) && Character.isDigit(bChar)) {
				int diff = compareDigitRuns(a.substring(i), b.substring(j));
				if(diff != 0) return diff;
			}

			// When both names end together, azc and bzc, the zeros skipped in this step with a
			// space resetting the count, decide, so the name with more zeros right before its end
			// sorts later.
			if(aChar=='\0' && bChar=='\0') return azc - bzc; else if (aChar < bChar) return -1; else if (aChar > bChar) return 1;

			i++; j++;
		}
	}
}
