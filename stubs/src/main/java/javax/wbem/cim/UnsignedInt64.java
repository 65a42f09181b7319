// Stand-in for javax.wbem.cim.UnsignedInt64 of the WBEM Services client API: the value of a CIM
// uint64 (0 .. 2^64-1).
package javax.wbem.cim;

import java.math.BigInteger;

/**
 * The range is checked only when built; longValue keeps the low 64 bits, so values above
 * Long.MAX_VALUE come out negative.
 */
public class UnsignedInt64 extends Number {

	private static final BigInteger MAX = new BigInteger("18446744073709551615");
	private final BigInteger value;

	public UnsignedInt64(String s) {
		this(new BigInteger(s.trim()));
	}

	public UnsignedInt64(BigInteger v) {
		if (v.signum() < 0 || v.compareTo(MAX) > 0)
			throw new NumberFormatException("uint64 out of range: " + v);
		value = v;
	}

	public BigInteger bigIntValue() {
		return value;
	}

	public int intValue() {
		return value.intValue();
	}

	public long longValue() {
		return value.longValue();
	}

	public float floatValue() {
		return value.floatValue();
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	public boolean equals(Object o) {
		return o instanceof UnsignedInt64 && ((UnsignedInt64) o).value.equals(value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value.toString();
	}
}
