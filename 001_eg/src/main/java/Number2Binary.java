public class Number2Binary
{
	String strbinary="";

	/**
	 * Builds the binary digits by repeated halving, e.g. "6" gives "110"; "0" gives "0", and a
	 * negative value is rejected.
	 */
	public String convert(String x)
	{
		String strbinary="";
		int x1 = Integer.parseInt(x);
		if (x1 < 0)
			throw new IllegalArgumentException("negative value: " + x);
		int x2;

		if (x1 == 0)
			return "0"+strbinary;

		while (x1 != 1)
		{
			x2 = x1%2;
			strbinary = (new Integer(x2)).toString()+strbinary;
			x1 /= 2;
		}

		return x1+strbinary;
	}

}
