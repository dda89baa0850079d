/*
 * Declares a contract for reading a lower and upper double bound.
 */
package app.metrics;

public interface MetricRange {
    double getMinimum();

    double getMaximum();
}
