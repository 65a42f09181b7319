/*
 * Orders strings so that embedded numbers sort by value, e.g. "file9" before "file10". compare
 * walks both strings in step and asks getChunk for the next maximal run of digits or of non-digits
 * from each. It decides at the first chunk pair that differs.
 */
import java.util.Comparator;

/**
 * Compares strings chunk by chunk so that runs of digits are ordered
 * numerically and other runs lexically.
 */

public class AlphanumComparator implements Comparator {
    
    
    private final boolean isDigit(char c)  {
        return c >= '0' && c <= '9';
    }
    
    /**
     * Returns the run that starts at start and shares the first character's kind (digit or not).
     * start must be below length, which the caller's loop condition guarantees.
     */
    private final String getChunk(String s, int length, int start)  {
        StringBuilder buf = new StringBuilder();
        
        char c = s.charAt(start);
        buf.append(c);
        start++;
        if (isDigit(c))  {
            for (int i = start; i < length; i++)  {
                c = s.charAt(i);
                if (isDigit(c))  {
                    buf.append(c);
                } else  {
                    break;
                }
            }
        } else  {
            for (int i = start; i < length; i++)  {
                c = s.charAt(i);
                if (!isDigit(c))  {
                    buf.append(c);
                } else  {
                    break;
                }
            }
        }
        return buf.toString();
    }
 
    public int compare(Object f1, Object f2)  {
		
		// Anything that is not a String compares as equal to everything.
		if(!(f1 instanceof String)) return 0;
		if(!(f2 instanceof String)) return 0;
		
        String s1 = (String)f1;
        String s2 = (String)f2;
        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();
        
        while (thisMarker < s1Length && thatMarker < s2Length)  {
            String thisChunk = getChunk(s1, s1Length, thisMarker);
            thisMarker += thisChunk.length();
            
            String thatChunk = getChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();
            
            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            // Digit chunks compare by length first, so a longer run counts as larger: "a10"
            // against "a9" gives 2 - 1 = 1. Equal lengths then compare digit by digit. Leading
            // zeros count toward length, so "007" sorts after "70".
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0)))  {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different number counts
                if (result == 0)  {
                    for (int i = 0; i < thisChunkLength; i++)  {
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0)  {
                            return result;
                        }
                    }
                }
            } else  {
                // A digit chunk against a non-digit chunk, or two non-digit chunks, falls back to
                // case-sensitive String.compareTo.
                result = thisChunk.compareTo(thatChunk);
            }
            
            if (result != 0)
                return result;
        }
        
        // When all compared chunks match, the shorter string sorts first, so "ab" comes before
        // "ab1".
        return s1Length - s2Length;
    }
}
