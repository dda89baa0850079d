/*
 * Storage handed to each Task on execution; reads go by file name, writes by ByteBuffer and
 * offset, and six methods declare checked exceptions.
 */
package s2;

import java.nio.ByteBuffer;

public interface Storage {
    void close();

    boolean isOpen();

    void write(ByteBuffer buffer, long offset) throws Exception;

    String readString(int size) throws Exception;
    ByteBuffer read(String filename, int offset) throws Exception;
    ByteBuffer readFile(String filename) throws Exception;

    void deleteFile(String filename) throws Exception;
    String resolvePath(String filename) throws Exception;
}
