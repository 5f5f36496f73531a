/*
 * Shared string constants holding the server host name and a folder name.
 */
package com.pelderix.alphadev.saptagiri;

public class utils {
    public static final String ipAddress = "www.clubportal.example";


    public static final String folderName = "saptagiri";
}
