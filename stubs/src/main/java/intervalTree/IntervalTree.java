// Part of the stand-in for intervalTree (stubs/).
package intervalTree;

import java.util.ArrayList;
import java.util.List;

/** Closed intervals with data; queries scan the intervals, so build() is not needed. */
public class IntervalTree<T> {

    private final List<Interval<T>> intervals = new ArrayList<Interval<T>>();

    public IntervalTree() {
    }

    public void addInterval(double start, double end, T data) {
        intervals.add(new Interval<T>(start, end, data));
    }

    /** The data of the intervals holding x. */
    public List<T> get(double x) {
        List<T> result = new ArrayList<T>();
        for (Interval<T> i : intervals)
            if (i.start <= x && x <= i.end)
                result.add(i.data);
        return result;
    }

    /** The data of the intervals holding both a and b. */
    public List<T> getContainers(double a, double b) {
        double low = Math.min(a, b);
        double high = Math.max(a, b);
        List<T> result = new ArrayList<T>();
        for (Interval<T> i : intervals)
            if (i.start <= low && high <= i.end)
                result.add(i.data);
        return result;
    }

    public void build() {
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Interval<T> i : intervals)
            sb.append('[').append(i.start).append(", ").append(i.end).append("] ").append(i.data).append('\n');
        return sb.toString();
    }

    private static final class Interval<T> {

        final double start;
        final double end;
        final T data;

        Interval(double start, double end, T data) {
            this.start = start;
            this.end = end;
            this.data = data;
        }
    }
}
