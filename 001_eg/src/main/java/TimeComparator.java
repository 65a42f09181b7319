import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their modification time, oldest first. Entries that are not files sort as
 * time 0.
 */
public class TimeComparator implements Comparator
{
	public int compare(Object one, Object two)
	{
		long t1 = (one instanceof File) ? ((File) one).lastModified() : 0L;
		long t2 = (two instanceof File) ? ((File) two).lastModified() : 0L;
		// Compared rather than subtracted, so the difference of two long times cannot overflow the
		// int result. A file that does not exist also reads as time 0.
		if (t1 < t2)
			return -1;
		if (t1 > t2)
			return 1;
		return 0;
	}
}
