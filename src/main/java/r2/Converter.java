/*
 * Declares a two-way conversion contract between types A and B.
 */
package r2;

public interface Converter<A, B> {
    void write(B value);
    void read(A value);
}
