package com.example.project.filemanager.storage;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimestampNamer {
    /**
     * Adds a timestamp suffix to fileName.
     *
     * @param fileName The file name to be suffixed.
     * @return Alternative fileName
     */
    public static String addTimestampSuffix(String fileName) {
        StringBuilder builder = new StringBuilder();
        String suffix, filename;
        // Only the last dot splits, so "a.tar.gz" keeps base "a.tar" and extension ".gz".
        int extensionIndex = fileName.lastIndexOf('.');

        // If the name has an extension, set it aside.
        if (extensionIndex != -1) {
            filename = fileName.subSequence(0, extensionIndex).toString();
        }
        else {
            filename = fileName;
        }

        // Remove a preexisting timestamp suffix:
        // if the name ends in "_" followed by digits, cut the name at its last "_"
        Pattern timestampPattern = Pattern.compile("_\\d+$");
        Matcher patternMatcher = timestampPattern.matcher(filename);
        if (patternMatcher.find()) {
            int index = filename.lastIndexOf("_");
            if (index != -1) {
                filename = filename.subSequence(0, index).toString();
            }
        }

        suffix = "_" + (new Date().getTime());

        // "photo.jpg" becomes "photo_1700000000000.jpg". Two calls in the same millisecond give
        // the same name.
        builder.append(filename).append(suffix).append(extensionIndex != -1 ? fileName.substring(extensionIndex) : "");

        return builder.toString();
    }
}
