import com.vmware.vma.Change;
import com.vmware.vma.ViewContents;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Applies a change reported by getUpdates to the body of a view read before. The target of a
 * change names a field of the body; "edit" sets it to the new value, "insert" adds the value to an
 * array field and "remove" clears the field.
 */
public class SampleUtil {

    public static void applyChange(ViewContents contents, Change change) throws Exception {
        Object body = contents.getBody();
        if (body == null || change == null || change.getTarget() == null)
            return;
        // Only fields declared by the body's own class are found. A target naming any other field
        // throws NoSuchFieldException to the caller.
        Field field = body.getClass().getDeclaredField(change.getTarget());
        field.setAccessible(true);
        String op = change.getOp();
        if ("insert".equals(op) && field.getType().isArray()) {
            Object old = field.get(body);
            int length = old == null ? 0 : Array.getLength(old);
            // An array of 2 becomes a new array of 3 with the value at index 2. A null field
            // becomes an array of 1.
            Object grown = Array.newInstance(field.getType().getComponentType(), length + 1);
            if (old != null)
                System.arraycopy(old, 0, grown, 0, length);
            Array.set(grown, length, change.getVal());
            field.set(body, grown);
        } else if ("remove".equals(op)) {
            field.set(body, null);
        } else {
            // "edit", any unknown op, and "insert" on a field that is not an array all set the
            // field to the new value.
            field.set(body, change.getVal());
        }
    }
}
