// Stand-in for the host platform: a query condition on a property path, and the conditions joined to it by and.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    /** The property paths that this condition and those joined to it read. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        ands.forEach(filter -> properties.addAll(filter.getProperties()));
        return properties;
    }

    /** Whether the values that valueOf gives for the property paths meet this condition and those joined to it. */
    public boolean test(Function<String, Object> valueOf) {
        return meets(valueOf.apply(property), cp, value) && ands.stream().allMatch(filter -> filter.test(valueOf));
    }

    private static boolean meets(Object actual, String cp, Object expected) {
        if ("in".equals(cp)) {
            Collection<?> options = expected instanceof Object[] ? Arrays.asList((Object[]) expected) : (Collection<?>) expected;
            return options.stream().anyMatch(option -> meets(actual, "=", option));
        }
        if (actual == null || expected == null) {
            return false;
        }
        int order = compare(actual, expected);
        switch (cp) {
            case "=":
                return order == 0;
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<=":
                return order <= 0;
            default:
                throw new IllegalArgumentException("Unsupported operator " + cp);
        }
    }

    /** Numbers compare by value, dates by time, the rest as text. */
    public static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }
}
