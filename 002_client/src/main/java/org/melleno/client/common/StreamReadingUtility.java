/*
 * Loads a whole file into a byte array by wrapping it in a buffered file stream and passing that
 * to ByteStreamReader, with the file's length as a size hint.
 */
package org.melleno.client.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class StreamReadingUtility {

    private ByteStreamReader byteStreamReader;

    public StreamReadingUtility() {
        this.byteStreamReader = new ByteStreamReader();
    }
    
    public byte[] readBytes(File sourceFile) {
        try {
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
            // The cast truncates lengths above Integer.MAX_VALUE and can yield a negative value,
            // which is clamped to 0 below.
            int lengthHint = (int) sourceFile.length();
            if (lengthHint < 0) {
                lengthHint = 0;
            }
            return byteStreamReader.readBytes(inputStream, lengthHint);
        } catch(Exception e) {
            throw new PGException("Failed to load file: " + sourceFile.getName());
        }
    }
}
